package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStatus;

/**
 * Callback used to notify about incoming server data
 */
public interface ServerDataDownloadCallback extends BaseBluePostBoxCallback<ServerDataDownloadStatus> {
}
