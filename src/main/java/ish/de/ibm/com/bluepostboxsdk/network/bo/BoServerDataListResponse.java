/*
 * Holds a server reply that lists received data items, plus a nested holder for the results of
 * processing those items locally. Gson fills correlationID, serverData and serverDataTotal from
 * the JSON keys named in the annotations. insertReceivedDataResponses has no annotation and is
 * written here only through its setter. ServerDataListProcessingResponse is a separate value
 * object: its constructor takes every processed collection and flag except customBpbData, which
 * must be set afterwards with setCustomBpbData.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertReceivedDataResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BoServerDataListResponse extends BoBaseResponse implements Serializable {
    /**
     * Has no serialization annotation and is filled by setInsertReceivedDataResponses; it stays
     * null until that setter runs.
     */
    private List<InsertReceivedDataResponse> insertReceivedDataResponses;
    @SerializedName("correlationID")
    private String correlationID;
    /**
     * The JSON key is serverData while the Java name is serverDataList, so changing the annotation
     * changes which key is read.
     */
    @SerializedName("serverData")
    private List<ReceivedData> serverDataList;
    /**
     * Primitive, so a reply without serverDataTotal reads as 0 rather than as absent; nothing here
     * compares it with the size of serverDataList.
     */
    @SerializedName("serverDataTotal")
    private int serverDataTotal;

    /**
     * No-arg constructor that Gson can use to build instances; every field starts null or 0.
     */
    public BoServerDataListResponse() {
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public List<InsertReceivedDataResponse> getInsertReceivedDataResponses() {
        return insertReceivedDataResponses;
    }

    public List<ReceivedData> getServerDataList() {
        return serverDataList;
    }

    public int getServerDataTotal() {
        return serverDataTotal;
    }

    public void setInsertReceivedDataResponses(List<InsertReceivedDataResponse> insertReceivedDataResponses) {
        this.insertReceivedDataResponses = insertReceivedDataResponses;
    }

    /**
     * Static nested class, so it is created without an outer response instance; its fields carry
     * no serialization annotations.
     */
    public static class ServerDataListProcessingResponse {
        private BPBData customBpbData;
        private List<Submission> receivedSubmissions;
        private List<Message> receivedMessages;
        private Map<String, MedicalRecordLite> medicalRecordsLite;
        private Map<String, Person> personMap;
        private Map<String, MedicalArea> medicalAreaMap;
        private boolean hasIncompleteProcessedData;
        private boolean insurancePoliciesNeedsUpdate;
        private List<String> medicalRecordsDetail;

        public ServerDataListProcessingResponse() {}

        /**
         * Parameter order differs from field order: insurancePoliciesNeedsUpdate comes before
         * medicalAreaMap, so positional callers must follow this signature. customBpbData is not
         * taken here and stays null.
         */
        public ServerDataListProcessingResponse(List<Submission> receivedSubmissions, List<Message> receivedMessages, Map<String, MedicalRecordLite> medicalRecordsLite, Map<String, Person> personMap, boolean insurancePoliciesNeedsUpdate, Map<String, MedicalArea> medicalAreaMap, boolean hasIncompleteProcessedData, List<String> medicalRecordsDetail) {
            this.receivedSubmissions = receivedSubmissions;
            this.receivedMessages = receivedMessages;
            this.medicalRecordsLite = medicalRecordsLite;
            this.personMap = personMap;
            this.medicalAreaMap = medicalAreaMap;
            this.hasIncompleteProcessedData = hasIncompleteProcessedData;
            this.insurancePoliciesNeedsUpdate = insurancePoliciesNeedsUpdate;
            this.medicalRecordsDetail = medicalRecordsDetail;
        }

        public BPBData getCustomBpbData() {
            return customBpbData;
        }

        public Map<String, MedicalArea> getMedicalAreaMap() {
            return medicalAreaMap;
        }

        public List<String> getMedicalRecordsDetail() {
            return medicalRecordsDetail;
        }

        public Map<String, MedicalRecordLite> getMedicalRecordsLite() {
            return medicalRecordsLite;
        }

        public Map<String, Person> getPersonMap() {
            return personMap;
        }

        public List<Message> getReceivedMessages() {
            return receivedMessages;
        }

        public List<Submission> getReceivedSubmissions() {
            return receivedSubmissions;
        }

        /**
         * The boolean accessors drop the get/is prefix; an instance built with the no-arg
         * constructor returns false from both.
         */
        public boolean hasIncompleteProcessedData() {
            return hasIncompleteProcessedData;
        }

        public boolean insurancePoliciesNeedsUpdate() {
            return insurancePoliciesNeedsUpdate;
        }

        /**
         * customBpbData is set only through this method, since neither constructor assigns it.
         */
        public void setCustomBpbData(BPBData customBpbData) {
            this.customBpbData = customBpbData;
        }
    }
}
