/*
 * Builds the MQTT Topic objects the SDK publishes requests on and subscribes to for replies, and
 * assembles the two subscription lists. Request names are fixed, while most reply names append the
 * current APP_ID. Every getter returns a new Topic, built through getSecuredTopic (flag false),
 * getOpenTopic (flag true) or the four-argument constructor carrying MQTT_TOPIC_TIMEOUT, and some
 * getters then override the retry period on that instance only. initSubscribtionTopics reloads
 * APP_ID and rebuilds MQTT_OPEN_TOPICS_SUBSCRIBE and MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE, asking
 * the temporary subscription handler which reply topics to include. getTopic maps a TopicType to
 * its reply topic.
 */
package ish.de.ibm.com.bluepostboxsdk.network.topics;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.network.manager.QoS;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for the MQTT topics the SDK publishes to and subscribes to.<br/>
 * Response topics are built from the request topic name followed by the app id.
 */
public class TopicFactory {

    /**
     * Request names are published exactly as written, with no app id appended, so the request side
     * uses the same topic name for every app id.
     */
    private static final String REGISTER_TOPIC_PUBLISH = "/register";
    private static final String DEREGISTER_TOPIC_PUBLISH = "/deregister";
    private static final String LANGUAGES_TOPIC_PUBLISH = "/languages";
    private static final String RESEND_VERIFICATION_CODE_TOPIC_PUBLISH = "/resendVerificationCode";
    private static final String SYNCHRONIZE_TOPIC_PUBLISH = "/synchronize";
    private static final String VERIFY_REGISTRATION_TOPIC_PUBLISH = "/verifyRegistration";
    private static final String WEB_AUTHORIZATION_TOPIC_PUBLISH = "/webAuth";
    /**
     * The send-data request publishes on "/data/response", while its reply is read from
     * SEND_DATA_TOPIC_SUBSCRIBE followed by the app id, e.g. "/data/A1".
     */
    private static final String SEND_DATA_TOPIC_PUBLISH = "/data/response";
    private static final String CONFIRM_DATA_TOPIC_PUBLISH = "/data/confirm";
    private static final String RESTORE_ARCHIVED_DATA_TOPIC_PUBLISH = "/data/archivedData";
    private static final String CLIENT_SEND_DATA_TOPIC_PUBLISH = "/data/clientData";
    private static final String PROVIDER_INFO_TOPIC_PUBLISH = "/providerInfo";
    private static final String SYNC_STRUCTURE_TOPIC_PUBLISH = "/syncStructure";
    private static final String SYNC_DATA_TO_SERVER_TOPIC_PUBLISH = "/data/sync";
    /**
     * Ends in a slash so appending the app id gives e.g. "/data/sync/response/A1".
     * SYNC_DATA_FROM_SERVER_RESPONSE is the same text without the slash and is used with no app
     * id.
     */
    private static final String SYNC_DATA_TO_SERVER_RESPONSE_TOPIC = "/data/sync/response/";
    private static final String MIGRATION_REQUEST_TOPIC_PUBLISH = "/migration";
    private static final String GET_ATTACHMENT_TOPIC_PUBLISH = "/data/attachment";
    private static final String PROVIDERS_TOPIC_PUBLISH = "/providers";
    private static final String SYNC_DATA_FROM_SERVER_RESPONSE = "/data/sync/response";
    /**
     * Prefix for the per-app topic built by getSyncDataFromServerTopic_Response, e.g.
     * "/data/sync/A1" for app id A1.
     */
    private static final String SYNC_DATA_FROM_SERVER = "/data/sync/";
    private static final String SEND_DATA_TOPIC_SUBSCRIBE = "/data/";
    /**
     * The server-data-list reply is this prefix plus the app id. The request at the next constant
     * is published on the shared ".../response" name.
     */
    private static final String SERVER_DATA_LIST_TOPIC_SUBSCRIBE = "/data/serverData/";
    private static final String SERVER_DATA_LIST_TOPIC_PUBLISH = "/data/serverData/response";
    private static final String PROVIDER_KEYS_TOPIC_PUBLISH = "/providerKeys";
    private static final String DEACTIVATE_APP_TOPIC_PUBLISH = "/deactivateApp";
    private static final String CHANGE_APP_IDENTIFIER_TOPIC_PUBLISH = "/changeAppIdentifier";
    private static final String DELETE_DATA_TOPIC_PUBLISH = "/data/delete";
    private static final String ARCHIVE_DATA_TOPIC_PUBLISH = "/data/archive";


