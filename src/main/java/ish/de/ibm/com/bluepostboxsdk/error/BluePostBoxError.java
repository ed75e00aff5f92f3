package ish.de.ibm.com.bluepostboxsdk.error;

import java.util.Locale;

/**
 * Describes all the different errors which can occur and provides the error code.
 */
public class BluePostBoxError extends RuntimeException {

    /**
     * The error's identity: equals and hashCode compare only this code and the exact class, never
     * the message or the cause.
     */
    private final int errorCode;

    /**
     * Creates a new error with given message, cause and error code.
     *
     * @param message   message to describe the error
     * @param errorCode error code
     * @param cause     cause of an error
     */
    public BluePostBoxError(String message, int errorCode, Throwable cause) {
        // The cause may be null. Among the factories here, only unexpectedError passes one
        // through; all others pass null, so getCause() returns null for them.
        super(message, cause);
        this.errorCode = errorCode;
    }



    /**
     * Action not allowed since photo attachment content is restoring.
     *
     * @return error
     */
    public static BluePostBoxError attachmentContentIsRestoring() {
        return new BluePostBoxError("Action not allowed since photo attachment content is restoring.",
                                    4015,
                                    null);
    }

    /**
     * Attachment download not allowed.
     *
     * @return error
     */
    public static BluePostBoxError attachmentDownloadRequestNotAllowedError() {
        return new BluePostBoxError("Attachment download not allowed.",
                                    1022,
                                    null);
    }

    /**
     * Authentication data not found.
     *
     * @return error
     */
    public static BluePostBoxError authenticationDataNotFoundException() {
        return new BluePostBoxError("Authentication data not found",
                                    3005,
                                    null);
    }

    /**
     * Barcode was scanned before.
     *
     * @return error
     */
    public static BluePostBoxError barcodeAlreadyScannedException() {
        return new BluePostBoxError("Barcode was scanned before.",
                                    4003,
                                    null);
    }

    /**
     * eP length incorrect.
     *
     * @return error
     */
    public static BluePostBoxError barcodeEpLengthIncorrectException() {
        return new BluePostBoxError("eP length incorrect.",
                                    4005,
                                    null);
    }

    /**
     * Barcode mismatch.
     *
     * @return error
     */
    public static BluePostBoxError barcodeMismatchException() {
        return new BluePostBoxError("Barcode mismatch.",
                                    4006,
                                    null);
    }

    /**
     * Barcode page number not allowed.
     *
     * @return error
     */
    public static BluePostBoxError barcodePageNoNotAllowedException() {
        return new BluePostBoxError("Barcode page number not allowed.",
                                    4004,
                                    null);
    }

    /**
     * Unknown barcode.
     *
     * @return error
     */
    public static BluePostBoxError barcodeUnknownException() {
        return new BluePostBoxError("Unknown barcode.",
                                    4002,
                                    null);
    }

    /**
     * Base64 decode error.
     *
     * @return error
     */
    public static BluePostBoxError base64DecodeError() {
        return new BluePostBoxError("base64 decode error",
                                    1024,
                                    null);
    }

    /**
     * Client key can not be decrypted.
     *
     * @return error
     */
    public static BluePostBoxError clientKeyDecryptionError() {
        return new BluePostBoxError("Client key can not be decrypted.",
                                    2105,
                                    null);
    }

    /**
     * Client key validity check failed.
     *
     * @return error
     */
    public static BluePostBoxError clientKeyValidityError() {
        return new BluePostBoxError("Client key validity check failed.",
                                    2102,
                                    null);
    }

    /**
     * Mqtt is connecting.
     *
     * @return error
     */
    public static BluePostBoxError connectingMqttException() {
        return new BluePostBoxError("Mqtt is connecting.",
                                    1029,
                                    null);
    }

    /**
     * Unable to remove the database.
     *
     * @return error
     */
    public static BluePostBoxError dbRemoveError() {
        return new BluePostBoxError("Unable to remove the database",
                                    2110,
                                    null);
    }

    /**
     * Update wasn't successfully.
     *
     * @return error
     */
    public static BluePostBoxError dbUpdateDataError() {
        return new BluePostBoxError("Update wasn't successfully",
                                    2103,
                                    null);
    }

