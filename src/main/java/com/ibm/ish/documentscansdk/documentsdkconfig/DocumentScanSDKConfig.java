/*
 * Holds the SDK's settings as static fields, so all code in the process reads and writes one
 * shared set of values: camera flags, picture and preview width caps, photo mode and format,
 * photo-count limits, image-processing parameter objects and the allowed barcode formats. Each
 * getter returns the current field, and each setter overwrites it with no checks, so a value read
 * earlier may be replaced by a later set call. Until a setter runs, each field keeps the
 * initializer declared here, and references left uninitialized read null.
 */
package com.ibm.ish.documentscansdk.documentsdkconfig;

import com.ibm.ish.documentscansdk.barcode.utils.PossibleBarcodeFormats;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters;
import com.ibm.ppsdk.ish.EnhanceDocumentParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters;

import java.util.List;

/**
 * Every member is static, so the values live with the class rather than with any instance.
 */
public class DocumentScanSDKConfig {

    private static boolean screenshotsAllowed = true;

    /**
     * photoMode has no initializer, so getPhotoMode returns null until setPhotoMode is called,
     * unlike photoFormat, which starts at PNG.
     */
    private static PhotoMode photoMode;

    private static PhotoFormat photoFormat = PhotoFormat.PNG;

    /**
     * Both width caps start at 5000, and their setters accept any int, including zero or negative
     * values, without clamping.
     */
    private static int cameraPictureSizeMaxWidth = 5000;
    private static int cameraPreviewSizeMaxWidth = 5000;

    private static boolean focusOnTouchedArea = true;

    private static boolean supportedCamera = true;

    private static boolean autoFocusSupported = true;
    private static boolean textDetectionSupported = true;
    private static boolean blurDetectionSupported = true;
    private static boolean enableHints = true;
    private static boolean enableLiveScanning = true;
    private static boolean enableFontScale = false;
    private static boolean enableRotateFoto = true;

    /**
     * These four processing parameter objects start null, and each setter stores the passed
     * reference itself, so later changes made to that object elsewhere are visible here too.
     */
    private static Bataineh2015ThreshParameters bataineh2015ThreshParameters;
    private static QuantitizeColorsWithMaskParameters quantizeColorsWithMaskParameters;
    private static QuantitizeColorsForSegDocParameters quantizeColorsForSegmentedDocumentParameters;
    private static EnhanceDocumentParameters enhanceDocumentParameters;

    /**
     * The three submission limits and the current count below all start at -1 and keep that value
     * until set, and nothing in this class compares them with each other or with the count.
     */
    private static int maxPhotosPerSubmission = -1;
    private static int firstPhotosPerSubmissionWarning = -1;
    private static int secondPhotosPerSubmissionWarning = -1;

    // How many photos are scanned in current submission
    private static int currentNoOfPhotosInSubmission = -1;

    /**
     * Null until setPossibleBarcodeFormats runs; afterwards it holds the getValue number of each
     * chosen format, in list order.
     */
    private static int[] possibleBarcodeFormats;

    /**
     * Stores the count as given; this class never increments it or checks it against
     * maxPhotosPerSubmission.
     */
    public static void setCurrentNoOfPhotosInSubmission(int currentNoOfPhotosInSubmission) {
        DocumentScanSDKConfig.currentNoOfPhotosInSubmission = currentNoOfPhotosInSubmission;
    }

