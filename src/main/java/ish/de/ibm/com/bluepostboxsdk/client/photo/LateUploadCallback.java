/*
 * Binds the shared base callback interface to a LateUploadStatus result without declaring any
 * members of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStatus;

public interface LateUploadCallback extends BaseBluePostBoxCallback<LateUploadStatus>
{

}
