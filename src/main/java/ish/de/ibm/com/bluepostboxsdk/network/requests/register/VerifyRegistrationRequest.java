/*
 * Builds and publishes the message that verifies a registration with the data the user entered.
 * buildVerifyRegistrationRequest must run before publishToTopic, because publishing only
 * serializes whatever boRequest holds at that moment. The build loads the stored registration
 * status, the registration and the provider, and copies the identifiers into the message. It then
 * picks one of two ways to encrypt the verification data and adds the provider key hash. Under the
 * new flow it also adds a data hash and a public key, and a final check confirms that each
 * optional field is present exactly when its condition holds.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderTable;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoKeyValuePair;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoVerifyRegistrationRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterUtils;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.interfaces.RSAPublicKey;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Request to verify a registration with the given verification data.
 */
public class VerifyRegistrationRequest extends BaseRequest<BoVerifyRegistrationRequest> {

    /**
     * Used only as the log tag in publishToTopic.
     */
    private static final String TAG = VerifyRegistrationRequest.class.getSimpleName();

    /**
     * These identifiers are copied into the message by buildBaseRequest; providerID,
     * registrationID and correlationID also select the stored registration, status and keys.
     */
    private String              clientID;
    private String              providerID;
    private int                 registrationID;
    private String              correlationID;
    private int                 templateID;
    /**
     * Plain values as entered; they go into the message only in encrypted form, and under the new
     * flow also as a hash.
     */
    private RegistrationData    verificationData;

    //=========================================  CONSTRUCTOR   ============================================//
    //=====================================================================================================//
    public VerifyRegistrationRequest(String providerID, String clientID, String correlationID, int registrationID, int templateID, RegistrationData verificationData) {
        // The message starts empty; its fields are filled only by buildVerifyRegistrationRequest.
        super(new BoVerifyRegistrationRequest());
        this.providerID = providerID;
        this.clientID = clientID;
        this.correlationID = correlationID;
        this.registrationID = registrationID;
        this.templateID = templateID;
        this.verificationData = verificationData;
    }

    //=========================================  INNER METHODS   ==========================================//
    //=====================================================================================================//
    private void addVerificationDataToRequest(List<BoKeyValuePair> encryptedVerificationData) {
        boRequest.setVerificationData(encryptedVerificationData);
    }

    private void addVerificationDataHashForProviderToRequest() {
        // The hash is taken over the plain verificationData together with providerID and
        // correlationID, not over the encrypted list.
        boRequest.setVerificationDataHashForProvider(RegisterUtils.getRegistrationDataHashForProvider(providerID, correlationID, verificationData));
    }

    private void addEncryptionPublicKeyHashToRequest() {
        RSAPublicKey providerPublicKey = KeyManager.getInstance().getProviderPublicKey(providerID);
        // Only a hash of the provider's RSA public key is sent, not the key itself.
        boRequest.setEncryptionPublicKeyHash(ClientKeyHelper.publicKeyHash(providerPublicKey));
    }

    private void addSessionKeyToRequest() {
        RSAPublicKey providerPublicKey = KeyManager.getInstance().getProviderPublicKey(providerID);
        // Wraps the inherited sessionKey with the provider's RSA public key; the same sessionKey
        // field encrypts the verification data in the hybrid branch of
        // buildVerifyRegistrationRequest.
        boRequest.setSessionKey(CryptoManager.getInstance().encryptBytesWithPublicKey(this.sessionKey, providerPublicKey));
    }

    private void addPublicKeyToRequest() {
        // The key bytes are looked up by provider and correlationID with null as the middle
        // argument, then Base64-encoded so they fit into the JSON message.
        boRequest.setPublicKey(CryptoUtil.base64Encode(KeyManager.getInstance().getPublicKeyBytes(providerID, null, correlationID)));
    }

    private void buildBaseRequest() {
        // Push type is always 0 for this message.
        boRequest.setPushType(0);
        boRequest.setRegistrationCorrelationID(this.correlationID);
        boRequest.setClientID(this.clientID);
        boRequest.setProviderID(this.providerID);
        boRequest.setRegistrationID(this.registrationID);
        boRequest.setTemplateID(this.templateID);
    }

