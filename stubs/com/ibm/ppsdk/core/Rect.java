/*
 * Replacement of com.ibm.ppsdk.core.Rect (native photo-processing SDK): an OpenCV rectangle.
 */
package com.ibm.ppsdk.core;

public class Rect extends org.opencv.core.Rect {

    public Rect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
