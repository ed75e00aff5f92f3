/*
 * Callback type with a String Response body on success and BluePostBoxError on failure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface DeregisterCallback extends BaseBluePostBoxCallback<String> {
}
