/*
 * Reads an input stream to its end and returns the bytes as one array.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static byte[] readBytes(final InputStream is) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];

        // Copies 1024-byte chunks until read returns -1; the stream is left open for the caller to
        // close.
        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

}
