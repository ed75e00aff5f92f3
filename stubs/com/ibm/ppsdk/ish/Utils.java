/*
 * Replacement of com.ibm.ppsdk.ish.Utils, part of the native photo-processing SDK (com.ibm.ppsdk)
 * that no registry serves: loads the OpenCV natives of org.openpnp:opencv (linux x86_64 and
 * ARMv8 in its jar) and moves pixels between Bitmap and Mat through getPixels/setPixels.
 */
package com.ibm.ppsdk.ish;

import android.graphics.Bitmap;

import com.ibm.ppsdk.core.Mat;

import org.opencv.core.CvType;
import org.opencv.imgproc.Imgproc;

public final class Utils {

    private static boolean loaded;

    private Utils() {
    }

    /**
     * Loads the natives once for the class loader that holds these classes. The loader extracts
     * its own copy of the library, so another class loader in the same JVM (a test sandbox) can
     * load it too.
     */
    public static synchronized void loadNativeLibrary() {
        if (!loaded) {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        }
    }

    /** dst becomes an 8-bit RGBA Mat of the bitmap's size. */
    public static void bitmapToMat(Bitmap bitmap, Mat dst) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[4 * i] = (byte) (p >> 16);
            rgba[4 * i + 1] = (byte) (p >> 8);
            rgba[4 * i + 2] = (byte) p;
            rgba[4 * i + 3] = (byte) (p >>> 24);
        }
        dst.create(height, width, CvType.CV_8UC4);
        dst.put(0, 0, rgba);
    }

    /** Grey (1 channel), BGR (3) or RGBA (4) Mat into an ARGB bitmap of the same size. */
    public static void matToBitmap(Mat src, Bitmap bitmap) {
        Mat rgba = new Mat();
        if (src.channels() == 1) {
            Imgproc.cvtColor(src, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (src.channels() == 3) {
            Imgproc.cvtColor(src, rgba, Imgproc.COLOR_BGR2RGBA);
        } else {
            src.copyTo(rgba);
        }
        int width = rgba.cols();
        int height = rgba.rows();
        byte[] bytes = new byte[width * height * 4];
        rgba.get(0, 0, bytes);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (bytes[4 * i + 3] & 0xff) << 24 | (bytes[4 * i] & 0xff) << 16
                    | (bytes[4 * i + 1] & 0xff) << 8 | (bytes[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        rgba.release();
    }
}
