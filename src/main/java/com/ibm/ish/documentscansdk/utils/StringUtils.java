package com.ibm.ish.documentscansdk.utils;

/**
 * Helperclass for String-handling
 */
public class StringUtils {

    /**
     * Concatenates the given objects to one single String
     * @param text The objects you want to concatenate.
     * @return A single String.
     */
    public static String getString (Object... text) {
        // A null element is appended as the text "null". No arguments give an empty string.
        StringBuilder builder = new StringBuilder();
        for (Object snipplet : text) {
            builder.append(snipplet);
        }
        return builder.toString();
    }

    /**
     * Checks if a String is null or empty.
     * @param string The String you want to check.
     * @return true if the String is null or empty. Returns false if the String contains characters.
     */
    public static boolean isNullOrEmpty(String string) {
        // A string of only whitespace is not counted as empty.
        return string == null || string.equals("");
    }
}
