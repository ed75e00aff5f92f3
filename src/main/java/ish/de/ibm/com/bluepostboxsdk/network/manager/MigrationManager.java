/*
 * Starts a submission migration over MQTT and records that it is waiting for the answer. The
 * single instance lives in the InstanceHolder class, which the JVM initializes once, on the first
 * getInstance call. publishMigrationRequest builds the body through NetworkUtils, subscribes to
 * the migration response topic, publishes to the migration request topic with persistence, and
 * then marks the migration as waiting.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MigrationUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class MigrationManager extends BaseRequest {

    public static final String TAG = MigrationManager.class.getSimpleName();

    public static synchronized MigrationManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the client send data request topic.
     */
    @Override
    protected Topic getTopic() {
        // This is the client send-data topic; publishMigrationRequest does not use it and instead
        // names the migration request topic directly.
        return TopicFactory.getClientSendDataTopic_Request();
    }

    /**
     * Marks migration as waiting for migration request response
     */
    public void markMigrationAsWaitingForMigrationResponse() {
        // The status, history entry and request time are all updated before the notification, so
        // listeners that react to it already see the new state.
        SubmissionMigrator.getInstance().updateMigrationStatus(MigrationStep.WaitingForMigrationRequestResponse);
        MigrationUtils.insertMigrationHistory(MigrationStep.WaitingForMigrationRequestResponse);
        SharedPreferencesUtil.getInstance().setUpdateRequestTime(System.currentTimeMillis());
        MigrationUtils.notifyMigrationStatusChange();
    }

    public void publishMigrationRequest() throws BluePostBoxError, MqttException {
        //build request body
        JSONObject params = NetworkUtils.getInstance().getBodyParamsForMigrationRequestCall();
        String requestBody = params.toString();
        LoggingUtil.debug(TAG, ".publishMigrationRequest() .json :" + requestBody);

        // subscribe to migration response before sending the request
        MqttManager.getInstance().subscribeToTopic(TopicType.MigrationResponse);
        // The boolean this call returns is not checked, so the migration is marked as waiting
        // right after the call, whatever it returns.
        PublishManager.getInstance().publishToTopicWithPersistence(TopicFactory.getMigrationRequestTopic_Request(),
                requestBody);
        markMigrationAsWaitingForMigrationResponse();
    }

    private static class InstanceHolder {
        private static final MigrationManager instance = new MigrationManager();
    }
}
