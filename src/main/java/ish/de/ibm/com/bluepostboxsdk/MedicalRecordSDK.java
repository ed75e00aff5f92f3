package ish.de.ibm.com.bluepostboxsdk;

import ish.de.ibm.com.bluepostboxsdk.bridge.MedicalRecordBridge;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MedicalAreasForCustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.akte.MedicalRecordDetailsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.CustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.InsurancePolicyCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalAreasCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordSaveCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.PersonsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.RegisteredUsersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;

import java.util.List;

/**
 * The MedicalRecordSDK provides methods to retrieve, save and delete {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord}s.
 */
public class MedicalRecordSDK {
    /**
     * Protected, so instances come only from this package or from a subclass. The class keeps no
     * fields. Every method looks up the bridge through MedicalRecordBridge.getInstance() on each
     * call and returns the bridge's task unchanged, so any state lives in the bridge.
     */
    protected MedicalRecordSDK() {}

    /**
     * Delete all discussed topics with the given IDs.
     *
     * @param discussedTopicIds  The topic IDs to delete
     * @param deleteDataCallback The delete callback
     * @return the background task of this request
     */
    public BluePostBoxTask deleteDiscussedTopics(List<String> discussedTopicIds, DeleteDataCallback deleteDataCallback) {
        // The topic IDs reach the bridge exactly as given. An empty or null list is not checked
        // here.
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        return medicalRecordBridge.deleteDiscussedTopics(discussedTopicIds, deleteDataCallback);
    }

    /**
     * Delete a {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} with the given ID.
     *
     * @param akteID  The {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} ID
     * @param deleteDataCallback The delete callback
     * @return the background task of this request
     */
    public BluePostBoxTask deleteMedicalRecord(String akteID, DeleteDataCallback deleteDataCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        return medicalRecordBridge.deleteMedicalRecord(akteID, deleteDataCallback);
    }

    /**
     * GET all medical areas and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalAreasCallback}
     *
     * @param medicalAreasCallback The {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalAreasCallback} object to access requested model object
     * @return the background task of this request
     */
    public BluePostBoxTask getAllMedicalAreas(MedicalAreasCallback medicalAreasCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        // The public name says all medical areas. The bridge call is getMedicalAreas and takes no
        // filter argument.
        return medicalRecordBridge.getMedicalAreas(medicalAreasCallback);
    }

    /**
     * GET all persons and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.PersonsCallback}
     *
     * @param personsCallback The {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.PersonsCallback} object to access requested model object
     * @return the background task of this request
     */
    public BluePostBoxTask getAllPersons(PersonsCallback personsCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        return medicalRecordBridge.getPersons(personsCallback);
    }

    /**
     * Get insurance policies for a medical record with a given ID and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.InsurancePolicyCallback}
     *
     * @param medicalRecordId          The ID of a medical record
     * @param insurancePolicyCallback  The {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.InsurancePolicyCallback}
     * @return the background task of this request
     */
    public BluePostBoxTask getInsurancePolicies(String medicalRecordId, InsurancePolicyCallback insurancePolicyCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        return medicalRecordBridge.getInsurancePolicies(medicalRecordId, insurancePolicyCallback);
    }

    /**
     * GET all medical areas for a custom medical record and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.MedicalAreasForCustomMedicalRecordCallback}
     *
     * @param medicalRecordId
     *            The ID of a medical record
     * @param medicalAreasForCustomMedicalRecordCallback
     *            Callback receiving the medical areas
     *
     * @return the background task of this request
     */
    public BluePostBoxTask getMedicalAreasForCustomMedicalRecord(String medicalRecordId,
            MedicalAreasForCustomMedicalRecordCallback medicalAreasForCustomMedicalRecordCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        // This is a separate bridge call from getMedicalAreas and is scoped to one medical record
        // ID.
        return medicalRecordBridge.getMedicalAreasForCustomMedicalRecord(medicalRecordId, medicalAreasForCustomMedicalRecordCallback);
    }

    /**
     * Get the details of a {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} with the given ID.
     *
     * @param medicalRecordID     The ID of a medical record
     * @param akteCallback        Callback receiving the medical record details
     * @return the background task of this request
     */
    public BluePostBoxTask getMedicalRecordDetailsByID(String medicalRecordID, MedicalRecordDetailsCallback akteCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        // The public method ends in ByID, but the bridge call is getMedicalRecordDetails. The
        // callback type comes from the client.akte package rather than client.medicalRecord.
        return medicalRecordBridge.getMedicalRecordDetails(medicalRecordID, akteCallback);
    }

    /**
     * Get the {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} objects matching the
     * given query parameters.
     *
     * @param queryParams
     *            Pass a {@link MedicalRecordQueryParams} object to define which objects shall be retrieved
     * @param medicalRecordCallback
     *            Callback receiving the medical records
     * @return the background task of this request
     */
    public BluePostBoxTask getMedicalRecordsWithQueryParams(MedicalRecordQueryParams queryParams, MedicalRecordCallback medicalRecordCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        // The query parameters alone decide which records come back. They are forwarded unchanged
        // to getMedicalRecords.
        return medicalRecordBridge.getMedicalRecords(queryParams, medicalRecordCallback);
    }

    /**
     * GET all registered users and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.RegisteredUsersCallback}
     *
     * @param registeredUsersCallback The {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.RegisteredUsersCallback} object to access requested model object
     * @return the background task of this request
     */
    public BluePostBoxTask getRegisteredUsers(RegisteredUsersCallback registeredUsersCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        return medicalRecordBridge.getRegisteredUsers(registeredUsersCallback);
    }

    /**
     * Save a custom medical record and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.CustomMedicalRecordCallback}
     *
     * @param medicalRecord The {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} object
     * @param medicalRecordCreationCallback The {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.CustomMedicalRecordCallback} object to access requested model object
     * @return the background task of this request
     */
    public BluePostBoxTask saveCustomMedicalRecord(MedicalRecord medicalRecord,
            CustomMedicalRecordCallback medicalRecordCreationCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        // Saving a custom record maps to the bridge's createCustomMedicalRecord. That is a
        // different call from the saveMedicalRecord used below, so the two save methods are not
        // interchangeable.
        return medicalRecordBridge.createCustomMedicalRecord(medicalRecord, medicalRecordCreationCallback);
    }

    /**
     * Save a {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} and retrieve callback of type {@link ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordSaveCallback}.
     *
     * @param medicalRecord The {@link ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord} object to save
     * @param medicalRecordSaveCallback The save callback
     * @return the background task of this request
     */
    public BluePostBoxTask saveMedicalRecord(MedicalRecord medicalRecord, MedicalRecordSaveCallback medicalRecordSaveCallback) {
        MedicalRecordBridge medicalRecordBridge = MedicalRecordBridge.getInstance();
        return medicalRecordBridge.saveMedicalRecord(medicalRecord, medicalRecordSaveCallback);
    }

}
