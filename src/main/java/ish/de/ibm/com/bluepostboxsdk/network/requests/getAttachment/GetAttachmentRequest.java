/*
 * Carries the identifiers for fetching one attachment of a message and hands them to
 * StandardRequestWithRetryPersistence as a BoGetAttachmentRequest. All five IDs go into that
 * object at construction, so buildRequest just returns it. The provider, client and correlation
 * IDs are also kept here for the accessor overrides. The request is sent on the get-attachment
 * request topic.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.getAttachment;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoGetAttachmentRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

/**
 * A class used for build and publish a get attachment request
 * @see StandardRequestWithRetryPersistence
 * @see BoGetAttachmentRequest
 *
 */
public class GetAttachmentRequest extends StandardRequestWithRetryPersistence<BoGetAttachmentRequest> {


    private String correlationID;
    private String providerID;
    private String clientID;

    /**
     * Basic constructor
     * @param providerID The provider ID for which this request will be built
     * @param correlationID The correlation for this request
     */
    public GetAttachmentRequest(String providerID, String clientID, String messageID, String attachmentID, String correlationID) {
        // messageID and attachmentID are stored only in the request object, so they can be read
        // back only through boRequest.
        super(new BoGetAttachmentRequest(providerID, clientID, messageID, attachmentID, correlationID));
        this.correlationID = correlationID;
        this.providerID = providerID;
        this.clientID = clientID;
    }

    @Override
    protected BoGetAttachmentRequest buildRequest() {
        // Unlike the other requests in this package, nothing is copied in this step, because the
        // object was already complete after the constructor.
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
        return TopicFactory.getGetAttachmentTopic_Request();
    }

    @Override
    protected void validateRequest() throws BluePostBoxError {
        // The first five fields are never set in this class, so they must already be present on
        // the request object.
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getProviderID());
        validateMandatoryField(boRequest.getClientID());
        validateMandatoryField(boRequest.getMessageID());
        validateMandatoryField(boRequest.getAttachmentID());
        validateMandatoryField(boRequest.getCorrelationID());
    }

}
