/*
 * Drives android.hardware.Camera for live scanning and reports what happens to a
 * LiveScanCameraCallback. startCamera releases any camera still held and runs
 * AndroidLiveScanCameraOpenTask. When that task hands a Camera to onCameraOpened, the display
 * orientation is set, a preview view is added to the group and previewing starts. Preview frames
 * arrive in onPreviewFrame, which records the preview size and turns accepted frames into bitmaps.
 * takePicture focuses first when FOCUS_MODE_AUTO is supported and retries through onAutoFocus,
 * then decodes the JPEG into a bitmap. Most reads and writes of hardwareCamera run under a lock on
 * the AndroidLiveScanCameraProvider class object.
 */
package de.valvono.ui.camera.android

import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.ViewGroup

import de.valvono.provider.liveScan.DSLiveScanProvider
import de.valvono.ui.camera.LiveScanCamera
import de.valvono.ui.camera.LiveScanCameraCallback
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSUtils

class AndroidLiveScanCamera(private val context: Context, private val previewViewGroup: ViewGroup) : LiveScanCamera, Camera.PreviewCallback, Camera.AutoFocusCallback, AndroidLiveScanCameraOpenTaskCallback, AndroidLiveScanCameraProvider {

    internal val LOG = DSLogUtils.getLogger(AndroidLiveScanCamera::class.java)
    /**
     * Receiver of all events; while it is null, events are dropped, because every notification
     * goes through a safe call.
     */
    internal var callback: LiveScanCameraCallback? = null
    /**
     * Counts failed focus attempts for the current capture; onAutoFocus and takePictureCancelled
     * reset it to zero.
     */
    internal var autoFocusAttemptCoolDownCounter = 0

    /**
     * View added to previewViewGroup while the camera runs; it is null before the first open and
     * after stopCamera.
     */
    private var cameraPreview: AndroidLiveScanCameraPreview? = null
    private var hardwareCamera: Camera? = null
    /**
     * Last preview size read from the camera parameters in onPreviewFrame, unrotated; width and
     * height stay 0 until an accepted frame arrives.
     */
    private var currentPreviewWidth: Int = 0
    private var currentPreviewHeight: Int = 0
    /**
     * With a limit of 2, focus is attempted at most twice per picture before the capture goes
     * ahead anyway.
     */
    private val AUTO_FOCUS_CONTINUOUS_MAX_ATTEMPTS = 2

    /**
     * Returns before the camera is open; completion arrives later through onCameraOpened.
     */
    override fun startCamera() {
        openCamera()
    }

    /**
     * Both steps skip their work when the camera or the preview is already null, so repeated calls
     * only log.
     */
    override fun stopCamera() {
        closeCamera()
        destroyCameraPreview()
    }

    override fun takePicture() {
        takeCameraPictureWithAutoFocus()
    }

    /**
     * Resets the focus retry count so the next capture starts with the full attempt budget; an
     * autofocus already in flight is not stopped here.
     */
    override fun takePictureCancelled() {
        autoFocusAttemptCoolDownCounter = 0
    }

    override fun enableTorch() {
        enableTorch(true)
    }

    override fun disableTorch() {
        enableTorch(false)
    }

    override fun setFlashMode(flashMode: DSLiveScanProvider.FlashMode) {
        activateFlashMode(flashMode)
    }

    /**
     * Set this before startCamera to receive onStartingCamera; passing null silences all
     * notifications.
     */
    override fun setCameraCallback(cameraCallback: LiveScanCameraCallback?) {
        this.callback = cameraCallback
    }

