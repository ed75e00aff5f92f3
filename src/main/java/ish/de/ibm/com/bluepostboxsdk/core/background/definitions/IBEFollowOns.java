/*
 * Background executor type bound to a list of FollowOn objects; it declares no members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import java.util.List;

public interface IBEFollowOns extends IBackgroundExecutor<List<FollowOn>> {
}
