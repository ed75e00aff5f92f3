/*
 * Binds the shared base callback interface to a single Submission result, the same type argument
 * DeleteCallback uses.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

public interface SubmissionCallback extends BaseBluePostBoxCallback<Submission>
{
}