    /**
     * Default registration is not completed.
     *
     * @return error
     */
    public static BluePostBoxError defaultRegistrationNotCompleted() {
        return new BluePostBoxError("Default registration is not completed.",
                                    3007,
                                    null);
    }

    /**
     * Action not allowed since submission is in late upload pending.
     *
     * @return error
     */
    public static BluePostBoxError deleteNotAllowedWhenLateUploadIsInPendingStatus() {
        return new BluePostBoxError("Action not allowed since submission is in late upload pending",
                                    4018,
                                    null);
    }

    /**
     * Only failed registrations can be removed.
     *
     * @return error
     */
    public static BluePostBoxError deleteRegistrationError() {
        return new BluePostBoxError("Only failed registrations can be removed",
                                    3001,
                                    null);
    }

    /**
     * A registration with same data already exists.
     *
     * @return error
     */
    public static BluePostBoxError duplicatedRegistrationNotAllowed() {
        return new BluePostBoxError(" A registration with same data already exists.",
                                    1013,
                                    null);
    }

    /**
     * A resend second step request is already in progress.
     *
     * @return error
     */
    public static BluePostBoxError duplicatedResendSecondStepRequest() {
        return new BluePostBoxError(" A resend second step request is already in progress.",
                                    1015,
                                    null);
    }

    /**
     * The HTTP status returned from the Server indicates an error.
     *
     * @return error
     */
    public static BluePostBoxError httpStatusError() {
        return new BluePostBoxError("The HTTP status returned from the Server indicates an error",
                                    2109,
                                    null);
    }

    /**
     * Received a upgrade message for an older version.
     *
     * @return error
     */
    public static BluePostBoxError ignoreTopicMessage() {
        return new BluePostBoxError("Received a upgrade message for an older version",
                                    1020,
                                    null);
    }

    /**
     * Illegal argument exception.
     *
     * @return error
     */
    public static BluePostBoxError illegalArgumentException(String arg) {
        // The message is caller-supplied, but the code is always 3003, so any two of these compare
        // equal whatever their text.
        return new BluePostBoxError(arg,
                                    3003,
                                    null);
    }

    /**
     * Invalid date format! Please use: yyyy-MM-dd.
     *
     * @return error
     */
    public static BluePostBoxError illegalDateFormatException() {
        return new BluePostBoxError("Invalid date format! Please use: yyyy-MM-dd",
                                    3004,
                                    null);
    }

    /**
     * The current status of the submission doesn't allow this operation.
     *
     * @return error
     */
    public static BluePostBoxError illegalSubmissionStatusError() {
        return new BluePostBoxError("The current status of the submission doesn't allow this operation",
                                    4012,
                                    null);
    }

    /**
     * Unexpected error occurred.
     *
     * @return internalError
     */
    public static BluePostBoxError internalError() {
        return new BluePostBoxError("Unexpected error occurred.",
                                    1000,
                                    null);
    }

    /**
     * Checks if the error is caused because of not providing the password.
     *
     * @param e - the error to check
     * @return true if the error is caused because of not providing the password.
     */
    public static boolean isPasswordRequiredError(Exception e) {
        if (e instanceof BluePostBoxError) {
            // A fresh instance is built only to compare codes. The result is true for any error of
            // exactly this class with code 2000, including serverError("x", 2000) with a different
            // message. Null input fails the instanceof check and returns false.
            return e.equals(BluePostBoxError.securityPasswordRequiredError());
        }
        return false;
    }

    /**
     * Item with given id doesn't exist.
     *
     * @return error
     */
    public static BluePostBoxError itemNotFoundError(String id) {
        // String.format uses the default locale; a null id is printed as "null".
        return new BluePostBoxError(String.format("Item with id %s doesn't exist", id),
                                    3002,
                                    null);
    }

    /**
     * An error occurred during decryption using keyStore
     *
     * @return error
     */
    public static BluePostBoxError keyStoreDecryptionError() {
        return new BluePostBoxError("An error occurred during decryption using keyStore",
                                    2012,
                                    null);
    }

    /**
     * An error occurred during encryption using keyStore
     *
     * @return error
     */
    public static BluePostBoxError keyStoreEncryptionError() {
        return new BluePostBoxError("An error occurred during encryption using keyStore",
                                    2011,
                                    null);
    }

