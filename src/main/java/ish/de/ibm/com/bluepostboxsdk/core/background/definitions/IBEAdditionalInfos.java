/*
 * Background executor type bound to a result of a list of AdditionalInfo objects; it adds no
 * members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import java.util.List;

public interface IBEAdditionalInfos extends IBackgroundExecutor<List<AdditionalInfo>> {
}
