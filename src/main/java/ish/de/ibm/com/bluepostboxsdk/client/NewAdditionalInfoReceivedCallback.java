package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;

import java.util.List;

/**
 * callback interface for notifying about new received additional information
 */
public interface NewAdditionalInfoReceivedCallback extends BaseBluePostBoxCallback<List<AdditionalInfo>> {
}
