/*
 * Runs document detection with two preset parameter sets: one returns the full detection result,
 * the other only the corner points.
 */
package com.ibm.ish.imageprocessingsdk;

import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.core.Point;
import com.ibm.ppsdk.ish.DetectDocumentParameters;
import com.ibm.ppsdk.ish.DetectDocumentResult;
import com.ibm.ppsdk.ish.Ish;

class ImageProcessingHelper {

    /**
     * Uses a resize resolution of 100000, half that of detectDocumentCorners, with rotate set to 0
     * and timing logs off.
     */
    static DetectDocumentResult detectDocumentForResult(Mat mat) {
        DetectDocumentParameters parameters = new DetectDocumentParameters();
        parameters.set_resize_resolution(100000);
        parameters.set_rotate(0);
        parameters.set_logTimes(false);
        return Ish.detectDocument(mat, parameters);
    }

    /**
     * Returns null rather than an empty array when the result has no corners or an empty corner
     * set, so callers must check for null.
     */
    static Point[] detectDocumentCorners(Mat mat) {
        DetectDocumentParameters parameters = new DetectDocumentParameters();
        parameters.set_resize_resolution(200000);
        parameters.set_rotate(0);
        parameters.set_logTimes(true);
        DetectDocumentResult detectedCorners = Ish.detectDocument(mat, parameters);
        return detectedCorners.get_corners() != null && !detectedCorners.get_corners().empty() ? detectedCorners.get_corners().toArray() : null;
    }
}
