package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataFromServer;

import java.util.List;
import java.util.Map;

/**
 * Callbacks fired while a sync result from the server is applied. Record details are passed as ids
 * only. Records, persons and medical areas arrive as maps with String keys. Deleted records arrive
 * as a list of ids, and the insurance policy sync reports only a flag.
 */
public interface INewSyncDataNotificationReceived {

    /**
     * When synchronize request is processed
     */
    void onSyncDataNotificationReceived(BluePostBoxTaskResponse<BoSyncDataFromServer> syncDataFromServer);

    /**
     * Sync newly downloaded medical record detail
     *
     * @param syncList List of medical record id ({@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite})
     */
    void onSyncMedicalRecordDetail(List<String> syncList);

    /**
     * @param syncMap MedicalRecordLite Map
     */
    void onSyncMedicalRecordsList(Map<String, MedicalRecordLite> syncMap);

    /**
     * @param syncMap PersonMap
     */
    void onSyncPersonMap(Map<String, Person> syncMap);

    /**
     * @param syncMap MedicalAreaMap
     */
    void onSyncMedicalAreaMap(Map<String, MedicalArea> syncMap);


    /**
     * Update client with new delete medical record list
     * @param deletedList the list of delete medical record id
     */
    void onDeleteMedicalRecords(List<String> deletedList);

    /**
     * Sync Photos submission from Sync Data Request
     *
     * @param submissions List of {@link Submission}
     */
    void onSyncSubmissionReceived(List<Submission> submissions);

    /**
     * Sync InsurancePolicy from Sync Data Request
     */
    void onSyncInsurancePolicy(boolean synced);
}
