/*
 * Background executor type bound to a map from Integer keys to Message values; it adds no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import java.util.Map;

public interface IBEMessagesMap extends IBackgroundExecutor<Map<Integer, Message>> {
}
