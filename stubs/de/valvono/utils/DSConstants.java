// Stand-in for the capture SDK's display constants (de.valvono), read from the app context.
package de.valvono.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import de.valvono.DSInstanceManager;

public final class DSConstants {
    private DSConstants() {
    }

    private static Resources resources() {
        return DSInstanceManager.getDsManager().getContext().getResources();
    }

    public static int getDisplayWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
