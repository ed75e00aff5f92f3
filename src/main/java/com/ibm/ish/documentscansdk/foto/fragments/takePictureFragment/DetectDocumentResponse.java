/*
 * Carries the outcome of one document detection pass: the detected corner points, the decoded
 * frame as a Mat and the live-scan result type. It is delivered through IDetectDocumentResponse.
 */
package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment;

import android.graphics.Point;

import com.ibm.ish.documentscansdk.foto.liveScan.LiveScanResultType;
import com.ibm.ppsdk.core.Mat;

import java.util.List;

/**
 * Response for Detect document
 */
class DetectDocumentResponse {

    private List<Point> detectedCorners;
    /**
     * Package-private setters mean only code in this package fills the response, and every field
     * stays null until it is set.
     */
    private Mat decodeFrameMat;
    private LiveScanResultType resultType;

    List<Point> getDetectedCorners() {
        return detectedCorners;
    }

    void setDetectedCorners(List<Point> detectedCorners) {
        this.detectedCorners = detectedCorners;
    }

    Mat getDecodeFrameMat() {
        return decodeFrameMat;
    }

    void setDecodeFrameMat(Mat decodeFrameMat) {
        this.decodeFrameMat = decodeFrameMat;
    }

    LiveScanResultType getResultType() {
        return resultType;
    }

    void setResultType(LiveScanResultType resultType) {
        this.resultType = resultType;
    }
}
