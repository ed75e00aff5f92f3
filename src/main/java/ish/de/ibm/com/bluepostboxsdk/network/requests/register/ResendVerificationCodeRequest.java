/*
 * Builds a request asking the server to resend a verification code for one client of a provider.
 * The constructor keeps the provider, client and correlation IDs. buildRequest copies them into a
 * fresh BoResendVerificationCodeRequest with process fixed at 1. validateRequest then checks the
 * fields on that object, so its ID checks rely on buildRequest having filled them. The accessors
 * and the topic are overrides used by StandardRequestWithRetryPersistence.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoResendVerificationCodeRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

public class ResendVerificationCodeRequest extends StandardRequestWithRetryPersistence<BoResendVerificationCodeRequest> {

    private String providerID;
    private String clientID;
    private String correlationID;

    public ResendVerificationCodeRequest(String providerID, String clientID, String correlationID) {
        super(new BoResendVerificationCodeRequest());
        this.providerID = providerID;
        this.clientID = clientID;
        this.correlationID = correlationID;
    }

    @Override
    protected BoResendVerificationCodeRequest buildRequest() {
        boRequest.setCorrelationID(correlationID);
        boRequest.setProviderID(providerID);
        boRequest.setClientID(clientID);
        // The process value is a constant rather than a constructor argument, so every request of
        // this class carries the same value.
        boRequest.setProcess(1);
        return boRequest;
    }

    @Override
    protected String getClientID() {
        return clientID;
    }

    @Override
    protected String getCorrelationID() {
        return correlationID;
    }

    @Override
    protected String getProviderID() {
        return providerID;
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getResendVerificationCodeTopic_Request();
    }

    @Override
    protected void validateRequest() throws BluePostBoxError {
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getProviderID());
        validateMandatoryField(boRequest.getClientID());
        validateMandatoryField(boRequest.getCorrelationID());
        validateMandatoryField(boRequest.getProcess());
    }
}
