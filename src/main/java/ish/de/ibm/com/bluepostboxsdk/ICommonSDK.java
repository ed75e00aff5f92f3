package ish.de.ibm.com.bluepostboxsdk;

import ish.de.ibm.com.bluepostboxsdk.client.BPBDataCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataSyncCallback;
import ish.de.ibm.com.bluepostboxsdk.model.common.base.BaseBPBData;

/**
 * Generic data API over BPBData. clearData works on a whole type given as BaseBPBData, while
 * deleteData removes a given BPBData value. Only getData and saveData return a task for
 * cancelTask; clearData and deleteData report through their callback alone. CommonSDK implements
 * it, and IBluePostBoxSDK.commonAPI returns it.
 */
public interface ICommonSDK {

    /**
     * Clears all Data of a specified data type
     */
    void clearData(BaseBPBData dataType, GeneralInfoCallback clearDataCallback);

    /**
     * Deletes the given data
     *
     * @param dataType             data to delete
     * @param dataDeletedCallback  called on operation status
     */
    void deleteData(BPBData dataType, GeneralInfoCallback dataDeletedCallback);

    /**
     * Returns data of a specified type
     */
    BluePostBoxTask getData(BPBDataDefinition dataDefinition, BPBDataCallBack callback);

    /**
     * Sets the callback handling the sync of custom data
     */
    void registerSyncCustomDataCallback(BPBDataSyncCallback bpbDataSyncCallback);

    /**
     * Saves data of the specified type in the SDK
     * @param dataType             the data to save
     * @param dataSavedCallback    returns successful info or SDK error on failure
     */
    BluePostBoxTask saveData(BPBData dataType, GeneralInfoCallback dataSavedCallback);
}
