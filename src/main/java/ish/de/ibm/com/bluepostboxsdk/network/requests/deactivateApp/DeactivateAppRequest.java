package ish.de.ibm.com.bluepostboxsdk.network.requests.deactivateApp;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeactivateAppRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegistrationInfo;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnpublishedMessageManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Request class for the DeactivateApp request.
 * This class extends {@link StandardRequestWithRetryPersistence} and provides its own {@link #persistRequest()};
 * publishing it directly through {@link #publishToTopic()} is not supported.
 * <p>
 * In its {@link #buildRequest()} method a {@link BoDeactivateAppRequest} is built if the {@link #existingRegistrations}
 * contain at least one registration that has not failed.
 * The new app identifier is set separately through {@link #putNewAppIdentifierInRequest}.
 */
public class DeactivateAppRequest extends StandardRequestWithRetryPersistence<BoDeactivateAppRequest> {
    /**
     * The infos containing the Registration Data that must be delete on the server side.
     */
    private List<RegistrationStatus> existingRegistrations;

    /**
     * Correlation Id of the this request object.
     */
    private
    String correlationID;

    /**
     * The identifier of the app that is deactivated.
     */
    private
    String appID;

    /**
     * The correlation ID is taken from the caller rather than generated here, so the caller
     * decides which ID this deactivation carries.
     */
    public DeactivateAppRequest(List<RegistrationStatus> existingRegistrations, String correlationID, String appID) {
        super(new BoDeactivateAppRequest());
        this.existingRegistrations = existingRegistrations;
        this.correlationID = correlationID;
        this.appID = appID;
    }

    /**
     * Builds the request, but only if the {@link #existingRegistrations} are not null/empty.
     *
     * @return the built request, or null if there is no registration that has not failed
     */
    @Override
    public BoDeactivateAppRequest buildRequest() {
        // A null or empty list returns null before any field is set on boRequest.
        if (CollectionUtils.isNullOrEmpty(existingRegistrations)) {
            return null;
        }

        // These two fields are set before filtering, so they stay on boRequest even when the
        // method later returns null because every registration failed.
        boRequest.setDeactivatedAppIdentifier(appID);
        boRequest.setCorrelationID(correlationID);
        List<BoRegistrationInfo> boRegistrations = new ArrayList<BoRegistrationInfo>();

        for (RegistrationStatus status : existingRegistrations) {
            // Failed registrations are skipped and are not sent for deletion.
            if (status.isFailed()) {
                continue;
            }
            BoRegistrationInfo boInfo = new BoRegistrationInfo();
            boInfo.setClientID(status.getClientId());
            boInfo.setProviderID(status.getProviderId());
            boInfo.setRegistrationCorrelationID(status.getCorrelationId());
            // Only a hash of the registration data is sent, not the data itself.
            boInfo.setRegistrationDataHash(RegisterUtils.getRegistrationDataHash(status.getRegistrationData()));
            boRegistrations.add(boInfo);
        }

        // If every registration failed, nothing is left to send and null is returned.
        if (CollectionUtils.isNullOrEmpty(boRegistrations)) {
            return null;
        }
        boRequest.setRegistrations(boRegistrations);
        return boRequest;
    }

    /**
     * Not used for this request.
     *
     * @return null
     */
    @Override
    protected String getClientID() {
        return null;
    }

    @Override
    protected String getCorrelationID() {
        return this.correlationID;
    }

    /**
     * Not used for this request.
     *
     * @return null
     */
    @Override
    protected String getProviderID() {
        return null;
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getDeactivateAppTopic_Request();
    }

    /**
     * Creates the segments for the request and saves it as an unpublished message.
     */
    public void persistRequest() {
        // The segments are created before the request is packed, so the saved JSON includes them.
        // The message is stored with the topic name and QoS for later sending.
        super.createSegmentsForRequest(getCorrelationID(), getProviderID(), getClientID());
        UnpublishedMessageManager.getInstance().saveUnpublishedMessage(getTopic().getName(), this.packRequestAsJson(), this.getTopic().getQos().getValue());
    }

    /**
     * Publishing this request directly is not supported.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public boolean publishToTopic() throws UnsupportedOperationException {
        // This request is never published directly. It leaves only through persistRequest and the
        // unpublished message store.
        throw new UnsupportedOperationException();
    }

    /**
     * This must run before validateRequest, because the new app identifier is a mandatory field
     * there. If boRequest is null, the value is dropped.
     */
    public void putNewAppIdentifierInRequest(String newAppIdentifier) {
        if (this.boRequest != null) {
            this.boRequest.setNewAppIdentifier(newAppIdentifier);
        }
    }

    @Override
    protected void validateRequest() throws BluePostBoxError {
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateMandatoryField(boRequest.getDeactivatedAppIdentifier());
        validateMandatoryField(boRequest.getNewAppIdentifier());
        validateMandatoryField(boRequest.getCorrelationID());
        // An empty registration list is rejected with its own message, since it is a list and not
        // a single field.
        if (CollectionUtils.isNullOrEmpty(boRequest.getRegistrations())) {
            throw BluePostBoxError.illegalArgumentException(" Registrations mandatory field is missing.");
        }
        // additional validation of bo data to verify the registration correlation id
        for (BoRegistrationInfo regCor : boRequest.getRegistrations()) {
            validateMandatoryField(regCor.getProviderID());
            validateMandatoryField(regCor.getRegistrationCorrelationID());
            validateMandatoryField(regCor.getRegistrationDataHash());
        }
    }
}
