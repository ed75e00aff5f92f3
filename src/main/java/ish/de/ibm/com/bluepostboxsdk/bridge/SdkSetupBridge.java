/*
 * Sets up the SDK and routes connection, MQTT, language and blacklist events to app callbacks.
 * init configures BpbConfig and preferences, runs the upgrade check, registers lifecycle, memory
 * and connectivity listeners, starts security and pending message and migration work, and then
 * returns the initialisation check result. The public calls run BluePostBoxTask jobs on the
 * AsyncTask thread pool, and several use a fixed task name so that a duplicate call returns while
 * one is still running. The singleton keeps one field each for the MQTT connect, language file,
 * languages list, network change and blacklist callbacks, so a newer caller replaces an earlier
 * one. A successful MQTT connect triggers subscription, registration sync, uploads, provider and
 * language refresh and the republishing of unpublished messages.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.GeneralChecks;
import ish.de.ibm.com.bluepostboxsdk.bridge.data.DataUploader;
import ish.de.ibm.com.bluepostboxsdk.client.BlacklistCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ILanguageFileCallback;
import ish.de.ibm.com.bluepostboxsdk.client.InternetAvailableCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NetworkConnectionChangeCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.connectivity.ConnectivityReceiver;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEBoolean;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBELanguage;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBELanguages;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.upgrade.BpbSdkUpgradeDetector;
import ish.de.ibm.com.bluepostboxsdk.core.upgrade.IBpbSdkUpgradeListener;
import ish.de.ibm.com.bluepostboxsdk.d.language.LanguageDao;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.ILanguagesResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IMqttConnectionChanged;
import ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.service.GetService;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.SDKManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnpublishedMessageManager;
import ish.de.ibm.com.bluepostboxsdk.status.InternetConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.status.SDKForegroundStatus;
import ish.de.ibm.com.bluepostboxsdk.status.SDKMemoryMonitor;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LanguageUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.IOException;
import java.util.List;

/**
 * Implements three listener interfaces, so the single instance receives upgrade, language list and
 * MQTT connection events in addition to its own calls.
 */
public class SdkSetupBridge extends BridgeBase implements IBpbSdkUpgradeListener, ILanguagesResponseReceived, IMqttConnectionChanged{

    private static class InstanceHolder {
        private static final SdkSetupBridge INSTANCE = new SdkSetupBridge();
    }

    /**
     * Returns the one instance, which is created when InstanceHolder is first loaded.
     */
    public static synchronized SdkSetupBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final String LOG_TAG = SdkSetupBridge.class.getSimpleName();

    /**
     * Shared by connect, onSuccessfullyConnect and onFailureConnect; only connect and
     * clearMqttCallback change it.
     */
    private MqttConnectCallback mqttConnectCallback;
    /**
     * Holds the most recent getLanguageFile callback; requestLanguageFile reports to this field
     * rather than to the caller that started it.
     */
    private ILanguageFileCallback languageFileCallback;
    /**
     * Set only when the local list needs a server refresh; onLanguagesListReceived answers it once
     * and then resets it to null.
     */
    private LanguagesCallback languagesCallback;
    /**
     * Receives both internet and MQTT connection changes; it stays null until
     * setNetworkConnectionChangeCallback is called.
     */
    private NetworkConnectionChangeCallback networkConnectionChangeCallback;
    /**
     * Called from handleBlacklist after the upgrade-required flag has been set.
     */
    private BlacklistCallback blacklistCallback;

    //region initialization

