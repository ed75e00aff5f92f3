/*
 * Callback whose onSuccess Response carries a String body; errors arrive through onFailure
 * instead.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface ArchiveDataCallback extends BaseBluePostBoxCallback<String> {
}
