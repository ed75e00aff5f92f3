/*
 * Mirrors most fields of DocumentScanSDKConfig under the same names, but in an ordinary instance
 * whose setters return this so calls can be chained, for example new
 * DocumentScanSDKParameters().setPhotoMode(m).setMaxPhotosPerSubmission(20). Getters return stored
 * values unchanged and nothing is validated. Fields here have no initializers, so an unset boolean
 * reads false, an unset int reads 0 and an unset reference reads null, unlike the static config's
 * true, 5000, -1 and PNG starting values. There is no field for allowed barcode formats or for the
 * current photo count.
 */
package com.ibm.ish.documentscansdk.documentsdkconfig;

import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters;
import com.ibm.ppsdk.ish.EnhanceDocumentParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters;

/**
 * Each instance holds its own values, and its setters write only to that instance, never to the
 * static config.
 */
public class DocumentScanSDKParameters {

    /**
     * Starts false on a new instance, whereas the static config starts with screenshots allowed.
     */
    private boolean screenshotsAllowed;

    /**
     * These nine flags are false on a new instance, whereas in DocumentScanSDKConfig all of them
     * except enableFontScale start true.
     */
    private boolean focusOnTouchedArea;
    private boolean supportedCamera;
    private boolean autoFocusSupported;
    private boolean textDetectionSupported;
    private boolean blurDetectionSupported;
    private boolean enableHints;
    private boolean enableLiveScanning;
    private boolean enableFontScale;
    private boolean enableRotateFoto;

    /**
     * Setters store the reference passed in, so a parameter object changed after being set is seen
     * here changed as well; any not set stay null.
     */
    private Bataineh2015ThreshParameters bataineh2015ThreshParameters;
    private QuantitizeColorsWithMaskParameters quantizeColorsWithMaskParameters;
    private QuantitizeColorsForSegDocParameters quantizeColorsForSegmentedDocumentParameters;
    private EnhanceDocumentParameters enhanceDocumentParameters;

    /**
     * These limits start at 0 here, against -1 in the static config, so a getter cannot tell an
     * unset limit from one explicitly set to 0.
     */
    private int maxPhotosPerSubmission;
    private int firstPhotosPerSubmissioWarning;
    private int secondPhotosPerSubmissionWarning;

    /**
     * Both widths start at 0, not the 5000 the static config starts with, and are stored without
     * clamping.
     */
    private int cameraPictureSizeMaxWidth;
    private int cameraPreviewSizeMaxWidth;

    /**
     * Both start null; photoFormat does not default to PNG here.
     */
    private PhotoMode photoMode;
    private PhotoFormat photoFormat;

    public int getFirstPhotosPerSubmissioWarning() {
        return firstPhotosPerSubmissioWarning;
    }

    /**
     * Returns this, as every setter in this class does, so another setter can be called on the
     * same object in the same expression.
     */
    public DocumentScanSDKParameters setFirstPhotosPerSubmissioWarning(int firstPhotosPerSubmissioWarning) {
        this.firstPhotosPerSubmissioWarning = firstPhotosPerSubmissioWarning;
        return this;
    }

    public int getSecondPhotosPerSubmissionWarning() {
        return secondPhotosPerSubmissionWarning;
    }

    public DocumentScanSDKParameters setSecondPhotosPerSubmissionWarning(int secondPhotosPerSubmissionWarning) {
        this.secondPhotosPerSubmissionWarning = secondPhotosPerSubmissionWarning;
        return this;
    }

    public boolean isFocusOnTouchedArea() {
        return focusOnTouchedArea;
    }

    public DocumentScanSDKParameters setFocusOnTouchedArea(boolean focusOnTouchedArea) {
        this.focusOnTouchedArea = focusOnTouchedArea;
        return this;
    }

    public boolean isScreenshotsAllowed() {
        return screenshotsAllowed;
    }

    public DocumentScanSDKParameters setScreenshotsAllowed(boolean screenshotsAllowed) {
        this.screenshotsAllowed = screenshotsAllowed;
        return this;
    }

    public int getMaxPhotosPerSubmission() {
        return maxPhotosPerSubmission;
    }

    public DocumentScanSDKParameters setMaxPhotosPerSubmission(int maxPhotosPerSubmission) {
        this.maxPhotosPerSubmission = maxPhotosPerSubmission;
        return this;
    }

    public PhotoMode getPhotoMode() {
        return photoMode;
    }

    public DocumentScanSDKParameters setPhotoMode(PhotoMode photoMode) {
        this.photoMode = photoMode;
        return this;
    }

    public int getCameraPictureSizeMaxWidth() {
        return cameraPictureSizeMaxWidth;
    }

