/*
 * Acts as the single public entry point of the SDK and implements IBluePostBoxSDK. Nearly every
 * method forwards its arguments unchanged to a singleton bridge chosen by topic: messages,
 * registrations, passwords, providers, migration, setup and connection, auth codes, web
 * authorization, server data download, or app data. Configuration setters write static BpbConfig
 * values, and getAppIdentifier reads SharedPreferencesUtil directly. Asynchronous calls report
 * through the given callback, and many also return the bridge's BluePostBoxTask so the caller can
 * later pass it to cancelTask. The class keeps no state of its own beyond three sub-API objects
 * created with the instance and a public securityAPI field.
 */
package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;

import ish.de.ibm.com.bluepostboxsdk.bridge.AppDataBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.AuthTokenBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.MigrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.PasswordBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.ProviderBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.ServerDataDownloadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.WebAuthorizationBridge;
import ish.de.ibm.com.bluepostboxsdk.client.AdditionalInfosCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AuthCodeCallback;
import ish.de.ibm.com.bluepostboxsdk.client.BlacklistCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ClearAppDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnUpdateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ILanguageFileCallback;
import ish.de.ibm.com.bluepostboxsdk.client.InternetAvailableCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesMapCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesTypesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NetworkConnectionChangeCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewAdditionalInfoReceivedCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationTemplateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoredMessageCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ServerDataDownloadCallback;
import ish.de.ibm.com.bluepostboxsdk.client.SupportedRegistrationsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.SyncDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityAPI;
import ish.de.ibm.com.bluepostboxsdk.status.InternetConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * The BluePostBoxSDK  class contains the interface to the BluePostBoxSDK
 */
public class BluePostBoxSDK implements IBluePostBoxSDK {
    /**
     * Holds the one shared facade object; getInstance fills it on first use, and the private
     * constructor keeps other code from making a second one.
     */
    private static BluePostBoxSDK instance;
    /**
     * The three sub-API objects are built once, when the singleton is constructed, so photoAPI(),
     * medicalRecordsAPI() and commonAPI() hand back the same object on every call.
     */
    private PhotoSdk photoAPI = new PhotoSdk();
    private MedicalRecordSDK medicalRecordsAPI = new MedicalRecordSDK();
    private ICommonSDK commonAPI = new CommonSDK();
    /**
     * The SDK Security API.
     */
    public SecurityAPI securityAPI;

    private BluePostBoxSDK() {
    }

    /**
     * Creates the facade on the first call and returns that same object on every later call, so
     * the field initializers above run only once.
     */
    public static BluePostBoxSDK getInstance() {
        if (instance == null) {
            instance = new BluePostBoxSDK();
        }
        return instance;
    }

    /**
     * The flag goes unchanged to MigrationBridge.scheduleContentUpload, so both true and false
     * reach the bridge and are handled there.
     */
    @Override
    public void approveMigratedContentUpload(boolean scheduleContentUpload) {
        MigrationBridge.getInstance().scheduleContentUpload(scheduleContentUpload);
    }

    /**
     * The list and callback go straight to BluePostBoxBridge, and the returned task is the
     * bridge's own. A caller can keep it to stop the archiving through cancelTask.
     */
    @Override
    public BluePostBoxTask archiveData(List<MessageToArchive> messagesToArchive, ArchiveDataCallback callback) {
        return BluePostBoxBridge.getInstance().archiveData(messagesToArchive, callback);
    }

    @Override
    public void authorizeWebRequest(String url, String providerId, WebAuthorizationCallback callback) {
        WebAuthorizationBridge.getInstance().requestWebAuthorization(url, providerId, callback);
    }

    /**
     * A null task is ignored instead of throwing NullPointerException, so callers can pass
     * whatever task reference they hold without checking it first.
     */
    @Override
    public void cancelTask(BluePostBoxTask task) {
        if(task != null){
            task.cancelTask();
        }
    }

    /**
     * Has no return value, so the outcome reaches the caller only through the GeneralInfoCallback
     * handed to RegistrationBridge.
     */
    @Override
    public void changeAppIdentifier(GeneralInfoCallback callback) {
        RegistrationBridge.getInstance().changeAppIdentifier(callback);
    }

