/*
 * Declares the checks that decide whether the client should currently hold a temporary
 * subscription to each response topic. The named methods each cover one response, and a separate
 * query asks whether to unsubscribe from a topic type.
 */
package ish.de.ibm.com.bluepostboxsdk.network.topics;

public interface ITemporarySubscriptionHandler {

	boolean shouldSubscribeToArchiveDataTopicResponse();

	boolean shouldSubscribeToChangeAppIdentifierResponse();

	boolean shouldSubscribeToConfirmDataTopicResponse();

	boolean shouldSubscribeToDeactivateAppTopicResponse();

	boolean shouldSubscribeToDeleteDataTopicResponse();

	boolean shouldSubscribeToDeregisterResponse();

	boolean shouldSubscribeToGetLanguagesResponse();

	boolean shouldSubscribeToMigrationResponse();

	boolean shouldSubscribeToProviderKeysResponse();

	boolean shouldSubscribeToProvidersResponse();

	boolean shouldSubscribeToRegisterResponse();

	boolean shouldSubscribeToResendVerificationCodeResponse();

	boolean shouldSubscribeToSyncDataToServerTopicResponse();

	boolean shouldSubscribeToSyncStructureResponse();

	boolean shouldSubscribeToSynchronizeResponse();

	/**
	 * Generic form of the named checks; it takes any TopicType, not only those that have a
	 * dedicated method.
	 */
	boolean shouldSubscribeToTopic(TopicType topic);

	boolean shouldSubscribeToVerifyRegistrationResponse();

	boolean shouldUnsubscribeFromTopic(TopicType topic);
}
