/*
 * Callback whose onSuccess Response body is an Integer; errors arrive through onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface MessagesCountCallback extends BaseBluePostBoxCallback<Integer> {
}
