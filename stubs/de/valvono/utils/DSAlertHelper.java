// Stand-in for the capture SDK's alert helper (de.valvono): a dialog on the current activity.
package de.valvono.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.valvono.singleton.DSLogic;

public final class DSAlertHelper {
    private DSAlertHelper() {
    }

    public static void showAlert(String title, String message,
                                 String neutralText, DialogInterface.OnClickListener neutralListener,
                                 String negativeText, DialogInterface.OnClickListener negativeListener,
                                 String positiveText, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DSLogic.getInstance().getCurrentActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener);
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        builder.show();
    }
}
