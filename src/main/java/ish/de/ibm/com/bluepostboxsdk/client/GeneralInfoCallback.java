/*
 * Callback whose success Response carries a String body; failures arrive as BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface GeneralInfoCallback extends BaseBluePostBoxCallback<String> {
}
