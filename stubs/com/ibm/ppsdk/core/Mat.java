/*
 * Replacement of com.ibm.ppsdk.core.Mat, the image matrix of the native photo-processing SDK
 * (com.ibm.ppsdk) that no registry serves. It is an OpenCV matrix (org.openpnp:opencv).
 */
package com.ibm.ppsdk.core;

import com.ibm.ppsdk.ish.Utils;

import java.nio.ByteBuffer;

public class Mat extends org.opencv.core.Mat {

    static {
        Utils.loadNativeLibrary();
    }

    public Mat() {
        super();
    }

    public Mat(int rows, int cols, int type) {
        super(rows, cols, type);
    }

    /**
     * Copies the frame out of the buffer: camera buffers are heap buffers here, which OpenCV
     * cannot wrap.
     */
    public Mat(int rows, int cols, int type, ByteBuffer data) {
        super(rows, cols, type);
        byte[] bytes = new byte[(int) (total() * elemSize())];
        ByteBuffer source = data.duplicate();
        source.clear();
        source.get(bytes, 0, Math.min(bytes.length, source.remaining()));
        put(0, 0, bytes);
    }
}
