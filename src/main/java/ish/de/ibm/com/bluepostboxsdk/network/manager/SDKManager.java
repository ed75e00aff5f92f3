/*
 * Requests the list of available languages over MQTT. It subscribes to the languages response
 * topic, builds the request body and publishes it only while the MQTT client is connected, then
 * records in shared preferences that the request is in progress. Callers reach one lazily created
 * instance through getInstance.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SDKManager extends BaseRequest {

    private final static String TAG = SDKManager.class.getSimpleName();

    private static SDKManager instance;

    /**
     * Lazily creates the shared instance. The method is synchronized, so concurrent first calls
     * still create only one.
     */
    public static synchronized SDKManager getInstance(){
        if(instance == null){
            instance = new SDKManager();
        }

        return instance;
    }

    @Override
    protected Topic getTopic() {
        return null;
    }


    /**
     * The subscription is made before the connection check, so it is attempted even when the call
     * ends with the no-network error. Publishing and setting the in-progress flag happen only on
     * the connected path.
     */
    public void requestAvailableLanguages() throws MqttException {
        MqttManager.getInstance().subscribeToTopic(TopicType.GetLanguagesResponse);
        String json = NetworkUtils.getInstance().getBodyParamsForGetLanguagesCall();
        LoggingUtil.debug(TAG, ".requestAvailableLanguages() .json :" + json);
        if (MqttClientManager.getInstance().isMqttConnected()) {
            PublishManager.getInstance().publishToTopic(TopicFactory.getLanguagesTopic_Request(), json);
            SharedPreferencesUtil.getInstance().setIsGetLanguagesRequestInProgress(true);
        } else {
            throw BluePostBoxError.noNetworkError();
        }

    }
}