    @Override
    public BluePostBoxTask changeUserPassword(String oldPassword, String newPassword, PasswordCallback callback) {
        return PasswordBridge.getInstance().changeUserPassword(oldPassword, newPassword, callback);
    }

    /**
     * Clearing app data runs through AppDataBridge, and the result reaches the caller only through
     * the ClearAppDataCallback.
     */
    @Override
    public void clearData(ClearAppDataCallback callback) {
        AppDataBridge.getInstance().clearData(callback);

    }

    /**
     * Returns the CommonSDK created with the singleton, typed as ICommonSDK, without creating a
     * new object.
     */
    @Override
    public ICommonSDK commonAPI() {
        return commonAPI;
    }

    /**
     * The callback goes to SdkSetupBridge. removeConnectCallback clears it through
     * clearMqttCallback.
     */
    @Override
    public void connect(MqttConnectCallback mqttConnectCallback) {
        SdkSetupBridge.getInstance().connect(mqttConnectCallback);
    }

    /**
     * Maps to BluePostBoxBridge.deleteMessages and returns nothing, so success or failure is
     * reported only through deleteDataCallback.
     */
    @Override
    public void deleteData(List<Message> messageList, DeleteDataCallback deleteDataCallback) {
    	BluePostBoxBridge.getInstance().deleteMessages(messageList, deleteDataCallback);
    }

    @Override
    public void deregister(String providerId, String clientId, String correlationId, DeregisterRequestCallback callback) {
        RegistrationBridge.getInstance().deregister(providerId, clientId, correlationId, callback);
    }

    /**
     * Takes an int attachment id, while the additional-info methods below take String ids. The
     * task returned by the bridge can be cancelled with cancelTask.
     */
    @Override
    public BluePostBoxTask downloadAttachment(int attachmentId, GeneralInfoCallback callback) {
    	return BluePostBoxBridge.getInstance().downloadAttachment(attachmentId, callback);
    }

    /**
     * Runs synchronously on the caller's thread and returns the bridge's hasMessages answer
     * directly, with no callback.
     */
    @Override
    public boolean existLocalMessages() {
        return BluePostBoxBridge.getInstance().hasMessages();
    }

    /**
     * Synchronous, and backed by hasAnyRegistration. Any BluePostBoxError thrown by the bridge
     * goes on to the caller without being caught.
     */
    @Override
    public boolean existsRegistrationActive() throws BluePostBoxError {
        return RegistrationBridge.getInstance().hasAnyRegistration();
    }

    /**
     * Backed by hasStoredRegistrations instead of hasAnyRegistration, so this check and the one
     * above come from different bridge queries. Errors from the bridge go on to the caller.
     */
    @Override
    public boolean existsRegistrationCompleted() throws BluePostBoxError {
        return RegistrationBridge.getInstance().hasStoredRegistrations();
    }

    /**
     * Each of these four lookups has a plain variant and a WithoutFollowOn variant, and each maps
     * to its own bridge method, so which one the caller picks decides which query runs.
     */
    @Override
    public BluePostBoxTask getAdditionalInfoForAttachment(String attachmentId, AdditionalInfosCallBack callback) {
        return BluePostBoxBridge.getInstance().getAdditionalInfoForAttachment(attachmentId, callback);
    }

    @Override
    public BluePostBoxTask getAdditionalInfoForAttachmentWithoutFollowOn(String attachmentId, AdditionalInfosCallBack callback) {
        return BluePostBoxBridge.getInstance().getAdditionalInfoForAttachmentWithoutFollowOn(attachmentId, callback);
    }

    @Override
    public BluePostBoxTask getAdditionalInfoForMessage(String messageId, AdditionalInfosCallBack callback) {
        return BluePostBoxBridge.getInstance().getAdditionalInfoForMessage(messageId, callback);
    }

    @Override
    public BluePostBoxTask getAdditionalInfoForMessageWithoutFollowOn(String messageId, AdditionalInfosCallBack callback) {
        return BluePostBoxBridge.getInstance().getAdditionalInfoForMessageWithoutFollowOn(messageId, callback);
    }

    /**
     * The same MessagesQueryParameters type drives this map-shaped result and the list result of
     * getAllMessagesWithoutContent. The two differ only in the bridge method called and the
     * callback type.
     */
    @Override
    public BluePostBoxTask getAllMessagesMapWithoutContent(MessagesQueryParameters params, MessagesMapCallback callback) {
        return BluePostBoxBridge.getInstance().getMessagesMap(params, callback);
    }

