package com.ibm.ish.documentscansdk.foto.core.camera

import android.graphics.Bitmap
import com.ibm.ppsdk.core.Mat

/**
 * An interface which defines the data of a captured photo and its processed variants.
 */
interface ICapturedPhoto {
    val originalPhotoAsBitmap: Bitmap?
    val originalPhotoData: ByteArray?
    var croppedPhotoAsMat: Mat
    /**
     * indexedPhoto and indexedPhotoColors are filled by quantizeImage, and binarizedPhoto by
     * binarizeImage.
     */
    var indexedPhoto: Bitmap?
    var indexedPhotoColors : Bitmap?
    var binarizedPhoto : Bitmap?
    var pdfData : ByteArray?
    val displayRotation: Int
    fun clearOriginalPhotoData()
}
