/*
 * Builds a deregister request for one client of a provider, with a flag saying whether stored data
 * should be deleted. The constructor only creates an empty BoDeregisterRequest and keeps the
 * values in fields. buildRequest copies those values into the object, and validateRequest checks
 * them there. The ID checks therefore see values only after buildRequest has run.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregisterRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

/**
 * A class used for build and publish a deregister request
 *
 * @see StandardRequestWithRetryPersistence
 * @see BoDeregisterRequest
 */
public class DeregisterRequest extends StandardRequestWithRetryPersistence<BoDeregisterRequest> {

    private String providerID;
    private String clientID;
    private String correlationID;
    /**
     * This flag is copied to the request as is and is not validated, since a boolean has no
     * missing state.
     */
    private boolean deleteData;

    /**
     * Basic constructor
     */
    public DeregisterRequest(String providerID, String clientID, String correlationID, boolean deleteData) {
        super(new BoDeregisterRequest());
        this.providerID = providerID;
        this.clientID = clientID;
        this.correlationID = correlationID;
        this.deleteData = deleteData;
    }

    @Override
    protected BoDeregisterRequest buildRequest() {
        // Each call writes the same four values again, so calling it more than once leaves the
        // request unchanged.
        boRequest.setCorrelationID(correlationID);
        boRequest.setProviderID(providerID);
        boRequest.setClientID(clientID);
        boRequest.setDeleteData(deleteData);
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
        return TopicFactory.getDeregisterTopic_Request();
    }

    @Override
    protected void validateRequest() throws BluePostBoxError {
        // The first five checks cover fields this class never sets, so they must come from the
        // request object or its base class.
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getProviderID());
        validateMandatoryField(boRequest.getClientID());
        validateMandatoryField(boRequest.getCorrelationID());
    }

}
