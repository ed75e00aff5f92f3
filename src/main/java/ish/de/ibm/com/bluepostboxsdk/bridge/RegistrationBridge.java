/*
 * Exposes the SDK's registration operations as tasks run on AsyncTask.THREAD_POOL_EXECUTOR:
 * syncing, querying, registering, verifying, resending codes, removing failed registrations and
 * deregistering. It also offers a few blocking lookups. In each task, executeInBackground calls
 * compute, which gates on the BridgeBase checks and delegates to RegisterManager or a DAO.
 * onReceiveResult then passes either the response's error or its body, wrapped in a Response, to
 * the caller's callback. Results that arrive later through the four listener interfaces go to
 * callbacks stored on the singleton. A generation counter guards the cached default registration
 * against stale writes.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.validation.RegistrationChecks;
import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationTemplateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.SupportedRegistrationsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEBoolean;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatuses;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationTemplateMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationsMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEString;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderTable;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationDao;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;
import ish.de.ibm.com.bluepostboxsdk.network.IDeregisterResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IMigrationResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IRegisterResendVerificationCodeResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IRegisterResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregisterResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Single shared instance that both starts registration tasks and implements the deregister,
 * migration, resend-code and register listener interfaces, forwarding each received response to
 * the callback held in the matching field.
 */
public class RegistrationBridge extends BridgeBase implements IDeregisterResponseReceived, IMigrationResponseReceived, IRegisterResendVerificationCodeResponseReceived, IRegisterResponseReceived
{
    /**
     * Log tag passed to every LoggingUtil call in this class.
     */
    public static final String TAG = RegistrationBridge.class.getSimpleName();

    /**
     * Completed registration status of the first stored provider, as saved by
     * fetchDefaultRegistration; null before the first completed lookup and after every
     * clearDefaultRegistrationCache call.
     */
    private RegistrationStatus defaultRegistrationCache;
    /**
     * Incremented on each clear; fetchDefaultRegistration snapshots it before its database lookup
     * and writes the cache only if it is still equal, and volatile makes that unlocked snapshot
     * see the latest increment.
     */
    private volatile int defaultRegistrationGeneration;
    /**
     * Receives register, migration and resend-code results delivered through the listener methods
     * and notifyRegistrationResult; while null, those results are dropped.
     */
    private RegistrationCallback registrationCallback;
    /**
     * Receives deregister responses in onDeregisterResponseReceived; the deregister method's own
     * callback only confirms that the request was sent.
     */
    private DeregisterCallback deregisterCallback;
    /**
     * Target of notifyGeneralInfoSuccess, which calls it with body "OK"; while null that call does
     * nothing.
     */
    private GeneralInfoCallback generalInfoCallback;


    /**
     * Holder class initialized on first access from getInstance, so the single instance is created
     * lazily under the JVM's class-initialization guarantee.
     */
    private static class SingletonHolder {
        private static final RegistrationBridge INSTANCE = new RegistrationBridge();
    }

