/*
 * Holds a sync payload from the server and two steps that reclassify it by loading matching local
 * data. The constructor sets syncType to UNKNOWN. Callers set syncType and syncData, then call
 * applyMedicalRecordsTransformation or applyPhotoTransformation; each acts only for one incoming
 * type, ADDITIONAL_INFO_SYNC or DATA_SYNC respectively. On a match they fill
 * medicalRecordLiteMapToSync, mrDetailContextIDForUpdate or submissionsToSync and change syncType,
 * so callers must read syncType after the call to know which result field applies. The repository
 * lookups run synchronously on the calling thread.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.MedicalRecordRepository;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoSync;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoSyncDataFromServer implements Serializable {
    /**
     * Has no annotation and is filled only through setAdditionalInfoSyncList.
     */
    private List<AdditionalInfoSync> additionalInfoSyncList;
    // ******************************************************
    // Private Instance Properties
    // ******************************************************
    // ------------------------------------------------------
    @SerializedName("additionalInfos")
    private List<AdditionalInfo> additionalInfos;
    // ------------------------------------------------------
    @SerializedName("correlationID")
    private String correlationID;
    // ------------------------------------------------------
    @SerializedName("deregisterList")
    private List<BoDeregistration> deregisterList;
    // ------------------------------------------------------
    private Map<String,MedicalRecordLite> medicalRecordLiteMapToSync;
    // ------------------------------------------------------
    private List<String> mrDetailContextIDForUpdate;
    // ------------------------------------------------------
    @SerializedName("nodes")
    private List<Node> nodes;
    // ------------------------------------------------------
    private List<Submission> submissionsToSync;
    // ------------------------------------------------------
    private Object syncData;
    // ------------------------------------------------------
    @SerializedName("syncList")
    private List<BoSyncData> syncList;
    // ------------------------------------------------------
    private SyncType syncType;
    // ------------------------------------------------------

    // ******************************************************
    // Public Instance Methods
    // ******************************************************
    // ------------------------------------------------------
    public BoSyncDataFromServer() {
        // Starts as UNKNOWN instead of null so the equals checks in both apply methods have a
        // value to call on; setSyncType(null) removes that guarantee.
        this.syncType = SyncType.UNKNOWN;
    }

    // ------------------------------------------------------
    public void applyMedicalRecordsTransformation() {
        // Calls equals on getSyncType(), so syncType must not be null here.
        if (!getSyncType().equals(SyncType.ADDITIONAL_INFO_SYNC))
            return;
        if (CollectionUtils.isNullOrEmpty(additionalInfos))
            return;
        // Collects context IDs of additional infos in the medical-record context; these IDs are
        // passed to the repository to load record summaries.
        List<String> medicalRecordFolderContextID = new ArrayList<>();
        // A fresh list is created on each run that passes both guards, so results from an earlier
        // call are discarded.
        mrDetailContextIDForUpdate = new ArrayList<>();
        // Each iteration collects IDs from one element, then re-evaluates the sync type using
        // every ID gathered so far.
        for (AdditionalInfo additionalInfo : additionalInfos) {
            // Null entries add no IDs but still go through the re-evaluation after this block.
            if (additionalInfo != null) {
                if (additionalInfo.isInMedicalRecordContext()) {
                    medicalRecordFolderContextID.add(additionalInfo.getContextID());
                }
                if (additionalInfo.isInMedicalRecordDetailContext()) {
                    String mrDetailContextID = additionalInfo.getMedicalRecordID();
                    // contains keeps each medical record ID once; for example, three infos
                    // pointing at record r1 leave the list as [r1].
                    if (!mrDetailContextIDForUpdate.contains(mrDetailContextID))
                        mrDetailContextIDForUpdate.add(mrDetailContextID);
                }
            }
            // Once any detail ID exists the type becomes MEDICAL_RECORDS_DETAILS_SYNC, unless a
            // non-empty record load overrides it in the same iteration.
            if (!CollectionUtils.isNullOrEmpty(mrDetailContextIDForUpdate))
                syncType = SyncType.MEDICAL_RECORDS_DETAILS_SYNC;
            // Loads summaries for the folder context IDs collected so far, using
            // ViewSelector.MEDICALRECORD; an empty ID list is passed as well.
            Map<String,MedicalRecordLite> medicalRecordLiteMap = MedicalRecordRepository.getInstance().loadMedicalRecords(medicalRecordFolderContextID, ViewSelector.MEDICALRECORD);
            // With no loaded records, syncType keeps its current value and any previously stored
            // map stays in place.
            if (CollectionUtils.isNullOrEmpty(medicalRecordLiteMap))
                continue;
            // A non-empty load overrides the details type set above. For infos [A in record
            // context, B in detail context], if A's record loads, the method ends with
            // MEDICAL_RECORDS_SYNC while mrDetailContextIDForUpdate still holds B's record ID.
            syncType = SyncType.MEDICAL_RECORDS_SYNC;
            medicalRecordLiteMapToSync = medicalRecordLiteMap;
        }
    }
    // ------------------------------------------------------
    public void applyPhotoTransformation() {
        // Only DATA_SYNC payloads are examined; any other type returns immediately.
        if (!getSyncType().equals(SyncType.DATA_SYNC))
            return;
        // syncData must hold a BoSyncData here: another type throws ClassCastException, and null
        // throws NullPointerException on the next line.
        BoSyncData boSyncData = (BoSyncData) getSyncData();
        if (CollectionUtils.isNullOrEmpty(boSyncData.getMessagesToSync()))
            return;
        // Keyed by submission ID, so messages that share a submission trigger only one successful
        // repository lookup.
        Map<String,Submission> subMap = new HashMap<>();
        for (Message message : boSyncData.getMessagesToSync()) {
            // Only non-null messages in one of five submission-related contexts are considered;
            // all others are skipped.
            if (message != null &&
                (message.isInSubmissionContext() ||
                 message.isInSubmissionItemContext() ||
                 message.isInSubmissionFolderContext() ||
                 message.isInRestructuredDocumentContext() ||
                 message.isInLetterSubmissionContext())) {
                String key = getSubmissionID(message);
                // A key already in the map is not looked up again. A key whose lookup returned
                // null is not stored, so it is looked up again for the next message with that key.
                if (!subMap.containsKey(key)) {
                    Submission sub;
                    // Letter submissions are loaded by key; the other contexts load the submission
                    // together with its barcodes.
                    if (message.isInLetterSubmissionContext())
                        sub = new SubmissionRepository().getSubmissionByKey(key);
                    else
                        sub = new SubmissionRepository().getSubmissionWithBarcodes(key);
                    if (sub != null)
                        subMap.put(key, sub);
                }
            }
        }
        // If no submission was found, syncType stays DATA_SYNC and submissionsToSync keeps its
        // previous value.
        if (!subMap.isEmpty()) {
            syncType = SyncType.SUBMISSIONS_SYNC;
            // Built from HashMap values, so the list order has no relation to message order.
            submissionsToSync = new ArrayList<>(subMap.values());
        }
    }
    // ------------------------------------------------------
    private String getSubmissionID(Message message) {
        // Uses the message's own context ID for submission messages and for letter submissions
        // whose context root type is not 5. Every other case, including letter submissions with
        // root type 5, uses the context root ID.
        String key = message.isInSubmissionContext() ||
                     (message.isInLetterSubmissionContext() && (message.getContextRootType() != 5)) ?
                     message.getContextID() :
                     message.getContextRootID();
        return key;
    }
    // ------------------------------------------------------

    // ******************************************************
    // Public Getters and Setters
    // ******************************************************
    // ------------------------------------------------------
    public List<AdditionalInfoSync> getAdditionalInfoSyncList() {
        return additionalInfoSyncList;
    }

    public List<AdditionalInfo> getAdditionalInfos() {
        return additionalInfos;
    }

    // ------------------------------------------------------
    public String getCorrelationID() {
        return correlationID;
    }

    // ------------------------------------------------------
    public List<BoDeregistration> getDeregisterList() {
        return deregisterList;
    }
    // ------------------------------------------------------
    public Map<String,MedicalRecordLite> getMedicalRecordLiteMapToSync() {
        return medicalRecordLiteMapToSync;
    }
    // ------------------------------------------------------
    public List<String> getMrDetailContextIDForUpdate() {
        // Null until applyMedicalRecordsTransformation passes its guards; it may be non-empty even
        // when syncType ends as MEDICAL_RECORDS_SYNC.
        return mrDetailContextIDForUpdate;
    }
    // ------------------------------------------------------
    public List<Node> getNodes() {
        return nodes;
    }
    // ------------------------------------------------------
    public List<Submission> getSubmissionsToSync() {
        // Set only by applyPhotoTransformation, and only when it changes syncType to
        // SUBMISSIONS_SYNC.
        return submissionsToSync;
    }
    // ------------------------------------------------------
    public Object getSyncData() {
        // Untyped; applyPhotoTransformation expects a BoSyncData here whenever syncType is
        // DATA_SYNC.
        return syncData;
    }
    // ------------------------------------------------------
    public List<BoSyncData> getSyncList() {
        return syncList;
    }
    // ------------------------------------------------------
    public SyncType getSyncType() {
        return syncType;
    }
    // ------------------------------------------------------
    public void setAdditionalInfoSyncList(List<AdditionalInfoSync> additionalInfoSyncList) {
        this.additionalInfoSyncList = additionalInfoSyncList;
    }

    // ------------------------------------------------------
    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }
    // ------------------------------------------------------
    public void setMedicalRecordLiteMapToSync(Map<String, MedicalRecordLite> medicalRecordLiteMapToSync) {
        this.medicalRecordLiteMapToSync = medicalRecordLiteMapToSync;
    }
    // ------------------------------------------------------
    public void setSyncData(Object syncData) {
        this.syncData = syncData;
    }
    // ------------------------------------------------------
    public void setSyncList(List<BoSyncData> syncList) {
        this.syncList = syncList;
    }
    // ------------------------------------------------------
    public void setSyncType(SyncType syncType) {
        // Passing null makes both apply methods throw NullPointerException at their first check.
        this.syncType = syncType;
    }
    // ------------------------------------------------------
}
