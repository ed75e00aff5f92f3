// Stand-in for the capture SDK's logging helper (de.valvono).
package de.valvono.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DSLogUtils {
    private DSLogUtils() {
    }

    public static Logger getLogger(Class<?> type) {
        return LoggerFactory.getLogger(type);
    }
}
