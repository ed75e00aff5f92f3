/*
 * Declares the callback that receives a task response wrapping a single Submission from the photo
 * model.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

public interface IRestoreSubmissionReceived {
    void onRestoredSubmissionReceived(BluePostBoxTaskResponse<Submission> restoredSubmissionBluePostBoxTaskResponse);
}
