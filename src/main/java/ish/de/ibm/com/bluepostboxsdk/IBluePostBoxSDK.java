package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;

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
import ish.de.ibm.com.bluepostboxsdk.status.InternetConnectionStatus;

import java.util.List;

public interface IBluePostBoxSDK {

    /**
     * Archives the given messages
     *
     * @param messages            messages to archive
     * @param archiveDataCallback Callback for retrieved data
     * @return BluePostBoxTask that can be stopped
     */
    BluePostBoxTask archiveData(List<MessageToArchive> messages,
                                ArchiveDataCallback archiveDataCallback);

    /**
     * Sends confirmation/denial for proceeding with uploading the user data,
     * sent during migration security checks.
     *
     * @param accept true if confirmed
     */
    void approveMigratedContentUpload(boolean accept);

    /**
     * Performs a registration web authorization. After the authorization, the registration
     * status will no longer be pending.
     *
     * @param token                   authorization token
     * @param correlationId           correlation id of the web authorization request
     * @param webAuthorizationCallback callback that returns the status of the web authorization request
     */
    void authorizeWebRequest(String token, String correlationId,
                             WebAuthorizationCallback webAuthorizationCallback);

    /**
     * Interrupts a task
     *
     * @param bluePostBoxTask SDK task
     */
    void cancelTask(BluePostBoxTask bluePostBoxTask);

    /**
     * Called when a change of app identifier is needed
     */
    void changeAppIdentifier(GeneralInfoCallback changeAppIdentifierCallback);


    /**
     * Changes the password callback
     *
     * @param oldPassword The old password
     * @param newPassword The new password
     * @param callback    Callback for retrieved data
     * @return BluePostBoxTask that can be stopped
     */
    BluePostBoxTask changeUserPassword(String oldPassword, String newPassword,
                                       PasswordCallback callback);

    /**
     * Clears the app data
     */
    void clearData(ClearAppDataCallback clearDataCallback);

    /**
     * Returns the common API
     * @return API with extended functionality
     */
    ICommonSDK commonAPI();

    /**
     * Connects to Mqtt
     */
    void connect(MqttConnectCallback connectCallback);

    /**
     * Deletes document from cache and server
     * @param documents to delete
     */
    void deleteData(List<Message> documents, DeleteDataCallback deleteDataCallback);

    /**
     * Performs an deregister operation over a registration
     *
     * @param providerId              deregistration id
     * @param serviceId               provided service id
     * @param deregistrationRequestId id chosen for the deregistration request
     * @param deregisterCallback      callback that returns the status of the delete op
     */
    void deregister(String providerId, String serviceId,
                    String deregistrationRequestId, DeregisterRequestCallback deregisterCallback);

    /**
     * Method used to download attachment with id.
     *
     * @param attachmentId id of the attachment.
     *
     * @param attachmentCallBack callback that returns the status of the download
     */
    BluePostBoxTask downloadAttachment(int attachmentId, final GeneralInfoCallback attachmentCallBack);

    /**
     * Returns an indication whether there are messages in the local storage for this client.
     *
     * @return True if and only if relevant messages were found in the local storage.
     */
    boolean existLocalMessages();

    /**
     * Answers synchronously and signals failure by throwing BluePostBoxError instead of through a
     * callback. "Active" and "completed" are asked separately through existsRegistrationCompleted.
     */
    boolean existsRegistrationActive() throws BluePostBoxError;

    /**
     * Synchronous, like existsRegistrationActive; failure arrives as a thrown BluePostBoxError.
     * getClientIDsForCompletedRegistrations and getCompletedRegistrations cover the same completed
     * set as a list.
     */
    boolean existsRegistrationCompleted() throws BluePostBoxError;

    /**
     * Returns all AdditionalInfos for a specific attachment
     *
     * @param attachmentAdditionalInfos the id of the attachment
     * @param attachmentAdditionalInfosCallBack callback that returns all additionalInfo for a specific file
     * @return An interface to set a callback for delivering the additionalInfo
     */
    BluePostBoxTask getAdditionalInfoForAttachment(String attachmentAdditionalInfos,
                                                   AdditionalInfosCallBack attachmentAdditionalInfosCallBack);