    /**
     * Swaps the stored width and height when the back camera's display angle is 90 or 270, so the
     * value matches the rotated preview; for example, a 1280x720 preview at 90 degrees reports a
     * width of 720.
     */
    override val previewWidth: Int
        get() {
            var actualPreviewWidth = currentPreviewWidth
            val cameraDisplayOrientationAngle = AndroidLiveScanUtil.CameraHelper.getCameraDisplayOrientationAngleForBackCamera()
            if (cameraDisplayOrientationAngle == 90 || cameraDisplayOrientationAngle == 270) {
                actualPreviewWidth = currentPreviewHeight
            }
            LOG.info("Actual preview width: $actualPreviewWidth.")
            return actualPreviewWidth
        }

    /**
     * Mirrors previewWidth: at 90 or 270 degrees it returns the stored width, otherwise the stored
     * height.
     */
    override val previewHeight: Int
        get() {
            var actualPreviewHeight = currentPreviewHeight
            val cameraDisplayOrientationAngle = AndroidLiveScanUtil.CameraHelper.getCameraDisplayOrientationAngleForBackCamera()
            if (cameraDisplayOrientationAngle == 90 || cameraDisplayOrientationAngle == 270) {
                actualPreviewHeight = currentPreviewWidth
            }
            LOG.info("Actual preview height: $actualPreviewHeight.")
            return actualPreviewHeight
        }

    override val previewScalingFactor: Float
        get() {
            // Returns 1 when no preview view exists, for example before the camera opens or after
            // stopCamera.
            return cameraPreview?.scalingFactor ?: 1f

        }

    /**
     * Reads the focal length from the current camera parameters under the lock; returns 0.0 when
     * no camera is held or the parameters are null.
     */
    override val focalLength: Double
        get() {
            var actualFocalLength = 0f
            synchronized(AndroidLiveScanCameraProvider::class.java) {
                if (hardwareCamera != null) {
                    val cameraParameters = hardwareCamera!!.getParameters()
                    if (cameraParameters != null) {
                        actualFocalLength = cameraParameters.getFocalLength()
                    }
                }
            }
            return actualFocalLength.toDouble()
        }

    private fun createCameraPreview() {
        // Removes a leftover preview view first, so repeated opens do not stack preview views in
        // the group.
        if (cameraPreview != null) {
            LOG.debug(String.format("A CameraPreview existed while creating a new one. Removing it from preview view group."))
            previewViewGroup.removeView(cameraPreview)
        }
        cameraPreview = AndroidLiveScanCameraPreview(context, this, this)
        previewViewGroup.addView(cameraPreview)
        LOG.debug(String.format("A CameraPreview was created and added to the preview view group."))
    }

    private fun destroyCameraPreview() {
        if (cameraPreview != null) {
            previewViewGroup.removeView(cameraPreview)
            // Also detaches the preview from its surface holder, so it stops receiving surface
            // callbacks once it is removed.
            val cameraPreviewHolder = cameraPreview!!.holder
            cameraPreviewHolder?.removeCallback(cameraPreview)
            cameraPreview = null
            LOG.info(String.format("CameraPreview was destroyed and removed from preview view group."))
        } else {
            LOG.debug(String.format("No CameraPreview as found when destroying was called."))
        }
    }

    private fun setCameraFlashMode(flashMode: DSLiveScanProvider.FlashMode) {
        // Maps the provider's flash mode to a Camera.Parameters flash string, then applies it
        // through the String overload of setFlashMode.
        val cameraFlashMode = AndroidLiveScanUtil.FlashModeConverter.convertToCameraParameter(flashMode)
        setFlashMode(cameraFlashMode)
        LOG.info(String.format("CameraPreview was destroyed and removed from preview view group."))
    }