    public boolean init(Application applicationContext, BluePostBoxParameters params) {
        LoggingUtil.debug(LOG_TAG, ".init() entered");

        // This must come first: later steps such as registerConnectivityReceiver check
        // BpbConfig.isSdkInitialised and use its context.
        BpbConfig.init(applicationContext, params);
        SharedPreferencesUtil.getInstance().init();

        // Passing this means a detected upgrade calls onUpgrade, which flags the language files
        // for update before any language request can run.
        BpbSdkUpgradeDetector upgradeDetector = new BpbSdkUpgradeDetector(this);
        upgradeDetector.detectBpbSdkUpgrade();

        // A null application skips the lifecycle and memory callbacks, but init still goes on with
        // the remaining steps.
        registerCallbacks(applicationContext);
        DeviceUtils.setEnvironment();
        AppDataBridge.getInstance().initSecurity();
        registerConnectivityReceiver();
        // Unprocessed messages and the migration upload are started here, before the
        // initialisation result is returned.
        UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
        MigrationBridge.getInstance().startMigrationUploadProcess();

        // No callback is passed, so init reports its result only through the returned boolean.
        return checkInitializationAsync(null);
    }

    private void registerCallbacks(Application applicationContext) {
        if (applicationContext == null) return;

        //noinspection ConstantConditions
        SDKForegroundStatus.getInstance().registerActivityLifecycleCallbacks(applicationContext);
        applicationContext.registerComponentCallbacks(SDKMemoryMonitor.getInstance());
    }

    private void registerConnectivityReceiver() {
        // Without an initialised config there is no context to register against, and connectivity
        // changes then go unobserved.
        if (!BpbConfig.isSdkInitialised()) return;

        // The filter covers both general connectivity changes and Wi-Fi state changes, and the
        // same ConnectivityReceiver singleton handles both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        //noinspection ConstantConditions
        BpbConfig.getContext().registerReceiver(ConnectivityReceiver.getInstance(), intentFilter);
    }

    //endregion

