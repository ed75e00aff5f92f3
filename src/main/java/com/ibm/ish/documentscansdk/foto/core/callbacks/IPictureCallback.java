package com.ibm.ish.documentscansdk.foto.core.callbacks;

/**
 * Interface for callback while taking a new picture and for callback after taking new picture
 */
public interface IPictureCallback {

	/**
	 * Called after the picture request has been handed to the camera
	 */
	void onPictureReadyToTake();

	/**
	 * Method is called right before the picture is taken (camera shutter callback)
	 */
	void onShutter();

	/**
	 * Called after take a picture
	 * @param data - the byte array representation of photo delivered by the camera
	 */
	void onPictureTaken(byte[] data);

	/**
	 * Called after failed autofocus action.
	 */
	void onAutoFocusFailed();
}
