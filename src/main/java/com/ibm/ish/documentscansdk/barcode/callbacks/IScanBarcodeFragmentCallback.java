/*
 * Host hooks for detected barcode texts and for save requests.
 */
package com.ibm.ish.documentscansdk.barcode.callbacks;

import java.util.List;

public interface IScanBarcodeFragmentCallback {

    void decodeBarcodes(List<String> barcodes);

    void saveBarcodeIfNeeded();

}
