/*
 * Pairs each reference type with a fixed int code, which getValue reads and valueOf(int) turns
 * back into the enum constant.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import java.util.Locale;

public enum UnpublishedMessageReferenceType {
    NONE(0),
    ADDITIONAL_INFO(1);

    /**
     * Searches values() in order; for example, 1 gives ADDITIONAL_INFO, while 2 throws
     * IllegalArgumentException instead of returning null.
     */
    public static UnpublishedMessageReferenceType valueOf(int referenceType) {
        for (UnpublishedMessageReferenceType type : values()) {
            if (type.value == referenceType)
                return type;
        }
        throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid reference type: %d", referenceType));
    }

    private int value;

    UnpublishedMessageReferenceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
