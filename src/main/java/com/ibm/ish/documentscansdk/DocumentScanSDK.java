/*
 * Gives the host app its entry point to the scanning features through one lazily created shared
 * object. The static init copies every setting from a DocumentScanSDKParameters object into the
 * static DocumentScanSDKConfig. scanPhoto and scanBarcode store the caller's callbacks on the
 * shared object, write their per-scan settings into DocumentScanSDKConfig and then start the
 * matching activity with a slide-up transition. The getters hand those stored callbacks back
 * later. The remaining methods start image-processing initialization, clear stored preferences and
 * report version strings.
 */
package com.ibm.ish.documentscansdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ibm.ish.documentscansdk.animations.TransitionUtils;
import com.ibm.ish.documentscansdk.barcode.MainScanBarcodeActivity;
import com.ibm.ish.documentscansdk.barcode.callbacks.IDecodeBarcodeCallback;
import com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks.ISaveBarcodeCallback;
import com.ibm.ish.documentscansdk.barcode.utils.PossibleBarcodeFormats;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKParameters;
import com.ibm.ish.documentscansdk.foto.ImageProcessingInitTask;
import com.ibm.ish.documentscansdk.foto.MainFotoActivity;
import com.ibm.ish.documentscansdk.foto.callbacks.IChangeDocumentScanSDKConfiguration;
import com.ibm.ish.documentscansdk.foto.savePicture.ISavePictureCallback;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.imageprocessingsdk.ImageProcessing;

import java.util.Collections;
import java.util.List;

public class DocumentScanSDK {

    /**
     * Created on the first getInstance call and never reset here, so every getter below reads
     * callbacks from this one object.
     */
    private static DocumentScanSDK instance;
    /**
     * Each callback field holds whatever the most recent scanPhoto or scanBarcode call passed in,
     * so a new scan replaces the previous listener. Each stays null until the first such call.
     */
    private ISavePictureCallback iSavePictureCallback;
    private ISaveBarcodeCallback iSaveBarcodeCallback;
    /**
     * Set only through setPasswordRequiredChecked and never by a scan call, so it stays null until
     * the host registers it.
     */
    private IPasswordRequiredChecked iPasswordRequiredChecked;
    private IDecodeBarcodeCallback iDecodeBarcodeCallback;
    private IChangeDocumentScanSDKConfiguration iChangeDocumentScanSDKConfiguration;

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object, so
     * callbacks stored by a scan call can be read back through any later getInstance().
     */
    public static DocumentScanSDK getInstance() {
        if (instance == null) {
            instance = new DocumentScanSDK();
        }
        return instance;
    }

    /**
     * Static, so it needs no instance. It dereferences the argument at once, so a null argument
     * throws NullPointerException before any setting is written. Each call overwrites every config
     * value listed below.
     */
    public static void init(DocumentScanSDKParameters documentScanSDKParameters) {
        DocumentScanSDKConfig.setFocusOnTouchedArea(documentScanSDKParameters.isFocusOnTouchedArea());
        DocumentScanSDKConfig.setScreenshotsAllowed(documentScanSDKParameters.isScreenshotsAllowed());
        DocumentScanSDKConfig.setMaxPhotosPerSubmission(documentScanSDKParameters.getMaxPhotosPerSubmission());
        DocumentScanSDKConfig.setFirstPhotosPerSubmissionWarning(documentScanSDKParameters.getFirstPhotosPerSubmissioWarning());
        DocumentScanSDKConfig.setSecondPhotosPerSubmissionWarning(documentScanSDKParameters.getSecondPhotosPerSubmissionWarning());
        DocumentScanSDKConfig.setPhotoMode(documentScanSDKParameters.getPhotoMode());
        DocumentScanSDKConfig.setCameraPreviewSizeMaxWidth(documentScanSDKParameters.getCameraPreviewSizeMaxWidth());
        DocumentScanSDKConfig.setCameraPictureSizeMaxWidth(documentScanSDKParameters.getCameraPictureSizeMaxWidth());
        DocumentScanSDKConfig.setSupportedCamera(documentScanSDKParameters.isSupportedCamera());
        DocumentScanSDKConfig.setAutoFocusSupported(documentScanSDKParameters.isAutoFocusSupported());
        DocumentScanSDKConfig.setTextDetectionSupported(documentScanSDKParameters.isTextDetectionSupported());
        DocumentScanSDKConfig.setBlurDetectionSupported(documentScanSDKParameters.isBlurDetectionSupported());
        DocumentScanSDKConfig.setBataineh2015ThreshParameters(documentScanSDKParameters.getBataineh2015ThreshParameters());
        DocumentScanSDKConfig.setQuantizeColorsForSegmentedDocumentParameters(documentScanSDKParameters.getQuantizeColorsForSegmentedDocumentParameters());
        DocumentScanSDKConfig.setQuantizeColorsWithMaskParameters(documentScanSDKParameters.getQuantizeColorsWithMaskParameters());
        DocumentScanSDKConfig.setEnhanceDocumentParameters(documentScanSDKParameters.getEnhanceDocumentParameters());
        DocumentScanSDKConfig.setEnableHints(documentScanSDKParameters.enableHints());
        DocumentScanSDKConfig.setEnableLiveScanning(documentScanSDKParameters.enableLiveScanning());
        DocumentScanSDKConfig.setPhotoFormat(documentScanSDKParameters.getPhotoFormat());
        DocumentScanSDKConfig.setEnableFontScale(documentScanSDKParameters.enableFontScale());
        DocumentScanSDKConfig.setEnableRotateFoto(documentScanSDKParameters.enableRotateFoto());
    }

