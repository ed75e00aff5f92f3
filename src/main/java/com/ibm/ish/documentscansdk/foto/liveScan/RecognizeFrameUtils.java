/*
 * Converts raw NV21 preview bytes into a BGR Mat, then rotates it in place for the current screen
 * rotation. The caller owns the returned Mat and must release it.
 */
package com.ibm.ish.documentscansdk.foto.liveScan;

import com.ibm.ish.documentscansdk.foto.core.camera.CameraUtils;
import com.ibm.ppsdk.core.CvType;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.ish.Ish;

public class RecognizeFrameUtils
{

    public static Mat decodeFrameMat(int screenRotation, int width, int height, byte[] frameData)
    {
        Mat destination = new Mat();
        // NV21 frame: full-height luma plane followed by half-height chroma plane
        Mat source = new Mat(height + (height / 2), width, CvType.CV_8UC1);
        source.put(0, 0, frameData);

        Ish.cvtColor_YUV2BGR_NV21(source, destination);

        int rotation = CameraUtils.getInstance().getDisplayOrientation(screenRotation, 0);
        // rotateMat changes destination in place, so the rotated Mat is what gets returned.
        rotateMat(destination, rotation);
        source.release();
        return destination;
    }

    private static void rotateMat(Mat img, int rotation)
    {
        // Equivalent positive and negative angles map to the same rotation code; 0 and any other
        // value leave the image as it is.
        switch (rotation)
        {
            case 90:
            case -270:
                Ish.rotateMat(img, 1);
                break;
            case 270:
            case -90:
                Ish.rotateMat(img, 2);
                break;
            case 180:
            case -180:
                Ish.rotateMat(img, 3);
                break;
            case 0:
                break;
        }
    }
}
