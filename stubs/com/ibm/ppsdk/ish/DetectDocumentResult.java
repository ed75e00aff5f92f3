/*
 * Replacement of com.ibm.ppsdk.ish.DetectDocumentResult (native photo-processing SDK): the page
 * corners Ish.detectDocument found (none or four) and its hints for the live scan.
 */
package com.ibm.ppsdk.ish;

import com.ibm.ppsdk.core.MatOfPoint;

public class DetectDocumentResult {

    MatOfPoint corners = new MatOfPoint();
    boolean documentFound;
    boolean rotatePageOrDevice;
    boolean tooMuchPerspective;
    boolean zoomIn;
    boolean imageTooDark;

    public MatOfPoint get_corners() {
        return corners;
    }

    public boolean get_documentFound() {
        return documentFound;
    }

    public boolean get_rotatePageOrDevice() {
        return rotatePageOrDevice;
    }

    public boolean get_tooMuchPerspective() {
        return tooMuchPerspective;
    }

    public boolean get_zoomIn() {
        return zoomIn;
    }

    public boolean get_imageTooDark() {
        return imageTooDark;
    }
}