    @Override
    public BluePostBoxTask getAllMessagesWithoutContent(MessagesQueryParameters queryParameters, MessagesCallback messagesCallback) {
    	return BluePostBoxBridge.getInstance().getMessagesByParameters(queryParameters, messagesCallback);
    }

    /**
     * Unlike most getters, this one skips every bridge and reads the stored id straight from
     * SharedPreferencesUtil.
     */
    @Override
    public String getAppIdentifier() {
        return SharedPreferencesUtil.getInstance().getAppId();
    }

    /**
     * Returns the version held by SdkSetupBridge. setAppVersion feeds that bridge through
     * initializeSdk, not through a plain setter.
     */
    @Override
    public String getAppVersion() {
        return SdkSetupBridge.getInstance().getAppVersion();
    }

    @Override
    public BluePostBoxTask getArchivedMessagesCount(MessagesCountCallback callback) {
        return BluePostBoxBridge.getInstance().getArchivedMessagesCount(callback);
    }

    /**
     * Maps to BluePostBoxBridge.getAttachment with an int id, and the content arrives through the
     * AttachmentCallBack.
     */
    @Override
    public BluePostBoxTask getAttachmentWithContent(int attachmentId, AttachmentCallBack callback) {
        return BluePostBoxBridge.getInstance().getAttachment(attachmentId, callback);
    }

    /**
     * Auth codes come from AuthTokenBridge.requestAuthCode. The returned task lets the request be
     * cancelled.
     */
    @Override
    public BluePostBoxTask getAuthCode(AuthCodeCallback callback) {
        return AuthTokenBridge.getInstance().requestAuthCode(callback);
    }

    @Override
    public void getAvailableLanguages(LanguagesCallback callback) {
        SdkSetupBridge.getInstance().getAvailableLanguages(callback);
    }

    /**
     * The returned list comes synchronously from RegistrationBridge.getRegisteredProviderIds.
     */
    @Override
    public List<String> getClientIDsForCompletedRegistrations() {
        return RegistrationBridge.getInstance().getRegisteredProviderIds();
    }

    @Override
    public BluePostBoxTask getCompletedRegistrations(RegistrationStatusCallback callback) throws BluePostBoxError {
        return RegistrationBridge.getInstance().getCompletedRegistrations(callback);
    }

    /**
     * A synchronous lookup through ProviderBridge; a BluePostBoxError from the bridge goes on to
     * the caller.
     */
    @Override
    public Provider getDefaultProvider() throws BluePostBoxError {
        return ProviderBridge.getInstance().getDefaultProvider();
    }

    /**
     * The synchronous form uses fetchDefaultRegistration and may throw. The async form below uses
     * getDefaultRegistration and reports through the RegistrationCallback.
     */
    @Override
    public RegistrationStatus getDefaultRegistration() throws BluePostBoxError {
        return RegistrationBridge.getInstance().fetchDefaultRegistration();
    }

    @Override
    public void getDefaultRegistrationAsync(RegistrationCallback callback) {
        RegistrationBridge.getInstance().getDefaultRegistration(callback);
    }

    /**
     * The Boolean is boxed and forwarded as is, so null reaches the bridge unchanged and is
     * handled there.
     */
    @Override
    public BluePostBoxTask getExistingMessagesTypes(Boolean isPrimaryMsgType, MessagesTypesCallback callback) {
        return BluePostBoxBridge.getInstance().getMessagesTypes(isPrimaryMsgType, callback);
    }

    @Override
    public BluePostBoxTask getExistingRegistrations(RegistrationStatusCallback callback) {
        return RegistrationBridge.getInstance().getExistingRegistrations(callback);
    }

    @Override
    public BluePostBoxTask getFollowOnsForAttachment(String attachmentId, FollowOnsCallBack callback) {
        return BluePostBoxBridge.getInstance().getFollowOnsForAttachment(attachmentId, callback);
    }

    @Override
    public BluePostBoxTask getFollowOnsForMessage(String messageId, FollowOnsCallBack callback) {
        return BluePostBoxBridge.getInstance().getFollowOnsForMessage(messageId, callback);
    }

