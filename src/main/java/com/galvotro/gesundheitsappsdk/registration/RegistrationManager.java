/*
 * Drives user registration against the BluePostBox SDK as a chain of asynchronous callbacks,
 * reporting the outcome through a RegistrationContext. A call starts with registerUser, which
 * either inspects an already active registration or requests providers, provider info and a new
 * registration; both routes then wait for a final status through the SDK's registration callback.
 * When an existing registration failed or belongs to another contract, the flow removes it or
 * clears all app data and reconnects, then re-enters registerUser with the same context, so one
 * attempt may loop several times. clearAppData is also offered on its own to the plugin.
 */
package com.galvotro.gesundheitsappsdk.registration;

import android.util.Log;

import com.galvotro.gesundheitsappsdk.GesundheitsAppSDKUtils;
import com.galvotro.gesundheitsappsdk.ISHError;
import com.galvotro.gesundheitsappsdk.PluginError;
import com.galvotro.gesundheitsappsdk.PluginSuccess;
import com.galvotro.gesundheitsappsdk.sync.NodeSyncRelay;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.client.ClearAppDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;

public class RegistrationManager {

    private static final RegistrationManager INSTANCE = new RegistrationManager();

    private static final String TAG = RegistrationManager.class.getSimpleName();

    private static final String DEFAULT_TEMPLATE_LANGUAGE = "Deutsch";

    /**
     * Error code the SDK reports when a registration already exists; a registration request
     * failing with it is handled as an existing registration instead of as a failure.
     */
    private static final int REGISTRATION_ALREADY_EXISTS = BluePostBoxError.duplicatedRegistrationNotAllowed().getErrorCode();

    private final BluePostBoxSDK bpb;

    private RegistrationManager() {
        this.bpb = BluePostBoxSDK.getInstance();
    }

    public static RegistrationManager getInstance() {
        return INSTANCE;
    }

    /**
     * True only once a registration has completed, unlike the active check used to choose the
     * registration route.
     */
    public boolean isRegistered() {
        return this.bpb.existsRegistrationCompleted();
    }

    /**
     * Each plugin call gets a new context, so the step trail and the full-registration flag start
     * fresh.
     */
    public void registerUser(final String jwtToken, final CallbackContext callbackContext) {
        Log.d(TAG, "beginning registration for app <" + this.bpb.getAppIdentifier() + ">");
        registerUser(new RegistrationContext(new RegistrationJwt(jwtToken), callbackContext));
    }

    /**
     * Also re-entered after a failed registration was removed or app data was cleared, so a trail
     * can hold REGISTER more than once.
     */
    private void registerUser(RegistrationContext context) {
        context.leaveFootprint(RegistrationFootprint.REGISTER);

        final RegistrationJwt registrationJwt = context.getRegistrationJwt();

        Log.d(TAG, "user to be registered is <" + registrationJwt.getUserName() + "|" +
                registrationJwt.getContractNumber() + ">, token expires <" +
                registrationJwt.getExpiration() + ">");

        // An active registration, complete or not, is inspected and possibly reused; without one a
        // new registration is requested from a provider.
        if (this.bpb.existsRegistrationActive()) {
            handleExistingRegistration(context);
        } else {
            beginRegistration(context);
        }
    }

    /**
     * No providers gives null, which the caller reports as none received; a single provider is
     * used whatever its default flag; among several, the first flagged default wins, else the
     * first in the list.
     */
    private Provider findDefaultProvider(final List<Provider> providers) {
        Log.d(TAG, "Looking for default provider");

        if (providers == null || providers.size() == 0) {
            return null;
        } else if (providers.size() == 1) {
            return providers.get(0);
        }

        for (final Provider provider : providers) {
            if (provider.getIsDefault()) {
                return provider;
            }
        }

        Log.w(TAG, "Cannot find default provider! First one on the list will be chosen");
        return providers.get(0);
    }

