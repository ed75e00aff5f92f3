/*
 * Supplies the texts and string arrays shown by the document scan screens. Each text sits in a
 * private static field that a caller can fill through a setter, and otherwise the field is loaded
 * once from the app's resources. A getter takes a Context, checks its field, reads the matching
 * R.string or R.array entry only when that check calls for it, stores the result and returns the
 * field. A setter assigns the same field directly, so the setter value is what later gets return,
 * unless the getter's check rejects it and reloads the resource. The fields are static, so all
 * screens in the process share one copy of each text.
 */
package com.ibm.ish.documentscansdk.documentsdkconfig;

import android.content.Context;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.utils.StringUtils;

/**
 * All members are static, so callers never create an instance. The cached texts live as long as
 * the class stays loaded in the process.
 */
public class DocumentScanSDKStrings {

    /**
     * Starts as null. The getter below fills it from
     * R.string.foto_take_picture_low_battery_dialog_message when needed, and
     * setFotoTakePictureLowBatteryDialogMessage can store a caller's text here instead.
     */
    private static String foto_take_picture_low_battery_dialog_message = null;
    private static String foto_take_picture_low_battery_dialog_title = null;
    private static String foto_take_picture_low_battery_dialog_checkbox_label = null;

    /**
     * Reads the resource only when StringUtils.isNullOrEmpty returns true for the cached field;
     * otherwise the context is never dereferenced. A null context therefore throws
     * NullPointerException only on a call that has to load. Example: after
     * setFotoTakePictureLowBatteryDialogMessage("Battery low"), this returns "Battery low" without
     * touching resources.
     */
    public static String getFotoTakePictureLowBatteryDialogMessage(Context context) {
        // The check looks at the static field, not at the resource. Once a text is stored, a later
        // locale change in the context does not reach callers until a setter replaces the field.
        if (StringUtils.isNullOrEmpty(foto_take_picture_low_battery_dialog_message)) {
            // Context.getString(int) performs the same lookup as getResources().getString(int),
            // which most getters below use. An id missing from the resources throws
            // Resources.NotFoundException.
            foto_take_picture_low_battery_dialog_message = context.getString(R.string.foto_take_picture_low_battery_dialog_message);
        }
        return foto_take_picture_low_battery_dialog_message;
    }

    /**
     * Plain assignment with no check. If StringUtils.isNullOrEmpty returns true for the stored
     * value, the next get replaces it with the resource text, so passing such a value acts as a
     * reset to the default.
     */
    public static void setFotoTakePictureLowBatteryDialogMessage(String foto_take_picture_low_battery_dialog_message) {
        DocumentScanSDKStrings.foto_take_picture_low_battery_dialog_message = foto_take_picture_low_battery_dialog_message;
    }


