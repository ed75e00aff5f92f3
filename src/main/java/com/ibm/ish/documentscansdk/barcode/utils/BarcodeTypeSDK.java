/*
 * Three barcode type constants, EA, EP and UNKNOWN, carrying no data.
 */
package com.ibm.ish.documentscansdk.barcode.utils;

public enum BarcodeTypeSDK {
    EA,
    EP,
    UNKNOWN
}
