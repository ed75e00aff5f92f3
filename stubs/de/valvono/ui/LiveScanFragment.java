// Stand-in for the capture SDK's live scan screen (de.valvono), on the SDK's camera classes: the capture button
// takes a picture; the page is stored as original, processed (upright, at most 2048 px) and thumbnail images in
// the document in creation, then the workflow goes on to the review.
package de.valvono.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.teltanix.projects.customer.insiders.smartcapture.sdk.R;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.app.DSBaseFragment;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.provider.liveScan.DSLiveScanProvider;
import de.valvono.ui.camera.LiveScanCamera;
import de.valvono.ui.camera.LiveScanCameraCallback;
import de.valvono.ui.camera.LiveScanCameraFactory;
import de.valvono.ui.camera.android.AndroidLiveScanUtil;
import de.valvono.ui.components.hint.HintView;
import de.valvono.ui.components.hint.HintViewModel;
import de.valvono.utils.DSToastHelper;
import de.valvono.utils.DSUiUtils;

import java.io.IOException;

public class LiveScanFragment extends DSBaseFragment implements LiveScanCameraCallback {

    private static final int PROCESSED_MAX_SIZE = 2048;
    private static final int THUMBNAIL_MAX_SIZE = 256;

    private LiveScanCamera camera;
    private HintView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ds_fragment_live_scan, container, false);
        camera = LiveScanCameraFactory.INSTANCE.createLiveScanCamera(requireContext(), view.findViewById(R.id.live_scan_preview));
        camera.setCameraCallback(this);
        hintView = view.findViewById(R.id.live_scan_hint_view);
        view.findViewById(R.id.live_scan_capture).setOnClickListener(v -> camera.takePicture());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.startCamera();
    }

    @Override
    public void onPause() {
        camera.stopCamera();
        super.onPause();
    }

    @Override
    public void onStartingCamera() {
    }

    /** The replacement does no live edge detection, so preview frames are not converted. */
    @Override
    public boolean isAcceptingPreviewImages() {
        return false;
    }

    @Override
    public void onCameraStarted() {
        hintView.setHintViewModel(new HintViewModel(getString(R.string.live_scan_hint_capture),
                ContextCompat.getDrawable(requireContext(), R.drawable.ds_hint_icon)));
    }

    @Override
    public void onCameraStopped() {
    }

    @Override
    public void onFlashChanged(DSLiveScanProvider.FlashMode flashMode) {
    }

    @Override
    public void onTakingPicture() {
        hintView.fadeOutHint();
    }

    @Override
    public void onProcessingPicture() {
    }

    @Override
    public void onProcessedPreviewImage(Bitmap convertedImage) {
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        int angle = AndroidLiveScanUtil.CameraHelper.INSTANCE.getCameraDisplayOrientationAngleForBackCamera();
        Bitmap processed = DSUiUtils.resizeBitmap(DSUiUtils.rotateBitmap(bitmap, angle), PROCESSED_MAX_SIZE, true);
        Bitmap thumbnail = DSUiUtils.resizeBitmap(processed, THUMBNAIL_MAX_SIZE, true);
        try {
            new DSDocumentProviderBuilder().createProvider().addPageToCurrentDocument(bitmap, processed, thumbnail);
        } catch (IOException e) {
            LOG.error("saving the page failed", e);
            DSToastHelper.showToast(getString(R.string.live_scan_save_failed), Toast.LENGTH_LONG);
            return;
        }
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SAVED);
    }
}
