/*
 * Lists the image treatments a captured picture can be processed with.
 */
package com.ibm.ish.documentscansdk.foto.modes;

public enum PhotoMode {
    BLACK_AND_WHITE,
    EXTRACT_COLOR_TEXT,
    ENHANCE_COLOR_DOC,
    ORIGINAL
}
