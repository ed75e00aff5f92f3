/*
 * Replacement of com.ibm.ppsdk.ish.Barcode (native photo-processing SDK): one barcode that
 * Ish.readBarcodes decoded.
 */
package com.ibm.ppsdk.ish;

public class Barcode {

    private final String text;

    Barcode(String text) {
        this.text = text;
    }

    public String get_text() {
        return text;
    }
}
