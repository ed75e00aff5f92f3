package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment;

/**
 * Interface for the response of Detect Document
 */
public interface IDetectDocumentResponse {
    /**
     * Receives one DetectDocumentResponse per detection result.
     */
    void onDetectDocumentResponse(DetectDocumentResponse response);
}
