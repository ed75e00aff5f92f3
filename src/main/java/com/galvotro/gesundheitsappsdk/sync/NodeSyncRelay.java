package com.galvotro.gesundheitsappsdk.sync;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataSyncCallback;

/**
 * Listens to the SDK's data sync while a registration is complete and tells
 * {@link BpbDataSyncListener} when data has arrived.
 */
public class NodeSyncRelay implements BPBDataSyncCallback {
    private static NodeSyncRelay INSTANCE;

    public static synchronized NodeSyncRelay getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NodeSyncRelay();
        }
        return INSTANCE;
    }

    public void startListening() {
        BluePostBoxSDK.getInstance().commonAPI().registerSyncCustomDataCallback(this);
    }

    public void stopListening() {
        BluePostBoxSDK.getInstance().commonAPI().registerSyncCustomDataCallback(null);
        BpbDataSyncListener.reset();
    }

    @Override
    public void onBPBDataReceived(BPBData bpbData) {
        BpbDataSyncListener.onSyncComplete();
    }
}
