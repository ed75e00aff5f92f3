/*
 * Returns the UTF-8 Charset, looked up by name on every call.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.nio.charset.Charset;

public class EncodingUtils {

    public static Charset getUtf8Encoding() {
        return Charset.forName("UTF-8");
    }
}
