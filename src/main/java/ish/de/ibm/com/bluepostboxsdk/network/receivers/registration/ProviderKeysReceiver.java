/*
 * Handles provider-keys responses for pending registrations. Each message id starts at most one
 * background task at a time. The task parses the JSON and checks the blacklist; on an
 * upgrade-required error it puts the registration back to waiting for the keys request. Otherwise
 * it updates the RegistrationStatus, storing or removing the RSA keys and choosing the next step,
 * persists it, and unsubscribes the temporary topic. The result callback marks the message as
 * processed, notifies RegistrationBridge, and for completed registrations triggers the sub-ready
 * request and, in the new flow, waiting for late upload permission.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.registration;

import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubReadyManager;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProviderKeysResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.security.ClientKeyHelper;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class ProviderKeysReceiver extends BaseRegistrationReceiver {

	private static final String TAG = ProviderKeysReceiver.class.getSimpleName();

	/**
	 * Saves the key-exchange message again and resets the persisted step to WaitingForKeysRequest,
	 * so the exchange can be requested again later.
	 */
	private void handleBlackListOnProviderKeyResponse(final String correlationId) {
		UnprocessedMessagesManager.getInstance().saveProviderKeysExchangeMessage(correlationId);

		RegistrationStatus status = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(correlationId);

		status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeysRequest);

		RegistrationStatusDao.getInstance().updateEntity(status);
	}

	/**
	 * Copies the return code and message into the stored status. A success code either stores the
	 * keys from the response or removes existing ones, then picks between WaitingForSecondStep and
	 * completed. A failure code marks KeysExchangeFailed and removes the keys. The status is
	 * persisted and added to history in every case.
	 */
	private RegistrationStatus updateRegistrationStatus(final BoProviderKeysResponse providerKeysResponse) {
		final RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(providerKeysResponse.getRegistrationCorrelationID());
		registrationStatus.setReturnCode(providerKeysResponse.getReturnCode());
		registrationStatus.setReturnMessage(providerKeysResponse.getReturnMessage());

		if (isReturnCodeOk(providerKeysResponse.getReturnCode())) {
			if (providerKeysResponse.existsPublicAndPrivateKeys()) {
				// The stored client key is encrypted, so it is decrypted with the status before it
				// is used to decrypt the provider private key.
				final byte[] clientKey = ClientKeyHelper.decryptClientKey(registrationStatus.getClientKey(), registrationStatus);
				
				updateProviderKeys(registrationStatus.getProviderId(), registrationStatus.getClientId(), providerKeysResponse.getRegistrationCorrelationID(), clientKey, providerKeysResponse.getPublicKey(), providerKeysResponse.getPrivateKey());
			}
			else {

				// With no keys in the response, the existing pair is looked up by provider and
				// correlation id, with a null client id. It is wrapped in a KeyIdentity that
				// carries the client id and then removed.
				RSAPrivateKey privateKey = KeyManager.getInstance().getPrivateKey(registrationStatus.getProviderId(), null, registrationStatus.getCorrelationId());
				RSAPublicKey publicKey = KeyManager.getInstance().getPublicKey(registrationStatus.getProviderId(), null, registrationStatus.getCorrelationId());
				KeyIdentity keyIdentity = new KeyIdentity(registrationStatus.getProviderId(), registrationStatus.getClientId(), registrationStatus.getCorrelationId(), publicKey, privateKey);
				
				KeyManager.getInstance().removeKeyEntry(keyIdentity);
				
			}

			// A second step is waited for only in the old flow and only when it is required.
			// New-flow registrations complete here.
			if (!registrationStatus.isStartedWithNewFlow() && registrationStatus.isSecondStepRequired()) {
				registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStep);

				// mark timestamp for expiry of second step
				registrationStatus.setWaitingForSecondStepTimestamp(System.currentTimeMillis());
			}
			else {
				registrationStatus.markAsCompleted();
			}
		}
		else {
			registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.KeysExchangeFailed);
			KeyManager.getInstance().removeKeys(registrationStatus.getProviderId(), null, registrationStatus.getCorrelationId());
		}

		registrationStatus.setDate(System.currentTimeMillis());
		RegistrationStatusDao.getInstance().updateEntity(registrationStatus);

		HistoryRepository.getInstance().insertRegistrationStatus(registrationStatus);

		LoggingUtil.debug(TAG, ".updateRegistrationStatus() - successfully. New registration step " + registrationStatus.getRegistrationStep());

		return registrationStatus;
	}

	@Override
	protected Topic getResponseTopic() {
		return TopicFactory.getProviderKeysTopic_Response();
	}

	@Override
	protected boolean processIncomingMessagesViaUnprocessed() {
		return true;
	}

	/**
	 * Synchronized on the receiver instance, so status updates from concurrent background tasks
	 * run one at a time.
	 */
	public synchronized RegistrationStatus processProviderKeysResponse(final BoProviderKeysResponse providerKeysMessage) throws BluePostBoxError {

		final RegistrationStatus registrationStatus = updateRegistrationStatus(providerKeysMessage);

		LoggingUtil.debug(TAG, ".processProviderKeysResponse() completed. Next Step: " + registrationStatus.getRegistrationStep().toString());

		return registrationStatus;
	}

	public synchronized void processProviderKeysResponse(final String message, final long messageId) {

		// The task id is built from the message id. If BluePostBoxTask reports a task with that
		// id, the call returns and the message is neither processed nor marked.
		final String taskId = StrUtils.getString("a_p_m_", messageId);
		if (BluePostBoxTask.containsTask(taskId)) {
			return;
		}

		new BluePostBoxTask(taskId, new IBERegistrationStatus() {

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> response) {

				markIncomingMessageAsProcessedIfNeeded(response, messageId);

				// notify the bridge
				RegistrationBridge.getInstance().onRegisterResponseReceived(response);

				// Only a completed status triggers the sub-ready request; waiting for a second
				// step or a failure does not.
				if ((response.getBody() != null) && response.getBody().isCompleted()) {
					SubReadyManager.getInstance().callSubReadyRequest();
					// start waiting for late upload permission
					if (response.getBody().isStartedWithNewFlow()) {
						LateUploadBridge.getInstance().waitForLateUploadPermission();
					}
				}
			}

			@Override
			public RegistrationStatus executeInBackground() {
				final BoProviderKeysResponse providerKeysMessage = deserializeJsonMessage(message, BoProviderKeysResponse.class);

				try {
					checkBlackList(providerKeysMessage);
				}
				catch (BluePostBoxError exceptionFromCheckBlackList) {

					// Only an error equal to upgradeRequiredError resets the registration. Every
					// blacklist error is rethrown, so status processing and the unsubscribe are
					// skipped.
					if (exceptionFromCheckBlackList.equals(BluePostBoxError.upgradeRequiredError())) {
						// on blacklisting, put the registration back to waiting for the keys request
						handleBlackListOnProviderKeyResponse(providerKeysMessage.getRegistrationCorrelationID());
					}

					// exit anyhow
					throw exceptionFromCheckBlackList;
				}
				final RegistrationStatus status = processProviderKeysResponse(providerKeysMessage);

				// The topic is unsubscribed only after the status update succeeded.
				MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.ProviderKeysResponse);

				return status;
			}
		}).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
	}

	@Override
	public void processIncomingMessage(final String message, final long messageId) {
		processProviderKeysResponse(message, messageId);
	}
}
