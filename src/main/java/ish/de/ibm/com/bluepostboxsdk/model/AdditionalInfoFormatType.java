/*
 * Maps each additional-info format to a fixed integer code. Gson reads and writes each constant as
 * that code in string form, via the SerializedName values. valueOf(int) turns a stored number back
 * into its constant.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum AdditionalInfoFormatType {
	@SerializedName(value="0")
	STRING(0),
	@SerializedName(value="1")
	INTEGER(1),
	@SerializedName(value="2")
	DATE(2),
	@SerializedName(value="3")
	AMOUNT(3),
	@SerializedName(value="4")
	BOOLEAN(4),
	@SerializedName(value="5")
	MULTI_LINE(5),
	@SerializedName(value="6")
	URL(6),
	@SerializedName(value="7")
	FLOAT(7);
	
	private final int value;
	
	private AdditionalInfoFormatType(final int value) {
		this.value = value;
	}
	
	/**
	 * Searches the constants in declaration order for a matching code; for example, 3 gives
	 * AMOUNT. A code outside 0 to 7 throws IllegalArgumentException rather than returning null.
	 */
	public static AdditionalInfoFormatType valueOf(final int pValue) {
		for (final AdditionalInfoFormatType element : values()) {
			if (element.value == pValue) {
				return element;
			}
		}
		throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Invalid AdditionalInfoFormatType: %d", pValue));
	}
	
	public int getValue() {
		return value;
	}
}
