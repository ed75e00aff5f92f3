/*
 * Reads display and build facts and caches them in static fields for later reads. setEnvironment
 * must run before the getters return real values. It takes resources from BpbConfig's context and
 * stores the is_tablet flag, then dpi, a width and height in the natural orientation, and the
 * density bucket name. Until then dpi is 0, isLargeScreen is false and DENSITY_BUCKET is null.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.R;

public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Read once when the class loads, so later changes in the number of available cores are not
     * seen.
     */
    public static int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();

    private static int dpi;

    /**
     * Width in the device's natural orientation, set by setWidthHeight; deviceHeight follows the
     * same rule.
     */
    private static int deviceWidth;

    private static int deviceHeight;

    private static boolean isLargeScreen;

    public static String DENSITY_BUCKET;


    public static int getDPI() {
        return dpi;
    }

    /**
     * Maps densityDpi onto half-open ranges bounded by the platform constants 120, 160, 240, 320
     * and 640 and the literal 480. For example, 420 falls in [320, 480) and gives xhdpi, and
     * anything below 120 stays unknown.
     */
    public static String getDensityBucket(Resources res) {
        String densityKey = "unknown";
        DisplayMetrics metrics = res.getDisplayMetrics();
        int density = metrics.densityDpi;
        if (density >= DisplayMetrics.DENSITY_LOW && density < DisplayMetrics.DENSITY_MEDIUM) {
            densityKey = "ldpi";
        }
        else if (density >= DisplayMetrics.DENSITY_MEDIUM && density < DisplayMetrics.DENSITY_HIGH) {
            densityKey = "mdpi";
        }
        else if (density >= DisplayMetrics.DENSITY_HIGH && density < DisplayMetrics.DENSITY_XHIGH) {
            densityKey = "hdpi";
        }
        else if (density >= DisplayMetrics.DENSITY_XHIGH && density < 480) {
            densityKey = "xhdpi";
        }
        else if (density >= 480 && density < DisplayMetrics.DENSITY_XXXHIGH) {
            densityKey = "xxhdpi";
        }
        else if (density >= DisplayMetrics.DENSITY_XXXHIGH) {
            densityKey = "xxxhdpi";
        }
        return densityKey;
    }

    /**
     * startsWith is case-sensitive. A model that already begins with the exact manufacturer string
     * is used alone, so the manufacturer does not appear twice; otherwise the manufacturer and a
     * space are put in front of the model.
     */
    public static String getDeviceType() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return StrUtils.capitalize(model);
        } else {
            return StrUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static boolean isLargeScreen() {
        return isLargeScreen;
    }


    public static void setEnvironment() {

        Resources res = BpbConfig.getContext().getResources();
        isLargeScreen = res.getBoolean(R.bool.is_tablet);
        LoggingUtil.debug(TAG, String.format("Device type: %s ", isLargeScreen ? "tablet" : "phone"));

        DisplayMetrics metrics = res.getDisplayMetrics();
        LoggingUtil.debug(TAG, "DPI OF DEVICE: " + metrics.densityDpi + " WIDTH: " + metrics.widthPixels +
                " HEIGHT: " + metrics.heightPixels);

        dpi = metrics.densityDpi;

        // Must come after isLargeScreen is assigned, because setWidthHeight uses that flag to pick
        // the natural orientation.
        setWidthHeight(metrics, res);
        LoggingUtil.debug(TAG, " device name: " + getDeviceType() + " OS Version : " + getOsVersion());


        DENSITY_BUCKET = DeviceUtils.getDensityBucket(res);
        LoggingUtil.debug(TAG, " device density: " + DENSITY_BUCKET);

    }

    private static void setWidthHeight(final DisplayMetrics metrics, final Resources res) {

        int orientation = res.getConfiguration().orientation;
        boolean isHorizontalScreen;

        // tablets are treated as natural landscape, phones as natural portrait
        if (isLargeScreen) {
            isHorizontalScreen = orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            isHorizontalScreen = orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        // A phone held in landscape that reports 1920x1080 is not horizontal here. The values swap
        // to width 1080 and height 1920, the same result as in portrait.
        if (isHorizontalScreen) {
            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;

        }
        else {
            deviceWidth = metrics.heightPixels;
            deviceHeight = metrics.widthPixels;
        }
    }
}
