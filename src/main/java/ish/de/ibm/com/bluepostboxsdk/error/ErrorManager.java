/*
 * Defines the SDK's fixed error codes and their message texts, and converts any exception into the
 * SDK's single error type. Codes fall into numeric bands, each with its own subject. The 13 and
 * 1000–1035 band is for general and messaging errors. The 2000–2111 band covers security,
 * initialization, encryption and connection. Registration takes 3001–3007, language 3100, and
 * submission and barcode 4001–4018. The init messages at the end have no codes. Each code constant
 * and the message beside it are paired only by name and position. Nothing in the class links them,
 * so a caller building an error must pick the matching pair itself. Only getBluePostBoxError has
 * behaviour: it passes SDK errors through unchanged and gives every other exception the
 * unexpected-error code and message.
 */
package ish.de.ibm.com.bluepostboxsdk.error;

/**
 * Holds the error codes and messages of the SDK and maps exceptions to SDK errors.
 */
public class ErrorManager {

    /**
     * Maps any exception to a BluePostBoxError so callers deal with one error type that carries an
     * SDK code and message. A null argument becomes code 1000 with a null cause, because
     * instanceof is false for null.
     */
    public static BluePostBoxError getBluePostBoxError(Exception exception) {


        // An exception that is already a BluePostBoxError is let through as it is, so its own
        // specific code (for example 1012 for a missing MQTT connection) is kept. Without this
        // check, every SDK error routed through this method would come out as the generic code
        // 1000 and lose its meaning.
        if (exception instanceof BluePostBoxError) {

            // The same instance is returned, not a new wrapper, so the code, message and stack
            // trace set where it was first thrown reach the caller unchanged. Repeated calls on
            // the result also give back that same object, with no nesting.
            return (BluePostBoxError) exception;
        }

        // Every other exception becomes code 1000 with the fixed unexpected-error message. The
        // exception itself is attached as the cause, so its message and stack trace are kept.
        return BluePostBoxError.unexpectedError(UNEXPECTED_ERROR_MESSAGE, UNEXPECTED_ERROR_CODE, exception);
    }


    //Error Codes

    //13
    public static final int UPGRADE_REQUIRED_ERROR_CODE = 13;

    //13
    public static final String UPGRADE_REQUIRED_ERROR_MESSAGE = "Version outdated, update is mandatory.";

    //1000
    public static final int UNEXPECTED_ERROR_CODE = 1000;

    //1000
    public static final String UNEXPECTED_ERROR_MESSAGE = "Unexpected error occurred.";

    //1002
    public static final int MISSING_REGISTRATION_STATUS_ERROR_CODE = 1002;

    //1002
    public static final String MISSING_REGISTRATION_STATUS_ERROR_MESSAGE ="Unable to get registration status for specified provider." ;

    //1006
    public static final int MISSING_MESSAGE_ERROR_CODE = 1006;

    //1006
    public static final String MISSING_MESSAGE_ERROR_MESSAGE = "Unable to get message from database.";

    //1007
    public static final int MISSING_ATTACHMENT_ERROR_CODE = 1007;

    //1007
    public static final String MISSING_ATTACHMENT_ERROR_MESSAGE = "Unable to get attachment from database.";

    //1009
    public static final int RESEND_SECOND_STEP_NOT_ALLOWED_ERROR_CODE = 1009;

    //1009
    public static final String RESEND_SECOND_STEP_NOT_ALLOWED_ERROR_MESSAGE = "Resend second step request not allowed.";

    //1011
    public static final int PUBLISH_ERROR_CODE = 1011;

    //1011
    public static final String PUBLISH_ERROR_MESSAGE = "Unable to publish the message.";

    //1012
    public static final int MQTT_NOT_CONNECTED_ERROR_CODE = 1012;

    //1012
    public static final String MQTT_NOT_CONNECTED_ERROR_MESSAGE = "Mqtt is not connected.";

    //1013
    public static final int DUPLICATE_REGISTRATION_ERROR_CODE = 1013;

