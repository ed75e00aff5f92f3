/*
 * Maps each output format to its MIME type string, which getValue returns.
 */
package com.ibm.ish.documentscansdk.foto.modes;

public enum PhotoFormat {

    PNG("image/png"), JPEG("image/jpeg"), PDF("application/pdf");

    private String value;

    PhotoFormat(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
