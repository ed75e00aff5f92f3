/*
 * Declares the camera operations the live scan code drives: lifecycle, capture, torch and flash
 * control, plus preview dimensions, scaling and focal length queries.
 */
package de.valvono.ui.camera

import de.valvono.provider.liveScan.DSLiveScanProvider

interface LiveScanCamera {

    fun startCamera()

    fun stopCamera()

    fun takePicture()

    fun takePictureCancelled()

    fun enableTorch()

    fun disableTorch()

    fun setFlashMode(flashMode: DSLiveScanProvider.FlashMode)

    fun setCameraCallback(cameraCallback: LiveScanCameraCallback?)

    val previewWidth: Int

    val previewHeight: Int

    val previewScalingFactor: Float

    val focalLength: Double
}
