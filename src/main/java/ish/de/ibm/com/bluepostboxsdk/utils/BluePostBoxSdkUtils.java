package ish.de.ibm.com.bluepostboxsdk.utils;

import java.util.UUID;

/**
 * BluePostBox Common Methods
 */

public class BluePostBoxSdkUtils {

    /**
     * Generate a unique identifier (UUID)
     *
     * @return the unique identifier
     */
    public static String generateUniqueIdentifier() {
        // Returns a random version 4 UUID as a 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }
}
