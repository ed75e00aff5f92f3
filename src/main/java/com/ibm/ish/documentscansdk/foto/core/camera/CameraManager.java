package com.ibm.ish.documentscansdk.foto.core.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ibm.ish.documentscansdk.foto.core.callbacks.IPictureCallback;

import java.nio.ByteBuffer;

/**
 * Class provides API for camera.
 */
@SuppressWarnings("deprecation")
public class CameraManager  {

	public static final String TAG = CameraManager.class.getName();

	/**
	 * Static, so a touch focus on one instance affects capture in any other. It is never reset,
	 * but it only counts within the 2-second window.
	 */
	private static boolean autofocusInTouchedArea = false;
	private static final long TIME_BEFORE_MANUAL_FOCUS_CLEARED = 2000L; // 2 seconds
	private long focusOnTouchEventTime;
	
	private final ICameraControl camera;

	private final SurfaceHolder surfaceHolder;
	
	private final Activity activity;
	

	/**
	 * Constructor.
	 *
	 * @param activity The hosting Activity.
	 * @param surfaceHolder The surface where the preview will be shown.
	 */
	public CameraManager(final Activity activity, final SurfaceHolder surfaceHolder) {
		super();

		this.activity = activity;
		this.surfaceHolder = surfaceHolder;

		camera = new CameraControl(activity, surfaceHolder);
	}

	// property methods

	/**
	 * Assigned the preview and picture capture buffer.
	 *
	 * @param theCameraBuffer The buffer for the preview to back the image.
	 */
	public void setPreviewCameraBuffer(ByteBuffer theCameraBuffer) {
		camera.setPreviewCameraBuffer(theCameraBuffer);
	}
	
	public void setPreviewCallbackHandler(Camera.PreviewCallback pC) {
		camera.setPreviewCallbackHandler(pC);
	}

	/**
	 * Get the current size of the preview.
	 *
	 *
	 * @return The size of the preview.
	 */
	public Camera.Size getPreviewSize() {
		return camera.getCameraPreviewSize();
	}

	public boolean openCamera() {
		return camera.openCamera();
	}

	public void closeCamera() {
		camera.closeCamera();
	}

	public void setFlashFromCache() {
		camera.setFlashModeFromCache();
	}
	
	public void setFlashTorch() {
		camera.setFlashTorch();
	}

	public void setFocusOnTouch(final Rect touchRect) {
		autofocusInTouchedArea = true;
		focusOnTouchEventTime = System.currentTimeMillis();
		camera.setFocusOnTouch(touchRect);
	}
	
	/**
	 * With autoTake, capture waits for the ShakeDetector callback. It is skipped if the preview
	 * surface is no longer valid by then.
	 */
	public void takePicture(final IPictureCallback callback, final boolean autoTake) {
		if (autoTake) {
			ShakeDetector.ShakeDetectionCallback shakeDetectionCallback = () -> {
				if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
					takePictureByAutoFocusLogic(callback);
				}
			};

			new ShakeDetector(activity, shakeDetectionCallback);
		} else {
			takePictureByAutoFocusLogic(callback);
		}
	}

	private void takePictureByAutoFocusLogic(final IPictureCallback callback) {
		// A touch focus under 2000 ms old, or continuous-picture focus, counts as already focused.
		// For example, a tap at t=0 and a capture at t=1500 skip the autofocus pass.
		if ((autofocusInTouchedArea && (System.currentTimeMillis() - focusOnTouchEventTime) < TIME_BEFORE_MANUAL_FOCUS_CLEARED) || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(camera.getFocusMode())) {
			// Recent touch focus or continuous focus: take the picture directly
			camera.takePicture(callback);
		} else {
			// Try to autofocus and take a picture
			tryToAutoFocusAndTakePicture(callback);
		}
	}

	private void tryToAutoFocusAndTakePicture(final IPictureCallback callback) {
		try {
			// callback must be non-null here. A failed autofocus reports onAutoFocusFailed and
			// takes no picture.
			camera.autoFocus(success -> {
                if (!success) {
                    callback.onAutoFocusFailed();
                } else {
                    camera.takePicture(callback);
                }
            });
		} catch (RuntimeException e) {
			// A RuntimeException from autoFocus is reported the same way as a focus failure.
			callback.onAutoFocusFailed();
		}
	}
}
