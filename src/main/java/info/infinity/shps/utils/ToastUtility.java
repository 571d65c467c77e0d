/*
 * Shows short or long toast messages, either through a context the caller passes or, in the
 * one-argument forms, through the application context of the DigitalSchool singleton. The
 * one-argument forms let code that holds no Activity or Context still show a toast.
 */
package info.infinity.shps.utils;

import android.content.Context;
import android.widget.Toast;

import info.infinity.shps.app.DigitalSchool;

/**
 * This class is Utility for Toasts to both long/short toast messages
 */
public class ToastUtility {

  //TODO========================================================================================
  // Short time Toasts
  //TODO========================================================================================

  public static void shortToast(Context context, String str) {
    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
  }

  /**
   * Needs DigitalSchool.getInstance() to return the live application object, since its application
   * context is the one the toast is shown with.
   */
  public static void sToast(String str) {
    Toast.makeText(DigitalSchool.getInstance().getApplicationContext(), str, Toast.LENGTH_SHORT)
        .show();
  }

  //TODO========================================================================================
  // Long time Toasts
  //TODO========================================================================================

  public static void longToast(Context context, String str) {
    Toast.makeText(context, str, Toast.LENGTH_LONG).show();
  }

  public static void lToast(String str) {
    Toast.makeText(DigitalSchool.getInstance().getApplicationContext(), str, Toast.LENGTH_LONG)
        .show();
  }


}
