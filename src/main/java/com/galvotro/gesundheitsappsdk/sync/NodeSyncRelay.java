package com.galvotro.gesundheitsappsdk.sync;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.ServerDataDownloadCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStatus;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataSyncCallback;

/**
 * Listens to the SDK's data sync while a registration is complete and tells
 * {@link BpbDataSyncListener} when data has arrived.
 */
public class NodeSyncRelay implements BPBDataSyncCallback, ServerDataDownloadCallback {
    private static NodeSyncRelay INSTANCE;

    public static synchronized NodeSyncRelay getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NodeSyncRelay();
        }
        return INSTANCE;
    }

    public void startListening() {
        BluePostBoxSDK.getInstance().commonAPI().registerSyncCustomDataCallback(this);
        BluePostBoxSDK.getInstance().registerServerDataDownloadCallback(this);
    }

    public void stopListening() {
        BluePostBoxSDK.getInstance().commonAPI().registerSyncCustomDataCallback(null);
        BluePostBoxSDK.getInstance().registerServerDataDownloadCallback(null);
        BpbDataSyncListener.reset();
    }

    @Override
    public void onBPBDataReceived(BPBData bpbData) {
        BpbDataSyncListener.onSyncComplete();
    }

    /** The server data download's status: complete, or nothing to download. */
    @Override
    public void onSuccess(Response<ServerDataDownloadStatus> response) {
        if (response.getBody().isCompleted() || response.getBody().isNotInScope()) {
            BpbDataSyncListener.onSyncComplete();
        }
    }

    @Override
    public void onFailure(BluePostBoxError error) {
        // still to come: the next status report answers
    }
}