    private fun openCamera() {
        // Drops any camera still held and clears its preview callback before release, so no frame
        // is delivered for a released camera.
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                hardwareCamera!!.setPreviewCallback(null)
                hardwareCamera!!.release()
                hardwareCamera = null
                LOG.debug(String.format("A camera was already opened. Releasing it."))
            }
        }
        // onStartingCamera fires before the open task runs; onCameraStarted follows later from
        // onCameraOpened, even when opening failed and the camera is null.
        callback?.onStartingCamera()
        // Camera.open runs on the task's background thread; the result comes back through
        // onCameraOpened because this object is the task's callback.
        val openCameraTask = AndroidLiveScanCameraOpenTask()
        openCameraTask.callback = this
        openCameraTask.execute()
        LOG.info(String.format("Asynchronous task to open camera will be executed."))
    }

    private fun closeCamera() {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                // Stops the preview and clears the preview callback before release;
                // onCameraStopped is sent only when a camera was actually held.
                hardwareCamera!!.stopPreview()
                hardwareCamera!!.setPreviewCallback(null)
                callback?.onCameraStopped()
                hardwareCamera!!.release()
                LOG.info(String.format("Camera stopped previewing and was released."))
            }
            hardwareCamera = null
        }
    }

    private fun enableTorch(enabledTorch: Boolean) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                val cameraParameters = hardwareCamera!!.getParameters()
                if (cameraParameters != null) {
                    // The torch is set only when it is requested and the device reports a flash;
                    // otherwise the flash mode becomes off, so disableTorch also switches off any
                    // regular flash mode.
                    if (enabledTorch && DSUtils.deviceHasFlash()) {
                        LOG.info(String.format("Camera will enable torch."))
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
                    } else {
                        LOG.info(String.format("Camera will disable torch."))
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                    }
                    // Changes to the parameters object take effect only once it is passed back to
                    // setParameters.
                    hardwareCamera!!.setParameters(cameraParameters)
                }
            }
        }
    }

    private fun activateFlashMode(flashMode: DSLiveScanProvider.FlashMode) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                val cameraParameters = hardwareCamera!!.getParameters()
                if (cameraParameters != null) {
                    // While the torch is lit, the requested flash mode is ignored and no
                    // onFlashChanged is sent, so a flash change never switches the torch off.
                    if (Camera.Parameters.FLASH_MODE_TORCH != cameraParameters.getFlashMode()) {
                        LOG.info(String.format("Camera will enable torch"))
                        // setCameraFlashMode takes the same class lock again through setFlashMode;
                        // JVM monitors are reentrant, so this does not deadlock.
                        setCameraFlashMode(flashMode)
                        callback?.onFlashChanged(flashMode)
                    } else {
                        LOG.info(String.format("Camera will enable torch"))
                    }
                }
            }
        }
    }

    private fun startPreview() {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                LOG.info("Camera starts previewing.")
                hardwareCamera!!.startPreview()
                // Cancels any pending autofocus right after the preview starts, then selects
                // continuous video focus when the camera lists it; otherwise the default focus
                // mode stays.
                hardwareCamera!!.cancelAutoFocus()
                val parameters = hardwareCamera!!.getParameters()
                val focusModes = parameters.supportedFocusModes
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    hardwareCamera!!.setParameters(parameters)
                    LOG.info("Camera's focus mode was set to continous.")
                }
            }

        }
    }

    private fun takeCameraPictureWithAutoFocus() {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            LOG.info(String.format("Camera will start taking picture."))
            if (hardwareCamera != null) {
                val cameraParameters = hardwareCamera!!.getParameters()
                if (cameraParameters != null) {
                    val supportedFocusModes = cameraParameters.supportedFocusModes
                    // When FOCUS_MODE_AUTO is available, the capture is handed to onAutoFocus and
                    // the method returns. Without it, or with no camera held, takeCameraPicture
                    // runs directly, and with no camera only onTakingPicture fires.
                    if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        LOG.info("Camera supports auto focus mode. Taking picture after auto focus.")
                        hardwareCamera!!.autoFocus(this)
                        return
                    }
                }
            }
            takeCameraPicture()
        }
    }

    private fun takeCameraPicture() {
        LOG.info(String.format("Camera takes picture."))
        // Only the JPEG callback, the third argument, is supplied; the shutter and raw callbacks
        // stay null.
        hardwareCamera?.takePicture(null, null, Camera.PictureCallback { data, _ ->
            callback?.onProcessingPicture()
            // A null array or an image that fails to decode produces onProcessingPicture without
            // onPictureTaken.
            if (data != null) {
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                if (bitmap != null) {
                    callback?.onPictureTaken(bitmap)
                }
            }
        })
        // Sent right after the capture is requested, before any picture data arrives, and also
        // when no camera is held.
        callback?.onTakingPicture()
    }

    /**
     * String overload used by setCameraFlashMode; on devices without a flash, only a warning is
     * logged and the parameters stay untouched.
     */
    private fun setFlashMode(flashMode: String) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                if (DSUtils.deviceHasFlash()) {
                    val cameraParameters = hardwareCamera!!.getParameters()
                    if (cameraParameters != null) {
                        cameraParameters.setFlashMode(flashMode)
                        hardwareCamera!!.setParameters(cameraParameters)
                        LOG.info("Camera's flash mode was set to $flashMode.")
                    }
                } else {
                    LOG.warn(String.format("Camera has no flash. Flash mode could not be set."))
                }
            }
        }
    }

    override fun onCameraOpened(camera: Camera?) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            // Stores the result even when it is null, so a failed open leaves hardwareCamera
            // cleared.
            hardwareCamera = camera
            if (hardwareCamera != null) {
                LOG.info(String.format("Camera was opened and will be setup to preview."))
                // Uses the same back-camera angle that previewWidth and previewHeight use to
                // decide whether to swap dimensions.
                hardwareCamera!!.setDisplayOrientation(AndroidLiveScanUtil.CameraHelper.getCameraDisplayOrientationAngleForBackCamera())
                createCameraPreview()
                startPreview()
            }
        }
        callback?.onCameraStarted()
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        LOG.info("Camera previewed a frame.")

        // Empty frames, a missing callback or a callback that declines preview images are dropped
        // without updating the stored size.
        if (data != null && data.isNotEmpty()) {
            callback?.let { listener ->
                if (listener.isAcceptingPreviewImages()) {
                    LOG.info("Previewed frame data is not empty and callback accepts new preview images.")
                    // Refreshes the preview size from this frame's camera; if the camera or its
                    // parameters are null, the last stored size is used, which is 0x0 before any
                    // accepted frame.
                    if (camera != null) {
                        val cameraParameters = camera.getParameters()
                        if (cameraParameters != null) {
                            val previewSize = cameraParameters.previewSize
                            currentPreviewWidth = previewSize.width
                            currentPreviewHeight = previewSize.height
                        }
                    }
                    val convertedImage = AndroidLiveScanUtil.BitmapConverter.convertImage(data, currentPreviewWidth, currentPreviewHeight)
                    LOG.info("Previewed frame data was converted to image.")
                    // Reads callback again instead of using listener, so a callback cleared in the
                    // meantime receives nothing; a null conversion result is dropped.
                    convertedImage?.let { callback?.onProcessedPreviewImage(it) }
                }
            }
        }
    }

    // Retries focusing until it succeeds or the attempt limit is hit, then takes the picture.
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        // The pre-increment counts this result first: the first failure gives 1, which is below 2,
        // so focusing is retried; the second gives 2, so the picture is taken anyway after the
        // counter is reset.
        val maxAutoFocusCoolDownAttemptsReached = ++autoFocusAttemptCoolDownCounter >= AUTO_FOCUS_CONTINUOUS_MAX_ATTEMPTS
        if (success || maxAutoFocusCoolDownAttemptsReached) {
            autoFocusAttemptCoolDownCounter = 0
            takeCameraPicture()
        } else {
            // Retries on the camera passed in rather than hardwareCamera, with this object as the
            // callback again.
            camera!!.autoFocus(this)
        }
    }

    /**
     * Returns the held camera without taking the class lock; null when none is open.
     */
    override fun activeCamera(): Camera? {
        return hardwareCamera
    }
}
