/*
 * Builds and shows the scanner's AlertDialogs. There are two animated tutorials (check quality and
 * take picture) and a notification dialog for text or blur detection. Both tutorial paths inflate
 * foto_animation_dialog and hand an animation asset name and three description strings to
 * AnimationHandler.initAnim. They then use showDialog to label the in-layout buttons, add a title
 * when a screen reader is active, show the dialog and resize its window through
 * setDialogWindowParam. Button handlers either write show-again flags through SharePrefUtils or
 * run listeners and presenter callbacks supplied by the caller.
 */
package com.ibm.ish.documentscansdk.animations;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ibm.ish.documentscansdk.AccessibilityHelpers;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment.IPictureCheckQualityPresenter;
import com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment.IPictureCheckQualityView;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;

import java.util.Objects;

public class AnimationDialog {

    /**
     * Objects.requireNonNull makes a null activity throw NullPointerException immediately, whereas
     * initFirstAnimationDialog returns null instead. The last three initAnim arguments are passed
     * as null.
     */
    public static void initAnimCheckQuality(Activity activity) {
        View dialogView = Objects.requireNonNull(activity).getLayoutInflater().inflate(R.layout.foto_animation_dialog, null);

        Button positiveButton = dialogView.findViewById(R.id.positive_btn);
        Button negativeButton = dialogView.findViewById(R.id.negative_btn);

        AnimationHandler.initAnim(
                activity, dialogView, "animationPictureCheckQuality.json",
                DocumentScanSDKStrings.getFotoAnimCheckQualityDescription1(activity),
                DocumentScanSDKStrings.getFotoAnimCheckQualityDescription2(activity),
                DocumentScanSDKStrings.getFotoAnimCheckQualityDescription3(activity), null,
                null, null);

        buildAnimDialog(positiveButton, negativeButton, dialogView, activity);
    }

    /**
     * Finishes the check-quality tutorial: the dialog is created, shown and resized, and then its
     * two buttons decide the stored check-quality preference.
     */
    private static void buildAnimDialog(Button positiveButton,
                                        Button negativeButton,
                                        View dialogView,
                                        Activity activity) {

        AlertDialog dialog = showDialog(activity,
                dialogView,
                positiveButton,
                negativeButton);

        // The title is set only while a screen reader is on, giving spoken feedback a heading
        // without adding one to the visual layout.
        if (AccessibilityHelpers.INSTANCE.isScreenReaderOn(activity)) {
            dialog.setTitle(DocumentScanSDKStrings.getSubmisionFotoCheckQualityHeaderTitle(activity));
        }

        dialog.show();
        // Runs after show(), so the size computed from the display minus margin dimensions is
        // applied to the window that is already displayed.
        setDialogWindowParam(dialog, activity);


        // OK stores true and do-not-show-again stores false for the check-quality animation flag;
        // each dismisses the dialog before writing the flag.
        positiveButton.setOnClickListener(v -> {
            dialog.dismiss();
            SharePrefUtils.getInstance(activity).setShowAnimationCheckQuality(true);
        });

        negativeButton.setOnClickListener(v -> {
            dialog.dismiss();
            SharePrefUtils.getInstance(activity).setShowAnimationCheckQuality(false);
        });
    }

    /**
     * Builds the dialog but does not show it. Button texts are set on buttons inside the inflated
     * view rather than through builder buttons, so callers must attach click listeners themselves.
     * The replay control gets a content description for screen readers.
     */
    public static AlertDialog showDialog(Activity activity, View dialogView, Button positiveButton, Button negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);

        FrameLayout replayButton = dialogView.findViewById(R.id.replay_button);
        replayButton.setContentDescription(DocumentScanSDKStrings.getFotoReplayButtonContentDescription(activity));

        String okBtn = DocumentScanSDKStrings.getFotoOk(activity);
        String doNotShowAgainBtn = DocumentScanSDKStrings.getFotoAnimNotShowAgainBtn(activity);

        positiveButton.setText(okBtn);
        negativeButton.setText(doNotShowAgainBtn);

