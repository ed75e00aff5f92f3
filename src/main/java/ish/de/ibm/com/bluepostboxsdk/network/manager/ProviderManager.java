/*
 * Requests the provider list and provider info over MQTT, and resolves a provider's public key.
 * Both request methods build their body with NetworkUtils and check the MQTT connection. They
 * subscribe to the response topic, publish through PublishManager, and only then set an
 * in-progress flag in SharedPreferences. When the client is not connected they throw
 * noNetworkError without publishing. The public key is taken from the first available of three
 * sources: the stored key, a key URL, or the configured default for a default provider.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoTable;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.service.GetService;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class ProviderManager extends BaseRequest {

    private static final String TAG = ProviderManager.class.getSimpleName();
    private static ProviderManager instance;

    public synchronized static ProviderManager getInstance() {
        if (instance == null) {
            instance = new ProviderManager();
        }
        return instance;
    }

    /**
     * No info row gives null. Example: a row with an empty key but a URL set fetches the key from
     * that URL. A row with neither falls back to the configured default key, but only when the
     * provider is marked default, and otherwise gives null.
     */
    public String getProviderPublicKey(String providerId) {
        ProviderInfo providerInfo = ProviderInfoDao.getDaoInstance().findByProviderId(providerId);
        if (providerInfo == null)
            return null;

        String publicKey;
        if (!StrUtils.isNullOrEmpty(providerInfo.getPublicKey())) {
            publicKey = providerInfo.getPublicKey();
        } else if (!StrUtils.isNullOrEmpty(providerInfo.getPublicKeyUrl())) {
            publicKey = GetService.INSTANCE.get(providerInfo.getPublicKeyUrl());
            // The fetched key is written back with updateChecksum under this info row's id.
            ProviderInfoTable.getInstance().updateChecksum(providerInfo.getId(), publicKey);
        } else {
            Provider provider = ProviderRepository.getRepository().findByProviderId(providerId);
            if (provider != null && provider.getIsDefault()) {
                publicKey = BpbConfig.getDefaultProviderPublickKey();
            } else {
                publicKey = null;
            }
        }
        return publicKey;
    }

    @Override
    protected Topic getTopic() {
        // Used as the publish topic by requestProviders.
        return TopicFactory.getProvidersTopic_Request();
    }

    /**
     * The connection is checked through MqttClientManager, but the subscription goes through
     * MqttManager. Subscribing happens before publishing so the response is not missed. The
     * in-progress flag is set only after a successful publish.
     */
    public void requestProviderInfo(String providerId, String language) throws MqttException {
        JSONObject json = NetworkUtils.getInstance().getBodyParamsForProviderInfoCall(providerId, language);

        LoggingUtil.debug(TAG, ".requestProviderInfo() .json :" + json.toString());
        if (MqttClientManager.getInstance().isMqttConnected()) {
            MqttManager.getInstance().subscribeToTopic(TopicType.ProviderInfo);
            PublishManager.getInstance().publishToTopic(TopicFactory.getProviderInfoTopic_Request(), json.toString());
            SharedPreferencesUtil.getInstance().setIsProviderInfoRequestInProgress(true);

        } else {
            throw BluePostBoxError.noNetworkError();
        }
    }

    /**
     * Same sequence as requestProviderInfo, but it subscribes to ProvidersResponse and publishes
     * to getTopic().
     */
    public void requestProviders() throws MqttException, InterruptedException {
        JSONObject json = NetworkUtils.getInstance().getBodyParamsForProvidersCall();

        LoggingUtil.debug(TAG, ".requestProviders() .json :" + json);
        if (MqttClientManager.getInstance().isMqttConnected()) {
            MqttManager.getInstance().subscribeToTopic(TopicType.ProvidersResponse);
            PublishManager.getInstance().publishToTopic(getTopic(), json.toString());
            // If the publish returns false, PublishManager throws first, so the in-progress flag
            // is left unset.
            SharedPreferencesUtil.getInstance().setIsProvidersRequestInProgress(true);
        } else {
            throw BluePostBoxError.noNetworkError();
        }
    }
}
