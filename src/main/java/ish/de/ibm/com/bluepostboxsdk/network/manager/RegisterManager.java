/*
 * Drives the registration lifecycle with providers over MQTT. It covers registering, verifying,
 * resending verification codes, sending provider keys, synchronizing, deregistering, removing
 * failed registrations and changing the app identifier. Most flows subscribe to the response
 * topic, build and publish a request, and then record a RegistrationStatus in
 * RegistrationStatusDao with a history entry in HistoryRepository, often only when publishing
 * reports success. A status moves through steps such as Started, WaitingForSecondStepResponse,
 * WaitForResendSecondStepRequestResponse, WaitingForKeys and DeregisterStarted, and its
 * correlation ids tie it to later responses. Changing the app identifier takes two calls: a
 * temporary id is stored before the request and promoted when the response arrives.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.ProviderBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.RegistrationChecks;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.authentication.AuthenticationDao;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoChangeAppIdentifierResponse;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.DeregisterRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.RegisterRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.ResendVerificationCodeRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.SendProviderKeysRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.SynchronizeRegistrationsRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.register.VerifyRegistrationRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager used to handle all requests and responses related to the registration topics.
 */
public class RegisterManager extends BaseRequest {

    private static final String TAG = RegisterManager.class.getSimpleName();
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static RegisterManager instance;

    /**
     * Checks if a registration with the same registration data exits.
     *
     * @param providerId   The providers id.
     * @param registerData The registration data to be checked if exits.
     * @throws BluePostBoxError if the registration already exists.
     */
    private void checkIfRegistrationExists(String providerId, RegistrationData registerData) throws BluePostBoxError {
        // The normalized hash covers only the data values, upper-cased with blanks and punctuation
        // removed. So "ab-1" and "AB 1" count as the same registration.
        String newRegistrationHash = RegisterUtils.getRegistrationDataHashNormalized(registerData);
        List<RegistrationStatus> existingRegistrationDataStatuses = RegistrationStatusDao.getInstance().findAllByProviderId(providerId);
        for (RegistrationStatus item : existingRegistrationDataStatuses) {
            String existingHash = RegisterUtils.getRegistrationDataHashNormalized(item.getRegistrationData());
            // Only existing statuses that have not failed count as duplicates, so a failed
            // registration can be retried with the same data.
            if (existingHash.equals(newRegistrationHash) &&
                    !item.isFailed()) {
                throw BluePostBoxError.duplicatedRegistrationNotAllowed();
            }
        }
    }

    /**
     * Gets the public instance of the manager.
     *
     * @return the instance
     */
    public static synchronized RegisterManager getInstance() {
        // Synchronized so that concurrent first callers create a single instance.
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    public void changeAppIdentifier() throws MqttException, JSONException {
        // The provider comes from the default provider if there is one, else the first provider
        // that has registrations. If neither exists, noDefaultProviderError is thrown.
        Provider provider = ProviderBridge.getInstance().getDefaultProvider();
        if (provider == null) {
            List<Provider> providersWithRegistrations = ProviderBridge.getInstance().getProvidersWithRegistrations();
            if (!CollectionUtils.isNullOrEmpty(providersWithRegistrations)) {
                provider = providersWithRegistrations.get(0);
            }
        }
        if (provider == null) {
            throw BluePostBoxError.noDefaultProviderError();
        }

        // The provider must also have a stored registration status, which supplies the request
        // body together with the provider and the new id.
        RegistrationStatus status = RegistrationStatusDao.getInstance().findByProviderId(provider.getProviderID());
        if (status == null) {
            throw BluePostBoxError.noDefaultProviderError();
        }

        // generate the new app identifier
        String uid = BluePostBoxSdkUtils.generateUniqueIdentifier();
        // The new id is kept as a temporary app id until onChangeAppIdentifierResponseReceived
        // promotes it to the real app id.
        SharedPreferencesUtil.getInstance().setTempAppId(uid);

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.ChangeAppIdentifierResponse);

        //Send the request
        JSONObject request = NetworkUtils.getInstance().getBodyParamsForChangeAppIdentifier(provider, status, uid);
        // This is published without persistence. If it throws, the in-progress flag below is not
        // set, but the temporary id is already stored.
        PublishManager.getInstance().publishToTopic(TopicFactory.getChangeAppIdentifierTopic_Request(), request.toString());
        SharedPreferencesUtil.getInstance().setIsChangeAppIdentifierInProgress(true);
    }

