/*
 * Barcode classification; setBarCode keeps EA codes apart from everything else.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public enum BarcodeType
{
	EA, EP, UNKNOWN;
}
