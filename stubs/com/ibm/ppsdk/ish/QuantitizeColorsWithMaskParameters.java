/*
 * Replacement of com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters (native photo-processing
 * SDK): settings of Ish.quantitizeColorsWithMask.
 */
package com.ibm.ppsdk.ish;

public class QuantitizeColorsWithMaskParameters {

    /** Colours of the masked pixels; white is added for the rest. */
    int maxColors = 4;
}