    /**
     * Three nested SDK calls: fetch providers and pick one, fetch its info for
     * DEFAULT_TEMPLATE_LANGUAGE, then submit the split token as registration data; each failure
     * along the way ends the attempt through the context.
     */
    private void beginRegistration(final RegistrationContext context) {
        context.leaveFootprint(RegistrationFootprint.BEGIN);

        Log.i(TAG, "requesting provider list");

        this.bpb.getProviders(new ProvidersCallback() {
            @Override
            public void onSuccess(final Response<List<Provider>> response) {
                final Provider provider = findDefaultProvider(response.getBody());
                if (provider == null) {
                    Log.e(TAG, "No provider available!");
                    context.processFailure(ISHError.NO_REGISTRATION_PROVIDERS_RECEIVED);
                    return;
                }

                Log.d(TAG, "registering with provider <" + provider.getProviderID() + "|" +
                        provider.getDisplayName() + ">");

                bpb.getProviderInfo(provider.getProviderID(), DEFAULT_TEMPLATE_LANGUAGE, new ProviderInfoCallback() {
                    @Override
                    public void onSuccess(Response<ProviderInfo> response) {
                        final ProviderInfo providerInfo = response.getBody();

                        Log.d(TAG, "got more provider information for <" + providerInfo.getDescription() + ">");

                        // Uses the first supported registration type and its step-one template.
                        final Registration theOtherchosenRegistration = providerInfo.getSupportedRegistrations().get(0);

                        Log.d(TAG, "registering with registration type <" + theOtherchosenRegistration.getRegistrationID() + ">");

                        final RegistrationTemplate registrationTemplate = theOtherchosenRegistration.getRegistrationTemplateStepOne();
                        final RegistrationData registrationData = context.getRegistrationJwt().toRegistrationData();

                        context.leaveFootprint(RegistrationFootprint.REGISTER_PROV);

                        // Sets the SDK's static resources base URL from the provider's public key
                        // URL before the registration request is sent.
                        applyStaticResourcesBaseUrl(providerInfo);

                        bpb.registerWithProviderId(
                                provider.getProviderID(),
                                theOtherchosenRegistration.getRegistrationID(),
                                registrationTemplate.getTemplateID(),
                                registrationData, new RegistrationRequestCallback() {
                                    @Override
                                    public void onSuccess(Response<RegistrationStatus> requestResponse) {
                                        final RegistrationStatus status = requestResponse.getBody();

                                        Log.d(TAG, "registration <" + status.getCorrelationId() + "> is now "
                                                + status.getRegistrationStep().name());
                                        // The request only starts the registration; its final
                                        // outcome arrives later through the registration callback.
                                        awaitRegistrationCompletion(context);
                                    }

                                    @Override
                                    public void onFailure(BluePostBoxError error) {
                                        // A duplicate means a registration already exists for this
                                        // app, so it is handled like one found at the start.
                                        if (error.getErrorCode() == REGISTRATION_ALREADY_EXISTS) {
                                            handleExistingRegistration(context);
                                        } else {
                                            context.processFailure(ISHError.USER_REGISTRATION_FAILED, error);
                                        }
                                    }
                        });
                    }

                    @Override
                    public void onFailure(BluePostBoxError error) {
                        context.processFailure(ISHError.NO_REGISTRATION_PROVIDERS_RECEIVED, error);
                    }
                });
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                context.processFailure(ISHError.ERROR_RECEIVING_PROVIDERS, error);
            }
        });
    }

    private void applyStaticResourcesBaseUrl(final ProviderInfo providerInfo) {
        BpbConfig.setStaticResourcesBaseUrl(extractBaseUrl(providerInfo.getPublicKeyUrl()));
    }