    /**
     * The language string and the ILanguageFileCallback go to SdkSetupBridge, which also serves
     * getAvailableLanguages.
     */
    @Override
    public void getLanguageFile(String language, ILanguageFileCallback iLanguageFileCallback) {
        SdkSetupBridge.getInstance().getLanguageFile(language, iLanguageFileCallback);
    }

    /**
     * Both attachment queries take an int message id. The WithContent variant maps to a separate
     * bridge method.
     */
    @Override
    public BluePostBoxTask getMessageAttachments(int messageId, AttachmentsCallBack callback) {
    	return BluePostBoxBridge.getInstance().getMessageAttachments(messageId, callback);
    }

    @Override
    public BluePostBoxTask getMessageAttachmentsWithContent(int messageId, AttachmentsCallBack callback) {
    	return BluePostBoxBridge.getInstance().getMessageAttachmentsWithContent(messageId, callback);
    }

    /**
     * A synchronous lookup by String id that returns the bridge's Message directly, with no task
     * and no callback.
     */
    @Override
    public Message getMessageByMessageID(String messageId) {
        return BluePostBoxBridge.getInstance().getMessageByMessageId(messageId);
    }

    @Override
    public BluePostBoxTask getMessageHistory(int messageId, MessageHistoryCallback callback) {
    	return BluePostBoxBridge.getInstance().getMessageHistory(messageId, callback);
    }

    /**
     * isArchived is a boxed Boolean passed through unchanged, just as in the map-shaped search
     * below.
     */
    @Override
    public BluePostBoxTask getMessagesBySearchTerm(String searchTerm, Boolean isArchived, MessagesCallback callback) {
        return BluePostBoxBridge.getInstance().searchMessages(searchTerm, isArchived, callback);
    }

    @Override
    public BluePostBoxTask getMessagesMapBySearchTerm(String searchTerm, Boolean isArchived, MessagesMapCallback callback) {
        return BluePostBoxBridge.getInstance().searchMessagesMap(searchTerm, isArchived, callback);
    }

    /**
     * The list and count of messages with open to-dos map to getMessagesWithToDos and
     * getMessagesWithToDosCount.
     */
    @Override
    public BluePostBoxTask getMessagesWithOpenToDos(MessagesCallback callback) {
        return BluePostBoxBridge.getInstance().getMessagesWithToDos(callback);
    }

    @Override
    public BluePostBoxTask getMessagesWithOpenToDosCount(MessagesCountCallback callback) {
        return BluePostBoxBridge.getInstance().getMessagesWithToDosCount(callback);
    }

    /**
     * Both migration queries return MigrationBridge tasks. The one-time callback is passed here,
     * while registerMigrationCallBack hands the bridge a callback separately.
     */
    @Override
    public BluePostBoxTask getMigrationHistory(MigrationHistoryCallback callback) {
        return MigrationBridge.getInstance().fetchMigrationHistory(callback);
    }

    @Override
    public BluePostBoxTask getMigrationStatus(MigrationCallback callback) {
        return MigrationBridge.getInstance().fetchMigrationStatus(callback);
    }

    /**
     * Returns the status synchronously from SdkSetupBridge. The async availability checks come
     * through isInternetConnectionAvailable and isInternetAndMqttAvailable.
     */
    @Override
    public InternetConnectionStatus getNetworkConnectionStatus() {
        return SdkSetupBridge.getInstance().getInternetConnectionStatus();
    }

    /**
     * The non-archived count comes from BluePostBoxBridge.getAllMessagesCount.
     */
    @Override
    public BluePostBoxTask getNonArchivedMessagesCount(MessagesCountCallback callback) {
        return BluePostBoxBridge.getInstance().getAllMessagesCount(callback);
    }

    @Override
    public Provider getProviderById(String providerId) throws BluePostBoxError {
        return ProviderBridge.getInstance().getProviderById(providerId);
    }

    /**
     * providerId and language are forwarded unchanged. The same pair also drives
     * getProviderSupportedRegistrations, which goes to RegistrationBridge instead.
     */
    @Override
    public BluePostBoxTask getProviderInfo(String providerId, String language, ProviderInfoCallback callback) {
        return ProviderBridge.getInstance().getProviderInfo(providerId, language, callback);
    }

    @Override
    public BluePostBoxTask getProviderSupportedRegistrations(String providerId, String language, SupportedRegistrationsCallback callback) {
        return  RegistrationBridge.getInstance().getSupportedRegistrations(providerId, language, callback);
    }

