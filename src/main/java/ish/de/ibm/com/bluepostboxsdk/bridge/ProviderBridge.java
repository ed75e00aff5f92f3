/*
 * Serves provider data to the client from local storage and falls back to requests through
 * ProviderManager. Public methods start BluePostBoxTask jobs on the thread pool. Each job loads
 * from ProviderRepository or the provider-info DAO, and its onReceiveResult either answers the
 * callback or calls a private request method when the data is missing or older than
 * Constants.PROVIDERS_REFRESH_TIME. Answers to those requests come back later through
 * onProvidersListReceived and onProviderInfoReceived. Provider-info callbacks are kept under the
 * action name action_get_provider_info, while the providers list goes to the single
 * providersCallback field, and providersRefreshPending marks a background refresh whose answer
 * must not reach that callback.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.validation.DefaultChecks;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEProviders;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoTable;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationDao;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.network.IProviderResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ProviderManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides provider-related functionalities
 *
 */

public class ProviderBridge extends BridgeBase implements IProviderResponseReceived {
    public static final String TAG = ProviderBridge.class.getSimpleName();
    /**
     * Cached result of findActive; it is cleared whenever provider info arrives, so the next
     * getDefaultProvider reads the repository again.
     */
    private Provider defaultProvider;
    /**
     * Set by every getProviders call; the latest caller replaces any earlier one and receives the
     * list answers.
     */
    private ProvidersCallback providersCallback;
    /**
     * True while a refresh started by refreshProvidersIfNeeded is outstanding, so that its answer
     * is swallowed in onProvidersListReceived instead of going to providersCallback.
     */
    private boolean providersRefreshPending = false;

    public synchronized static ProviderBridge getInstance() {
        return ProviderBridge.InstanceHolder.INSTANCE;
    }

