/*
 * Holds the SDK's shared fixed values as static members of one class: time spans built with
 * TimeUnit, numeric type codes for nodes, contexts and info records, string keys for
 * additional-info maps, file and id prefixes, and character offsets into eP and eA barcode strings
 * for each known version. Every TimeUnit-based span is in milliseconds except DAY_SECONDS. The two
 * version lists are wrapped as unmodifiable. The migration report message id is the only value
 * that calls other SDK code, and it is computed once, when the class is first initialised.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Constants {

    /**
     * One day is 86,400,000 ms. LANGUAGES_REFRESH_TIME, REUPLOAD_TIME and SUBMISSION_REUPLOAD_TIME
     * use the same span.
     */
    public static final long PROVIDERS_REFRESH_TIME = TimeUnit.DAYS.toMillis(1);
    public static final long LANGUAGES_REFRESH_TIME = TimeUnit.DAYS.toMillis(1);

    public static final String LANGUAGE_FILE_PREFIX = "strings-";
    public static final String LANGUAGE_FILE_EXTENSION = ".xml";

    /**
     * One minute (60,000 ms), compared with one hour (3,600,000 ms) for
     * SYNCHRONIZE_REGISTRATION_TIMEOUT further down.
     */
    public static final long SYNCHRONIZE_REGISTRATION_TIMEOUT_BY_APP = TimeUnit.MINUTES.toMillis(1);
    /**
     * Ten minutes, or 600,000 ms.
     */
    public static final long ACCESS_TOKEN_VALIDITY_CHECK = TimeUnit.MINUTES.toMillis(10);
    public static final long REUPLOAD_TIME = TimeUnit.DAYS.toMillis(1);
    public static final long SUBMISSION_REUPLOAD_TIME = TimeUnit.DAYS.toMillis(1);

    /**
     * NEW_ITEM_ID and ORPHAN_FOLDER_ID are negative and differ from each other. A -1 also appears
     * as RETURN_CODE_ERROR and MAX_RETRIES_TWO_STEP_NO_LIMIT, so only the context shows which
     * meaning a -1 carries.
     */
    public static final int NEW_ITEM_ID = -1;
    public static final int ORPHAN_FOLDER_ID = -2;
    public static final String ORPHAN_FOLDER_ITEM_ID = "ORPHAN_FOLDER_ITEM_ID";
    public static final int RETURN_CODE_OK = 0;
    public static final int RETURN_CODE_ERROR = -1;
    public static final String RETURN_MESSAGE_OK = "OK";
    public static final String RETURN_MESSAGE_ERROR = "Error";
    public static final String UNDERSCORE = "_";
    public static final String SMALL_ICON = "small";

    public static final String PNG_EXTENSION = ".png";

    public static final long SYNCHRONIZE_REGISTRATION_TIMEOUT = TimeUnit.HOURS.toMillis(1);

    public static final String EMPTY_STRING = "";

    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass. ePv2 to ePv4 are
     * compile-time constants, so their values 2, 3 and 4 are inlined here even though they are
     * declared further down. The unmodifiable wrapper makes add or remove throw
     * UnsupportedOperationException.
     */
    public static final List<Integer> knownEpVersions = Collections.unmodifiableList(new ArrayList<Integer>() {{
        add(ePv2);
        add(ePv3);
        add(ePv4);
    }});

    /**
     * Uses the same pattern as knownEpVersions and holds 1, 2 and 3. The values 2 and 3 appear in
     * both lists, so a bare version number does not tell which barcode type it belongs to.
     */
    public static final List<Integer> knownEaVersions = Collections.unmodifiableList(new ArrayList<Integer>() {{
        add(eAv1);
        add(eAv2);
        add(eAv3);
    }});

    public static final String NOT_APPLICABLE = "N/A";

    /**
     * A fraction of one rather than a percentage: a limit of 1,000 multiplied by it gives 950.
     */
    public static final double USABLE_SUBMISSION_SIZE_LIMIT_IN_PERCENTS = 0.95;

    public static final int MAX_RETRIES_TWO_STEP_NO_LIMIT = -1;

    public static final int MESSAGE_CONTEXT_TYPE = 0x8;
    /**
     * PHOTO_MESSAGE_TYPE and ATTACHMENT_CONTEXT_TYPE share the value 9, so an integer comparison
     * cannot tell them apart.
     */
    public static final int PHOTO_MESSAGE_TYPE = 0x9;
    public static final int ATTACHMENT_CONTEXT_TYPE = 0x9;

    /**
     * Two pairs of info-type codes, 0/1 and 300/301, each with one barcode member and one photo
     * member.
     */
    public static final int INFO_TYPE_BARCODE_0 = 0;
    public static final int INFO_TYPE_PHOTO_1 = 1;
    public static final int INFO_TYPE_BARCODE_300 = 300;
    public static final int INFO_TYPE_PHOTO_301 = 301;

    /**
     * Offset 2. Both barcode start values, "eP" and "eA", are two characters long, so in a string
     * that begins with one of them this is the first position after the prefix.
     */
    static public final int BARCODE_VERSION_INDEX = 0x2;

    /**
     * START and END pairs are offsets into the barcode text, written in hex. Here the invoice id
     * runs from 7 to 34, which is 27 positions if END is exclusive. The clearing center span, 3 to
     * 7, ends at the offset where the invoice id begins.
     */
    static public final int EPV2_INVOICE_ID_INDEX_START = 0x7;
    static public final int EPV2_INVOICE_ID_INDEX_END = 0x22;
    static public final int EPV2_CLEARING_CENTER_INDEX_START = 0x3;
    static public final int EPV2_CLEARING_CENTER_INDEX_END = 0x7;
    /**
     * Hex 0x53 is 83 characters.
     */
    static public final int epV2Length = 0x53;
    static public final int EAV2_REF_NUMBER_INDEX_START = 0x6;
    static public final int EAV2_REF_NUMBER_INDEX_END = 0xa;

    /**
     * The version 3 layout in decimal: reference number 3 to 7, clearing center 7 to 11, invoice
     * id 11 to 38, page number 84 to 87, invoice number 87 to 97, total length 97. Neighbouring
     * spans share their boundary offsets (7, 11 and 87), and the invoice number ends exactly at
     * the full length.
     */
    static public final int EPV3_INVOICE_ID_INDEX_START = 0x0b;
    static public final int EPV3_INVOICE_ID_INDEX_END = 0x26;
    static public final int EPV3_CLEARING_CENTER_INDEX_START = 0x07;
    static public final int EPV3_CLEARING_CENTER_INDEX_END = 0x0b;
    static public final int EPV3_INVOICE_NUMBER_INDEX_START = 0x57;
    static public final int EPV3_INVOICE_NUMBER_INDEX_END = 0x61;
    static public final int EPV3_REF_NUMBER_INDEX_START = 0x03;
    static public final int EPV3_REF_NUMBER_INDEX_END = 0x07;
    static public final int epV3Length = 0x61;
    static public final int EAV3_INVOICE_NUMBER_INDEX_START = 0x06;
    static public final int EAV3_INVOICE_NUMBER_INDEX_END = 0x0c;

    /**
     * The version 4 layout in decimal: clearing center 3 to 7 and invoice id 7 to 34, the same as
     * version 2. Then come page number 80 to 83 and invoice number 83 to 89, which ends at the
     * total length of 89.
     */
    static public final int EPV4_INVOICE_ID_INDEX_START = 0x07;
    static public final int EPV4_INVOICE_ID_INDEX_END = 0x22;
    static public final int EPV4_CLEARING_CENTER_INDEX_START = 0x03;
    static public final int EPV4_CLEARING_CENTER_INDEX_END = 0x07;
    static public final int epV4Length = 0x59;
    static public final int EPV4_INVOICE_NUMBER_INDEX_START = 0x53;
    static public final int EPV4_INVOICE_NUMBER_INDEX_END = 0x59;

    static public final int BARCODEV4_PAGE_NUMBER_INDEX_START = 0x50;
    static public final int BARCODEV4_PAGE_NUMBER_INDEX_END = 0x53;
    /**
     * Three characters, the same width as both page-number spans: 80 to 83 for version 4 and 84 to
     * 87 for version 3.
     */
    public static final String acceptedEpPageNo = "001";
    static public final int BARCODEV3_PAGE_NUMBER_INDEX_START = 0x54;
    static public final int BARCODEV3_PAGE_NUMBER_INDEX_END = 0x57;

    /**
     * These are the same strings as EP_KEY and EA_KEY further down.
     */
    static public final String EP_BARCODE_START_VALUE = "eP";
    static public final String EA_BARCODE_START_VALUE = "eA";

    static public final int ePv2 = 2;
    static public final int ePv3 = 3;
    static public final int ePv4 = 4;
    static public final int eAv1 = 1;
    static public final int eAv2 = 2;
    static public final int eAv3 = 3;

    public static final int SUBMISSION_UPLOAD_INTERMEDIATE = 1;

    public static final int CLIENT_SEND_DATA_ADDRESS_TYPE_PROVIDER = 0;
    public static final int CLIENT_SEND_DATA_ADDRESS_TYPE_ITSELF = 1;
    public static final int CLIENT_SEND_DATA_ADDRESS_TYPE_ANOTHER_USER = 2;
    public static final int CLIENT_SEND_DATA_SEND_LOGIC_LATE_UPLOAD = 1;

    /**
     * A double, so dividing a byte count by it keeps the fractional part: 1536 / 1024d gives 1.5.
     */
    public static final double MEGABYTE_UNIT_IN_BYTES = 1024d;

    public static final String MIGRATED_MESSAGE_ID_PREFIX = "migrated_";
    public static final String MESSAGE_PREFIX = "message_";
    public static final String ATTACHMENT_PREFIX = "attachment_";
    public static final String ATTACHMENT_THUMB_SUFIX = "_thumb";
    public static final String ATTACHMENT_IV_SUFIX = "_iv";
    public static final String LATE_UPLOAD_SEGMENT_GROUP_ID_PREFIX = "lu_";

    public static final int RESEND_VERIFICATION_CODE_FOR_REGISTRATION = 1;

    public static final int INSURANCE_POLICY_PARENT_ROOT_TYPE = 38;
    public static final int INSURANCE_POLICY_ROOT_TYPE = 39;
    public static final String INSURANCE_POLICY_ADDITIONAL_INFO_KEY_ENABLED = "Enabled";

    public static final int MEDICAL_RECORD = 6;
    public static final String EP_KEY = "eP";
    public static final String EA_KEY = "eA";
    /**
     * One million.
     */
    public static final int MQTT_MESSAGE_PUBLISH_LIMIT = 1000000;

    public enum MQTT_ACTION_LISTENER_RESULT {
        SUCCESS,
        FAILURE
    }

    public enum MQTT_GENERAL_LISTENER_TYPE {
        MESSAGE_ARRIVED,
        CONNNECTION_LOST,
        DELIVERY_COMPLETE
    }

    public static final int PING_TIMEOUT = 4000;
    public static final long RESTORE_ATTACHMENT_RETRY_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    //5 min
    public static final long SEGMENT_REUPLOAD_TIME = TimeUnit.MINUTES.toMillis(5);
    /**
     * Five days, or 432,000,000 ms, unlike the five-minute spans beside it.
     */
    public static final long UPDATE_REQUEST_RETRY_INTERVAL = TimeUnit.DAYS.toMillis(5);
    public static final long MQTT_DISCONNECT_DELAY = TimeUnit.MINUTES.toMillis(5);
    /**
     * In seconds (86,400), not in milliseconds like the surrounding spans.
     */
    public static final long DAY_SECONDS = TimeUnit.DAYS.toSeconds(1);
    public static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * The node types 1 to 5 are each distinct, and the restructured types below continue with 6
     * and 7.
     */
    public static final int PICTURE_NODE_TYPE = 4;
    public static final int SUBMISSION_NODE_TYPE = 3;
    public static final int FOLDER_NODE_TYPE = 5;
    public static final int ITEM_NODE_TYPE = 1;
    public static final int LETTER_NODE_TYPE = 2;

    public static final int RESTRUCTURED_DOCUMENT_NODE_TYPE = 6;
    public static final int RESTRUCTURED_PAGE_NODE_TYPE = 7;

    public static final String START_TS_KEY = "startTS";
    public static final String END_TS_KEY = "endTS";

    public static final String RESCAN_KEY = "Rescan";

    public static final String INFO_TYPE_KEY = "InfoType";

    public static final String INVOICEID_KEY = "InvoiceID";
    public static final String CLEARING_CENTER_ID_KEY = "clearingCenterID";

    public static final String MR_ADDITIONAL_INFO_KEY_ENTRY_LINK = "DetailEntryLink";
    public static final String DIRECT_SETTLEMENT_KEY = "directSettlement";

    public static final String NODE_NAME_KEY = "nodeName";
    public static final String ICON_TYPE_URL_PREFIX = "IT_";

    public static final String MESSAGE_ICON_TYPE_ERROR = "12";
    public static final String MESSAGE_ICON_TYPE_RESCAN = "45";

    public static final int FEATURE_STATUS_NONE = 0;
    public static final int FEATURE_STATUS_HALF_REGISTERED = 1;

    /**
     * The medical area, person and insurance policy "Enabled" keys are the same string.
     */
    public static final String MEDICAL_AREA_ADDITIONAL_INFO_KEY_ENABLED = "Enabled";
    public static final String MA_ADDITIONAL_INFO_KEY_NAME = "Name";
    public static final String MA_ADDITIONAL_INFO_KEY_ROLE = "Role";
    public static final String PERSON_ADDITIONAL_INFO_KEY_ENABLED = "Enabled";
    public static final String PERSON_ADDITIONAL_INFO_KEY_REGISTERED_USER = "registeredUser";

    public static final String TECHNICAL_ADDITIONAL_INFO_INDEX = "0";

    public static final String LOCAL_DIRECTORY_ATTACHMENTS = "attachments";
    public static final String LOCAL_DIRECTORY_ATTACHMENTS_CONTENT = "content";
    public static final String LOCAL_DIRECTORY_LANGUAGE_FILES = "language";

    /**
     * A third integer value beside the 0 and 1 that SQLite uses to store booleans.
     */
    public static final int DB_BOOL_NEUTRAL_VALUE = 2;

    public static final int MAX_VN_PERSONS = 20;

    public static final int ADDITIONAL_INFO_NO_CONTEXT_ROOT_TYPE = 0;

    public static final String ADDITIONAL_INFO_EURO_UNIT = "€";

    public static final String MR_ADDITIONAL_INFO_KEY_CARE_PROVIDER = "CareProviderAddress";
    public static final String MR_ADDITIONAL_INFO_KEY_DATE = "itemDate";
    public static final String MR_ADDITIONAL_INFO_KEY_ICON_TYPE = "iconType";
    public static final String MR_ADDITIONAL_INFO_KEY_TREAMENT_START = "treatmentStart";
    public static final String MR_ADDITIONAL_INFO_KEY_TREAMENT_END = "treatmentEnd";
    public static final String MR_ADDITIONAL_INFO_KEY_TREAMENT_PERIOD = "treatmentPeriod";
    public static final String MR_ADDITIONAL_INFO_KEY_BILLING_AMOUNT = "invoiceAmount";
    public static final String MR_ADDITIONAL_INFO_KEY_MEDICAL_AREA = "medicalAreaID";
    public static final String MR_ADDITIONAL_INFO_KEY_PERSON_ID = "personID";
    public static final String MR_ADDITIONAL_INFO_KEY_EDITABLE = "Editable";
    public static final String MR_ADDITIONAL_INFO_KEY_SECTION_DATA = "SectionData";
    public static final String MR_ADDITIONAL_INFO_KEY_SHOW_ALL = "ShowAll";
    /**
     * This is the same text as NODE_NAME_KEY. MR_ADDITIONAL_INFO_KEY_ITEM_DATE likewise repeats
     * MR_ADDITIONAL_INFO_KEY_DATE, so either name yields the same key string.
     */
    public static final String MR_ADDITIONAL_INFO_KEY_TITLE = "nodeName";
    public static final String MR_ADDITIONAL_INFO_KEY_ITEM_DATE = "itemDate";
    public static final String MR_ADDITIONAL_INFO_TYPE_PLACEHOLDER = "Placeholder";
    public static final String MR_ADDITIONAL_INFO_TYPE_NORMAL = "Normal";

    /**
     * The string "-1", not the int -1 used for NEW_ITEM_ID. The three suffixes that follow are
     * each distinct.
     */
    public static final String CUSTOM_MR_DISCUSSED_TOPICS_REFERENCE_NODE_ID = "-1";
    public static final String CUSTOM_MR_DISCUSSED_TOPICS_NODE_SUFFIX = "_DT";
    public static final String CUSTOM_MR_PERSONAL_NOTE_NODE_SUFFIX = "_PN";
    public static final String CUSTOM_MR_SECTION_TITLE_NODE_SUFFIX = "_SEC";
    public static final String PROVIDER_KEYS_EXCHANGE_INTERNAL_TOPIC = "providerKeysExchange";

    //MR Items
    public static final int MR_PKV_RECEIPT = 6;

    /**
     * Shares 40 with MANUAL_MEDICAL_RECORD, just as MR_PKV_RECEIPT shares 6 with MEDICAL_RECORD.
     */
    public static final int MR_CUSTOM_RECEIPT = 40;

    //MR List
    public static final int MANUAL_MEDICAL_RECORD = 40;

    //MR Detail
    public static final int MR_DETAIL_MODULE = 30;
    public static final int MR_DETAIL_TABLE = 31;
    public static final int MR_DETAIL_INTERNAL_LINK = 32;
    public static final int MR_DETAIL_DISCUSSED_TOPIC = 33;

    // MR Context Roots
    public static final int MR_MEDICAL_AREA_CONTEXT_ROOT_TYPE = 34;
    public static final int MR_PERSON_CONTEXT_ROOT_TYPE = 36;

    // MR Contexts
    public static final int MR_MEDICAL_AREA_CONTEXT_TYPE = 35;
    public static final int MR_PERSON_CONTEXT_TYPE = 37;

    public static final int MR_MISSING_TIME_STAMP = 0;

    public static final String MIGRATION_HISTORY_CORRELATION_ID = "migrationHistoryCorrelationId";

    /**
     * Not a compile-time constant. It is evaluated once at class initialisation, so every read
     * within one process returns the same id, and first use of Constants also initialises
     * BluePostBoxSdkUtils.
     */
    public static final String MIGRATION_REPORT_MESSAGE_ID = "Migration_Report_Message_ID_" + BluePostBoxSdkUtils.generateUniqueIdentifier();

    public static final String INTENT_ACTION_PROTECT_DATA = "protect_data";

}