    /**
     * Returns the same instance on every call.
     */
    synchronized public static RegistrationBridge getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Starts a registration sync unless the last successful one was recorded less than
     * PERMITTED_INTERVAL_BETWEEN_SYNCS milliseconds ago. It returns the started task, or null when
     * throttled. A throttled call still reports success with an empty body, so callers see
     * throttling and a finished sync the same way.
     */
    private BluePostBoxTask requestSynchronize(long PERMITTED_INTERVAL_BETWEEN_SYNCS, final GeneralInfoCallback callback) {
        /* Check time constraint */
        long synchronize_registration_last_time = SharedPreferencesUtil.getInstance().getSyncRequestLastTime();
        // A stored time of 0 means no sync was ever recorded, so the request goes ahead. Example:
        // last time 10000, interval 5000, now 12000 gives 15000 > 12000, so the call is rejected;
        // at now 15000 the sum is no longer greater and it proceeds.
        if ((synchronize_registration_last_time != 0) &&
            (synchronize_registration_last_time + PERMITTED_INTERVAL_BETWEEN_SYNCS > System.currentTimeMillis()))
        {
            LoggingUtil.debug(TAG, ".requestSynchronize() not allowed. Last request time too close.");
            if (callback != null) {
                Response<String> response = new Response<>();
                response.setBody("");
                callback.onSuccess(response);
            }
            return null;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_synchronize_register", new IBEBoolean()
        {
            public Boolean compute() throws Exception {
                Boolean outcome;

                // The checks short-circuit in order: initialization, then connectivity, then the
                // upgrade requirement. RegisterManager is asked to sync only when all pass;
                // otherwise the outcome is false.
                if ( checkSDKInitialization() &&
                     checkInternetAndMqttConnection() &&
                     !throwIfUpgradeRequired() )
                {
                    outcome = RegisterManager.getInstance().requestSynchronize();
                }
                else {
                    outcome = false;
                }
                return outcome;
            }


            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Boolean> result) {
                // Only a true outcome stores the current time, so a false or failed sync does not
                // open a new throttle window.
                if (result!=null && result.getBody()!=null && result.getBody()) {
                    SharedPreferencesUtil.getInstance().setSyncRequestLastTime(System.currentTimeMillis());
                }
                // The timestamp update above runs before this return, which is how callback-less
                // calls from synchronizeRegistrationWithDefaultTimeout still count toward the
                // throttle.
                if (callback == null) return;

                BluePostBoxError error = null;
                if (result!=null) error = result.getError();

                // The Boolean outcome is not passed on: any response without an error is reported
                // as success with an empty body.
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<String> response = new Response<>();
                    response.setBody("");
                    callback.onSuccess(response);
                }
            }
        });
        // Runs on the shared thread pool rather than AsyncTask's serial executor, so tasks started
        // by this class can overlap.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }


    /**
     * This method is responsible of:
     * - getting data for registration by using the passed id
     * - setting it into the registration status object
     * @param status the registration status.
     * @return the modified registration status.
     */
    private RegistrationStatus attachRegistration(RegistrationStatus status)
    {
        // Leaves the status untouched when it is null or its registration id is zero or negative;
        // otherwise it mutates the given object and returns that same reference.
        if(status != null) {
            if (status.getRegistrationId()>0) {
                status.setRegistration(RegistrationStore.getInstance().findById(status.getRegistrationId()));
            }
        }
        return status;
    }


    /**
     * Attaches registrations to each status in place and returns the same list; a null or empty
     * input yields null rather than an empty list.
     */
    private List<RegistrationStatus> attachRegistrations(List<RegistrationStatus> statusList)
    {
        List<RegistrationStatus> modifiedList;

        if (CollectionUtils.isNullOrEmpty(statusList)) {
            modifiedList = null;
        }
        else {
            for (RegistrationStatus status : statusList) {
                attachRegistration(status);
            }
            modifiedList = statusList;
        }
        return modifiedList;
    }


    /**
     * This methods is responsible for:
     * - fetching provider information
     * - getting and preparing all supported registrations regarding
     *   the id and the template language of the provider
     * @param id the provider id.
     * @param lang the provider language.
     * @param callback the result callback.
     */
    private void fetchSupportedRegistrations(final String id, final String lang, final SupportedRegistrationsCallback callback)
    {
        // Fallback used by getSupportedRegistrations. It fetches provider info first, then queries
        // registrations with the info's template language instead of the caller's language code.
        ProviderBridge.getInstance().getProviderInfo(id, lang, new ProviderInfoCallback()
        {
            @Override
            public void onSuccess(Response<ProviderInfo> response)
            {
                Map<Integer,Registration> result = RegistrationDao.getInstance().
                                                   findRegistrations(id, response.getBody().getTemplateLanguage());
                // When the DAO returns null, neither callback method is called for this request.
                if ( (result != null) &&
                     (callback != null) )
                {
                    Response<Map<Integer,Registration>> mapResponse = new Response<>();
                    mapResponse.setBody(result);
                    callback.onSuccess(mapResponse);
                }
            }
            @Override
            public void onFailure(BluePostBoxError error) {
                if (callback!=null) {
                    callback.onFailure(error);
                }
            }
        });
    }


    @SuppressWarnings("SameParameterValue")
    private RegistrationStatus findRegistrationByProviderId(String providerID)
    {
        // The provider id is first matched as a deregister correlation id, and the plain
        // provider-id lookup runs only when that finds nothing, so a status found by the first
        // query takes precedence.
        RegistrationStatus status = RegistrationStatusDao.getInstance().findByDeregisterCorrelationId(providerID);
        if (status == null) {
            status = RegistrationStatusDao.getInstance().findByProviderId(providerID);
        }
        return status;
    }


    /**
     * Requests the synchronization of registrations.
     * @param callback callback providing the result.
     */
    public BluePostBoxTask synchronizeRegistration(GeneralInfoCallback callback)
    {
        // Uses the app-facing throttle interval; synchronizeRegistrationWithDefaultTimeout uses
        // Constants.SYNCHRONIZE_REGISTRATION_TIMEOUT instead.
        return requestSynchronize(Constants.SYNCHRONIZE_REGISTRATION_TIMEOUT_BY_APP, callback);
    }


    public BluePostBoxTask getExistingRegistrations(final RegistrationStatusCallback callback)
    throws BluePostBoxError
    {
        BluePostBoxTask result;
        // Fixed task id: while a task with this id is found, the call returns that task, and this
        // call's callback is not attached to it.
        final String taskId = StrUtils.getString("action_get_existing_registrations");

        if ((result = BluePostBoxTask.getTaskByID(taskId))!=null) return result;

        result = new BluePostBoxTask(taskId, new IBERegistrationStatuses()
        {
            public List<RegistrationStatus> compute() {
                checkSDKInitialization();

                // Statuses come from RegisterManager with their registrations attached; an empty
                // list turns into a null body through attachRegistrations.
                return attachRegistrations(RegisterManager.getInstance().getExistingRegistrations());
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<RegistrationStatus>> result) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (result!=null) error = result.getError();

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<List<RegistrationStatus>> response = new Response<>();
                    response.setBody(result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Gets the registration for the given provider and language code.
     * @param providerId Represents the id of the provider you wish to register with.
     * @param languageCode Represents the language code used for documents shared between receiver and provider
     * @param callback   The callback object that contains 2 methods one for success and one for failure.
     *                   Depending on the processing status one of these methods is called.
     *
     * In case of success, the body of the response is null if no matching registration was found,
     * otherwise it maps the registration id to the found {@code Registration}.
     */

    public BluePostBoxTask getRegistration(final String providerId, final int languageCode, final SupportedRegistrationsCallback callback)
    {
        // Returns null without starting a task when RegistrationChecks rejects the callback and
        // provider id.
        if (!RegistrationChecks.checkNotEmpty(callback,providerId)) return null;

        // The task id is built from the provider id and language code; no running task is looked
        // up here, so every call starts its own task.
        final String taskId = StrUtils.getString("action_get_registration_", providerId, "_", languageCode);
        BluePostBoxTask result;
        result = new BluePostBoxTask(taskId, new IBERegistrationsMap()
        {
            public Map<Integer, Registration> compute() throws Exception {
                if (!checkSDKInitialization()) return null;

                Map<Integer, Registration> returnedRegistrations = null;
                // Produces a single-entry map keyed by the registration's own id, or null when
                // nothing matches or the initialization check returned false.
                Registration returnedRegistration = RegistrationDao.getInstance().findRegistration(providerId, languageCode);
                if (returnedRegistration!=null)
                {
                    returnedRegistrations = new HashMap<>();
                    returnedRegistrations.put(returnedRegistration.getRegistrationID(), returnedRegistration);
                }
                return returnedRegistrations;
            }

            @Override
            public Object executeInBackground() throws Exception {return compute();}

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<Integer,Registration>> response)
            {
                if (callback==null) return;

                BluePostBoxError error = null;
                if (response!=null) error = response.getError();

                if (error != null) {
                    callback.onFailure(error);
                }
                else
                {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    Response<Map<Integer,Registration>> r = new Response<>();
                    r.setBody(response.getBody());
                    callback.onSuccess(r);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Get registration by correlation id.
     * @param correlationId represents the correlation id related to the registration.
     * @param callback the callback object containing the registration.
     */
    public BluePostBoxTask getRegistrationByCorrelationId(final String correlationId, final RegistrationCallback callback)
    throws BluePostBoxError
    {
        // The check gets the callback and the correlation id; a rejection ends the call with null
        // and no task.
        if (!RegistrationChecks.checkNotEmpty(callback,correlationId)) return null;

        BluePostBoxTask result;
        // The id is built from the callback object, not the correlation id, so the reuse check
        // below depends on which callback is passed.
        final String taskId = StrUtils.getString("action_get_registration_by_correlation_id", callback);

        // An existing task with this id is returned as is, without a new lookup and without this
        // call's callback.
        if ((result = BluePostBoxTask.getTaskByID(taskId))!=null) return result;

        result = new BluePostBoxTask(taskId, new IBERegistrationStatus()
        {
            public RegistrationStatus compute() throws BluePostBoxError {
                if (!checkSDKInitialization()) return null;

                // RegisterManager resolves the status, and its registration is attached before it
                // is returned.
                RegistrationStatus status = RegisterManager.getInstance().getRegistrationStatusByCorrelationId(correlationId);
                return attachRegistration(status);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> result) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (result!=null) {
                    error = result.getError();
                }

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<RegistrationStatus> response = new Response<>();
                    response.setBody(result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Get all registrations for provider.
     * @param providerId represents the id for which the registration should be returned.
     * @param callback the callback object containing the registration.
     */

    public BluePostBoxTask getRegistrationsForProvider(final String providerId, final RegistrationStatusCallback callback)
    {
        // Returns null before any callback registration or task when the callback or provider id
        // is rejected.
        if (!RegistrationChecks.checkNotEmpty(callback,providerId)) return null;

        BluePostBoxTask result;
        final String taskId = StrUtils.getString("action_get_registrations_for_provider_", providerId);
        // The callback is stored under the task id before the reuse check, so it is recorded even
        // when the next line returns an already running task.
        addCallback(taskId, (BaseBluePostBoxCallback) callback);

        if ((result = BluePostBoxTask.getTaskByID(taskId))!=null) return result;

        result = new BluePostBoxTask(taskId, new IBERegistrationStatuses()
        {
            public List<RegistrationStatus> compute() throws Exception
            {
                if (!checkSDKInitialization()) return null;

                // Statuses are read from the local status table for this provider, not from
                // RegisterManager.
                List<RegistrationStatus> statusList = RegistrationStatusDao.getInstance().findAllByProviderId(providerId);

                statusList = attachRegistrations(statusList);

                /*
                 * If there is no registration/registrationStatus on local db for
                 * current provider, then create one RegistrationStatus for 'NotRegistered'
                 */
                if (CollectionUtils.isNullOrEmpty(statusList)) {
                    statusList = new ArrayList<>(1);
                    // The placeholder carries only its step; no registration is attached, so
                    // callers must not expect one.
                    RegistrationStatus notRegisteredStatus = new RegistrationStatus();
                    notRegisteredStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.NotRegistered);
                    statusList.add(notRegisteredStatus);
                }
                return statusList;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<RegistrationStatus>> response) {
                // Results go through BridgeBase's notifyFailure and notifySuccess, keyed by the
                // task id, rather than directly to the callback captured by this method.
                if (response.getError() != null) {
                    notifyFailure(taskId, response.getError());
                }
                else
                {
                    Response<List<RegistrationStatus>> r = new Response<>();
                    r.setBody(response.getBody());
                    notifySuccess(taskId, r);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Get registration by provider ID and client ID.
     * @param providerId represents the id for which the registration should be returned.
     * @param clientId represents the client id for with the provider is associated.
     * @param callback the callback object containing the registration.
     */
    public BluePostBoxTask getRegistrationByProviderAndClientIds(final String providerId, final String clientId, final RegistrationCallback callback)
    { 
        // Both ids and the callback are validated together; a rejection returns null.
        if (!RegistrationChecks.checkNotEmpty(callback,providerId,clientId)) return null;

        BluePostBoxTask result;
        // As in getRegistrationByCorrelationId, the id comes from the callback object, so reuse
        // depends on the callback and not on the two ids.
        final String taskId = StrUtils.getString("action_get_registration_by_provider_and_client_ids", callback);

        if ((result = BluePostBoxTask.getTaskByID(taskId)) != null) return result;

        result = new BluePostBoxTask(taskId, new IBERegistrationStatus()
        {
            public RegistrationStatus compute() throws BluePostBoxError {
                if (!checkSDKInitialization()) return null;

                // Delegates to RegisterManager and attaches the registration to the returned
                // status.
                RegistrationStatus status = RegisterManager.getInstance().getRegistrationStatusByProviderIdAndClientId(providerId, clientId);
                return attachRegistration(status);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> response) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if(response!=null) {
                    error = response.getError();
                }

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<RegistrationStatus> result = new Response<>();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Looks up supported registrations locally first and falls back to fetchSupportedRegistrations
     * whenever the local step yields a null body.
     */
    public BluePostBoxTask getSupportedRegistrations(final String providerId, final String languageCode, final SupportedRegistrationsCallback callback)
    {
        if (!RegistrationChecks.checkNotEmpty(callback,providerId)) return null;

        BluePostBoxTask result;
        // Task id from provider id and language code; there is no reuse check, so each call runs
        // its own task.
        final String taskId = StrUtils.getString("action_get_supported_registrations_",
                providerId, "_",languageCode);

        result = new BluePostBoxTask(taskId, new IBERegistrationsMap()
        {
            public Map<Integer, Registration> compute() throws Exception
            {
                boolean isLanguageSupported;
                if (!checkSDKInitialization()) return null;

                // The language counts as supported only when provider info exists for this exact
                // provider and language pair. Otherwise compute returns null, and that null
                // triggers the fallback in onReceiveResult.
                isLanguageSupported = ProviderInfoDao.getDaoInstance().findByProviderIdAndLanguage(providerId,languageCode)!=null;

                if (!isLanguageSupported) return null;

                return RegistrationDao.getInstance().findRegistrations(providerId, languageCode);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<Integer, Registration>> response)
            {
                if (callback==null) return;

                BluePostBoxError error = null;
                if (response!=null) error = response.getError();

                if (error != null) {
                    callback.onFailure(error);
                }
                else if ( (response!=null) &&
                          (response.getBody()!=null) )
                {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    Response<Map<Integer,Registration>> r = new Response<>();
                    r.setBody(response.getBody());
                    callback.onSuccess(r);
                }
                else {
                    // Fallback path: reports through the same callback after fetching provider
                    // info, so success here can come from the template language instead of
                    // languageCode.
                    RegistrationBridge.this.fetchSupportedRegistrations(providerId, languageCode, callback);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Retrieves necessary information related to step one templates.
     * @param registrationIds represents the registrations template types.
     * @param callback the callback containing templates for requested registrations.
     */

    public BluePostBoxTask getRegistrationStepOneTemplates(final List<Integer> registrationIds, final RegistrationTemplateCallback callback)
    {
        // A list rejected by RegistrationChecks ends the call with null before a task is created.
        if (!RegistrationChecks.validateIdList(callback,registrationIds)) return null;

        BluePostBoxTask result;
        // The id includes the list's hashCode, which depends on order. Example: [1, 2] gives
        // 31*(31+1)+2 = 994, while [2, 1] gives 31*(31+2)+1 = 1024, so equal lists share an id and
        // reordered ones do not.
        final String taskId = StrUtils.getString("action_get_registration_step_one_templates",
                                                 registrationIds.hashCode());

        result = new BluePostBoxTask(taskId, new IBERegistrationTemplateMap()
        {
            public Map<Integer, RegistrationTemplate> compute() throws Exception {
                if (!checkSDKInitialization()) return null;

                // Returns a map from registration id to its template for the requested ids, as
                // produced by the DAO.
                return RegistrationDao.getInstance().findTemplatesByRegistrationIds(registrationIds);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<Integer, RegistrationTemplate>> response) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if(response!=null) {
                    error = response.getError();
                }

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<Map<Integer,RegistrationTemplate>> result = new Response<>();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Gets current registration status by identifying provider using its 'providerId' and 'clientId'
     * and by using {@link RegisterManager#getInstance()} to perform fetching of the required registration details.
     * @param providerId Represents provider ID for which registration status is requested.
     * @param clientId Represents client ID used by the provider.
     * @return {@link RegistrationStatus}
     */
    @Deprecated
    public RegistrationStatus getRegistrationStatusDeprecated(String providerId, String clientId)
    {
        // Blocking variant: runs on the caller's thread and passes no callback to the check;
        // either id being rejected yields null.
        if (!RegistrationChecks.checkNotEmpty(null,providerId, clientId)) return null;

        RegistrationStatus status = RegisterManager.getInstance().getRegistrationStatusByProviderIdAndClientId(providerId, clientId);
        return attachRegistration(status);
    }


    /**
     * Replaces any previous deregister listener; passing null stops delivery of deregister
     * responses.
     */
    public void setDeregisterCallback(DeregisterCallback deregisterCallback) {
        this.deregisterCallback = deregisterCallback;
    }


    /**
     * Reports whether the provider table has any provider; it returns no task, so callers cannot
     * track or reuse it.
     */
    public void checkMultipleRegistrationsSupport(final GeneralBooleanCallback callback)
    {
        BluePostBoxTask task = new BluePostBoxTask("action_supports_multiple_registrations", new IBEBoolean()
        {
            public Boolean compute() throws Exception
            {
                // A false initialization check produces a null body, which reaches the callback as
                // a success with null.
                if (!checkSDKInitialization()) return null;

                return ProviderTable.getInstance().hasProviders();
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Boolean> response) {
                // Failure is reported only when there is both an error and a callback; every other
                // case with a callback reports success with the Boolean body.
                if (    (response!=null) &&
                        (response.getError()!=null) &&
                        (callback != null))
                {
                    callback.onFailure(response.getError());
                    return;
                }

                if (callback != null) {
                    Response<Boolean> r = new Response<>();
                    r.setBody(response.getBody());
                    callback.onSuccess(r);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Set global registration callback.
     * @param callback represents the callback.
     */
    public void setRegistrationCallback(RegistrationCallback callback) {
        // Replaces the single global registration listener; only the most recently set callback
        // receives later results.
        registrationCallback = callback;
    }


    /**
     * Notifies registration result.
     * @param data represents the registration status object.
     */
    public void notifyRegistrationResult(BluePostBoxTaskResponse<RegistrationStatus> data)
    {
        // Does nothing when no global callback is set. Otherwise data must be non-null, because
        // its error is read without a check.
        if (    (registrationCallback != null))
        {
            if (data.getError() != null) {
                registrationCallback.onFailure(data.getError());
            }
            else
            {
                Response<RegistrationStatus> response = new Response<>();
                response.setBody(data.getBody());
                registrationCallback.onSuccess(response);
            }
        }
    }


    /**
     * Starts one registration step with a stored provider; it returns no task, and its callback
     * receives only this step's immediate outcome.
     */
    public void register(final String providerId, final int languageCode, final int step, final RegistrationData data, final RegistrationRequestCallback callback)
    {
        if (!RegistrationChecks.checkRegistrationRequest(providerId,data,callback)) return;

        // At most one registration per provider id: while a task with this id exists, further
        // calls return silently and their callback is never invoked.
        String taskId = StrUtils.getString("action_register_with_provider_", providerId);

        if (BluePostBoxTask.containsTask(taskId)) return;

        BluePostBoxTask task = new BluePostBoxTask(taskId, new IBERegistrationStatus()
        {
            public RegistrationStatus compute() throws Exception
            {
                RegistrationStatus outcome;
                if ( checkSDKInitialization() &&
                     checkInternetAndMqttConnection() &&
                     !throwIfUpgradeRequired() )
                {
                    // The provider must already be stored locally; an unknown id throws an
                    // item-not-found error from the background step.
                    Provider p = ProviderRepository.getRepository().findByProviderId(providerId);
                    if (p==null) throw BluePostBoxError.itemNotFoundError(providerId);

                    // The provider object, language, step and caller data go to RegisterManager,
                    // whose returned status becomes the response body.
                    outcome = RegisterManager.getInstance().registerWithProvider(p, languageCode, step, data);
                }
                else {
                    outcome = null;
                }
                return outcome;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> response) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (response!=null) error = response.getError();

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<RegistrationStatus> result = new Response<>();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Verifies new or existing registration by using passed registration details and
     * by using {@link RegisterManager#getInstance()} to perform fetching of the required registration status.
     * @param providerId Represents the id of the provider you wish to register with.
     * @param step Represents the step of registration step.
     * @param language Represents the language code used for documents shared between receiver and provider
     * @param data {@link RegistrationData} object.
     */
    public void verifyRegistration(final String providerId, final int step, final int language,
            final RegistrationData data, final VerifyRegistrationRequestCallback callback)
    {
        // The task id is fixed, so only one verification runs at a time across all providers. This
        // check precedes argument validation, so a duplicate call is dropped even if its arguments
        // are invalid.
        if (BluePostBoxTask.containsTask("action_verify_registration")) {
            LoggingUtil.warn(TAG, ".verifyRegistration() ALREADY IN PROGRESS");
            return;
        }
        if (!RegistrationChecks.validateVerificationArguments(callback,providerId,step,language)) return;

        BluePostBoxTask task = new BluePostBoxTask("action_verify_registration", new IBERegistrationStatus()
        {
            public RegistrationStatus compute() throws Exception
            {
                RegistrationStatus outcome;

                if ( checkSDKInitialization() &&
                     checkInternetAndMqttConnection() &&
                     !throwIfUpgradeRequired() )
                {
                    // Same three-check gate as register; when any check fails, the outcome is null
                    // and is delivered as a success with a null body.
                    outcome = RegisterManager.getInstance().verifyRegistration(providerId, step, language, data);
                }
                else {
                    outcome = null;
                }
                return outcome;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> response) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (response!=null) error = response.getError();

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<RegistrationStatus> result = new Response<>();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void requestResendVerificationCode(final String providerId, final RegistrationRequestCallback callback)
    {
        if (!RegistrationChecks.checkNotEmpty(callback,providerId)) return;

        // The task id includes the provider id, and no duplicate check is made, so repeated calls
        // each start a resend task.
        BluePostBoxTask task = new BluePostBoxTask(StrUtils.getString("action_request_resend_register_verification_code", providerId), new IBERegistrationStatus()
        {
            public RegistrationStatus compute() throws Exception
            {
                RegistrationStatus outcome;

                if ( checkSDKInitialization() &&
                     checkInternetAndMqttConnection() &&
                     !throwIfUpgradeRequired() )
                {
                    // The provider id is passed as the correlation id for the status lookup, and
                    // the status gets its registration attached before RegisterManager is asked to
                    // resend.
                    RegistrationStatus rs = RegistrationStatusDao.getInstance().getRegistrationStatusByCorrelationId(providerId);
                    RegistrationBridge.this.attachRegistration(rs);
                    outcome = RegisterManager.getInstance().requestResendVerificationCode(rs);
                }
                else {
                    outcome = null;
                }
                return outcome;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> response) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (response!=null) error = response.getError();

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<RegistrationStatus> result = new Response<>();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void removeFailedRegistration(final String providerId, final RemoveRegistrationCallback callback)
    {
        if (!RegistrationChecks.checkNotEmpty(callback,providerId)) return;

        // The task id includes the provider id, but no running task is checked, so each call
        // starts a removal.
        String taskId = StrUtils.getString("action_delete_registration_", providerId);
        BluePostBoxTask task = new BluePostBoxTask(taskId, new IBackgroundExecutor()
        {
            @Override
            public Object executeInBackground() throws Exception
            {
                if (!checkSDKInitialization()) return null;

                // The background step returns no value; only an error set on the response changes
                // what the callback sees.
                RegisterManager.getInstance().requestRemoveFailedRegistration(providerId);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse pResponse) {
                if (    (pResponse!=null) &&
                        (pResponse.getError()!=null) &&
                        (callback != null))
                {
                    callback.onFailure(pResponse.getError());
                    return;
                }

                if (callback != null) {
                    Response<String> result = new Response<>();
                    // Fixed confirmation text as the body; callers should rely on onSuccess being
                    // called, not on parsing this string.
                    result.setBody("Failed registration successfully removed!");
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Requests deregistration with a provider.
     * Creates and sends deregister messages using {@link RegisterManager#getInstance()}.
     * @param providerId Represents the id of the provider you wish to deregister.
     * @param credentialName Represents the credential name passed on with the deregistration request.
     * @param deregistrationReason Represents the reason of the deregistration.
     */
    public void deregister(final String providerId, final String credentialName, final String deregistrationReason, final DeregisterRequestCallback callback)
    {
        // The callback and all three strings are validated together before any task is created.
        if (!RegistrationChecks.checkNotEmpty(callback,providerId,credentialName,deregistrationReason)) return;

        BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor()
        {
            @Override
            public Object executeInBackground() throws Exception
            {
                if ( checkSDKInitialization() &&
                     checkInternetAndMqttConnection() &&
                     !throwIfUpgradeRequired() )
                {
                    // RegisterManager takes the reason before the credential name, the reverse of
                    // this method's parameter order.
                    RegisterManager.getInstance().requestDeregistration(providerId, deregistrationReason, credentialName);
                }
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse pResponse) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (pResponse!=null) error = pResponse.getError();

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    // Success only means the request was handed off. The deregistration outcome
                    // reaches the callback set by setDeregisterCallback via
                    // onDeregisterResponseReceived.
                    Response<String> result = new Response<>();
                    result.setBody("Request successfully sent!");
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Gives list of all the completed registrations.
     *
     * @param callback - callback object that has 2 methods namely onSuccess & onFailure with {@link RegistrationStatusCallback}.
     *                 - onFailure() method is called with valid {@link BluePostBoxError} on failure in retrieving the registrations.
     *
     */
    public BluePostBoxTask getCompletedRegistrations(final RegistrationStatusCallback callback)
    {
        BluePostBoxTask result;
        // Fixed task id: while that task exists, callers get it back and their own callback is not
        // attached.
        final String taskId = StrUtils.getString("action_get_completed_registrations");

        if ((result = BluePostBoxTask.getTaskByID(taskId))!=null) return result;

        result = new BluePostBoxTask(taskId, new IBERegistrationStatuses()
        {
            public List<RegistrationStatus> compute() throws Exception {
                checkSDKInitialization();
                // Unlike getExistingRegistrations, these completed statuses are returned without
                // their registrations attached.
                return RegistrationStatusDao.getInstance().findAllCompleted();
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<RegistrationStatus>> result) {
                if (callback == null) return;

                BluePostBoxError error = null;
                if (result!=null) error = result.getError();

                if (error != null) {
                    callback.onFailure(error);
                } else {
                    Response<List<RegistrationStatus>> response = new Response<>();
                    response.setBody(result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }


    /**
     * Gives history of all the registrations made by the user for a provider having
     * the passed provider id.
     * @param providerId - provider's id whose registration history has to be found.
     * @param callback - callback object that has 2 methods namely onSuccess & onFailure with {@link RegistrationStatusCallback}.
     *                 - onFailure() method is called with valid {@link BluePostBoxError} on failure in retrieving the registration
     *                   history for a provider.
     *
     */
    public BluePostBoxTask getRegistrationHistory(final String providerId, final RegistrationStatusCallback callback)
    {
        if (!RegistrationChecks.checkNotEmpty(callback,providerId)) return null;

        // The task id includes the provider id; no reuse check is done, so concurrent calls for
        // the same provider each run a history query.
        BluePostBoxTask task = new BluePostBoxTask(StrUtils.getString("action_get_registration_history", providerId), new IBERegistrationStatuses()
        {
            public List<RegistrationStatus> compute() throws Exception
            {
                List<RegistrationStatus> outcome;
                if (checkSDKInitialization()) {
                    // History comes from HistoryRepository rather than the status DAO; a false
                    // initialization check yields a null body.
                    outcome = HistoryRepository.getInstance().getRegistrationStatuses(providerId);
                }
                else {
                    outcome = null;
                }
                return outcome;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<RegistrationStatus>> response) {
                if (    (response!=null) &&
                        (response.getError()!=null) &&
                        (callback != null))
                {
                    callback.onFailure(response.getError());
                    return;
                }

                if (callback != null) {
                    Response<List<RegistrationStatus>> result = new Response<>();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }


    /**
     * Gets current registration status by its correlation id.
     * @param correlationId Represents a correlation token that must be retrieved by calling {@link RegistrationStatus#getCorrelationId()}
     * @return {@link RegistrationStatus}
     */
    @Deprecated
    public RegistrationStatus getRegistrationStatusByCorrelationIdDeprecated(String correlationId)
    throws BluePostBoxError
    {
        // Blocking variant on the caller's thread; a rejected correlation id returns null and
        // nothing else is looked up.
        if (!RegistrationChecks.checkNotEmpty(null,correlationId)) return null;

        RegistrationStatus status = RegisterManager.getInstance().getRegistrationStatusByCorrelationId(correlationId);
        return attachRegistration(status);
    }


    public void clearDefaultRegistrationCache() {
        // Clears the cache and bumps the generation under the same lock fetchDefaultRegistration
        // takes to store, so a lookup started earlier cannot write its result back. Example: a
        // fetch snapshots generation 3, this call moves it to 4, and that fetch skips its store.
        synchronized (this) {
            defaultRegistrationCache = null;
            defaultRegistrationGeneration++;
        }
    }


    public void changeAppIdentifier(final GeneralInfoCallback callback)
    {
        // Returns silently, without calling the callback, while an identifier change is already
        // running.
        if (BluePostBoxTask.containsTask("action_change_app_identifier")) return;

        BluePostBoxTask task = new BluePostBoxTask("action_change_app_identifier", new IBEString()
        {
            public String compute() throws Exception
            {
                if ( checkSDKInitialization() &&
                     checkInternetAndMqttConnection() &&
                     !throwIfUpgradeRequired() )
                {
                    // RegisterManager performs the change only after the three checks pass; the
                    // step returns no value either way.
                    RegisterManager.getInstance().changeAppIdentifier();
                }
                return null;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return compute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<String> response) {
                if (callback == null) return;

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<String> result = new Response<>();
                    // The body is a fixed "OK" whenever no error is set, including when the checks
                    // stopped the change.
                    result.setBody("OK");
                    callback.onSuccess(result);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void getDefaultRegistration(final RegistrationCallback callback)
    {
        // A random suffix makes the id vary between calls, and there is no reuse check, so each
        // request runs its own lookup.
        String taskId = StrUtils.getString("action_get_default_registration" + (new Random().nextInt()) );
        BluePostBoxTask task = new BluePostBoxTask(taskId,
            new IBERegistrationStatus()
            {
                public RegistrationStatus compute() throws Exception
                {
                    // fetchDefaultRegistration may answer from the cache without touching the
                    // database.
                    return RegistrationBridge.this.fetchDefaultRegistration();
                }

                @Override
                public Object executeInBackground() throws Exception {
                    return compute();
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> response) {
                    if (callback == null) return;

                    BluePostBoxError error = null;
                    if (response!=null) error = response.getError();

                    if (error != null) {
                        callback.onFailure(error);
                    } else {
                        Response<RegistrationStatus> result = new Response<>();
                        result.setBody(response.getBody());
                        callback.onSuccess(result);
                    }
                }
            });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Package-private sync using the default interval and no callback; it returns null when
     * throttled.
     */
    BluePostBoxTask synchronizeRegistrationWithDefaultTimeout() {
        return requestSynchronize(Constants.SYNCHRONIZE_REGISTRATION_TIMEOUT, null);
    }


    public void setGeneralInfoCallback(GeneralInfoCallback callback)
    {
        // Replaces the listener used by notifyGeneralInfoSuccess; null silences those
        // notifications.
        generalInfoCallback = callback;
    }


    public boolean hasStoredRegistrations()
    throws BluePostBoxError
    {
        // Blocking call on the caller's thread; it reports whether any completed status is stored.
        checkSDKInitialization();

        return RegistrationStatusDao.getInstance().hasCompleted();
    }


    public boolean hasAnyRegistration()
    throws BluePostBoxError
    {
        checkSDKInitialization();

        // Counts every stored status regardless of step, so pending or failed registrations also
        // make this true.
        return RegistrationStatusDao.getInstance().count()>0;
    }


    public boolean isDefaultProviderRegistered()
    throws BluePostBoxError
    {
        boolean outcome;
        checkSDKInitialization();

        Provider defaultProvider = ProviderBridge.getInstance().getDefaultProvider(); /*may return null */
        if (defaultProvider==null) {
            LoggingUtil.debug(TAG, ".isDefaultProviderRegistered() - there is no default provider");
            outcome = false;
        }
        else {
            LoggingUtil.debug(TAG, ".isDefaultProviderRegistered() - default provider exists");
            // True only when the default provider from ProviderBridge has a completed status.
            outcome = RegistrationStatusDao.getInstance().hasCompletedForProvider(defaultProvider.getProviderID());
        }
        return outcome;
    }


    /**
     * Blocking call returning the first provider's registration status, from the cache when
     * available.
     */
    public RegistrationStatus fetchDefaultRegistration()
    throws BluePostBoxError
    {
        RegistrationStatus result;
        checkSDKInitialization();

        // The cache is read without the lock; a non-null value is returned directly with no
        // database access.
        if (defaultRegistrationCache!=null) {
            LoggingUtil.debug(TAG, ".getDefaultRegistration() returned from cache");
            result = defaultRegistrationCache;
        }
        else
        {
            // Snapshot taken before the lookup, so a clear that happens during the lookup can be
            // detected before storing.
            final int generation = defaultRegistrationGeneration;
            // The first provider row stands in as the default provider here; an empty table throws
            // noDefaultProviderError.
            Provider provider = ProviderTable.getInstance().findFirst();
            if (provider==null) throw BluePostBoxError.noDefaultProviderError();

            result = findRegistrationByProviderId(provider.getProviderID());
            // The registration is attached before caching, so cached statuses already carry their
            // registration.
            attachRegistration(result);

            if ( (result!=null) &&
                 (result.isCompleted()) )
            {
                /* Only completed registrations are cached */
                synchronized (this) {
                    // Stores only if no clear has occurred since the snapshot; otherwise the
                    // result is returned but not cached.
                    if (generation == defaultRegistrationGeneration) {
                        defaultRegistrationCache = result;
                    }
                }
            }
        }
        return result;
    }


    /**
     * @return registration of the default provider if it exists, otherwise null.
     */
    public RegistrationStatus getCurrentRegistration()
    throws BluePostBoxError
    {
        checkSDKInitialization();

        RegistrationStatus result;
        // Same provider and status lookup as fetchDefaultRegistration, but without the cache or an
        // attached registration, and it returns statuses in any step.
        Provider provider = ProviderTable.getInstance().findFirst();
        if (provider==null) throw BluePostBoxError.noDefaultProviderError();

        result = findRegistrationByProviderId(provider.getProviderID());

        return result;
    }


    public List<String> getRegisteredProviderIds()
    {
        // Returns the client ids of completed statuses exactly as the DAO provides them.
        return RegistrationStatusDao.getInstance().getCompletedClientIds();

    }



    /* Local notifications */


    public void notifyGeneralInfoSuccess()
    {
        // Does nothing when no general-info listener is set.
        if (generalInfoCallback == null) return;

        Response<String> response = new Response<>();
        response.setBody("OK");
        generalInfoCallback.onSuccess(response);
    }


    @Override
    public void onDeregisterResponseReceived(BluePostBoxTaskResponse<BoDeregisterResponse> response)
    {
        // The deregistered registration must not stay cached as the default one.
        clearDefaultRegistrationCache();
        if (deregisterCallback == null) return;

        // response must be non-null once a callback is set, since its error is read directly.
        BluePostBoxError error = response.getError();

        if (error != null)
        {
            LoggingUtil.error(TAG, ".processDeregisterResponse() Exception occurred when processing " +
                    "deregister response. Message: " + response.getError().getMessage());
            // The error is logged and then forwarded unchanged to the deregister listener.
            deregisterCallback.onFailure(error);
        }
        else
        {
            /* Inform user that deregister was successful. */
            Response<String> result = new Response<>();
            result.setBody("OK");
            deregisterCallback.onSuccess(result);
        }
    }


    @Override
    public void onMigrationResponseReceived(BluePostBoxTaskResponse<RegistrationStatus> response)
    {
        // Unlike onRegisterResponseReceived, a null response is tolerated here and simply ignored.
        if ( (registrationCallback==null) ||
             (response==null) ) return;

        if (response.getError() != null) {
            registrationCallback.onFailure(response.getError());
        } else {
            Response<RegistrationStatus> stepResponse = new Response<>();
            stepResponse.setBody(response.getBody());
            registrationCallback.onSuccess(stepResponse);
        }
    }


    @Override
    public void onRegisterResponseReceived(BluePostBoxTaskResponse<RegistrationStatus> response)
    {
        BluePostBoxError error;

        if (registrationCallback==null) return;

        error = response.getError();

        if (error != null)
        {
            LoggingUtil.error(TAG, ".onRegisterResponseReceived() Exception occurred when processing register response." +
                    " Message: " + error.getMessage());
            // A security-password-required error is logged but not forwarded, so the callback
            // receives neither failure nor success for it.
            if (error.equals(BluePostBoxError.securityPasswordRequiredError())) return;

            registrationCallback.onFailure(error);
        }
        else if (response.getBody() != null)
        {
            // Reached only with a non-null body; a response with neither error nor body produces
            // no callback.
            Response<RegistrationStatus> result = new Response<>();
            result.setBody(response.getBody());

            registrationCallback.onSuccess(result);
            LoggingUtil.debug(TAG, ".onRegisterResponseReceived() onSuccess");
        }
    }


    @Override
    public void onResendVerificationCodeResponseReceived(Object object) {
        // The cast is unchecked: the object must be a BluePostBoxTaskResponse whose body is a
        // RegistrationStatus, and the result goes to the global registration callback.
        notifyRegistrationResult((BluePostBoxTaskResponse<RegistrationStatus>) object);
    }
}
