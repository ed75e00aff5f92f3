/*
 * Callback whose onSuccess Response body is a single Attachment; errors go to onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;

public interface AttachmentCallBack extends BaseBluePostBoxCallback<Attachment> {
}
