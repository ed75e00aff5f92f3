package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;

/**
 * Callback interface for calls returning BPBData
 */
public interface BPBDataCallBack extends BaseBluePostBoxCallback<BPBData> {

}
