/*
 * Saves the ea and ep values, reporting the result through IBarcodeSavedCallback.
 */
package com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks;

public interface ISaveBarcodeCallback {

    void saveBarcode(String ea, String ep, IBarcodeSavedCallback barcodeSavedCallback);
}
