/*
 * Static helpers for strings and bytes: capitalizing, joining values with separators, formatting
 * epoch seconds, reading text from files and streams, merging the contents of a zip archive, and a
 * length-prefixed string array format. serializeStringArrayAsUtf8 writes that format and
 * deserializeToStringArray reads it back, so both must agree on the 4-byte big-endian length
 * prefix. The methods share no state beyond two constants. readFromFile delegates to
 * readFromStream, and the UTF-8 helpers route through getBytes.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utilities class for String operations.
 */
public class StrUtils {

    /**
     * Log tag that unzip passes to LoggingUtil.
     */
    private static final String TAG = StrUtils.class.getSimpleName();
    private static final String COMMA_SEPARATOR = ",";

    /**
     * Capitalize the first character of a string
     *
     * @return capitalized string
     */
    public static String capitalize(String str) {
        // Null and empty input both give an empty string, never null.
        if (str == null || str.length() == 0) {
            return "";
        } else {
            char firstChar = str.charAt(0);
            // An already-uppercase start returns the same instance unchanged; otherwise only the
            // first character changes, e.g. "hello" becomes "Hello".
            if (Character.isUpperCase(firstChar)) {
                return str;
            } else {
                return Character.toUpperCase(firstChar) + str.substring(1);
            }

        }
    }

    /**
     * Reads the format written by serializeStringArrayAsUtf8: repeated records of a 4-byte
     * big-endian byte count followed by that many bytes. Example: 00 00 00 02 and then two bytes
     * yield one string and move i from 0 to 6. An empty array gives an empty result; bytes must
     * not be null.
     */
    public static String[] deserializeToStringArray(byte[] bytes) {
        List<String> tmpAttr = new ArrayList<String>();
        int i = 0;
        while (i < bytes.length) {
            // Fewer than 4 remaining bytes cannot hold a prefix, so leftover bytes are rejected
            // instead of being read past the end.
            if (bytes.length - i < 4) {
                throw new IllegalArgumentException("Truncated length prefix at offset " + i);
            }
            byte[] sizeBytes = new byte[4];
            for (int j = i; j < i + 4; j++) {
                sizeBytes[j - i] = bytes[j];
            }
            ByteBuffer wrapped = ByteBuffer.wrap(sizeBytes); // big-endian by
            // default
            int length = wrapped.getInt();
            // A negative count, or one reaching beyond the remaining bytes, would overrun the
            // array, so it is rejected along with the offset of the bad record.
            if (length < 0 || length > bytes.length - i - 4) {
                throw new IllegalArgumentException("Invalid string length " + length + " at offset " + i);
            }
            byte[] stringBytes = new byte[length];
            for (int k = i + 4; k < i + 4 + length; k++) {
                stringBytes[k - i - 4] = bytes[k];
            }
            String attr = new String(stringBytes);
            tmpAttr.add(attr);
            // Skips the prefix and the payload to land on the next record.
            i += 4 + length;
        }

        return tmpAttr.toArray(new String[tmpAttr.size()]);
    }

    public static byte[] getBytes(String message, Charset charset) {
        return message.getBytes(charset);
    }

    public static byte[] getBytesAsUtf8(String message) {
        return getBytes(message, Charset.forName("UTF-8"));
    }

    /**
     * Joins by putting a comma before every value and then dropping the first character, e.g. [1,
     * 2] builds ",1,2" and returns "1,2". Null or empty input gives null, not an empty string; a
     * null element appears as "null".
     */
    public static String getCommaSeparatedValues(List<Integer> values) {
        if (values == null || values.size() == 0) {
            return null;
        }
        StringBuilder commaSeparatedValues = new StringBuilder();
        for (Integer value : values) {
            commaSeparatedValues.append(COMMA_SEPARATOR).append(value);
        }

        return commaSeparatedValues.substring(1);
    }

    /**
     * Wraps each value in single quotes without escaping, e.g. [a, b] gives 'a','b'. Null or empty
     * input gives null.
     */
    public static String getQuotedCSVFromValues(List<String> values) {
        if (values == null || values.size() == 0) {
            return null;
        }
        StringBuilder commaSeparatedValues = new StringBuilder();
        for (String value : values) {
            commaSeparatedValues.append("'").append(value).append("'")
                    .append(COMMA_SEPARATOR);
        }

        // Cuts at the comma added after the last value; that comma is always the last one, so
        // commas inside values are kept.
        return commaSeparatedValues.substring(0,
                commaSeparatedValues.lastIndexOf(COMMA_SEPARATOR));
    }

