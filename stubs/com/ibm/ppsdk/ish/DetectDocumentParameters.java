/*
 * Replacement of com.ibm.ppsdk.ish.DetectDocumentParameters (native photo-processing SDK):
 * settings of Ish.detectDocument.
 */
package com.ibm.ppsdk.ish;

public class DetectDocumentParameters {

    int resizeResolution = 200000;
    int rotate;
    boolean logTimes;

    /** Detection works on a copy scaled down to about this many pixels. */
    public void set_resize_resolution(int pixels) {
        resizeResolution = pixels;
    }

    /** Rotation code of Ish.rotateMat applied to the frame before detection (0: none). */
    public void set_rotate(int code) {
        rotate = code;
    }

    public void set_logTimes(boolean log) {
        logTimes = log;
    }
}
