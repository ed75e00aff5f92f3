/*
 * Decides, for each response topic, whether a temporary subscription is still needed by reading
 * live request state from shared preferences, registration status, stored segments, migration
 * status or unprocessed messages. Every named method passes its TopicType to
 * shouldSubscribeToTopic, and shouldUnsubscribeFromTopic is its exact negation, so all answers
 * come from one switch. Nothing is cached, so the answer follows the stored state at the moment of
 * each call.
 */
package ish.de.ibm.com.bluepostboxsdk.network.topics;

import ish.de.ibm.com.bluepostboxsdk.builder.MigrationStatusProvider;
import ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

public class TemporarySubscriptionHandler implements ITemporarySubscriptionHandler {

	@Override
	public boolean shouldSubscribeToArchiveDataTopicResponse() {
		return shouldSubscribeToTopic(TopicType.ArchiveDataResponse);
	}

	@Override
	public boolean shouldSubscribeToChangeAppIdentifierResponse() {
		return shouldSubscribeToTopic(TopicType.ChangeAppIdentifierResponse);
	}

	@Override
	public boolean shouldSubscribeToConfirmDataTopicResponse() {
		return shouldSubscribeToTopic(TopicType.ConfirmDataResponse);
	}

	@Override
	public boolean shouldSubscribeToDeactivateAppTopicResponse() {
		return shouldSubscribeToTopic(TopicType.DeactivateAppResponse);
	}

	@Override
	public boolean shouldSubscribeToDeleteDataTopicResponse() {
		return shouldSubscribeToTopic(TopicType.DeleteDataResponse);
	}

	@Override
	public boolean shouldSubscribeToDeregisterResponse() {
		return shouldSubscribeToTopic(TopicType.DeregisterResponse);
	}

	@Override
	public boolean shouldSubscribeToGetLanguagesResponse() {
		return shouldSubscribeToTopic(TopicType.GetLanguagesResponse);
	}

	@Override
	public boolean shouldSubscribeToMigrationResponse() {
		return shouldSubscribeToTopic(TopicType.MigrationResponse);
	}

	@Override
	public boolean shouldSubscribeToProviderKeysResponse() {
		return shouldSubscribeToTopic(TopicType.ProviderKeysResponse);
	}

	@Override
	public boolean shouldSubscribeToProvidersResponse() {
		return shouldSubscribeToTopic(TopicType.ProvidersResponse);
	}

	@Override
	public boolean shouldSubscribeToRegisterResponse() {
		return shouldSubscribeToTopic(TopicType.RegisterResponse);
	}

	@Override
	public boolean shouldSubscribeToResendVerificationCodeResponse() {
		return shouldSubscribeToTopic(TopicType.ResendVerificationCodeResponse);
	}

	@Override
	public boolean shouldSubscribeToSyncDataToServerTopicResponse() {
		return shouldSubscribeToTopic(TopicType.SyncDataToServerResponse);
	}

	@Override
	public boolean shouldSubscribeToSyncStructureResponse() {
		return shouldSubscribeToTopic(TopicType.SyncStructureResponse);
	}

	@Override
	public boolean shouldSubscribeToSynchronizeResponse() {
		return shouldSubscribeToTopic(TopicType.SynchronizeResponse);
	}

	@Override
	public boolean shouldSubscribeToTopic(final TopicType topicType) {
		switch (topicType) {
		case ProvidersResponse:
			// Providers, provider info, languages, synchronize and app-identifier changes each
			// read their own in-progress flag from SharedPreferencesUtil.
			return SharedPreferencesUtil.getInstance().isProvidersRequestInProgress();
		case ProviderInfo:
			return SharedPreferencesUtil.getInstance().isProviderInfoRequestInProgress();
		case GetLanguagesResponse:
			return SharedPreferencesUtil.getInstance().isGetLanguagesRequestInProgress();
		case RegisterResponse:
			// Registration-flow topics read separate stages of RegistrationStatusDao, so register,
			// verify, keys, deregister and resend each stay subscribed only while their own stage
			// is set.
			return RegistrationStatusDao.getInstance().hasStarted();
		case VerifyRegistrationResponse:
			return RegistrationStatusDao.getInstance().hasWaitingForSecondStep();
		case ProviderKeysResponse:
			return RegistrationStatusDao.getInstance().hasWaitingForKeys();
		case SynchronizeResponse:
			return SharedPreferencesUtil.getInstance().isSynchronizeRegistrationsInProgress();
		case DeregisterResponse:
			return RegistrationStatusDao.getInstance().hasDeregisterStarted();
		case ResendVerificationCodeResponse:
			return RegistrationStatusDao.getInstance().hasWaitForResendRequest();
		// Stays subscribed while segments stored under the request topic still exist.
		case DeleteDataResponse:
			return SegmentDao.getInstance().hasSegmentsForTopic(TopicFactory.getDeleteDataTopic_Request().getName());
		case ArchiveDataResponse:
			return SegmentDao.getInstance().hasSegmentsForTopic(TopicFactory.getArchiveTopic_Request().getName());
		case ConfirmDataResponse:
			return SegmentDao.getInstance().hasSegmentsForTopic(TopicFactory.getConfirmDataTopic_Request().getName());
		case SyncDataToServerResponse:
			return SegmentDao.getInstance().hasSegmentsForTopic(TopicFactory.getSyncDataToServerTopic_Request().getName());
		case MigrationResponse:
			// Migration and structure sync read the same flag, so both topics are subscribed and
			// released together.
			return MigrationStatusProvider.getMigrationStatus().isMigrationOngoing();
		case SyncStructureResponse:
			return MigrationStatusProvider.getMigrationStatus().isMigrationOngoing();
		case DeactivateAppResponse:
			// Subscribed while an unprocessed message is still stored for the deactivate request
			// topic; a null lookup result means none is left.
			return UnprocessedMessageDao.getInstance().findByTopic(TopicFactory.getDeactivateAppTopic_Request()) != null;
		case ChangeAppIdentifierResponse:
			return SharedPreferencesUtil.getInstance().isChangeAppIdentifierInProgress();
		// Any topic type without a case here falls through to false, so shouldUnsubscribeFromTopic
		// reports true for it.
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean shouldSubscribeToVerifyRegistrationResponse() {
		return shouldSubscribeToTopic(TopicType.VerifyRegistrationResponse);
	}

	@Override
	public boolean shouldUnsubscribeFromTopic(final TopicType topicType) {
		// Each call reads the state again, so a subscribe check followed by this call can disagree
		// if the state changes between them.
		return !shouldSubscribeToTopic(topicType);
	}
}
