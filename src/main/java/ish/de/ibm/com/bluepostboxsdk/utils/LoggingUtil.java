/*
 * Wraps android.util.Log at four levels, each with and without a Throwable. Every call is dropped
 * unless isLoggingActive is true.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.util.Log;

public class LoggingUtil {

    /**
     * Static and false by default, so nothing is written until it becomes true.
     */
    private static boolean isLoggingActive;

    public final static void info(final String tag, final String message) {
        if (isLoggingActive) {
            Log.i(tag, getMessageToLog(message));
        }
    }

    public final static void debug(final String tag, final String message) {
        if (isLoggingActive) {
            Log.d(tag, getMessageToLog(message));
        }
    }

    public final static void warn(final String tag, final String message) {
        if (isLoggingActive) {
            Log.w(tag, getMessageToLog(message));
        }
    }

    public final static void error(final String tag, final String message) {
        if (isLoggingActive) {
            Log.e(tag, getMessageToLog(message));
        }
    }


    /**
     * These overloads pass the Throwable on, so Log adds its stack trace after the message.
     */
    public static void info(String tag, String message, Throwable t) {
        if (isLoggingActive) {
            Log.i(tag, getMessageToLog(message), t);
        }
    }

    public static void debug(String tag, String message, Throwable t) {
        if (isLoggingActive) {
            Log.d(tag, getMessageToLog(message), t);
        }
    }

    public static void warn(String tag, String message, Throwable t) {
        if (isLoggingActive) {
            Log.w(tag, getMessageToLog(message), t);
        }
    }

    public static void error(String tag, String message, Throwable t){
        if (isLoggingActive) {
            Log.e(tag, getMessageToLog(message), t);
        }
    }


    /**
     * Replaces a null message with fixed text, so a null still produces a readable line.
     */
    private static String getMessageToLog(final String message) {
        return message == null ? " MESSAGE WAS NULL" : message;
    }


}
