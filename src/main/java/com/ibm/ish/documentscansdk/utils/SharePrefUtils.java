package com.ibm.ish.documentscansdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A process-wide singleton around the PREFS_NAME preferences file; each boolean setting defaults
 * to true when nothing is stored.
 */
public class SharePrefUtils {
    private SharedPreferences settingsPref;
    private SharedPreferences.Editor settingEdit;

    private static SharePrefUtils instance;

    private SharePrefUtils(Context context) {
        // The context is used only to open the preferences and is not kept; only the first context
        // ever passed is used.
        settingsPref = context.getSharedPreferences(DocumentScanConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Method used for returning an instance of the class
     * @param context - context of the activity
     * @return SharePrefUtils - instance of the class
     */
    public static synchronized SharePrefUtils getInstance(Context context) {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new SharePrefUtils(context);
        }
        return instance;
    }

    /**
     * Method used for clearing the SharedPreferences data
     */
    public void clearSharePref() {
        // commit writes synchronously, unlike the apply used by the setters, so the clear has been
        // written to disk when this returns.
        settingsPref.edit().clear().commit();
    }

    /**
     * Method which sets in SharePreferences the shake detection mode
     * @param isShakeDetectEnable - the value to be set
     */
    public void setShakeDetectionMode(boolean isShakeDetectEnable) {
        // Each setter replaces the shared editor field with a new one. apply makes the value
        // readable at once and writes it to disk in the background.
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.SHAKE_DETECTION_MODE, isShakeDetectEnable);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether the shake detector is enabled or not
     * @return true if the shake detector is enabled
     */
    public boolean isShakeDetectorEnabled() {
        // With no preferences this returns false, but a missing key returns true, so a setting
        // that was never saved counts as enabled.
        if (settingsPref == null) {
            return false;
        }
        return settingsPref.getBoolean(DocumentScanConstants.SHAKE_DETECTION_MODE, true);
    }

    /**
     * Method used for enabling/disabling the live scan option from the settings
     * @param enabled - used for enabling/disabling the live scan
     */
    public void setLivescanEnable(boolean enabled) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.LIVESCAN_MODE_ENABLE, enabled);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether or not the live scan option is enabled
     * @return - true if the liveScan parameter is enabled
     */
    public boolean isLivescanEnabled() {
        if (settingsPref == null) {
            return false;
        }
        return settingsPref.getBoolean(DocumentScanConstants.LIVESCAN_MODE_ENABLE, true);
    }

    /**
     * Method used for enabling/disabling the show animation take picture from the settings option
     * @param showAnimation - value received from the activity containing the settings
     */
    public void setShowAnimationTakePicture(boolean showAnimation) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.SHOW_ANIMATION_TAKE_PICTURE_MODE, showAnimation);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether or not the show tutorial option is enabled
     * @return - true if the show tutorial parameter is enabled
     */
    public boolean shouldShowAnimationTakePicture() {
        if (settingsPref == null) {
            return false;
        }
        return settingsPref.getBoolean(DocumentScanConstants.SHOW_ANIMATION_TAKE_PICTURE_MODE, true);
    }

    /**
     * Method used for enabling/disabling the show tutorial option
     * @param showAnimation - value received from the activity containing the settings
     */
    public void setShowAnimationDetectDocument(boolean showAnimation) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.SHOW_ANIMATION_DETECT_DOCUMENT_MODE, showAnimation);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether or not the show tutorial option is enabled
     * @return - true if the show tutorial parameter is enabled
     */
    public boolean shouldShowAnimationDetectDocument() {
        if (settingsPref == null) {
            return false;
        }
        return settingsPref.getBoolean(DocumentScanConstants.SHOW_ANIMATION_DETECT_DOCUMENT_MODE, true);
    }

    /**
     * Method used for enabling/disabling the show tutorial option
     * @param showAnimation - value received from the activity containing the settings
     */
    public void setShowAnimationCheckQuality(boolean showAnimation) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.SHOW_ANIMATION_CHECK_QUALITY_MODE, showAnimation);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether or not the show tutorial option is enabled
     * @return - true if the show tutorial parameter is enabled
     */
    public boolean shouldShowAnimationCheckQuality() {
        if (settingsPref == null) {
            return false;
        }
        return settingsPref.getBoolean(DocumentScanConstants.SHOW_ANIMATION_CHECK_QUALITY_MODE, true);
    }

    /**
     * Method used for enabling/disabling the show tutorial option
     * @param showAnimationScanBarcodeMode - value received from the activity containing the settings
     */
    public void setShowAnimationScanBarcode(boolean showAnimationScanBarcodeMode) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.SHOW_ANIMATION_SCAN_BARCODE_MODE, showAnimationScanBarcodeMode);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether or not the show tutorial option is enabled
     * @return - true if the show tutorial parameter is enabled
     */
    public boolean shouldShowAnimationScanBarcode() {
        if (settingsPref == null) {
            return false;
        }
        return settingsPref.getBoolean(DocumentScanConstants.SHOW_ANIMATION_SCAN_BARCODE_MODE, true);
    }

    /**
     * Method used for enabling/disabling the low battery dialog
     * @param lowBatteryDialog - value received from the activity containing the settings
     */
    void setShowLowBatteryDialog(boolean lowBatteryDialog) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.LOW_BATTERY_DIALOG, lowBatteryDialog);
        settingEdit.apply();
    }

    /**
     * Method used for returning whether or not the low battery dialog is enabled
     * @return - true if the low battery dialog option is enabled
     */
    public boolean isLowBatteryDialogShown() {
        // Same rule as the other getters: false with no preferences, true when the key was never
        // saved.
        return settingsPref != null && settingsPref.getBoolean(DocumentScanConstants.LOW_BATTERY_DIALOG, true);
    }

    /**
     * Method used for enabling/disabling the text detection dialog
     * @param val - the value of the text detection dialog to be set
     */
    public void setShouldShowTextDetectionDialog(boolean val) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.NO_TEXT_FOUND_DIALOG, val);
        settingEdit.apply();
    }

    /**
     * Method used for checking if the text detection dialog should be shown
     * @return - the value of the text detection dialog displayed
     */
    public boolean shouldShowTextDetectionDialog() {
        return settingsPref != null && settingsPref.getBoolean(DocumentScanConstants.NO_TEXT_FOUND_DIALOG, true);
    }

    /**
     * Method used for enabling/disabling the blur detection dialog
     * @param val - the value of the blur detection dialog to be set
     */
    public void setShouldShowBlurDetectionDialog(boolean val) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(DocumentScanConstants.BLUR_DETECTION_DIALOG, val);
        settingEdit.apply();
    }

    /**
     * Method used for obtaining whether the blur dialog should be displayed or not
     * @return - the information regarding the blur dialog to know if should be displayed
     */
    public boolean shouldShowBlurDetectionDialog() {
        return settingsPref != null && settingsPref.getBoolean(DocumentScanConstants.BLUR_DETECTION_DIALOG, true);
    }
}
