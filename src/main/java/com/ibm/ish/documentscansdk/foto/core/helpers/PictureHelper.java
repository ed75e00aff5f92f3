/*
 * Decodes camera image bytes into a Bitmap that is downsampled to fit the device display and then
 * rotated. getTransformedBitmap first stores the bytes, context and rotation in fields of the
 * shared instance. calculateSampleSize needs them there, because getPictureParameters and
 * getDisplayParameters read those fields rather than arguments. The chosen sample size is kept for
 * getSampleSize, while getRotatedBitmap skips sampling and decodes at full size.
 */
package com.ibm.ish.documentscansdk.foto.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class PictureHelper {

	private static PictureHelper pictureHelper;
	private byte[] imageAsByte;
	private String picturePath;
	private Context mContext;
	private Integer mRotation, mSampleSize;

	public static PictureHelper getInstance() {

		if (pictureHelper == null)
			pictureHelper = new PictureHelper();
		return pictureHelper;
	}

	private PictureHelper() {

	}

	// returns the transformed bitmap decoded from the image bytes
	public Bitmap getTransformedBitmap(Context context, byte[] imageAsByte, Integer rotation) {

		this.picturePath = picturePath;
		this.imageAsByte = imageAsByte;
		mContext = context;
		mRotation = rotation;

		BitmapFactory.Options options = new BitmapFactory.Options();

		int sampleSize = calculateSampleSize(getPictureParameters(), getDisplayParameters());

        options.inSampleSize = sampleSize;
        mSampleSize = sampleSize;

        // A real decode this time, reduced by inSampleSize in each dimension.
        options.inJustDecodeBounds = false;

		return imageRotate(mRotation, BitmapFactory.decodeByteArray(imageAsByte, 0, imageAsByte.length, options));
	}

	// rotates and returns the bitmap decoded from the image bytes
	public Bitmap getRotatedBitmap(Context context, byte[] imageAsByte, Integer rotation) {
		mContext = context;
		return imageRotate(rotation, BitmapFactory.decodeByteArray(imageAsByte, 0, imageAsByte.length));
	}

	/**
	 * Only valid after getTransformedBitmap has run; before that mSampleSize is null and unboxing
	 * it throws NullPointerException.
	 */
	public int getSampleSize() {
		return mSampleSize;
	}

	// creates a hash map with the picture parameters
	private Map<String, String> getPictureParameters() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode: fills outHeight, outWidth and outMimeType without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageAsByte, 0, imageAsByte.length, options);
		int photoHeight = options.outHeight;
		int photoWidth = options.outWidth;
		String imageType = options.outMimeType;

		Map<String, String> map = new HashMap<>();

		map.put("pictureHeight", photoHeight + "");
		map.put("pictureWidth", photoWidth + "");
		map.put("pictureType", imageType);

		return map;

	}

	// creates a hash map with the display parameters
	private Map<String, Integer> getDisplayParameters() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// Pixel size of the default display; needs mContext set by one of the public methods.
		display.getSize(size);
		int displayWidth = size.x;
		int displayHeight = size.y;

		Map<String, Integer> map = new HashMap<String, Integer>();

		map.put("displayHeight", displayHeight);
		map.put("displayWidth", displayWidth);

		return map;

	}

	// calculates the sample size via the picture parameters and display parameters
	private int calculateSampleSize(Map<String, String> pictureParameters, Map<String, Integer> ScreenParameters) {

		// calculates height and width of a photo
		pictureParameters = getPictureParameters();
		int reqHeight = Integer.parseInt(pictureParameters.get("pictureHeight"));
		int reqWidth = Integer.parseInt(pictureParameters.get("pictureWidth"));
		String imageType = pictureParameters.get("pictureType");

		// calculates height and width of a current device'display.
		ScreenParameters = getDisplayParameters();
		int displayHeight = ScreenParameters.get("displayHeight");
		int displayWidth = ScreenParameters.get("displayWidth");

		int inSampleSize = 1;

		// Portrait pictures are checked against display height and width directly, while landscape
		// and square ones swap the display axes. The factor doubles while half the picture still
		// exceeds the display, so the result is a power of two. Example: a picture 4000 high by
		// 3000 wide on a display 1920 high by 1080 wide has 2000 > 1920 at factor 1, but 1000 and
		// 750 fit at 2, so 2.
		if (reqHeight > reqWidth) {

			if (reqHeight > displayHeight || reqWidth > displayWidth) {
				final int halfHeight = reqHeight / 2;
				final int halfWidth = reqWidth / 2;
				while ((halfHeight / inSampleSize) > displayHeight
						|| (halfWidth / inSampleSize) > displayWidth) {
					inSampleSize *= 2;
				}
			}
		} else if (reqHeight > displayWidth || reqWidth > displayHeight) {

			final int halfHeight = reqHeight / 2;
			final int halfWidth = reqWidth / 2;
			while ((halfHeight / inSampleSize) > displayWidth
					|| (halfWidth / inSampleSize) > displayHeight) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;

	}

	//imageRotation
	private Bitmap imageRotate(int angle, Bitmap bitmap) {

		// Angle 0 or a failed decode returns the input as is; otherwise a new filtered, rotated
		// bitmap is built, with width and height swapped for 90 or 270.
		if (angle != 0 && bitmap != null) {
			Matrix bitmapMatrix = new Matrix();
			bitmapMatrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
		}

		return bitmap;
	}

}