    /**
     * Builds a fresh array sized to the list and fills index i with the value of list element i,
     * so a list of three formats gives a three-element array in the same order. An empty list
     * yields an empty array, not null. A null list throws before anything is replaced, while a
     * null element throws after the new array is already stored, leaving it partly filled with
     * zeros.
     */
    public static void setPossibleBarcodeFormats(List<PossibleBarcodeFormats> possibleBarcodeFormatsList) {
        possibleBarcodeFormats = new int[possibleBarcodeFormatsList.size()];
        for (int i = 0; i < possibleBarcodeFormats.length; i++) {
            possibleBarcodeFormats[i] = possibleBarcodeFormatsList.get(i).getValue();
        }
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes what later callers
     * see.
     */
    public static int[] getPossibleBarcodeFormats() {
        return possibleBarcodeFormats;
    }

    public static boolean isFocusOnTouchedArea() {
        return focusOnTouchedArea;
    }

    /**
     * Defaults to true, so touch focusing stays on unless a caller turns it off here.
     */
    public static void setFocusOnTouchedArea(boolean focusOnTouchedArea) {
        DocumentScanSDKConfig.focusOnTouchedArea = focusOnTouchedArea;
    }

    public static boolean isScreenshotsAllowed() {
        return screenshotsAllowed;
    }

    public static void setScreenshotsAllowed(boolean screenshotsAllowed) {
        DocumentScanSDKConfig.screenshotsAllowed = screenshotsAllowed;
    }

    public static int getMaxPhotosPerSubmission() {
        return maxPhotosPerSubmission;
    }

    public static void setMaxPhotosPerSubmission(int maxPhotosPerSubmission) {
        DocumentScanSDKConfig.maxPhotosPerSubmission = maxPhotosPerSubmission;
    }

    public static int getFirstPhotosPerSubmissionWarning() {
        return firstPhotosPerSubmissionWarning;
    }

    public static void setFirstPhotosPerSubmissionWarning(int firstPhotosPerSubmissionWarning) {
        DocumentScanSDKConfig.firstPhotosPerSubmissionWarning = firstPhotosPerSubmissionWarning;
    }

    public static int getSecondPhotosPerSubmissionWarning() {
        return secondPhotosPerSubmissionWarning;
    }

    public static void setSecondPhotosPerSubmissionWarning(int secondPhotosPerSubmissionWarning) {
        DocumentScanSDKConfig.secondPhotosPerSubmissionWarning = secondPhotosPerSubmissionWarning;
    }

    public static int getCurrentNoOfPhotosInSubmission() {
        return currentNoOfPhotosInSubmission;
    }

    public static PhotoMode getPhotoMode() {
        return photoMode;
    }

    public static void setPhotoMode(PhotoMode photoMode) {
        DocumentScanSDKConfig.photoMode = photoMode;
    }

    public static int getCameraPictureSizeMaxWidth() {
        return cameraPictureSizeMaxWidth;
    }

    public static void setCameraPictureSizeMaxWidth(int cameraPictureSizeMaxWidth) {
        DocumentScanSDKConfig.cameraPictureSizeMaxWidth = cameraPictureSizeMaxWidth;
    }

    public static int getCameraPreviewSizeMaxWidth() {
        return cameraPreviewSizeMaxWidth;
    }

    public static void setCameraPreviewSizeMaxWidth(int cameraPreviewSizeMaxWidth) {
        DocumentScanSDKConfig.cameraPreviewSizeMaxWidth = cameraPreviewSizeMaxWidth;
    }

    public static boolean isSupportedCamera() {
        return supportedCamera;
    }

    public static void setSupportedCamera(boolean supportedCamera) {
        DocumentScanSDKConfig.supportedCamera = supportedCamera;
    }

    public static boolean isAutoFocusSupported() {
        return autoFocusSupported;
    }

    public static void setAutoFocusSupported(boolean autoFocusSupported) {
        DocumentScanSDKConfig.autoFocusSupported = autoFocusSupported;
    }

    public static boolean isTextDetectionSupported() {
        return textDetectionSupported;
    }

    public static void setTextDetectionSupported(boolean textDetectionSupported) {
        DocumentScanSDKConfig.textDetectionSupported = textDetectionSupported;
    }

    public static boolean isBlurDetectionSupported() {
        return blurDetectionSupported;
    }

    public static void setBlurDetectionSupported(boolean blurDetectionSupported) {
        DocumentScanSDKConfig.blurDetectionSupported = blurDetectionSupported;
    }

    public static Bataineh2015ThreshParameters getBataineh2015ThreshParameters() {
        return bataineh2015ThreshParameters;
    }

    public static void setBataineh2015ThreshParameters(Bataineh2015ThreshParameters bataineh2015ThresholdingParameters) {
        DocumentScanSDKConfig.bataineh2015ThreshParameters = bataineh2015ThresholdingParameters;
    }

    public static QuantitizeColorsWithMaskParameters getQuantizeColorsWithMaskParameters() {
        return quantizeColorsWithMaskParameters;
    }

    public static void setQuantizeColorsWithMaskParameters(QuantitizeColorsWithMaskParameters quantizeColorsWithMaskParameters) {
        DocumentScanSDKConfig.quantizeColorsWithMaskParameters = quantizeColorsWithMaskParameters;
    }

    public static QuantitizeColorsForSegDocParameters getQuantizeColorsForSegmentedDocumentParameters() {
        return quantizeColorsForSegmentedDocumentParameters;
    }

    public static void setQuantizeColorsForSegmentedDocumentParameters(QuantitizeColorsForSegDocParameters quantizeColorsForSegmentedDocumentParameters) {
        DocumentScanSDKConfig.quantizeColorsForSegmentedDocumentParameters = quantizeColorsForSegmentedDocumentParameters;
    }

    public static EnhanceDocumentParameters getEnhanceDocumentParameters() {
        return enhanceDocumentParameters;
    }

    public static void setEnhanceDocumentParameters(EnhanceDocumentParameters enhanceDocumentParameters) {
        DocumentScanSDKConfig.enhanceDocumentParameters = enhanceDocumentParameters;
    }

    /**
     * enableHints, enableLiveScanning, enableFontScale and enableRotateFoto read their flags
     * directly without an is prefix; all start true except enableFontScale, which starts false.
     */
    public static boolean enableHints() {
        return enableHints;
    }

    public static void setEnableHints(boolean enableHints) {
        DocumentScanSDKConfig.enableHints = enableHints;
    }

    public static boolean enableLiveScanning() {
        return enableLiveScanning;
    }

    public static void setEnableLiveScanning(boolean enableLiveScanning) {
        DocumentScanSDKConfig.enableLiveScanning = enableLiveScanning;
    }

    public static PhotoFormat getPhotoFormat() {
        return photoFormat;
    }

    /**
     * A null argument is stored as is, so getPhotoFormat would then return null instead of the PNG
     * default.
     */
    public static void setPhotoFormat(PhotoFormat photoFormat) {
        DocumentScanSDKConfig.photoFormat = photoFormat;
    }

    public static boolean enableFontScale() {
        return enableFontScale;
    }

    public static void setEnableFontScale(boolean enableFontScale) {
        DocumentScanSDKConfig.enableFontScale = enableFontScale;
    }

    public static boolean enableRotateFoto() {
        return enableRotateFoto;
    }

    public static void setEnableRotateFoto(boolean enableRotateFoto) {
        DocumentScanSDKConfig.enableRotateFoto = enableRotateFoto;
    }
}
