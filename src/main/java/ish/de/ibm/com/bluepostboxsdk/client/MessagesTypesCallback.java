package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;

/**
 * callback used to retrieve a list with the message types
 */
public interface MessagesTypesCallback extends BaseBluePostBoxCallback<List<Integer>> {
}
