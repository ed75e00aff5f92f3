package com.ibm.ish.documentscansdk.utils;

/**
 * Class used for containing remote errors from server
 */
public class DocumentScanSDKErrors {

    // Error Code thrown by server when barcode cannot be recognised
    public static final int BARCODE_UNKNOWN_ERROR_CODE = 4002;

    // Error Code thrown by server when barcode has been already been scanned
    public static final int BARCODE_ALREADY_SCANNED_ERROR_CODE = 4003;

    // Error Code thrown by server when page has been not been allowed
    public static final int PAGE_NOT_ALLOWED_ERROR_CODE = 4004;

    // Error Code thrown by server when barcode is not valid
    public static final int EP_LENGTH_INCORRECT_ERROR_CODE = 4005;

    // Error Code thrown by server when barcode does not match (i.e barcode has been taken from an already scanned document)
    public static final int BARCODE_MISMATCH_ERROR_CODE = 4006;

    // Error code thrown by the server when maximum size of the attachments is reached.
    public static final int SUBMISSION_SIZE_LIMIT_EXCEEDED_ERROR_CODE = 4011;
}
