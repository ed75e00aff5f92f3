/*
 * Callback whose onSuccess Response body is one Message; failures deliver a BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public interface RestoredMessageCallback extends BaseBluePostBoxCallback<Message> {
}
