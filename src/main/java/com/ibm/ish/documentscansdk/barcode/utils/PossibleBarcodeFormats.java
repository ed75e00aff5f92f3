/*
 * Pairs each barcode format constant with a fixed integer code; getValue gives the code and
 * valueOf(int) turns a code back into its constant.
 */
package com.ibm.ish.documentscansdk.barcode.utils;

import java.util.Locale;

public enum PossibleBarcodeFormats {
    BarcodeFormat_BARCODE_CODE_39(2),
    BarcodeFormat_BARCODE_CODE_128(4),
    BarcodeFormat_BARCODE_DATA_MATRIX(5),
    BarcodeFormat_BARCODE_PDF_417(10),
    BarcodeFormat_BARCODE_QR_CODE(11);

    private int value;

    PossibleBarcodeFormats(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    /**
     * Searches the constants one by one; a code with no constant, such as 3, throws
     * IllegalArgumentException.
     */
    public static PossibleBarcodeFormats valueOf(int mValue){
        for (PossibleBarcodeFormats item : values()) {
            if (item.value == mValue) {
                return item;
            }
        }
        throw new IllegalArgumentException(
                String.format(
                    Locale.ENGLISH,
                        "Invalid PossibleBarcodeFormat: %d",
                        mValue
                )
        );
    }
}
