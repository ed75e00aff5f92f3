// Stand-in for the capture SDK's device helper (de.valvono).
package de.valvono.utils;

import android.content.pm.PackageManager;

import de.valvono.DSInstanceManager;

public final class DSUtils {
    private DSUtils() {
    }

    public static boolean deviceHasFlash() {
        return DSInstanceManager.getDsManager().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
