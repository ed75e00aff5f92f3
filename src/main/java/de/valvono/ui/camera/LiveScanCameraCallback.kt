/*
 * Receives camera lifecycle, flash and capture events; the preview path asks
 * isAcceptingPreviewImages before it converts a frame and passes it to onProcessedPreviewImage.
 */
package de.valvono.ui.camera

import android.graphics.Bitmap

import de.valvono.provider.liveScan.DSLiveScanProvider

interface LiveScanCameraCallback {

    fun onStartingCamera()

    fun isAcceptingPreviewImages(): Boolean

    fun onCameraStarted()

    fun onCameraStopped()

    fun onFlashChanged(flashMode: DSLiveScanProvider.FlashMode)

    fun onTakingPicture()

    fun onProcessingPicture()

    fun onProcessedPreviewImage(convertedImage: Bitmap)

    fun onPictureTaken(bitmap: Bitmap)
}
