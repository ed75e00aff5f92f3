/*
 * Background executor type bound to a single Submission result; it declares no further members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

public interface IBESubmission extends IBackgroundExecutor<Submission> {
}
