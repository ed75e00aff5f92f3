/*
 * Background executor type bound to a list of MessageStatus entries; it declares no members of its
 * own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import java.util.List;

public interface IBEMessagesStatus extends IBackgroundExecutor<List<MessageStatus>> {
}
