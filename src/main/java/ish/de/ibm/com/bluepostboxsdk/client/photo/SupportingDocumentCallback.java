/*
 * Binds the shared base callback interface to a single SupportingDocument result.
 */
package ish.de.ibm.com.bluepostboxsdk.client.photo;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

public interface SupportingDocumentCallback extends BaseBluePostBoxCallback<SupportingDocument>
{
}
