/*
 * Looks up the document-detection screen's image view, next button and two frame layouts once, at
 * construction, from an inflated root view. It then sets the button's localized label. The views
 * are exposed through getters so the screen's controller can use them.
 */
package com.ibm.ish.documentscansdk.foto.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;

public class DetectDocumentFragmentViews {

    // buttons
    private Button nextBtn;

    // images
    private ImageView capturedImageView;

    // frames
    private RelativeLayout frameView, arrowLayout;

    public DetectDocumentFragmentViews(final View rootView, final Context context) {
        initItems(rootView, context);
    }

    /**
     * Set view components
     *
     * @param rootView view
     */
    private void initItems(final View rootView, final Context context) {
        // With a null root view nothing is looked up, so every getter then returns null.
        if (rootView != null) {
            // views
            capturedImageView = (ImageView) rootView.findViewById(R.id.captured_photo_view);

            // buttons
            nextBtn = (Button) rootView.findViewById(R.id.next_button);

            // frames
            frameView = (RelativeLayout) rootView.findViewById(R.id.frame_view);
            arrowLayout = (RelativeLayout) rootView.findViewById(R.id.arrow_layout);
            // Runs only after the lookups because it writes into nextBtn, so the layout must
            // contain next_button.
            translateItems(context);
        }
    }

    private void translateItems(final Context context) {
        nextBtn.setText(DocumentScanSDKStrings.getFotoDetectDocumentNext(context));
    }

    public ImageView getCapturedImageView() {
        return capturedImageView;
    }

    public Button getNextBtn() {
        return nextBtn;
    }

    public RelativeLayout getFrameView() {
        return frameView;
    }

    public RelativeLayout getArrowLayout() {
        return arrowLayout;
    }
}
