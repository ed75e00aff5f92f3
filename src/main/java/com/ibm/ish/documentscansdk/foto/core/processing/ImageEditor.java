/*
 * Crops the captured photo held in MemoryCache to a user-chosen quadrilateral and sends the
 * follow-up binarize or quantize step to a helper. cropImage takes the original photo as a bitmap,
 * decoding the stored bytes when no bitmap is cached. It converts the bitmap to a Mat, rotates it
 * by the photo's display rotation, keystones it to four corners, corrects orientation and stores
 * the result back on the captured photo. binarizeOrQuantizeImage only picks which helper callback
 * runs, based on the configured photo mode.
 */
package com.ibm.ish.documentscansdk.foto.core.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ish.imageprocessingsdk.ImageProcessing;
import com.ibm.ppsdk.core.CvType;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.ish.Ish;
import com.ibm.ppsdk.ish.Utils;

import java.util.List;

public class ImageEditor {

    private static final String TAG = ImageEditor.class.getSimpleName();
    private IImageEditorHelper imageEditorHelper;

    public ImageEditor(IImageEditorHelper imageCallback) {
        this.imageEditorHelper = imageCallback;
    }

    public void cropImage(List<android.graphics.Point> corners) {
        long timeStart = System.currentTimeMillis();
        Bitmap imageBitmap;
        if (MemoryCache.getCapturedPhoto().getOriginalPhotoAsBitmap() != null) {
            imageBitmap = MemoryCache.getCapturedPhoto().getOriginalPhotoAsBitmap();
        } else {
            imageBitmap = BitmapFactory.decodeByteArray(MemoryCache.getCapturedPhoto().getOriginalPhotoData(), 0, MemoryCache.getCapturedPhoto().getOriginalPhotoData().length);
        }


        Mat origImg = new Mat(imageBitmap.getHeight(), imageBitmap.getWidth(), CvType.CV_8UC3);
        Utils.bitmapToMat(imageBitmap, origImg);


        // Rotation happens before keystoning, so the corners are applied in the coordinate space
        // of the rotated image.
        rotateImage(MemoryCache.getCapturedPhoto().getDisplayRotation(), origImg);

        ImageProcessing imageProcessing = new ImageProcessing();
        Mat croppedImage = imageProcessing.keystoneImage(origImg, convertPointsToOCVPoints(corners));
        // The source Mat's native buffer is freed once keystoning has produced a separate Mat; the
        // cropped Mat is then handed to the captured photo.
        origImg.release();
        croppedImage = imageProcessing.correctOrientation(croppedImage);
        MemoryCache.getCapturedPhoto().setCroppedPhotoAsMat(croppedImage);

        LoggingUtil.debug(TAG, ".cropImage() imageBitmap took: " + (System.currentTimeMillis() - timeStart) + " ms.");
    }


    public void binarizeOrQuantizeImage() {
        if (DocumentScanSDKConfig.getPhotoMode() == PhotoMode.BLACK_AND_WHITE) {
            imageEditorHelper.binarizeImage();
        } else {
            imageEditorHelper.quantizeImage();
        }
    }


    /**
     * Clockwise and counter-clockwise values for the same turn share a case, for example 90 and
     * -270. Zero or any other value leaves the Mat unchanged.
     */
    private void rotateImage(int rotation, Mat source) {
        switch (rotation) {
            case 90:
            case -270:
                Ish.rotateMat(source, 1);
                break;
            case 270:
            case -90:
                Ish.rotateMat(source, 2);
                break;
            case 180:
            case -180:
                Ish.rotateMat(source, 3);
                break;
        }
    }


    private com.ibm.ppsdk.core.Point[] convertPointsToOCVPoints(List<android.graphics.Point> corners) {
        com.ibm.ppsdk.core.Point[] points = new com.ibm.ppsdk.core.Point[4];
        // Only the first four corners are read, and extra entries are ignored. A list with fewer
        // than four throws IndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            points[i] = new com.ibm.ppsdk.core.Point(corners.get(i).x, corners.get(i).y);
        }

        return points;
    }
}
