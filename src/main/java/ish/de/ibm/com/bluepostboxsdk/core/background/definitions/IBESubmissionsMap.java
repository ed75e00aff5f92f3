/*
 * Binds IBackgroundExecutor's type parameter to a map from String keys to Submission values and
 * adds no members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import java.util.Map;

public interface IBESubmissionsMap extends IBackgroundExecutor<Map<String, Submission>> {
}
