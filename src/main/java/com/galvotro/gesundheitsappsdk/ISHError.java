/*
 * Lists the errors the plugin reports. Each constant carries a message whose number before the
 * colon is its code, grouped by tens per area as the header describes. toString returns that
 * message, so turning a constant into a string yields the numbered text rather than the constant
 * name.
 */
package com.galvotro.gesundheitsappsdk;

/**
 * All possible errors a user of GesundheitsappSDKPlugin can expect
 *
 * 0 - 1X initialize / generic
 * 1X - 2X user related
 * 2X - 3X document scanning
 * 3X - 4X barcode capturing
 * 4X - 5X image picker
 * 5X - 6X geneal plugin / Megapixel
 * 7X - 8X submission exceptions
 */
public enum ISHError {

    // post box SDK initialization or other failed startup tasks
    APP_VERSION_PREFIX_WRONG_FORMAT("1: The app version prefix does not match the expected format."),
    INITIALIZATION_ALREADY_IN_PROGRESS("2: Initialization already in progress."),
    PLUGIN_NOT_INITIALIZED("3: Plugin is not initialized. Please call init first."),

    // user related exceptions
    USER_REGISTRATION_FAILED("10: User registration did NOT succeed."),
    /**
     * A single code covers two cases: no providers arrived, or a received provider lacks
     * information.
     */
    NO_REGISTRATION_PROVIDERS_RECEIVED("11: No registration providers received or the received provider misses some information."),
    ERROR_RECEIVING_PROVIDERS("12: An error occured while receiving providers from server."),
    REGISTRATION_ALREADY_IN_PROGRESS("13: Registration already in progress."),
    INCOMPLETE_REGISTRATION_FIELDS("14: Unknown registration fields for provider ID."),
    REGISTRATION_ALREADY_COMPLETED("15: Registration is already completed."),
    REGISTRATION_NOT_FOUND("16: No registration found. A completed registration is required."),

    // document related exceptions
    DOCUMENT_RETRIEVAL_GENERAL_FAILURE("20: Could not retrieve document."),
    SUBMITTING_SUBMISSION_FAILED("21: Submitting the submission to the ISH backend failed, poor network connection or backend service is not available."),
    /**
     * Code 22 is not used; the numbering jumps from 21 to 23.
     */
    SUBMISSION_NOT_FOUND("23: Submission not found."),
    SENDING_SUBMISSION_ALREADY_IN_PROGRESS("24: Sending Submission already in progress!"),
    NO_DOCUMENTS_TO_SEND("25: No documents to send."),
    DOCUMENT_OR_PHOTO_TO_DELETE_NOT_FOUND("26: Document or photo to be deleted was not found."),
    DOCUMENT_OR_PHOTO_NOT_FOUND("27: Could not find document or photo."),

    // bar code capturing (data matrix) ...
    BARCODE_CAPTURING_GENERAL_FAILURE("30: Barcode capturing failed."),
    /**
     * Cancellations have their own codes (31, 41), separate from failures, so callers can tell a
     * user abort from an error.
     */
    BARCODE_CAPTURING_CANCELLED("31: Barcode capturing cancelled."),
    BARCODE_ENCODING_UNSUPPORTED("32: Barcode encoding is not supported."),
    BARCODE_VALIDATION_FAILED("33: Error validating the barcode."),
    BARCODE_DUPLICATE_FOUND("34: Barcode has already been scanned."),

    // image picker (photo library)
    IMAGE_RETRIEVAL_GENERAL_FAILURE("40: Retrieving the image failed."),
    IMAGE_PICKER_CANCELLED("41: Image picker cancelled."),
    IMAGE_PICKER_FAILED("42: Image picker failed."),
    /**
     * Code 43 is not used.
     */
    PHOTO_CONTENT_NOT_AVAILABLE("44: Photo content not available"),

    // general plugin / megapixel exceptions
    PLUGIN_INITIALIZATION_FAILED("50: Plugin initialization failed."),
    ERROR_INVOKING_PLUGIN_METHOD("51: Error invoking plugin method, did you provide the correct arguments?"),
    PLUGIN_ALREADY_INITIALIZED("52: Plugin already initialized."),
    /**
     * Code 53 is not used.
     */
    WRONG_NUMBER_OF_ARGUMENTS("54: Wrong number of arguments provided."),

    // megapixel
    MEGAPIXEL_TASK_COULD_NOT_BE_EXECUTED("60: Megapixel task could not be executed."),
    MEGAPIXEL_TASK_WAS_CANCELLED_UNEXPECTEDLY("61: Megapixel task was cancelled unexpectedly."),

    // delete submission
    DELETE_SUBMISSION_UNKNOWN_ERROR("70: Unknown error while deleting submission."),
    DELETE_SUBMISSION_NO_CONFIRMATION("71: Submission should have at least one confirmation message from the provider."),
    /**
     * The semicolon ends the constant list; the members below apply to every constant.
     */
    DELETE_SUBMISSION_IS_RESTORING("72: Action not allowed since photo attachment content is restoring.");

    /**
     * Set once per constant from its declaration; no method in this enum changes it.
     */
    private String errorMessage;

    ISHError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the numbered message rather than the constant name, which name() still provides.
     */
    @Override
    public String toString() {
        return this.errorMessage;
    }
}