    /**
     * Checks if any of the providers info is stale, if so refresh it
     */
    private void refreshProvidersInfoIfNeeded() {
        LoggingUtil.debug(TAG, ".refreshProvidersInfoIfNeeded() entered");

        // Nothing is reported back from this task; onReceiveResult is empty, so errors raised here
        // are not passed on.
        BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                checkSDKInitialization();

                // findStale picks the stored entries that need a refresh; each one is requested
                // again with its own stored template language.
                List<ProviderInfo> providerInfosList = ProviderInfoTable.getInstance().findStale();

                for (ProviderInfo providerInfo : providerInfosList) {
                    ProviderManager.getInstance().requestProviderInfo(providerInfo.getProviderID(), providerInfo.getTemplateLanguage());
                }

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {}
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request providers list
     * @param callback
     */
    private void requestProvidersList(final ProvidersCallback callback) {
        LoggingUtil.debug(TAG, ".requestProvidersList()");
        BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // A failed check throws, so the task ends with that error.
                if (! checkSDKInitialization() || !checkInternetAndMqttConnection()) {
                    return null;
                }
                // The request is not sent when throwIfUpgradeRequired returns true.
                if (throwIfUpgradeRequired()) {
                    return null;
                }

                // This only sends the request; the task itself returns no list.
                ProviderManager.getInstance().requestProviders();

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Only failures are reported here. A successful list arrives later through
                // onProvidersListReceived and goes to providersCallback, not to this callback.
                // A refresh (no callback) that failed sends no request, so no answer is to be
                // dropped for it.
                if (response != null && callback == null && response.getError() != null) {
                    providersRefreshPending = false;
                }
                if (response != null && callback != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request provider info
     * @param providerId
     * @param templateLanguage
     * @param callback
     */
    private void requestProviderInfo(final String providerId, final String templateLanguage, final ProviderInfoCallback callback) {
        LoggingUtil.debug(TAG, ".requestProviderInfo()");

        // The task ID is built from the prefix and the provider ID, so each provider gets its own
        // task ID.
        String actionRequestProviderInfo = StrUtils.getString("action_request_provider_info_", providerId);

        IBackgroundExecutor backgroundExecutor = new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                if (! checkSDKInitialization() || !checkInternetAndMqttConnection()) {
                    return null;
                }
                if (throwIfUpgradeRequired()) {
                    return null;
                }

                ProviderManager.getInstance().requestProviderInfo(providerId, templateLanguage);

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Failures are reported through notifyFailure under the action name, not to the
                // passed callback directly; the callback only decides whether a failure is
                // reported at all.
                if (response != null && callback != null && response.getError() != null) {
                    notifyFailure("action_get_provider_info", response.getError());
                }
            }
        };

        BluePostBoxTask task = new BluePostBoxTask(actionRequestProviderInfo, backgroundExecutor);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Forces the next getDefaultProvider call to query the repository.
     */
    private void clearDefaultProvider() {
        defaultProvider = null;
    }

    /**
     * The first call queries the repository, and later calls return the cached provider until
     * clearDefaultProvider runs. A null result is not cached, so the repository is queried again
     * on the next call.
     */
    public Provider getDefaultProvider() throws BluePostBoxError {
        checkSDKInitialization();

        if (defaultProvider == null) {
            defaultProvider = ProviderRepository.getRepository().findActive();
        } else {
            LoggingUtil.debug(TAG, ".getDefaultProvider() returned from cache");
        }

        return defaultProvider;
    }

    /**
     * Get provider object by provider id
     * @param providerId
     * @return
     * @throws BluePostBoxError
     */
    public Provider getProviderById(String providerId) throws BluePostBoxError {
        // The parameter is checked before SDK initialization, so an empty ID fails even when the
        // SDK is not ready.
        if (! DefaultChecks.checkNotEmpty(null, new String[]{providerId})) {
            throw BluePostBoxError.nullOrEmptyParameterError();
        }

        checkSDKInitialization();

        return ProviderRepository.getRepository().findByProviderId(providerId);
    }

    /**
     * Get provider info object by provider id and template language; requests it when missing or outdated.
     * @param providerId
     * @param templateLanguage
     * @param callback
     * @return
     */
    public BluePostBoxTask getProviderInfo(final String providerId, final String templateLanguage, final ProviderInfoCallback callback) {
        LoggingUtil.debug(TAG, ".getProviderInfo()");

        // When the check fails, no task starts and null is returned.
        if (! DefaultChecks.checkNotEmpty(callback, new String[]{providerId, templateLanguage})) {
            return null;
        }

        // The callback is registered before the duplicate check. A caller that joins a task
        // already running is therefore still answered when that task notifies under the same
        // action name.
        addCallback("action_get_provider_info", callback);

        BluePostBoxTask getProviderInfoTask = BluePostBoxTask.getTaskByID("action_get_provider_info");
        if (getProviderInfoTask != null) {
            return getProviderInfoTask;
        }

        BluePostBoxTask task = new BluePostBoxTask(
                "action_get_provider_info", new IBEProviderInfo() {
            public ProviderInfo loadProviderInfo() {
                if (!checkSDKInitialization()) {
                    return null;
                }

                ProviderInfo providerInfo = ProviderInfoDao.getDaoInstance().findByProviderIdAndLanguage(providerId, templateLanguage);
                // the stored info comes with its stored registrations, as the server's answer does
                if (providerInfo != null) {
                    providerInfo.setSupportedRegistrations(new ArrayList<>(RegistrationDao.getInstance().findRegistrations(providerId, templateLanguage).values()));
                }
                return providerInfo;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return loadProviderInfo();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<ProviderInfo> response) {
                // A load error is not passed on; it triggers a request to the server instead.
                if (response.getError() != null) {
                    requestProviderInfo(providerId, templateLanguage, callback);
                    return;
                }

                ProviderInfo providerInfo = response.getBody();

                // Stored info counts as outdated once its last update time plus
                // PROVIDERS_REFRESH_TIME lies before now. For example, with a refresh time of 1000
                // ms, info updated at 5000 is served at 5900 but requested again at 6100.
                if (providerInfo == null || providerInfo.getLastUpdateTime() + Constants.PROVIDERS_REFRESH_TIME < System.currentTimeMillis()) {
                    requestProviderInfo(providerId, templateLanguage, callback);
                } else {
                    ish.de.ibm.com.bluepostboxsdk.client.Response<ProviderInfo> providerInfoResponse =
                            new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
                    providerInfoResponse.setBody(providerInfo);

                    notifySuccess("action_get_provider_info", providerInfoResponse);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Notify listener on message arrival
     * @param response
     */
    @Override
    public void onProviderInfoReceived(BluePostBoxTaskResponse<ProviderInfo> response) {
        // Any provider-info answer, success or failure, drops the cached default provider.
        clearDefaultProvider();
        // A response with a body counts as success even if it also carries an error; a response
        // with neither is ignored.
        if (response.getBody() != null) {
            ProviderInfo providerInfo = response.getBody();
            ish.de.ibm.com.bluepostboxsdk.client.Response<ProviderInfo> providerInfoResponse =
                    new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
            providerInfoResponse.setBody(response.getBody());

            notifySuccess("action_get_provider_info", providerInfoResponse);
        } else if (response.getError() != null) {
                LoggingUtil.error(TAG, ".messageArrived() Exception occurred when processing providerInfo response. Message: "
                        + response.getError().getMessage());

            notifyFailure("action_get_provider_info", response.getError());
        }
    }

    /**
     * Get provider objects; requests the providers list when none are stored
     * @param callback
     */
    public void getProviders(ProvidersCallback callback) {
        providersCallback = callback;

        IBEProviders ibe = new IBEProviders() {
                public List<Provider> loadProviders() {
                    if (! checkSDKInitialization()) {
                        return null;
                    }

                    return ProviderRepository.getRepository().findAllNotDeleted();
                }
                @Override
                public Object executeInBackground() throws Exception {
                    return loadProviders();
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse<List<Provider>> response) {
                    // Reached on error as well; the body is then examined as is, and a null body
                    // leads to the server request below.
                    List<Provider> providersList = response.getBody();

                    // Only a missing or empty local list goes to the server. The answer then
                    // arrives through onProvidersListReceived and providersCallback, and callback
                    // is used directly only for failures of that request.
                    if (providersList == null || providersList.isEmpty()) {
                        requestProvidersList(callback);
                    } else {
                        // Stored providers are returned at once without checking their age; within
                        // this class, age checks happen only in refreshProvidersIfNeeded.
                        if (callback != null) {
                            ish.de.ibm.com.bluepostboxsdk.client.Response<List<Provider>> providersResponse =
                                    new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
                            providersResponse.setBody(providersList);

                            callback.onSuccess(providersResponse);
                        }
                    }
                }
            };

        // Unlike the other lookups, this method returns no task handle to the caller.
        BluePostBoxTask getProvidersTask = new BluePostBoxTask("action_get_providers", ibe);
        getProvidersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public BluePostBoxTask getProvidersByIds(final List<String> providerIds, final ProvidersCallback callback) {
        BluePostBoxTask task = new BluePostBoxTask("action_get_providers_by_ids", new IBEProviders() {
            public List<Provider> loadProvidersByIds() {
                if (! checkSDKInitialization()) {
                    return null;
                }

                // The empty check runs inside the background task, so a null or empty list ends
                // the task with an error that reaches callback.onFailure, not with an exception on
                // the caller's thread.
                if (CollectionUtils.isNullOrEmpty(providerIds)) {
                    throw BluePostBoxError.nullOrEmptyParameterError();
                }

                return ProviderRepository.getRepository().findByIds(providerIds);
            }
            @Override
            public Object executeInBackground() throws Exception {
                return loadProvidersByIds();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Provider>> response) {
                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                    return;
                }

                ish.de.ibm.com.bluepostboxsdk.client.Response<List<Provider>> providersResponse =
                        new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
                providersResponse.setBody(response.getBody());

                callback.onSuccess(providersResponse);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    public BluePostBoxTask getProvidersWithMessages(final ProvidersCallback callback) {
        BluePostBoxTask task = new BluePostBoxTask("action_get_providers_with_messages", new IBEProviders() {
            public List<Provider> loadProvidersWithMessages() {
                if (!checkSDKInitialization()) {
                    return null;
                }

                // Loads whatever findAllDeleted returns.
                return ProviderRepository.getRepository().findAllDeleted();
            }

            @Override
            public Object executeInBackground() throws Exception {
                return loadProvidersWithMessages();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Provider>> response) {
                // An error goes to onFailure; otherwise the body is passed on as is, even when
                // null or empty.
                if (response != null && response.getError() != null && callback != null) {
                    callback.onFailure(response.getError());
                    return;
                }

                if (response != null && callback != null) {
                    ish.de.ibm.com.bluepostboxsdk.client.Response<List<Provider>> providersResponse =
                            new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
                    providersResponse.setBody(response.getBody());

                    callback.onSuccess(providersResponse);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Runs synchronously on the caller's thread and skips the SDK initialization check that the
     * other lookups make.
     */
    public List<Provider> getProvidersWithRegistrations() {
        return ProviderRepository.getRepository().findAllSorted();
    }

    /**
     * Notify listener that providers object has arrived
     * @param response
     */
    @Override
    public void onProvidersListReceived(BluePostBoxTaskResponse<List<Provider>> response) {
        // A pending refresh consumes this answer and resets the flag; with no callback registered,
        // the flag is reset too.
        if (providersCallback == null || providersRefreshPending) {
            providersRefreshPending = false;
            return;
        }

        ish.de.ibm.com.bluepostboxsdk.client.Response<List<Provider>> providersResponse = null;
        // A body takes priority over an error; a response with neither is dropped without calling
        // the callback.
        if (response.getBody() != null) {
            providersResponse = new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
            providersResponse.setBody(response.getBody());
            providersCallback.onSuccess(providersResponse);
        } else if (response.getError() != null) {
            LoggingUtil.error(TAG, ".messageArrived() Exception occurred when processing providers response. Message: "
                    + response.getError().getMessage());

            providersCallback.onFailure(response.getError());
        }
    }

    /**
     * Refresh providers object if providers refresh time expires
     */
    public void refreshProvidersIfNeeded() {
        LoggingUtil.debug(TAG, ".refreshProvidersIfNeeded() entered");

        long providersLastUpdateTime = SharedPreferencesUtil.getInstance().getProvidersLastUpdateTime();
        // A stored last update time of 0 skips the refresh. Otherwise the refresh runs only once
        // the refresh time has passed: with a refresh time of 1000 ms and a last update at 5000, a
        // call at 5500 returns early while a call at 6500 continues.
        if (providersLastUpdateTime == 0 ||
                providersLastUpdateTime + Constants.PROVIDERS_REFRESH_TIME > System.currentTimeMillis()) {
            return;
        }

        // The flag is set before the request starts, so the answer to this refresh is kept away
        // from providersCallback.
        providersRefreshPending = true;
        requestProvidersList(null);

        // Stale provider info is refreshed in a separate task, independent of the list request.
        refreshProvidersInfoIfNeeded();
    }

    private static class InstanceHolder {
        private static final ProviderBridge INSTANCE = new ProviderBridge();
    }
}
