package com.galvotro.gesundheitsappsdk;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.ibm.ish.documentscansdk.utils.StringUtils;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Utility class for this plugin.
 */
public class GesundheitsAppSDKUtils {

    /**
     * The prefix turns the Base64 text into a PNG data URI.
     */
    private static final String IMAGE_PREFIX = "data:image/png;base64,";

    /**
     * Convert the given time to an ISO 8601 date time string.
     *
     * @param time time in milli seconds
     * @return ISO 8601 date time string
     */
    static String timeToIso(long time) {
        String language = "en";
        String country = "US";
        String variant = "POSIX";

        Locale locale = new Locale(language + "_" + country + "_" + variant);
        // The pattern has no milliseconds and no zone offset. The format uses the device's default
        // time zone, so time 0 gives "1970-01-01T00:00:00" only on a UTC device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);

        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Convert bitmap to base64 string.
     *
     * @param bitmap bitmap to convert to base64
     * @return Base 64 image string, or null if no bitmap is given.
     */
    static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteToBase64(byteArray);
    }

    /**
     * Convert byte array to base64 string.
     *
     * @param byteArray byte[] to convert to base64 string
     * @return Base 64 image string.
     */
    static String byteToBase64(byte[] byteArray) {
        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        return IMAGE_PREFIX + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Return if the attachments content is available.
     *
     * @param attachment attachment to check
     * @return if the attachment content is available.
     */
    static boolean isContentAvailable(Attachment attachment) {
        String contentPath = attachment.getContentPath();
        // A null path and an empty path both count as content not available.
        return !StringUtils.isNullOrEmpty(contentPath);
    }

    /**
     * Validate the parameters of a JSON array. Validation passes if the given jsonArray is non null, its length
     * is at least the expected parameter count and none of its values is null.
     *
     * @param jsonArray           Array with all the parameters to verify.
     * @param expectedParamsCount The expected amount.
     * @return True if the expected amount of values is in the jsonArray.
     */
    static boolean hasValidParameterCount(JSONArray jsonArray, int expectedParamsCount) {
        // Extra values beyond the expected count are accepted. A null at any index fails,
        // including the extra ones. For example, an expected count of 2 with ["a", "b", null]
        // returns false.
        if (jsonArray == null) {
            return false;
        }

        if (jsonArray.length() < expectedParamsCount) {
            return false;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.isNull(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Logs and sends a plugin error to the JavaScript context.
     *
     * @param pluginError     Error object.
     * @param callbackContext Context to send the error.
     */
    public static void handlePluginError(PluginError pluginError, CallbackContext callbackContext) {
        // The exception is only logged when one is present. The error JSON is always sent.
        Exception exception = pluginError.getException();
        if (exception != null) {
            Log.e(GesundheitsAppSDKPlugin.TAG, "An Exception occurred", exception);
        }
        callbackContext.error(pluginError.toJson());
    }
}