    public DocumentScanSDKParameters setCameraPictureSizeMaxWidth(int cameraPictureSizeMaxWidth) {
        this.cameraPictureSizeMaxWidth = cameraPictureSizeMaxWidth;
        return this;
    }

    public int getCameraPreviewSizeMaxWidth() {
        return cameraPreviewSizeMaxWidth;
    }

    public DocumentScanSDKParameters setCameraPreviewSizeMaxWidth(int cameraPreviewSizeMaxWidth) {
        this.cameraPreviewSizeMaxWidth = cameraPreviewSizeMaxWidth;
        return this;
    }

    public boolean isSupportedCamera() {
        return supportedCamera;
    }

    public DocumentScanSDKParameters setSupportedCamera(boolean supportedCamera) {
        this.supportedCamera = supportedCamera;
        return this;
    }

    public boolean isAutoFocusSupported() {
        return autoFocusSupported;
    }

    public DocumentScanSDKParameters setAutoFocusSupported(boolean autoFocusSupported) {
        this.autoFocusSupported = autoFocusSupported;
        return this;
    }

    public boolean isTextDetectionSupported() {
        return textDetectionSupported;
    }

    public DocumentScanSDKParameters setTextDetectionSupported(boolean textDetectionSupported) {
        this.textDetectionSupported = textDetectionSupported;
        return this;
    }

    public boolean isBlurDetectionSupported() {
        return blurDetectionSupported;
    }

    public DocumentScanSDKParameters setBlurDetectionSupported(boolean blurDetectionSupported) {
        this.blurDetectionSupported = blurDetectionSupported;
        return this;
    }

    public Bataineh2015ThreshParameters getBataineh2015ThreshParameters() {
        return bataineh2015ThreshParameters;
    }

    public DocumentScanSDKParameters setBataineh2015ThreshParameters(Bataineh2015ThreshParameters bataineh2015ThreshParameters) {
        this.bataineh2015ThreshParameters = bataineh2015ThreshParameters;
        return this;
    }

    public QuantitizeColorsForSegDocParameters getQuantizeColorsForSegmentedDocumentParameters() {
        return quantizeColorsForSegmentedDocumentParameters;
    }

    public DocumentScanSDKParameters setQuantizeColorsForSegmentedDocumentParameters(QuantitizeColorsForSegDocParameters quantizeColorsForSegmentedDocumentParameters) {
        this.quantizeColorsForSegmentedDocumentParameters = quantizeColorsForSegmentedDocumentParameters;
        return this;
    }

    public QuantitizeColorsWithMaskParameters getQuantizeColorsWithMaskParameters() {
        return quantizeColorsWithMaskParameters;
    }

    public DocumentScanSDKParameters setQuantizeColorsWithMaskParameters(QuantitizeColorsWithMaskParameters quantizeColorsWithMaskParameters) {
        this.quantizeColorsWithMaskParameters = quantizeColorsWithMaskParameters;
        return this;
    }

    public EnhanceDocumentParameters getEnhanceDocumentParameters() {
        return enhanceDocumentParameters;
    }

    public DocumentScanSDKParameters setEnhanceDocumentParameters(EnhanceDocumentParameters enhanceDocumentParameters) {
        this.enhanceDocumentParameters = enhanceDocumentParameters;
        return this;
    }

    public boolean enableHints() {
        return enableHints;
    }

    public DocumentScanSDKParameters setEnableHints(boolean enableHints) {
        this.enableHints = enableHints;
        return this;
    }

    public boolean enableLiveScanning() {
        return enableLiveScanning;
    }

    public DocumentScanSDKParameters setEnableLiveScanning(boolean enableLiveScanning) {
        this.enableLiveScanning = enableLiveScanning;
        return this;
    }

    public DocumentScanSDKParameters setPhotoFormat(PhotoFormat photoFormat) {
        this.photoFormat = photoFormat;
        return this;
    }

    public PhotoFormat getPhotoFormat() {
        return photoFormat;
    }

    public DocumentScanSDKParameters setEnableFontScale(boolean enableFontScale) {
        this.enableFontScale = enableFontScale;
        return this;
    }

    /**
     * Like enableHints, enableLiveScanning and enableRotateFoto, this reads the instance field,
     * which is false until its setter runs.
     */
    public boolean enableFontScale() {
        return this.enableFontScale;
    }

    public boolean enableRotateFoto() {
        return this.enableRotateFoto;
    }

    /**
     * Writes only this instance's flag; DocumentScanSDKConfig.enableRotateFoto is a separate
     * static field and keeps its own value.
     */
    public DocumentScanSDKParameters setEnableRotateFoto(boolean enableRotateFoto) {
        this.enableRotateFoto = enableRotateFoto;
        return this;
    }
}
