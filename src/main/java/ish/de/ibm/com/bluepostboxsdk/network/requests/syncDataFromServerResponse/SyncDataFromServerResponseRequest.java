/*
 * Builds the acknowledgement the client sends back after receiving a sync from the server. It
 * echoes the correlation ID passed in and carries a fixed success result. buildRequest fills the
 * message and checks the mandatory fields in one step; it inherits its other members and the
 * publishing path from BaseRequest.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.syncDataFromServerResponse;

import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataFromServerResponse;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

public class SyncDataFromServerResponseRequest extends BaseRequest<BoSyncDataFromServerResponse> {

    private static final String TAG = SyncDataFromServerResponseRequest.class.getSimpleName();

    /**
     * Comes from the caller and is returned unchanged in the reply.
     */
    private String correlationID;
    public SyncDataFromServerResponseRequest(String correlationID) {
        super(new BoSyncDataFromServerResponse());
        this.correlationID = correlationID;
    }

    //=========================================  INNER METHODS   ==========================================//
    //=====================================================================================================//
    private void validateRequestFields() {
        // validateRequestFields is called only at the end of buildRequest, after the fields it
        // checks have been set.
        this.validateMandatoryField(boRequest.getSdkVersion());
        this.validateMandatoryField(boRequest.getAppVersion());
        this.validateMandatoryField(boRequest.getApiKey());
        this.validateMandatoryField(boRequest.getAppIdentifier());
        this.validateMandatoryField(boRequest.getLanguage());
        this.validateMandatoryField(boRequest.getCorrelationID());
        this.validateMandatoryField(boRequest.getReturnMessage());
    }

    //=========================================  GETTER/SETTER   ==========================================//
    //=====================================================================================================//
    @Override
    protected Topic getTopic() {
        return TopicFactory.getSyncDataFromServerResponse();
    }

    //=========================================  PUBLIC METHODS   =========================================//
    //=====================================================================================================//
    public void buildRequest() {
        boRequest.setCorrelationID(this.correlationID);
        // The result is always reported as success: code 0 with message "OK".
        boRequest.setReturnCode(0);
        boRequest.setReturnMessage("OK");
        boRequest.setPushType(0);

        validateRequestFields();
    }
}
