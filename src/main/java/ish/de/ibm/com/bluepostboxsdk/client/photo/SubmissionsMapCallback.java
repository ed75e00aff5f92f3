/*
 * Binds the shared base callback interface to a Map from String keys to Submission values.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.util.Map;

public interface SubmissionsMapCallback extends BaseBluePostBoxCallback<Map<String, Submission>>
{

}