    /**
     * Retrieves all AdditionalInfos for a specific file without generating followons
     *
     * @param attachmentId The id of the attachment
     * @param attachmentAdditionalInfosCallBack  callback that returns additional info for specific file
     * @return An interface to set a callback for delivering the additionalInfo
     */
    BluePostBoxTask getAdditionalInfoForAttachmentWithoutFollowOn(String attachmentId,
                                                                  AdditionalInfosCallBack attachmentAdditionalInfosCallBack);


    /**
     * Returns all AdditionalInfos for Message
     *
     * @param messageId The id of the message
     * @param allMessageAdditionalInfosCallback retrieves all AdditionalInfos for a Message.
     * @return An interface to set a callback for delivering the additionalInfo
     */

    BluePostBoxTask getAdditionalInfoForMessage(String messageId, AdditionalInfosCallBack allMessageAdditionalInfosCallback);

    /**
     * Returns all AdditionalInfos for Message without follow on
     *
     * @param messageId The id of the message for which additional info should be returned
     * @param allMessageAdditionalInfoCallback callback that returns all additional info for a message without follow ons
     * @return An interface to set a callback for delivering the additionalInfo
     */
    BluePostBoxTask getAdditionalInfoForMessageWithoutFollowOn(String messageId, AdditionalInfosCallBack allMessageAdditionalInfoCallback);

    /**
     * Returns all messages from the local system without using the network. The
     * method doesn't lead to a fetch of the message contents.
     *
     * @param messageQueryParameters defines the query parameters for fetching the messages
     * @param archiveMessageCallBack callback returning messages
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getAllMessagesWithoutContent(MessagesQueryParameters messageQueryParameters,
                                           MessagesCallback archiveMessageCallBack);

    /**
     * Returns all messages from the local system without using the network. The
     * method doesn't lead to a fetch of the message contents.
     * The messages are returned in a map sorted by the message ids
     *
     * @param messageQueryParameters defines the query parameters for fetching the messages
     * @param messagesMapCallback callback returning a sorted messages map
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getAllMessagesMapWithoutContent(MessagesQueryParameters messageQueryParameters,
                                                    MessagesMapCallback messagesMapCallback);

    /**
     * Get installation identifier
     *
     * @return installation identifier
     */
    String getAppIdentifier();

    /**
     * Returns App Version
     */
    String getAppVersion();

    /**
     * Returns the count of the local stored archived messages.
     *
     * @param archivedMessagesCallback Callback containing the number of messages
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getArchivedMessagesCount(MessagesCountCallback archivedMessagesCallback);

    /**
     * Returns the attachment together with its content.
     *
     * @param attachmentId       ID of the attachment
     * @param attachmentCallBack Callback receiving the attachment
     * @return handle to cancel the operation
     */
    BluePostBoxTask getAttachmentWithContent(int attachmentId,
                                             AttachmentCallBack attachmentCallBack);

    /**
     * Request AuthorizationCode
     *
     * @param getAuthCodeCallback Callback for retrieving the authorization code
     * @return task to cancel the operation
     */
    BluePostBoxTask getAuthCode(AuthCodeCallback getAuthCodeCallback);

    /**
     * Returns the list of available languages.
     *
     * @param languagesCallback The callback to store the languages
     */
    void getAvailableLanguages(LanguagesCallback languagesCallback);

    /**
     * Returns list of clientIds of completed registrations
     */
    List<String> getClientIDsForCompletedRegistrations();

    /**
     * Retrieves the completed {@link RegistrationStatus}s.
     *
     * @param registrationStatusListCallback callback to deliver the RegistrationStatus
     * @return An interface to cancel this task
     */
    BluePostBoxTask getCompletedRegistrations(RegistrationStatusCallback registrationStatusListCallback) throws BluePostBoxError;

    /**
     * Returns the default provider for the current customer or null if no default provider is defined
     *
     * @return The default provider or null.
     */
    Provider getDefaultProvider() throws BluePostBoxError;

    /**
     * @return RegistrationStatus the default registration currently active
     * @throws BluePostBoxError thrown if working offline
     */
    RegistrationStatus getDefaultRegistration() throws BluePostBoxError;

