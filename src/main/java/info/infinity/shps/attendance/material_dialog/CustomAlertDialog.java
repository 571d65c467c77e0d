/*
 * Builds and shows an AlertDialog from a message and button labels set beforehand through the
 * setters. showDialog reads those values only when it builds the dialog, so set them before
 * calling it. Button taps go to an optional OnAlertClick. Once the dialog is on screen, both
 * button texts are tinted with the dialogColour resource.
 */
package info.infinity.shps.attendance.material_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import info.infinity.shps.R;
import info.infinity.shps.attendance.interfaces.OnAlertClick;

public class CustomAlertDialog {
    private Context context;
    private OnAlertClick onAlertClick;
    /**
     * These default to empty strings, so an unset positive label still adds a positive button, but
     * with blank text.
     */
    private String message = "", positiveButtonText = "", negativeButtonText = "";

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setOnClickListener(OnAlertClick onAlertClick) {
        this.onAlertClick = onAlertClick;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onAlertClick != null)
                    onAlertClick.OnPositive();
            }
        });

        // A null or empty negative label skips the negative button, so the dialog then offers only
        // the positive choice.
        if (negativeButtonText != null && !negativeButtonText.equals(""))
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onAlertClick != null)
                        onAlertClick.OnNegative();
                }
            });

        final AlertDialog alertDialog = builder.create();
        // The tinting happens in the show listener because the dialog's buttons are only available
        // once it has been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.dialogColour));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.dialogColour));
            }
        });

        alertDialog.show();
    }
}
