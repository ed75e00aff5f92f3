/*
 * Singleton ComponentCallbacks2 that only logs: trim requests at debug level with their level
 * number, and low-memory calls as warnings. Configuration changes are ignored, and nothing is
 * freed here.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Logs the system's low-memory warnings.
 */
public class SDKMemoryMonitor implements ComponentCallbacks2 {
    private static final String TAG = SDKMemoryMonitor.class.getSimpleName();
    private static final SDKMemoryMonitor instance = new SDKMemoryMonitor();

    public static SDKMemoryMonitor getInstance() {
        return instance;
    }

    @Override
    public void onTrimMemory(int level) {
        // The level is logged as the raw platform constant, for example 80 for
        // TRIM_MEMORY_COMPLETE.
        LoggingUtil.debug(TAG, ".onTrimMemory() level " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        LoggingUtil.warn(TAG, ".onLowMemory()");
    }
}
