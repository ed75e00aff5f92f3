/*
 * Receives a save's outcome: success, or failure with an SDK error.
 */
package com.ibm.ish.documentscansdk.foto.savePicture;

import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;

public interface IPictureSavedCallback {

    void onSuccess();
    void onFailure(DocumentScanSDKError error);

}
