/*
 * Shows the camera preview on a TextureView and reads barcodes from its frames in the background,
 * passing what it finds to a registered listener. The camera opens when the surface becomes
 * available or the view turns visible, and closes when the surface is destroyed or the view hides.
 * Each NV21 preview frame is copied in onPreviewFrame from the camera buffer into a middle buffer
 * while holding bufferSyncObject. A background task waits on that lock, swaps the middle and
 * consumer buffers, and decodes the consumer buffer outside the lock, so only the newest frame is
 * kept. Clearing isCameraRunning ends the task's loop.
 */
package com.ibm.ish.documentscansdk.barcode.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.foto.core.camera.CameraControl;
import com.ibm.ish.documentscansdk.foto.core.camera.CameraUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import com.ibm.ish.documentscansdk.utils.GraphicsUtil;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ppsdk.core.CvType;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.core.MatOfInt;
import com.ibm.ppsdk.core.Rect;
import com.ibm.ppsdk.ish.Barcode;
import com.ibm.ppsdk.ish.Ish;
import com.ibm.ppsdk.ish.ReadBarcodesParameters;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarcodeCameraPreview extends TextureView implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    private final String LOG_TAG = BarcodeCameraPreview.class.getSimpleName();
    /**
     * Fraction of the longer frame side cut from each of its two ends before decoding; readBarcode
     * uses this and the next constant to build the search rectangle.
     */
    private static final float BORDER_LARGER_SIDE_PERCENT = 0.15f;  // 15%
    private static final float BORDER_SMALLER_SIDE_PERCENT = 0.0f;  // 0%

    private AutoFocusManager autoFocusManager;
    private Camera camera;
    /**
     * When true only the luminance plane is kept and decoded; when false whole frames are
     * converted to BGR into bgrFrame.
     */
    private boolean grayScaleFrames = true;
    /**
     * Set true in openCamera and false in disconnectCamera; it keeps openCamera from opening twice
     * and tells the background task when to stop.
     */
    private final AtomicBoolean isCameraRunning = new AtomicBoolean(false);
    private DeliverFramesToConsumerTask deliverFramesTask;
    /**
     * Set by onPreviewFrame and cleared by the task when it takes a frame, both while holding
     * bufferSyncObject; openCamera resets it before the task starts.
     */
    private boolean haveNewFrame = false;
    /**
     * Guards the three buffers and haveNewFrame, and is the monitor the task waits on for new
     * frames.
     */
    private final Object bufferSyncObject = new Object();
    private final Object syncObject = new Object();
    /**
     * -1 means no camera chosen yet; initializeCamera picks one once and reuses it on later
     * openings.
     */
    private int cameraId = -1;

    private int previewBestWidth;
    private int previewBestHeight = 0;

    private ByteBuffer cameraBuffer;     //  underlying byte buffer for Camera
    private ByteBuffer middleBuffer;     //  buffer shared between threads
    private ByteBuffer consumerBuffer;   //  consumer sees this buffer
    /**
     * Target of the colour conversion when grayScaleFrames is false; allocated in
     * setupCameraAndStartPreview and released in releaseCamera.
     */
    private Mat bgrFrame;

    private BarcodesDetectedListener listener;
    private int displayRotation;

    public BarcodeCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LoggingUtil.debug(LOG_TAG, ".onSurfaceTextureAvailable()");
        // This and onVisibilityChanged both go through openCamera, whose running check keeps a
        // second call from opening the camera again.
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LoggingUtil.debug(LOG_TAG, ".onSurfaceTextureSizeChanged()");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LoggingUtil.debug(LOG_TAG, ".onSurfaceTextureDestroyed()");
        synchronized (syncObject) {
            disconnectCamera();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        LoggingUtil.debug(LOG_TAG, ".onVisibilityChanged() STATE:" + visibility);
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Opens only once the surface texture exists, because setup binds the preview to
            // getSurfaceTexture(); otherwise onSurfaceTextureAvailable opens it later.
            if (isAvailable()) {
                openCamera();
            }
        } else {
            // Any state other than VISIBLE, such as INVISIBLE or GONE, closes the camera.
            disconnectCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera cam) {
        synchronized (bufferSyncObject) {
            // The buffers are null before setup and after releaseCamera, so a frame arriving then
            // is dropped.
            if (cameraBuffer == null || middleBuffer == null)
                return;

            // Both positions are reset so that every frame is copied starting at byte 0 of each
            // buffer.
            middleBuffer.position(0);
            cameraBuffer.position(0);

            if (grayScaleFrames) {
                // NV21 stores the full-resolution Y plane first, so copying middleBuffer.limit()
                // bytes, which is width*height in this mode, takes just the luminance.
                GraphicsUtil.copyFromByteBuffer(cameraBuffer, middleBuffer, middleBuffer.limit());
            } else {
                middleBuffer.put(cameraBuffer);
            }
            haveNewFrame = true;
            // Wakes the task waiting in waitForNextFrame.
            bufferSyncObject.notify();
        }
        // Only one callback buffer is queued, so the camera delivers no further frame until the
        // array is handed back here.
        cam.addCallbackBuffer(cameraBuffer.array());
    }

    public void setBarcodeDetectionListener(BarcodesDetectedListener listener) {
        this.listener = listener;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    private void openCamera() {
        LoggingUtil.debug(LOG_TAG, "openCamera() ENTERED");
        // The task starts only when setup succeeded; haveNewFrame is cleared first so a stale flag
        // cannot make the task take a buffer before a real frame arrives.
        if (!isCameraRunning.get() && initializeCamera()) {
            haveNewFrame = false;
            isCameraRunning.set(true);
            (deliverFramesTask = new DeliverFramesToConsumerTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void disconnectCamera() {
        LoggingUtil.debug(LOG_TAG, ".disconnectCamera() - ENTERED");
        // Cleared before the notify so that the woken task sees the stop and leaves its loop
        // instead of waiting again.
        isCameraRunning.set(false);
        synchronized (bufferSyncObject) {
            bufferSyncObject.notify();
        }
        if (null != deliverFramesTask) {
            // cancel(true) also interrupts the task thread; waitForNextFrame ignores the interrupt
            // and rechecks isCameraRunning.
            deliverFramesTask.cancel(true);
            deliverFramesTask = null;
        }
        stopCameraPreview();
        releaseCamera();
    }

    private boolean initializeCamera() {

        if (cameraId < 0) {
            cameraId = getDesiredCameraID();
        }

        try {
            // If the chosen id cannot be opened, the exception is logged and the code falls back
            // to the default camera.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LoggingUtil.error(LOG_TAG, ".initializeCamera(): trying to open camera #" + cameraId + " but it's locked", e);
        }

        if (camera == null) {
            try {
                // cameraId is recorded as 0 after this call; if it returns null,
                // setupCameraAndStartPreview reports failure.
                camera = Camera.open();
                cameraId = 0;
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "initializeCamera(): trying to open default camera but it's locked. The camera is not available for this app at the moment.", e);
                return false;
            }
        }
        LoggingUtil.info(LOG_TAG, ".initializeCamera(): successfully set camera #" + cameraId);
        return setupCameraAndStartPreview();
    }

    private int getDesiredCameraID() {
        //  pick the first back-facing camera, otherwise fall back to the first camera
        Camera.CameraInfo info = new Camera.CameraInfo();
        final int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Configures size, format, focus and zoom, allocates the frame buffers, registers this view
     * for buffered preview callbacks and starts the preview; a missing size list or any exception
     * gives false.
     */
    private boolean setupCameraAndStartPreview() {

        if (camera == null) {
            Log.e(LOG_TAG, "setupCamera(): warning, camera is null");
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                CameraUtils cameraUtils = CameraUtils.getInstance();
                Camera.Size cameraSize = cameraUtils.determineBestPreviewSize(parameters);
                previewBestWidth = cameraSize.width;
                previewBestHeight = cameraSize.height;

                parameters.setPreviewSize(previewBestWidth, previewBestHeight);
                // The recording hint is not set on this one device model.
                if (!Build.MODEL.equals("GT-I9100")) {
                    parameters.setRecordingHint(true);
                }
                parameters.setPreviewFormat(ImageFormat.NV21);

                // Barcode scene mode is preferred; a focus mode is chosen only when that scene
                // mode is unsupported.
                if (!setBarcodeSceneMode(parameters)) {
                    setFocusMode(parameters);
                }

                if (parameters.isZoomSupported()) {
                    parameters.setZoom(0);
                }

                camera.setParameters(parameters);

                // The size is read back after setParameters because frames carry the size the
                // camera actually applied, and the buffers must match it.
                previewBestWidth = camera.getParameters().getPreviewSize().width;
                previewBestHeight = camera.getParameters().getPreviewSize().height;

                Log.d(LOG_TAG, "setupCamera(): settings applied:\n\tpreview size: "
                        + previewBestWidth + "x" + previewBestHeight);

                // NV21 uses 12 bits per pixel, so 1280x720 gives 1280*720*12/8 = 1,382,400 bytes;
                // the long cast keeps the product from overflowing int before the shift.
                int bufferSize = (int) (((long) previewBestHeight * previewBestWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21)) >> 3);

                this.cameraBuffer = GraphicsUtil.makeArrayBackedByteBuffer(bufferSize);
                // In grayscale mode the middle and consumer buffers hold only the Y plane, e.g.
                // 1280*720 = 921,600 bytes.
                if (grayScaleFrames) bufferSize = previewBestWidth * previewBestHeight;
                this.middleBuffer = GraphicsUtil.makeArrayBackedByteBuffer(bufferSize);
                this.consumerBuffer = GraphicsUtil.makeArrayBackedByteBuffer(bufferSize);
                if (!grayScaleFrames) {
                    this.bgrFrame = new Mat(previewBestHeight, previewBestWidth, CvType.CV_8UC3);
                }

                camera.addCallbackBuffer(cameraBuffer.array());
                camera.setPreviewCallbackWithBuffer(this);

                // The cast requires the view's context to be an Activity.
                camera.setDisplayOrientation(CameraUtils.getInstance().getDisplayOrientation((Activity) getContext(), Surface.ROTATION_0));

                camera.setPreviewTexture(getSurfaceTexture());

                camera.startPreview();
                // Created after the preview starts and stopped in stopCameraPreview.
                autoFocusManager = new AutoFocusManager(camera, true);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when barcode scene mode was set on params.
     */
    private boolean setBarcodeSceneMode(Camera.Parameters params) {
        List<String> sceneModes = params.getSupportedSceneModes();
        if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
            params.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
            return true;
        }
        return false;
    }

    /**
     * Takes the first supported mode in this order, from continuous picture down to fixed; if none
     * match, the focus mode is left as it was.
     */
    private void setFocusMode(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes == null) {
            return;
        }
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
    }

    /**
     * Nulling the buffers makes onPreviewFrame drop any frame that arrives after release.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
        }
        camera = null;
        cameraBuffer = null;
        consumerBuffer = null;
        middleBuffer = null;
        if (bgrFrame != null) {
            bgrFrame.release();
            bgrFrame = null;
        }
    }

    private void stopCameraPreview() {
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        // If camera is already null or the preview is not running, the exception is caught and
        // only logged.
        try {
            camera.stopPreview();
            camera.setPreviewCallback(null);
        } catch (Exception e) {
            Log.i(LOG_TAG, "stopCameraPreview(): tried to stop a non-running preview, this is not an error");
        }
    }

    /**
     * Runs on the thread pool, looping until isCameraRunning is cleared or the task is cancelled;
     * each pass takes the newest frame and decodes it.
     */
    private class DeliverFramesToConsumerTask extends AsyncTask<Void, Void, Void> {

        private final long BARCODES_DELIVERY_INTERVAL = TimeUnit.SECONDS.toMillis(1);
        /**
         * Starts at 0, so the first non-empty result always passes the interval check.
         */
        private long lastBarcodeDeliveryTime;

        @Override
        protected Void doInBackground(Void... arg0) {

            while (isCameraRunning.get() && !isCancelled()) {

                ByteBuffer frameBuffer;
                synchronized (bufferSyncObject) {
                    // The wait is skipped when a frame arrived while the previous one was being
                    // decoded.
                    if (!haveNewFrame) {
                        waitForNextFrame();
                    }

                    // Checked again after waking, because disconnectCamera notifies to stop rather
                    // than to hand over a frame.
                    if (!isCameraRunning.get() || isCancelled()) {
                        break;
                    }

                    //	Exchange provider and consumer buffers
                    ByteBuffer temp = consumerBuffer;
                    // Swapping references instead of copying gives the producer a free buffer to
                    // fill while this one is read outside the lock.
                    consumerBuffer = middleBuffer;
                    middleBuffer = temp;
                    haveNewFrame = false;
                    frameBuffer = consumerBuffer;
                }

                consumeBuffer(frameBuffer);
            }
            return null;
        }

        private void waitForNextFrame() {
            // Loops until a frame is ready or the camera stops, so interrupts and wakeups without
            // a frame lead back into the wait.
            do {
                try {
                    bufferSyncObject.wait();
                } catch (InterruptedException e) {
                }
            } while (!haveNewFrame && isCameraRunning.get());
        }

        private void consumeBuffer(ByteBuffer consumerBuffer) {
            Mat frameMat;
            if (grayScaleFrames) {
                frameMat = new Mat(previewBestHeight, previewBestWidth, CvType.CV_8UC1, consumerBuffer);
            } else {
                // NV21 data spans height*3/2 rows of width bytes, e.g. 720 + 360 = 1080 rows for a
                // 1280x720 preview.
                Mat nv12Frame = new Mat(previewBestHeight + previewBestHeight / 2, previewBestWidth, CvType.CV_8UC1, consumerBuffer);
                Ish.cvtColor_YUV2BGR_NV21(nv12Frame, bgrFrame);
                frameMat = bgrFrame;
            }

            List<Barcode> barcodes = readBarcode(frameMat);
            frameMat.release();

            deliverBarcodesIfAllowed(barcodes);
        }

        private void deliverBarcodesIfAllowed(List<Barcode> barcodes) {
            if (listener != null && !CollectionUtils.isNullOrEmpty(barcodes)) {
                // Barcodes found inside the interval are dropped, not queued for later.
                if (isBarcodeDeliveryAllowedByTimeInterval()) {
                    lastBarcodeDeliveryTime = System.currentTimeMillis();
                    listener.onBarcodesDetected(barcodes);
                }
            }
        }

        private boolean isBarcodeDeliveryAllowedByTimeInterval() {
            // The comparison is strict: after a delivery at time t, the next one is allowed from t
            // + 1001 ms.
            boolean result = System.currentTimeMillis() > lastBarcodeDeliveryTime + BARCODES_DELIVERY_INTERVAL;
            LoggingUtil.info(CameraControl.TAG, "isBarcodeDeliveryAllowedByTimeInterval() result:" + result);
            return result;
        }

        private List<Barcode> readBarcode(Mat frame) {

            ReadBarcodesParameters parameters = new ReadBarcodesParameters();
            parameters.set_tryHarder(false);
            parameters.set_possibleFormats(
                    new MatOfInt(DocumentScanSDKConfig.getPossibleBarcodeFormats())
            );
            // Uses the rotation last passed to setDisplayRotation.
            parameters.set_rotateResultPoints(CameraUtils.getInstance().getDisplayOrientation(displayRotation, Surface.ROTATION_0));

            // The border is taken only from the longer side: for 1280x720, borderByWidth is 192
            // and borderByHeight is 0, so the search rectangle is (192, 0, 896, 720).
            float bordersByWidth = frame.cols() > frame.rows() ? BORDER_LARGER_SIDE_PERCENT : BORDER_SMALLER_SIDE_PERCENT;
            float bordersByHeight = frame.cols() > frame.rows() ? BORDER_SMALLER_SIDE_PERCENT : BORDER_LARGER_SIDE_PERCENT;
            int borderByWidth = (int) (frame.cols() * bordersByWidth);
            int borderByHeight = (int) (frame.rows() * bordersByHeight);

            parameters.set_subRect(new Rect(borderByWidth, borderByHeight,
                    frame.cols() - borderByWidth * 2, frame.rows() - borderByHeight * 2
            ));
            return Ish.readBarcodes(frame, parameters);
        }
    }

    /**
     * Called on the background task's thread, not on the UI thread.
     */
    public interface BarcodesDetectedListener {
        void onBarcodesDetected(List<Barcode> barcodesList);
    }

}