    //1013
    public static final String DUPLICATE_REGISTRATION_ERROR_MESSAGE = " A registration with same data already exists.";

    //1015
    public static final int RESEND_SECOND_STEP_ALREADY_IN_PROGRESS_ERROR_CODE = 1015;

    //1015
    public static final String RESEND_SECOND_STEP_ALREADY_IN_PROGRESS_ERROR_MESSAGE = " A resend second step request is already in progress.";

    //1016
    public static final int NULL_OR_EMPTY_ERROR_CODE = 1016;

    //1016
    public static final String NULL_OR_EMPTY_ERROR_MESSAGE = "Null or empty parameter not allowed.";

    //1017
    public static final int WEBVERSION_DENIED_ERROR_CODE = 1017;

    //1017
    public static final String WEBVERSION_DENIED_ERROR_MESSAGE = "At least one completed registration is needed to be able to use the web version.";

    //1018
    public static final int PUBLISH_NOT_ALLOWED_ERROR_CODE = 1018;

    //1018
    public static final String PUBLISH_NOT_ALLOWED_ERROR_MESSAGE = "The request is not allowed. Secured connection is required.";


    //1020
    public static final int INVALID_VERSION_UPGRADE_REQUIRED_ERROR_CODE = 1020;

    //1020
    public static final String INVALID_VERSION_UPGRADE_REQUIRED_ERROR_MESSAGE = "Received a upgrade message for an older version";

    //1021
    public static final int SECOND_STEP_EXPIRED_ERROR_CODE = 1021;

    //1021
    public static final String SECOND_STEP_EXPIRED_ERROR_MESSAGE = "Current verification data has expired.";

    //1022
    public static final int ATTACHMENT_DOWNLOAD_NOT_ALLOWED_ERROR_CODE = 1022;

    //1022
    public static final String ATTACHMENT_DOWNLOAD_NOT_ALLOWED_ERROR_MESSAGE = "Attachment download not allowed.";

    //1023
    public static final int MAX_REGISTRATIONS_REACHED_ERROR_CODE = 1023;

    //1023
    public static final String MAX_REGISTRATIONS_REACHED_ERROR_MESSAGE = " New registration not allowed. Max number of registrations was reached for this provider";

    //1024
    public static final int BASE_64_DECODE_ERROR_CODE = 1024;
    /**
     * Pairs with code 1024 just above. Nothing here ties them together, so the caller passes both
     * when building the error.
     */
    public static final String BASE_64_DECODE_ERROR_MESSAGE = "base64 decode error";

    //1025
    public static final int NO_NETWORK_ERROR_CODE = 1025;
    /**
     * Pairs with code 1025. It is a separate code from the MQTT connection states at 1012 and
     * 1029.
     */
    public static final String NO_NETWORK_ERROR_MESSAGE = "Unable to connect to network.";

    //1026
    public static final int REQUEST_TIMEOUT_ERROR_CODE = 1026;
    /**
     * Pairs with code 1026. The text is fixed and carries no duration, so a caller that needs the
     * elapsed time or limit must report it some other way.
     */
    public static final String REQUEST_TIMEOUT_ERROR_MESSAGE = "Request timeout";

    //1027
    public static final int NODE_NOT_FOUND_ERROR_ERROR_CODE = 1027;
    /**
     * Pairs with NODE_NOT_FOUND_ERROR_ERROR_CODE (1027) above, even though the two names differ by
     * the repeated ERROR. Searching for one name will not find the other.
     */
    public static final String NODE_NOT_FOUND_ERROR_MESSAGE = "Node by nodeID was not found.";

    //1029
    public static final int CONNECTING_MQTT_ERROR_ERROR_CODE = 1029;
    /**
     * Pairs with CONNECTING_MQTT_ERROR_ERROR_CODE (1029), whose name also repeats ERROR. It is
     * distinct from 1012, which is used when MQTT is not connected at all, so callers can tell
     * "still connecting" apart from "disconnected".
     */
    public static final String CONNECTING_MQTT_ERROR_MESSAGE = "Mqtt is connecting.";

