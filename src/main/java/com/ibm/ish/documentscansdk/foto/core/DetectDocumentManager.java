package com.ibm.ish.documentscansdk.foto.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.foto.core.detection.DrawingManager;
import com.ibm.ish.documentscansdk.foto.core.detection.PointsMapping;
import com.ibm.ish.documentscansdk.foto.core.processing.ImageEditor;
import com.ibm.ish.documentscansdk.foto.core.processing.ImageEditorHelper;
import com.ibm.ish.documentscansdk.foto.models.PhotoResult;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ish.documentscansdk.utils.StringUtils;
import com.ibm.ish.imageprocessingsdk.ImageProcessing;
import com.ibm.ppsdk.core.Mat;

import java.util.List;

/**
 * Class for manage document detection inside of photo
 */
public class DetectDocumentManager {

	public static final String TAG = DetectDocumentManager.class.getName();

    /**
     * Interface for detect document callback
     */
    public interface IDetectDocumentCallback {

        /**
         * Method is called when the result is computed
         * @param result - detected result, null - document is not detected (points are invalid)
         */
        void onDocumentDetected(List<Point> result);
    }

    /**
     * @interface ICompressProcessedImageCallback - interface for compress processed photo callback
     */
    public interface ICompressProcessedImageCallback {

        /**
         * Method is called when the image is compressed
         */
        void onImageCompressed();
    }

    /**
     * @interface ICropAndBinarizeDocumentCallback - interface for crop document callback
     */
    public interface ICropAndBinarizeDocumentCallback {

        /**
         * Method is called after binarize a photo
         * @param isPhotoBlurred - information about bluring photo
         * @param hasPhotoSomeText - result of the text detection
         */
        void onDocumentBinarized(boolean isPhotoBlurred, boolean hasPhotoSomeText);
    }

