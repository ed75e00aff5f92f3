/*
 * Declares the handlers that receive sync data from the server, one per kind of change. Removals
 * and detail changes arrive as string id lists, while changed persons, medical areas and records
 * arrive as maps keyed by string.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoSync;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.util.List;
import java.util.Map;

/**
 * Callback to notify about Sync-Data from the server
 */
public interface SyncDataCallback {
    /**
     * Gets only the ids of the removed submissions, not the objects.
     */
    void onDeleteSubmission(List<String> ids);

    void onSubmissionChange(List<Submission> submissions);

    void onMessageChange(List<Message> messages);

    void onArchivedSubmission(List<Submission> submissions);

    /**
     * Carries no data; it only signals that insurance policies changed.
     */
    void onInsurancePolicyChange();

    void onPersonMapChange(Map<String, Person> map);

    void onMedicalAreaMapChange(Map<String, MedicalArea> map);

    void onMedicalRecordChange(Map<String, MedicalRecordLite> map);

    void onAttachmentChange(List<Attachment> attachments);

    void onAdditionalInfoChange(List<AdditionalInfoSync> infos);

    void onRestoredSubmission(List<Submission> submission);

    void onDeleteMedicalRecordChange(List<String> ids);

    void onDeregisterChange(List<RegistrationStatus> registrationStatuses);

    /**
     * Gets only ids, unlike onMedicalRecordChange, which gets a map of lite records.
     */
    void onMedicalRecordDetailChange(List<String> ids);
}