    //1030
    public static final int MISSING_REGISTRATION_ERROR_CODE = 1030;
    /**
     * A format string that must go through String.format before use, with arguments in this order:
     * an integral id for %d, then the provider for %s. For example,
     * String.format(MISSING_REGISTRATION_ERROR_MESSAGE, 7, "abc") gives "Unable to get
     * registration with id 7 for provider abc". Passing a non-integer first argument makes
     * String.format throw IllegalFormatConversionException.
     */
    public static final String MISSING_REGISTRATION_ERROR_MESSAGE = "Unable to get registration with id %d for provider %s";

    //1031
    public static final int MISSING_PROVIDER_ERROR_CODE = 1031;
    /**
     * A format string with one %s placeholder for the provider id, used with code 1031. Because %s
     * accepts any object, String.format(MISSING_PROVIDER_ERROR_MESSAGE, null) still succeeds and
     * produces "Unable to get provider with id null".
     */
    public static final String MISSING_PROVIDER_ERROR_MESSAGE = "Unable to get provider with id %s";

    //1032
    public static final int NOT_ALLOWED_REQUEST_ERROR_CODE = 1032;
    /**
     * The general not-allowed text for code 1032. Code 1018 above has a more specific message that
     * names a secured connection as the reason, so the two codes distinguish the general and the
     * connection-related case.
     */
    public static final String NOT_ALLOWED_REQUEST_ERROR_MESSAGE = "The request is not allowed.";

    //1033
    public static final int REFRESH_TOKEN_RESPONSE_NULL_ERROR_CODE = 1033;
    /**
     * Pairs with code 1033.
     */
    public static final String REFRESH_TOKEN_RESPONSE_NULL_ERROR_MESSAGE = "The refresh token response is null.";

    //1034
    public static final int UPDATE_REQUEST_FAILED_ERROR_CODE = 1034;
    /**
     * Pairs with code 1034. The text itself tells the user an app reset is needed, so showing it
     * directly passes that instruction on.
     */
    public static final String UPDATE_REQUEST_FAILED_ERROR_MESSAGE = "Update request failed. App reset is needed.";


    //1035
    public static final int UPLOAD_NOT_ALLOWED_ERROR_CODE = 1035;
    /**
     * Pairs with code 1035. It ends the general band of codes, and the security and initialization
     * band starting at 2000 follows.
     */
    public static final String UPLOAD_NOT_ALLOWED_ERROR_MESSAGE = "Upload not allowed due to internet connectivity.";


    //SDK Initialization Errors
    //
    //SECURITY
    //2000
    public static final int
            SECURITY_PASSWORD_REQUIRED_ERROR_CODE = 2000;
    /**
     * Pairs with code 2000, the first code of the security and initialization band. The
     * declaration spans two lines, but the value is the single string on the next line.
     */
    public static final String SECURITY_PASSWORD_REQUIRED_ERROR_MESSAGE =
            "Security error, password required";

    //2001
    public static final int SECURITY_PASSWORD_MISMATCH_ERROR_CODE = 2001;

    //2001
    public static final String SECURITY_PASSWORD_MISMATCH_ERROR_MESSAGE =
            "Security error, password mismatch";

    //2002
    public static final int SECURITY_USER_PASSWORD_ALREADY_SET_ERROR_CODE = 2002;

    //2002
    public static final String SECURITY_USER_PASSWORD_ALREADY_SET_MESSAGE =
            "Security error,user password already set";

    //2003
    public static final int SECURITY_USER_PASSWORD_NOT_SET_ERROR_CODE = 2003;

    //2003
    public static final String SECURITY_USER_PASSWORD_NOT_SET_MESSAGE =
            "Security error, user password needs to be set firstly";

    //INITIALIZATION
    //2007
    public static final int PROVIDER_PUBLIC_KEY_MISSING_ERROR_CODE = 2007;

