package de.velrera.meinesi;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * The camera stand-in of runs and tests: Robolectric's ShadowCamera, which focuses at once and takes {@link #jpeg}
 * as its picture (ShadowCamera's empty one while none is set), and shows an image in its preview frames.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    /** The JPEG the next picture delivers. */
    public static byte[] jpeg;

    /** The camera whose preview runs. */
    public static volatile CameraStandIn latest;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        latest = this;
    }

    /** Delivers the image as an NV21 preview frame in the last buffer the app added, scaled to the preview size. */
    public void show(BufferedImage image) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage scaled = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        scaled.createGraphics().drawImage(image, 0, 0, size.width, size.height, null);
        List<byte[]> buffers = getAddedCallbackBuffers();
        byte[] frame = buffers.get(buffers.size() - 1);
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int rgb = scaled.getRGB(x, y);
                frame[y * size.width + x] = (byte) (((rgb >> 16 & 0xFF) * 299 + (rgb >> 8 & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000);
            }
        }
        invokePreviewCallback(frame);
    }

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