    /**
     * The validation mirrors the build: a field the build adds under a condition is mandatory
     * under that condition and must be missing otherwise, so changing one side means changing the
     * other.
     */
    private void validateRequestFields(Registration registration, RegistrationStatus registrationStatus) {
        this.validateMandatoryField(boRequest.getSdkVersion());
        this.validateMandatoryField(boRequest.getAppVersion());
        this.validateMandatoryField(boRequest.getApiKey());
        this.validateMandatoryField(boRequest.getAppIdentifier());
        this.validateMandatoryField(boRequest.getLanguage());
        this.validateMandatoryField(boRequest.getRegistrationCorrelationID());
        this.validateMandatoryField(boRequest.getProviderID());
        this.validateMandatoryField(boRequest.getClientID());
        this.validateMandatoryField(boRequest.getRegistrationID());
        this.validateMandatoryField(boRequest.getTemplateID());
        this.validateMandatoryField(boRequest.getVerificationData().size());
        this.validateMandatoryField(boRequest.getEncryptionPublicKeyHash());

        // This must stay the same expression as in buildVerifyRegistrationRequest, or a correctly
        // built message would fail validation.
        boolean hybridEncryptionNeeded = registration.isHybridEncryption() || registrationStatus.isStartedWithNewFlow();
        if (hybridEncryptionNeeded) {
            this.validateMandatoryField(boRequest.getSessionKey());
        } else {
            this.validateMissingField(boRequest.getSessionKey());
        }

        // Only the new flow carries the provider data hash and the public key; the old flow must
        // send neither.
        if (registrationStatus.isStartedWithNewFlow()) {
            this.validateMandatoryField(boRequest.getVerificationDataHashForProvider());
            this.validateMandatoryField(boRequest.getPublicKey());
        } else {
            this.validateMissingField(boRequest.getVerificationDataHashForProvider());
            this.validateMissingField(boRequest.getPublicKey());
        }
    }

    //=========================================  GETTER/SETTER   ==========================================//
    //=====================================================================================================//
    @Override
    protected Topic getTopic() {
        return TopicFactory.getVerifyRegistrationTopic_Request();
    }

    //=========================================  PUBLIC METHODS   =========================================//
    //=====================================================================================================//
    @Override
    public boolean publishToTopic() throws MqttException {
        // Serializes boRequest as it stands, so buildVerifyRegistrationRequest has to have run
        // first.
        String json = this.packRequestAsJson();
        LoggingUtil.debug(TAG , ".verifyRegistration() .json :" + json);
        return PublishManager.getInstance().publishToTopic(getTopic(), json);
    }

    public void buildVerifyRegistrationRequest() {
        // The status is found by correlationID, while the registration is found by provider and
        // registration number.
        RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(correlationID);
        Registration registration = RegistrationStore.getInstance().findByProviderAndNumber(providerID, registrationID);
        Provider provider = ProviderTable.getInstance().findByProviderKey(providerID);

        // Both checks run before boRequest is touched, so a missing registration or provider
        // leaves the message unfilled; the provider is only checked for existence and is not used
        // further.
        if(registration == null) {
            throw BluePostBoxError.missingDbRegistrationError(providerID, registrationID);
        }
        if(provider == null) {
            throw BluePostBoxError.missingProviderError(providerID);
        }

        this.buildBaseRequest();

        // Example: a registration without hybrid encryption whose status started with the new flow
        // gives true here, so it takes the session-key path and also receives the data hash and
        // public key below.
        boolean hybridEncryptionNeeded = registration.isHybridEncryption() || registrationStatus.isStartedWithNewFlow();
        if (hybridEncryptionNeeded) {
            // With hybrid encryption the message carries the wrapped session key, and the values
            // are encrypted with that session key; otherwise no session key is sent.
            this.addSessionKeyToRequest();
        }

        // In the non-hybrid branch the values are encrypted for the provider and registration
        // number without a session key.
        List<BoKeyValuePair> encryptedVerificationData =
                hybridEncryptionNeeded ?
                        new RegistrationDataEncryptionBySessionKey(verificationData, sessionKey).getEncryptedRegistrationData() :
                        new RegistrationDataEncryptionByPublicKey(providerID, registrationID, verificationData).getEncryptedRegistrationData();
        this.addVerificationDataToRequest(encryptedVerificationData);

        // The key hash is added in both encryption modes, and validation always requires it.
        this.addEncryptionPublicKeyHashToRequest();

        if (registrationStatus.isStartedWithNewFlow()) {
            this.addVerificationDataHashForProviderToRequest();
            this.addPublicKeyToRequest();
        }

        // Runs last so that it checks the finished message.
        validateRequestFields(registration, registrationStatus);
    }
}
