/*
 * Info types, each carrying a fixed int code returned by getIntValue. The codes do not follow
 * declaration order: Photo has ordinal 2 but code 1, so stored values should use getIntValue, not
 * ordinal().
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public enum InfoType
{
	Barcode(0), BarcodeWithKVPairs(300), Photo(1), PhotoWithKVPairs(301), AddressChange(200), BankAccountChange(210), CallRequest(220), SendNote(230);

	private int intValue;

	// -----------------------------------------------------------------------------

	InfoType(int value)
	{
		this.intValue = value;
	}

	// -----------------------------------------------------------------------------

	public int getIntValue()
	{
		return intValue;
	}

	// -----------------------------------------------------------------------------
}
