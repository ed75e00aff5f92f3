/*
 * Holds the reply to a client send-data call. Gson fills correlationID and messages from the JSON
 * keys of the same names, while submission and the context enum are plain fields with setters.
 * Each of the six is...Context methods compares the stored context to one enum constant. Exactly
 * one of them is true unless the context is Unknown, in which case all are false.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.BoClientSendDataMessage;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.io.Serializable;
import java.util.List;

public class BoClientSendDataResponse extends BoBaseResponse implements Serializable {
    private Submission submission;

    /**
     * Unknown is the default, and each other constant has a matching is...Context check below.
     */
    public enum ClientSendDataContext {
        Unknown, SubmissionUpload, SubmissionLateUpload, SubmissionMigrated, GenericDataUpload, CustomMedicalRecord, DiscussedTopics
    }

    /**
     * clientSendDataContext, if set, provides the context of this response.
     */
    private ClientSendDataContext clientSendDataContext = ClientSendDataContext.Unknown;

    @SerializedName("correlationID")
    private String correlationID;

    @SerializedName("messages")
    private List<BoClientSendDataMessage> messages;

    public String getCorrelationID() {
        return correlationID;
    }

    public List<BoClientSendDataMessage> getMessages() {
        return messages;
    }

    public Submission getSubmission() {
        return submission;
    }

    public boolean isCustomMedicalRecordContext() {
        return clientSendDataContext.equals(ClientSendDataContext.CustomMedicalRecord);
    }

    public boolean isDiscussedTopicsContext() {
        return clientSendDataContext.equals(ClientSendDataContext.DiscussedTopics);
    }

    public boolean isGenericDataUploadContext() {
        return clientSendDataContext.equals(ClientSendDataContext.GenericDataUpload);
    }

    public boolean isSubmissionLateUploadContext() {
        return clientSendDataContext.equals(ClientSendDataContext.SubmissionLateUpload);
    }

    public boolean isSubmissionMigratedContext() {
        return clientSendDataContext.equals(ClientSendDataContext.SubmissionMigrated);
    }

    public boolean isSubmissionUploadContext() {
        return clientSendDataContext.equals(ClientSendDataContext.SubmissionUpload);
    }

    /**
     * Must not be null, because every is...Context method calls equals on this field and would
     * throw NullPointerException.
     */
    public void setClientSendDataContext(ClientSendDataContext clientSendDataContext) {
        this.clientSendDataContext = clientSendDataContext;
    }

    public void setSubmission(Submission submission) {
        this.submission = submission;
    }
}
