package com.ibm.ish.documentscansdk.foto.callbacks;

/**
 * Implemented by the host activity so the quality screen can restart capture.
 */
public interface IPictureCheckQualityFragmentCallback {

    /**
     * Reloads the take picture screen.
     */
    void reloadTakePictureScreen();
}
