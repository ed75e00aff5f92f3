/*
 * Sends a web-authorization request over MQTT. A single instance is created lazily under the class
 * lock. It builds the JSON body from a TAN and a client id through NetworkUtils and passes it to
 * PublishManager on the topic that its getTopic override supplies.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationManager extends BaseRequest {

    private static final String TAG = AuthorizationManager.class.getSimpleName();
    private static AuthorizationManager instance;

    public synchronized static AuthorizationManager getInstance() {
        if (instance == null) {
            instance = new AuthorizationManager();
        }

        return instance;
    }

    public void requestWebAuthorization(String tan, String clientId)
            throws JSONException, MqttException {

        // If either argument is null or empty, the method returns without publishing anything and
        // without throwing.
        if (!StrUtils.isNullOrEmpty(tan) && !StrUtils.isNullOrEmpty(clientId)) {
            JSONObject json = NetworkUtils.getInstance().getBodyParamsForWebAuthorizationRequestCall(tan, clientId);

            // When no body can be built, the method throws webVersionDeniedError before anything
            // is published.
            if (json == null) {
                //Serious code error - we should launch the error.
                throw BluePostBoxError.webVersionDeniedError();
            }

            LoggingUtil.debug(TAG, ".webAuthorization() .json " + json.toString());
            PublishManager.getInstance().publishToTopic(getTopic(), json.toString());
        } else {
            return;
        }
    }

    /**
     * This override is what BaseRequest asks for; here it is also the topic that
     * requestWebAuthorization publishes to.
     */
    @Override
    protected Topic getTopic() {
        return TopicFactory.getWebAuthorizationTopic_Request();
    }
}