    public void checkIfNewRegistrationIsAllowed(Provider provider) throws BluePostBoxError {
        // Providers that allow multiple clients are never limited here. For the others, any
        // completed registration or any stored status for the provider blocks a new one.
        if (!provider.getMulticlientAllowed()) {
            if (RegistrationStatusDao.getInstance().hasCompletedForProvider(provider.getProviderID()) || RegistrationStatusDao.getInstance().hasStatusForProvider(provider.getProviderID())) {
                throw BluePostBoxError.maxRegistrationsReachedForProvider();
            }
        }
    }

    public List<RegistrationStatus> getExistingRegistrations() {
        return RegistrationStatusDao.getInstance().findAll();
    }

    public RegistrationStatus getRegistrationStatusByCorrelationId(String correlationId) throws BluePostBoxError {
        return RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(correlationId);
    }

    public RegistrationStatus getRegistrationStatusByProviderIdAndClientId(String providerId, String clientID) {
        return RegistrationStatusDao.getInstance().findByProviderAndLanguage(providerId, clientID);
    }

    @Override
    protected Topic getTopic() {
        // No topic of its own; each flow names its response topic through MqttManager and
        // publishes through request objects or PublishManager.
        return null;
    }

    public void onChangeAppIdentifierResponseReceived(BoChangeAppIdentifierResponse response) {
        // The temporary id must be read and promoted before removeTempId clears it further down.
        SharedPreferencesUtil.getInstance().setAppId(SharedPreferencesUtil.getInstance().getTempAppId());

        // An access token in the response is saved with its expiry parsed from the ISO 8601
        // string, when one is given. The refresh-token-invalid flag is then cleared.
        if (response.getAccessToken() != null) {
            if(!StrUtils.isNullOrEmpty(response.getAccessTokenExpiryDate())) {
                response.getAccessToken().setExpiryTimestamp(DateUtils.getTimeFromISO8601(response.getAccessTokenExpiryDate()));
            }
            AuthenticationDao.getInstance().save(response.getAccessToken());
            SharedPreferencesUtil.getInstance().setIsRefreshTokenInvalid(false);
        }

        NetworkUtils.getInstance().refreshAppIdentifier();
        SharedPreferencesUtil.getInstance().removeTempId();
        // After NetworkUtils picks up the new app identifier, the MQTT connection is dropped for
        // OAuth. Listeners are notified last.
        MqttManager.getInstance().disconnectForOAuth();

        RegistrationBridge.getInstance().notifyGeneralInfoSuccess();
    }

    /**
     * Register with a provider.
     *
     * @param provider       the provider.
     * @param registrationId the registration id.
     * @param templateId     the template id.
     * @param data           the data used in registration.
     * @throws MqttException if subscription to the topic fails.
     */
    public RegistrationStatus registerWithProvider(Provider provider, int registrationId, int templateId, RegistrationData data) throws MqttException, BluePostBoxError {
        // Both checks run before a key pair is generated or a topic subscribed, so a rejected
        // registration leaves no key behind.
        checkIfNewRegistrationIsAllowed(provider);
        checkIfRegistrationExists(provider.getProviderID(), data);

        RegistrationStatus status = null;

        String correlationId = NetworkUtils.getInstance().generateCorrelationId();
        // The key pair is keyed by provider id and correlation id, the same pair that
        // getRegistrationDataHashForProvider uses to read the public key bytes.
        KeyManager.getInstance().generateKeyPair(provider.getProviderID(), null, correlationId);

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.RegisterResponse);

