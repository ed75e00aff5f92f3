/*
 * Reports a barcode save's outcome: success, or failure carrying an SDK error.
 */
package com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks;

import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;

public interface IBarcodeSavedCallback {
    void onSuccess();

    void onFailure(DocumentScanSDKError ex);
}
