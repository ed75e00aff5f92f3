/*
 * Sets up the document scan SDK in a fixed order: load the native library, start the image
 * processing task, then build a DocumentScanSDKParameters object and pass it to
 * DocumentScanSDK.init. Photo limits and camera widths come from the constants here, camera
 * support from the device's package manager, and the processing parameter objects are left at
 * their defaults.
 */
package com.galvotro.gesundheitsappsdk.init;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKParameters;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters;
import com.ibm.ppsdk.ish.EnhanceDocumentParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters;
import com.ibm.ppsdk.ish.Utils;

/**
 * Configures and initializes the document scan sdk together with the photo processing.
 */
public class DocumentScanInitializer {

    /**
     * Caps photos per submission; the warnings set in initialize fire at 40 and 45 photos, 10 and
     * 5 below this cap.
     */
    public static final int MAX_PHOTOS_SCAN_DOCUMENT = 50;

    public static final int MAX_PHOTOS_SCAN_DOCUMENT_VOLATILE = 50;

    public static final boolean SHAKE_DETECTION_ENABLED = true;

    public static final int CAMERA_PICTURE_SIZE_MAX_WIDTH = 5000;

    public static final int CAMERA_PREVIEW_SIZE_MAX_WIDTH = 5000;

    public static void initialize(Context context) {
        // The native library is loaded before any of the SDK calls below.
        Utils.loadNativeLibrary();
        DocumentScanSDK.getInstance().initializeImageProcessingTask(context);

        final int cameraPictureSizeMaxWidth = CAMERA_PICTURE_SIZE_MAX_WIDTH;

        final int cameraPreviewSizeMaxWidth = CAMERA_PREVIEW_SIZE_MAX_WIDTH;

        // FEATURE_CAMERA reports a back-facing camera and FEATURE_CAMERA_AUTOFOCUS reports
        // autofocus, so both flags follow the actual device.
        final boolean isSupportedBackCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        final boolean isSupportedAutoFocus = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

        PhotoMode photoProcessMode = PhotoMode.ENHANCE_COLOR_DOC;

        // These parameter objects are passed with their default settings.
        Bataineh2015ThreshParameters bataineh2015ThreshParameters = new Bataineh2015ThreshParameters();

        QuantitizeColorsForSegDocParameters quantizeColorsForSegDocParameters = new QuantitizeColorsForSegDocParameters();

        QuantitizeColorsWithMaskParameters quantizeColorsWithMaskParameters = new QuantitizeColorsWithMaskParameters();

        EnhanceDocumentParameters enhanceDocumentParameters = new EnhanceDocumentParameters();

        // Setting MAX_PHOTOS_SCAN_DOCUMENT to 20 would move the two warnings to 10 and 15 photos.
        DocumentScanSDKParameters parameters = new DocumentScanSDKParameters()
                .setEnableHints(true)
                .setFocusOnTouchedArea(true)
                .setScreenshotsAllowed(true)
                .setMaxPhotosPerSubmission(MAX_PHOTOS_SCAN_DOCUMENT)
                .setFirstPhotosPerSubmissioWarning(MAX_PHOTOS_SCAN_DOCUMENT - 10)
                .setSecondPhotosPerSubmissionWarning(MAX_PHOTOS_SCAN_DOCUMENT - 5)
                .setPhotoMode(photoProcessMode)
                .setCameraPictureSizeMaxWidth(cameraPictureSizeMaxWidth)
                .setCameraPreviewSizeMaxWidth(cameraPreviewSizeMaxWidth)
                .setSupportedCamera(isSupportedBackCamera)
                .setAutoFocusSupported(isSupportedAutoFocus)
                .setBataineh2015ThreshParameters(bataineh2015ThreshParameters)
                .setQuantizeColorsForSegmentedDocumentParameters(quantizeColorsForSegDocParameters)
                .setQuantizeColorsWithMaskParameters(quantizeColorsWithMaskParameters)
                .setEnhanceDocumentParameters(enhanceDocumentParameters);

        // init receives the finished parameters last, after the image processing task has been
        // started.
        DocumentScanSDK.init(parameters);
    }
}
