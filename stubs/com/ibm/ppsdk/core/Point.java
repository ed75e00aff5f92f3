/*
 * Replacement of com.ibm.ppsdk.core.Point (native photo-processing SDK): an OpenCV point.
 */
package com.ibm.ppsdk.core;

public class Point extends org.opencv.core.Point {

    public Point(double x, double y) {
        super(x, y);
    }
}
