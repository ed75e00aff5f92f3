/*
 * Wraps the picture quality check screen. The root view is kept at construction, and only when
 * initItems is called are the zoomable image and the retry, done and rotate buttons found.
 * initItems then sets their localized texts, and getters expose the views.
 */
package com.ibm.ish.documentscansdk.foto.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.utils.TouchAndZoomImageView;

public class PictureCheckQualityFragmentViews {

    // buttons
    private Button retryBtn, doneBtn;
    private AppCompatImageButton rotateBtn;

    // views
    private View rootView;
    private TouchAndZoomImageView image;


    /**
     * Only stores the view; every getter returns null until initItems runs with a non-null root
     * view.
     */
    public PictureCheckQualityFragmentViews(final View rootView) {
        this.rootView = rootView;
    }

    public void initItems(final Context context) {
        if (rootView != null) {
            // images
            image = (TouchAndZoomImageView) rootView.findViewById(R.id.image_picture);

            // buttons
            retryBtn = (Button) rootView.findViewById(R.id.retry_btn);
            doneBtn = (Button) rootView.findViewById(R.id.done_btn);
            rotateBtn = (AppCompatImageButton) rootView.findViewById(R.id.rotate_btn);
            // Runs after every lookup because it writes to retryBtn, doneBtn and image, so the
            // layout must contain those ids.
            translateItems(context);
        }
    }

    private void translateItems(final Context context) {
        retryBtn.setText(DocumentScanSDKStrings.getSubmissionFotoCheckQualityTryAgain(context));
        doneBtn.setText(DocumentScanSDKStrings.getSubmissionFotoCheckQualityComplet(context));
        // The image gets a content description so accessibility services can announce it.
        image.setContentDescription(DocumentScanSDKStrings.getFotoCapturedImageButtonContentDescription(context));
    }

    public Button getRetryBtn() {
        return retryBtn;
    }

    public Button getDoneBtn() {
        return doneBtn;
    }

    public AppCompatImageButton getRotateBtn() {
        return rotateBtn;
    }

    public ImageView getImage() {
        return image;
    }
}