    public BluePostBoxTask isInternetAndMqttAvailable(final InternetAvailableCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".isInternetAndMqttAvailable() entered");
        // The task name is empty and no containsTask check is made, so each call runs its own
        // task.
        BluePostBoxTask<Boolean> task = new BluePostBoxTask<>("", new IBEBoolean() {
            @Override
            public Boolean executeInBackground() throws Exception {
                // When the initialisation check fails, null is returned instead of true.
                if (!checkSDKInitialization()) return null;

                // The body becomes true whenever this check returns without throwing.
                NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();

                return true;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Boolean> bluePostBoxTaskResponse) {
                // A null response reaches neither onFailure nor onSuccess.
                if (bluePostBoxTaskResponse != null && bluePostBoxTaskResponse.getError() != null) {
                    callback.onFailure(bluePostBoxTaskResponse.getError());
                } else if (bluePostBoxTaskResponse != null) {
                    Response<Boolean> response = new Response<>();
                    response.setBody(bluePostBoxTaskResponse.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The running task is returned so the caller keeps a handle on it.
        return task;
    }

    public BluePostBoxTask isInternetConnectionAvailable(final InternetAvailableCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".isInternetConnectionAvailable() entered");
        BluePostBoxTask<Boolean> task = new BluePostBoxTask<>("", new IBEBoolean() {
            @Override
            public Boolean executeInBackground() throws Exception {
                if(!checkSDKInitialization()) return null;
                // Only an active network is required here; unlike isInternetAndMqttAvailable, MQTT
                // is not checked. With no active network the task throws noNetworkError instead of
                // returning true.
                if (!NetworkConnectionStatus.getInstance().isNetworkActive()) {
                    throw BluePostBoxError.noNetworkError();
                }
                return true;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Boolean> bluePostBoxTaskResponse) {
                if (bluePostBoxTaskResponse != null && bluePostBoxTaskResponse.getError() != null) {
                    callback.onFailure(bluePostBoxTaskResponse.getError());
                } else if (bluePostBoxTaskResponse != null) {
                    Response<Boolean> response = new Response<>();
                    response.setBody(bluePostBoxTaskResponse.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    //region mqtt business

    public void connect(final MqttConnectCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".connect entered");
        // The callback is stored before any check, so a later connect call replaces it even when
        // that call returns early. Success and failure from a running connect then go to the
        // newest caller.
        mqttConnectCallback = callback;
        if (!checkInitializationAsync(callback)) return;
        // If MqttClientManager already reports connected, nothing runs and the callback gets no answer
        // here. If only MqttManager reports connected, "OK" is delivered at once without starting
        // a task.
        if (!MqttClientManager.getInstance().isConnecting()) {
            if (MqttManager.getInstance().isMqttConnected()) {
                if (callback != null) {
                    Response<String> response = new Response<>();
                    response.setBody("OK");
                    callback.onSuccess(response);
                }
                return;
            }

            // Only one action_mqtt_connect task exists at a time.
            if (BluePostBoxTask.containsTask("action_mqtt_connect")) {
                LoggingUtil.debug(LOG_TAG, ".connect() action_mqtt_connect ALREADY IN PROGRESS!!");
                return;
            }

            BluePostBoxTask connectTask = new BluePostBoxTask("action_mqtt_connect", new IBackgroundExecutor() {

                @Override
                public Object executeInBackground() throws IOException {
                    try {
                        // If the internet check throws, a scheduled reconnect is requested before
                        // the exception is rethrown, so the connection can still be retried later.
                        NetworkConnectionStatus.getInstance().checkInternetConnectionStatus();
                    } catch (Exception e) {
                        MqttManager.getInstance().startScheduledReconnectIfAllowed();
                        throw e;
                    }

                    // A client that has not been created yet is connected through MqttManager. A
                    // client that exists but is not connecting is reported as not connected, and
                    // no second client is started.
                    if (!MqttClientManager.getInstance().isClientCreated()) {
                        MqttManager.getInstance().connect();
                    } else if (!MqttClientManager.getInstance().isConnecting()) {
                        throw BluePostBoxError.mqttNotConnectedError();
                    }

                    // A successful run sends nothing to the callback; success arrives through
                    // onSuccessfullyConnect, or earlier through the already-connected check in
                    // connect.
                    return null;
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse taskResponse) {
                    if (taskResponse == null || taskResponse.getError() == null) return;

                    // Any error is reported as an MQTT not connected error
                    onFailureConnect(BluePostBoxError.mqttNotConnectedError());
                }
            });
            connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public void onSuccessfullyConnect() {
        LoggingUtil.debug(LOG_TAG, ".onSuccessfullyConnect() ");
        // Each of these steps runs only after the MQTT connection is up, and the stored connect
        // callback gets OK only after all of them have been started.
        SubReadyManager.getInstance().callSubReadyRequest();
        RegistrationBridge.getInstance().synchronizeRegistrationWithDefaultTimeout();
        refreshManagers();

        ProviderBridge.getInstance().refreshProvidersIfNeeded();
        // getInstance() returns this same singleton.
        getInstance().refreshLanguagesIfNeeded();
        UnpublishedMessageManager.getInstance().tryToPublishUnpublishedMessages();

        // A migration request that is still waiting for an answer is republished here once its
        // retry interval has passed.
        retryUpdateRequestIfNeeded();

        if (mqttConnectCallback != null) {
            LoggingUtil.debug(LOG_TAG, ".onSuccessfullyConnect() sent ");
            Response<String> response = new Response<>();
            response.setBody("OK");
            mqttConnectCallback.onSuccess(response);
        }
    }

    @Override
    public void onFailureConnect(final BluePostBoxError error) {
        // The field is checked before posting and again on the main thread, because
        // clearMqttCallback or a new connect call can change it in between. In that case the
        // failure goes to the newer caller or to nobody.
        if (mqttConnectCallback == null) return;
        LoggingUtil.error(LOG_TAG, ".onFailureConnect() ");

        // Failure is delivered on the main thread. Success in onSuccessfullyConnect runs on
        // whichever thread calls that method.
        new Handler(BpbConfig.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onFailure(error);
                }
            }
        });
    }

    //endregion

    //region networkConnection

    public void onInternetConnectionChanged(InternetConnectionStatus status) {

        LoggingUtil.debug(LOG_TAG, ".onInternetConnectionChanged() new status:" + status.toString());
        // Losing internet makes the submission, migration and late upload bridges react before the
        // app callback is told.
        if (status.equals(InternetConnectionStatus.NotConnected)) {
            SubmissionBridge.getInstance().onNetworkConnectionLost();
            MigrationBridge.getInstance().checkMigrationUploadFailure();
            LateUploadBridge.getInstance().recheckLateUploadFailByNetwork();
        }

        if (networkConnectionChangeCallback != null) {
            networkConnectionChangeCallback.onNetworkConnectionChange(status);
        }
    }

    @Override
    public void onMqttConnectionChanged(MqttConnectionStatus status) {
        LoggingUtil.debug(LOG_TAG, ".onMqttConnectionChanged() new status:" + status.toString());

        // Here the app callback is told first, and then the same three bridges as for internet
        // loss react. Both NotConnected and Disconnected count as a lost connection.
        if (networkConnectionChangeCallback != null) {
            networkConnectionChangeCallback.onMqttConnectionChange(status);
        }

        if (status.equals(MqttConnectionStatus.NotConnected) || status.equals(MqttConnectionStatus.Disconnected)) {
            SubmissionBridge.getInstance().onNetworkConnectionLost();
            MigrationBridge.getInstance().checkMigrationUploadFailure();
            LateUploadBridge.getInstance().recheckLateUploadFailByNetwork();
        }
    }

    public void setNetworkConnectionChangeCallback(NetworkConnectionChangeCallback callback) {
        this.networkConnectionChangeCallback = callback;
    }

    //endregion

    public void initializeSdk(String appVersion) {
        // The version is kept both in BpbConfig and in the shared preferences.
        BpbConfig.setAppVersion(appVersion);
        SharedPreferencesUtil.getInstance().setAppVersion(appVersion);
    }

    public String getSdkVersion() {
        return "11.17.0";
    }

    /**
     * With secured OAuth, uploads start only once MqttClientManager has a non-null, valid connection
     * state. Without secured OAuth they start unconditionally.
     */
    public void refreshManagers() {
        // with secured OAuth the uploads only start once the connection state is valid
        if (BpbConfig.useSecuredOauth() &&
                !(MqttClientManager.getInstance().getConnectionState() != null && MqttClientManager.getInstance().getConnectionState().isValid())) {
            return;
        }
        // Runs on every successful MQTT connect and starts each upload and retry process in turn.
        SubmissionBridge.getInstance().startUploadProcess();
        LateUploadBridge.getInstance().startLateUploadProcess();
        MigrationBridge.getInstance().startMigrationUploadProcess();
        MedicalRecordBridge.getInstance().startCustomMedicalRecordUpload();

        new DataUploader().startUpload();
        SegmentRetryBridge.getInstance().startRetryProcess();
    }

    //region languages and localization

    public synchronized void getLanguageFile(final String languageCode, final ILanguageFileCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".getLanguageFile() for " + languageCode);

        // The callback is stored before validation, so even a call that checkNotNull rejects
        // replaces it. With a null callback, a running requestLanguageFile then reports to no one.
        languageFileCallback = callback;
        if(!GeneralChecks.checkNotNull(callback, languageCode)) {
            return;
        }

        final String action = StrUtils.getString("action_get_language_file_", languageCode);

        BluePostBoxTask<Language> taskGetLanguage = new BluePostBoxTask<>(action, new IBELanguage() {
            @Override
            public Language executeInBackground() throws Exception {
                if(!checkSDKInitialization()) return null;

                // Only the local database is read; a null result means the code is not stored
                // locally.
                Language language = LanguageDao.getInstance().findByIso(languageCode);
                return language;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Language> languageBluePostBoxTaskResponse) {
                Language language = languageBluePostBoxTaskResponse.getBody();
                // There are three outcomes. No stored row fails with missingLanguageFileError. A
                // row without a file path triggers a download of its localization file version. A
                // row with a path succeeds at once.
                if (language == null || StrUtils.isNullOrEmpty(language.getLanguageFilePath())) {
                    if (language != null) {
                        // No callback is called here; the answer comes later from
                        // requestLanguageFile through languageFileCallback.
                        requestLanguageFile(languageCode, language.getLocalizationFileVersion());
                    } else {
                        callback.onFailure(BluePostBoxError.missingLanguageFileError());
                    }
                } else {
                    if (callback != null) {
                        Response<Language> response = new Response<>();
                        response.setBody(language);
                        callback.onSuccess(response);
                    }
                }
            }
        });
        taskGetLanguage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized void requestLanguageFile(final String languageCode, final String version) {
        // An empty code or version returns silently and no callback fires. For example, a stored
        // language without a localization file version gets no answer from getLanguageFile.
        if(StrUtils.isNullOrEmpty(languageCode) || StrUtils.isNullOrEmpty(version)){
            return;
        }
        final String action = StrUtils.getString("action_request_language_file_", languageCode, version);
        BluePostBoxTask<Language> languageFileTask = new BluePostBoxTask<>(action, new IBELanguage() {
            @Override
            public Language executeInBackground() throws Exception {
                if(!checkSDKInitialization()) return null;
                // A download needs both internet and MQTT and no pending upgrade; otherwise the
                // task returns null.
                if (!checkInternetAndMqttConnection() || throwIfUpgradeRequired()) return null;

                // The download runs on the task's background thread because downloadLanguageFile
                // makes a blocking GET.
                return downloadLanguageFile(languageCode, version);
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Language> languageBluePostBoxTaskResponse) {
                // Results go to the stored languageFileCallback, which may belong to a newer
                // getLanguageFile call than the one that started this download.
                if (languageFileCallback == null) return;

                Language language = languageBluePostBoxTaskResponse.getBody();
                if (languageBluePostBoxTaskResponse != null && languageBluePostBoxTaskResponse.getError() != null) {
                    if (languageBluePostBoxTaskResponse.getError().equals(BluePostBoxError.httpStatusError())) {
                        // an HTTP status error is reported as a missing language file below
                    } else {
                        languageFileCallback.onFailure(languageBluePostBoxTaskResponse.getError());
                        return;
                    }
                } else {
                    // Success requires a non-empty file path. A response without an error but with
                    // no path ends in missingLanguageFileError, just as an HTTP status error does.
                    if (language != null && !StrUtils.isNullOrEmpty(language.getLanguageFilePath())) {
                        Response<Language> response = new Response<>();
                        response.setBody(language);
                        languageFileCallback.onSuccess(response);
                        return;
                    } else {
                        LoggingUtil.error(LOG_TAG, ".getLanguage() Could not retrieve language file from server");
                    }
                }
                languageFileCallback.onFailure(BluePostBoxError.missingLanguageFileError());
            }
        });
        languageFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized Language downloadLanguageFile(final String languageCode, final String version) throws Exception {
        // Without a static resources base URL no file URL can be built, so the method fails before
        // any network call.
        if(StrUtils.isNullOrEmpty(BpbConfig.getStaticResourcesBaseUrl())){
            throw BluePostBoxError.illegalArgumentException("SDK was not properly initialised. Static resources url is missing");
        }
        String requestUrl = LanguageUtils.getLanguageFileUrl(languageCode, version);

        String fileContent = GetService.INSTANCE.get(requestUrl);
        Language language;
        // An empty or null body counts as a missing file, and nothing is saved.
        if (StrUtils.isNullOrEmpty(fileContent)) {
            throw BluePostBoxError.missingLanguageFileError();
        }

        // The file is written before the database row is touched.
        String filePath = LanguageUtils.saveLanguageFileContent(languageCode, fileContent);

        // The row is re-read after the file is saved, and path and version are stored together. A
        // later getLanguageFile then finds the path and skips the download.
        language = LanguageDao.getInstance().findByIso(languageCode);
        // A stored row for languageCode is expected here, as when the call comes from
        // getLanguageFile, which found that row.
        language.setLanguageFilePath(filePath);
        language.setLocalizationFileVersion(version);
        LanguageDao.getInstance().updateEntity(language);

        return language;
    }

    private void requestAvailableLanguages(final LanguagesCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".requestAvailableLanguages()");
        if(!GeneralChecks.checkNotNull(callback)) {
            return;
        }

        // Only one list request runs at a time. A duplicate call returns without using its
        // callback, which still gets the list if getAvailableLanguages stored it in
        // languagesCallback.
        if(BluePostBoxTask.containsTask("action_request_available_languages")) {
            return;
        }

        // The fixed name makes the duplicate check above apply to this task.
        BluePostBoxTask languagesRequestedTask = new BluePostBoxTask("action_request_available_languages", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // The list itself is not returned by this task; it is answered only through
                // onLanguagesListReceived.
                if (checkSDKInitialization() && checkInternetAndMqttConnection() && !throwIfUpgradeRequired()) {
                    SDKManager.getInstance().requestAvailableLanguages();
                }
                return null;
            }
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse listBluePostBoxTaskResponse) {
                if(callback == null) return;

                if (listBluePostBoxTaskResponse != null && listBluePostBoxTaskResponse.getError() != null) {
                    // Only errors are reported from here; success is reported from
                    // onLanguagesListReceived.
                    callback.onFailure(listBluePostBoxTaskResponse.getError());
                }
            }
        });
        languagesRequestedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLanguagesListReceived(BluePostBoxTaskResponse<List<Language>> taskResponse) {
        // The field is copied to a local so that it can be cleared at the end without losing the
        // callback being answered.
        LanguagesCallback callback = languagesCallback;
        if (callback == null) return;

        if (taskResponse.getError() != null) {
            LoggingUtil.error(LOG_TAG, ".processLanguagesResponse() Exception occurred when processing languages response. Message: " + taskResponse.getError().getMessage());
            callback.onFailure(taskResponse.getError());
        } else {
            Response<List<Language>> response = new Response<>();
            response.setBody(taskResponse.getBody());
            callback.onSuccess(response);
        }

        // Cleared after one answer, so a list that arrives later with no new getAvailableLanguages
        // call reaches nobody.
        languagesCallback = null;
    }

    public void getAvailableLanguages(final LanguagesCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".getAvailableLanguages()");
        if(!GeneralChecks.checkNotNull(callback)) return;

        BluePostBoxTask<List<Language>> languagesTask = new BluePostBoxTask<>("action_get_available_languages", new IBELanguages() {
            @Override
            public List<Language> executeInBackground() throws Exception {
                if(!checkSDKInitialization()) return null;
                // Returns every stored language, which can be empty on first use.
                return LanguageDao.getInstance().findAll();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Language>> taskResponse) {
                List<Language> localLanguages = taskResponse.getBody();

                // Local languages are returned when some are stored and no update flag is set;
                // otherwise the server is asked.
                if(!needsLanguageUpdate(localLanguages)){
                    if (callback != null) {
                        Response<List<Language>> response = new Response<>();
                        response.setBody(localLanguages);
                        callback.onSuccess(response);
                    }
                } else {
                    // Stored before the request so that onLanguagesListReceived can answer this
                    // caller.
                    languagesCallback = callback;
                    requestAvailableLanguages(callback);
                }
            }
        });
        languagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean needsLanguageUpdate(List<Language> localLanguages) {
        // Returns true for a null or empty list, or when the update flag set by onUpgrade is on.
        // For example, three stored languages with the flag off give false.
        return CollectionUtils.isNullOrEmpty(localLanguages) || SharedPreferencesUtil.getInstance().isLanguageFileUpdateRequired();
    }

    public void refreshLanguagesIfNeeded() {
        LoggingUtil.debug(LOG_TAG, ".refreshLanguagesIfNeeded() entered");
        long lastUpdateLanguages = SharedPreferencesUtil.getInstance().getLanguagesLastUpdateTime();
        // A stored time of 0 never triggers a refresh here; the first load happens through
        // getAvailableLanguages finding an empty local list. If the last update was at time T, a
        // refresh is due from T + LANGUAGES_REFRESH_TIME onward.
        if (lastUpdateLanguages != 0 && lastUpdateLanguages + Constants.LANGUAGES_REFRESH_TIME <= System.currentTimeMillis()) {
            // The null callback means no caller is told about the result; the refreshed list is
            // delivered only to a languagesCallback stored earlier.
            requestAvailableLanguages(null);
        }
    }

    //endregion

    public void handleBlacklist() {
        // The flag is stored before the app callback runs, so isUpgradeRequired already returns
        // true inside onBlacklist.
        SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
        if (blacklistCallback != null) {
            blacklistCallback.onBlacklist();
        }
    }

    public void setBlacklistCallback(BlacklistCallback blacklistCallback){
        this.blacklistCallback = blacklistCallback;
    }

    public InternetConnectionStatus getInternetConnectionStatus(){
        // Only -1, mobile, Wi-Fi and Bluetooth are mapped to specific statuses; every other value is
        // reported as NotConnected.
        int connectionType = ConnectivityReceiver.getInstance().getConnectionType(BpbConfig.getContext());
        switch (connectionType){
            case -1:
                return InternetConnectionStatus.NotConnected;
            case ConnectivityManager.TYPE_MOBILE:
                return InternetConnectionStatus.Mobile;
            case ConnectivityManager.TYPE_WIFI:
                return InternetConnectionStatus.Wifi;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return InternetConnectionStatus.BluetoothTethering;
            default:
                return InternetConnectionStatus.NotConnected;
        }
    }

    public boolean isUpgradeRequired() {
        return SharedPreferencesUtil.getInstance().getUpgradeRequired();
    }

    public String getAppVersion() {
        return BpbConfig.getAppVersion();
    }

    public void clearUpgradeRequired() {
        // Only the stored flag is reset; the blacklist callback stays registered.
        SharedPreferencesUtil.getInstance().setUpgradeRequired(false);
    }

    public void clearMqttCallback() {
        // After this, results from a running connect reach no caller until connect stores a new
        // callback.
        mqttConnectCallback = null;
    }

    public void retryUpdateRequestIfNeeded() {
        LoggingUtil.debug(LOG_TAG, ".retryUpdateRequestIfNeeded() entered");
        long updateRequestTime = SharedPreferencesUtil.getInstance().getUpdateRequestTime();
        // The migration request is retried only when a request time was stored, at least
        // UPDATE_REQUEST_RETRY_INTERVAL has passed since then, and the migrator is still waiting
        // for a reply. For example, with a request time T the retry is allowed from T plus the
        // interval onward.
        if (updateRequestTime != 0 && updateRequestTime + Constants.UPDATE_REQUEST_RETRY_INTERVAL <= System.currentTimeMillis() && SubmissionMigrator.getInstance().isWaitingForMigrationRequestResponse()) {
            MigrationBridge.getInstance().publishMigrationRequest();
        }
    }



    @Override
    public void onUpgrade(int oldSdkVersion, int newSdkVersion) {
        // Both version numbers are only logged; the SDK reacts to any detected upgrade in the same
        // way.
        LoggingUtil.info(LOG_TAG, ".onUpgrade() entered. Old Version" + oldSdkVersion + " New Version " + newSdkVersion);
        // This makes needsLanguageUpdate return true, so the next getAvailableLanguages asks the
        // server even when languages are stored locally.
        SharedPreferencesUtil.getInstance().setIsLanguageFileUpdateRequired(true);
    }
}
