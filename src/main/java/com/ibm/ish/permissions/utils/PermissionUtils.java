package com.ibm.ish.permissions.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.ish.permissions.R;

/**
 * Helper class for permission related features.
 */
public class PermissionUtils {

    /**
     * Returns the message to show when sending the user to settings for a permission. A permission
     * without its own case gets the default message.
     */
    public static String getGoSettingsMessage(Context context, String permission) {
        String message;
        switch (permission) {
            case Manifest.permission.CAMERA:
                message = context.getString(R.string.permission_android_permission_CAMERA);
                break;
            // declare additional permissions here
            default:
                message = context.getString(R.string.permission_default_message);
                break;
        }
        return message;
    }

    /**
     * Calculates if permissions are granted.
     *
     * @param grantResults Give back parameter of the {@link android.app.Activity#onRequestPermissionsResult} method.
     * @return If all permissions are granted. Returns -1 if so, otherwise the permission array position of the not
     * granted permission, and 0 for an empty array (a cancelled request).
     */
    public static int verifyPermissions(int[] grantResults) {

        // An empty result array means the request was cancelled, so it counts as not granted and
        // returns 0.
        if (grantResults.length < 1) {
            return 0;
        }

        // Returns the index of the first entry that is not granted. For example, {GRANTED, DENIED,
        // DENIED} returns 1.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
        }

        return -1;
    }
}
