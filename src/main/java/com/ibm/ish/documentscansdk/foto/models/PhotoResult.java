/*
 * Holds one captured picture as raw bytes, together with the processing mode and output format
 * chosen for it, all set and read through plain accessors.
 */
package com.ibm.ish.documentscansdk.foto.models;

import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;

public class PhotoResult {

    private byte[] photo;
    private PhotoMode photoConfiguration;
    private PhotoFormat photoFormat;

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(final byte[] photo) {
        this.photo = photo;
    }

    public PhotoMode getPhotoConfiguration() {
        return photoConfiguration;
    }

    public void setPhotoConfiguration(final PhotoMode photoConfiguration) {
        this.photoConfiguration = photoConfiguration;
    }

    public void setPhotoFormat(final PhotoFormat photoFormat) {
        this.photoFormat = photoFormat;
    }

    public PhotoFormat getPhotoFormat() {
        return photoFormat;
    }

    /**
     * Drops only the image bytes so the array can be released. Mode and format stay set, and
     * getPhoto returns null until setPhoto is called again.
     */
    public void clear() {
        photo = null;
    }
}