    //2007
    public static final String PROVIDER_PUBLIC_KEY_MISSING_ERROR_MESSAGE = "Provider's public key missing";

    //2008
    public static final int DEFAULT_PROVIDER_MISSING_ERROR_CODE = 2008;

    //2008
    public static final String DEFAULT_PROVIDER_MISSING_ERROR_MESSAGE = "Default provider is missing";

    //2009
    public static final int DEFAULT_REGISTRATION_MISSING_ERROR_CODE = 2009;

    //2009
    public static final String DEFAULT_REGISTRATION_MISSING_ERROR_MESSAGE = "Default registration is missing";


    //ENCRYPTION
    //2010
    public static final int KEY_STORE_INITIALIZATION_ERROR_CODE = 2010;

    //2010
    public static final String KEY_STORE_INITIALIZATION_ERROR_MESSAGE = "An error occurred during keyStore load";

    //2011
    public static final int KEY_STORE_ENCRYPTION_ERROR_CODE = 2011;

    //2011
    public static final String KEY_STORE_ENCRYPTION_ERROR_MESSAGE = "An error occurred during encryption using keyStore";

    //2012
    public static final int KEY_STORE_DECRYPTION_ERROR_CODE = 2012;

    //2012
    public static final String KEY_STORE_DECRYPTION_ERROR_MESSAGE = "An error occurred during decryption using keyStore";

    //2013
    public static final int SECURITY_USER_PASSWORD_PREVIOUSLY_SET_ERROR_CODE = 2013;

    //2013
    public static final String SECURITY_USER_PASSWORD_PREVIOUSLY_SET_MESSAGE = "Password was previously set";

    //2102
    public static final int CLIENT_KEY_VALIDITY_FAILED_ERROR_CODE = 2102;

    //2102
    public static final String CLIENT_KEY_VALIDITY_FAILED_ERROR_MESSAGE = "Client key validity check failed.";

    //2103
    public static final int DB_UPDATE_ERROR_CODE = 2103;

    //2103
    public static final String DB_UPDATE_ERROR_MESSAGE = "Update wasn't successfully";

    //2104
    public static final int REMOVE_PASS_NOT_ALLOWED_ERROR_CODE = 2104;

    //2104
    public static final String REMOVE_PASS_NOT_ALLOWED_ERROR_MESSAGE = "Remove password is not allowed. Default provider requires password";

    //2105
    public static final int CLIENT_KEY_DECRYPTION_ERROR_CODE = 2105;

    //2105
    public static final String CLIENT_KEY_DECRYPTION_ERROR_MESSAGE = "Client key can not be decrypted.";

    //2106
    public static final int SESSION_KEY_DECRYPTION_ERROR_CODE = 2106;

    //2106
    public static final String SESSION_KEY_DECRYPTION_ERROR_MESSAGE = "Session key can not be decrypted.";

    //2107
    public static final int SESSION_KEY_MISSING_ERROR_CODE = 2107;

    //2107
    public static final String SESSION_KEY_MISSING_ERROR_MESSAGE = "Session key needed but is missing.";

    //2108
    public static final int SSL_CONNECT_ERROR_CODE = 2108;
    /**
     * Pairs with code 2108. The text is fixed, so details of why the SSL connection failed come
     * only from any cause the caller attaches to the error.
     */
    public static final String SSL_CONNECT_ERROR_MESSAGE = "Could not establish an SSL connection with the server";

    //2109
    public static final int HTTP_WRONG_STATUS_CODE = 2109;
    /**
     * Pairs with code 2109. The text does not contain the actual status number returned by the
     * server, so a caller that needs it has to carry it outside this message.
     */
    public static final String HTTP_WRONG_STATUS_MESSAGE = "The HTTP status returned from the Server indicates an error";

    //2110
    public static final int DB_REMOVE_ERROR_CODE = 2110;

    //2110
    public static final String DB_REMOVE_ERROR_MESSAGE = "Unable to remove the database";

    //2111
    public static final int LOCAL_SESSION_KEY_MISSING_ERROR_CODE = 2111;