    /**
     * Each reply name is its request name plus "/response/". The trailing slash lets the getters
     * append the app id directly, e.g. "/register" becomes "/register/response/A1".
     */
    private static final String REGISTER_TOPIC_RESPONSE = REGISTER_TOPIC_PUBLISH + "/response/";
    private static final String DEREGISTER_TOPIC_RESPONSE = DEREGISTER_TOPIC_PUBLISH + "/response/";
    private static final String LANGUAGES_TOPIC_RESPONSE = LANGUAGES_TOPIC_PUBLISH + "/response/";
    private static final String RESEND_VERIFICATION_CODE_TOPIC_RESPONSE = RESEND_VERIFICATION_CODE_TOPIC_PUBLISH + "/response/";
    private static final String SYNCHRONIZE_TOPIC_RESPONSE = SYNCHRONIZE_TOPIC_PUBLISH + "/response/";
    private static final String VERIFY_REGISTRATION_TOPIC_RESPONSE = VERIFY_REGISTRATION_TOPIC_PUBLISH + "/response/";
    private static final String WEB_AUTHORIZATION_TOPIC_RESPONSE = WEB_AUTHORIZATION_TOPIC_PUBLISH + "/response/";
    private static final String CONFIRM_DATA_RESPONSE = CONFIRM_DATA_TOPIC_PUBLISH + "/response/";
    private static final String RESTORE_ARCHIVED_DATA_TOPIC_RESPONSE = RESTORE_ARCHIVED_DATA_TOPIC_PUBLISH + "/response/";
    private static final String CLIENT_SEND_DATA_TOPIC_RESPONSE = CLIENT_SEND_DATA_TOPIC_PUBLISH + "/response/";
    private static final String PROVIDER_INFO_TOPIC_RESPONSE = PROVIDER_INFO_TOPIC_PUBLISH + "/response/";
    private static final String SYNC_STRUCTURE_TOPIC_RESPONSE = SYNC_STRUCTURE_TOPIC_PUBLISH + "/response/";
    private static final String MIGRATION_REQUEST_TOPIC_RESPONSE = MIGRATION_REQUEST_TOPIC_PUBLISH + "/response/";
    private static final String GET_ATTACHMENT_TOPIC_RESPONSE = GET_ATTACHMENT_TOPIC_PUBLISH + "/response/";
    private static final String PROVIDERS_TOPIC_RESPONSE = PROVIDERS_TOPIC_PUBLISH + "/response/";
    private static final String PROVIDER_KEYS_TOPIC_RESPONSE = PROVIDER_KEYS_TOPIC_PUBLISH + "/response/";
    private static final String DEACTIVATE_APP_TOPIC_RESPONSE = DEACTIVATE_APP_TOPIC_PUBLISH+ "/response/";
    private static final String CHANGE_APP_IDENTIFIER_TOPIC_RESPONSE = CHANGE_APP_IDENTIFIER_TOPIC_PUBLISH+ "/response/";
    private static final String DELETE_DATA_TOPIC_RESPONSE = DELETE_DATA_TOPIC_PUBLISH+ "/response/";
    private static final String ARCHIVE_DATA_RESPONSE = ARCHIVE_DATA_TOPIC_PUBLISH+ "/response/";

    /**
     * Read once when the class initializes. Only the four-argument Topic constructors below pass
     * it.
     */
    private static final int MQTT_TOPIC_TIMEOUT = BpbConfig.getMqttTopicTimeout ();

    /**
     * Captured at class initialization and replaced by initSubscribtionTopics. Reply getters read
     * it at call time, so a topic built before that call carries the id stored when the class
     * loaded.
     */
    private static String APP_ID = SharedPreferencesUtil.getInstance ().getAppId ();