    @Override
    public void getProviders(ProvidersCallback callback) {
        ProviderBridge.getInstance().getProviders(callback);
    }

    /**
     * The id list goes as is to ProviderBridge.getProvidersByIds, which returns a cancellable
     * task.
     */
    @Override
    public BluePostBoxTask getProvidersByIDs(List<String> providerIds, ProvidersCallback callback) {
        return ProviderBridge.getInstance().getProvidersByIds(providerIds, callback);
    }

    @Override
    public BluePostBoxTask getProvidersWithMessages(ProvidersCallback callback) {
        return ProviderBridge.getInstance().getProvidersWithMessages(callback);
    }

    @Override
    public BluePostBoxTask getRegistrationHistory(String providerId, RegistrationStatusCallback callback) {
    	return RegistrationBridge.getInstance().getRegistrationHistory(providerId, callback);
    }

    /**
     * This deprecated synchronous form calls the bridge's ...Deprecated method.
     * getRegistrationStatusByCorrelationIdAsync is the callback-based form.
     */
    @Override
    @Deprecated
    public RegistrationStatus getRegistrationStatusByCorrelationId(String correlationId) throws BluePostBoxError {
        return RegistrationBridge.getInstance().getRegistrationStatusByCorrelationIdDeprecated(correlationId);
    }

    @Override
    public BluePostBoxTask getRegistrationStatusByCorrelationIdAsync(String correlationId, RegistrationCallback callback) throws BluePostBoxError {
    	return RegistrationBridge.getInstance().getRegistrationByCorrelationId(correlationId, callback);
    }

    /**
     * Takes clientId first and providerId second and forwards them in that order. The async
     * variant below keeps the same order.
     */
    @Override
    @Deprecated
    public RegistrationStatus getRegistrationStatusByProviderIdAndClientId(String clientId, String providerId) {
        return RegistrationBridge.getInstance().getRegistrationStatusDeprecated(clientId, providerId);
    }

    @Override
    public BluePostBoxTask getRegistrationStatusByProviderIdAndClientIdAsync(String clientId, String providerId, RegistrationCallback callback) {
    	return RegistrationBridge.getInstance().getRegistrationByProviderAndClientIds(clientId, providerId, callback);
    }

    /**
     * Provider-scoped registration statuses come from
     * RegistrationBridge.getRegistrationsForProvider.
     */
    @Override
    public BluePostBoxTask getRegistrationStatusesForProvider(String providerId, RegistrationStatusCallback callback) {
    	return RegistrationBridge.getInstance().getRegistrationsForProvider(providerId, callback);
    }
    
    /**
     * The list of supported registration ids is forwarded as is. The templates it returns relate
     * to the ids and template version later passed to registerWithProviderId.
     */
    @Override
    public BluePostBoxTask getRegistrationStepOneTemplates(List<Integer> supportedRegistrationIds, RegistrationTemplateCallback callback) {
    	return RegistrationBridge.getInstance().getRegistrationStepOneTemplates(supportedRegistrationIds, callback);
    }

    @Override
    public String getSdkVersion() {
        return SdkSetupBridge.getInstance().getSdkVersion();
    }

    /**
     * Returns a download-status task from ServerDataDownloadBridge.
     * registerServerDataDownloadCallback sets a separate callback on the same bridge.
     */
    @Override
    public BluePostBoxTask getServerDataDownloadStatus(ServerDataDownloadCallback callback) {
        return ServerDataDownloadBridge.getInstance().getDownloadStatusAsync(callback);
    }

    /**
     * Maps to RegistrationBridge.getRegistration with the provider id and an int
     * supported-registration id.
     */
    @Override
    public BluePostBoxTask getSupportedRegistration(String providerId, int supportedRegistrationId, SupportedRegistrationsCallback callback) {
        return RegistrationBridge.getInstance().getRegistration(providerId, supportedRegistrationId,callback);
    }

    @Override
    public BluePostBoxTask getUnreadArchivedMessagesCount(MessagesCountCallback callback) {
        return BluePostBoxBridge.getInstance().getUnreadArchivedMessagesCount(callback);
    }

