/*
 * Replacement of com.ibm.ppsdk.core.MatOfPoint (native photo-processing SDK): an OpenCV vector of
 * integer points, such as the four corners of a page.
 */
package com.ibm.ppsdk.core;

import com.ibm.ppsdk.ish.Utils;

public class MatOfPoint extends org.opencv.core.MatOfPoint {

    static {
        Utils.loadNativeLibrary();
    }

    public MatOfPoint(Point... points) {
        super(points);
    }

    @Override
    public Point[] toArray() {
        org.opencv.core.Point[] points = super.toArray();
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new Point(points[i].x, points[i].y);
        }
        return result;
    }
}
