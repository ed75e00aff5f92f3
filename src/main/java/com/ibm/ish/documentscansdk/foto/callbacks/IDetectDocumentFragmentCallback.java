package com.ibm.ish.documentscansdk.foto.callbacks;

/**
 * Interface to handle detections of blur and empty document when DetectDocumentFragment is using.
 */
public interface IDetectDocumentFragmentCallback {

    /**
     * Method used for checking quality of pictures
     *
     * @param isBlurred whether or not the document is blurred
     * @param hasNoText whether or not the document contains no text
     */
    void onDocumentBinarized(boolean isBlurred, boolean hasNoText);
}
