/*
 * Callback whose onSuccess Response body is a list of Attachment objects; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import java.util.List;

public interface AttachmentsCallBack extends BaseBluePostBoxCallback<List<Attachment>> {
}
