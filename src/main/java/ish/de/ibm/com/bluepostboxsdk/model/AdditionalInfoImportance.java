/*
 * Maps importance levels to integer codes in the same way, with Gson using the code as a string.
 * The codes do not follow rank order: DEFAULT is 0, HIGH is 1 and LOW is 3.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum AdditionalInfoImportance {
	@SerializedName(value="0")
	DEFAULT(0),
	@SerializedName(value="1")
	HIGH(1),
	@SerializedName(value="2")
	NORMAL(2),
	@SerializedName(value="3")
	LOW(3);
	
	private final int value;
	
	private AdditionalInfoImportance(final int value) {
		this.value = value;
	}
	
	/**
	 * Linear search by code: 2 yields NORMAL, while 4 or a negative number throws
	 * IllegalArgumentException.
	 */
	public static AdditionalInfoImportance valueOf(final int pValue) {
		for (final AdditionalInfoImportance element : values()) {
			if (element.value == pValue) {
				return element;
			}
		}
		throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid AdditionalInfoImportance: %d", pValue));
	}
	
	public int getValue() {
		return value;
	}
}