    /**
     * Same lazy pattern as the message getter, keyed on
     * R.string.foto_take_picture_low_battery_dialog_title. Title and message are cached
     * independently, so overriding one leaves the other on its resource text.
     */
    public static String getFotoTakePictureLowBatteryDialogTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_low_battery_dialog_title)) {
            foto_take_picture_low_battery_dialog_title = context.getString(R.string.foto_take_picture_low_battery_dialog_title);
        }
        return foto_take_picture_low_battery_dialog_title;
    }

    /**
     * The override takes effect for every later caller in the process, including screens that
     * already read the title once, because those screens call the getter again rather than keep a
     * copy of the field.
     */
    public static void setFotoTakePictureLowBatteryDialogTitle(String foto_take_picture_low_battery_dialog_title) {
        DocumentScanSDKStrings.foto_take_picture_low_battery_dialog_title = foto_take_picture_low_battery_dialog_title;
    }

    /**
     * The method name ends in CheckboxLabel, while the field and resource id use
     * dialog_checkbox_label; both refer to the single field declared with the other low-battery
     * texts.
     */
    public static String getFotoTakePictureLowBatteryCheckboxLabel(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_low_battery_dialog_checkbox_label)) {
            // Filled from R.string.foto_take_picture_low_battery_dialog_checkbox_label the first
            // time the field check passes; later calls return the stored text.
            foto_take_picture_low_battery_dialog_checkbox_label = context.getString(R.string.foto_take_picture_low_battery_dialog_checkbox_label);
        }
        return foto_take_picture_low_battery_dialog_checkbox_label;
    }

    /**
     * Writes the field read by getFotoTakePictureLowBatteryCheckboxLabel; the pair of methods use
     * the same shortened name.
     */
    public static void setFotoTakePictureLowBatteryCheckboxLabel(String foto_take_picture_low_battery_dialog_checkbox_label) {
        DocumentScanSDKStrings.foto_take_picture_low_battery_dialog_checkbox_label = foto_take_picture_low_battery_dialog_checkbox_label;
    }


    /**
     * Its setter, setFotoAllItemsActionsStateHelp, appears further down with the other overrides
     * rather than next to this field.
     */
    private static String foto_all_items_actions_state_help = null;

    /**
     * Loads through context.getResources().getString, which yields the same text as
     * context.getString for that id.
     */
    public static String getFotoAllItemsActionsStateHelp(Context context) {
        if (StringUtils.isNullOrEmpty(foto_all_items_actions_state_help)) {
            foto_all_items_actions_state_help = context.getResources().getString(R.string.foto_all_items_actions_state_help);
        }
        return foto_all_items_actions_state_help;
    }

    /**
     * Overridden by setFotoNotificationAction further down; until then it falls back to
     * R.string.foto_notification_action.
     */
    private static String foto_notification_action = null;

    /**
     * Returns the cached action text. The resource lookup happens only on a call that finds the
     * field flagged by StringUtils.isNullOrEmpty.
     */
    public static String getFotoNotificationAction(Context context) {
        if (StringUtils.isNullOrEmpty(foto_notification_action)) {

            foto_notification_action = context.getResources().getString(R.string.foto_notification_action);
        }
        return foto_notification_action;
    }

    /**
     * First of eight livescan hint texts: rotation, perspective, distance, lighting, lighting with
     * flash off, no document, don't move and okay. Each hint has its own field, getter and setter,
     * so changing one hint never affects another.
     */
    private static String foto_take_picture_livescan_hint_rotation = null;

    /**
     * A screen that asks for this hint on every frame pays for the resource read only once,
     * because later calls just return the static field.
     */
    public static String getFotoTakePictureLivescanHintRotation(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_rotation)) {
            foto_take_picture_livescan_hint_rotation = context.getResources().getString(R.string.foto_take_picture_livescan_hint_rotation);
        }
        return foto_take_picture_livescan_hint_rotation;
    }

    /**
     * Default comes from R.string.foto_take_picture_livescan_hint_perspective;
     * setFotoTakePictureLivescanHintPerspective replaces it.
     */
    private static String foto_take_picture_livescan_hint_perspective = null;

    /**
     * Same check-load-store sequence as the rotation hint. The store before the return is what
     * makes the lookup happen once rather than on every call.
     */
    public static String getFotoTakePictureLivescanHintPerspective(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_perspective)) {
            foto_take_picture_livescan_hint_perspective = context.getResources().getString(R.string.foto_take_picture_livescan_hint_perspective);
        }
        return foto_take_picture_livescan_hint_perspective;
    }

    /**
     * Default comes from R.string.foto_take_picture_livescan_hint_distance;
     * setFotoTakePictureLivescanHintDistance replaces it.
     */
    private static String foto_take_picture_livescan_hint_distance = null;

    /**
     * The context is touched only inside the if, so after the first successful load any Context,
     * or even null, yields the cached distance hint.
     */
    public static String getFotoTakePictureLivescanHintDistance(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_distance)) {
            foto_take_picture_livescan_hint_distance = context.getResources().getString(R.string.foto_take_picture_livescan_hint_distance);
        }
        return foto_take_picture_livescan_hint_distance;
    }

    /**
     * Kept apart from the flash-off lighting hint below. setFotoTakePictureLivescanHintLighting
     * changes only this text.
     */
    private static String foto_take_picture_livescan_hint_lighting = null;

    /**
     * Loads R.string.foto_take_picture_livescan_hint_lighting on demand and returns the stored
     * field.
     */
    public static String getFotoTakePictureLivescanHintLighting(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_lighting)) {
            foto_take_picture_livescan_hint_lighting = context.getResources().getString(R.string.foto_take_picture_livescan_hint_lighting);
        }
        return foto_take_picture_livescan_hint_lighting;
    }

    /**
     * Separate cache for the lighting hint variant tied to
     * R.string.foto_take_picture_livescan_hint_lighting_flash_off. Overriding the plain lighting
     * hint does not change this text.
     */
    private static String foto_take_picture_livescan_hint_lighting_flash_off = null;

    /**
     * Returns the flash-off lighting hint, reading its resource only while
     * StringUtils.isNullOrEmpty returns true for the field.
     */
    public static String getFotoTakePictureLivescanHintLightingFlashOff(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_lighting_flash_off)) {
            foto_take_picture_livescan_hint_lighting_flash_off = context.getResources().getString(R.string.foto_take_picture_livescan_hint_lighting_flash_off);
        }
        return foto_take_picture_livescan_hint_lighting_flash_off;
    }

    /**
     * Default comes from R.string.foto_take_picture_livescan_hint_no_document;
     * setFotoTakePictureLivescanHintNoDocument replaces it.
     */
    private static String foto_take_picture_livescan_hint_no_document = null;

    /**
     * Lazy lookup of the no-document hint; the field keeps the text for every later call in the
     * process.
     */
    public static String getFotoTakePictureLivescanHintNoDocument(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_no_document)) {
            foto_take_picture_livescan_hint_no_document = context.getResources().getString(R.string.foto_take_picture_livescan_hint_no_document);
        }
        return foto_take_picture_livescan_hint_no_document;
    }

    /**
     * Default comes from R.string.foto_take_picture_livescan_hint_dont_move;
     * setFotoTakePictureLivescanHintDontMove replaces it.
     */
    private static String foto_take_picture_livescan_hint_dont_move = null;

    /**
     * Returns the don't-move hint from the shared static field, loading it first if the field
     * check calls for it.
     */
    public static String getFotoTakePictureLivescanHintDontMove(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_dont_move)) {
            foto_take_picture_livescan_hint_dont_move = context.getResources().getString(R.string.foto_take_picture_livescan_hint_dont_move);
        }
        return foto_take_picture_livescan_hint_dont_move;
    }

    /**
     * Last of the livescan hints; default comes from
     * R.string.foto_take_picture_livescan_hint_okay.
     */
    private static String foto_take_picture_livescan_hint_okay = null;

    /**
     * Same pattern: check the field, load the resource if needed, store, return.
     */
    public static String getFotoTakePictureLivescanHintOkay(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_livescan_hint_okay)) {
            foto_take_picture_livescan_hint_okay = context.getResources().getString(R.string.foto_take_picture_livescan_hint_okay);
        }
        return foto_take_picture_livescan_hint_okay;
    }

    /**
     * Overridden by setFotoDetectDocumentHeaderTitle, which appears further down with the other
     * setters.
     */
    private static String foto_detect_document_header_title = null;

    /**
     * Returns the detect-document header title, loaded from
     * R.string.foto_detect_document_header_title only on a call that finds the field flagged.
     */
    public static String getFotoDetectDocumentHeaderTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_detect_document_header_title)) {
            foto_detect_document_header_title = context.getResources().getString(R.string.foto_detect_document_header_title);
        }
        return foto_detect_document_header_title;
    }

    /**
     * Generic warning text, shared by every caller that asks for it, so one setFotoWarning call
     * changes it everywhere.
     */
    private static String foto_warning = null;

    /**
     * Lazy lookup of R.string.foto_warning; the stored value is returned unchanged on later calls.
     */
    public static String getFotoWarning(Context context) {
        if (StringUtils.isNullOrEmpty(foto_warning)) {
            foto_warning = context.getResources().getString(R.string.foto_warning);
        }
        return foto_warning;
    }

    /**
     * Default comes from R.string.foto_ok. Example: setFotoOk("Got it") before the first get makes
     * getFotoOk return "Got it" without any resource read.
     */
    private static String foto_ok = null;

    /**
     * Loads and caches the OK text. A caller holding a different Context gets the same cached
     * String once the field is filled.
     */
    public static String getFotoOk(Context context) {
        if (StringUtils.isNullOrEmpty(foto_ok)) {
            foto_ok = context.getResources().getString(R.string.foto_ok);
        }
        return foto_ok;
    }

    /**
     * Title text for the blur case; its two description texts are cached in the next two fields.
     */
    private static String foto_blur_detected_title = null;

    /**
     * Returns the blur title, reading R.string.foto_blur_detected_title at most once while the
     * field stays filled.
     */
    public static String getFotoBlurDetectedTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_blur_detected_title)) {
            foto_blur_detected_title = context.getResources().getString(R.string.foto_blur_detected_title);
        }
        return foto_blur_detected_title;
    }

    /**
     * First of two blur description texts. Each is cached separately, so replacing one leaves the
     * other on its resource value.
     */
    private static String foto_blur_detected_description1 = null;

    /**
     * Lazy lookup of R.string.foto_blur_detected_description1, stored in the field for later
     * calls.
     */
    public static String getFotoBlurDetectedDescription1(Context context) {

        if (StringUtils.isNullOrEmpty(foto_blur_detected_description1)) {
            foto_blur_detected_description1 = context.getResources().getString(R.string.foto_blur_detected_description1);
        }
        return foto_blur_detected_description1;
    }

    /**
     * Second blur description; setFotoBlurDetectedDescription2 replaces it.
     */
    private static String foto_blur_detected_description2 = null;

    /**
     * Same check-load-store sequence as description1, with its own resource id.
     */
    public static String getFotoBlurDetectedDescription2(Context context) {
        if (StringUtils.isNullOrEmpty(foto_blur_detected_description2)) {
            foto_blur_detected_description2 = context.getResources().getString(R.string.foto_blur_detected_description2);
        }
        return foto_blur_detected_description2;
    }

    /**
     * Title text for the no-text case, paired with two description fields below.
     */
    private static String foto_no_text_title = null;

    /**
     * Returns the no-text title, loaded from R.string.foto_no_text_title when the field check
     * calls for it.
     */
    public static String getFotoNoTextTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_no_text_title)) {
            foto_no_text_title = context.getResources().getString(R.string.foto_no_text_title);
        }
        return foto_no_text_title;
    }


    /**
     * First no-text description, cached separately from the second.
     */
    private static String foto_no_text_description1 = null;


    /**
     * Lazy lookup of R.string.foto_no_text_description1.
     */
    public static String getFotoNoTextDescription1(Context context) {

        if (StringUtils.isNullOrEmpty(foto_no_text_description1)) {
            foto_no_text_description1 = context.getResources().getString(R.string.foto_no_text_description1);
        }
        return foto_no_text_description1;
    }

    /**
     * Second no-text description; setFotoNoTextDescription2 replaces it.
     */
    private static String foto_no_text_description2 = null;

    /**
     * Same pattern as the first description, with R.string.foto_no_text_description2.
     */
    public static String getFotoNoTextDescription2(Context context) {
        if (StringUtils.isNullOrEmpty(foto_no_text_description2)) {
            foto_no_text_description2 = context.getResources().getString(R.string.foto_no_text_description2);
        }
        return foto_no_text_description2;
    }

    /**
     * Independent of submission_foto_check_quality_try_again further down. setTryAgainButton
     * changes only this field, not the check-quality try-again text.
     */
    private static String try_again_button = null;

    /**
     * Returns the try-again button text, reading R.string.try_again_button only when needed.
     */
    public static String getTryAgainButton(Context context) {
        if (StringUtils.isNullOrEmpty(try_again_button)) {
            try_again_button = context.getResources().getString(R.string.try_again_button);
        }
        return try_again_button;
    }

    /**
     * Default comes from R.string.yes_button; setYesButton replaces it.
     */
    private static String yes_button = null;

    /**
     * Lazy lookup of the yes button text, kept in the static field afterwards.
     */
    public static String getYesButton(Context context) {
        if (StringUtils.isNullOrEmpty(yes_button)) {
            yes_button = context.getResources().getString(R.string.yes_button);
        }
        return yes_button;
    }

    /**
     * Read by getDoNotShowAnymoreBtn and written by setDoNotShowAgainButton; the getter and setter
     * names differ, but both use this one field.
     */
    private static String do_not_show_again_button = null;

    /**
     * The resource id loaded here is R.string.do_not_show_again, which does not share the field's
     * name. It is kept apart from foto_anim_not_show_again_btn, which has its own field and
     * resource.
     */
    public static String getDoNotShowAnymoreBtn(Context context) {
        if (StringUtils.isNullOrEmpty(do_not_show_again_button)) {
            do_not_show_again_button = context.getResources().getString(R.string.do_not_show_again);
        }
        return do_not_show_again_button;
    }


    /**
     * Default comes from R.string.foto_max_nr_of_photos_reached; setFotoMaxNrOfPhotosReached
     * replaces it.
     */
    private static String foto_max_nr_of_photos_reached = null;

    /**
     * Returns the cached text, loading it from resources only when StringUtils.isNullOrEmpty
     * returns true for the field.
     */
    public static String getFotoMaxNrOfPhotosReached(Context context) {
        if (StringUtils.isNullOrEmpty(foto_max_nr_of_photos_reached)) {
            foto_max_nr_of_photos_reached = context.getResources().getString(R.string.foto_max_nr_of_photos_reached);
        }
        return foto_max_nr_of_photos_reached;
    }

    /**
     * Header title of the take-picture screen; setFotoTakePictureHeaderTitle replaces it.
     */
    private static String foto_take_picture_header_title = null;

    /**
     * Lazy lookup of R.string.foto_take_picture_header_title.
     */
    public static String getFotoTakePictureHeaderTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_header_title)) {
            foto_take_picture_header_title = context.getResources().getString(R.string.foto_take_picture_header_title);
        }
        return foto_take_picture_header_title;
    }

    /**
     * String array rather than String. Its getter tests only for null, so the empty-value rule of
     * the text getters does not apply here.
     */
    private static String[] spinner_flash_long_titles = null;

    /**
     * Sits here, but writes the field declared next to getSubmissionFotoCheckQualityTryAgain
     * further down. Java lets a method body refer to a static field declared later in the class.
     */
    public static void setSubmissionFotoCheckQualityTryAgain(String submission_foto_check_quality_try_again) {
        DocumentScanSDKStrings.submission_foto_check_quality_try_again = submission_foto_check_quality_try_again;
    }

    /**
     * Loads R.array.spinner_flash_long_titles only when the field is null. An empty array stored
     * through setSpinnerFlashLongTitles is kept and returned as is. The method returns the cached
     * array reference itself, so a caller that changes its elements changes what every later
     * caller sees.
     */
    public static String[] getSpinnerFlashLongTitles(Context context) {
        if (spinner_flash_long_titles == null)
            spinner_flash_long_titles = context.getResources().getStringArray(R.array.spinner_flash_long_titles);
        return spinner_flash_long_titles;
    }

    /**
     * The field, getter, setter and resource id all spell submision with one s; they must match
     * the R.string entry exactly.
     */
    private static String submision_foto_check_quality_header_title = null;

    /**
     * Returns the check-quality header title, reading
     * R.string.submision_foto_check_quality_header_title only when needed.
     */
    public static String getSubmisionFotoCheckQualityHeaderTitle(Context context) {
        if (StringUtils.isNullOrEmpty(submision_foto_check_quality_header_title)) {
            submision_foto_check_quality_header_title = context.getString(R.string.submision_foto_check_quality_header_title);
        }
        return submision_foto_check_quality_header_title;
    }


    /**
     * Add-page button text; setSubmisionFotoCheckQualityAddPageBtn replaces it.
     */
    private static String submision_foto_check_quality_add_page_btn = null;

    /**
     * Lazy lookup of R.string.submision_foto_check_quality_add_page_btn.
     */
    public static String getSubmisionFotoCheckQualityAddPageBtn(Context context) {
        if (StringUtils.isNullOrEmpty(submision_foto_check_quality_add_page_btn)) {
            submision_foto_check_quality_add_page_btn = context.getString(R.string.submision_foto_check_quality_add_page_btn);
        }
        return submision_foto_check_quality_add_page_btn;
    }

    /**
     * Spelled submission with two s, unlike its neighbours. The setter and resource id use the
     * same spelling.
     */
    private static String submission_foto_check_quality_complete_doc_btn = null;

    /**
     * Returns the complete-document button text, loading
     * R.string.submission_foto_check_quality_complete_doc_btn on demand.
     */
    public static String getSubmissionFotoCheckQualityCompleteDocBtn(Context context) {
        if (StringUtils.isNullOrEmpty(submission_foto_check_quality_complete_doc_btn)) {
            submission_foto_check_quality_complete_doc_btn = context.getString(R.string.submission_foto_check_quality_complete_doc_btn);
        }
        return submission_foto_check_quality_complete_doc_btn;
    }


    /**
     * Dialog message shown from the check-quality step; setSubmisionFotoCheckQualityDialogMessage
     * replaces it.
     */
    private static String submision_foto_check_quality_dialog_message = null;

    /**
     * Lazy lookup of R.string.submision_foto_check_quality_dialog_message.
     */
    public static String getSubmisionFotoCheckQualityDialogMessage(Context context) {
        if (StringUtils.isNullOrEmpty(submision_foto_check_quality_dialog_message)) {
            submision_foto_check_quality_dialog_message = context.getString(R.string.submision_foto_check_quality_dialog_message);
        }
        return submision_foto_check_quality_dialog_message;
    }

    /**
     * Default comes from R.string.loading; setLoading replaces it.
     */
    private static String loading = null;

    /**
     * Returns the loading text, read from resources at most once while the field stays filled.
     */
    public static String getLoading(Context context) {
        if (StringUtils.isNullOrEmpty(loading)) {
            loading = context.getResources().getString(R.string.loading);
        }
        return loading;
    }

    /**
     * Default comes from R.string.foto_detect_document_next; setFotoDetectDocumentNext replaces
     * it.
     */
    private static String foto_detect_document_next = null;

    /**
     * Lazy lookup through context.getString, stored for later calls.
     */
    public static String getFotoDetectDocumentNext(Context context) {
        if (StringUtils.isNullOrEmpty(foto_detect_document_next)) {
            foto_detect_document_next = context.getString(R.string.foto_detect_document_next);
        }
        return foto_detect_document_next;
    }

    /**
     * Declared here, but its getter and setter sit near the end of the class, next to the other
     * content description texts.
     */
    private static String foto_take_foto_button_content_description = null;

    /**
     * Written by setSubmissionFotoCheckQualityTryAgain, which is declared earlier, and read by the
     * getter just below.
     */
    private static String submission_foto_check_quality_try_again = null;

    /**
     * Returns the check-quality try-again text, loading
     * R.string.submission_foto_check_quality_try_again when the field check calls for it.
     */
    public static String getSubmissionFotoCheckQualityTryAgain(Context context) {
        if (StringUtils.isNullOrEmpty(submission_foto_check_quality_try_again)) {
            submission_foto_check_quality_try_again = context.getResources().getString(R.string.submission_foto_check_quality_try_again);
        }
        return submission_foto_check_quality_try_again;
    }

    /**
     * The spelling complet runs through the field, getter, setter and resource id alike.
     */
    private static String submission_foto_check_quality_complet = null;

    /**
     * Lazy lookup of R.string.submission_foto_check_quality_complet.
     */
    public static String getSubmissionFotoCheckQualityComplet(Context context) {
        if (StringUtils.isNullOrEmpty(submission_foto_check_quality_complet)) {
            submission_foto_check_quality_complet = context.getResources().getString(R.string.submission_foto_check_quality_complet);
        }
        return submission_foto_check_quality_complet;
    }


    /**
     * Default comes from R.string.foto_take_picture_shake_message; setFotoTakePictureShakeMessage
     * replaces it.
     */
    private static String foto_take_picture_shake_message = null;

    /**
     * Returns the cached shake message, reading its resource only on a call that finds the field
     * flagged.
     */
    public static String getFotoTakePictureShakeMessage(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_shake_message)) {
            foto_take_picture_shake_message = context.getString(R.string.foto_take_picture_shake_message);
        }
        return foto_take_picture_shake_message;
    }

    /**
     * Default comes from R.string.foto_take_picture_auto_focus_failed.
     */
    private static String foto_take_picture_auto_focus_failed = null;

    /**
     * Same check-load-store pattern; the stored text is reused on every later call.
     */
    public static String getFotoTakePictureAutoFocusFailed(Context context) {
        if (StringUtils.isNullOrEmpty(foto_take_picture_auto_focus_failed)) {
            foto_take_picture_auto_focus_failed = context.getString(R.string.foto_take_picture_auto_focus_failed);
        }
        return foto_take_picture_auto_focus_failed;
    }


    /**
     * Default comes from R.string.drawing_manager_default_message; setDrawingManagerDefaultMessage
     * replaces it.
     */
    private static String drawing_manager_default_message = null;

    /**
     * Lazy lookup of the drawing manager default message.
     */
    public static String getDrawingManagerDefaultMessage(Context context) {
        if (StringUtils.isNullOrEmpty(drawing_manager_default_message)) {
            drawing_manager_default_message = context.getString(R.string.drawing_manager_default_message);
        }
        return drawing_manager_default_message;
    }

    /**
     * From here on, the setters for fields whose getters appear above. Each one only assigns; none
     * reads resources or checks its argument.
     */
    public static void setSubmissionFotoCheckQualityComplet(String submission_foto_check_quality_complet) {
        DocumentScanSDKStrings.submission_foto_check_quality_complet = submission_foto_check_quality_complet;
    }

    /**
     * Replaces the detect-document header title for all later callers.
     */
    public static void setFotoDetectDocumentHeaderTitle(String foto_detect_document_header_title) {
        DocumentScanSDKStrings.foto_detect_document_header_title = foto_detect_document_header_title;
    }

    /**
     * Replaces the all-items help text. If StringUtils.isNullOrEmpty returns true for the new
     * value, the next get loads the resource again.
     */
    public static void setFotoAllItemsActionsStateHelp(String foto_all_items_actions_state_help) {
        DocumentScanSDKStrings.foto_all_items_actions_state_help = foto_all_items_actions_state_help;
    }

    /**
     * Replaces the notification action text for all later callers.
     */
    public static void setFotoNotificationAction(String foto_notification_action) {
        DocumentScanSDKStrings.foto_notification_action = foto_notification_action;
    }

    /**
     * Replaces only the rotation hint; the other livescan hints keep their own values.
     */
    public static void setFotoTakePictureLivescanHintRotation(String foto_take_picture_livescan_hint_rotation) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_rotation = foto_take_picture_livescan_hint_rotation;
    }

    public static void setFotoTakePictureLivescanHintPerspective(String foto_take_picture_livescan_hint_perspective) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_perspective = foto_take_picture_livescan_hint_perspective;
    }

    public static void setFotoTakePictureLivescanHintDistance(String foto_take_picture_livescan_hint_distance) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_distance = foto_take_picture_livescan_hint_distance;
    }

    public static void setFotoTakePictureLivescanHintLighting(String foto_take_picture_livescan_hint_lighting) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_lighting = foto_take_picture_livescan_hint_lighting;
    }

    /**
     * Sets only the flash-off variant, not the plain lighting hint.
     */
    public static void setFotoTakePictureLivescanHintLightingFlashOff(String foto_take_picture_livescan_hint_lighting_flash_off) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_lighting_flash_off = foto_take_picture_livescan_hint_lighting_flash_off;
    }

    public static void setFotoTakePictureLivescanHintNoDocument(String foto_take_picture_livescan_hint_no_document) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_no_document = foto_take_picture_livescan_hint_no_document;
    }

    public static void setFotoTakePictureLivescanHintDontMove(String foto_take_picture_livescan_hint_dont_move) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_dont_move = foto_take_picture_livescan_hint_dont_move;
    }

    public static void setFotoTakePictureLivescanHintOkay(String foto_take_picture_livescan_hint_okay) {
        DocumentScanSDKStrings.foto_take_picture_livescan_hint_okay = foto_take_picture_livescan_hint_okay;
    }


    /**
     * Replaces the warning text shared by every caller of getFotoWarning.
     */
    public static void setFotoWarning(String foto_warning) {
        DocumentScanSDKStrings.foto_warning = foto_warning;
    }

    /**
     * Example: setFotoOk("Done") followed by getFotoOk(ctx) returns "Done" without touching
     * resources.
     */
    public static void setFotoOk(String foto_ok) {
        DocumentScanSDKStrings.foto_ok = foto_ok;
    }

    public static void setFotoBlurDetectedTitle(String foto_blur_detected_title) {
        DocumentScanSDKStrings.foto_blur_detected_title = foto_blur_detected_title;
    }

    public static void setFotoBlurDetectedDescription1(String foto_blur_detected_description1) {
        DocumentScanSDKStrings.foto_blur_detected_description1 = foto_blur_detected_description1;
    }

    public static void setFotoBlurDetectedDescription2(String foto_blur_detected_description2) {
        DocumentScanSDKStrings.foto_blur_detected_description2 = foto_blur_detected_description2;
    }

    public static void setFotoNoTextTitle(String foto_no_text_title) {
        DocumentScanSDKStrings.foto_no_text_title = foto_no_text_title;
    }

    public static void setFotoNoTextDescription1(String foto_no_text_description1) {
        DocumentScanSDKStrings.foto_no_text_description1 = foto_no_text_description1;
    }

    public static void setFotoNoTextDescription2(String foto_no_text_description2) {
        DocumentScanSDKStrings.foto_no_text_description2 = foto_no_text_description2;
    }

    /**
     * Changes the text returned by getTryAgainButton, not the one returned by
     * getSubmissionFotoCheckQualityTryAgain.
     */
    public static void setTryAgainButton(String try_again_button) {
        DocumentScanSDKStrings.try_again_button = try_again_button;
    }

    public static void setYesButton(String yes_button) {
        DocumentScanSDKStrings.yes_button = yes_button;
    }

    /**
     * Writes the field read by getDoNotShowAnymoreBtn.
     */
    public static void setDoNotShowAgainButton(String do_not_show_again_button) {
        DocumentScanSDKStrings.do_not_show_again_button = do_not_show_again_button;
    }

    public static void setFotoMaxNrOfPhotosReached(String foto_max_nr_of_photos_reached) {
        DocumentScanSDKStrings.foto_max_nr_of_photos_reached = foto_max_nr_of_photos_reached;
    }

    public static void setFotoTakePictureHeaderTitle(String foto_take_picture_header_title) {
        DocumentScanSDKStrings.foto_take_picture_header_title = foto_take_picture_header_title;
    }

    /**
     * Stores the given array reference without copying it. Later changes the caller makes to that
     * array show up in getSpinnerFlashLongTitles. Passing null makes the next get reload
     * R.array.spinner_flash_long_titles.
     */
    public static void setSpinnerFlashLongTitles(String[] spinner_flash_long_titles) {
        DocumentScanSDKStrings.spinner_flash_long_titles = spinner_flash_long_titles;
    }

    /**
     * Array field for the short flash titles; its getter tests only for null, like the long flash
     * titles.
     */
    private static String[] spinner_flash_short_titles = null;

    /**
     * Loads R.array.spinner_flash_short_titles when the field is null and returns the same array
     * reference on every later call.
     */
    public static String[] getSpinnerFlashShortTitles(Context context) {
        if (spinner_flash_short_titles == null)
            spinner_flash_short_titles = context.getResources().getStringArray(R.array.spinner_flash_short_titles);
        return spinner_flash_short_titles;
    }

    /**
     * Stores the reference as given. An empty array counts as set, because the getter checks only
     * for null.
     */
    public static void setSpinnerFlashShortTitles(String[] spinner_flash_short_titles) {
        DocumentScanSDKStrings.spinner_flash_short_titles = spinner_flash_short_titles;
    }


    /**
     * Short livescan titles, cached separately from the long ones below.
     */
    private static String[] spinner_livescan_short_titles = null;

    /**
     * Loads R.array.spinner_livescan_short_titles when the field is null. getStringArray throws
     * Resources.NotFoundException if the id is missing.
     */
    public static String[] getSpinnerLivescanShortTitles(Context context) {
        if (spinner_livescan_short_titles == null)
            spinner_livescan_short_titles = context.getResources().getStringArray(R.array.spinner_livescan_short_titles);
        return spinner_livescan_short_titles;
    }

    /**
     * Long livescan titles array, filled on demand or by setSpinnerLivescanLongTitles.
     */
    private static String[] spinner_livescan_long_titles = null;

    /**
     * Same null-only check as the other array getters; returns the cached array itself, not a
     * copy.
     */
    public static String[] getSpinnerLivescanLongTitles(Context context) {
        if (spinner_livescan_long_titles == null)
            spinner_livescan_long_titles = context.getResources().getStringArray(R.array.spinner_livescan_long_titles);
        return spinner_livescan_long_titles;
    }

    /**
     * Stores the caller's array reference directly; null causes the next get to reload the
     * resource array.
     */
    public static void setSpinnerLivescanLongTitles(String[] spinner_livescan_long_titles) {
        DocumentScanSDKStrings.spinner_livescan_long_titles = spinner_livescan_long_titles;
    }

    /**
     * Stores the short livescan titles reference; the long titles are unaffected.
     */
    public static void setSpinnerLivescanShortTitles(String[] spinner_livescan_short_titles) {
        DocumentScanSDKStrings.spinner_livescan_short_titles = spinner_livescan_short_titles;
    }

    public static void setSubmisionFotoCheckQualityHeaderTitle(String submision_foto_check_quality_header_title) {
        DocumentScanSDKStrings.submision_foto_check_quality_header_title = submision_foto_check_quality_header_title;
    }

    public static void setSubmisionFotoCheckQualityAddPageBtn(String submision_foto_check_quality_add_page_btn) {
        DocumentScanSDKStrings.submision_foto_check_quality_add_page_btn = submision_foto_check_quality_add_page_btn;
    }

    public static void setSubmissionFotoCheckQualityCompleteDocBtn(String submission_foto_check_quality_complete_doc_btn) {
        DocumentScanSDKStrings.submission_foto_check_quality_complete_doc_btn = submission_foto_check_quality_complete_doc_btn;
    }

    public static void setSubmisionFotoCheckQualityDialogMessage(String submision_foto_check_quality_dialog_message) {
        DocumentScanSDKStrings.submision_foto_check_quality_dialog_message = submision_foto_check_quality_dialog_message;
    }

    /**
     * Replaces the loading text for all later callers.
     */
    public static void setLoading(String loading) {
        DocumentScanSDKStrings.loading = loading;
    }


    public static void setFotoDetectDocumentNext(String foto_detect_document_next) {
        DocumentScanSDKStrings.foto_detect_document_next = foto_detect_document_next;
    }


    public static void setFotoTakePictureShakeMessage(String foto_take_picture_shake_message) {
        DocumentScanSDKStrings.foto_take_picture_shake_message = foto_take_picture_shake_message;
    }

    public static void setFotoTakePictureAutoFocusFailed(String foto_take_picture_auto_focus_failed) {
        DocumentScanSDKStrings.foto_take_picture_auto_focus_failed = foto_take_picture_auto_focus_failed;
    }

    /**
     * Last setter of this group; the texts below pair each field with its getter and setter.
     */
    public static void setDrawingManagerDefaultMessage(String drawing_manager_default_message) {
        DocumentScanSDKStrings.drawing_manager_default_message = drawing_manager_default_message;
    }

    /**
     * Default comes from R.string.no_internet_connection; the setter follows the getter.
     */
    private static String no_internet_connection = null;

    /**
     * Returns the no-connection text, loading it through context.getString only when the field
     * check calls for it.
     */
    public static String getNoInternetConnection(Context context) {
        if (StringUtils.isNullOrEmpty(no_internet_connection)) {
            no_internet_connection = context.getString(R.string.no_internet_connection);
        }
        return no_internet_connection;
    }

    public static void setNoInternetConnection(String no_internet_connection) {
        DocumentScanSDKStrings.no_internet_connection = no_internet_connection;
    }

    /**
     * Toolbar title of the barcode scan screen; cached apart from the header title below.
     */
    private static String foto_scan_barcode_toolbar_title = null;

    /**
     * Lazy lookup of R.string.foto_scan_barcode_toolbar_title.
     */
    public static String getFotoScanBarcodeToolbarTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_toolbar_title)) {
            foto_scan_barcode_toolbar_title = context.getString(R.string.foto_scan_barcode_toolbar_title);
        }
        return foto_scan_barcode_toolbar_title;
    }

    public static void setFotoScanBarcodeToolbarTitle(String foto_scan_barcode_toolbar_title) {
        DocumentScanSDKStrings.foto_scan_barcode_toolbar_title = foto_scan_barcode_toolbar_title;
    }


    /**
     * Header title of the barcode scan screen; setFotoScanBarcodeHeaderTitle replaces it.
     */
    private static String foto_scan_barcode_header_title = null;

    /**
     * Returns the cached header title, reading its resource only when needed.
     */
    public static String getFotoScanBarcodeHeaderTitle(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_header_title)) {
            foto_scan_barcode_header_title = context.getString(R.string.foto_scan_barcode_header_title);
        }
        return foto_scan_barcode_header_title;
    }

    public static void setFotoScanBarcodeHeaderTitle(String foto_scan_barcode_header_title) {
        DocumentScanSDKStrings.foto_scan_barcode_header_title = foto_scan_barcode_header_title;
    }

    /**
     * Default comes from R.string.error_title; setErrorTitle replaces it.
     */
    private static String error_title = null;

    /**
     * Lazy lookup of the error title, shared by every caller in the process.
     */
    public static String getErrorTitle(Context context) {
        if (StringUtils.isNullOrEmpty(error_title)) {
            error_title = context.getString(R.string.error_title);
        }
        return error_title;
    }

    public static void setErrorTitle(String error_title) {
        DocumentScanSDKStrings.error_title = error_title;
    }

    /**
     * First of four barcode status texts: ea_and_ep_scanned, ea_scanned, ep_scanned and
     * scan_bouth. Each has its own field and resource id.
     */
    private static String foto_scan_barcode_status_ea_and_ep_scanned = null;

    /**
     * Returns the status text, loading R.string.foto_scan_barcode_status_ea_and_ep_scanned when
     * the field check calls for it.
     */
    public static String getFotoScanBarcodeStatusEaAndEpScanned(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_status_ea_and_ep_scanned)) {
            foto_scan_barcode_status_ea_and_ep_scanned = context.getString(R.string.foto_scan_barcode_status_ea_and_ep_scanned);
        }
        return foto_scan_barcode_status_ea_and_ep_scanned;
    }

    public static void setFotoScanBarcodeStatusEaAndEpScanned(String foto_scan_barcode_status_ea_and_ep_scanned) {
        DocumentScanSDKStrings.foto_scan_barcode_status_ea_and_ep_scanned = foto_scan_barcode_status_ea_and_ep_scanned;
    }

    /**
     * Status text loaded from R.string.foto_scan_barcode_status_ea_scanned; its own setter follows
     * the getter.
     */
    private static String foto_scan_barcode_status_ea_scanned = null;

    /**
     * Same check-load-store sequence as the combined status text.
     */
    public static String getFotoScanBarcodeStatusEaScanned(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_status_ea_scanned)) {
            foto_scan_barcode_status_ea_scanned = context.getString(R.string.foto_scan_barcode_status_ea_scanned);
        }
        return foto_scan_barcode_status_ea_scanned;
    }

    public static void setFotoScanBarcodeStatusEaScanned(String foto_scan_barcode_status_ea_scanned) {
        DocumentScanSDKStrings.foto_scan_barcode_status_ea_scanned = foto_scan_barcode_status_ea_scanned;
    }


    /**
     * Status text loaded from R.string.foto_scan_barcode_status_ep_scanned.
     */
    private static String foto_scan_barcode_status_ep_scanned = null;

    /**
     * Lazy lookup; the stored text is returned on later calls.
     */
    public static String getFotoScanBarcodeStatusEpScanned(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_status_ep_scanned)) {
            foto_scan_barcode_status_ep_scanned = context.getString(R.string.foto_scan_barcode_status_ep_scanned);
        }
        return foto_scan_barcode_status_ep_scanned;
    }

    public static void setFotoScanBarcodeStatusEpScanned(String foto_scan_barcode_status_ep_scanned) {
        DocumentScanSDKStrings.foto_scan_barcode_status_ep_scanned = foto_scan_barcode_status_ep_scanned;
    }

    /**
     * The spelling scan_bouth is shared by the field, getter, setter and resource id, so renaming
     * one breaks the link to the others.
     */
    private static String foto_scan_barcode_status_scan_bouth = null;

    /**
     * Returns the cached scan_bouth status text, loading it on demand.
     */
    public static String getFotoScanBarcodeStatusScanBouth(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_status_scan_bouth)) {
            foto_scan_barcode_status_scan_bouth = context.getString(R.string.foto_scan_barcode_status_scan_bouth);
        }
        return foto_scan_barcode_status_scan_bouth;
    }

    public static void setFotoScanBarcodeStatusScanBouth(String foto_scan_barcode_status_scan_bouth) {
        DocumentScanSDKStrings.foto_scan_barcode_status_scan_bouth = foto_scan_barcode_status_scan_bouth;
    }

    /**
     * First of six numbered scan error texts, scan_err_1 to scan_err_6. The number in each field
     * name matches the number in its resource id.
     */
    private static String scan_err_1 = null;

    /**
     * Loads R.string.scan_err_1 when needed and keeps it in the field.
     */
    public static String getScanErr1(Context context) {
        if (StringUtils.isNullOrEmpty(scan_err_1)) {
            scan_err_1 = context.getString(R.string.scan_err_1);
        }
        return scan_err_1;
    }

    public static void setScanErr1(String scan_err_1) {
        DocumentScanSDKStrings.scan_err_1 = scan_err_1;
    }

    /**
     * Second numbered scan error text; setScanErr2 replaces it.
     */
    private static String scan_err_2 = null;

    /**
     * Same pattern with R.string.scan_err_2.
     */
    public static String getScanErr2(Context context) {
        if (StringUtils.isNullOrEmpty(scan_err_2)) {
            scan_err_2 = context.getString(R.string.scan_err_2);
        }
        return scan_err_2;
    }

    public static void setScanErr2(String scan_err_2) {
        DocumentScanSDKStrings.scan_err_2 = scan_err_2;
    }

    /**
     * Third numbered scan error text; setScanErr3 replaces it.
     */
    private static String scan_err_3 = null;

    /**
     * Same pattern with R.string.scan_err_3.
     */
    public static String getScanErr3(Context context) {
        if (StringUtils.isNullOrEmpty(scan_err_3)) {
            scan_err_3 = context.getString(R.string.scan_err_3);
        }
        return scan_err_3;
    }

    public static void setScanErr3(String scan_err_3) {
        DocumentScanSDKStrings.scan_err_3 = scan_err_3;
    }

    /**
     * Fourth numbered scan error text; setScanErr4 replaces it.
     */
    private static String scan_err_4 = null;

    /**
     * Same pattern with R.string.scan_err_4.
     */
    public static String getScanErr4(Context context) {
        if (StringUtils.isNullOrEmpty(scan_err_4)) {
            scan_err_4 = context.getString(R.string.scan_err_4);
        }
        return scan_err_4;
    }

    public static void setScanErr4(String scan_err_4) {
        DocumentScanSDKStrings.scan_err_4 = scan_err_4;
    }


    /**
     * Fifth numbered scan error text; setScanErr5 replaces it.
     */
    private static String scan_err_5 = null;

    /**
     * Same pattern with R.string.scan_err_5.
     */
    public static String getScanErr5(Context context) {
        if (StringUtils.isNullOrEmpty(scan_err_5)) {
            scan_err_5 = context.getString(R.string.scan_err_5);
        }
        return scan_err_5;
    }

    public static void setScanErr5(String scan_err_5) {
        DocumentScanSDKStrings.scan_err_5 = scan_err_5;
    }


    /**
     * Sixth numbered scan error text; setScanErr6 replaces it.
     */
    private static String scan_err_6 = null;

    /**
     * Same pattern with R.string.scan_err_6.
     */
    public static String getScanErr6(Context context) {
        if (StringUtils.isNullOrEmpty(scan_err_6)) {
            scan_err_6 = context.getString(R.string.scan_err_6);
        }
        return scan_err_6;
    }

    public static void setScanErr6(String scan_err_6) {
        DocumentScanSDKStrings.scan_err_6 = scan_err_6;
    }

    /**
     * Ep barcode label, cached apart from the Ea label below.
     */
    private static String foto_scan_barcode_ep_barcode = null;

    /**
     * Lazy lookup of R.string.foto_scan_barcode_ep_barcode.
     */
    public static String getFotoScanBarcodeEpBarcode(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_ep_barcode)) {
            foto_scan_barcode_ep_barcode = context.getString(R.string.foto_scan_barcode_ep_barcode);
        }
        return foto_scan_barcode_ep_barcode;
    }

    public static void setFotoScanBarcodeEpBarcode(String foto_scan_barcode_ep_barcode) {
        DocumentScanSDKStrings.foto_scan_barcode_ep_barcode = foto_scan_barcode_ep_barcode;
    }

    /**
     * Ea barcode label; setFotoScanBarcodeEaBarcode replaces it.
     */
    private static String foto_scan_barcode_ea_barcode = null;

    /**
     * Lazy lookup of R.string.foto_scan_barcode_ea_barcode.
     */
    public static String getFotoScanBarcodeEaBarcode(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_ea_barcode)) {
            foto_scan_barcode_ea_barcode = context.getString(R.string.foto_scan_barcode_ea_barcode);
        }
        return foto_scan_barcode_ea_barcode;
    }

    public static void setFotoScanBarcodeEaBarcode(String foto_scan_barcode_ea_barcode) {
        DocumentScanSDKStrings.foto_scan_barcode_ea_barcode = foto_scan_barcode_ea_barcode;
    }

    /**
     * Has no explicit initializer, but a static String field still starts as null in Java, so it
     * behaves like the fields declared with = null.
     */
    private static String missing_license;

    /**
     * Returns the missing-license text, loading R.string.missing_license on demand.
     */
    public static String getMissingLicense(Context context) {
        if (StringUtils.isNullOrEmpty(missing_license)) {
            missing_license = context.getString(R.string.missing_license);
        }
        return missing_license;
    }

    public static void setMissingLicense(String missing_license) {
        DocumentScanSDKStrings.missing_license = missing_license;
    }

    /**
     * Also relies on the default null value of a static field.
     */
    private static String download_license;

    /**
     * Lazy lookup of R.string.download_license.
     */
    public static String getDownloadLicense(Context context) {
        if (StringUtils.isNullOrEmpty(download_license)) {
            download_license = context.getString(R.string.download_license);
        }
        return download_license;
    }

    public static void setDownloadLicense(String download_license) {
        DocumentScanSDKStrings.download_license = download_license;
    }

    /**
     * First of six barcode error texts: duplicate scan, wrong prefix, already scanned, barcodes
     * mismatch, unknown barcode and only Ea/Ep. Each is cached in its own field.
     */
    private static String foto_scan_barcode_error_duplicate_scan = null;

    /**
     * Returns the duplicate-scan error, loading its resource only when needed.
     */
    public static String getFotoScanBarcodeErrorDuplicateScan(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_error_duplicate_scan)) {
            foto_scan_barcode_error_duplicate_scan = context.getString(R.string.foto_scan_barcode_error_duplicate_scan);
        }
        return foto_scan_barcode_error_duplicate_scan;
    }

    public static void setFotoScanBarcodeErrorDuplicateScan(String foto_scan_barcode_error_duplicate_scan) {
        DocumentScanSDKStrings.foto_scan_barcode_error_duplicate_scan = foto_scan_barcode_error_duplicate_scan;
    }

    /**
     * Default comes from R.string.foto_scan_barcode_error_wrong_prefix.
     */
    private static String foto_scan_barcode_error_wrong_prefix = null;

    /**
     * Same check-load-store sequence as the other barcode errors.
     */
    public static String getFotoScanBarcodeErrorWrongPrefix(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_error_wrong_prefix)) {
            foto_scan_barcode_error_wrong_prefix = context.getString(R.string.foto_scan_barcode_error_wrong_prefix);
        }
        return foto_scan_barcode_error_wrong_prefix;
    }

    public static void setFotoScanBarcodeErrorWrongPrefix(String foto_scan_barcode_error_wrong_prefix) {
        DocumentScanSDKStrings.foto_scan_barcode_error_wrong_prefix = foto_scan_barcode_error_wrong_prefix;
    }

    /**
     * Default comes from R.string.foto_scan_barcode_error_already_scanned. It is a separate text
     * from the duplicate-scan error, with its own setter.
     */
    private static String foto_scan_barcode_error_already_scanned = null;

    /**
     * Lazy lookup; the stored text is reused afterwards.
     */
    public static String getFotoScanBarcodeErrorAlreadyScanned(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_error_already_scanned)) {
            foto_scan_barcode_error_already_scanned = context.getString(R.string.foto_scan_barcode_error_already_scanned);
        }
        return foto_scan_barcode_error_already_scanned;
    }

    public static void setFotoScanBarcodeErrorAlreadyScanned(String foto_scan_barcode_error_already_scanned) {
        DocumentScanSDKStrings.foto_scan_barcode_error_already_scanned = foto_scan_barcode_error_already_scanned;
    }

    /**
     * Default comes from R.string.foto_scan_barcode_error_barcodes_mismatch.
     */
    private static String foto_scan_barcode_error_barcodes_mismatch = null;

    /**
     * Returns the mismatch error from the static field, loading it first if needed.
     */
    public static String getFotoScanBarcodeErrorBarcodesMismatch(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_error_barcodes_mismatch)) {
            foto_scan_barcode_error_barcodes_mismatch = context.getString(R.string.foto_scan_barcode_error_barcodes_mismatch);
        }
        return foto_scan_barcode_error_barcodes_mismatch;
    }

    public static void setFotoScanBarcodeErrorBarcodesMismatch(String foto_scan_barcode_error_barcodes_mismatch) {
        DocumentScanSDKStrings.foto_scan_barcode_error_barcodes_mismatch = foto_scan_barcode_error_barcodes_mismatch;
    }

    /**
     * Default comes from R.string.foto_scan_barcode_error_unknown_barcode.
     */
    private static String foto_scan_barcode_error_unknown_barcode = null;

    /**
     * Same lazy pattern as the other barcode errors.
     */
    public static String getFotoScanBarcodeErrorUnknownBarcode(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_error_unknown_barcode)) {
            foto_scan_barcode_error_unknown_barcode = context.getString(R.string.foto_scan_barcode_error_unknown_barcode);
        }
        return foto_scan_barcode_error_unknown_barcode;
    }

    public static void setFotoScanBarcodeErrorUnknownBarcode(String foto_scan_barcode_error_unknown_barcode) {
        DocumentScanSDKStrings.foto_scan_barcode_error_unknown_barcode = foto_scan_barcode_error_unknown_barcode;
    }

    /**
     * Default comes from R.string.foto_scan_barcode_error_only_ea_ep.
     */
    private static String foto_scan_barcode_error_only_ea_ep = null;

    /**
     * Returns the only-Ea/Ep error, read from resources at most once while the field stays filled.
     */
    public static String getFotoScanBarcodeErrorOnlyEaEp(Context context) {
        if (StringUtils.isNullOrEmpty(foto_scan_barcode_error_only_ea_ep)) {
            foto_scan_barcode_error_only_ea_ep = context.getString(R.string.foto_scan_barcode_error_only_ea_ep);
        }
        return foto_scan_barcode_error_only_ea_ep;
    }

    public static void setFotoScanBarcodeErrorOnlyEaEp(String foto_scan_barcode_error_only_ea_ep) {
        DocumentScanSDKStrings.foto_scan_barcode_error_only_ea_ep = foto_scan_barcode_error_only_ea_ep;
    }

    /**
     * The field and accessors use submission_size_limit_exceeded_error, but the getter loads
     * R.string.submission_size_limit_error.
     */
    private static String submission_size_limit_exceeded_error = null;

    /**
     * Lazy lookup of the size-limit error, shared by every caller.
     */
    public static String getSubmissionSizeLimitExceededError(Context context) {
        if (StringUtils.isNullOrEmpty(submission_size_limit_exceeded_error)) {
            submission_size_limit_exceeded_error = context.getString(R.string.submission_size_limit_error);
        }
        return submission_size_limit_exceeded_error;
    }

    public static void setSubmissionSizeLimitExceededError(String submission_size_limit_exceeded_error) {
        DocumentScanSDKStrings.submission_size_limit_exceeded_error = submission_size_limit_exceeded_error;
    }

    // animations strings
    private static String foto_anim_not_show_again_btn = null;

    /**
     * The if has no braces, so only the assignment is conditional; the return runs in both cases.
     * Kept separate from do_not_show_again_button, which has another field and resource.
     */
    public static String getFotoAnimNotShowAgainBtn(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_not_show_again_btn))
            foto_anim_not_show_again_btn = context.getString(R.string.foto_anim_not_show_again_btn);

        return foto_anim_not_show_again_btn;
    }

    /**
     * Replaces the animation's not-show-again button text only.
     */
    public static void setFotoAnimNotShowAgainBtn(String foto_anim_not_show_again_btn) {
        DocumentScanSDKStrings.foto_anim_not_show_again_btn = foto_anim_not_show_again_btn;
    }

    // Take picture animation pages
    private static String foto_anim_take_picture_description_1 = null;

    /**
     * First of three take-picture animation page texts, each with its own field, getter and
     * setter.
     */
    public static String getFotoAnimTakePictureDescription1(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_take_picture_description_1))
            foto_anim_take_picture_description_1 = context.getString(R.string.foto_anim_take_picture_description_1);
        return foto_anim_take_picture_description_1;
    }

    public static void setFotoAnimTakePictureDescription1(String foto_anim_take_picture_description_1) {
        DocumentScanSDKStrings.foto_anim_take_picture_description_1 = foto_anim_take_picture_description_1;
    }

    private static String foto_anim_take_picture_description_2 = null;

    /**
     * Same braceless check-then-load pattern as page 1, with
     * R.string.foto_anim_take_picture_description_2.
     */
    public static String getFotoAnimTakePictureDescription2(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_take_picture_description_2))
            foto_anim_take_picture_description_2 = context.getString(R.string.foto_anim_take_picture_description_2);
        return foto_anim_take_picture_description_2;
    }

    public static void setFotoAnimTakePictureDescription2(String foto_anim_take_picture_description_2) {
        DocumentScanSDKStrings.foto_anim_take_picture_description_2 = foto_anim_take_picture_description_2;
    }

    private static String foto_anim_take_picture_description_3 = null;

    /**
     * Third take-picture animation text; loaded from R.string.foto_anim_take_picture_description_3
     * on demand.
     */
    public static String getFotoAnimTakePictureDescription3(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_take_picture_description_3))
            foto_anim_take_picture_description_3 = context.getString(R.string.foto_anim_take_picture_description_3);
        return foto_anim_take_picture_description_3;
    }

    public static void setFotoAnimTakePictureDescription3(String foto_anim_take_picture_description_3) {
        DocumentScanSDKStrings.foto_anim_take_picture_description_3 = foto_anim_take_picture_description_3;
    }


    // Detect document animation pages
    private static String foto_anim_detect_document_description_1 = null;

    /**
     * First of three detect-document animation page texts, loaded from
     * R.string.foto_anim_detect_document_description_1 when needed.
     */
    public static String getFotoAnimDetectDocumentDescription1(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_detect_document_description_1))
            foto_anim_detect_document_description_1 = context.getString(R.string.foto_anim_detect_document_description_1);
        return foto_anim_detect_document_description_1;
    }

    public static void setFotoAnimDetectDocumentDescription1(String foto_anim_detect_document_description_1) {
        DocumentScanSDKStrings.foto_anim_detect_document_description_1 = foto_anim_detect_document_description_1;
    }

    private static String foto_anim_detect_document_description_2 = null;

    /**
     * Second detect-document animation text; setFotoAnimDetectDocumentDescription2 replaces it.
     */
    public static String getFotoAnimDetectDocumentDescription2(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_detect_document_description_2))
            foto_anim_detect_document_description_2 = context.getString(R.string.foto_anim_detect_document_description_2);
        return foto_anim_detect_document_description_2;
    }

    public static void setFotoAnimDetectDocumentDescription2(String foto_anim_detect_document_description_2) {
        DocumentScanSDKStrings.foto_anim_detect_document_description_2 = foto_anim_detect_document_description_2;
    }

    private static String foto_anim_detect_document_description_3 = null;

    /**
     * Third detect-document animation text, cached like the other two.
     */
    public static String getFotoAnimDetectDocumentDescription3(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_detect_document_description_3))
            foto_anim_detect_document_description_3 = context.getString(R.string.foto_anim_detect_document_description_3);
        return foto_anim_detect_document_description_3;
    }

    public static void setFotoAnimDetectDocumentDescription3(String foto_anim_detect_document_description_3) {
        DocumentScanSDKStrings.foto_anim_detect_document_description_3 = foto_anim_detect_document_description_3;
    }


    // Check Quality animation pages
    private static String foto_anim_check_quality_description_1 = null;

    /**
     * First of three check-quality animation page texts, loaded from
     * R.string.foto_anim_check_quality_description_1 on demand.
     */
    public static String getFotoAnimCheckQualityDescription1(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_check_quality_description_1))
            foto_anim_check_quality_description_1 = context.getString(R.string.foto_anim_check_quality_description_1);
        return foto_anim_check_quality_description_1;
    }

    public static void setFotoAnimCheckQualityDescription1(String foto_anim_check_quality_description_1) {
        DocumentScanSDKStrings.foto_anim_check_quality_description_1 = foto_anim_check_quality_description_1;
    }

    private static String foto_anim_check_quality_description_2 = null;

    /**
     * Second check-quality animation text; its setter follows.
     */
    public static String getFotoAnimCheckQualityDescription2(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_check_quality_description_2))
            foto_anim_check_quality_description_2 = context.getString(R.string.foto_anim_check_quality_description_2);
        return foto_anim_check_quality_description_2;
    }

    public static void setFotoAnimCheckQualityDescription2(String foto_anim_check_quality_description_2) {
        DocumentScanSDKStrings.foto_anim_check_quality_description_2 = foto_anim_check_quality_description_2;
    }

    private static String foto_anim_check_quality_description_3 = null;

    /**
     * Third check-quality animation text, cached in its own field.
     */
    public static String getFotoAnimCheckQualityDescription3(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_check_quality_description_3))
            foto_anim_check_quality_description_3 = context.getString(R.string.foto_anim_check_quality_description_3);
        return foto_anim_check_quality_description_3;
    }

    public static void setFotoAnimCheckQualityDescription3(String foto_anim_check_quality_description_3) {
        DocumentScanSDKStrings.foto_anim_check_quality_description_3 = foto_anim_check_quality_description_3;
    }


    // Scan barcode animation pages
    private static String foto_anim_scan_barcode_description_1 = null;

    /**
     * First of six scan-barcode animation page texts. The others follow the same numbered pattern
     * up to description_6.
     */
    public static String getFotoAnimScanBarcodeDescription1(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_scan_barcode_description_1))
            foto_anim_scan_barcode_description_1 = context.getString(R.string.foto_anim_scan_barcode_description_1);
        return foto_anim_scan_barcode_description_1;
    }

    public static void setFotoAnimScanBarcodeDescription1(String foto_anim_scan_barcode_description_1) {
        DocumentScanSDKStrings.foto_anim_scan_barcode_description_1 = foto_anim_scan_barcode_description_1;
    }

    private static String foto_anim_scan_barcode_description_2 = null;

    /**
     * Second scan-barcode animation text, loaded from
     * R.string.foto_anim_scan_barcode_description_2 on demand.
     */
    public static String getFotoAnimScanBarcodeDescription2(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_scan_barcode_description_2))
            foto_anim_scan_barcode_description_2 = context.getString(R.string.foto_anim_scan_barcode_description_2);
        return foto_anim_scan_barcode_description_2;
    }

    public static void setFotoAnimScanBarcodeDescription2(String foto_anim_scan_barcode_description_2) {
        DocumentScanSDKStrings.foto_anim_scan_barcode_description_2 = foto_anim_scan_barcode_description_2;
    }

    private static String foto_anim_scan_barcode_description_3 = null;

    /**
     * Third scan-barcode animation text; setFotoAnimScanBarcodeDescription3 replaces it.
     */
    public static String getFotoAnimScanBarcodeDescription3(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_scan_barcode_description_3))
            foto_anim_scan_barcode_description_3 = context.getString(R.string.foto_anim_scan_barcode_description_3);
        return foto_anim_scan_barcode_description_3;
    }

    public static void setFotoAnimScanBarcodeDescription3(String foto_anim_scan_barcode_description_3) {
        DocumentScanSDKStrings.foto_anim_scan_barcode_description_3 = foto_anim_scan_barcode_description_3;
    }

    private static String foto_anim_scan_barcode_description_4 = null;

    /**
     * Fourth scan-barcode animation text, cached like the rest.
     */
    public static String getFotoAnimScanBarcodeDescription4(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_scan_barcode_description_4))
            foto_anim_scan_barcode_description_4 = context.getString(R.string.foto_anim_scan_barcode_description_4);
        return foto_anim_scan_barcode_description_4;
    }

    public static void setFotoAnimScanBarcodeDescription4(String foto_anim_scan_barcode_description_4) {
        DocumentScanSDKStrings.foto_anim_scan_barcode_description_4 = foto_anim_scan_barcode_description_4;
    }

    private static String foto_anim_scan_barcode_description_5 = null;

    /**
     * Fifth scan-barcode animation text, read from its resource at most once while the field stays
     * filled.
     */
    public static String getFotoAnimScanBarcodeDescription5(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_scan_barcode_description_5))
            foto_anim_scan_barcode_description_5 = context.getString(R.string.foto_anim_scan_barcode_description_5);
        return foto_anim_scan_barcode_description_5;
    }

    public static void setFotoAnimScanBarcodeDescription5(String foto_anim_scan_barcode_description_5) {
        DocumentScanSDKStrings.foto_anim_scan_barcode_description_5 = foto_anim_scan_barcode_description_5;
    }

    private static String foto_anim_scan_barcode_description_6 = null;

    /**
     * Sixth and last scan-barcode animation text.
     */
    public static String getFotoAnimScanBarcodeDescription6(Context context) {
        if (StringUtils.isNullOrEmpty(foto_anim_scan_barcode_description_6))
            foto_anim_scan_barcode_description_6 = context.getString(R.string.foto_anim_scan_barcode_description_6);
        return foto_anim_scan_barcode_description_6;
    }

    public static void setFotoAnimScanBarcodeDescription6(String foto_anim_scan_barcode_description_6) {
        DocumentScanSDKStrings.foto_anim_scan_barcode_description_6 = foto_anim_scan_barcode_description_6;
    }

    /**
     * Content description for the replay button; filled on demand or by the setter below.
     */
    private static String foto_replay_button_content_description=null;
    /**
     * Returns the replay button's content description, loading
     * R.string.foto_replay_button_content_description when the field check calls for it.
     */
    public static String getFotoReplayButtonContentDescription(Context context) {
        if (StringUtils.isNullOrEmpty(foto_replay_button_content_description)){
            foto_replay_button_content_description=context.getString(R.string.foto_replay_button_content_description);
        }
        return foto_replay_button_content_description;
    }

    public static void setFotoReplayButtonContentDescription(String foto_replay_button_content_description) {
        DocumentScanSDKStrings.foto_replay_button_content_description = foto_replay_button_content_description;
    }

    /**
     * Reads the field declared much earlier, next to the check-quality texts. The resource is
     * R.string.foto_take_foto_button_content_description.
     */
    public static String getFotoTakeFotoButtonContentDescription(Context context) {
        if(StringUtils.isNullOrEmpty(foto_take_foto_button_content_description)){
            foto_take_foto_button_content_description=context.getString(R.string.foto_take_foto_button_content_description);
        }
        return foto_take_foto_button_content_description;
    }

    /**
     * Replaces the take-photo button's content description for all later callers.
     */
    public static void setFotoTakeFotoButtonContentDescription(String foto_take_foto_button_content_description) {
        DocumentScanSDKStrings.foto_take_foto_button_content_description = foto_take_foto_button_content_description;
    }

    /**
     * Content description for the captured image button; its getter follows directly.
     */
    private static String foto_captured_image_button_content_description=null;
    /**
     * Same lazy pattern: check the field, load
     * R.string.foto_captured_image_button_content_description if needed, store, return.
     */
    public static String getFotoCapturedImageButtonContentDescription(Context context){
        if(StringUtils.isNullOrEmpty(foto_captured_image_button_content_description)){
            foto_captured_image_button_content_description=context.getString(R.string.foto_captured_image_button_content_description);
        }
        return foto_captured_image_button_content_description;
    }

    /**
     * Last setter in the class. It writes the field read by
     * getFotoCapturedImageButtonContentDescription.
     */
    public static void setFotoCapturedImageButtonContentDescription(String foto_captured_image_button_content_description) {
        DocumentScanSDKStrings.foto_captured_image_button_content_description = foto_captured_image_button_content_description;
    }
}