    /**
     * An error occurred during keyStore load.
     *
     * @return error
     */
    public static BluePostBoxError keyStoreInitializationError() {
        return new BluePostBoxError("An error occurred during keyStore load",
                                    2010,
                                    null);
    }

    /**
     * Local session key was not found.
     *
     * @return error
     */
    public static BluePostBoxError localSessionKeyMissingError() {
        return new BluePostBoxError("Local session key was not found.",
                                    2111,
                                    null);
    }

    /**
     * New registration not allowed. Max number of registrations was reached for this provider.
     *
     * @return error
     */
    public static BluePostBoxError maxRegistrationsReachedForProvider() {
        return new BluePostBoxError(" New registration not allowed. Max number of registrations was reached for this provider",
                                    1023,
                                    null);
    }

    /**
     * Unable to get attachment from database.
     *
     * @return error
     */
    public static BluePostBoxError missingDbAttachmentError() {
        return new BluePostBoxError("Unable to get attachment from database.",
                                    1007,
                                    null);
    }

    /**
     * Unable to get message from database.
     *
     * @return error
     */
    public static BluePostBoxError missingDbMessageError() {
        return new BluePostBoxError("Unable to get message from database.",
                                    1006,
                                    null);
    }

    /**
     * Unable to get registration with given id for the provider with given id.
     *
     * @param providerId     id of the provider for which registration was not found.
     * @param registrationId id of the registration which was not found.
     * @return error
     */
    public static BluePostBoxError missingDbRegistrationError(String providerId, int registrationId) {
        // %d follows the default locale's digits. In an English locale, registrationId 12 and
        // providerId "p" give "Unable to get registration with id 12 for provider p".
        return new BluePostBoxError(String.format(Locale.getDefault(), "Unable to get registration with id %d for provider %s", registrationId, providerId),
                                    1030,
                                    null);
    }

    /**
     * Unable to get registration status for specified provider.
     *
     * @return error
     */
    public static BluePostBoxError missingDbRegistrationStatusError() {
        return new BluePostBoxError("Unable to get registration status for specified provider.",
                                    1002,
                                    null);
    }

    /**
     * Language file is missing.
     *
     * @return error
     */
    public static BluePostBoxError missingLanguageFileError() {
        return new BluePostBoxError("Language file is missing",
                                    3100,
                                    null);
    }

    /**
     * Unable to get provider with given id.
     *
     * @param providerId id of the provider which was not found.
     * @return error
     */
    public static BluePostBoxError missingProviderError(String providerId) {
        return new BluePostBoxError(String.format("Unable to get provider with id %s", providerId),
                                    1031,
                                    null);
    }

    /**
     * The refresh token response is null.
     *
     * @return error
     */
    public static BluePostBoxError missingRefreshTokenResponseError() {
        return new BluePostBoxError("The refresh token response is null.",
                                    1033,
                                    null);
    }

    /**
     * Mqtt is not connected.
     *
     * @return error
     */
    public static BluePostBoxError mqttNotConnectedError() {
        return new BluePostBoxError("Mqtt is not connected.",
                                    1012,
                                    null);
    }

    /**
     * Submission should have at least one confirmation message from the provider.
     *
     * @return error
     */
    public static BluePostBoxError noConfirmationMessageFromTheProvider() {
        return new BluePostBoxError("Submission should have at least one confirmation message from the provider.",
                                    4014,
                                    null);
    }

    /**
     * Default provider is missing.
     *
     * @return error
     */
    public static BluePostBoxError noDefaultProviderError() {
        return new BluePostBoxError("Default provider is missing",
                                    2008,
                                    null);
    }

    /**
     * Default registration is missing.
     *
     * @return error
     */
    public static BluePostBoxError noDefaultRegistrationError() {
        return new BluePostBoxError("Default registration is missing",
                                    2009,
                                    null);
    }

    /**
     * Unable to connect to network.
     *
     * @return error
     */
    public static BluePostBoxError noNetworkError() {
        return new BluePostBoxError("Unable to connect to network.",
                                    1025,
                                    null);
    }

    /**
     * Node by nodeID was not found.
     *
     * @return error
     */
    public static BluePostBoxError nodeNotFoundError() {
        return new BluePostBoxError("Node by nodeID was not found.",
                                    1027,
                                    null);
    }

    /**
     * Folder does not exist.
     *
     * @return error
     */
    public static BluePostBoxError nonexistentFolderError() {
        return new BluePostBoxError("Folder does not exist.",
                                    4013,
                                    null);
    }