    /**
     * Delivers the default registration currently active to the given callback
     *
     * @param registrationCallback callback receiving the default registration
     */
    void getDefaultRegistrationAsync(RegistrationCallback registrationCallback);

    /**
     * returns the types that exists on the device
     *
     * @param archived whether to look at archived or non-archived messages
     */
    BluePostBoxTask getExistingMessagesTypes(Boolean archived, MessagesTypesCallback messagesTypesCallback);


    /**
     * Retrieves the existing registration statuses
     *
     * @param registrationStatusListCallback callback which returns list of registration statuses
     * @return An interface to cancel the current task
     * @throws BluePostBoxError exception thrown during the operation
     */
    BluePostBoxTask getExistingRegistrations(RegistrationStatusCallback registrationStatusListCallback) throws BluePostBoxError;

    /**
     * Returns all followOns for a specific attachment
     *
     * @param attachmentId the id of the attachment
     * @param attachmentFollowOnsCallBack callback that returns all followOns for a file
     * @return An interface to set a callback for delivering the followOns
     */
    BluePostBoxTask getFollowOnsForAttachment(String attachmentId,
                                              FollowOnsCallBack attachmentFollowOnsCallBack);

    /**
     * Returns all FollowOns for Message
     * @param messageId ID of the message
     * @param followOnsCallBack listener waiting for followOn ids
     * @return An interface to set a callback for delivering the followOns
     */
    BluePostBoxTask getFollowOnsForMessage(String messageId, FollowOnsCallBack followOnsCallBack);

    /**
     * Returns the language file
     *
     * @param languageCode       String representation of language ISO code
     * @param languagesCallback Callback to store the language file
     */
    void getLanguageFile(String languageCode, ILanguageFileCallback languagesCallback);

    /**
     * Method used to get all attachments without content for a message
     *
     * @param messageId            Message ID whose attachments are returned.
     * @param attachmentsCallBack callback that returns the attachments without content
     * @return task to cancel the operation
     */
    BluePostBoxTask getMessageAttachments(int messageId,
                                          AttachmentsCallBack attachmentsCallBack);

    /**
     * Method used to get all attachments with content for a message
     *
     * @param messageId            Message ID whose attachments are returned.
     * @param attachments callback that returns the attachments with content
     * @return task to cancel the operation
     */
    BluePostBoxTask getMessageAttachmentsWithContent(int messageId, AttachmentsCallBack attachments);

    /**
     * Returns the message with the given message ID
     * @param messageId ID of the message
     * @return the message
     */
    Message getMessageByMessageID(String messageId);

    /**
     * Retrieves the info necessary to build a messageHistory model
     * @param messageId parcel id interested in
     * @param messageHistoryCallback callback delivering the message history info
     * @return The interface to cancel
     */
    BluePostBoxTask getMessageHistory(int messageId, MessageHistoryCallback messageHistoryCallback);

    /**
     * Returns all messages from the local system without using the network. The
     * method doesn't lead to a fetch of the message contents.
     *
     * @param searchBy               a search string in the searchable model fields
     * @param isArchived             search in archived or unarchived messages
     * @param archiveMessageCallBack callback returning messages
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getMessagesBySearchTerm(String searchBy, Boolean isArchived, MessagesCallback archiveMessageCallBack);

    /**
     * Returns all messages from the local system without using the network. The
     * method doesn't lead to a fetch of the message contents.
     * The messages are returned in a map sorted by the message ids
     *
     * @param searchBy            a search string in the searchable model fields
     * @param isArchived          search in archived or unarchived messages
     * @param messagesMapCallback callback returning a sorted messages map
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getMessagesMapBySearchTerm(String searchBy, Boolean isArchived, MessagesMapCallback messagesMapCallback);

    /**
     * Returns the list of messages with open TODOs.
     *
     * @param messagesCallBack Callback containing a list of messages
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getMessagesWithOpenToDos(MessagesCallback messagesCallBack);

    /**
     * Retrieves the count of messages containing at least one TODO.
     *
     * @param messagesWithOpenToDosCountCallback Callback containing the number of messages
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getMessagesWithOpenToDosCount(MessagesCountCallback messagesWithOpenToDosCountCallback);

    /**
     * Requests the migration history.
     *
     * @param migrationHistoryCallback Callback to request and store the migration history
     */
    BluePostBoxTask getMigrationHistory(MigrationHistoryCallback migrationHistoryCallback);

