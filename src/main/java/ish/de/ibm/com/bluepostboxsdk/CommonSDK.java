/*
 * Implements the common data API by handing each call straight to a helper. Deleting and clearing
 * go to DataDeleter, reading goes to DataRetriever, saving goes to DataSaver, and the sync
 * callback goes to BluePostBoxBridge. No state is kept here, so threading, results and error
 * reporting come from those helpers.
 */
package ish.de.ibm.com.bluepostboxsdk;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.data.DataDeleter;
import ish.de.ibm.com.bluepostboxsdk.bridge.data.DataRetriever;
import ish.de.ibm.com.bluepostboxsdk.bridge.data.DataSaver;
import ish.de.ibm.com.bluepostboxsdk.client.BPBDataCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataSyncCallback;
import ish.de.ibm.com.bluepostboxsdk.model.common.base.BaseBPBData;

/**
 * Thin pass-through layer. Each call forwards to a shared instance obtained through
 * getInstance() on the matching helper class and returns whatever that call returns.
 */
public class CommonSDK implements ICommonSDK {

    /**
     * Protected, so only code in this package or a subclass can construct it.
     */
    protected CommonSDK() { }

    @Override
    public void clearData(BaseBPBData dataType, GeneralInfoCallback clearDataCallback) {
        // Clearing a whole data type uses the deleter's view-selector removal, while deleteData
        // removes the given item. Neither returns a task, so results arrive only through the
        // callback.
        DataDeleter.getInstance().removeByViewSelectorAsync(dataType, clearDataCallback);
    }

    @Override
    public void deleteData(BPBData dataType, GeneralInfoCallback dataDeletedCallback) {
        DataDeleter.getInstance().deleteDataAsync(dataType, dataDeletedCallback);
    }

    @Override
    public BluePostBoxTask getData(BPBDataDefinition dataDefinition, BPBDataCallBack callback) {
        // The task comes straight from the retriever and is what a caller uses to cancel the
        // fetch.
        return DataRetriever.getInstance().fetchBpbDataAsync(dataDefinition, callback);
    }

    @Override
    public void registerSyncCustomDataCallback(BPBDataSyncCallback callback) {
        // The callback is handed to the bridge and nothing is kept in this object.
        BluePostBoxBridge.getInstance().setBpbDataSyncCallback(callback);
    }


    @Override
    public BluePostBoxTask saveData(BPBData dataType, GeneralInfoCallback callback) {
        // Like getData, this returns the helper's task unchanged, so the caller can stop the save.
        return DataSaver.getInstance().saveData(dataType, callback);
    }

}