    /**
     * Photo does not exist.
     *
     * @return error
     */
    public static BluePostBoxError nonexistentPhotoError() {
        return new BluePostBoxError("Photo does not exist.",
                                    4009,
                                    null);
    }

    /**
     * Submission does not exist.
     *
     * @return error
     */
    public static BluePostBoxError nonexistentSubmissionError() {
        return new BluePostBoxError("Submission does not exist.",
                                    4001,
                                    null);
    }

    /**
     * Supporting document does not exist.
     *
     * @return error
     */
    public static BluePostBoxError nonexistentSupportingDocumentError() {
        return new BluePostBoxError("Supporting document does not exist.",
                                    4010,
                                    null);
    }

    /**
     * Null or empty parameter not allowed.
     *
     * @return error
     */
    public static BluePostBoxError nullOrEmptyParameterError() {
        return new BluePostBoxError("Null or empty parameter not allowed.",
                                    1016,
                                    null);
    }

    /**
     * Provider has no synchronization activated.
     *
     * @return error
     */
    public static BluePostBoxError providerHasNoSynchronization() {
        return new BluePostBoxError("Provider has no synchronization activated.",
                                    4016,
                                    null);
    }

    /**
     * Could not establish an SSL connection with the server.
     *
     * @return error
     */
    public static BluePostBoxError providerSSLError() {
        return new BluePostBoxError("Could not establish an SSL connection with the server",
                                    2108,
                                    null);
    }

    /**
     * Unable to publish the message.
     *
     * @return error
     */
    public static BluePostBoxError publishError() {
        return new BluePostBoxError("Unable to publish the message.",
                                    1011,
                                    null);
    }

    /**
     * The request is not allowed. Secured connection is required.
     *
     * @return error
     */
    public static BluePostBoxError publishNotAllowedError() {
        return new BluePostBoxError("The request is not allowed. Secured connection is required.",
                                    1018,
                                    null);
    }

    /**
     * Remove password is not allowed. Default provider requires password.
     *
     * @return error
     */
    public static BluePostBoxError removePasswordNotAllowed() {
        return new BluePostBoxError("Remove password is not allowed. Default provider requires password",
                                    2104,
                                    null);
    }

    /**
     * The request is not allowed.
     *
     * @return error
     */
    public static BluePostBoxError requestNotAllowed() {
        return new BluePostBoxError("The request is not allowed.",
                                    1032,
                                    null);
    }

    /**
     * Resend second step request not allowed.
     *
     * @return error
     */
    public static BluePostBoxError requestResendSecondStepNotAllowed() {
        return new BluePostBoxError("Resend second step request not allowed.",
                                    1009,
                                    null);
    }

    /**
     * Request timeout.
     *
     * @return error
     */
    public static BluePostBoxError requestTimeoutException() {
        return new BluePostBoxError("Request timeout",
                                    1026,
                                    null);
    }

    /**
     * Please scan the missing eA.
     *
     * @return error
     */
    public static BluePostBoxError scanEaException() {
        return new BluePostBoxError("Please scan the missing eA.",
                                    4008,
                                    null);
    }

    /**
     * Please scan the missing eP.
     *
     * @return error
     */
    public static BluePostBoxError scanEpException() {
        return new BluePostBoxError("Please scan the missing eP.",
                                    4007,
                                    null);
    }

    /**
     * Current verification data has expired.
     *
     * @return error
     */
    public static BluePostBoxError secondStepExpired() {
        return new BluePostBoxError("Current verification data has expired.",
                                    1021,
                                    null);
    }

    /**
     * Security error, password mismatch.
     *
     * @return error
     */
    public static BluePostBoxError securityPasswordMismatchError() {
        return new BluePostBoxError("Security error, password mismatch",
                                    2001,
                                    null);
    }

    /**
     * Security error, password required.
     *
     * @return error
     */
    public static BluePostBoxError securityPasswordRequiredError() {
        // isPasswordRequiredError compares against this code, so changing 2000 changes what that
        // check matches.
        return new BluePostBoxError("Security error, password required",
                                    2000,
                                    null);
    }

    /**
     * Security error,user password already set.
     *
     * @return error
     */
    public static BluePostBoxError securityUserPasswordAlreadySetError() {
        return new BluePostBoxError("Security error,user password already set",
                                    2002,
                                    null);
    }

