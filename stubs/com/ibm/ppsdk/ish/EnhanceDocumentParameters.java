/*
 * Replacement of com.ibm.ppsdk.ish.EnhanceDocumentParameters (native photo-processing SDK):
 * settings of Ish.enhanceColorDocument and Ish.extractColorText.
 */
package com.ibm.ppsdk.ish;

public class EnhanceDocumentParameters {

    /** Strokes thinner than this share of the longer page side count as text. */
    double strokeShare = 1 / 40.0;
    /** Least colour difference from the background (0-255) that counts as text. */
    int minTextContrast = 40;
    boolean forPDF;

    /** The caller tells whether a PDF will be made from the result; kept, the results do not depend on it. */
    public void set_forPDF(boolean pdf) {
        forPDF = pdf;
    }
}
