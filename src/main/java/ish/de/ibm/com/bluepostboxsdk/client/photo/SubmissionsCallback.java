/*
 * Binds the shared base callback interface to a List of Submission objects, so one result carries
 * several submissions.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.util.List;

public interface SubmissionsCallback extends BaseBluePostBoxCallback<List<Submission>>
{

}
