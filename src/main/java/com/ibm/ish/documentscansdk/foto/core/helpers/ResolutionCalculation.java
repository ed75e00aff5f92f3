/*
 * Works out how the camera image fits the display: the scale factor, whether the unused band lies
 * top and bottom or left and right, and its size. init must run before the getters, which
 * otherwise return zeros. calculateFactorSize sets marginType as a side effect, and the margin
 * formula chosen afterwards depends on it. calculateScreenContainer does not use this state.
 */
package com.ibm.ish.documentscansdk.foto.core.helpers;

import android.graphics.Rect;

public class ResolutionCalculation {
    private static ResolutionCalculation resolutionCalculation;

    private float factorSize;
    private float marginSize;
    private int marginType;

    public static ResolutionCalculation getInstance() {

        if (resolutionCalculation == null)
            resolutionCalculation = new ResolutionCalculation();
        return resolutionCalculation;
    }

    private ResolutionCalculation() {

    }

    public void init(int cameraHeight, int displayHeight, int cameraWidth, int displayWidth) {
        getShownImageDimensions(cameraHeight, displayHeight, cameraWidth, displayWidth);
    }


    private void getShownImageDimensions(int cameraHeight, int displayHeight, int cameraWidth, int displayWidth) {

        // get image dimensions
        factorSize = calculateFactorSize(cameraHeight, displayHeight, cameraWidth, displayWidth);

        //get margin and type -> 1=left to right 0=top to bottom
        if (marginType == 0) {
            // Example: a display 1080 wide by 1920 high and a camera 1080 by 1440 give ratios
            // 0.5625 and 0.75, so type 0, factor 0.75 and margin (1920 - 1440) / 2 = 240.
            marginSize = ((displayHeight - ((float) displayWidth / (float) factorSize))) / 2;
        } else {
            marginSize = ((cameraHeight - ((float) cameraWidth / factorSize)) / 2);
        }
    }

    /**
     * Returns the larger width-to-height ratio; type 1 when the display's is larger, type 0
     * otherwise, including equal ratios.
     */
    private float calculateFactorSize(int cameraHeight, int displayHeight, int cameraWidth, int displayWidth) {

        float screenRatio;
        float cameraRatio;

        screenRatio = (float) displayWidth / (float) displayHeight;
        cameraRatio = (float) cameraWidth / (float) cameraHeight;

        if (screenRatio > cameraRatio)
            marginType = 1;  //left to right
        else {
            marginType = 0;//top to bottom
            screenRatio = cameraRatio;
        }

        return screenRatio;

    }

    public Rect calculateScreenContainer(int cameraHeight, int displayHeight, int cameraWidth, int displayWidth) {
        int newCameraHeight;
        int newCameraWidth;
        int differenceHeight;
        int differenceWidth;
        float screenRatio = (float) displayWidth / (float) displayHeight;
        float cameraRatio = (float) cameraWidth / (float) cameraHeight;

        if (!(screenRatio >= cameraRatio))
            screenRatio = cameraRatio;

        // With a display 1080 by 1920 and a camera 1080 by 1440 the ratio is 0.75. Both new sizes
        // are 1440 and the differences are 0 and 480, so type 1 and the rect is (240, 0, 1680,
        // 1440).
        newCameraHeight = (int) ((float) cameraWidth / screenRatio);
        newCameraWidth = (int) ((float) displayWidth / screenRatio);
        differenceHeight = cameraHeight - newCameraHeight;
        differenceWidth = displayHeight - newCameraWidth;
        int type;

        if (differenceHeight > differenceWidth)  //top to bottom
            type = 0;
        else  //left to right
            type = 1;

        Rect displayAreaRect = new Rect();

        if (type == 0) {
            displayAreaRect.set(0, differenceHeight / 2, displayHeight, cameraHeight - (differenceHeight / 2));
        } else {
            displayAreaRect.set(differenceWidth / 2, 0, displayHeight - (differenceWidth / 2), cameraHeight);
        }

        return displayAreaRect;
    }

    /**
     * Drops only the shared reference; the next getInstance builds a fresh object with zeroed
     * fields, while existing holders keep the old one.
     */
    public void destroy() {
        resolutionCalculation = null;
    }

    public float getFactorSize() {
        return factorSize;
    }

    public float getMarginSize() {

        return marginSize;
    }

    public int getMarginType() {
        return marginType;
    }
}
