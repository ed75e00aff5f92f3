package com.ibm.ish.documentscansdk.error;

/**
 * An error handed back to the SDK by the host when saving a picture or a barcode pair fails.
 */
public class DocumentScanSDKError extends Exception {

    private final int errorCode;
    private final String errorMessage;

    public DocumentScanSDKError(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