    /**
     * Decides which conditional reply topics initSubscribtionTopics includes. The static block
     * below creates its single instance.
     */
    private static ITemporarySubscriptionHandler temporarySubscriptionHandler;

    static {
        temporarySubscriptionHandler = new TemporarySubscriptionHandler ();
    }

    /**
     * Private constructor, because the class is used only through its static members.
     */
    private TopicFactory() {
    }

    /**
     * Maps a reply TopicType to a freshly built reply topic. A null topicType makes the enum
     * switch throw NullPointerException.
     */
    public static Topic getTopic ( TopicType topicType ) {
        switch ( topicType ) {
            case ProvidersResponse:
                return TopicFactory.getProvidersTopic_Response ();

            // ProviderInfo maps to the reply topic, not the request.
            case ProviderInfo:
                return TopicFactory.getProviderInfoTopic_Response();

            case GetLanguagesResponse:
                return TopicFactory.getLanguagesTopic_Response ();

            case RegisterResponse:
                return TopicFactory.getRegisterTopic_Response ();

            case VerifyRegistrationResponse:
                return TopicFactory.getVerifyRegistrationTopic_Response ();

            case ProviderKeysResponse:
                return TopicFactory.getProviderKeysTopic_Response ();

            case SynchronizeResponse:
                return TopicFactory.getSynchronizeTopic_Response ();

            case DeregisterResponse:
                return TopicFactory.getDeregisterTopic_Response ();

            case ResendVerificationCodeResponse:
                return TopicFactory.getResendVerificationCodeTopic_Response ();

            case DeleteDataResponse:
                return TopicFactory.getDeleteDataTopic_Response ();

            case ArchiveDataResponse:
                return TopicFactory.getArchiveData_Response ();

            case ConfirmDataResponse:
                return TopicFactory.getConfirmData_Response ();

            case SyncDataToServerResponse:
                return TopicFactory.getSyncDataToServerResponseTopic ();

            case MigrationResponse:
                return TopicFactory.getMigrationRequestTopic_Response ();

            case SyncStructureResponse:
                return TopicFactory.getSyncStructureTopic_Response ();

            case DeactivateAppResponse:
                return TopicFactory.getDeactivateAppTopic_Response ();

            // Reached for ChangeAppIdentifierResponse, the only TopicType without an explicit
            // case.
            default:
            return TopicFactory.getChangeAppIdentifierTopic_Response ();
        }
    }

    public static Topic getSendDataTopic_Request() {
        return getSecuredTopic (SEND_DATA_TOPIC_PUBLISH);
    }

    public static Topic getClientSendDataTopic_Request() {
        return getSecuredTopic (CLIENT_SEND_DATA_TOPIC_PUBLISH);
    }

    /**
     * Send-data reply: "/data/" plus the app id, e.g. "/data/A1". initSubscribtionTopics always
     * adds it to the secured list.
     */
    public static Topic getSendDataTopic_Response() {
        return getSecuredTopic (SEND_DATA_TOPIC_SUBSCRIBE + APP_ID);
    }

    /**
     * Publishes on "/data/serverData/response". The reply is read from "/data/serverData/" plus
     * the app id.
     */
    public static Topic getServerDataListTopic_Request() {
        return getSecuredTopic (SERVER_DATA_LIST_TOPIC_PUBLISH);
    }

    public static Topic getServerDataListTopic_Response() {
        return getSecuredTopic (SERVER_DATA_LIST_TOPIC_SUBSCRIBE + APP_ID);
    }

    /**
     * The HOUR_MILLIS retry period is set on this new instance only, so each later call starts
     * again from the constructor's value.
     */
    public static Topic getGetAttachmentTopic_Request() {
        Topic topic = getSecuredTopic (GET_ATTACHMENT_TOPIC_PUBLISH);
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;
    }

