package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.util.Map;

/**
 * callback used to retrieve a hash map which contains retrieved messages
 */
public interface MessagesMapCallback extends BaseBluePostBoxCallback<Map<Integer, Message>> {
}