    /**
     * Method compress the captured photo cropped and quantized/or binarized and put it into memory cache
     * @param compressCallback callback for the end of processing
     */
    public static void compressProcessedImage(final ICompressProcessedImageCallback compressCallback) {
        // Runs the encoding off the UI thread on the shared pool, so it can overlap other tasks
        // started here; onPostExecute then reports back on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                // Reads the captured photo from MemoryCache, so one must be set before this task
                // runs.
                final byte[] processedImage = convertPhotoAccordingConfiguration();
                // When nothing could be encoded, the cache is left untouched and any earlier
                // PhotoResult stays in place.
                if (processedImage != null) {
                    final PhotoResult photoResult = new PhotoResult();
                    photoResult.setPhoto(processedImage);
                    // Mode and format are read at encode time, so a config change between capture
                    // and this call shows up in the result.
                    photoResult.setPhotoConfiguration(DocumentScanSDKConfig.getPhotoMode());
                    photoResult.setPhotoFormat(DocumentScanSDKConfig.getPhotoFormat());

                    MemoryCache.setPhotoResult(photoResult);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Called even when encoding produced nothing, so callers cannot treat it as proof
                // of a new result.
                if (compressCallback != null) {
                    compressCallback.onImageCompressed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method return processed image (cropped and quantized/or binarized according configuration as byte array).
     * @return processed image as byte array, null is returned if no processed image is available
     */
    private static byte[] convertPhotoAccordingConfiguration() {
        // Priority: PDF data for the PDF format. Otherwise the binarized image in black-and-white
        // mode, then the indexed image with its palette, then the indexed image alone.
        // Black-and-white mode without a binarized image falls through to the indexed branches.
        byte[] processedImage;
        if(DocumentScanSDKConfig.getPhotoFormat() == PhotoFormat.PDF){
            // Returned as stored, with no PNG encoding; a null here passes straight through to the
            // caller.
            processedImage = MemoryCache.getCapturedPhoto().getPdfData();
        } else {
            final ImageProcessing imageProcessing = new ImageProcessing();
            if (DocumentScanSDKConfig.getPhotoMode() == PhotoMode.BLACK_AND_WHITE && MemoryCache.getCapturedPhoto().getBinarizedPhoto() != null) {
                // Write binarized image to memory
                processedImage = imageProcessing.writeBinaryPNGIntoMemory(MemoryCache.getCapturedPhoto().getBinarizedPhoto());
            } else if (MemoryCache.getCapturedPhoto().getIndexedPhoto() != null && MemoryCache.getCapturedPhoto().getIndexedPhotoColors() != null) {
                // Write quantized image to memory
                processedImage = imageProcessing.writeIndexedPNGIntoMemory(MemoryCache.getCapturedPhoto().getIndexedPhoto(), MemoryCache.getCapturedPhoto().getIndexedPhotoColors());
            } else if (MemoryCache.getCapturedPhoto().getIndexedPhoto() != null) {
                // Without a palette the indexed image is written as a plain PNG.
                processedImage = imageProcessing.writePNGIntoMemory(MemoryCache.getCapturedPhoto().getIndexedPhoto());
            } else {
                // Something goes wrong, image was not processed
                return null;
            }
        }
        return processedImage;
    }

    /**
     * Method start document detection and calls callback when is the result computed
     * @param originalPhoto - original captured photo
     * @param detectDocumentCallback - callback that is called after detection document
     */
    public static void startDocumentDetection(final Bitmap originalPhoto, final IDetectDocumentCallback detectDocumentCallback) {
        // The bitmap is read on a pool thread, so it must stay unrecycled until the callback runs.
        new AsyncTask<Void, List<Point>, List<Point>>() {

            @Override
            protected List<Point> doInBackground(final Void... voids) {
                // recognize edges of the document in the photo
                final ImageProcessing imageProcessing = new ImageProcessing();

                final com.ibm.ppsdk.core.Point[] points = imageProcessing.recognizeFrame(originalPhoto);

                // Detection counts as valid only when the array exists and its first four entries
                // are non-null; any other outcome yields null to the callback.
                boolean invalidPoints = true;
                if (points != null) {
                    invalidPoints = false;
                    for (int i = 0; i < 4; i++) {
                        if (points[i] == null) {
                            invalidPoints = true;
                            break;
                        }
                    }
                }

                // Points are converted to android Points and then reordered, so the callback
                // receives them in the order OrderPoints defines.
                return invalidPoints ? null : PointsMapping.getInstance().OrderPoints(PointsMapping.getInstance().convertOCVPointsToPoints(points));
            }

            @Override
            protected void onPostExecute(final List<Point> result) {
                super.onPostExecute(result);
                // Delivered on the UI thread; a null list means no document was found.
                if (detectDocumentCallback != null) {
                    List<Point> data = result == null ? null : result;
                    detectDocumentCallback.onDocumentDetected(data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method start document cropping and binarization in background and calls callback when is it computed
     * @param context - context used to locate the classifier files in the cache directory
     * @param drawingManager - provides the crop rectangle points
     * @param cropCallback - callback that is called after cropping and binarization document
     */
    public static void startDocumentCroppingAndBinarization(final Context context, final DrawingManager drawingManager, final ICropAndBinarizeDocumentCallback cropCallback) {
        new AsyncTask<Void, Void, boolean[]>() {

            @Override
            protected boolean[] doInBackground(final Void... voids) {
                // Both flags start false and keep whatever value they had when an exception
                // interrupts the steps, so a failure still reaches the callback with partial
                // results.
                boolean isPhotoBlurred = false;
                boolean hasDetectedText = false;
                try {
                    // Cropping must come first because the text and blur checks read the cropped
                    // Mat from MemoryCache. Binarization runs last, on the same cropped image.
                    final ImageEditor processing = new ImageEditor(new ImageEditorHelper(new ImageProcessing()));
                    // Crop image
                    processing.cropImage(drawingManager.cropRectangle.getModifiedPoints());
                    // Start to detect blurred/text
                    final Mat source = MemoryCache.getCapturedPhoto().getCroppedPhotoAsMat();
                    hasDetectedText = DocumentScanSDKConfig.isTextDetectionSupported() ? !detectText(context, source) : false;
                    // Blur is checked only when the config enables it; otherwise the flag stays
                    // false.
                    isPhotoBlurred = DocumentScanSDKConfig.isBlurDetectionSupported() ? detectBlur(source) : false;
                    // Binarize image
                    processing.binarizeOrQuantizeImage();
                } catch (final Exception e) {
                    // Only the message is logged; the callback below still fires.
                    LoggingUtil.error(TAG, e.getMessage());
                }
                return new boolean[]{isPhotoBlurred, hasDetectedText};
            }

            @Override
            protected void onPostExecute(final boolean[] isPhotoBlurredAndDetectedText) {
                if (cropCallback != null) {
                    cropCallback.onDocumentBinarized(isPhotoBlurredAndDetectedText[0], isPhotoBlurredAndDetectedText[1]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Joins with a literal slash, so fileName must be a bare name without a leading separator.
     */
    private static String getFullCachePath(final Context context, final String fileName) {
        return StringUtils.getString(context.getCacheDir(), "/", fileName);
    }

    /**
     * Method detect text in photo using the classifier files from the cache directory
     * @param source image to check
     * @return result of the text detection {@link DetectDocumentManager#startDocumentCroppingAndBinarization(Context, DrawingManager, ICropAndBinarizeDocumentCallback)}
     */
    private static boolean detectText(final Context context, final Mat source) {
        // All three classifier files must already be in the cache directory; this method does not
        // create them.
        final String nm1Path = getFullCachePath(context, "trained_classifierNM1.xml");
        final String nm2Path = getFullCachePath(context, "trained_classifierNM2.xml");
        final String erGroupingPath = getFullCachePath(context, "trained_classifier_erGrouping.xml");
        final long start = System.currentTimeMillis();

        final ImageProcessing processing = new ImageProcessing();
        final boolean output = processing.hasText(source, nm1Path, nm2Path, erGroupingPath);

        final long duration = System.currentTimeMillis() - start;
        LoggingUtil.debug(TAG, "detectWords() has finished in " + duration + " ms with result: " + output);
        return output;
    }

    /**
     * Method detect blur in photo and returns result if photo is blurred
     * @param source image to check
     * @return true if photo is blurred, false otherwise {@link DetectDocumentManager#startDocumentCroppingAndBinarization(Context, DrawingManager, ICropAndBinarizeDocumentCallback)}
     */
	private static boolean detectBlur(final Mat source) {
        final double blurThreshold = 25.0D;

		final long start = System.currentTimeMillis();

		final ImageProcessing processing = new ImageProcessing();
        final boolean output = processing.isBlurred(source, (float) blurThreshold);
		
		final long duration = System.currentTimeMillis() - start;
		LoggingUtil.debug(TAG, "detectBlur() has finished in " + duration + " ms with result: " + output);

		return output;
	}
}
