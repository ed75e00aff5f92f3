package de.valvono.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import de.valvono.singleton.DSLogic;
import de.valvono.tasks.BitmapRotationTask;
import de.valvono.tasks.BitmapRotationTaskListener;
import de.valvono.ui.objects.Point;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.slf4j.Logger;

/**
 * Static helpers that convert between OpenCV mats and Android bitmaps within memory and texture
 * limits, plus point geometry and keyboard helpers.
 */
public class DSUiUtils {

	private static Logger LOG = DSLogUtils.getLogger(DSUiUtils.class);
	/** 100 MB max allowed bitmap size */
	private static final int MAX_BITMAP_SIZE = 104857600;
	/**
	 * Mats with at least this many channels are treated as BGR color and converted. Those with
	 * fewer pass through unchanged.
	 */
	private static final int MIN_COLOR_CHANNELS = 3;

	public static final int ROTATION_DEGREES_90 = 90;
	public static final int ROTATION_DEGREES_180 = 180;
	public static final int ROTATION_DEGREES_270 = 270;

	/**
	 * Converts a given {@link org.opencv.core.Mat} image to a {@link android.graphics.Bitmap} and displays it inside the specified {@link
	 * android.widget.ImageView}.
	 *
	 * @param mat        the {@link org.opencv.core.Mat} image to display
	 * @param previewImg the {@link android.widget.ImageView}
	 */
	public static void applyMatImageToImageView(Mat mat, ImageView previewImg) {
		// An empty mat leaves the view showing what it had.
		if (!mat.empty()) {
			Bitmap bitmap = DSUiUtils.convertMatToBitmap(mat);
			if (bitmap.getByteCount() > MAX_BITMAP_SIZE) {
				bitmap = createDownscaledBitmap(bitmap);
			}
			previewImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns a bitmap of at most MAX_BITMAP_SIZE bytes at 4 bytes per pixel, i.e. 26214400
	 * pixels. The input is not recycled. Example: 6000x8000 gives ratio 1.333, width sqrt(26214400
	 * / 1.333) = 4434 and height 5912, which is 26213808 pixels. Filtering is off, so pixels are
	 * picked rather than blended.
	 */
	private static Bitmap createDownscaledBitmap(Bitmap bitmap) {
		//downscale image to fit memory
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		double ratio = height / (double) width;

		//scale to max allowed bitmap size (4 bytes per pixel) retaining the ratio to avoid streched images
		width = (int) Math.sqrt(MAX_BITMAP_SIZE / 4 / ratio);
		height = (int) (ratio * width);

		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		return bitmap;
	}

	/**
	 * Converts a given {@link android.graphics.Bitmap} image to a {@link org.opencv.core.Mat}.
	 *
	 * @param curBitmap the {@link android.graphics.Bitmap} image to convert
	 * @return the converted {@link org.opencv.core.Mat} image
	 */
	public static Mat convertBitmapToMat(Bitmap curBitmap) {
		Mat curMat = null;
		if (curBitmap != null) {
			try {
				// run the garbage collector before allocating the mat
				System.gc();

				curMat = new Mat(curBitmap.getHeight(), curBitmap.getWidth(), CvType.CV_8UC3);
				/*
                 * the conversion is done on a mutable copy of the bitmap
                 */
				Utils.bitmapToMat(curBitmap.copy(Bitmap.Config.ARGB_8888, true), curMat);
				// Swaps red and blue in place, so the mat holds the bitmap's pixels in BGR order.
				// convertMatToBitmap reverses this with COLOR_BGR2RGBA.
				Imgproc.cvtColor(curMat, curMat, Imgproc.COLOR_BGR2RGB, 4);
				System.gc();

			} catch (OutOfMemoryError e) {
				LOG.warn("device is running out of memory, cannot convert bitmap to mat");
			}
		}
		// Null for a null bitmap, or when allocating the mat ran out of memory. If memory ran out
		// after that, the allocated mat is still returned without the finished conversion.
		return curMat;
	}

	/**
	 * Get the maximum size for a given format, for the highest resolution the device has.
	 *
	 * @return the maximum size supported.
	 */
	public static int getMaxTextureSize() {
		// Start with the larger display dimension.
		// The orientation doesn't matter, as long as we use the highest one.
		int maximumTextureSize = DSConstants.getDisplayHeight();
		if (DSConstants.getDisplayWidth() > DSConstants.getDisplayHeight()) {
			maximumTextureSize = DSConstants.getDisplayWidth();
		}

		// EGL is initialised and terminated on every call, including each convertMatToBitmap. The
		// result is never below the larger display dimension.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// Initialise EGL
		int[] version = new int[2];
		egl.eglInitialize(display, version);

		// Query for all possible configurations
		int[] numConfigs = new int[1];
		// The null array makes this call fill only numConfigs. The second call uses that count to
		// size the array.
		egl.eglGetConfigs(display, null, 0, numConfigs);

		// And query again for all configurations and their capabilities
		EGLConfig[] configs = new EGLConfig[numConfigs[0]];
		egl.eglGetConfigs(display, configs, numConfigs[0], numConfigs);

		// Loop through all configurations
		int[] returnedValue = new int[1];
		int maximum = 0;
		// Keeps the largest EGL_MAX_PBUFFER_WIDTH any config reports. With no configs this stays 0
		// and the display size decides.
		for (int i = 0; i < numConfigs[0]; i++) {
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, returnedValue);
			if (maximum < returnedValue[0]) {
				maximum = returnedValue[0];
			}
		}

		// Close EGL
		egl.eglTerminate(display);

		// Return largest texture size found
		return Math.max(maximum, maximumTextureSize);
	}

	/**
	 * Converts a given {@link org.opencv.core.Mat} image to a {@link android.graphics.Bitmap}.
	 *
	 * @param curMat the {@link org.opencv.core.Mat} image to convert
	 * @return the converted {@link android.graphics.Bitmap} image
	 */
	public static Bitmap convertMatToBitmap(Mat curMat) {
		Bitmap bitmap = null;
		if (!curMat.empty()) {
			// run the garbage collector before allocating the bitmap
			System.gc();

			Mat tmpMat = new Mat();

			if (curMat.channels() >= MIN_COLOR_CHANNELS) {
				Imgproc.cvtColor(curMat, tmpMat, Imgproc.COLOR_BGR2RGBA, 4);
			} else {
				// Mats with fewer than 3 channels are used as they are. tmpMat is then the
				// caller's mat, and resizeMatImage below resizes that mat in place.
				tmpMat = curMat;
			}

			// try to scale matrix
			int width = tmpMat.cols();
			int height = tmpMat.rows();
			int maxTextureSize = getMaxTextureSize();

			// Example with maxTextureSize 4096: a 5000x3000 mat gives ratios 0.8192 and about
			// 1.365, so 0.8192 is returned and the mat becomes 4096x2457. A result of 0 means the
			// mat already fits and is not scaled.
			double ratioForAdjustedSizeToMaxSize = getRatioForAdjustedSizeToMaxSize(width, maxTextureSize, height, maxTextureSize);

			if (ratioForAdjustedSizeToMaxSize > 0f) {
				// Compound assignment truncates back to int, so 3000 * 0.8192 = 2457.6 becomes
				// 2457.
				width *= ratioForAdjustedSizeToMaxSize;
				height *= ratioForAdjustedSizeToMaxSize;

				// resize image
				resizeMatImage(tmpMat, width, height);
			}

			// Built from the possibly scaled width and height so it matches tmpMat, as
			// Utils.matToBitmap needs equal sizes.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(tmpMat, bitmap);
			if (bitmap.getByteCount() > MAX_BITMAP_SIZE) {
				bitmap = createDownscaledBitmap(bitmap);
			}

			System.gc();
		}

		return bitmap;
	}

	/**
	 * Resizes a given {@link org.opencv.core.Mat} to the passed width and height.
	 *
	 * @param imgMat the {@link org.opencv.core.Mat} to resize
	 * @param width  the new width
	 * @param height the new height
	 */
	public static void resizeMatImage(Mat imgMat, int width, int height) {
		Imgproc.resize(imgMat, imgMat, new Size(width, height));
	}

	/**
	 * Resizes a given {@link Bitmap} image, retaining its aspect ratio.
	 *
	 * @param image           the {@link Bitmap} image to resize
	 * @param maxSize         the length of the largest edge
	 * @param preventEnlaring wether upscaling should be prohibited or not
	 * @return the resized {@link Bitmap} image
	 */
	public static Bitmap resizeBitmap(Bitmap image, int maxSize, boolean preventEnlaring) {
		// Fits the longer edge to maxSize. Example: 4000x3000 with maxSize 1000 gives min(0.25,
		// 0.333) = 0.25, so 1000x750.
		float scaleFactor = calculateResizeRatio(image.getWidth(), image.getHeight(), maxSize);
		int newWidth = image.getWidth();
		int newHeight = image.getHeight();

		// A factor of exactly 1, or upscaling with preventEnlaring set, keeps the original size.
		// createScaledBitmap is still called.
		if (scaleFactor < 1 || (scaleFactor > 1 && !preventEnlaring)) {
			newWidth = Math.round(image.getWidth() * scaleFactor);
			newHeight = Math.round(image.getHeight() * scaleFactor);
		}

		image = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
		return image;
	}

	/**
	 * Determines whether a {@link Bitmap} image of the specified size should be resized to match the maximum where the bigger value between height and
	 * width should match the maximum length.
	 *
	 * @param width     the width of the {@link Bitmap} image
	 * @param height    the height of the {@link Bitmap} image
	 * @param maxLength the max length
	 * @return true if the image should be downscaled, false if it is already small enough
	 */
	public static boolean shouldDownscale(final int width, final int height, final int maxLength) {
		return calculateResizeRatio(width, height, maxLength) < 1;
	}

	/**
	 * Calculates the resize factor for downscaling a {@link Bitmap} image to match the specified resolution.
	 *
	 * @param currentWidth  the current width
	 * @param currentHeight the current height
	 * @param maxLength     the max length
	 * @return the resize factor to downscale the image
	 */
	public static float calculateResizeRatio(final int currentWidth, final int currentHeight, final int maxLength) {
		// With a positive maxLength, a zero dimension gives an infinite ratio for that axis, so
		// the other axis decides.
		float widthRatio = (float) maxLength / currentWidth;
		float heightRatio = (float) maxLength / currentHeight;

		return Math.min(widthRatio, heightRatio);
	}

	/**
	 * Checks, if there is a need to resize the image to the max size of the surface compared to the original size of the bitmap. If the max size is higher
	 * than the size of the bitmap, 0 is returned.
	 *
	 * @param originWidth  the original width of the image
	 * @param newWidth     the new width of the image
	 * @param originHeigth the original height of the image
	 * @param newHeight    the new height of the image
	 * @return a value between 0.0 and 1.0 if there is a need to resize.
	 */
	public static double getRatioForAdjustedSizeToMaxSize(int originWidth, int newWidth, int originHeigth, int newHeight) {
		// check for image width
		double ratioWidth = getRatio(newWidth, originWidth);

		// check for image height
		double ratioHeight = getRatio(newHeight, originHeigth);

		double returnValue = 0;
		// Picks the smaller ratio when it is below 1. Returns 0 when both are 1 or more.
		if (ratioWidth < 1 && ratioHeight >= ratioWidth) {
			returnValue = ratioWidth; // adjust by width
		} else if (ratioHeight < 1 && ratioWidth > ratioHeight) {
			returnValue = ratioHeight; // adjust by height
		}

		return returnValue;
	}

	/**
	 * Recycles the bitmap from an image view
	 *
	 * @param imageView The image view to the bitmap that needs to get recycled
	 */
	public static void recycleImageViewBitmap(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null) {
				b.recycle();
				System.gc();
			}
			// Clears the view so it no longer holds the recycled bitmap. Other drawable types are
			// left untouched.
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Converts a given bitmap to fit a specified size.
	 *
	 * @param bitmap      the bitmap
	 * @param width       the width
	 * @param height      the height
	 * @param keepAspects flag to keep the aspects of the image
	 * @return the scaled bitmap
	 */
	public static Bitmap convertImageToSize(Bitmap bitmap, int width, int height, boolean keepAspects) {
		if (bitmap != null) {
			if (keepAspects) {
				// With keepAspects the passed height is ignored and derived from width. Example:
				// 4000x3000 at width 800 gives ratio 1.333 and height 600.
				float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
				height = (int) (width / ratio);
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		}

		return bitmap;
	}

	/**
	 * Gets the target angle for rotating the image. This is used for the camera view.
	 *
	 * @param cameraOrientation the camera's actual orientation
	 * @return the rotation angle to display the camera's image in "default" orientation
	 */
	public static int getCameraDisplayOrientationAngle(int cameraOrientation) {
		int degrees = getDegreesForRotation(getCurrentWindowRotation());

		// Adding 360 keeps the value non-negative, since Java's % keeps the sign of the dividend.
		// Example: camera 90 with display rotation 270 gives (90 - 270 + 360) % 360 = 180.
		int result = (cameraOrientation - degrees + 360) % 360;

		LOG.debug("target camera orientation is=" + result);
		return result;
	}

	public static int getCurrentWindowRotation() {
		// Depends on the activity DSLogic reports as current.
		return DSLogic.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getRotation();
	}

	/**
	 * Rotates all {@link Point} objects in the passed list.
	 *
	 * @param points    the list with {@link Point} you want to rotate
	 * @param oldCenter the center point of the old image
	 * @param newCenter the center point of the new image
	 * @param angle     the rotation angle
	 * @return a list with rotated {@link Point}
	 */
	public static List<Point> rotatePointList(List<Point> points, Point oldCenter, Point newCenter, float angle) {
		List<Point> rotatedPoints = new ArrayList<>();
		angle = normalizedAngle(angle);
		// Leaves the input points unchanged. rotate returns a new Point, and only that copy is
		// mutated by adjustToNewCenter.
		for (Point p : points) {
			p = rotate(p, angle, oldCenter);
			p = adjustToNewCenter(p, oldCenter, newCenter, angle);
			rotatedPoints.add(p);
		}

		return rotatedPoints;
	}

	/**
	 * Rotates an {@link Point} object.
	 *
	 * @param p      The {@link Point} to rotate
	 * @param angle  the rotation angle
	 * @param center the center of the image
	 * @return the rotated {@link Point}
	 */
	public static Point rotate(Point p, float angle, Point center) {
		Point rotatedPoint = new Point(p.getX(), p.getY());
		// Going through float loses precision, so even 90 degrees leaves small errors instead of
		// whole numbers.
		double rad = (float) Math.toRadians(angle);
		float sin = (float) Math.sin(rad);
		float cos = (float) Math.cos(rad);

		rotatedPoint.setX(rotatedPoint.getX() - center.getX());
		rotatedPoint.setY(rotatedPoint.getY() - center.getY());

		// Rotation about the center moved to the origin. With y pointing down on screen, a
		// positive angle turns points clockwise, e.g. (1,0) goes to about (0,1).
		float x = rotatedPoint.getX() * cos - rotatedPoint.getY() * sin;
		float y = rotatedPoint.getX() * sin + rotatedPoint.getY() * cos;

		rotatedPoint.setX(x + center.getX());
		rotatedPoint.setY(y + center.getY());

		return rotatedPoint;
	}

	/**
	 * Calculates and returns the center {@link Point} of an image with the specified width and height.
	 *
	 * @param imageWidth  the width of the image, this is normaly the new width cause you may apply this after rotating
	 * @param imageHeight the height of the image, this is normaly the new heigth cause you may apply this after rotating
	 * @return the center {@link Point}
	 */
	public static Point centerPoint(float imageWidth, float imageHeight) {
		return new Point(imageWidth / 2, imageHeight / 2);
	}

	/**
	 * Adjusts a given {@link Point} to match its position in a new image.
	 *
	 * @param originalPoint  the original {@link Point}, this should be the rotated one
	 * @param oldCenter      the old center {@link Point}, this should be the unrotated center
	 * @param newCenter      the new center {@link Point}, this should be the center of the rotated image
	 * @param rotationDegree the degree angle you rotated your image with before
	 * @return the adjusted {@link Point}
	 */
	public static Point adjustToNewCenter(Point originalPoint, Point oldCenter, Point newCenter, float rotationDegree) {
		// Mutates and returns the point passed in. Example: a 400x200 image rotated by 90 gives
		// oldCenter (200,100) and newCenter (100,200). The swapped center is (100,200), so diffx
		// and diffy are both 100. Corner (0,0) rotates to (300,-100) and shifts to (200,0), the
		// top-right corner of the 200x400 result. Both scalars are 1 here.
		double degree = normalizedAngle(rotationDegree);
		float diffx, diffy;
		Point mirroredCenter = new Point(oldCenter.getX(), oldCenter.getY());
		// Only angles that normalize to exactly 90, 270 or -90 (the same turn as 270) swap the
		// center's axes. All others leave diffx and diffy at 0.
		if (degree == 90 || degree == 270 || degree == -90) {
			mirroredCenter = new Point(oldCenter.getY(), oldCenter.getX());
		}
		diffx = Math.abs(mirroredCenter.getX() - oldCenter.getX());
		diffy = Math.abs(mirroredCenter.getY() - oldCenter.getY());

		originalPoint.setX(originalPoint.getX() - diffx);
		originalPoint.setY(originalPoint.getY() + diffy);

		// The scalars rescale the points when the new image's center differs from the swapped old
		// one.
		float xScalar = mirroredCenter.getX() / newCenter.getX();
		float yScalar = mirroredCenter.getY() / newCenter.getY();

		originalPoint.setX(originalPoint.getX() / xScalar);
		originalPoint.setY(originalPoint.getY() / yScalar);

		return originalPoint;
	}

	/**
	 * Moves all {@link Point} in a passed list by a x and y offset.
	 *
	 * @param points  the list of {@link Point}
	 * @param xOffset the offset for the x-coordinate
	 * @param yOffset the offset for the y-coordinate
	 */
	public static void movePointsToOffset(List<Point> points, int xOffset, int yOffset) {
		// Changes the points in the list itself. No copies are made.
		for (Point p : points) {
			p.setX(p.getX() + xOffset);
			p.setY(p.getY() + yOffset);
		}
	}

	/**
	 * Scales all {@link Point} in a list with a given scaling factor.
	 *
	 * @param points the list of {@link Point}
	 * @param newDim the scaling factor
	 */
	public static void scalePoints(List<Point> points, float newDim) {
		// Multiplies both coordinates in place, so 0.5 halves every distance from the origin.
		for (Point p : points) {
			p.setX(p.getX() * newDim);
			p.setY(p.getY() * newDim);
		}
	}

	/**
	 * Rotates the bitmap.
	 *
	 * @param bitmap             the bitmap to rotate
	 * @param degreesToRotateFor the rotation in degrees
	 * @param listener           the rotation task listener to handle the result
	 */
	public static void rotateBitmapAsync(Bitmap bitmap, int degreesToRotateFor, BitmapRotationTaskListener listener) {
		BitmapRotationTask rotationTask = new BitmapRotationTask(listener, bitmap);
		// Returns at once. The rotation is left to BitmapRotationTask, which is built with the
		// listener.
		rotationTask.execute(degreesToRotateFor);
	}

	/**
	 * Simplifies the access to rotate a {@link Bitmap}
	 *
	 * @param bitmap             the bitmap to rotate
	 * @param degreesToRotateFor the rotation in degrees
	 * @return the rotated {@link Bitmap}
	 */
	public static Bitmap rotateBitmap(final Bitmap bitmap, final int degreesToRotateFor) {
		Matrix rotationMatrix = new Matrix();
		rotationMatrix.postRotate(degreesToRotateFor);
		// For 90 or 270 degrees the result's width and height are swapped. Filtering is on.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
	}

	/**
	 * Finds if the keyboard is open or not, by comparing the height of the view with the height of its root view.
	 *
	 * @param view the view
	 * @return true when the keyboard is visible, false otherwise
	 */
	public static boolean isKeyboardShown(View view) {
		// Measured in pixels, not density-independent units. A gap above 300 between root and view
		// height counts as a shown keyboard.
		final int softKeyboardHeight = 300;

		int heightDiff = view.getRootView().getHeight() - view.getHeight();
		return heightDiff > softKeyboardHeight;
	}

	/**
	 * Hides the soft keyboard.
	 *
	 * @param view     The view whose window token is used
	 * @param activity The activity to get the {@link InputMethodManager} from
	 */
	public static void hideSoftKeyboard(View view, Activity activity) {
		// A null view does nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the soft keyboard.
	 *
	 * @param context The context to get the {@link InputMethodManager} for
	 * @param windowToken The window token
	 */
	public static void hideSoftKeyboard(Context context, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Gets the degree angle for a rotation value.
	 *
	 * @param rotation The rotation for which you want to get the degrees to
	 * @return the degree to rotate for, relative to the default rotation
	 */
	public static int getDegreesForRotation(int rotation) {
		// Surface.ROTATION_0 and any unknown value map to 0.
		switch (rotation) {
			case Surface.ROTATION_90:
				return ROTATION_DEGREES_90;
			case Surface.ROTATION_180:
				return ROTATION_DEGREES_180;
			case Surface.ROTATION_270:
				return ROTATION_DEGREES_270;
		}
		return 0;
	}

	/**
	 * Calculates the ratio between two values
	 *
	 * @param dividend the value to divide
	 * @param divisor  the value to divide by
	 * @return the ratio between dividend and divisor
	 */
	public static double getRatio(double dividend, double divisor) {
		// Plain double division, so a zero divisor yields infinity or NaN rather than an
		// exception.
		return dividend / divisor;
	}

	/**
	 * Calculates an angle value greater than -180 and less than 360.
	 *
	 * @param rotationAngle the rotation angle to normalize
	 * @return the normalized rotation angle, greater than -180 and less than 360
	 */
	public static float normalizedAngle(float rotationAngle) {
		// Java's float % keeps the dividend's sign. Examples: 450 gives 90, -270 becomes 90, -180
		// becomes 180, and 200 stays 200, so results lie in (-180, 360).
		float angle = (float) (rotationAngle % 360.0);    /* in the range > -360 ; <360 */
		if (angle <= -180.0) {
			angle += 360.0f; /* in the range > -180; <360 */
		}
		return angle;
	}
}
