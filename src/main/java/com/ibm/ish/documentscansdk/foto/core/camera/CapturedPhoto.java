/*
 * Holds one captured picture as its raw bytes and display rotation, plus the derived forms that
 * other code stores on it: binarized, indexed, index-colour bitmaps, a cropped Mat and PDF bytes.
 * Each derived field stays null until its setter is called. The decoded original bitmap is filled
 * in asynchronously, so callers can see null from getOriginalPhotoAsBitmap right after
 * construction.
 */
package com.ibm.ish.documentscansdk.foto.core.camera;

import android.graphics.Bitmap;

import com.ibm.ish.documentscansdk.foto.core.helpers.CreateBitmapFromBytesTask;
import com.ibm.ppsdk.core.Mat;

public class CapturedPhoto implements ICapturedPhoto {

    private byte[] originalPhotoData;
    private int displayRotation;
    private Bitmap originalPhotoAsBitmap;
    private Bitmap binarizedPhoto;
    private Bitmap indexedPhoto;
    private Mat croppedPhotoAsMat;
    private Bitmap indexedPhotoColors;
    private byte[] pdfData;

    public CapturedPhoto(byte[] photoData, int displayRotation) {
        this.displayRotation = displayRotation;
        // Keeps the caller's array reference as is, so later changes to that array show up in
        // getOriginalPhotoData.
        this.originalPhotoData = photoData;

        // The bitmap field is assigned only in the task's onPostExecute callback, so it stays null
        // until that callback has run.
        new CreateBitmapFromBytesTask(photoData) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                originalPhotoAsBitmap = bitmap;
            }
        }.execute();
    }

    @Override
    public byte[] getOriginalPhotoData() {
        return originalPhotoData;
    }

    @Override
    public Bitmap getOriginalPhotoAsBitmap() {
        return originalPhotoAsBitmap;
    }

    @Override
    public int getDisplayRotation() {
        return  displayRotation;
    }

    @Override
    public void setBinarizedPhoto(Bitmap binarizedPhoto) {
        this.binarizedPhoto = binarizedPhoto;
    }

    @Override
    public Bitmap getBinarizedPhoto() {
        return binarizedPhoto;
    }

    @Override
    public Bitmap getIndexedPhoto() {
        return indexedPhoto;
    }

    @Override
    public void setIndexedPhoto(Bitmap indexedPhoto) {
        this.indexedPhoto = indexedPhoto;
    }

    @Override
    public Mat getCroppedPhotoAsMat(){
        return croppedPhotoAsMat;
    }

    @Override
    public void setCroppedPhotoAsMat(Mat croppedPhotoAsMat) {
        this.croppedPhotoAsMat = croppedPhotoAsMat;
    }

    @Override
    public Bitmap getIndexedPhotoColors() {
        return indexedPhotoColors;
    }

    @Override
    public void setIndexedPhotoColors(Bitmap indexedPhotoColors){
       this.indexedPhotoColors = indexedPhotoColors;
    }

    /**
     * Drops only the byte array reference; the decoded bitmap and all derived forms remain
     * available.
     */
    @Override
    public void clearOriginalPhotoData() {
        this.originalPhotoData = null;
    }

    @Override
    public byte[] getPdfData() {
        return pdfData;
    }

    @Override
    public void setPdfData(byte[] pdfData) {
        this.pdfData = pdfData;
    }
}
