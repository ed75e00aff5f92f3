/*
 * Replacement of com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters (native photo-processing
 * SDK): settings of Ish.quantitizeColorsForSegmentedDocument.
 */
package com.ibm.ppsdk.ish;

public class QuantitizeColorsForSegDocParameters {

    int maxColors = 8;
}