    /**
     * Unread messages and the unread counts, archived and non-archived, each map to a separate
     * BluePostBoxBridge method.
     */
    @Override
    public BluePostBoxTask getUnreadMessages(MessagesCallback unreadMessages) {
        return BluePostBoxBridge.getInstance().getUnreadMessages(unreadMessages);
    }

    @Override
    public BluePostBoxTask getUnreadMessagesCount(MessagesCountCallback callback) {
        return BluePostBoxBridge.getInstance().getUnreadMessagesCount(callback);
    }

    /**
     * Hands the application and parameters to SdkSetupBridge and returns the bridge's result
     * unchanged.
     */
    @Override
    public boolean init(Application application, BluePostBoxParameters bluePostBoxParameters) {
        return SdkSetupBridge.getInstance().init(application, bluePostBoxParameters);
    }

    /**
     * The blacklist state reported here is the upgrade-required flag of SdkSetupBridge.
     * removeAppFromBlacklist clears that same flag.
     */
    @Override
    public boolean isAppInBlackList() {
        return SdkSetupBridge.getInstance().isUpgradeRequired();
    }

    /**
     * Synchronous, and may throw BluePostBoxError from RegistrationBridge.
     */
    @Override
    public boolean isDefaultProviderRegistered() throws BluePostBoxError {
        return RegistrationBridge.getInstance().isDefaultProviderRegistered();
    }

    /**
     * This check covers both internet and MQTT, while the one below covers only the internet
     * connection. Both return a cancellable task.
     */
    @Override
    public BluePostBoxTask isInternetAndMqttAvailable(InternetAvailableCallback callback) {
        return SdkSetupBridge.getInstance().isInternetAndMqttAvailable(callback);
    }

    @Override
    public BluePostBoxTask isInternetConnectionAvailable(InternetAvailableCallback callback) {
        return SdkSetupBridge.getInstance().isInternetConnectionAvailable(callback);
    }

    /**
     * The async password check uses checkPasswordRequired. The synchronous twin below returns
     * isPasswordRequired directly.
     */
    @Override
    public void isPasswordRequired(PasswordRequiredCallBack callBack) {
        PasswordBridge.getInstance().checkPasswordRequired(callBack);
    }

    @Override
    public boolean isPasswordRequiredSynchronous() {
        return PasswordBridge.getInstance().isPasswordRequired();
    }

    /**
     * canRemovePassword answers synchronously. It is a separate query from isUserPasswordSet,
     * which may also throw BluePostBoxError.
     */
    @Override
    public boolean isRemovePasswordAllowed() {
        return PasswordBridge.getInstance().canRemovePassword();
    }

    @Override
    public boolean isUserPasswordSet() throws BluePostBoxError {
        return PasswordBridge.getInstance().isPasswordSet();
    }

    /**
     * Marks one message, by int id, through BluePostBoxBridge. The outcome reaches the
     * GeneralInfoCallback, and the task allows cancelling.
     */
    @Override
    public BluePostBoxTask markMessageAsRead(int messageId, GeneralInfoCallback callback) {
        return BluePostBoxBridge.getInstance().markMessageAsRead(messageId, callback);
    }

    /**
     * Returns the concrete MedicalRecordSDK created with the singleton. photoAPI below exposes its
     * object only as IPhotoSDK.
     */
    @Override
    public MedicalRecordSDK medicalRecordsAPI() {
        return medicalRecordsAPI;
    }

    @Override
    public IPhotoSDK photoAPI() {
        return photoAPI;
    }

    /**
     * The migration and server-data-download callbacks are stored in their bridges for later
     * notifications. Neither call starts any work.
     */
    @Override
    public void registerMigrationCallBack(MigrationCallback callBack) {
        MigrationBridge.getInstance().setMigrationCallback(callBack);
    }
    
    @Override
    public void registerServerDataDownloadCallback(ServerDataDownloadCallback callback) {
        ServerDataDownloadBridge.getInstance().setCallback(callback);
    }

    /**
     * Registration takes the provider id, the supported-registration id and the template version.
     * The matching verification step is verifyRegistration, and the code is resent through
     * resendVerificationCodeForRegistration by correlation id.
     */
    @Override
    public void registerWithProviderId(String providerId, int supportedRegistrationId, int registrationTemplateVersion, RegistrationData registrationData, RegistrationRequestCallback callback) {
        RegistrationBridge.getInstance().register(providerId, supportedRegistrationId, registrationTemplateVersion, registrationData, callback);
    }

