package com.ibm.ish.documentscansdk;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

/**
 * The camera for the tests: Robolectric's camera that hands out a given JPEG when a picture is
 * taken and feeds given NV21 frames into the buffer the app registered.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    static byte[] picture;
    static volatile CameraStandIn latest;

    @RealObject
    Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        latest = this;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        jpeg.onPictureTaken(picture.clone(), camera);
    }

    /** Writes the frame into the last buffer the app added and delivers it. */
    void feed(byte[] nv21) {
        List<byte[]> buffers = getAddedCallbackBuffers();
        byte[] buffer = buffers.get(buffers.size() - 1);
        System.arraycopy(nv21, 0, buffer, 0, nv21.length);
        invokePreviewCallback(buffer);
    }

    void focused(boolean success) {
        invokeAutoFocusCallback(success, camera);
    }
}
