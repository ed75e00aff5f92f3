/*
 * Forwards tagged messages, optionally with a throwable, to the matching android.util.Log level
 * (d, w, e or i), gated by one static flag that every caller in the process shares, such as
 * FilesUtils.
 */
package com.ibm.ish.documentscansdk.utils;

import android.util.Log;

/**
 * Class used for displaying the info regarding the application state when execution is done
 */
public class LoggingUtil {
    /**
     * Starts false, so every logging call is dropped until setIsLoggingActive(true) is called.
     */
    private static boolean isLoggingActive = false;

    /**
     * The caller still builds the message string when logging is off, because the flag is checked
     * only inside this method.
     */
    public static void debug(String tag, String message) {
        if (getIsLoggingActive()) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (getIsLoggingActive()) {
            Log.d(tag, message, throwable);
        }
    }

    public static void warn(String tag, String message) {
        if (getIsLoggingActive()) {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (getIsLoggingActive()) {
            Log.w(tag, message, throwable);
        }
    }

    public static void error(String tag, String message) {
        if (getIsLoggingActive()) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (getIsLoggingActive()) {
            Log.e(tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (getIsLoggingActive()) {
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (getIsLoggingActive()) {
            Log.i(tag, message, throwable);
        }
    }

    private static boolean getIsLoggingActive() {
        return isLoggingActive;
    }

    /**
     * Takes effect for all later calls from any class, because the flag is static.
     */
    public static void setIsLoggingActive(boolean isLoggingActive) {
        LoggingUtil.isLoggingActive = isLoggingActive;
    }
}
