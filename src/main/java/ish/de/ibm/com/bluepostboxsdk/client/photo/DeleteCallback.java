/*
 * Binds the shared base callback interface to a single Submission result and adds no members.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

public interface DeleteCallback extends BaseBluePostBoxCallback<Submission>
{
}
