package com.ibm.ish.documentscansdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;

public class AppUtils {

    // At or below this battery level, and not charging, the flash is not used.
    private static final int LOW_BATTERY_PERCENT = 15;

    /**
     * True when the battery is low and not charging, so the flash is unusable. False when the
     * battery state is unknown.
     */
    public static boolean isFlashDisabled(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return level >= 0 && scale > 0 && !charging && level * 100 / scale <= LOW_BATTERY_PERCENT;
    }

    /**
     * Disables the view and enables it again after the given milliseconds.
     */
    public static void disableViewForCustomTime(final View view, int milliseconds) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), milliseconds);
    }
}
