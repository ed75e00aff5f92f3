/*
 * Maps the deletion-permission codes 0 to 3 both ways. Gson reads and writes them as the strings
 * given in SerializedName, and getValue and valueOf(int) convert to and from the same numbers.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum DeletableBy {
    @SerializedName("0")
    NULL(0x00),
    @SerializedName("1")
    NOBODY(0x01),
    @SerializedName("2")
    RECEIVER_AND_SENDER(0x02),
    @SerializedName("3")
    SENDER(0x03);

    private int value;

    private DeletableBy(int value) {
        this.value = value;
    }

    /**
     * Scans all four constants in order. Any number outside 0 to 3 throws
     * IllegalArgumentException; it does not map to NULL, which is an ordinary constant with value
     * 0.
     */
    public static DeletableBy valueOf(int typeValue) {
        for (DeletableBy type : values()) {
            if (type.getValue() == typeValue) {
                return type;
            }
        }

        throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid DeletableBy: %d", typeValue));
    }

    public int getValue() {
        return value;
    }
}
