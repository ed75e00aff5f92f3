package com.ibm.ish.documentscansdk.utils;

/**
 * Class used for defining the Document Scan Constants
 */
public class DocumentScanConstants {
    /**  Preferences file name and the keys stored in it */
    public static final String PREFS_NAME = "DocumentScan";
    /**
     * Keys below are stored in the PREFS_NAME preferences file, so renaming a key's string value
     * loses any value already saved under the old one.
     */
    public static final String SHAKE_DETECTION_MODE = "SHAKE_DETECTION_MODE";
    /**
     * The stored string differs from the constant's name, and only the string decides which saved
     * value is found.
     */
    public static final String LIVESCAN_MODE_ENABLE = "LIVESCAN_SWITCH_BUTTON_MODE";
    public static final String SHOW_ANIMATION_TAKE_PICTURE_MODE = "SHOW_ANIMATION_TAKE_PICTURE_MODE";
    public static final String SHOW_ANIMATION_DETECT_DOCUMENT_MODE = "SHOW_ANIMATION_DETECT_DOCUMENT_MODE";
    public static final String SHOW_ANIMATION_CHECK_QUALITY_MODE = "SHOW_ANIMATION_CHECK_QUALITY_MODE";
    public static final String SHOW_ANIMATION_SCAN_BARCODE_MODE = "SHOW_ANIMATION_SCAN_BARCODE_MODE";
    /**
     * SharePrefUtils reads each of these dialog keys with a default of true, so the dialog shows
     * until a false value is stored.
     */
    public static final String NO_TEXT_FOUND_DIALOG = "NO_TEXT_FOUND_DIALOG";
    public static final String LOW_BATTERY_DIALOG = "LOW_BATTERY_DIALOG";
    public static final String BLUR_DETECTION_DIALOG = "BLUR_DETECTION_DIALOG";


    // Classifier file names
    public static final String CLASSIFIER_NM1 =  "trained_classifierNM1.xml";
    /**
     * These are file names, so each must match the name of the file it refers to exactly.
     */
    public static final String CLASSIFIER_NM2 = "trained_classifierNM2.xml";
    public static final String CLASSIFIER_ERGROUPING = "trained_classifier_erGrouping.xml";

    // Animation DELAY values for Take Picture Description
    public static final long ANIMATION_TAKE_PICTURE_DESCRIPTION_DELAY_2 = 4000; //4s
    /**
     * Values are milliseconds, as the trailing comments show: 4000 ms is 4 s.
     */
    public static final long ANIMATION_TAKE_PICTURE_DESCRIPTION_DELAY_3 = 8000; //8s

    // Animation names
    public static final String ANIMATION_TAKE_PICTURE_NAME = "animationTakePicture.json";
    public static final String ANIMATION_DETECT_DOCUMENT_NAME = "animationDetectDocument.json";
    public static final String ANIMATION_CHECK_QUALITY_NAME = "animationPictureCheckQuality.json";
    public static final String ANIMATION_SCAN_BARCODE_NAME = "animationScanBarcode.json";
    public static final String ANIMATION_NO_TEXT_NAME = "animationNoText.json";
    public static final String ANIMATION_TOO_BLURRY_NAME = "animationTooBlurry.json";


    // Animation DELAY values for Detect Document Description
    public static final long ANIMATION_DETECT_DOCUMENT_DESCRIPTION_DELAY_2 = 6000; // 6s
    /**
     * Each DELAY_3 is larger than the DELAY_2 of the same group, for example 13000 ms after 6000
     * ms.
     */
    public static final long ANIMATION_DETECT_DOCUMENT_DESCRIPTION_DELAY_3 = 13000; // 13s

    // Animation DELAY values for Check Quality Description
    public static final long ANIMATION_CHECK_QUALITY_DESCRIPTION_DELAY_2 = 3000; //3s
    public static final long ANIMATION_CHECK_QUALITY_DESCRIPTION_DELAY_3 = 8000; //8s

    // Animation DELAY values for Scan Barcode Description
    public static final long ANIMATION_SCAN_BARCODE_DESCRIPTION_DELAY_2 = 3000; //3s
    public static final long ANIMATION_SCAN_BARCODE_DESCRIPTION_DELAY_3 = 7000; //7s
    /**
     * Barcode delays rise with the step number: 3 s, 7 s, 11 s, 13 s, 18 s.
     */
    public static final long ANIMATION_SCAN_BARCODE_DESCRIPTION_DELAY_4 = 11000; //11s
    public static final long ANIMATION_SCAN_BARCODE_DESCRIPTION_DELAY_5 = 13000; //13s
    public static final long ANIMATION_SCAN_BARCODE_DESCRIPTION_DELAY_6 = 18000; //18s

    // Touch feature constants
    public static final int NO_FOCUS_MESSAGE_DURATION_IN_MS = 4000;
    /**
     * Unlike NO_FOCUS_MESSAGE_DURATION_IN_MS, this name states no unit.
     */
    public static final int ON_TOUCH_FEATURE_PAUSE_TIME = 800;
    public static final int CAMERA_THRESHOLD_VALUE = 100;

    // Constants used for handling AlertDialogs
    public static final String IS_BLURRED = "IS_BLURRED";
    public static final String HAS_NO_TEXT = "HAS_NO_TEXT";
}