    @Override
    public void removeAppFromBlacklist() {
        SdkSetupBridge.getInstance().clearUpgradeRequired();
    }

    @Override
    public void removeConnectCallback() {
        SdkSetupBridge.getInstance().clearMqttCallback();
    }

    /**
     * Removing a failed registration is keyed by provider id only, and the result comes back
     * through the RemoveRegistrationCallback.
     */
    @Override
    public void removeFailedRegistration(String providerId, RemoveRegistrationCallback callback) {
        RegistrationBridge.getInstance().removeFailedRegistration(providerId, callback);
    }

    /**
     * Removing the password needs a token and reports through the PasswordCallback.
     * resetUserPassword below clears the hash with no token and no callback.
     */
    @Override
    public void removeUserPassword(String token, PasswordCallback callback) {
        PasswordBridge.getInstance().removeUserPassword(token, callback);
    }

    @Override
    public void resendVerificationCodeForRegistration(String correlationId, RegistrationRequestCallback callback) {
        RegistrationBridge.getInstance().requestResendVerificationCode(correlationId, callback);
    }

    /**
     * Synchronous: PasswordBridge.clearPasswordHash runs on the caller's thread, and any
     * BluePostBoxError goes on to the caller.
     */
    @Override
    public void resetUserPassword() throws BluePostBoxError {
        PasswordBridge.getInstance().clearPasswordHash();
    }

    /**
     * Restores a single archived Message, and the result reaches the RestoreDataCallback.
     */
    @Override
    public void restoreArchivedData(Message message, RestoreDataCallback callback) {
        BluePostBoxBridge.getInstance().restoreArchivedMessage(message, callback);
    }

    /**
     * Saves custom additional info for an int message id, and the updated messages come back
     * through the MessagesCallback.
     */
    @Override
    public void saveCustomAdditionalInfo(int messageId, CustomAdditionalInfo additionalInfo, MessagesCallback callback) {
        BluePostBoxBridge.getInstance().saveCustomAdditionalInfo(messageId,additionalInfo, callback);
    }

    //Config
    @Override
    public void setAPNSToken(String apnsToken) {
        // The config setters below write static BpbConfig state directly, with no bridge and no
        // callback.
        BpbConfig.setAPNSToken(apnsToken);
    }

    @Override
    public void setAppLanguage(String language) {
        BpbConfig.setAppLanguage(language);
    }

    /**
     * The version string goes to SdkSetupBridge.initializeSdk, so setting it runs that bridge's
     * initialization path instead of only storing a value.
     */
    @Override
    public void setAppVersion(String appVersion) {
        SdkSetupBridge.getInstance().initializeSdk(appVersion);
    }

    @Override
    public void setBlacklistCallback(BlacklistCallback callback) {
        SdkSetupBridge.getInstance().setBlacklistCallback(callback);
    }

    /**
     * Registers the callback for app-identifier change responses in RegistrationBridge's
     * general-info slot. changeAppIdentifier passes its own callback separately.
     */
    @Override
    public void setChangeAppIdentifierResponseCallback(GeneralInfoCallback callback) {
        RegistrationBridge.getInstance().setGeneralInfoCallback(callback);
    }

    @Override
    public void setCleanParamsState(boolean cleanParamsState) {
        BpbConfig.setCleanParamsState(cleanParamsState);
    }

    @Override
    public void setDeregisterCallback(DeregisterCallback callback) {
        RegistrationBridge.getInstance().setDeregisterCallback(callback);
    }

    /**
     * Registers the callback for the download of the attachment with the given id; it starts no
     * download. The callback receives the result of a later download of that attachment.
     */
    @Override
    public void setDownloadAttachmentCallback(int attachmentId, AttachmentCallBack callback) {
    	BluePostBoxBridge.getInstance().addDownloadAttachmentCallback(attachmentId, callback);
    }

    /**
     * The flag is handed to the static BpbConfig.isBigEncryptionEnabled method, which takes the
     * boolean as its argument.
     */
    @Override
    public void setIsBigEncryptionEnabled(boolean enabled) {
        BpbConfig.isBigEncryptionEnabled(enabled);

    }

