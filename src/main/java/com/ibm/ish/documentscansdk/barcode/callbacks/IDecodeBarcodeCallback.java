package com.ibm.ish.documentscansdk.barcode.callbacks;

import com.ibm.ish.documentscansdk.barcode.utils.BarcodeTypeSDK;

/**
 * Interface used to identify the type of the given barcode text
 */
public interface IDecodeBarcodeCallback {

    /**
     * Returns the barcode type for one decoded text.
     */
    BarcodeTypeSDK onDecode(String barcode);
}
