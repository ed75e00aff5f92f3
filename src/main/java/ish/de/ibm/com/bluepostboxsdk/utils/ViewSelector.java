/*
 * Lists view selectors whose values act as bit flags: BPB 1, PHOTO 2 and MEDICALRECORD 4. Combined
 * constants hold their sums, such as PHOTO_AND_BPB 3, while EHEALTH 8 stands alone. Gson reads and
 * writes each constant as its number in string form, and valueOf(int) maps a raw number back.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum ViewSelector {
    @SerializedName("0")
    NULL(0),
    @SerializedName("1")
    BPB(1),
    @SerializedName("2")
    PHOTO(2),
    @SerializedName("4")
    MEDICALRECORD(4),
    /**
     * Combined constants must come after the constants they add up, because those are read while
     * the enum initializes; each sum equals its serialized name.
     */
    @SerializedName("3")
    PHOTO_AND_BPB(PHOTO.getValue() + BPB.getValue()),
    @SerializedName("6")
    PHOTO_AND_MEDICALRECORD(PHOTO.getValue() + MEDICALRECORD.getValue()),
    @SerializedName("5")
    BPB_AND_MEDICALRECORD(BPB.getValue() + MEDICALRECORD.getValue()),
    @SerializedName("7")
    PHOTO_AND_BPB_AND_MEDICALRECORD(PHOTO.getValue() + BPB.getValue() + MEDICALRECORD.getValue()),
    @SerializedName("8")
    EHEALTH(8);

    private int value;

    ViewSelector(int viewSelectorValue) {
        this.value = viewSelectorValue;
    }

    /**
     * Searches all constants one by one; a number with no exact constant, such as 9, throws
     * instead of mapping to NULL.
     */
    public static ViewSelector valueOf(int viewSelectorValue) {
        for (ViewSelector selector : ViewSelector.values()) {
            if (selector.getValue() == viewSelectorValue) {
                return selector;
            }
        }

        throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid ViewSelector: %d", viewSelectorValue));
    }

    public int getValue() {
        return value;
    }


}
