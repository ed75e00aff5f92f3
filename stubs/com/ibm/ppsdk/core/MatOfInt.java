/*
 * Replacement of com.ibm.ppsdk.core.MatOfInt (native photo-processing SDK): an OpenCV int vector.
 */
package com.ibm.ppsdk.core;

import com.ibm.ppsdk.ish.Utils;

public class MatOfInt extends org.opencv.core.MatOfInt {

    static {
        Utils.loadNativeLibrary();
    }

    public MatOfInt(int... values) {
        super(values);
    }
}