    /**
     * Keeps only the protocol and authority (host plus any port), drops path and query and ends
     * with a slash; a malformed URL gives null, which applyStaticResourcesBaseUrl passes on
     * unchanged.
     */
    private String extractBaseUrl(final String urlThatWouldHaveBeenNice) {
        try {
            final URL url = new URL(urlThatWouldHaveBeenNice);
            return String.format("%s://%s/", url.getProtocol(), url.getAuthority());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Checks the SDK's default registration in a fixed order: none fails the attempt; started or
     * waiting for keys is synchronized and awaited; failed is removed and registration restarts; a
     * match on contract number either succeeds at once when completed or is awaited; anything else
     * clears app data and restarts. The contract match is only consulted for registrations that
     * passed the earlier checks.
     */
    private void handleExistingRegistration(final RegistrationContext context) {
        context.leaveFootprint(RegistrationFootprint.EXISTING);

        final RegistrationStatus currentRegistration = this.bpb.getDefaultRegistration();
        RegistrationJwt.byRegistration(currentRegistration);

        if (currentRegistration == null) {
            context.processFailure(ISHError.REGISTRATION_NOT_FOUND);
        } else if (currentRegistration.isStarted() || currentRegistration.isWaitingForKeys()) {
            Log.i(TAG, "existing registration is started - yet unknown for whom!");
            context.leaveFootprint(RegistrationFootprint.SYNCHRONIZE);
            // Whose registration it is remains unknown here; the completion handler compares
            // contract numbers once it completes.
            bpb.synchronizeRegistration(new GeneralInfoCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    awaitRegistrationCompletion(context);
                }

                @Override
                public void onFailure(BluePostBoxError error) {
                    context.processFailure(ISHError.USER_REGISTRATION_FAILED, error);
                }
            });
        } else if (currentRegistration.isFailed()) {
            Log.i(TAG, "existing registration is failed");
            context.leaveFootprint(RegistrationFootprint.REMOVE);
            // Removal is by correlation id; on success the whole flow restarts, checking again for
            // an active registration.
            this.bpb.removeFailedRegistration(currentRegistration.getCorrelationId(),
                    new RemoveRegistrationCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.i(TAG, "beginning registration again (" + response.getBody() + ")");
                            registerUser(context);
                        }

                        @Override
                        public void onFailure(BluePostBoxError error) {
                            context.processFailure(ISHError.USER_REGISTRATION_FAILED, error);
                        }
                    });
        } else if (context.getRegistrationJwt().matchesRegistration(currentRegistration)) {
            Log.i(TAG, "existing registration matches current user");
            if (currentRegistration.isCompleted()) {
                Log.i(TAG, "existing registration is completed");
                // A completed registration is reused, so the success payload reports no full
                // registration.
                context.setPerformedFullRegistration(false);
                handleRegistrationSuccess(context);
            } else {
                awaitRegistrationCompletion(context);
            }
        } else {
            Log.i(TAG, "existing registration does NOT match current user");
            // Passing the context makes clearAppData restart registration instead of answering a
            // plugin callback.
            clearAppData(null, context);
        }
    }

    /**
     * Installs the SDK registration callback for this context. Intermediate statuses only record a
     * STATUS step and the latest status, which later failure texts include; a failed or completed
     * status, or an SDK failure, first removes the callback so later updates no longer reach this
     * finished context.
     */
    private void awaitRegistrationCompletion(final RegistrationContext context) {
        Log.i(TAG, "awaiting registration completion");

        context.leaveFootprint(RegistrationFootprint.AWAIT);

        this.bpb.setRegistrationCallback(new RegistrationCallback() {
            @Override
            public void onSuccess(Response<RegistrationStatus> response) {
                final RegistrationStatus status = response.getBody();

                context.leaveFootprint(RegistrationFootprint.STATUS);
                context.updateRegistrationStatus(status);

                Log.d(TAG, "registration <" + status.getCorrelationId() + "> is now "
                        + status.getRegistrationStep().name() + ": " + status.getReturnMessage());

                // A failed status carries no SDK error, so the failure text takes its detail from
                // the stored status.
                if (status.isFailed()) {
                    removeCallback();
                    context.processFailure(ISHError.USER_REGISTRATION_FAILED);
                } else if (status.isCompleted()) {
                    removeCallback();
                    Log.d(TAG, "started on <" + new Date(status.getStartedDate()).toString() + ">, completed on <" +
                            new Date(status.getDate()).toString() + "> with clientId <" + status.getClientId() + ">");

                    // A completed registration for another contract goes back through
                    // handleExistingRegistration, which reads the default registration again and
                    // decides anew.
                    if (context.getRegistrationJwt().matchesRegistration(status)) {
                        handleRegistrationSuccess(context);
                    } else {
                        Log.i(TAG, "registration completed, but did not match!");
                        handleExistingRegistration(context);
                    }
                }
            }

            private void removeCallback() {
                RegistrationManager.this.bpb.setRegistrationCallback(null);
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                removeCallback();
                context.processFailure(ISHError.USER_REGISTRATION_FAILED, error);
            }
        });
    }

    public void clearAppData(final CallbackContext callbackContext) {
        clearAppData(callbackContext, null);
    }

    /**
     * Serves two callers: with no registration context it answers callbackContext; with one, it
     * records steps, reports failures through the context and runs registerUser again after
     * reconnecting. The sync relay stops listening and any pending registration callback is
     * dropped before the data is cleared.
     */
    private void clearAppData(final CallbackContext callbackContext,
            final RegistrationContext registrationContext) {

        Log.i(TAG, "triggering app data clearance");

        if (registrationContext != null) {
            registrationContext.leaveFootprint(RegistrationFootprint.CLEAR);
        }

        NodeSyncRelay.getInstance().stopListening();
        bpb.setRegistrationCallback(null);
        bpb.clearData(new ClearAppDataCallback() {
            @Override
            public void onSuccess(final Response<String> callback) {
                Log.i(TAG, "data has been cleared, now reconnecting");

                if (registrationContext != null) {
                    registrationContext.leaveFootprint(RegistrationFootprint.RECONNECT);
                }

                // Clearing data is followed by a fresh connect; the connect callback is removed on
                // both outcomes.
                bpb.connect(new MqttConnectCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        bpb.removeConnectCallback();

                        if (registrationContext == null) {
                            callbackContext.success(new PluginSuccess("Data was cleared.").toJson());
                        } else {
                            Log.i(TAG, "beginning registration again after having cleared data");
                            registerUser(registrationContext);
                        }
                    }

                    @Override
                    public void onFailure(BluePostBoxError error) {
                        bpb.removeConnectCallback();

                        // In standalone mode callbackContext receives the SDK error; in
                        // registration mode it is null and the context reports instead.
                        if (registrationContext == null) {
                            GesundheitsAppSDKUtils.handlePluginError(new PluginError(error), callbackContext);
                        } else {
                            registrationContext.processFailure(ISHError.USER_REGISTRATION_FAILED, error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                if (registrationContext == null) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(error), callbackContext);
                } else {
                    registrationContext.processFailure(ISHError.USER_REGISTRATION_FAILED, error);
                }
            }
        });
    }

    /**
     * The sync relay starts listening before success is reported, the counterpart of the stop done
     * in clearAppData.
     */
    private void handleRegistrationSuccess(final RegistrationContext context) {
        NodeSyncRelay.getInstance().startListening();
        context.processSuccess();
    }
}