    /**
     * Requests the migration status at a given point in time.
     *
     * @param migrationCallback The migration callback to request the migration status
     * @return task to cancel the operation
     */
    BluePostBoxTask getMigrationStatus(MigrationCallback migrationCallback);

    /**
     * @return an object with the network status
     */
    InternetConnectionStatus getNetworkConnectionStatus();


    /**
     * Returns the non-archived messages count
     *
     * @param archivedMessagesCountCallback Messages count callback
     * @return thread handling the count retrieval
     */
    BluePostBoxTask getNonArchivedMessagesCount(MessagesCountCallback archivedMessagesCountCallback);

    /**
     * Returns the provider object based on the provider id
     * @param providerId search using this id
     * @return return the existing provider object
     * @throws BluePostBoxError thrown if no appropriate provider found
     */
    Provider getProviderById(String providerId) throws BluePostBoxError;

    /**
     * Fetches the provider informations and returns
     * the provider information object via callback
     *
     * @param providerId of the provider to fetch
     * @param langCode Language of the GUI
     * @param bpbProviderInfoCallback   called with the result and/or errors
     * @return task to cancel the operation
     */
    BluePostBoxTask getProviderInfo(String providerId, String langCode,
                                    ProviderInfoCallback bpbProviderInfoCallback);


    /**
     *  Provides the list of registrations supported by the provider.
     *
     * @param providerId The provider online id
     * @param languageId Language of the GUI
     * @param registrationCallback callback receiving the list of supported registrations or error set on failure
     * @return task to cancel the operation
     */
    BluePostBoxTask getProviderSupportedRegistrations(String providerId, String languageId, SupportedRegistrationsCallback registrationCallback);

    /**
     * Fetches the provider list and returns it via callback
     * @param providersCallback callback receiving the providers
     */
    void getProviders(ProvidersCallback providersCallback);

    /**
     * Batch form of the provider lookup for several ids. Unlike getProviders, which is void, it
     * returns a task that cancelTask can stop. The result is delivered to the ProvidersCallback.
     */
    BluePostBoxTask getProvidersByIDs(List<String> providerIds, ProvidersCallback multiProviderCallback);

    /**
     * Returns the list of providers for which there are non-archived messages.
     *
     * @param providersCallback The callback to get the providers
     */
    BluePostBoxTask getProvidersWithMessages(ProvidersCallback providersCallback);


    /**
     * Retrieves the info necessary to build a registrationMasterView model
     * @param providerId Provider associated with the registration
     * @param registrationStatusCallback Registration status list callback
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getRegistrationHistory(String providerId, RegistrationStatusCallback registrationStatusCallback);

    /**
     * Finds the registration status by correlation id.
     *
     * @param correlationId correlationId of the registration
     * @return the status information
     */
    @Deprecated
    RegistrationStatus getRegistrationStatusByCorrelationId(String correlationId);

    /**
     * Finds the registration status by correlation id asynchronously.
     *
     * @param correlationId        correlationId of the registration
     * @param registrationCallback callback receiving the status information
     * @return task to cancel the operation
     */
    BluePostBoxTask getRegistrationStatusByCorrelationIdAsync(String correlationId,
                                                              RegistrationCallback registrationCallback);

    /**
     * Finds the registration status by provider id and client id.
     *
     * @param providerId providerId of the registration
     * @param clientId clientId of the registration
     * @return the status information
     */
    @Deprecated
    RegistrationStatus getRegistrationStatusByProviderIdAndClientId(String providerId, String clientId);

    /**
     * Finds the registration status by provider id and client id asynchronously.
     *
     * @param providerId           providerId of the registration
     * @param clientId             clientId of the registration
     * @param registrationCallback callback receiving the status information
     * @return task to cancel the operation
     */
    BluePostBoxTask getRegistrationStatusByProviderIdAndClientIdAsync(String providerId, String clientId,
                                                              RegistrationCallback registrationCallback);


