/*
 * Replacement of com.ibm.ppsdk.core.CvType (native photo-processing SDK): the OpenCV type codes.
 */
package com.ibm.ppsdk.core;

public final class CvType {

    public static final int CV_8UC1 = org.opencv.core.CvType.CV_8UC1;
    public static final int CV_8UC3 = org.opencv.core.CvType.CV_8UC3;

    private CvType() {
    }
}
