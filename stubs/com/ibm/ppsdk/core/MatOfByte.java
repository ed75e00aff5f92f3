/*
 * Replacement of com.ibm.ppsdk.core.MatOfByte (native photo-processing SDK): an OpenCV byte
 * vector, used for encoded PNG and PDF data.
 */
package com.ibm.ppsdk.core;

import com.ibm.ppsdk.ish.Utils;

public class MatOfByte extends org.opencv.core.MatOfByte {

    static {
        Utils.loadNativeLibrary();
    }

    public MatOfByte() {
        super();
    }

    public MatOfByte(byte... data) {
        super(data);
    }
}
