/*
 * Runs live document scanning for the camera screen. When live scan is on, each preview frame is
 * copied into a shared buffer, and a background AsyncTask takes the newest frame, runs document
 * detection on it and passes the result back to onDetectDocumentResponse. That method updates the
 * frame colour and hints, and it takes a picture on the third Okay result in a row. The camera
 * callback thread and the task share the buffers and haveNewFrame under bufferSyncObject, and
 * isCameraRunning stops the loop. onOpenCamera must run before any frame processing, because it
 * supplies the preview size.
 */
package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.foto.callbacks.IChangeDocumentScanSDKConfiguration;
import com.ibm.ish.documentscansdk.foto.core.detection.PointsMapping;
import com.ibm.ish.documentscansdk.foto.liveScan.LiveScanResultType;
import com.ibm.ish.documentscansdk.foto.liveScan.RecognizeFrameUtils;
import com.ibm.ish.documentscansdk.mvpbase.BasePresenter;
import com.ibm.ish.documentscansdk.utils.GraphicsUtil;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.imageprocessingsdk.ImageProcessing;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.ish.DetectDocumentResult;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TakePicturePresenter<V extends ITakePictureView>
    extends BasePresenter<V> implements ITakePicturePresenter<V>, IDetectDocumentResponse
{
    private ITakePictureView view;
    private Camera.Size previewPreferredSize;
    /**
     * Guards the three buffers and haveNewFrame; notify on it wakes the consumer task blocked in
     * waitForNextFrame.
     */
    private final Object bufferSyncObject = new Object();
    private final AtomicBoolean isCameraRunning = new AtomicBoolean(false);
    /**
     * The camera writes into cameraBuffer, the latest copy sits in middleBuffer, and the task
     * decodes consumerBuffer; middle and consumer are swapped by reference, never copied.
     */
    private ByteBuffer cameraBuffer;
    private ByteBuffer middleBuffer;
    private ByteBuffer consumerBuffer;
    private boolean haveNewFrame = false;
    private boolean grayScaleFrames = false;
    private int previewBestWidth = 0;
    private int previewBestHeight = 0;
    private DeliverFramesToConsumerTask deliverFramesTask;
    /**
     * Counts consecutive Okay results and resets to zero on any other type.
     */
    private int detectDocumentSuccessCount;
    /**
     * Null until the first response; lets hints be sent only when the type changes.
     */
    private LiveScanResultType lastResultType;
    /**
     * The corners from the previous response, compared with the next frame's corners to get the
     * displacement.
     */
    private List<Point> origDetectedCorners;

    @Override
    public void onAttach(V view)
    {
        super.onAttach(view);
        this.view = view;
        // Clearing the flag makes the task wait for a fresh frame instead of consuming a stale
        // one.
        haveNewFrame = false;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        stopProcessing();
    }

    @Override
    public void onOpenCamera(Camera.Size previewPreferredSize)
    {
        // startProcessingFrames reads this size, so it must be set before live scan is started
        // here or from the spinner.
        this.previewPreferredSize = previewPreferredSize;
        if (isLiveScanEnabled())
            startProcessingFrames();
    }

    @Override
    public void onSpinnerLivescanModeItemSelected(int position)
    {
        // Position 0 is live scan and position 1 is manual; each branch fires only when the stored
        // preference differs, so picking the current mode again does nothing.
        if (position == 0 && !SharePrefUtils.getInstance(view.getActivityContext()).isLivescanEnabled()) {
            onLivescanSelected();
        }
        if (position == 1 && SharePrefUtils.getInstance(view.getActivityContext()).isLivescanEnabled()) {
            onManualModeSelected();
        }
    }

    @Override
    public boolean isLiveScanEnabled()
    {
        // Live scan needs both the SDK-wide switch and the user's stored choice.
        return DocumentScanSDKConfig.enableLiveScanning() && SharePrefUtils.getInstance(view.getActivityContext()).isLivescanEnabled();
    }

    public void stopProcessing()
    {
        // Callbacks are removed first so no new frames arrive; the flag is then cleared and the
        // notify wakes a task blocked in wait, which sees the flag and returns.
        view.unregisterPreviewCallbacks();
        isCameraRunning.set(false);
        synchronized (bufferSyncObject)
        {
            bufferSyncObject.notify();
        }
        // Only a running task is cancelled and dropped; a finished task reference stays and is
        // replaced on the next start.
        if ((deliverFramesTask != null) && (deliverFramesTask.getStatus() == AsyncTask.Status.RUNNING))
        {
            deliverFramesTask.cancel(true);
            deliverFramesTask = null;
        }
    }

    @Override
    public void onDetectDocumentResponse(DetectDocumentResponse detectDocumentResponse)
    {
        // Called on the background task's thread, once per decoded frame.
        List<Point> corners = detectDocumentResponse.getDetectedCorners();

        LiveScanResultType oldResultType = lastResultType;
        lastResultType = detectDocumentResponse.getResultType();

        origDetectedCorners = PointsMapping.getInstance().createCopy(corners);

        if (isViewAttached() && isLiveScanEnabled()) {
            view.setBackgroundFrame(getFrameColorFromResultType(lastResultType));
        }

        // Example: Okay, Okay, DontMove, Okay, Okay, Okay gives counts 1, 2, 0, 1, 2, 3, so the
        // capture fires on the sixth frame.
        if (detectDocumentResponse.getResultType() == LiveScanResultType.Okay) {
            detectDocumentSuccessCount++;
        } else {
            detectDocumentSuccessCount = 0;
        }

        // Stopping after the capture ends frame delivery, so no later responses arrive.
        if (detectDocumentSuccessCount > 2) {
            detectDocumentSuccessCount = 0;
            view.takePicture();
            stopProcessing();
        } else {
            if (oldResultType != detectDocumentResponse.getResultType()) {
                view.updateLiveScanHint(detectDocumentResponse.getResultType());
            }
            // The torch is requested on every BadLighting frame, not only when the type changes.
            if (detectDocumentResponse.getResultType() == LiveScanResultType.BadLighting) {
                view.setFlashTorch();
            }
        }

    }


    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera)
    {
        // Runs on the camera callback. The bytes argument is not read; the frame is read through
        // cameraBuffer, whose array is the callback buffer. Both positions are reset because put
        // advances them, and the next copy would otherwise start at the end.
        synchronized (bufferSyncObject)
        {
            ((Buffer) middleBuffer).position(0);
            ((Buffer) cameraBuffer).position(0);
            if (grayScaleFrames)
            {
                // Copies middleBuffer.limit() bytes, which is only the leading width*height bytes
                // when the buffer was sized for grayscale.
                GraphicsUtil.copyFromByteBuffer(cameraBuffer, middleBuffer, middleBuffer.limit());
            } else
            {
                // Both buffers have the same capacity here, so the whole frame is copied.
                middleBuffer.put(cameraBuffer);
            }
            haveNewFrame = true;
            bufferSyncObject.notify();
        }
        // The buffer is re-queued after the lock is released; without it the camera has no buffer
        // to fill for later frames.
        camera.addCallbackBuffer(cameraBuffer.array());
    }

    private void startProcessingFrameAsyncTask()
    {
        if (DocumentScanSDKConfig.enableLiveScanning() && SharePrefUtils.getInstance(view.getActivityContext()).isLivescanEnabled())
        {
            // The flag is set before execution so the task's loop condition holds on its first
            // check.
            isCameraRunning.set(true);
            // Only one consumer task runs at a time.
            if ((deliverFramesTask == null) || (deliverFramesTask.getStatus() != AsyncTask.Status.RUNNING))
            {
                deliverFramesTask = new DeliverFramesToConsumerTask(this);
                // Runs on the thread pool rather than the default serial executor, because the
                // task loops until it is stopped.
                deliverFramesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void startProcessingFrames()
    {
        previewBestWidth = previewPreferredSize.width;
        previewBestHeight = previewPreferredSize.height;
        // Byte size of one NV21 frame (12 bits per pixel); the long cast keeps the product from
        // overflowing int. Example: 640x480 gives 307200*12>>3 = 460800 bytes.
        int cameraFrameBitsPerPixel = (int)(previewBestHeight * (long)previewBestWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21) >> 3);
        cameraBuffer = GraphicsUtil.makeArrayBackedByteBuffer(cameraFrameBitsPerPixel);
        int postCameraFrameBufferSize = cameraFrameBitsPerPixel;
        if (grayScaleFrames)
        {
            postCameraFrameBufferSize = previewBestWidth * previewBestHeight;
        }
        // The middle and consumer buffers must be the same size, since the task swaps them.
        middleBuffer = GraphicsUtil.makeArrayBackedByteBuffer(postCameraFrameBufferSize);
        consumerBuffer = GraphicsUtil.makeArrayBackedByteBuffer(postCameraFrameBufferSize);
        view.registerPreviewCallbacks(this, cameraBuffer);
        startProcessingFrameAsyncTask();
    }

    private class DeliverFramesToConsumerTask extends AsyncTask<Void, Void, Void> {
        private IDetectDocumentResponse detectDocumentResponse;

        DeliverFramesToConsumerTask(IDetectDocumentResponse detectDocumentResponse) {
            this.detectDocumentResponse = detectDocumentResponse;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (isCameraRunning.get() && !isCancelled()) {
                synchronized (bufferSyncObject) {
                    // If a frame arrived while the last one was being decoded, the task skips
                    // waiting.
                    if (!haveNewFrame) {
                        waitForNextFrame();
                    }
                    // Checked again after waking, since stopProcessing also sends a notify.
                    if (!isCameraRunning.get() || isCancelled())
                        return null;

                    ByteBuffer temp = consumerBuffer;
                    consumerBuffer = middleBuffer;
                    middleBuffer = temp;
                    haveNewFrame = false;
                }
                // Decoding happens outside the lock, so the camera keeps writing into
                // middleBuffer; frames that arrive meanwhile overwrite each other, and only the
                // newest is decoded.
                consumeBuffer(consumerBuffer);
            }
            return null;
        }

        private void waitForNextFrame() {
            // The loop absorbs spurious wakeups and interrupts (cancel(true) interrupts); it ends
            // once a frame is ready or running is cleared.
            do {
                try {
                    bufferSyncObject.wait();
                } catch (InterruptedException ignored) { }
            } while (!haveNewFrame && isCameraRunning.get());
        }

        private void consumeBuffer(ByteBuffer bufferToConsume) {
            Mat mat = RecognizeFrameUtils.decodeFrameMat(view.getScreenRotation(), previewBestWidth, previewBestHeight, bufferToConsume.array());
            DetectDocumentResponse detectDocumentResponse = decodeFrame(mat);
            // The response is delivered on this thread, and the Mat it carries is released right
            // after, so the Mat is valid only during the callback.
            this.detectDocumentResponse.onDetectDocumentResponse(detectDocumentResponse);
            mat.release();
        }

        private DetectDocumentResponse decodeFrame(Mat mat) {
            DetectDocumentResponse result = new DetectDocumentResponse();
            ImageProcessing imageProcessing = new ImageProcessing();
            DetectDocumentResult detectDocumentResult = imageProcessing.recognizeFrameForResult(mat);

            List<Point> corners = PointsMapping.getInstance().convertOCVPointsToPoints(detectDocumentResult.get_corners().toArray());
            // Measures movement against the corners kept from the previous response.
            double displacement = PointsMapping.getInstance().getAveragePointDisplacement(origDetectedCorners, corners);

            LiveScanResultType liveScanResultType = LiveScanResultType.from(detectDocumentResult, displacement);

            result.setDetectedCorners(corners);
            result.setDecodeFrameMat(mat);
            result.setResultType(liveScanResultType);

            return result;
        }
    }

    private void notifyLivescanModeChanged() {
        // A host may start a scan without this callback.
        IChangeDocumentScanSDKConfiguration callback = DocumentScanSDK.getInstance().getChangeDocumentScanSDKConfigurationCallback();
        if (callback != null) {
            callback.onChangeLivescanMode();
        }
    }

    private void onLivescanSelected() {
        // The preference is written before startProcessingFrames because the task start checks it;
        // the reverse order would not start the task.
        SharePrefUtils.getInstance(view.getActivityContext()).setLivescanEnable(true);
        notifyLivescanModeChanged();
        view.enableLiveScanUI();
        startProcessingFrames();
    }

    private void onManualModeSelected() {
        SharePrefUtils.getInstance(view.getActivityContext()).setLivescanEnable(false);
        notifyLivescanModeChanged();
        // Restores the cached flash setting, which live scan may have changed with setFlashTorch.
        view.setFlashFromCache();
        stopProcessing();
        view.disableLiveScanUI();
    }

    private DocumentFrameColor getFrameColorFromResultType(LiveScanResultType resultType) {
        // Any type other than Okay, including DontMove, shows the BAD frame.
        return (resultType == LiveScanResultType.Okay) ? DocumentFrameColor.GOOD : DocumentFrameColor.BAD;
    }
}
