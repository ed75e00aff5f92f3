/*
 * Gathers the camera capture screen's views from an inflated root view. These are the camera
 * preview surface, a transparent overlay surface for drawing, the capture button, flash and
 * live-scan spinners, hint texts and twelve document-frame markers. The constructor runs
 * initItems, which looks the views up, then sets localized texts, then configures the two surface
 * holders; both later steps rely on the lookups done first. Getters hand the views and holders to
 * the screen's controller, and a setter can replace the overlay holder.
 */
package com.ibm.ish.documentscansdk.foto.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;

public class TakePictureFragmentViews {

    // buttons
    private ImageView captureBtn;

    // surface view
    private SurfaceView surfaceView, drawSurface;
    /**
     * Both holders are filled by setSurfaceHolders: surfaceHolder belongs to the preview, and
     * drawSurfaceHolder belongs to the overlay.
     */
    private SurfaceHolder surfaceHolder, drawSurfaceHolder;

    // layouts
    private FrameLayout photoLayout;

    // document frames
    private View[] documentFrames;

    // spinners
    private FotoSpinner spinnerFlashMode, spinnerLivescanMode;

    // textViews
    private TextView shakeMessage, autoFocusFailed, liveScanHint;

    /**
     * Default constructor.
     *
     * @param context  Context
     * @param rootView View
     */
    public TakePictureFragmentViews(final Context context, final View rootView) {
        // Construction already runs initItems, and calling the public initItems again looks every
        // view up anew and builds a new frame array.
        initItems(context, rootView);
    }

    /**
     * Set view components
     *
     * @param context  Context
     * @param rootView View
     */
    public void initItems(final Context context, final View rootView) {
        // A null root view skips everything and leaves every field null.
        if (rootView != null) {
            // viewFinder
            surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceview);
            // draw surface
            drawSurface = (SurfaceView) rootView.findViewById(R.id.draw_surface);

            // layouts
            photoLayout = (FrameLayout) rootView.findViewById(R.id.photo_layout);

            // buttons
            captureBtn = (ImageView) rootView.findViewById(R.id.capture_btn);

            // spinners
            spinnerFlashMode = (FotoSpinner) rootView.findViewById(R.id.spinner_flash_mode);
            spinnerLivescanMode = (FotoSpinner) rootView.findViewById(R.id.spinner_livescan_mode);

            // textViews
            shakeMessage = (TextView) rootView.findViewById(R.id.shake_message);
            autoFocusFailed = (TextView) rootView.findViewById(R.id.auto_focus_failed);
            liveScanHint = (TextView) rootView.findViewById(R.id.livescan_hint);

            // add document frames to view
            addDocumentFrames(rootView);

            // translate items
            translateItems(context);

            // set surface view
            setSurfaceHolders();
        }
    }

    /**
     * Add document frames in the view
     */
    private void addDocumentFrames(final View rootView) {
        // Index order is fixed by the ids: 0-2 top, 3-5 left, 6-8 bottom, 9-11 right, each group
        // ordered left, center, right. Callers indexing getDocumentFrames depend on this order.
        documentFrames = new View[12];
        documentFrames[0] = rootView.findViewById(R.id.document_frame_position_topSide_left);
        documentFrames[1] = rootView.findViewById(R.id.document_frame_position_topSide_center);
        documentFrames[2] = rootView.findViewById(R.id.document_frame_position_topSide_right);
        documentFrames[3] = rootView.findViewById(R.id.document_frame_position_leftSide_left);
        documentFrames[4] = rootView.findViewById(R.id.document_frame_position_leftSide_center);
        documentFrames[5] = rootView.findViewById(R.id.document_frame_position_leftSide_right);
        documentFrames[6] = rootView.findViewById(R.id.document_frame_position_bottomSide_left);
        documentFrames[7] = rootView.findViewById(R.id.document_frame_position_bottomSide_center);
        documentFrames[8] = rootView.findViewById(R.id.document_frame_position_bottomSide_right);
        documentFrames[9] = rootView.findViewById(R.id.document_frame_position_rightSide_left);
        documentFrames[10] = rootView.findViewById(R.id.document_frame_position_rightSide_center);
        documentFrames[11] = rootView.findViewById(R.id.document_frame_position_rightSide_right);
    }

    /**
     * To set surface views holders
     */
    private void setSurfaceHolders() {
        surfaceHolder = surfaceView.getHolder();
        // Places the overlay surface above the preview surface, so drawings show over the camera
        // image.
        drawSurface.setZOrderMediaOverlay(true);
        // The overlay starts hidden and takes no layout space until it is made visible.
        drawSurface.setVisibility(View.GONE);
        drawSurfaceHolder = drawSurface.getHolder();
        // A transparent pixel format lets the preview show through wherever nothing is drawn on
        // the overlay.
        drawSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * To translate UI
     *
     * @param context Application context
     */
    private void translateItems(final Context context) {
        // Every view written here must exist in the layout: shake_message, auto_focus_failed,
        // livescan_hint and capture_btn.
        shakeMessage.setText(DocumentScanSDKStrings.getFotoTakePictureShakeMessage(context));
        autoFocusFailed.setText(DocumentScanSDKStrings.getFotoTakePictureAutoFocusFailed(context));
        // The live-scan hint starts with the text for when no document is seen.
        liveScanHint.setText(DocumentScanSDKStrings.getFotoTakePictureLivescanHintNoDocument(context));
        captureBtn.setContentDescription(DocumentScanSDKStrings.getFotoTakeFotoButtonContentDescription(context));
    }

    // region getters and setter

    public ImageView getCaptureBtn() {
        return captureBtn;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public FrameLayout getPhotoLayout() {
        return photoLayout;
    }

    public FotoSpinner getSpinnerFlashMode() {
        return spinnerFlashMode;
    }

    public FotoSpinner getSpinnerLivescanMode() {
        return spinnerLivescanMode;
    }

    public TextView getShakeMessage() {
        return shakeMessage;
    }

    public TextView getAutoFocusFailed() {
        return autoFocusFailed;
    }

    public SurfaceView getDrawSurface() {
        return drawSurface;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public TextView getLiveScanHint() {
        return liveScanHint;
    }

    public SurfaceHolder getDrawSurfaceHolder() {
        return drawSurfaceHolder;
    }

    /**
     * Replaces only the stored reference; the overlay SurfaceView keeps its own holder, and the
     * transparent format set earlier is not reapplied.
     */
    public void setDrawSurfaceHolder(final SurfaceHolder drawSurfaceHolder) {
        this.drawSurfaceHolder = drawSurfaceHolder;
    }

    /**
     * Returns the array itself, so changes made by callers show here; it is null if initItems
     * never had a root view.
     */
    public View[] getDocumentFrames() {
        return documentFrames;
    }
    // endregion

}
