/*
 * Binds the shared base callback interface to a single Photo result.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;

public interface PhotoCallback extends BaseBluePostBoxCallback<Photo>
{
}
