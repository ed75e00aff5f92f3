/*
 * Handles deregistration responses arriving on the deregister response topic. A background task
 * parses the JSON, deletes the segments for the deregistration correlation id, and checks the
 * blacklist. On a nonzero return code it marks the deregistration as failed and throws a server
 * error; on success it deletes the registration status and its history. After a successful run the
 * temporary response topic is unsubscribed. The result callback marks the incoming message as
 * processed and passes the response to RegistrationBridge.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.registration;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEDeregisterResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregisterResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class DeregisterReceiver extends AbstractReceiver {

	private static final String TAG = DeregisterReceiver.class.getSimpleName();

	@Override
	protected Topic getResponseTopic() {
		return TopicFactory.getDeregisterTopic_Response();
	}

	@Override
	protected boolean processIncomingMessagesViaUnprocessed() {
		return true;
	}

	/**
	 * Segments are deleted before the blacklist and return-code checks, so they are removed even
	 * when deregistration fails or the app is blacklisted.
	 */
	private BoDeregisterResponse processDeregistrationMessage(final String message) {
		final BoDeregisterResponse deregisterMessage = deserializeJsonMessage(message, BoDeregisterResponse.class);

		// delete segments
		SegmentDao.getInstance().deleteByGroupId(deregisterMessage.getDeregistrationCorrelationID());

		checkBlackList(deregisterMessage);

		// Failure path: the status row is kept but flagged as deregister-failed, and the thrown
		// error becomes the task's response error.
		if (deregisterMessage.getReturnCode() != 0) {
			final RegistrationStatus deregisterStatus = RegistrationStatusDao.getInstance().findByDeregisterCorrelationId(deregisterMessage.getDeregistrationCorrelationID());
			RegistrationStatusDao.getInstance().markDeregisterFailed(deregisterStatus.getId());

			throw BluePostBoxError.serverError(deregisterMessage.getReturnMessage(), deregisterMessage.getReturnCode());
		}

		// Reads the registration correlation id before deleting the status row, because the
		// history cleanup needs it and the row is the only place it is found here.
		final RegistrationStatus deregisterStatus = RegistrationStatusDao.getInstance().findByDeregisterCorrelationId(deregisterMessage.getDeregistrationCorrelationID());
		final String correlationId = deregisterStatus.getCorrelationId();

		RegistrationStatusDao.getInstance().deleteByDeregisterCorrelationId(deregisterMessage.getDeregistrationCorrelationID());

		HistoryRepository.getInstance().deleteByCorrelationId(correlationId);

		LoggingUtil.debug(TAG, ".processDeregistrationMessage() success");

		return deregisterMessage;
	}

	private void processDeregistrationResponse(final String message, final long messageId) {
		// Unlike the other registration receivers, this one does no duplicate-task check by
		// message id, so each delivery starts a new task.
		new BluePostBoxTask("", new IBEDeregisterResponse() {
			@Override
			public void onReceiveResult(BluePostBoxTaskResponse<BoDeregisterResponse> response) {
				// A null response skips both marking the message as processed and notifying the
				// bridge.
				if (response != null) {
					markIncomingMessageAsProcessedIfNeeded(response, messageId);

					// notify the bridge
					RegistrationBridge.getInstance().onDeregisterResponseReceived(response);
				}
			}

			// in background
			@Override
			public BoDeregisterResponse executeInBackground() {
				// If processing throws, the unsubscribe below is skipped and the temporary topic
				// stays subscribed.
				final BoDeregisterResponse deregisterResponse = processDeregistrationMessage(message);

				MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.DeregisterResponse);

				return deregisterResponse;
			}
		}).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
	}

	@Override
	public void processIncomingMessage(final String message, final long messageId) {
		processDeregistrationResponse(message, messageId);
	}
}
