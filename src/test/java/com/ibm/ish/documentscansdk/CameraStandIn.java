package com.ibm.ish.documentscansdk;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * The camera of tests and runs: Robolectric's camera, which holds each autofocus request until {@link #focused}
 * answers it, hands out {@link #picture} when a picture is taken (ShadowCamera's empty one while none is set) and
 * shows an image in its preview frames.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    /** The JPEG the next picture delivers. */
    public static byte[] picture;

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

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        jpeg.onPictureTaken(picture.clone(), camera);
    }

    /**
     * Delivers the image as an NV21 preview frame (its luma, neutral chroma) in the last buffer the app added, scaled
     * to the preview size.
     */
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

    /** Answers the autofocus request. */
    public void focused(boolean success) {
        invokeAutoFocusCallback(success, camera);
    }
}
