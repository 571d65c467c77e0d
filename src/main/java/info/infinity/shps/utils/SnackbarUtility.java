package info.infinity.shps.utils;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import info.infinity.shps.R;

/**
 * Snackbar helpers that anchor on the given view; each call builds and shows a new Snackbar at
 * once.
 */
public class SnackbarUtility {
    public static void redLongSnackbar(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
// Changing message text color
        View sbView = snackbar.getView();
        // The message TextView is looked up by the support library's snackbar_text id, so this
        // lookup depends on that layout.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        snackbar.show();
    }

    public static void simpleLongSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    public static void simpleShortSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }
}
