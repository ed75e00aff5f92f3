/*
 * Callback type fixing the success Response body to String; failures deliver a BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface DeregisterRequestCallback extends BaseBluePostBoxCallback<String> {
}