    /**
     * Finds the registration statuses of a given provider.
     *
     * @param providerId providerId of the registration
     * @param registrationStatusListCallback callback returning the list of statuses
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getRegistrationStatusesForProvider(String providerId,
                                                       RegistrationStatusCallback registrationStatusListCallback);
    /**
     * Registration step one request for a specific provider.
     *
     * @param providers the ids of providers (can be single)
     * @param registrationTemplateCallback callback that receives the registration templates or error set on failure
     * @return task to cancel the operation
     */
    BluePostBoxTask getRegistrationStepOneTemplates(List<Integer> providers,
                                                    RegistrationTemplateCallback registrationTemplateCallback);

    /**
     * @return SDK Version
     */
    String getSdkVersion();

    /**
     * @param serverDataDownloadCallback Callback for returning status
     * @return task to cancel the operation
     */
    BluePostBoxTask getServerDataDownloadStatus(ServerDataDownloadCallback serverDataDownloadCallback);

    /**
     * Returns the supported registrations by the provider.
     *
     * @param providerId The provider online id
     * @param type the type of wanted registration
     * @param supportedRegistrationTypeCallback callback receiving the wanted registration or error set on failure
     * @return task to cancel the operation
     */
    BluePostBoxTask getSupportedRegistration(String providerId, int type,
                                             SupportedRegistrationsCallback supportedRegistrationTypeCallback);

    /**
     * Returns the unread archived messages count
     *
     * @param unreadArchivedMessagesCountCallback Messages count callback
     * @return thread handling the count retrieval
     */
    BluePostBoxTask getUnreadArchivedMessagesCount(MessagesCountCallback unreadArchivedMessagesCountCallback);

    /**
     * Returns the list of unread but not archived messages.
     *
     * @param unreadMessagesCallback Callback containing a list of messages
     * @return thread handling the data retrieval
     */
    BluePostBoxTask getUnreadMessages(MessagesCallback unreadMessagesCallback);

    /**
     * @param unreadMessagesCountCallback Messages count callback
     * @return thread handling the count retrieval
     */
    BluePostBoxTask getUnreadMessagesCount(MessagesCountCallback unreadMessagesCountCallback);


    /**
     * Initialize the SDK.
     *
     * @param application Reference to the calling Application class.
     * @param parameters SDK Parameters used to configure it
     */
    boolean init(Application application, BluePostBoxParameters parameters);

    /**
     * Checks if app is in blacklist
     */
    boolean isAppInBlackList();

    /**
     * Validates if default provider is currently registered
     * @return true if default provider is registered
     */
    boolean isDefaultProviderRegistered() throws BluePostBoxError;


    /**
     * Checks if the Internet connection and MQTT are currently available.
     *
     * @param internetAvailablecallback The Callback to receive the result of the check
     * @return task to cancel the operation
     */
    BluePostBoxTask isInternetAndMqttAvailable(InternetAvailableCallback internetAvailablecallback);

    /**
     * Checks if the Internet connection is currently available.
     *
     * @param internetAvailablecallback The Callback to receive the result of the check
     * @return task to cancel the operation
     */
    BluePostBoxTask isInternetConnectionAvailable(InternetAvailableCallback internetAvailablecallback);

    /**
     * Method for asking if a password is required to continue this action.
     *
     * @param passwordRequiredCallBack call back for returning the password required information
     */
    void isPasswordRequired(PasswordRequiredCallBack passwordRequiredCallBack);

    /**
     * Returns if password for login is required
     *
     * @return true if password is required, else false
     */
    boolean isPasswordRequiredSynchronous();

    /**
     * Checks if it is allowed to remove the password.
     *
     * @return true when allowed, else false
     */
    boolean isRemovePasswordAllowed();

    /**
     * Returns if a user password for login has been set
     *
     * @return true if password is set, else false
     */
    boolean isUserPasswordSet() throws BluePostBoxError;
    /**
     * Sets the status of the given message as read.
     *
     * @param messageId   the ID of the message that should be marked as read.
     * @param generalInfoCallback called to get information if the operation was performed with success.
     * @return thread handling the data retrieval
     */
    BluePostBoxTask markMessageAsRead(int messageId, GeneralInfoCallback generalInfoCallback);