    //2111
    public static final String LOCAL_SESSION_KEY_MISSING_ERROR_MESSAGE = "Local session key was not found.";

    //Registration 3001- 3099 included

    //3001
    public static final int DELETE_REGISTRATION_ERROR_CODE = 3001;

    //3001
    public static final String DELETE_REGISTRATION_MESSAGE = "Only failed registrations can be removed";

    //3002
    public static final int ITEM_NOT_FOUND_ERROR_CODE = 3002;

    //3002
    public static final String ITEM_NOT_FOUND_MESSAGE = "Item with id %s doesn't exist";

    //3003
    public static final int ILLEGAL_ARGUMENT_ERROR_CODE = 3003;

    //3004
    public static final int ILLEGAL_ISO8601_DATE_FORMAT_ERROR_CODE = 3004;

    //3004
    public static final String ILLEGAL_ISO8601_DATE_FORMAT_MESSAGE = "Invalid date format! Please use: yyyy-MM-dd";

    //3005
    public static final int AUTHENTICATION_DATA_NOT_FOUND_ERROR_CODE = 3005;

    //3005
    public static final String AUTHENTICATION_DATA_NOT_FOUND_MESSAGE = "Authentication data not found";

    //3007
    public static final int DEFAULT_REGISTRATION_IS_IN_NOT_COMPLETED_CODE = 3007;

    //3007
    public static final String DEFAULT_REGISTRATION_IS_NOT_COMPLETED_MESSAGE = "Default registration is not completed.";

    //Language
    //3100
    public static final int MISSING_LANGUAGE_FILE_ERROR_CODE = 3100;

    //3100
    public static final String MISSING_LANGUAGE_FILE_ERROR_MESSAGE = "Language file is missing";

    //4001
    public static final int NONEXISTENT_SUBMISSION_ERROR_CODE = 4001;

    //4001
    public static final String NONEXISTENT_SUBMISSION_ERROR_MESSAGE = "Submission does not exist.";

    //4002
    public static final int BARCODE_UNKNOWN_ERROR_CODE = 4002;

    //4002
    public static final String BARCODE_UNKNOWN_ERROR_MESSAGE = "Unknown barcode.";

    //4003
    public static final int BARCODE_ALREADY_SCANNED_ERROR_CODE = 4003;

    //4003
    public static final String BARCODE_ALREADY_SCANNED_ERROR_MESSAGE = "Barcode was scanned before.";

    //4004
    public static final int PAGE_NOT_ALLOWED_ERROR_CODE = 4004;

    //4004
    public static final String PAGE_NOT_ALLOWED_ERROR_MESSAGE = "Barcode page number not allowed.";

    //4005
    public static final int EP_LENGTH_INCORRECT_ERROR_CODE = 4005;

    //4005
    public static final String EP_LENGTH_INCORRECT_ERROR_MESSAGE = "eP length incorrect.";

    //4006
    public static final int BARCODE_MISMATCH_ERROR_CODE = 4006;

    //4006
    public static final String BARCODE_MISMATCH_ERROR_MESSAGE = "Barcode mismatch.";

    //4007
    public static final int SCAN_EP_ERROR_CODE = 4007;

    //4007
    public static final String SCAN_EP_ERROR_MESSAGE = "Please scan the missing eP.";

    //4008
    public static final int SCAN_EA_ERROR_CODE = 4008;

    //4008
    public static final String SCAN_EA_ERROR_MESSAGE = "Please scan the missing eA.";

    //4009
    public static final int NONEXISTENT_PHOTO_ERROR_CODE = 4009;

    //4009
    public static final String NONEXISTENT_PHOTO_ERROR_MESSAGE = "Photo does not exist.";

    //4010
    public static final int NONEXISTENT_SUPPORTING_DOCUMENT_ERROR_CODE = 4010;

    //4010
    public static final String NONEXISTENT_SUPPORTING_DOCUMENT_ERROR_MESSAGE = "Supporting document does not exist.";