        //Send the request
        RegisterRequest request = new RegisterRequest(provider, correlationId, registrationId, templateId, data);
        request.buildRegistrationRequest();
        // A status is created and stored only if publishing returns true. Otherwise null is
        // returned and nothing is recorded.
        if (request.publishToTopic()) {
            status = new RegistrationStatus();
            status.setProviderId(provider.getProviderID());
            status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Started);
            status.setCorrelationId(correlationId);
            status.setDate(System.currentTimeMillis());
            // Date and startedDate both take the current time. Later steps update only date, so
            // startedDate keeps the start time.
            status.setStartedDate(System.currentTimeMillis());
            status.setRegistrationData(data);
            status.setRegistrationId(registrationId);
            status.setTemplateId(templateId);
            status.setStartedWithNewFlow(provider.requiresNewRegistrationFlow());
            RegistrationStatusDao.getInstance().save(status);
            HistoryRepository.getInstance().insertRegistrationStatus(status);
        }

        return status;
    }

    /**
     * Request de-registration.
     *
     * @param providerId    the provider's id.
     * @param correlationId the correlation id.
     * @param clientId      the client id.
     * @throws MqttException    if failed to connect to MQTT.
     */
    public void requestDeregistration(String providerId, String correlationId, String clientId) throws MqttException {

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.DeregisterResponse);

        //Send the request
        String nextCorrelationId = NetworkUtils.getInstance().generateCorrelationId();
        DeregisterRequest request = new DeregisterRequest(providerId, clientId, nextCorrelationId, false);
        request.prepareRequestForSending();
        request.publishAndPersist();

        // The status is looked up by provider and client id after publishing. Storing the
        // deregister correlation id lets the response be matched to it.
        RegistrationStatus status = RegistrationStatusDao.getInstance().findByProviderAndLanguage(providerId, clientId);
        status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.DeregisterStarted);
        status.setDeregisterCorrelationId(nextCorrelationId);
        RegistrationStatusDao.getInstance().updateEntity(status);

        HistoryRepository.getInstance().insertDeregister(correlationId);

        LoggingUtil.debug(TAG, ".requestDeregistration success");
    }

    public void requestRemoveFailedRegistration(String correlationId) {
        //Get status
        RegistrationStatus status = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(correlationId);
        // Only a failed registration can be removed. A missing status throws itemNotFoundError,
        // and a status that has not failed throws deleteRegistrationError.
        if (status == null) {
            throw BluePostBoxError.itemNotFoundError(correlationId);
        }

        if (!status.isFailed()) {
            throw BluePostBoxError.deleteRegistrationError();
        }

        // The status row is deleted first, then all history rows with the same correlation id.
        RegistrationStatusDao.getInstance().deleteByCorrelationId(correlationId);

        HistoryRepository.getInstance().deleteByCorrelationId(correlationId);
    }

    /**
     * Request for resending the verification code.
     *
     * @param status the registration status.
     * @return the updated status, or null if resending is not possible for it.
     * @throws BluePostBoxError if resending is not allowed.
     * @throws MqttException if publishing the request fails.
     */
    public RegistrationStatus requestResendVerificationCode(RegistrationStatus status) throws BluePostBoxError, MqttException {
        // The two refusals differ: when checkResendAllowed rejects the status, null is returned
        // without sending; when the second-step resend is not allowed, an error is thrown.
        if (!RegistrationChecks.checkResendAllowed(status)) {
            return null;
        }

        String providerId = status.getProviderId();
        String clientId = status.getClientId();

        if (status.isResendSecondStepRequestAllowed()) {
            // The resend reuses the registration's original correlation id, so the response maps
            // back to the same status.
            ResendVerificationCodeRequest request = new ResendVerificationCodeRequest(providerId, clientId, status.getCorrelationId());
            request.prepareRequestForSending();

            //Register to the topic
            MqttManager.getInstance().subscribeToTopic(TopicType.ResendVerificationCodeResponse);

            //Send the request
            request.publishAndPersist();

            // History is written before the status is saved, and both record the new waiting step
            // and time.
            status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitForResendSecondStepRequestResponse);
            status.setDate(System.currentTimeMillis());

            HistoryRepository.getInstance().insertRegistrationStatus(status);

            RegistrationStatusDao.getInstance().save(status);

            LoggingUtil.debug(TAG, ".requestResendVerificationCode success");

            return status;
        } else {
            throw BluePostBoxError.requestResendSecondStepNotAllowed();
        }
    }

    /**
     * Request for sending provider keys.
     *
     * @param status the registration status.
     * @return true if request is successful.
     * @throws MqttException if publishing the request fails.
     */
    public boolean requestSendKeys(RegistrationStatus status) throws MqttException {
        // No topic is subscribed here; sendKeys subscribes to ProviderKeysResponse before calling
        // this.
        SendProviderKeysRequest request = new SendProviderKeysRequest(status.getProviderId(), status.getClientId(), status.getCorrelationId(), status.getClientKey());
        request.buildSendProviderKeysRequest();
        return request.publishToTopic();
    }

    /**
     * Request synchronization of existing registrations.
     *
     * @return true if request is successful.
     * @throws MqttException if subscription to the topic fails.
     */
    public boolean requestSynchronize() throws MqttException {
        LoggingUtil.debug(TAG, ".requestSynchronize ENTERED");
        // With no statuses to synchronize, false is returned before any subscription or publish.
        List<RegistrationStatus> all = RegistrationStatusDao.getInstance().findAllStatuses();
        if (CollectionUtils.isNullOrEmpty(all)) {
            LoggingUtil.debug(TAG, ".requestSynchronize NOTHING TO SYNC");
            return false;
        }

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.SynchronizeResponse);

        //Send the request
        SynchronizeRegistrationsRequest request = new SynchronizeRegistrationsRequest(all);
        request.buildSynchronizeRegistrationsRequest();
        if (request.publishToTopic()) {
            // The in-progress flag is set only when the publish reports success.
            SharedPreferencesUtil.getInstance().setIsSynchronizeRegistrationsInProgress(true);
            return true;
        }
        return false;
    }

    /**
     * Send providers keys asynchronously.
     *
     * @param status the registration status.
     */
    public synchronized void sendKeys(final RegistrationStatus status, final long messageId, final boolean suppressResponse) {

        // The task name is built from the correlation id. While BluePostBoxTask reports a task
        // with that name, a second call returns without starting another. Because the method is
        // synchronized, the check and the start happen together for this manager.
        String taskName = StrUtils.getString("action_send_keys_for_correlation_", status.getCorrelationId());
        if (BluePostBoxTask.containsTask(taskName)) {
            return;
        }

        BluePostBoxTask task = new BluePostBoxTask(taskName, new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() throws Exception {
                //Register to the topic
                MqttManager.getInstance().subscribeToTopic(TopicType.ProviderKeysResponse);

                // The status moves to WaitingForKeys only when publishing returns true. The
                // message is marked as processed in either case, unless an exception stops the
                // task first.
                if (requestSendKeys(status)) {
                    status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys);
                    status.setDate(System.currentTimeMillis());
                    RegistrationStatusDao.getInstance().updateEntity(status);
                    HistoryRepository.getInstance().insertRegistrationStatus(status);
                }
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                return null;
            }

            @Override
            public void onReceiveResult(
                    BluePostBoxTaskResponse asyncTaskResponse) {
                // Only results that carry an error reach the bridge, and only when
                // suppressResponse is false.
                if (asyncTaskResponse != null && asyncTaskResponse.getError() != null && !suppressResponse) {
                    RegistrationBridge.getInstance().onRegisterResponseReceived(asyncTaskResponse);
                }
            }
        });
        // Runs on the shared thread pool, so key sending for different correlation ids can run in
        // parallel.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Verifies the registration.
     *
     * @param registrationCorrelationId the correlation id of the registration.
     * @param registrationID the registration id.
     * @param templateID     the templates id.
     * @param data           the registration data.
     * @throws MqttException if subscription to the topic fails.
     * @throws BluePostBoxError if the verify registration is not allowed
     */
    public RegistrationStatus verifyRegistration(String registrationCorrelationId, int registrationID, int templateID, RegistrationData data) throws MqttException, BluePostBoxError {
        RegistrationStatus status = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(registrationCorrelationId);

        // When checkRegistrationStatus rejects the status, null is returned and nothing is
        // subscribed or sent.
        if (!RegistrationChecks.checkRegistrationStatus(status)) {
            return null;
        }

        String correlationId = status.getCorrelationId();
        String providerId = status.getProviderId();
        String clientIdNew = status.getClientId();

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.VerifyRegistrationResponse);

        //Send the request
        VerifyRegistrationRequest request = new VerifyRegistrationRequest(providerId, clientIdNew, correlationId, registrationID, templateID, data);
        request.buildVerifyRegistrationRequest();
        // On a successful publish, the step, verification data, template id and time are updated.
        // When publishing returns false, the status is returned unchanged.
        if (request.publishToTopic()) {
            status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse);
            status.setVerificationData(data);
            status.setTemplateId(templateID);
            status.setDate(System.currentTimeMillis());

            HistoryRepository.getInstance().insertRegistrationStatus(status);

            RegistrationStatusDao.getInstance().save(status);
        }

        return status;
    }
}
