/*
 * Turns an SDK photo into a plain object holding its id, its creation time formatted by timeToIso,
 * an optional Base64 PNG thumbnail and its attachment id.
 */
package com.galvotro.gesundheitsappsdk;

import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;

/**
 * POJO object of a photo.
 */
class ISHPhoto {
    private String objectType = "ISHPhoto";

    private int photoId;
    private String sentDate;
    private String thumbnail;
    private String image;
    /**
     * Stays 0 when the photo has no attachment.
     */
    private int attachmentId;

    ISHPhoto(Photo photo, boolean includeThumbnail) {
        this.photoId = photo.getId();
        this.sentDate = GesundheitsAppSDKUtils.timeToIso(photo.getCreationTime());
        // Without the flag, or with no bitmap, the thumbnail stays null, which AttachmentHandler
        // treats as needing a download.
        if (includeThumbnail) {
            this.thumbnail = GesundheitsAppSDKUtils.bitmapToBase64(photo.getThumbnail());
        }

        if (photo.getAttachment() != null) {
            this.attachmentId = photo.getAttachment().getId();
        }
    }

    String getThumbnail() {
        return thumbnail;
    }

    String getImage() {
        return image;
    }

    int getAttachmentId() {
        return attachmentId;
    }
}