    //4011
    public static final int SUBMISSION_SIZE_LIMIT_EXCEEDED_ERROR_CODE = 4011;

    //4011
    public static final String SUBMISSION_SIZE_LIMIT_EXCEEDED_ERROR_MESSAGE = "You have reached the maximum number of document pages. Please submit additional receipts in a new document.";

    //4012
    static final int ILLEGAL_SUBMISSION_STATUS_ERROR_CODE = 4012;

    //4012
    static final String ILLEGAL_SUBMISSION_STATUS_ERROR_MESSAGE = "The current status of the submission doesn't allow this operation";

    //4013
    static final int NONEXISTENT_FOLDER_ERROR_CODE = 4013;

    //4013
    static final String NONEXISTENT_FOLDER_ERROR_MESSAGE = "Folder does not exist.";

    //4014
    static final int NO_CONFIRMATION_MESSAGE_FROM_THE_PROVIDER_ERROR_CODE = 4014;

    //4014
    static final String NO_CONFIRMATION_MESSAGE_FROM_THE_PROVIDER__ERROR_MESSAGE = "Submission should have at least one confirmation message from the provider.";

    //4015
    public static final int ATTACHMENT_CONTENT_IS_RESTORING_ERROR_CODE = 4015;

    //4015
    static final String ATTACHMENT_CONTENT_IS_RESTORING_ERROR_MESSAGE = "Action not allowed since photo attachment content is restoring.";

    //4016
    static final int PROVIDER_HAS_NO_SYNCHRONIZATION_ACTIVATED_ERROR_CODE = 4016;

    //4016
    static final String PROVIDER_HAS_NO_SYNCHRONIZATION_ACTIVATED_ERROR_MESSAGE = "Provider has no synchronization activated.";

    //4017
    static final int SUBMISSION_IS_RESTORING_ERROR_CODE = 4017;

    //4017
    static final String SUBMISSION_IS_RESTORING_ERROR_MESSAGE = "Action not allowed since submission is restoring.";

    //4018
    static final int DELETE_NOT_ALLOWED_IN_LATE_UPLOAD_IS_PENDING_ERROR_CODE = 4018;

    //4018
    static final String DELETE_NOT_ALLOWED_IN_LATE_UPLOAD_IS_PENDING_ERROR_MESSAGE = "Action not allowed since submission is in late upload pending";

    //Init errrors
    public static final String INIT_MISSING_CONTEXT_ERROR_MESSAGE =  "SDK was not properly initialised. Application context is missing.";
    /**
     * This class declares no code constant for any of the init messages in this group. A caller
     * that builds an error from one must choose the code elsewhere.
     */
    public static final String INIT_MISSING_API_KEY_ERROR_MESSAGE =  "SDK was not properly initialised. API KEY is missing.";
    /**
     * Used when the secured MQTT endpoints are missing at initialization. The next message is the
     * separate counterpart for the open endpoints, so the two cases can be reported apart.
     */
    public static final String INIT_MISSING_SECURE_ENDPOINTS_ERROR_MESSAGE =  "SDK was not properly initialised. Mqtt secured endpoints are missing";
    /**
     * The counterpart of the previous message, used for the open MQTT endpoints rather than the
     * secured ones.
     */
    public static final String INIT_MISSING_OPEN_ENDPOINTS_ERROR_MESSAGE =  "SDK was not properly initialised. Mqtt open endpoints are missing";
    /**
     * Used when the app version is missing at initialization. Like the other init texts, it is a
     * plain message with no placeholders, so it needs no formatting.
     */
    public static final String INIT_MISSING_APP_VERSION_ERROR_MESSAGE =  "SDK was not properly initialised. AppVersion is missing.";
    /**
     * Used when the base request URL is missing, and the last of the init messages. These messages
     * are kept separate from the coded SDK errors above.
     */
    public static final String INIT_MISSING_BASE_REQUEST_URL_ERROR_MESSAGE =  "SDK was not properly initialised. Base request url is missing";


}
