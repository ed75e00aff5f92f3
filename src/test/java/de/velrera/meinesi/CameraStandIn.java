package de.velrera.meinesi;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera stand-in of runs and tests: Robolectric's ShadowCamera, which focuses at once and takes {@link #jpeg}
 * as its picture (ShadowCamera's empty one while none is set).
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    /** The JPEG the next picture delivers. */
    public static byte[] jpeg;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        if (jpeg == null) {
            super.takePicture(shutter, raw, jpegCallback);
            return;
        }
        jpegCallback.onPictureTaken(jpeg, camera);
    }
}
