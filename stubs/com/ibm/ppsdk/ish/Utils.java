/*
 * Replacement of com.ibm.ppsdk.ish.Utils, part of the native photo-processing SDK (com.ibm.ppsdk)
 * that no registry serves: loads the OpenCV natives of org.openpnp:opencv (linux x86_64 and
 * ARMv8 in its jar) and moves pixels between Bitmap and Mat through org.opencv.android.Utils.
 */
package com.ibm.ppsdk.ish;

import android.graphics.Bitmap;

import com.ibm.ppsdk.core.Mat;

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
        org.opencv.android.Utils.bitmapToMat(bitmap, dst);
    }

    /** Grey (1 channel), BGR (3) or RGBA (4) Mat into an ARGB bitmap of the same size. */
    public static void matToBitmap(Mat src, Bitmap bitmap) {
        if (src.channels() != 3) {
            org.opencv.android.Utils.matToBitmap(src, bitmap);
            return;
        }
        Mat rgb = new Mat();
        Imgproc.cvtColor(src, rgb, Imgproc.COLOR_BGR2RGB);
        org.opencv.android.Utils.matToBitmap(rgb, bitmap);
        rgb.release();
    }
}