    @Override
    public void setNetworkConnectionChangeCallback(NetworkConnectionChangeCallback networkConnectionChangeCallback) {
        SdkSetupBridge.getInstance().setNetworkConnectionChangeCallback(networkConnectionChangeCallback);
    }

    @Override
    public void setNewAdditionalInfoReceivedCallback(NewAdditionalInfoReceivedCallback callBack) {
        BluePostBoxBridge.getInstance().setNewAdditionalInfoCallback(callBack);
    }

    @Override
    public void setNewMessageReceivedCallBack(NewMessageReceivedCallBack callBack) {
        BluePostBoxBridge.getInstance().setNewMessageCallback(callBack);
    }

    /**
     * The delay is forwarded unchanged to BpbConfig.setTimeout. This class does no unit conversion
     * or range check.
     */
    @Override
    public void setPasswordCheckDelay(long passwordCheckDelay) {
        BpbConfig.setTimeout(passwordCheckDelay);
    }

    /**
     * Logging in with the pin maps to PasswordBridge.login, and the result reaches the
     * PasswordCallback.
     */
    @Override
    public void setPasswordForLogin(String pin, PasswordCallback callback) {
        PasswordBridge.getInstance().login(pin, callback);
    }

    /**
     * The listener setters below hand long-lived callbacks to their bridges for events such as new
     * messages, restored messages and sync. None of them triggers a request itself.
     */
    @Override
    public void setRegistrationCallback(RegistrationCallback callback) {
        RegistrationBridge.getInstance().setRegistrationCallback(callback);
    }

    @Override
    public void setRestoredMessageReceivedCallback(RestoredMessageCallback callBack) {
        BluePostBoxBridge.getInstance().setRestoredMessageCallback(callBack);
    }

    @Override
    public void setSyncCallback(SyncDataCallback callBack) {
        BluePostBoxBridge.getInstance().setSyncDataCallback(callBack);
    }

    /**
     * Setting a new pin goes to PasswordBridge.setUserPassword. changeUserPassword is the path
     * that needs the old password.
     */
    @Override
    public void setUserPassword(String pin, PasswordCallback callback) {
        PasswordBridge.getInstance().setUserPassword(pin, callback);
    }

    /**
     * The multiple-registration support answer is delivered as a boolean through
     * GeneralBooleanCallback.
     */
    @Override
    public void supportsMultipleRegistrations(GeneralBooleanCallback callback) {
        RegistrationBridge.getInstance().checkMultipleRegistrationsSupport(callback);
    }

    /**
     * Registration sync returns a RegistrationBridge task, and the result reaches the
     * GeneralInfoCallback.
     */
    @Override
    public BluePostBoxTask synchronizeRegistration(GeneralInfoCallback callback) {
    	return RegistrationBridge.getInstance().synchronizeRegistration(callback);
    }

    /**
     * Maps to BluePostBoxBridge.setMessageProperty with the int id and status string. There is no
     * callback parameter, so the returned task is the caller's only handle, for example for
     * cancelTask.
     */
    @Override
    public BluePostBoxTask updateAdditionalInfoInternalStatus(int messageId, String status) {
    	return BluePostBoxBridge.getInstance().setMessageProperty(messageId, status);
    }

    /**
     * All eight arguments are forwarded in the same order to
     * BluePostBoxBridge.updateFollowOnDoneStatus. isAdditionalInfo and the two parent ids are
     * passed through for the bridge to locate the follow-on.
     */
    @Override
    public void updateFollowOnDoneStatus(String folloOnText, String additionaInfoId, String parentMessageDomainId, String parentMessageProviderId, int messageListId, boolean isAdditionalInfo, boolean newStaus, FollowOnUpdateCallback callback) {
        BluePostBoxBridge.getInstance().updateFollowOnDoneStatus(folloOnText, additionaInfoId, parentMessageDomainId, parentMessageProviderId, messageListId, isAdditionalInfo, newStaus, callback);
    }

    /**
     * Verification takes the same provider id, supported-registration id and template version as
     * registerWithProviderId, plus the user's verification data.
     */
    @Override
    public void verifyRegistration(String providerId, int supportedRegistrationId, int registrationTemplateVersionId, RegistrationData verificationData, VerifyRegistrationRequestCallback callback) {
        RegistrationBridge.getInstance().verifyRegistration(providerId, supportedRegistrationId, registrationTemplateVersionId, verificationData, callback);
    }
}
