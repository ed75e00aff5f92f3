/*
 * Binds the shared base callback interface to an Integer result.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;

public interface CountCallback extends BaseBluePostBoxCallback<Integer>
{
}
