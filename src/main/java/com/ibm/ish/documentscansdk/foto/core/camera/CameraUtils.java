/*
 * Picks camera settings from a single lazily created instance. Focus mode prefers continuous
 * picture, then auto, then the first mode the device lists. Preview and picture sizes are each
 * capped by a configured maximum width and prefer 4:3 shapes. Display rotation is combined with
 * the sensor orientation of the given camera. Camera and autofocus support are read from
 * DocumentScanSDKConfig.
 */
package com.ibm.ish.documentscansdk.foto.core.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraUtils {

	private static CameraUtils current;

	public static CameraUtils getInstance() {
		if (current == null) {
			current = new CameraUtils();
		}
		return current;
	}

	private CameraUtils() {}

	String getRecommendedFocusMode(Camera.Parameters cameraParameters) {
		List<String> availableFocusModes = cameraParameters.getSupportedFocusModes();
		if (CollectionUtils.isNullOrEmpty(availableFocusModes)) {
			return null;
		}

		if (availableFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		} else if (availableFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			return Camera.Parameters.FOCUS_MODE_AUTO;
		}

		// Neither preferred mode is offered, so the first mode the device lists is used.
		return availableFocusModes.get(0);
	}

	Camera.Size determineBestPictureSize(Camera.Parameters cameraParameters) {
		List<Camera.Size> availablePictureSizes = cameraParameters.getSupportedPictureSizes();

		return determineBestSize(availablePictureSizes, DocumentScanSDKConfig.getCameraPictureSizeMaxWidth());
	}

	public Camera.Size determineBestPreviewSize(Camera.Parameters cameraParameters) {
		List<Camera.Size> availablePreviewSizes = cameraParameters.getSupportedPreviewSizes();

		return determineBestSize(availablePreviewSizes, DocumentScanSDKConfig.getCameraPreviewSizeMaxWidth());
	}

	private Camera.Size determineBestSize(List<Camera.Size> availableSizes, int sizeMaxWidth) {
		Camera.Size bestSize = null;
		Camera.Size currentSize;

		// The 4:3 test uses integer division. 1280x960 gives 320 == 320 and matches, while
		// 1920x1080 gives 480 vs 360 and fails.
		for (Iterator<Camera.Size> i = availableSizes.iterator(); i.hasNext();) {
			currentSize = i.next();

			// Check to see if resolution is a 4/3 type
			boolean resolutionFlag1 = currentSize.width / 4 == currentSize.height / 3;
			// Check if the resolution is bigger than best resolution so far
			boolean resolutionFlag2 = bestSize == null || currentSize.width > bestSize.width;
			// Check that resolution is no bigger than maximum value
			boolean resolutionFlag3 = currentSize.width <= sizeMaxWidth;

			// If the new resolution has passed all three tests then we have a new preferred resolution
			if (resolutionFlag1 && resolutionFlag2 && resolutionFlag3) {
				// The width must be strictly greater, so among equal widths the first listed size
				// wins.
				bestSize = currentSize;
			}
		}

		if (bestSize == null) {
			// If no size is 4:3 within the width cap, the first listed size is used even if it is
			// wider than the cap. An empty list would throw here.
			bestSize = availableSizes.get(0);
		}

		return bestSize;
	}

	public int getDisplayOrientation(final Activity activity, int cameraID) {
		final int angle = activity.getWindowManager().getDefaultDisplay().getRotation();

		return getDisplayOrientation(angle, cameraID);
	}

	public int getDisplayOrientation(int angle, int cameraID) {
		int degrees = 0;
		final Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraID, cameraInfo);

		switch(angle) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			// Unknown rotation values are treated as 0 degrees.
			default:
				break;
		}

		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera is mirrored, so the angle is inverted. For example, sensor
			// orientation 270 with rotation 0 gives (360 - 270) % 360 = 90.
			return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		} else {  // back-facing
			// For example, a back sensor at 90 in portrait (rotation 0) gives 90, and with
			// rotation 90 it gives (90 - 90 + 360) % 360 = 0.
			return (cameraInfo.orientation - degrees + 360) % 360;
		}
	}

	boolean isSupportedCamera() {
		return DocumentScanSDKConfig.isSupportedCamera();
	}

	boolean isAutoFocusSupported() {
		return DocumentScanSDKConfig.isAutoFocusSupported();
	}
}
