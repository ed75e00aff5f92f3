/*
 * Holds a scanned image's bytes and an optional thumbnail; the one-argument constructor leaves the
 * thumbnail null.
 */
package com.galvotro.gesundheitsappsdk;

public class ScannedDocument {

    private byte[] image;
    private byte[] thumbnail;

    public ScannedDocument(byte[] image) {
        this(image, null);
    }

    public ScannedDocument(byte[] image, byte[] thumbnail) {
        this.image = image;
        this.thumbnail = thumbnail;
    }

    public byte[] getImage() {
        return image;
    }
}
