package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoKeyValuePair;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegisterRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterUtils;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A class used for building and publishing a register request
 * 
 * @see BaseRequest
 * @see BoRegisterRequest
 * 
 */
public class RegisterRequest extends BaseRequest<BoRegisterRequest> {

    private static final String TAG = RegisterRequest.class.getSimpleName();

    private RegistrationData registrationData;
    private Provider provider;
    private String correlationID;
    private int registrationID;
    private int templateID;

    /**
     * Basic constructor providing the {@link Provider} ID for which this request will be built, the correlation ID for the request, the
     * identifier for the kind of registration and for the template used to pre-populate the registration.
     * 
     * @param provider is the BluePostBox provider which this registration belongs to
     * @param correlationID is the generated correlation ID associated with this registration
     * @param registrationID is the identifier for the kind or purpose of the registration
     * @param templateID is the identifier for the template used to pre-populate the registration
     * 
     * @see Provider
     * @see Registration
     */
    public RegisterRequest(Provider provider, String correlationID, int registrationID, int templateID, RegistrationData registrationData) {
        // Unlike the retry-persistence requests, nothing is filled in by the constructor;
        // buildRegistrationRequest must be called before publishing.
        super(new BoRegisterRequest());
        this.provider = provider;
        this.correlationID = correlationID;
        this.registrationID = registrationID;
        this.templateID = templateID;
        this.registrationData = registrationData;
    }

    /**
     * Adds the public key used by the client for the communication with the server.
     */
    private void addPublicKeyToRequest() {
        boRequest.setPublicKey(CryptoUtil.base64Encode(KeyManager.getInstance().getPublicKeyBytes(provider.getProviderID(), null, correlationID)));
    }

    /**
     * Adds to the request a hash of the registration data, to be sent to the provider.
     */
    private void addRegistrationDataHashForProviderToRequest() {
        this.boRequest.setRegistrationDataHashForProvider(RegisterUtils.getRegistrationDataHashForProvider(provider.getProviderID(), this.correlationID, this.registrationData));
    }

    private void addRegistrationDataToRequest(List<BoKeyValuePair> registrationData) {
        this.boRequest.setRegistrationData(registrationData);
    }

    /**
     * Adds the current session key, encrypted with the provider's public key
     */
    private void addSessionKeyToRequest() {
        // Uses the inherited sessionKey, the same bytes RegistrationDataEncryptionBySessionKey
        // uses for the values. Whoever holds the provider's private key can recover the session
        // key and, with it, the data.
        this.boRequest.setSessionKey(CryptoManager.getInstance().encryptBytesWithPublicKey(sessionKey,
                KeyManager.getInstance().getProviderPublicKey(provider.getProviderID())));
    }

    private void buildBaseRequest() {
        // Push type is fixed at 0, as in SendProviderKeysRequest.
        boRequest.setPushType(0);
        boRequest.setDeviceToken(SharedPreferencesUtil.getInstance().getDeviceToken());
        boRequest.setRegistrationCorrelationID(correlationID);
        boRequest.setProviderID(provider.getProviderID());
        boRequest.setRegistrationID(registrationID);
        boRequest.setTemplateID(templateID);
        // Hash of the same provider public key that encrypts the session key or the data values.
        boRequest.setEncryptionPublicKeyHash(ClientKeyHelper.publicKeyHash(KeyManager.getInstance().getProviderPublicKey(provider.getProviderID())));
        // Hashed from the plaintext registration data, not from the encrypted pairs added later.
        boRequest.setRegistrationDataHash(RegisterUtils.getRegistrationDataHash(registrationData));
    }

    /**
     * The checks mirror the branches in buildRegistrationRequest. The session key is required
     * exactly when useSessionKey is true. The provider hash and public key must be absent exactly
     * when the new flow and two-step apply together.
     */
    private void validateRequestFields(Registration registration) {
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateRequestType(boRequest.getRequestType());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getRegistrationCorrelationID());
        validateMandatoryField(boRequest.getProviderID());
        validateMandatoryField(boRequest.getRegistrationID());
        validateMandatoryField(boRequest.getTemplateID());
        validateMandatoryField(boRequest.getRegistrationDataHash());					// mandatory
        // The list is never null here because it is always set before validation. Empty
        // registration data gives a size of 0.
        validateMandatoryField(boRequest.getRegistrationData().size());					// mandatory
        // Same condition as useSessionKey in buildRegistrationRequest; the two must change
        // together.
        if (registration.isHybridEncryption() || provider.requiresNewRegistrationFlow()) {
            validateMandatoryField(boRequest.getSessionKey());
        } else {
            validateMissingField(boRequest.getSessionKey());
        }
        // This is the negation of the condition in buildRegistrationRequest that adds the provider
        // hash and public key.
        if (provider.requiresNewRegistrationFlow() && registration.requiresTwoStep()) {
            validateMissingField(boRequest.getRegistrationDataHashForProvider());		// should be missing
            validateMissingField(boRequest.getPublicKey());								// missing
        } else {
            validateMandatoryField(boRequest.getRegistrationDataHashForProvider());		// mandatory
            validateMandatoryField(boRequest.getPublicKey());							// mandatory
        }
    }

    /**
	 * Assembles a register request associated with the initial provider, registration number and template.
     */
    public void buildRegistrationRequest() {
        /*
         * Load the registration; it must exist
         */
        Registration registration = RegistrationStore.getInstance().findByProviderAndNumber(provider.getProviderID(), registrationID);
        // Throws before any field is set, so a missing registration leaves the request empty.
        if (registration == null) {
            throw BluePostBoxError.missingDbRegistrationError(provider.getProviderID(), registrationID);
        }
        buildBaseRequest();

        /*
         * Hybrid encryption or the new registration flow encrypt the data with a session key
         */
        boolean useSessionKey = registration.isHybridEncryption() || provider.requiresNewRegistrationFlow();
        if (useSessionKey) {
            addSessionKeyToRequest();
        }

        // Both encryptors keep the keys in the clear and encrypt each value on its own.
        List<BoKeyValuePair> encryptedData = useSessionKey
                ? new RegistrationDataEncryptionBySessionKey(registrationData, sessionKey).getEncryptedRegistrationData()
                : new RegistrationDataEncryptionByPublicKey(provider.getProviderID(), registrationID, registrationData).getEncryptedRegistrationData();
        addRegistrationDataToRequest(encryptedData);
        // Skipped only when the provider uses the new flow and the registration is two-step. In
        // that case validation requires both fields to be absent.
        if (!registration.requiresTwoStep() || !provider.requiresNewRegistrationFlow()) {
            addRegistrationDataHashForProviderToRequest();
            addPublicKeyToRequest();
        }
        // Runs last, after every field has been set.
        validateRequestFields(registration);
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getRegisterTopic_Request();
    }

    @Override
    public boolean publishToTopic() throws MqttException {
        String json = packRequestAsJson();
        // The logged JSON contains the encrypted data values and the encrypted session key.
        LoggingUtil.debug(TAG, ".registerWithProvider() .json :" + json);
        return PublishManager.getInstance().publishToTopic(getTopic(), json);
    }
}
