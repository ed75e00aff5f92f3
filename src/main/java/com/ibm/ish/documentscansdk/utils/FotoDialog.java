package com.ibm.ish.documentscansdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.callbacks.IAnotherPageDialogCallback;

/**
 * Class used for handling the dialog types displayed by the application
 */
public class FotoDialog {

    /**
     * Method used for displaying warning dialog
     * @param currentNrPhotos - first value formatted into the warning message
     * @param maxNrPhotos - second value formatted into the warning message
     * @param activity - the activity from where the dialog should be displayed
     */
    public static void showWarningDialog(int currentNrPhotos, int maxNrPhotos, Activity activity) {

        // No dialog is built for a null or finishing activity, since Android can throw when a
        // window is added to one.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // The warning format string takes two values in this order, current count and then
        // maximum; for example 3 and 5 fill its first and second placeholders.
        alertDialogBuilder.setMessage(String.format(DocumentScanSDKStrings.getFotoWarning(activity), currentNrPhotos, maxNrPhotos));
        alertDialogBuilder.setPositiveButton(DocumentScanSDKStrings.getFotoOk(activity),
            (dialog, id) -> dialog.cancel()
        );
        showDialog(alertDialogBuilder);
    }

    /**
     * Method used for displaying error dialog
     * @param maxNrPhotos - max number of photos allowed
     * @param activity - the activity where the dialog should be displayed
     */
    public static void showErrorDialog(int maxNrPhotos, Activity activity) {
        if(activity == null || activity.isFinishing()) {
            return;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // The format string takes a single value, the maximum number of photos.
        alertDialogBuilder.setMessage(String.format(DocumentScanSDKStrings.getFotoMaxNrOfPhotosReached(activity), maxNrPhotos));
        // OK finishes the hosting activity, not just the dialog, so the screen closes once the
        // limit is reached.
        alertDialogBuilder.setPositiveButton(DocumentScanSDKStrings.getFotoOk(activity),
            (dialog, id) -> activity.finish()
        );
        showDialog(alertDialogBuilder);
    }

    /**
     * Method used for displaying the dialog from activity
     * @param alertDialogBuilder - the dialog that should be displayed
     * @return - the dialog that should be displayed
     */
    private static AlertDialog showDialog(AlertDialog.Builder alertDialogBuilder) {
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Together with the next line, the user can leave the dialog only through its buttons, not
        // by touching outside it or pressing back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The shown dialog is returned because its buttons can only be reached after show().
        return alertDialog;
    }

    /**
     * Method used for displaying error dialog
     * @param message - the message of the dialog
     * @param activity - the activity from where the dialog should be displayed
     * @return the dialog that should be displayed
     */
    public static AlertDialog showGeneralError(String message, Activity activity) {
        // Callers get null here and must check for it before using the dialog.
        if(activity == null || activity.isFinishing()) {
            return null;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(DocumentScanSDKStrings.getErrorTitle(activity));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(DocumentScanSDKStrings.getFotoOk(activity),
            (dialog, id) -> dialog.dismiss()
        );
        return showDialog(alertDialogBuilder);
    }

    /**
     * Method used for displaying the low battery warning dialog
     * @param title - dialog title
     * @param message - dialog message
     * @param checkboxText - checkbox text
     * @param activity - activity from where the dialog should be shown
     */
    public static void showLowBatteryDialog(String title, String message, String checkboxText, Activity activity) {
        if(activity == null || activity.isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        // This dialog is created only to get a LayoutInflater; the dialog actually shown is a new
        // one that showDialog builds from the same builder.
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        // With a null parent, the layout parameters of the layout's root element are not applied.
        View dialogLayout = inflater.inflate(R.layout.foto_low_battery_dialog, null);
        builder.setView(dialogLayout);
        builder.setTitle(title);
        builder.setPositiveButton(DocumentScanSDKStrings.getFotoOk(activity),
                (d, i) -> d.dismiss()
        );

        final TextView tv = dialogLayout.findViewById(R.id.foto_low_battery_dialog_message);
        final AppCompatCheckBox checkBox = dialogLayout.findViewById(R.id.foto_low_battery_dialog_checkbox);
        checkBox.setText(checkboxText);
        // The checkbox means "don't show again": checking it stores false. The value is saved on
        // every toggle, even if OK is never pressed.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> SharePrefUtils.getInstance(activity.getBaseContext()).setShowLowBatteryDialog(!isChecked));
        tv.setText(message);
        showDialog(builder);
    }

    /**
     * Method used for showing the dialog which asks for another photo to be added into the page
     * @param activity - the activity from where the dialog should be shown
     * @param anotherPageDialogCallback - callback for handling the user actions from dialog
     */
    public static void displayDialogAddAnotherPageToDocument(Activity activity, IAnotherPageDialogCallback anotherPageDialogCallback) {
        if(activity == null || activity.isFinishing()) {
            return;
        }

        String completeDocumentBtn = DocumentScanSDKStrings.getSubmissionFotoCheckQualityCompleteDocBtn(activity);
        String addPageBtn = DocumentScanSDKStrings.getSubmisionFotoCheckQualityAddPageBtn(activity);
        String messageDialog = DocumentScanSDKStrings.getSubmisionFotoCheckQualityDialogMessage(activity);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        alertDialogBuilder.setMessage(messageDialog);
        // Positive completes the document; negative adds another page.
        alertDialogBuilder.setPositiveButton(completeDocumentBtn,
            (dialog, id) -> {
                dialog.dismiss();
                // With a null callback, the button still closes the dialog and nothing else
                // happens.
                if(anotherPageDialogCallback != null) {
                    anotherPageDialogCallback.onDoneBtnAction();
                }
            }
        );
        alertDialogBuilder.setNegativeButton(addPageBtn,
            (dialog, id) -> {
                dialog.dismiss();
                if(anotherPageDialogCallback != null) {
                    anotherPageDialogCallback.onTakeAnotherFotoAction();
                }
            }
        );
        AlertDialog dialog = showDialog(alertDialogBuilder);
        // getButton returns the buttons only after the dialog is shown, so these lines must stay
        // after showDialog.
        Button btnDone = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnDone.setGravity(Gravity.END);
        Button btnAddPage = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnAddPage.setGravity(Gravity.END);
    }

    /**
     * Method used for displaying the loading dialog
     * @param progressDialogActivity - the activity from where the loading dialog should be displayed
     * @param message - the message of the loading spinner
     * @return - the displayed loading dialog, or null if the activity is not available
     */
    public static ProgressDialog showLoading(Activity progressDialogActivity, String message) {
        // Returns null when the activity is unavailable, so callers must check before dismissing.
        if (progressDialogActivity == null || progressDialogActivity.isFinishing()) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(progressDialogActivity, R.style.SpinnerDialogTheme);
        int progressDialogStyle = ProgressDialog.STYLE_SPINNER;
        progressDialog.setProgressStyle(progressDialogStyle);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(progressDialogActivity, R.drawable.progress_dialog_green_bg));
        // A null or empty message leaves the spinner without text.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        // The loading dialog cannot be dismissed by the user; the caller must dismiss the returned
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        return progressDialog;
    }
}
