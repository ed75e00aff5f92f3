/*
 * Passes a PhotoResult to be saved and reports the outcome to the given callback.
 */
package com.ibm.ish.documentscansdk.foto.savePicture;

import com.ibm.ish.documentscansdk.foto.models.PhotoResult;

public interface ISavePictureCallback {

    void savePicture(PhotoResult photoResult, IPictureSavedCallback callback);
}