    /**
     * Security error, user password needs to be set firstly.
     *
     * @return error
     */
    public static BluePostBoxError securityUserPasswordNotSet() {
        return new BluePostBoxError("Security error, user password needs to be set firstly",
                                    2003,
                                    null);
    }

    /**
     * Password was previously set.
     *
     * @return error
     */
    public static BluePostBoxError securityUserPasswordPreviouslySet() {
        return new BluePostBoxError("Password was previously set",
                                    2013,
                                    null);
    }

    /**
     * Generates a Server Error.
     *
     * @param msg       - error message describing the error
     * @param errorCode - the error code
     * @return error
     */
    public static BluePostBoxError serverError(String msg, int errorCode) {
        // The code is whatever the caller passes. If it equals a code used by another factory
        // here, the two errors compare equal.
        return new BluePostBoxError(msg,
                                    errorCode,
                                    null);
    }

    /**
     * Session key can not be decrypted.
     *
     * @return error
     */
    public static BluePostBoxError sessionKeyDecryptionError() {
        return new BluePostBoxError("Session key can not be decrypted.",
                                    2106,
                                    null);
    }

    /**
     * Session key needed but is missing.
     *
     * @return error
     */
    public static BluePostBoxError sessionKeyMissingError() {
        return new BluePostBoxError("Session key needed but is missing.",
                                    2107,
                                    null);
    }

    /**
     * Action not allowed since submission is restoring.
     *
     * @return error
     */
    public static BluePostBoxError submissionIsRestoring() {
        return new BluePostBoxError("Action not allowed since submission is restoring.",
                                    4017,
                                    null);
    }

    /**
     * You have reached the maximum number of document pages.
     * Please submit additional receipts in a new document.
     *
     * @return error
     */
    public static BluePostBoxError submissionSizeLimitExceededException() {
        return new BluePostBoxError("You have reached the maximum number of document pages. Please submit additional receipts in a new document.",
                                    4011,
                                    null);
    }

    /**
     * Unexpected error occurred.
     *
     * @return error
     */
    public static BluePostBoxError unexpectedError(String separateErrorMsg, int errorCode, Throwable throwable) {
        // Like serverError, the code is caller-chosen and may collide with fixed codes; the
        // throwable is kept as the cause for getCause().
        return new BluePostBoxError(separateErrorMsg,
                                    errorCode,
                                    throwable);
    }

    /**
     * Update request failed. App reset is needed.
     *
     * @return error
     */
    public static BluePostBoxError updateRequestFailedError() {
        return new BluePostBoxError("Update request failed. App reset is needed.",
                                    1034,
                                    null);
    }

    /**
     * Version outdated, update is mandatory.
     *
     * @return upgradeRequiredError
     */
    public static BluePostBoxError upgradeRequiredError() {
        return new BluePostBoxError("Version outdated, update is mandatory.",
                                    13,
                                    null);
    }

    /**
     * Upload not allowed due to internet connectivity.
     *
     * @return error
     */
    public static BluePostBoxError uploadNotAllowed() {
        return new BluePostBoxError("Upload not allowed due to internet connectivity.",
                                    1035,
                                    null);
    }

    /**
     * Cannot use web version if there are no completed registrations.
     *
     * @return error
     */
    public static BluePostBoxError webVersionDeniedError() {
        return new BluePostBoxError("At least one completed registration is needed to be able to use the web version.",
                                    1017,
                                    null);
    }

    /**
     * Equality is by code. Each factory returns a new instance, so comparisons must use equals or
     * getErrorCode, not ==. For the same reason, codes must stay unique across factories.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // BluePostBoxError even with the same code, and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (errorCode != ((BluePostBoxError) o).errorCode) {
            return false;
        }

        return true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal errors share a code and therefore a hash. Errors with the
        // same code collapse to a single entry in a HashSet.
        return errorCode;
    }

    @Override
    public String toString() {
        // Replaces Throwable's default format so logs show the code, e.g. "BluePostBoxError
        // errorCode: 2000 errorMessage: Security error, password required". A subclass prints its
        // own simple name instead.
        return this.getClass().getSimpleName() + " errorCode: " + errorCode + " errorMessage: " + getMessage();
    }
}
