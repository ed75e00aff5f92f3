/*
 * Reports the server-side status of locally pending registrations in one request.
 * buildSynchronizeRegistrationsRequest must be called before publishToTopic: it turns each
 * RegistrationStatus into a BoRegistrationStatus entry, then validates the common app fields and
 * every entry. publishToTopic serializes the request to JSON and logs it with the topic name. It
 * then publishes it through PublishManager on the synchronize topic and returns the manager's
 * result.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSynchronizeRegistrationsRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SynchronizeRegistrationsRequest extends BaseRequest<BoSynchronizeRegistrationsRequest> {

    private static final String TAG = SynchronizeRegistrationsRequest.class.getSimpleName();

    /**
     * This list is kept as given by the caller and is read only when the request is built.
     */
    private List<RegistrationStatus> pendingRegistrations;

    public SynchronizeRegistrationsRequest(List<RegistrationStatus> pendingRegistrations) {
        super(new BoSynchronizeRegistrationsRequest());
        this.pendingRegistrations = pendingRegistrations;
    }

    private void addPendingRegistrationsToRequest() {
        for (RegistrationStatus s : pendingRegistrations) {
            int status = s.getServerStatus();
            // entries with server status -1 are not sent
            if (status != -1) {
                BoRegistrationStatus boStatus = new BoRegistrationStatus();
                boStatus.setProviderID(s.getProviderId());
                boStatus.setRegistrationCorrelationID(s.getCorrelationId());
                boStatus.setStatus(status);
                boRequest.addRegistrationStatus(boStatus);
            }
        }
    }

    private void validateRequestFields() {
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateRequestType(boRequest.getRequestType());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        // The count checked here is the number of entries that survived the -1 filter. For
        // example, three pending entries with statuses 2, -1 and 0 give two entries and a count of
        // 2.
        validateMandatoryField(boRequest.getRegistrations().size());
        for (BoRegistrationStatus rs : boRequest.getRegistrations()) {
            validateMandatoryField(rs.getProviderID());
            validateMandatoryField(rs.getRegistrationCorrelationID());
            validateMandatoryField(rs.getStatus());
        }
    }

    public void buildSynchronizeRegistrationsRequest() {
        addPendingRegistrationsToRequest();
        validateRequestFields();
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getSynchronizeTopic_Request();
    }

    @Override
    public boolean publishToTopic() throws MqttException {
        String json = packRequestAsJson();
        // The JSON is packed once and used for both the log line and the publish call, so the
        // logged text is exactly what is sent.
        LoggingUtil.debug(TAG, StrUtils.getString(".publishToTopic() ", getTopic().getName(), " .json :" + json));
        return PublishManager.getInstance().publishToTopic(getTopic(), json);
    }
}
