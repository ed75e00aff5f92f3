/*
 * Handles register responses for pending registrations. A background task parses the JSON, checks
 * the blacklist, and applies the response to the stored RegistrationStatus. It copies client data
 * and authentication data and, on success, follows either the new-flow or the old-flow path before
 * persisting the status and adding it to history. The result callback then starts the provider key
 * exchange or switches to the secured OAuth endpoint as needed, and notifies RegistrationBridge.
 * Each message id runs at most one task at a time.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.registration;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.authentication.AuthenticationDao;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegisterResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RegistrationReceiver extends BaseRegistrationReceiver {

	private static final String TAG = RegistrationReceiver.class.getSimpleName();

	@Override
	protected Topic getResponseTopic() {
		return TopicFactory.getRegisterTopic_Response();
	}

	@Override
	protected boolean processIncomingMessagesViaUnprocessed() {
		return true;
	}

	/**
	 * Records when the second-step wait began, so its expiry can be measured from that point.
	 */
	private void markAsWaitingForSecondStep(final RegistrationStatus registrationStatus) {
		registrationStatus.markAsWaitingForSecondStep();

		// mark timestamp for expiry of second step verification
		registrationStatus.setWaitingForSecondStepTimestamp(System.currentTimeMillis());
	}

	private synchronized void processRegisterResponse(final String message, final long messageId) {
		// The duplicate check works as in ProviderKeysReceiver: while a task for this message id
		// exists, the repeated delivery is dropped.
		final String taskId = StrUtils.getString("a_p_m_", messageId);
		if (BluePostBoxTask.containsTask(taskId)) {
			return;
		}

		new BluePostBoxTask(taskId, new IBERegistrationStatus() {

			@Override
			public void onReceiveResult(final BluePostBoxTaskResponse<RegistrationStatus> response) {
				markIncomingMessageAsProcessedIfNeeded(response, messageId);

				// On an error only the bridge is notified below; no key exchange or reconnect is
				// started.
				if (response.getError() != null) {
					response.getError().equals(BluePostBoxError.securityPasswordRequiredError());
				}
				else {
					final RegistrationStatus status = response.getBody();

					// Waiting for keys goes through requestSendKeysWithConnectionCheck. Completed
					// or second-step states disconnect only when a connection state exists, it is
					// not OAuth, and secured OAuth is configured. A null state does not disconnect
					// here.
					if (status.isWaitingForKeysRequest()) {
						requestSendKeysWithConnectionCheck();
					}
					else if (status.isCompleted() || status.isWaitingForSecondStep()) {
						// not yet on the secured endpoint: disconnect to switch to it
						if ((MqttClientManager.getInstance().getConnectionState() != null) && !MqttClientManager.getInstance().getConnectionState().isOAuth() && (BpbConfig.useSecuredOauth())) {

							MqttManager.getInstance().disconnectForOAuth();
						}
					}
				}

				// notify the bridge
				RegistrationBridge.getInstance().onRegisterResponseReceived(response);
			}

			@Override
			public RegistrationStatus executeInBackground() {
				// A blacklisted response throws here, before any status change, and the topic
				// stays subscribed.
				final BoRegisterResponse registerResponse = deserializeJsonMessage(message, BoRegisterResponse.class);
				// verify blacklist
				checkBlackList(registerResponse);

				final RegistrationStatus status = processRegisterResponse(registerResponse);

				MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.RegisterResponse);

				return status;
			}
		}).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
	}

	/**
	 * The new flow takes no keys from this response; it only starts the second-step wait.
	 */
	private void updateRegistrationStatusForNewRegistrationFlow(final RegistrationStatus registrationStatus) {

		markAsWaitingForSecondStep(registrationStatus);
	}

	private void updateRegistrationStatusForOldRegistrationFlow(final RegistrationStatus registrationStatus, final BoRegisterResponse registerResponse) {
		// The old flow decrypts the client key sent in this response and validates it against the
		// registration hash. A mismatch throws before the status is persisted.
		final byte[] clientKey = ClientKeyHelper.decryptClientKey(registerResponse.getClientKey(), registrationStatus);
		
		checkClientKeyValidity(clientKey, registrationStatus.getRegistrationData(), registerResponse.getRegistrationDataHashForApp());

		// With keys present they are stored, and the registration completes or waits for the
		// second step. Without keys the status waits for a separate provider-keys request.
		if (registerResponse.existsPublicAndPrivateKeys()) {
			updateProviderKeys(registrationStatus.getProviderId(), registrationStatus.getClientId(), registrationStatus.getCorrelationId(), clientKey, registerResponse.getPublicKey(), registerResponse.getPrivateKey());
			if (!registerResponse.isSecondStepRequired()) {
				registrationStatus.markAsCompleted();
			}
			else {
				markAsWaitingForSecondStep(registrationStatus);
			}
		}
		else {
			markRegistrationAsWaitingForKeysRequest(registrationStatus);
		}
	}

	@Override
	public void processIncomingMessage(final String message, final long messageId) {
		processRegisterResponse(message, messageId);
	}

	/**
	 * Loads the status by registration correlation id. The client id and client key are
	 * overwritten only when the response has non-empty values, so earlier values survive responses
	 * that omit them.
	 */
	public RegistrationStatus processRegisterResponse(final BoRegisterResponse response) {
		final RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(response.getRegistrationCorrelationID());
		registrationStatus.setReturnCode(response.getReturnCode());
		registrationStatus.setReturnMessage(response.getReturnMessage());
		registrationStatus.setDate(System.currentTimeMillis());

		if (!StrUtils.isNullOrEmpty(response.getClientID())) {
			registrationStatus.setClientId(response.getClientID());
		}

		if (!StrUtils.isNullOrEmpty(response.getClientKey())) {
			registrationStatus.setClientKey(response.getClientKey());
		}
		
		// Save the authentication data if available & not null
		if (response.getAuthenticationData() != null) {
			// create
			AuthenticationData authData = response.getAuthenticationData();
			// The token expiry is parsed from an ISO 8601 string and set on the authentication
			// data before it is saved.
			authData.setExpiryTimestamp(DateUtils.getTimeFromISO8601(response.getAccessTokenExpiryDate()));

			// save
			AuthenticationDao.getInstance().save(authData);
		}
		if (isReturnCodeOk(response.getReturnCode())) {
			// The new-flow path is used only when the registration started in the new flow and the
			// response requires a second step. A new-flow registration without a second step takes
			// the old-flow path, including client key validation.
			if (registrationStatus.isStartedWithNewFlow() && response.isSecondStepRequired()) {
				// special handling for the new registration flow
				updateRegistrationStatusForNewRegistrationFlow(registrationStatus);
			}
			else {
				// special handling for the old registration flow
				updateRegistrationStatusForOldRegistrationFlow(registrationStatus, response);
			}

			// For two-step registrations, the available retries come from the stored registration
			// looked up by provider id and registration id.
			if (response.isSecondStepRequired()) {
				registrationStatus.seIsTwoStepRegistration(true);

				// need to find the maximum allowed retries for the second step
				registrationStatus.setNrAvailableRetries(RegistrationStore.getInstance().findByProviderAndNumber(registrationStatus.getProviderId(), registrationStatus.getRegistrationId()).getMaxRetriesTwoStep());
			}

			if (!StrUtils.isNullOrEmpty(response.getVerificationCodeHint())) {
				registrationStatus.setVerificationCodeHint(response.getVerificationCodeHint());
			}

			if (response.getFeatureStatus() != null) {
				registrationStatus.setFeatureStatus(response.getFeatureStatus());
			}

			// The remaining retry count is copied on every success, even when the response does
			// not set it.
			registrationStatus.setRetriesLeftCount(response.getRetriesLeftCount());

			if (!StrUtils.isNullOrEmpty(response.getVerificationCodeExpiryDate())) {
				registrationStatus.setVerificationCodeExpiryDate(DateUtils.getTimeFromISO8601(response.getVerificationCodeExpiryDate()));
			}
		}
		else {
			// A non-OK code marks the registration as failed and skips all success-only fields
			// above.
			registrationStatus.markAsFail();
		}

		// The status is persisted and recorded in history on both the success and the failure
		// path.
		RegistrationStatusDao.getInstance().updateEntity(registrationStatus);

		HistoryRepository.getInstance().insertRegistrationStatus(registrationStatus);

		LoggingUtil.debug(TAG, ".updateRegistrationStatus() - successfully. New registration step " + registrationStatus.getRegistrationStep());

		return registrationStatus;
	}
}