        return builder.create();

    }

    /**
     * Shows the detection warning with caller-supplied title and texts. Unlike the tutorials, it
     * is not resized by setDialogWindowParam, and its try-again button reports to the given
     * presenter.
     */
    public static void showCharRecognitionDialog(Activity currentActivity, String dialogTitle, String descriptionOne,
                                                 String descriptionTwo, boolean isTextDetection, IPictureCheckQualityPresenter<IPictureCheckQualityView> iPictureCheckQualityPresenter) {

        AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(currentActivity)).create();
        View dialogView = Objects.requireNonNull(currentActivity).getLayoutInflater().inflate(R.layout.photo_notification_dialog, null);

        final ImageView illustration = dialogView.findViewById(R.id.photoNotificationImage);
        final TextView title = dialogView.findViewById(R.id.photoNotificationTitleText);
        final TextView descriptionOneView = dialogView.findViewById(R.id.photoNotificationDescriptionTextOne);
        final TextView descriptionTwoView = dialogView.findViewById(R.id.photoNotificationDescriptionTextTwo);
        final Button tryAgainButton = dialogView.findViewById(R.id.negativeBtn);
        final Button yesButton = dialogView.findViewById(R.id.positiveBtn);
        final Button doNotShowAgainButton = dialogView.findViewById(R.id.doNotShowAgainBtn);

        illustration.setImageDrawable(currentActivity.getDrawable(R.drawable.photo_notification_highlighted));
        title.setText(dialogTitle);
        descriptionOneView.setText(descriptionOne);
        descriptionTwoView.setText(descriptionTwo);
        tryAgainButton.setText(DocumentScanSDKStrings.getTryAgainButton(currentActivity));
        yesButton.setText(DocumentScanSDKStrings.getYesButton(currentActivity));
        doNotShowAgainButton.setText(DocumentScanSDKStrings.getDoNotShowAnymoreBtn(currentActivity));


        // Yes only closes the dialog; no preference is written.
        yesButton.setOnClickListener(v -> dialog.dismiss());

        tryAgainButton.setOnClickListener((v) -> {
            // The presenter's retry runs before dismiss, so the retry starts while the dialog is
            // still attached.
            iPictureCheckQualityPresenter.onRetryButtonClick();
            dialog.dismiss();
        });

        doNotShowAgainButton.setOnClickListener((v) -> {
            // The flag is chosen by isTextDetection: true switches off the text-detection dialog
            // and false switches off the blur-detection dialog, so a blur warning never silences
            // text warnings.
            if (isTextDetection) {
                SharePrefUtils.getInstance(currentActivity).setShouldShowTextDetectionDialog(false);
            } else {
                SharePrefUtils.getInstance(currentActivity).setShouldShowBlurDetectionDialog(false);
            }
            dialog.dismiss();
        });

        // Not cancelable, so back or an outside touch cannot close it; one of the three buttons
        // must be pressed.
        dialog.setCancelable(false);
        dialog.setView(dialogView);
        dialog.show();
    }

    public static void setDialogWindowParam(Dialog dialog, Activity activity) {
        // A null dialog is ignored and nothing is changed.
        if (dialog != null) {
            WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();

            if (dialog.getWindow() != null) {
                // Starts from the window's current attributes so that gravity, flags and the rest
                // survive; only width and height are replaced.
                windowLayoutParams.copyFrom(dialog.getWindow().getAttributes());
            }

            // Size is the display size minus a margin dimension, truncated to int. For example,
            // with a width of 1080 px and a margin of 64.0 px, the width becomes 1016 px.
            windowLayoutParams.width = (int) (getDisplayWidth(activity) - activity.getResources().getDimension(R.dimen.animation_dialog_margin_width));
            windowLayoutParams.height = (int) (getDisplayHeight(activity) - activity.getResources().getDimension(R.dimen.animation_dialog_margin_height));

            // Also makes the dialog non-cancelable, so callers of this method cannot close it with
            // back or an outside touch.
            dialog.setCancelable(false);
            dialog.getWindow().setAttributes(windowLayoutParams);
        }
    }

    /**
     * Both display helpers read the default display's metrics into a new DisplayMetrics and return
     * one dimension in pixels.
     */
    private static int getDisplayHeight(Activity currentActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private static int getDisplayWidth(Activity currentActivity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static AlertDialog initFirstAnimationDialog(
            Activity activity, View.OnClickListener onPositiveButtonClickListener,
            View.OnClickListener onNegativeButtonClickListener) {

        // A null activity returns null without showing anything, so callers must check the result.
        if (activity == null)
            return null;

        View dialogView = activity.getLayoutInflater().inflate(R.layout.foto_animation_dialog, null);

        Button positiveButton = dialogView.findViewById(R.id.positive_btn);
        Button negativeButton = dialogView.findViewById(R.id.negative_btn);

        AnimationHandler.initAnim(
                activity,
                dialogView,
                "animationTakePicture.json",
                DocumentScanSDKStrings.getFotoAnimTakePictureDescription1(activity),
                DocumentScanSDKStrings.getFotoAnimTakePictureDescription2(activity),
                DocumentScanSDKStrings.getFotoAnimTakePictureDescription3(activity),
                null,
                null,
                null);


        AlertDialog dialog = AnimationDialog.showDialog(activity, dialogView, positiveButton, negativeButton);

        // The accessibility check and the title string both use the activity's base context rather
        // than the activity itself.
        if (AccessibilityHelpers.INSTANCE.isScreenReaderOn(activity.getBaseContext())) {
            dialog.setTitle(DocumentScanSDKStrings.getFotoTakePictureHeaderTitle(activity.getBaseContext()));
        }

        dialog.show();
        AnimationDialog.setDialogWindowParam(dialog, activity);

        // Listeners come from the caller, so this path writes no preference itself; behaviour on
        // click depends entirely on what is passed in.
        positiveButton.setOnClickListener(onPositiveButtonClickListener);
        negativeButton.setOnClickListener(onNegativeButtonClickListener);

        // Returns the dialog after it is already shown and sized, so the caller can dismiss it
        // later.
        return dialog;
    }
}
