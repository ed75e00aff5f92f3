package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSendProviderKeysRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A class used for building and publishing a send my keys request
 * 
 * @see BaseRequest
 * @see BoSendProviderKeysRequest
 * 
 */
public class SendProviderKeysRequest extends BaseRequest<BoSendProviderKeysRequest> {

    private static final String TAG = SendProviderKeysRequest.class.getSimpleName();

    /**
     * Arrives encrypted with this client's public key. getPrivateKey decrypts it before use.
     */
    private String clientKey;
    private String correlationID;
    private String providerID;
    private String clientID;

    /**
     * Basic constructor providing the provider ID for which the request will be built, the correlation ID for the request and the keys that
     * should be send to the provider
     * 
     * @param correlationID The correlation ID for the request
     */
    public SendProviderKeysRequest(String providerID, String clientID, String correlationID, String clientKey) {
        super(new BoSendProviderKeysRequest());
        this.providerID = providerID;
        this.clientID = clientID;
        this.correlationID = correlationID;
        this.clientKey = clientKey;
    }

    /**
     * Encrypts the private key stored on this client with the decrypted client key.
     * 
     * @return The encrypted private key
     */
    private String getPrivateKey() {
        // Decrypts the client key with the private key held for this provider and correlation ID.
        // The resulting bytes become the symmetric key for the next step.
        byte[] clientKeyBytes = CryptoManager.getInstance().decryptBytesWithPrivateKey(clientKey,
                KeyManager.getInstance().getPrivateKey(providerID, null, correlationID));
        // The private key bytes are encrypted with the decrypted client key, so the private key
        // field is only ever set to encrypted output. The lookup uses the same arguments as
        // RegisterRequest's public key lookup, so the same correlation ID resolves the same key
        // pair.
        return CryptoManager.getInstance().encryptBytesWithKey(clientKeyBytes, KeyManager.getInstance().getPrivateKeyBytes(providerID, null, correlationID));
    }

    private void validateRequestFields() {
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getRegistrationCorrelationID());
        validateMandatoryField(boRequest.getProviderID());
        validateMandatoryField(boRequest.getClientID());
        validateMandatoryField(boRequest.getPublicKey());
        validateMandatoryField(boRequest.getPrivateKey());
    }

    /**
     * Assembles a send my keys request containing the client public and private keys, the correlation ID associated with this action and the
     * provider.
     */
    public void buildSendProviderKeysRequest() {
        // Push type is fixed at 0, as in RegisterRequest.
        boRequest.setPushType(0);
        boRequest.setRegistrationCorrelationID(correlationID);
        boRequest.setClientID(clientID);
        boRequest.setProviderID(providerID);
        // The plain public key of the same pair goes in base64; only the private key is encrypted.
        boRequest.setPublicKey(CryptoUtil.base64Encode(KeyManager.getInstance().getPublicKeyBytes(providerID, null, correlationID)));
        boRequest.setPrivateKey(getPrivateKey());
        // Runs last, after both keys have been set.
        validateRequestFields();
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getProviderKeysTopic_Request();
    }

    @Override
    public boolean publishToTopic() throws MqttException {
        String json = packRequestAsJson();
        LoggingUtil.debug(TAG, ".sendKeys() .json :" + json);
        return PublishManager.getInstance().publishToTopic(getTopic(), json);
    }
}
