/*
 * Declares the camera operations used by the capture code: opening and closing, taking a picture
 * through a callback, preview buffer and frame handler, preview size, focus, and flash modes.
 */
package com.ibm.ish.documentscansdk.foto.core.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import com.ibm.ish.documentscansdk.foto.core.callbacks.IPictureCallback;

import java.nio.ByteBuffer;

public interface ICameraControl {

    boolean openCamera();

    void closeCamera();

    void takePicture(IPictureCallback pictureCallback);

    void setPreviewCameraBuffer(ByteBuffer byffer);

    void setPreviewCallbackHandler(Camera.PreviewCallback previewCallback);

    Camera.Size getCameraPreviewSize();

    void autoFocus(AutoFocusCallback autoFocusCallback);

    String getFocusMode();

    void setFocusOnTouch(Rect tapRect);

    void setFlashAuto();

    void setFlashOff();

    void setFlashOn();

    void setFlashTorch();

    void setFlashModeFromCache();

    /**
     * Passed to autoFocus; the implementation reports through it whether focusing succeeded.
     */
    interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }
}