    /**
     * "/data/attachment/response/" plus the app id, listed unconditionally by
     * initSubscribtionTopics.
     */
    public static Topic getGetAttachmentTopic_Response() {
        return getSecuredTopic (GET_ATTACHMENT_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * Built with the four-argument constructor so that MQTT_TOPIC_TIMEOUT applies. Its third
     * argument is true, as in getOpenTopic.
     */
    public static Topic getProvidersTopic_Request() {
        return new Topic (PROVIDERS_TOPIC_PUBLISH,
                QoS.AT_LEAST_ONCE, true, MQTT_TOPIC_TIMEOUT);
    }

    /**
     * Open reply topic, added to the open list only when the handler asks for it.
     */
    public static Topic getProvidersTopic_Response() {
        return getOpenTopic (PROVIDERS_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getLanguagesTopic_Request() {
        return new Topic (LANGUAGES_TOPIC_PUBLISH,
                QoS.AT_LEAST_ONCE, true, MQTT_TOPIC_TIMEOUT);
    }

    public static Topic getLanguagesTopic_Response() {
        return getOpenTopic (LANGUAGES_TOPIC_RESPONSE + APP_ID);
    }


    public static Topic getProviderInfoTopic_Request() {
        return new Topic (PROVIDER_INFO_TOPIC_PUBLISH,
                QoS.AT_LEAST_ONCE, true, MQTT_TOPIC_TIMEOUT);
    }

    /**
     * Unlike the other reply getters, this one also passes MQTT_TOPIC_TIMEOUT. It is the only open
     * reply that initSubscribtionTopics lists unconditionally.
     */
    public static Topic getProviderInfoTopic_Response() {
        return new Topic (PROVIDER_INFO_TOPIC_RESPONSE + APP_ID,
                QoS.AT_LEAST_ONCE, true, MQTT_TOPIC_TIMEOUT);
    }

    /**
     * Registration request and reply are built as open topics (flag true), whereas verification
     * below is secured.
     */
    public static Topic getRegisterTopic_Request() {
        return getOpenTopic (REGISTER_TOPIC_PUBLISH);
    }

    public static Topic getRegisterTopic_Response() {
        return getOpenTopic (REGISTER_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * Verification, provider keys, deregister and resend-code use secured topics (flag false) for
     * both request and reply.
     */
    public static Topic getVerifyRegistrationTopic_Request() {
        return getSecuredTopic (VERIFY_REGISTRATION_TOPIC_PUBLISH);
    }

    public static Topic getVerifyRegistrationTopic_Response() {
        return getSecuredTopic (VERIFY_REGISTRATION_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getProviderKeysTopic_Request() {
        return getSecuredTopic (PROVIDER_KEYS_TOPIC_PUBLISH);
    }

    public static Topic getProviderKeysTopic_Response() {
        return getSecuredTopic (PROVIDER_KEYS_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * Synchronize is open for both the request and the reply.
     */
    public static Topic getSynchronizeTopic_Request() {
        return getOpenTopic (SYNCHRONIZE_TOPIC_PUBLISH);
    }

    public static Topic getSynchronizeTopic_Response() {
        return getOpenTopic (SYNCHRONIZE_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getDeregisterTopic_Request() {
        Topic topic = getSecuredTopic (DEREGISTER_TOPIC_PUBLISH);
        // Deregister uses one day (24 * HOUR_MILLIS) as its retry period, not the HOUR_MILLIS used by most
        // requests here.
        topic.setRetryTimeoutPeriod (24 * Constants.HOUR_MILLIS);
        return topic;
    }

    public static Topic getDeregisterTopic_Response() {
        return getSecuredTopic (DEREGISTER_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getResendVerificationCodeTopic_Request() {
        Topic topic =  getSecuredTopic (RESEND_VERIFICATION_CODE_TOPIC_PUBLISH);
        // Resend-code requests use Constants.REUPLOAD_TIME as their retry period instead of
        // HOUR_MILLIS.
        topic.setRetryTimeoutPeriod ( Constants.REUPLOAD_TIME) ;
        return topic;
    }

    public static Topic getResendVerificationCodeTopic_Response() {
        return getSecuredTopic (RESEND_VERIFICATION_CODE_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * The web-authorization request has no retry override. Its reply is listed unconditionally in
     * the secured list.
     */
    public static Topic getWebAuthorizationTopic_Request() {
        return getSecuredTopic (WEB_AUTHORIZATION_TOPIC_PUBLISH);
    }

    public static Topic getWebAuthorizationTopic_Response() {
        return getSecuredTopic (WEB_AUTHORIZATION_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getSyncStructureTopic_Request() {
        return getSecuredTopic (SYNC_STRUCTURE_TOPIC_PUBLISH);
    }

    /**
     * Built as an open topic (flag true), whereas the request above is secured.
     * initSubscribtionTopics places it in the secured list when the handler asks for it.
     */
    public static Topic getSyncStructureTopic_Response() {
        return getOpenTopic (SYNC_STRUCTURE_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * Confirm, archive, restore-archived, delete and sync-to-server requests each set HOUR_MILLIS
     * as the retry period on their returned instance.
     */
    public static Topic getConfirmDataTopic_Request() {
        Topic topic = getSecuredTopic (CONFIRM_DATA_TOPIC_PUBLISH);
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;
    }

    public static Topic getArchiveTopic_Request() {
        Topic topic =  getSecuredTopic (ARCHIVE_DATA_TOPIC_PUBLISH);
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;
    }

    public static Topic getConfirmData_Response() {
        return getSecuredTopic (CONFIRM_DATA_RESPONSE + APP_ID);
    }

    public static Topic getArchiveData_Response() {
        return getSecuredTopic (ARCHIVE_DATA_RESPONSE + APP_ID);
    }



    /**
     * "/data/sync/" plus the app id, listed unconditionally in the secured list.
     */
    public static Topic getSyncDataFromServerTopic_Response() {
        return getSecuredTopic (SYNC_DATA_FROM_SERVER + APP_ID);
    }

    /**
     * Uses the fixed "/data/sync/response" name with no app id. Neither subscription list includes
     * it.
     */
    public static Topic getSyncDataFromServerResponse() {
        return getSecuredTopic (SYNC_DATA_FROM_SERVER_RESPONSE);
    }

    public static Topic getRestoreArchivedDataTopic_Request() {
        Topic topic =  getSecuredTopic (RESTORE_ARCHIVED_DATA_TOPIC_PUBLISH);
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;
    }

    public static Topic getRestoreArchivedDataTopic_Response() {
        return getSecuredTopic (RESTORE_ARCHIVED_DATA_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getClientSendDataTopic_Response() {
        return getSecuredTopic (CLIENT_SEND_DATA_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * Migration request and reply are open topics. The reply is subscribed only when the handler
     * asks for it.
     */
    public static Topic getMigrationRequestTopic_Request() {
        return getOpenTopic (MIGRATION_REQUEST_TOPIC_PUBLISH);
    }

    public static Topic getMigrationRequestTopic_Response() {
        return getOpenTopic (MIGRATION_REQUEST_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * The only open request given a retry period (HOUR_MILLIS).
     */
    public static Topic getDeactivateAppTopic_Request() {
        final Topic topic = getOpenTopic ( DEACTIVATE_APP_TOPIC_PUBLISH );
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;
    }

    public static Topic getDeactivateAppTopic_Response() {
        return getOpenTopic (DEACTIVATE_APP_TOPIC_RESPONSE + APP_ID);
    }

    /**
     * Has no retry override. Its reply is also what getTopic returns from its default branch.
     */
    public static Topic getChangeAppIdentifierTopic_Request() {
        return  getOpenTopic ( CHANGE_APP_IDENTIFIER_TOPIC_PUBLISH );
    }

    public static Topic getChangeAppIdentifierTopic_Response() {
        return getOpenTopic (CHANGE_APP_IDENTIFIER_TOPIC_RESPONSE + APP_ID);
    }

    public static Topic getDeleteDataTopic_Request() {
        Topic topic = getSecuredTopic ( DELETE_DATA_TOPIC_PUBLISH );
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;
    }

    public static Topic getDeleteDataTopic_Response() {
        return getSecuredTopic (DELETE_DATA_TOPIC_RESPONSE+ APP_ID);
    }

    /**
     * Publishes on the fixed "/data/sync" name. The reply is "/data/sync/response/" plus the app
     * id.
     */
    public static Topic getSyncDataToServerTopic_Request (){
        Topic topic = getSecuredTopic (SYNC_DATA_TO_SERVER_TOPIC_PUBLISH);
        topic.setRetryTimeoutPeriod ( Constants.HOUR_MILLIS ) ;
        return topic;

    }

    /**
     * getTopic returns this topic for SyncDataToServerResponse. It is subscribed only when the
     * handler asks for it.
     */
    public static Topic getSyncDataToServerResponseTopic (){
        return  getSecuredTopic (SYNC_DATA_TO_SERVER_RESPONSE_TOPIC + APP_ID);
    }

    /**
     * QoS AT_LEAST_ONCE with third constructor argument false. No timeout is passed, unlike the
     * four-argument getters.
     */
    private static Topic getSecuredTopic ( String topicName ) {
        return new Topic ( topicName, QoS.AT_LEAST_ONCE, false );
    }

    /**
     * Same QoS as getSecuredTopic, but the third argument is true.
     */
    private static Topic getOpenTopic ( String topicName ) {
        return new Topic ( topicName, QoS.AT_LEAST_ONCE, true );
    }

    /**
     * Reloads the app id and rebuilds the lists of open and OAuth secured topics to subscribe to.
     */
    public static void initSubscribtionTopics() {

        // APP_ID must be refreshed first because every reply getter below concatenates it at call
        // time. Lists built before this line would embed the previous id.
        APP_ID = SharedPreferencesUtil.getInstance ().getAppId ();

        // Each call replaces the list with a new one, so a caller still holding the previous list
        // keeps its old contents.
        MQTT_OPEN_TOPICS_SUBSCRIBE = new ArrayList<> ();
        // Provider info is the one open reply always listed. The rest of this list depends on the
        // handler's answers at the moment of this call.
        MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getProviderInfoTopic_Response () );
        if ( temporarySubscriptionHandler.shouldSubscribeToDeactivateAppTopicResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getDeactivateAppTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToProvidersResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getProvidersTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToRegisterResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getRegisterTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToSynchronizeResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getSynchronizeTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToGetLanguagesResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getLanguagesTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToChangeAppIdentifierResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getChangeAppIdentifierTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToMigrationResponse () ) {
            MQTT_OPEN_TOPICS_SUBSCRIBE.add ( getMigrationRequestTopic_Response () );
        }

        // Seven secured replies are always listed: restore archived, sync from server, attachment,
        // server data list, web authorization, client data and send data. The conditional ones
        // follow in a fixed order.
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE = new ArrayList<> ();
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getRestoreArchivedDataTopic_Response () );
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getSyncDataFromServerTopic_Response () );
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getGetAttachmentTopic_Response () );
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getServerDataListTopic_Response () );
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getWebAuthorizationTopic_Response () );
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getClientSendDataTopic_Response () );
        MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getSendDataTopic_Response () );
        // Each condition is checked once per call. A reply whose condition changes later is only
        // added or dropped by calling this method again.
        if ( temporarySubscriptionHandler.shouldSubscribeToVerifyRegistrationResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getVerifyRegistrationTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToProviderKeysResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getProviderKeysTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToDeregisterResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getDeregisterTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToResendVerificationCodeResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getResendVerificationCodeTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToSyncStructureResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getSyncStructureTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToDeleteDataTopicResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getDeleteDataTopic_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToConfirmDataTopicResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getConfirmData_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToArchiveDataTopicResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getArchiveData_Response () );
        }
        if ( temporarySubscriptionHandler.shouldSubscribeToSyncDataToServerTopicResponse () ) {
            MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add ( getSyncDataToServerResponseTopic () );
        }

    }
    /**
     * Both lists stay null until initSubscribtionTopics first runs. Because they are public and
     * reassigned on each run, readers should fetch them after that call.
     */
    public static List<Topic> MQTT_OPEN_TOPICS_SUBSCRIBE;
    public static List<Topic> MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE;

}