    /**
     * Entry point to the medical records sub-API, alongside commonAPI and photoAPI.
     */
    MedicalRecordSDK medicalRecordsAPI();

    /**
     * Entry point to the photo sub-API, alongside commonAPI and medicalRecordsAPI.
     */
    IPhotoSDK photoAPI();

    /**
     * Registers the callback for migration status changes
     *
     * @param migrationCallback The migration callback to be set
     */
    void registerMigrationCallBack(MigrationCallback migrationCallback);

    /**
     * Registers server data download callback.
     *
     * @param serverDataDownloadCallback Callback for returning status
     */
    void registerServerDataDownloadCallback(ServerDataDownloadCallback serverDataDownloadCallback);

    /**
     * Registers with the provider of the given id.
     *
     * @param providerId                 The provider online id
     * @param registrationType        the type of the wanted registration
     * @param stepId   indicates verification property name
     * @param verificationData         contains verification data
     * @param registrationCallback callback returning network error or error code from backend
     */
    void registerWithProviderId(String providerId, int registrationType, int stepId,
                                RegistrationData verificationData, RegistrationRequestCallback registrationCallback);
    


    /**
     * Call to set app to be used to receive Messages from the BPB server.
     */
    void removeAppFromBlacklist();

    /**
     * Removes previously registered connect callback
     */
    void removeConnectCallback();

    /**
     * Remove all the registration data from a failed registration process
     *
     * @param correlationId            id chosen for the registration request
     * @param removeRegistrationCallback callback returning network error or error code from backend
     */
    void removeFailedRegistration(String correlationId, RemoveRegistrationCallback removeRegistrationCallback);

    /**
     * Needs to be called to remove the password.
     */
    void removeUserPassword(String username, PasswordCallback removePasswordCallback);

    /**
     * Used to resend the verification code
     *
     * @param correlationId The ID for identifying the registration request
     */
    void resendVerificationCodeForRegistration(String correlationId, RegistrationRequestCallback registrationCallback);

    /**
     * Resets the user password.
     *
     * @throws BluePostBoxError if the reset fails
     */
    void resetUserPassword() throws BluePostBoxError;

    /**
     * Restores an archived message
     *  @param restoredDocument with source ID
     * @param restoreDataCallback callback receiving the result of the restore operation
     */
    void restoreArchivedData(Message restoredDocument, RestoreDataCallback restoreDataCallback);

    /**
     * save Custom AdditionalInfo after save done by user action
     * @param attachmentId the file id
     * @param customAdditionalInfosList the custom additional info to save
     * @param savedAdditionalInfo callback receiving the result
     */
    void saveCustomAdditionalInfo(int attachmentId, CustomAdditionalInfo customAdditionalInfosList,
                                  MessagesCallback savedAdditionalInfo);

    /**
     * Set APNS token required for notification
     *
     * @param apnsToken the received APNS token
     */
    void setAPNSToken(String apnsToken);

    /**
     * Takes a three-letter ISO 639 code, the same form BpbConfig falls back to when no language is
     * set.
     */
    void setAppLanguage(String iso3LanguageCode);

    /**
     * Counterpart of getAppVersion. An empty app version makes BpbConfig.isSdkInitialised report
     * false.
     */
    void setAppVersion(String appVersion);

    /**
     * Sets the callback notified about the blacklist state
     */
    void setBlacklistCallback(BlacklistCallback blackListCallback);

    /**
     * Sets the callback to receive the change app result (change app or not).
     *
     * @param changeAppCallback   The callback to set
     */
    void setChangeAppIdentifierResponseCallback(GeneralInfoCallback changeAppCallback);

    /**
     * Sets the clean params state.
     *
     * @param keepCleanState the new clean params state
     */
    void setCleanParamsState(boolean keepCleanState);

    /**
     * Sets the callback notified about deregistrations
     */
    void setDeregisterCallback(DeregisterCallback deregisterCallback);

    /**
     * Sets the callback of download attachment
     *
     * @param attachmentId                  Attachment ID which should be given to the downloadAttachment()
     * @param attachmentCallBack Callback that will get the downloadAttachment()
     */
    void setDownloadAttachmentCallback(int attachmentId, AttachmentCallBack attachmentCallBack);

