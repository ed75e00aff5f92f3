/*
 * Binds the shared base callback interface to a plain String result.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;

public interface SendSubmissionCallback extends BaseBluePostBoxCallback<String>
{

}
