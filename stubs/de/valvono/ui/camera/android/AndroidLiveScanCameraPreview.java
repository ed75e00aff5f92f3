// Stand-in for the capture SDK's camera preview (de.valvono): a SurfaceView that shows the open camera's preview
// at the size closest to the view and hands each preview frame to the camera's frame callback.
package de.valvono.ui.camera.android;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class AndroidLiveScanCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera.PreviewCallback previewCallback;
    private final AndroidLiveScanCameraProvider provider;
    private float scalingFactor = 1f;

    public AndroidLiveScanCameraPreview(Context context, Camera.PreviewCallback previewCallback, AndroidLiveScanCameraProvider provider) {
        super(context);
        this.previewCallback = previewCallback;
        this.provider = provider;
        getHolder().addCallback(this);
    }

    /** View width over preview width, in display orientation. */
    public float getScalingFactor() {
        return scalingFactor;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder, getWidth(), getHeight());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder, int width, int height) {
        synchronized (AndroidLiveScanCameraProvider.class) {
            Camera camera = provider.activeCamera();
            if (camera == null || width == 0 || height == 0) {
                return;
            }
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = AndroidLiveScanUtil.CameraHelper.INSTANCE.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), height, width);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            scalingFactor = (float) width / Math.min(size.width, size.height);
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                return;
            }
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        }
    }
}