    /**
     * Toggles the big-encryption setting. BpbConfig keeps this flag outside BluePostBoxParameters,
     * so it is not set by init and needs its own call.
     */
    void setIsBigEncryptionEnabled(boolean isBigEncryptionEnabled);

    /**
     * Registers the callback for Internet connectivity changes
     *
     * @param networkConnectionChangeCallback The Callback to look after changes of Internet connectivity
     */
    void setNetworkConnectionChangeCallback(NetworkConnectionChangeCallback networkConnectionChangeCallback);

    /**
     *
     * @param newAdditionalInfoReceivedCallback callback for notifying when a new additional info has been received
     *                                    from the server
     */
    void setNewAdditionalInfoReceivedCallback(NewAdditionalInfoReceivedCallback newAdditionalInfoReceivedCallback);

    /**
     *
     * @param newMessageReceivedCallBack callback for notifying when a new message has been received
     *                                    from the server
     */
    void setNewMessageReceivedCallBack(NewMessageReceivedCallBack newMessageReceivedCallBack);

    /**
     * Set password check delay
     *
     * @param passwordCheckDelay password check delay in milliseconds
     *
     */
    void setPasswordCheckDelay(long passwordCheckDelay);

    /**
     * Needs to be called to set the password for login request
     */
    void setPasswordForLogin(String password, PasswordCallback passwordCallback);

    /**
     * Sets the callback notified about registrations
     */
    void setRegistrationCallback(RegistrationCallback registrationCallback);

    /**
     * Notify user interface about restored message status
     *
     * @param restoredMessageCallback called to process restored message
     */
    void setRestoredMessageReceivedCallback(RestoredMessageCallback restoredMessageCallback);

    /**
     * Sets the callback to be notified about data synchronization.
     *
     * @param syncDataCallback   The callback to set
     */
    public void setSyncCallback(SyncDataCallback syncDataCallback);

    /**
     * Needs to be called to set the user password
     */
    void setUserPassword(String newPassword, PasswordCallback passwordCallback);
    /**
     * Checks whether a provider supports multiple registrations of the same type for the same user
     *
     * @param supportedRegistrationsCallback The callback receiving the information about multiple registrations
     */
    void supportsMultipleRegistrations(GeneralBooleanCallback supportedRegistrationsCallback);

    /**
     * Synchronizes the registrations.
     *
     * @param synchronizeRegistrationCallback  callback receiving the result
     * @return task to cancel the operation
     */
    BluePostBoxTask synchronizeRegistration(GeneralInfoCallback synchronizeRegistrationCallback);
    /**
     * Report a an Info on the Document
     *
     * @param followOnId Id of the follow on that belongs to the AdditionalInfo received
     * @param doneStatus New followOn information
     * @return task of the started operation
     */
    BluePostBoxTask updateAdditionalInfoInternalStatus(int followOnId, String doneStatus);

    /**
     * Marks a FollowOn Action for one AdditionalInfo as done/rejected.
     *
     * @param attachmentId         ID of the attachment
     * @param messageId            ID of the message
     * @param allAdditionalInfoIds additional info ids for which the update occurred
     * @param followOnType         type of the followon
     * @param followOnPosition     position on the attachment page
     * @param followOnDoneStatus   status of the followon as Done/Declined
     * @param markAttachmentAsRead if the attachment should be marked as read
     * @param followOnCallBack     called with operation result
     */
    void updateFollowOnDoneStatus(final String attachmentId, final String messageId,
                                  final String allAdditionalInfoIds, final String followOnType,
                                  final int followOnPosition, final boolean followOnDoneStatus,
                                  final boolean markAttachmentAsRead,
                                  final FollowOnUpdateCallback followOnCallBack);

    /**
     * Verifies a registration step.
     *
     * @param correlationId     correlation id of the web registration request
     * @param registrationType  type of registration to verify
     * @param stepId indicates verification property name
     * @param verificationData  contains verification data
     * @param callback          {@link VerifyRegistrationRequestCallback} result of the verification
     */
    void verifyRegistration(String correlationId, int registrationType, int stepId,
                            RegistrationData verificationData, VerifyRegistrationRequestCallback callback);

}
