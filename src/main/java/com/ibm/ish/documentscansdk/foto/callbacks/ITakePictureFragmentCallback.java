package com.ibm.ish.documentscansdk.foto.callbacks;

import com.ibm.ish.documentscansdk.foto.core.camera.CapturedPhoto;

/**
 * Callback interface for {@link TakePictureFragment}.
 * Any Activity using {@link TakePictureFragment} should implement this interface.
 */
public interface ITakePictureFragmentCallback {

    /**
     * Called when a picture has been taken successfully.
     *
     * @param photoCaptured {@link CapturedPhoto}
     */
    void onPictureTaken(CapturedPhoto photoCaptured);

    /**
     * This method will get the submission photos count.
     */
    void getSubmissionPhotosCount();
}
