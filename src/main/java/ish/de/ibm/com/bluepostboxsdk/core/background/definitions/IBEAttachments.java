/*
 * Background executor type bound to a list of Attachment objects; it declares no members of its
 * own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import java.util.List;

public interface IBEAttachments extends IBackgroundExecutor<List<Attachment>> {
}