    public void scanPhoto(Activity activity,
                          ISavePictureCallback savePictureCallback,
                          int numberOfPhotos,
                          IChangeDocumentScanSDKConfiguration iChangeDocumentScanSDKConfiguration) {
        this.iSavePictureCallback = savePictureCallback;
        this.iChangeDocumentScanSDKConfiguration = iChangeDocumentScanSDKConfiguration;
        // Records numberOfPhotos in the static config, next to the per-submission limits that init
        // stored.
        DocumentScanSDKConfig.setCurrentNoOfPhotosInSubmission(numberOfPhotos);

        // Callbacks and config are written before startActivity, which only queues the launch, so
        // they are already set when the new activity is created.
        Intent intent = new Intent(activity, MainFotoActivity.class);
        activity.startActivity(intent);
        TransitionUtils.slideUp(activity);
    }

    public void scanBarcode(Activity activity,
                            ISaveBarcodeCallback iSaveBarcodeCallback,
                            IDecodeBarcodeCallback iDecodeBarcodeCallback) {
        // Defaults the accepted formats to a one-element list holding only the Data Matrix format.
        // Collections.singletonList is immutable, so the stored list cannot be changed afterwards.
        scanBarcode(activity,
                iSaveBarcodeCallback,
                iDecodeBarcodeCallback,
                Collections.singletonList(PossibleBarcodeFormats.BarcodeFormat_BARCODE_DATA_MATRIX));
    }

    public void scanBarcode(Activity activity,
                            ISaveBarcodeCallback iSaveBarcodeCallback,
                            IDecodeBarcodeCallback iDecodeBarcodeCallback,
                            List<PossibleBarcodeFormats> possibleBarcodeFormats) {

        // The format list goes into the static config rather than into the Intent, so it stays in
        // effect until another scanBarcode call replaces it.
        DocumentScanSDKConfig.setPossibleBarcodeFormats(possibleBarcodeFormats);
        this.iSaveBarcodeCallback = iSaveBarcodeCallback;
        this.iDecodeBarcodeCallback = iDecodeBarcodeCallback;

        Intent intent = new Intent(activity, MainScanBarcodeActivity.class);
        activity.startActivity(intent);
        TransitionUtils.slideUp(activity);

    }

    public void initializeImageProcessingTask(Context context) {
        // Each call builds a new ImageProcessingInitTask and executes it, so repeated calls start
        // separate tasks.
        ImageProcessingInitTask imageProcessingInitTask = new ImageProcessingInitTask(context);
        imageProcessingInitTask.execute();
    }

    public ISavePictureCallback getSavePictureCallback() {
        return this.iSavePictureCallback;
    }

    public ISaveBarcodeCallback getSaveBarcodeCallback() {
        return this.iSaveBarcodeCallback;
    }

    public IDecodeBarcodeCallback getDecodeBarcodeCallback() {
        return this.iDecodeBarcodeCallback;
    }


    /**
     * Returns null until setPasswordRequiredChecked has been called.
     */
    public IPasswordRequiredChecked getPasswordRequiredChecked() {
        return this.iPasswordRequiredChecked;
    }

    public IChangeDocumentScanSDKConfiguration getChangeDocumentScanSDKConfigurationCallback() {
        return iChangeDocumentScanSDKConfiguration;
    }

    public void setPasswordRequiredChecked(IPasswordRequiredChecked iPasswordRequiredChecked) {
        this.iPasswordRequiredChecked = iPasswordRequiredChecked;
    }

    /**
     * Creates a new ImageProcessing object on every call only to read its version string.
     */
    public String getImageProcessingVersion() {
        return new ImageProcessing().getVersion();
    }

    /**
     * Delegates the clearing to the SharePrefUtils instance obtained for the given context.
     */
    public void clearSharedPrefs(Context context) {
        SharePrefUtils prefUtils = SharePrefUtils.getInstance(context);
        prefUtils.clearSharePref();
    }

    /**
     * Returns a string literal fixed in code, not one read from build metadata.
     */
    public String getSdkVersion(){
        return "11.17.0";
    }
}
