/*
 * Turns raw camera frame bytes into rotated bitmaps, maps the provider's flash modes to camera
 * parameter strings, and picks camera sizes and the back camera through the
 * android.hardware.Camera API. BitmapConverter compresses a frame to JPEG in memory, decodes it
 * into a bitmap, then rotates it by the angle that CameraHelper works out for the back camera.
 * CameraHelper finds that camera by scanning the cameras' facing values in index order and reads
 * its sensor orientation. Failures to encode or to read camera info are logged and not rethrown.
 */
package de.valvono.ui.camera.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.util.Log

import de.valvono.provider.liveScan.DSLiveScanProvider
import de.valvono.utils.DSConstants
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSUiUtils

import java.io.ByteArrayOutputStream
import java.util.Collections

import org.slf4j.Logger

/**
 * Utility functions for live scan
 */
object AndroidLiveScanUtil {

    private val LOG: Logger = DSLogUtils.getLogger(AndroidLiveScanUtil::class.java)

    object FlashModeConverter {

        // The when covers every FlashMode value, so adding a value to that enum stops this from
        // compiling until it is mapped here.
        fun convertToCameraParameter(flashMode: DSLiveScanProvider.FlashMode): String {
            return when (flashMode) {
                DSLiveScanProvider.FlashMode.FLASH_OFF -> Camera.Parameters.FLASH_MODE_OFF
                DSLiveScanProvider.FlashMode.FLASH_ON -> Camera.Parameters.FLASH_MODE_ON
                DSLiveScanProvider.FlashMode.FLASH_AUTO -> Camera.Parameters.FLASH_MODE_AUTO
            }
        }
    }

    object BitmapConverter {

        /**
         * JPEG quality from 0 to 100, passed to compressToJpeg.
         */
        private val jpegQuality = 90
        private val yuvImageFormat = 17

        /**
         * Converts the [imageData] into a [ByteArray] of a JPEG image and creates a bitmap from it.
         */
        fun convertImage(imageData: ByteArray, width: Int, height: Int): Bitmap? =
            convertToYuvImage(imageData, width, height)?.let { yuvImage ->

                val bitmap = BitmapFactory.decodeByteArray(yuvImage, 0, yuvImage.size)
                // Each frame queries camera info again to get the rotation angle, so the bitmap
                // ends up in display orientation rather than sensor orientation.
                DSUiUtils.rotateBitmap(bitmap, CameraHelper.getCameraDisplayOrientationAngleForBackCamera())
            }


        private fun convertToYuvImage(data: ByteArray, width: Int, height: Int): ByteArray? {

            val image = YuvImage(data, yuvImageFormat, width, height, null)
            val out = ByteArrayOutputStream()
            // The whole frame is compressed, since the crop rectangle spans 0,0 to width,height;
            // the returned bytes are JPEG, not YUV.
            image.compressToJpeg(Rect(0, 0, width, height), jpegQuality, out)


            // Stays null if flushing or copying the stream throws, and convertImage then returns
            // null instead of a bitmap.
            var bytes: ByteArray? = null
            try {
                out.flush()
                bytes = out.toByteArray()
                out.close()
            } catch (e: Exception) {
                Log.e(javaClass.name, "could not convert outputstream to bytes: " + e.message)
            }

            return bytes
        }
    }

    object CameraHelper {

        /**
         * Returns the largest predefined size for the given aspect ratio.
         */
        @Suppress("MagicNumber")
        fun getLargestSizeForRatio(sizes: MutableList<Camera.Size>, ratio: Double): Camera.Size {
            // largest sizes first
            Collections.sort(sizes) { lhs, rhs -> rhs.width * rhs.height - lhs.width * lhs.height }

            // Because the list was just sorted largest first, the first size within 0.05 of the
            // ratio is the largest match; for ratio 1.778, 1920x1080 (1.778) matches while
            // 1440x1080 (1.333) does not.
            var pictureSize: Camera.Size? = null
            for (size in sizes) {
                if (Math.abs(size.width.toDouble() / size.height - ratio) < 0.05) {
                    pictureSize = size
                    break
                }
            }

            if (pictureSize == null) {
                LOG.warn("Found no preview size for aspect ratio: $ratio")
                // With no match, this falls back to the largest size overall; an empty list throws
                // here.
                pictureSize = sizes[0]
            } else {
                LOG.info(
                    "Requested picture size. Actual picture size: ${pictureSize.width}/${pictureSize.height}" +
                        "(${pictureSize.width.toFloat() / pictureSize.height})"
                )
            }

            return pictureSize
        }

