/*
 * Wraps the legacy android.hardware.Camera for the back-facing camera. openCamera opens it only
 * when the configuration allows, then cameraSetup applies preview and picture sizes, focus mode,
 * display orientation and NV21 preview format, binds the surface, restores the flash from
 * MemoryCache and starts the preview. Later calls for capture, focus, flash and preview buffers
 * act on the held camera and on cameraParameters, which cameraSetup fills and setFlashMode keeps
 * updating. Most methods do nothing while camera is null, so they only work between a successful
 * openCamera and closeCamera.
 */
package com.ibm.ish.documentscansdk.foto.core.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.core.callbacks.IPictureCallback;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ish.documentscansdk.utils.StringUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraControl implements ICameraControl {

	public static final int CAMERA_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

	public static final String TAG = CameraControl.class.getName();

	private SurfaceHolder surfaceHolder;

	private Activity activity;

	private Camera camera;

	/**
	 * Null until cameraSetup runs. Flash changes are written here first and then pushed with
	 * setParameters, so it also serves as the record of the current flash mode.
	 */
	private Camera.Parameters cameraParameters;

	/**
	 * Constructor.
	 *
	 * @param activity The hosting Activity.
	 * @param surfaceHolder The surface where the preview will be shown.
	 */
	CameraControl(final Activity activity, final SurfaceHolder surfaceHolder) {
		this.activity = activity;
		this.surfaceHolder = surfaceHolder;
	}

	// PUBLIC METHODS

	public void takePicture(final IPictureCallback callback) {
		try {
			if (camera != null) {
				// A torch left on for the preview is switched to auto flash before the shot; other
				// flash modes are left as they are.
				this.resetTorchToAutoIfNeeded();
				// The raw callback is null and the third argument is the JPEG callback, so
				// onPictureTaken receives the JPEG bytes.
				camera.takePicture(() -> {
                    if (callback != null) {
                        callback.onShutter();
                    }
                }, null, (data, camera1) -> {
                    if (callback != null) {
                        callback.onPictureTaken(data);
                    }
                });

				// Runs as soon as camera.takePicture returns without throwing. The shutter and
				// JPEG callbacks arrive later through the camera.
				if (callback != null) {
					callback.onPictureReadyToTake();
				}
			}
		} catch (Exception e) {
			LoggingUtil.error(TAG, ".takePicture() error: " + e.getMessage());
		}
	}


	public boolean openCamera() {
		try {
			if (CameraUtils.getInstance().isSupportedCamera()) {
				camera = Camera.open(CameraControl.CAMERA_BACK);
				this.cameraSetup();
			}
		} catch (Exception e) {
			LoggingUtil.error(TAG, ".openCamera() " + e.getMessage());
		}

		// False when the configuration rejects the camera or Camera.open throws.
		return camera != null;
	}

	public void closeCamera() {
		if (camera != null) {
			// The preview is stopped before release. Nulling the field turns later calls into
			// no-ops and lets openCamera run again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void autoFocus(final AutoFocusCallback callback) {
		// Set the focus.
		if (camera != null) {
			camera.autoFocus((success, camera1) -> {
                if (callback != null) {
                    callback.onAutoFocus(success);
                }

                // Cancelling after each result releases the focus lock, so the next autoFocus call
                // starts fresh.
                camera1.cancelAutoFocus();
            });
		}
	}

	public void setFocusOnTouch(final Rect touchRect) {
		try {
			List<Camera.Area> focusArea = new ArrayList<>();

			// Weight 1000 is the top of the Camera.Area weight range. touchRect must already be in
			// camera area coordinates, because nothing converts it here.
			focusArea.add(new Camera.Area(touchRect, 1000));

			Camera.Parameters parameters = this.camera.getParameters();
			parameters.setFocusAreas(focusArea);
			parameters.setMeteringAreas(focusArea);

			this.camera.setParameters(parameters);
			// If the camera is null, the resulting exception is caught and logged below.
			this.camera.autoFocus((b, cam) -> cam.cancelAutoFocus());
		} catch (Exception e) {
			LoggingUtil.error(TAG, "Unable to autofocus", e);
		}

	}

	public void setFlashOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	}

	public void setFlashOff() { setFlashMode(Camera.Parameters.FLASH_MODE_OFF); }

	public void setFlashAuto() { setFlashMode(Camera.Parameters.FLASH_MODE_AUTO); }

	public void setFlashTorch() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	// PRIVATE METHODS

	private void cameraSetup() throws IOException {

		if (camera != null) {
			cameraParameters = camera.getParameters();

			Camera.Size previewSize = CameraUtils.getInstance().determineBestPreviewSize(cameraParameters);
			Camera.Size pictureSize = CameraUtils.getInstance().determineBestPictureSize(cameraParameters);

			if (previewSize != null) {
				cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
			}

			if (pictureSize != null) {
				cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
			}

			if (CameraUtils.getInstance().isAutoFocusSupported()) {
				cameraParameters.setFocusMode(CameraUtils.getInstance().getRecommendedFocusMode(cameraParameters));
			}

			camera.setDisplayOrientation(CameraUtils.getInstance().getDisplayOrientation(activity, CameraControl.CAMERA_BACK));

			// 17 is the value of ImageFormat.NV21.
			final int cameraIntegerImageFormat = 17; /*ImageFormat.NV21*/
			cameraParameters.setPreviewFormat(cameraIntegerImageFormat);

			camera.setParameters(cameraParameters);
			camera.setPreviewDisplay(surfaceHolder);

			// Called after the main setParameters, because setFlashMode checks cameraParameters
			// and calls setParameters again itself.
			setFlashModeFromCache();
			
			camera.startPreview();
		}
	}

	public void setPreviewCameraBuffer(ByteBuffer buffer) {
		if (camera != null) {
			if (buffer != null) {
				// Hand the buffer to the camera for the preview frames
				camera.addCallbackBuffer(buffer.array());
			} else {
				camera.addCallbackBuffer(null);
			}
		}
	}

	public void setPreviewCallbackHandler(Camera.PreviewCallback previewCallback) {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(previewCallback);
		}
	}

	public Camera.Size getCameraPreviewSize() {
		// There is no null check, so calling this before openCamera throws NullPointerException.
		return camera.getParameters().getPreviewSize();
	}

	public String getFocusMode() {
		if (camera == null || camera.getParameters() == null) {
			return null;
		}

		return camera.getParameters().getFocusMode();
	}

	public void setFlashModeFromCache() {
		// For example, a cached value of 1 falls into the last branch and turns the flash on.
		final int flashMode = MemoryCache.getFlashMode();

		// 0 - auto, 2 - off, any other value - on
		if (flashMode == 0) {
			setFlashAuto();
		} else if (flashMode == 2) {
			setFlashOff();
		} else {
			setFlashOn();
		}
	}

	private void setFlashMode(final String flashMode) {
		// Skipped for an empty mode, a mode the device does not support, or a mode equal to the
		// current one, which avoids a needless setParameters. isFlashSupported also returns false
		// while cameraParameters is null, which protects the getFlashMode call that follows it.
		if (!StringUtils.isNullOrEmpty(flashMode) && isFlashSupported(flashMode) && !flashMode.equals(cameraParameters.getFlashMode())) {
			try {
				cameraParameters.setFlashMode(flashMode);
				camera.setParameters(cameraParameters);
			} catch (RuntimeException e) {
				e.printStackTrace();
				LoggingUtil.error(TAG, e.getMessage(), e);
			}
		}
	}

	private void resetTorchToAutoIfNeeded() {
		if (cameraParameters != null && Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
			setFlashAuto();
		}
	}

	private boolean isFlashSupported(final String flashMode) {
		// A null or empty list of supported modes, as on a device with no flash, gives false.
		if (camera != null &&
				cameraParameters != null &&
				!CollectionUtils.isNullOrEmpty(cameraParameters.getSupportedFlashModes()) &&
				cameraParameters.getSupportedFlashModes().contains(flashMode)) {
			return true;
		}
		return false;
	}

}
