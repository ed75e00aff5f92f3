package com.ibm.ish.documentscansdk.foto.core;

import com.ibm.ish.documentscansdk.foto.core.camera.ICapturedPhoto;
import com.ibm.ish.documentscansdk.foto.models.PhotoResult;

/**
 * Class represents temporary storage for processed image.
 */
public class MemoryCache {

	/**
	 * Photo detected as ICapturedPhoto object.
	 * WARNING: Usage of this variable is RISKY because its Mat objects are native and can be DEALLOCATED,
	 * so usage of this object can lead into crash and unpredicted result.
	 */
	private static ICapturedPhoto capturedPhoto;

	/**
	 * Result photo object.
	 */
	private static PhotoResult photoResult;

	// 0 - auto, 2 - off, any other value - on
	private static int flashMode = 2;

	/**
	 * Getter for the detected photo
	 * WARNING: Usage of photo detected as ICapturedPhoto (and as Mat object) is DANGEROUS because Mat objects can be
	 * deallocated.
	 */
	public static ICapturedPhoto getCapturedPhoto() {
		// Returns null before the first setCapturedPhoto and after clear().
		return capturedPhoto;
	}

	/**
	 * Setter for the detected photo
	 */
	public static void setCapturedPhoto(final ICapturedPhoto capturedPhoto) {
		MemoryCache.capturedPhoto = capturedPhoto;
	}

	/**
	 * Getter for the result photo object
	 */
	public static PhotoResult getPhotoResult() {
		return photoResult;
	}

	/**
	 * Setter for the result photo object
	 */
	public static void setPhotoResult(final PhotoResult photoResult) {
		// Replaces the previous result; nothing here releases the old one.
		MemoryCache.photoResult = photoResult;
	}
	
	/**
	 * Clear the captured photo and release its cropped Mat.
	 */
	public static void clear() {
		// Does nothing if no captured photo is set. The cropped Mat holds native memory, so it is
		// released explicitly before the reference is dropped.
		if (capturedPhoto == null) {
			return;
		}
		if (capturedPhoto.getCroppedPhotoAsMat() != null) {
			capturedPhoto.getCroppedPhotoAsMat().release();
		}
		capturedPhoto = null;
	}

	public static int getFlashMode() {
		// 0 means auto, 2 means off, and anything else means on. It starts at 2, so the flash is
		// off until changed; torch has no value here.
		return flashMode;
	}

	public static void setFlashMode(int flashMode) {
		MemoryCache.flashMode = flashMode;
	}

}