        /**
         * Picks the size whose summed width and height distance from the requested dimensions is
         * smallest; on a tie the earlier entry in the list wins.
         */
        fun getOptimalPreviewSize(sizes: List<Camera.Size>, height: Int, width: Int): Camera.Size {
            var height = height
            var width = width
            var result = sizes[0]

            if (!DSConstants.isLandscape()) {
                // Outside landscape, height and width trade places so they are compared in the
                // sizes' own orientation; for example, 1080 by 1920 becomes 1920 by 1080.
                height = width.also { width = height }
            }

            var lastTolerance = Integer.MAX_VALUE
            for (size in sizes) {
                var tolerance = calculateTolerance(height, width, size)
                if (tolerance < 0) {
                    tolerance *= -1
                }
                if (tolerance < lastTolerance) {
                    result = size
                    lastTolerance = tolerance
                }
            }

            return result
        }

        private fun calculateTolerance(wrappedHeight: Int, wrappedWidth: Int, size: Camera.Size): Int {
            // This is the sum of the absolute height and width differences. Example: 1280x720
            // against 1920x1080 gives 360 + 640 = 1000.
            return Math.abs(size.height - wrappedHeight) + Math.abs(size.width - wrappedWidth)
        }

        /**
         * Returns the camera ID for a camera type.
         */
        fun getCameraIdForCameraType(cameraType: Int): Int {
            // Stays -1 when no camera reports the requested facing value; otherwise it is the
            // lowest matching index.
            var requestedCameraId = -1
            val cameraCount = Camera.getNumberOfCameras()
            for (camIdx in 0 until cameraCount) {
                if (getCameraInfo(camIdx).facing == cameraType) {
                    requestedCameraId = camIdx
                    break
                }
            }
            return requestedCameraId
        }

        fun getCameraInfo(cameraID: Int): Camera.CameraInfo {
            val cameraInfo = Camera.CameraInfo()
            try {
                Camera.getCameraInfo(cameraID, cameraInfo)
            } catch (e: RuntimeException) {
                // On failure the freshly constructed CameraInfo is still returned, holding its
                // default field values.
                LOG.error("cannot get camera info = " + e.message)
            }

            return cameraInfo
        }

        /**
         * Returns the calculated display orientation angle for the back camera.
         */
        fun getCameraDisplayOrientationAngleForBackCamera(): Int {
            val cameraID = getCameraIdForBackCamera()
            val cameraInfo = getCameraInfo(cameraID)
            // The sensor orientation in degrees is turned into a display angle by DSUiUtils; this
            // same angle rotates every converted bitmap.
            val angle = DSUiUtils.getCameraDisplayOrientationAngle(cameraInfo.orientation)
            LOG.info("Current Camera (id: $cameraID) rotation: ${cameraInfo.orientation} DisplayOrientationAngle: $angle")
            return angle
        }

        /**
         * Returns the camera id for the camera facing backwards.
         *
         * @return -1 if back camera could not be found
         * 0-x if the back camera was found
         */
        fun getCameraIdForBackCamera(): Int = getCameraIdForCameraType(Camera.CameraInfo.CAMERA_FACING_BACK)

        /**
         * Returns the [Camera.CameraInfo] for the backwards facing camera.
         */
        fun getCameraInfoForBackCamera(): Camera.CameraInfo = getCameraInfo(getCameraIdForBackCamera())
    }
}