    /**
     * Concatenates each argument's string form with no separator; null arguments appear as "null".
     */
    public static String getString(Object... arguments) {
        StringBuilder sb = new StringBuilder();
        for (Object argument : arguments) {
            sb.append(argument);
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only strings also count as empty because the value is trimmed first.
        return value == null || value.trim().equals("");
    }

    /**
     * Serializes the strings as UTF-8, each one written as its number of bytes
     * (4-byte big-endian int) followed by the actual bytes.
     */
    public static byte[] serializeStringArrayAsUtf8(String[] byteArrays) {
        List<Byte> tempArray = new ArrayList<Byte>();
        // A null array gives an empty byte array, which deserializeToStringArray turns back into
        // an empty array.
        if (byteArrays == null) // return empty byte array.
            return new byte[0];

        for (String bytes : byteArrays) {
            // A null element fails here, since getBytes calls getBytes on the string itself.
            byte[] byteArray = getBytesAsUtf8(bytes);
            // The prefix counts UTF-8 bytes, not characters, so multi-byte characters make it
            // larger than the string length.
            int noOfBytes = byteArray.length;

            // ByteBuffer writes big-endian by default, which matches the order
            // deserializeToStringArray reads.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putInt(noOfBytes);
            byte[] array = buffer.array();

            for (byte nrOfByteSize : array) {
                tempArray.add(nrOfByteSize);
            }
            for (byte b : byteArray) {
                tempArray.add(b);
            }
        }

        // Unboxes the collected bytes into a primitive array; the total is 4 bytes per string plus
        // all payload bytes.
        byte[] bytesRet = new byte[tempArray.size()];
        for (int i = 0; i < tempArray.size(); i++) {
            bytesRet[i] = tempArray.get(i);
        }

        return bytesRet;
    }

    /**
     * time is taken as seconds since the epoch and scaled to milliseconds; Date.toString renders
     * it in the default time zone.
     */
    public static String stringFromTime(long time) {
        return new Date(time * 1000L).toString();
    }

    /**
     * Adds the separator before every element except the first, e.g. ("-", [1, 2, 3]) gives
     * "1-2-3"; an empty array gives an empty string.
     */
    public static String toString(String seperator, int[] ints) {
        StringBuilder builder = new StringBuilder();

        for (Integer i : ints) {
            if (builder.length() > 0) {
                builder.append(seperator);
            }

            builder.append(i);
        }

        return builder.toString();
    }

    /**
     * Joins the same way as the int version; null elements appear as "null".
     */
    public static String toString(String seperator, Object[] objects) {
        StringBuilder builder = new StringBuilder();

        for (Object o : objects) {
            if (builder.length() > 0) {
                builder.append(seperator);
            }

            builder.append(o);
        }

        return builder.toString();
    }

    /**
     * Writes the bytes of every entry one after another into a single array, so entry boundaries
     * and names are lost. On an IOException the error is logged and whatever was read before it is
     * returned instead of throwing.
     */
    public static byte[] unzip(byte[] zipped) {
        ByteArrayInputStream bis = new ByteArrayInputStream(zipped);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        ZipInputStream zipis = new ZipInputStream(bis);
        try {
            ZipEntry ze;
            while ((ze = zipis.getNextEntry()) != null) {
                LoggingUtil.debug(TAG, "Unzipping file with name " + ze.getName());
                int c = 0;
                while ((c = zipis.read()) != -1) {
                    bos.write((byte) c);
                }
                zipis.closeEntry();
            }
            zipis.close();
        } catch (IOException e) {
            LoggingUtil.error(TAG, "Error occurred when unzipping file; exception: " + e.getMessage());
        }

        return bos.toByteArray();
    }

    /**
     * The finally block closes the file even when reading fails.
     */
    public static String readFromFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return readFromStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Decodes with the platform default charset, reading 4096-char chunks until read returns -1.
     * Closing the reader also closes the given stream, so callers cannot reuse it afterwards.
     */
    public static String readFromStream(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in);
        StringBuilder sb = new StringBuilder();
        int readCount;
        char[] buffer = new char[4096];
        while ((readCount = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, readCount);
        }
        reader.close();
        return sb.toString();
    }
}
