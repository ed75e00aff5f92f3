/*
 * Provides display helpers: a dp-to-pixel conversion based on the system display density, and a
 * cap on the configured font scale.
 */
package com.ibm.ish.documentscansdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * Uses the system density, not that of any particular context, and truncates toward zero: 10
     * dp at density 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The cap is 2 when font scaling is enabled in the SDK config and 1 otherwise. For example,
     * with scaling enabled, a fontScale of 2.5 at density 3 becomes 2, giving a scaledDensity of
     * 6, and updateConfiguration applies that to the passed resources.
     */
    public static void setFontScaleLimit(Resources res) {
        Configuration conf = res.getConfiguration();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        LoggingUtil.debug(TAG, " font scale: " + conf.fontScale);
        if (conf.fontScale > getFontScaleLimit()) {
            LoggingUtil.debug(TAG, " font scale exceeds 200%. Setting limit to 200%");
            conf.fontScale = getFontScaleLimit();
        }
        displayMetrics.scaledDensity = conf.fontScale * displayMetrics.density;
        res.updateConfiguration(conf, displayMetrics);
    }

    private static float getFontScaleLimit() {
        return DocumentScanSDKConfig.enableFontScale() ? 2f : 1f;
    }
}
