/*
 * Connects JavaScript calls from a Cordova web view to the BluePostBoxSDK submission store and the
 * DocumentScanSDK scanner. execute hands each action to a pool thread. There executeCommand first
 * gates actions on SDK initialisation and then on user registration, and dispatches the rest to
 * one private method per action. Each of these calls the SDK asynchronously and answers its
 * CallbackContext from the SDK callback. Document scans run as activities whose results return
 * through onActivityResult by request code 1 or 2; barcode scans return through onDecode and
 * saveBarcode, which report on the stored scanBarcodeCallback. Until initAndRegister has
 * initialised the SDK, only initAndRegister, updatePushToken and registerActivityCallback are
 * served.
 */
package com.galvotro.gesundheitsappsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.ibm.ish.documentscansdk.DocumentScanSDK;
import com.ibm.ish.documentscansdk.barcode.callbacks.IDecodeBarcodeCallback;
import com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks.IBarcodeSavedCallback;
import com.ibm.ish.documentscansdk.barcode.saveBarcodeCallBacks.ISaveBarcodeCallback;
import com.ibm.ish.documentscansdk.barcode.utils.BarcodeTypeSDK;
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.galvotro.gesundheitsappsdk.info.InfoManager;
import com.galvotro.gesundheitsappsdk.info.KeyValue;
import com.galvotro.gesundheitsappsdk.info.registration.AppId;
import com.galvotro.gesundheitsappsdk.info.registration.ClientId;
import com.galvotro.gesundheitsappsdk.info.registration.CorrelationId;
import com.galvotro.gesundheitsappsdk.info.registration.DefaultProviderId;
import com.galvotro.gesundheitsappsdk.info.registration.DeviceType;
import com.galvotro.gesundheitsappsdk.info.submission.SubmissionCorrelation;
import com.galvotro.gesundheitsappsdk.info.version.BluepostboxVersion;
import com.galvotro.gesundheitsappsdk.info.version.DocumentScanVersion;
import com.galvotro.gesundheitsappsdk.info.version.ImageProcessingVersion;
import com.galvotro.gesundheitsappsdk.info.version.PhotoProcessingThirdPartyVersion;
import com.galvotro.gesundheitsappsdk.info.version.PhotoProcessingVersion;
import com.galvotro.gesundheitsappsdk.init.DatabaseOptimizer;
import com.galvotro.gesundheitsappsdk.init.DocumentScanInitializer;
import com.galvotro.gesundheitsappsdk.init.MigrationPreventer;
import com.galvotro.gesundheitsappsdk.registration.RegistrationManager;
import com.galvotro.gesundheitsappsdk.sync.BpbDataSyncListener;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.DeleteCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.photo.BarcodeType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the Cordova plugin entry point and also as both scanner callbacks: DocumentScanSDK
 * calls back into this instance to classify a decoded barcode (onDecode) and to persist it
 * (saveBarcode).
 */
public class GesundheitsAppSDKPlugin extends CordovaPlugin implements ISaveBarcodeCallback, IDecodeBarcodeCallback {

    /**
     * Log tag shared with other classes in the package, since it is package-private.
     */
    static final String TAG = GesundheitsAppSDKPlugin.class.getSimpleName();

    /**
     * Map key under which a note's text is stored inside the custom additional info that
     * setCustomAdditionalInformation builds.
     */
    static final String NOTES_KEY = "note";

    /**
     * Info type passed with every note saved by setCustomAdditionalInformation.
     */
    private static final int NOTES_INFO_TYPE = 240;

    /**
     * Pending callback for the current document scan, used by both scanDocument and
     * scanDocumentVolatile. Only one scan can be pending: starting another replaces it, and
     * onActivityResult answers whichever was stored last.
     */
    private CallbackContext scanDocumentCallback;
    /**
     * Set in executeCommand before the scanner starts, because appendBarcode answers on this field
     * rather than on a parameter once the barcode has been saved.
     */
    private CallbackContext scanBarcodeCallback;
    /**
     * Application context kept for building intents and for the SDK setup steps in
     * initAndRegister, which need a context that outlives the activity.
     */
    private Application application;
    private Activity activity;

    /**
     * Guard against overlapping sendSubmission calls. It is set inside a synchronized block and
     * cleared from SDK callbacks; volatile makes those clears visible to the next caller's check.
     */
    private volatile boolean isSubmissionSending = false;

    /**
     * Runs once when Cordova creates the plugin, before any action arrives. It caches the
     * application and activity and sets up InfoManager with every information provider that
     * getSdkInfo later collects.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast holds because an activity's application context is its Application object.
        application = (Application) cordova.getActivity().getApplicationContext();
        activity = cordova.getActivity();
        // initInstance has to come before getInstance, because registration and every later
        // getSdkInfo call use this instance.
        InfoManager.initInstance(activity);
        InfoManager.getInstance().registerInformationProviders(
                AppId.class,
                ClientId.class,
                CorrelationId.class,
                DeviceType.class,
                DefaultProviderId.class,
                BluepostboxVersion.class,
                DocumentScanVersion.class,
                ImageProcessingVersion.class,
                PhotoProcessingVersion.class,
                PhotoProcessingThirdPartyVersion.class,
                SubmissionCorrelation.class);
    }

    /**
     * Cordova calls this when the web view's activity was recreated while a scan activity ran. The
     * new context replaces the lost one so that onActivityResult can still answer the JavaScript
     * side.
     */
    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        this.scanDocumentCallback = callbackContext;
    }

    /**
     * Routes scan activity results by the request code that scanDocument (1) or
     * scanDocumentVolatile (2) passed to startActivityForResult. Any other code is reported as
     * IMAGE_PICKER_FAILED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The activity returns the id of the supporting document it stored. If the extra
                // is missing the value is -1, and that -1 is still sent as a success.
                int supportingDocumentId = data.getIntExtra("supportingDocumentId", -1);
                scanDocumentCallback.success(new PluginSuccess(supportingDocumentId).toJson());
            } else {
                // Any result other than RESULT_OK, including the user backing out, counts as
                // cancellation.
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.IMAGE_PICKER_CANCELLED), scanDocumentCallback);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // The volatile flow keeps its images in InMemoryPhotoStore instead of the SDK
                // database, so the images are read straight from there as raw bytes.
                List<byte[]> volatilePhotos = InMemoryPhotoStore.getInstance().getPhotos().stream().map(ScannedDocument::getImage).collect(Collectors.toList());
                // Gson would write a byte[] as an array of numbers. This serializer turns each
                // image into a base64 string so the web view receives one string per photo.
                JsonSerializer<byte[]> byteToBase64TypeAdapter =
                        (jsonElement, type, context) ->
                                new JsonPrimitive(GesundheitsAppSDKUtils.byteToBase64(jsonElement));

                // Registering the adapter for the byte[] hierarchy makes the list serialize as,
                // for example, two scans becoming a JSON array of two base64 strings in capture
                // order.
                JsonArray array = new GsonBuilder()
                        .registerTypeHierarchyAdapter(byte[].class, byteToBase64TypeAdapter)
                        .create().toJsonTree(volatilePhotos).getAsJsonArray();
                // Clearing after serialization keeps the images out of memory and out of the next
                // volatile scan's result.
                InMemoryPhotoStore.getInstance().clearPhotos();
                scanDocumentCallback.success(new PluginSuccess(array).toJson());
            } else {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.IMAGE_PICKER_CANCELLED), scanDocumentCallback);
            }
        } else {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.IMAGE_PICKER_FAILED), scanDocumentCallback);
        }

    }

    /**
     * Cordova calls this on the web view thread. The action runs on the plugin thread pool
     * instead, so that slow SDK work does not block the web view.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(() -> {
            try {
                executeCommand(action, args, callbackContext);
            } catch (JSONException e) {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(e), callbackContext);
            }
        });
        // Returning true tells Cordova the action was accepted. Unknown actions are answered with
        // an error through the callback by executeCommand's default branch.
        return true;
    }

    /**
     * Checks action names in a fixed order. The first three need nothing, getSdkInfo and
     * clearAppData need an initialised SDK, isRegistrationComplete reports the registration state,
     * and the switch actions need both. Moving an action above a gate would let it run against an
     * SDK that is not initialised, or without a registered user.
     */
    public void executeCommand(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Must stay above the initialisation check, because this is the action that initialises
        // the SDK.
        if ("initAndRegister".equals(action)) {
            initAndRegister(args, callbackContext);
            return;
        }


        // Served before initialisation, so the token can be changed at any time; it is set
        // directly on the BluePostBoxSDK instance.
        if ("updatePushToken".equals(action)) {
            updatePushToken(args, callbackContext);
            return;
        }

        // The stored context is what onDecode later notifies through UserActivityNotifier on each
        // decoded barcode.
        if ("registerActivityCallback".equals(action)) {
            UserActivityNotifier.initInstance(callbackContext);
            return;
        }

        //All actions below this check require the plugin to be initialised.
        if (!BpbConfig.isSdkInitialised()) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.PLUGIN_NOT_INITIALIZED), callbackContext);
            return;
        }

        // Needs only initialisation, so version and id information is available before
        // registration.
        if ("getSdkInfo".equals(action)) {
            getSdkInfo(callbackContext);
            return;
        }

        // Placed before the registration gate, so app data can be cleared even when no user is
        // registered.
        if ("clearAppData".equals(action)) {
            RegistrationManager.getInstance().clearAppData(callbackContext);
            return;
        }

        // Read once and reused for both the isRegistrationComplete answer and the gate below.
        boolean isRegistered = RegistrationManager.getInstance().isRegistered();

        if ("isRegistrationComplete".equals(action)) {
            // Answers with the boolean instead of an error, so callers can poll this before
            // registering.
            callbackContext.success(new PluginSuccess(isRegistered).toJson());
            return;
        }

        //All actions below this check require the user to be registered.
        if (!isRegistered) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.REGISTRATION_NOT_FOUND), callbackContext);
            return;
        }

        // Any runtime exception thrown while dispatching, such as a null response body, is turned
        // into a plugin error here instead of reaching the pool thread. The actions handled above
        // this block are not wrapped.
        try {
            switch (action) {
                case "scanDocument":
                    scanDocument(args, callbackContext);
                    break;
                case "scanDocumentVolatile":
                    scanDocumentVolatile(callbackContext);
                    break;
                case "scanBarcode":
                    // Stored before scanning starts because saveBarcode and appendBarcode receive
                    // no context of their own.
                    scanBarcodeCallback = callbackContext;
                    scanBarcode();
                    break;
                case "getUnsentSubmission":
                    getUnsentSubmission(callbackContext);
                    break;
                case "sendSubmission":
                    sendSubmission(callbackContext);
                    break;
                case "getUnsentSubmissionImage":
                    getUnsentSubmissionImage(args, callbackContext);
                    break;
                case "getSentSubmissionImage":
                    getSentSubmissionImage(args, callbackContext);
                    break;
                case "getSentSubmissionsWithoutAttachments":
                    getSentSubmissionsWithoutAttachments(callbackContext);
                    break;
                case "getSentSubmission":
                    getSentSubmission(args, callbackContext);
                    break;
                case "downloadAttachmentsForSentSubmission":
                    downloadAttachmentsForSentSubmission(args, callbackContext);
                    break;
                case "registerAttachmentDownloadCallback":
                    AttachmentHandler.getInstance().registerDownloadAttachmentCallback(callbackContext);
                    break;
                case "deletePhoto":
                    deletePhoto(args, callbackContext);
                    break;
                case "deleteDocument":
                    deleteDocument(args, callbackContext);
                    break;
                case "deleteSubmission":
                    deleteSubmission(args, callbackContext);
                    break;
                case "setNoteForUnsentSubmission":
                    setNoteForUnsentSubmission(args, callbackContext);
                    break;
                case "deleteNoteForUnsentSubmission":
                    deleteNoteForUnsentSubmission(callbackContext);
                    break;
                case "isDataSyncComplete":
                    BpbDataSyncListener.initInstance(callbackContext);
                    break;
                default:
                    // Unknown action names end here and are reported as an
                    // IllegalArgumentException without a message.
                    IllegalArgumentException e = new IllegalArgumentException();
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(e), callbackContext);
                    break;
            }
        } catch (Exception e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(e), callbackContext);
        }
    }

    /**
     * Expects exactly eight arguments in this order: API key, base request URL, endpoint URL list,
     * OAuth endpoint URL list, callback base URL, send-message base URL, push token and JWT. The
     * SDK is set up only on the first call; every call connects and then registers the user
     * through RegistrationManager, which answers the callback.
     */
    private void initAndRegister(final JSONArray args, final CallbackContext callbackContext) {

        // The count is checked here on the pool thread, before any work is posted to the UI
        // thread.
        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 8)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }

        // The SDK setup and connect run on the UI thread; everything from parsing to connecting
        // happens inside this posted task.
        cordova.getActivity().runOnUiThread(() -> {
            final String apiKey;
            final String baseRequestUrl;
            final String[] endpointUrls;
            final String[] oauthEndpointURLs;
            final String callbackBaseUrl;
            final String sendMessageBaseUrl;
            final String apnsToken;
            final String jwtToken;

            try {
                apiKey = args.getString(0);
                baseRequestUrl = args.getString(1);
                // The endpoint lists come in as strings that hold a JSON array and are parsed a
                // second time. For example, the argument "[\"u1\",\"u2\"]" yields {"u1", "u2"}.
                JSONArray jSonArray = new JSONArray(args.getString(2));
                endpointUrls = new String[jSonArray.length()];
                for (int i = 0; i < jSonArray.length(); i++) {
                    endpointUrls[i] = jSonArray.getString(i);
                }

                JSONArray jSonArrayOauth = new JSONArray(args.getString(3));
                oauthEndpointURLs = new String[jSonArrayOauth.length()];
                for (int i = 0; i < jSonArrayOauth.length(); i++) {
                    oauthEndpointURLs[i] = jSonArrayOauth.getString(i);
                }

                callbackBaseUrl = args.getString(4);
                sendMessageBaseUrl = args.getString(5);
                apnsToken = args.getString(6);
                jwtToken = args.getString(7);
            } catch (JSONException e) {
                // Any missing or mistyped argument stops the call here, before the SDK is touched.
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
                return;
            }

            // Skipping this block on repeated calls avoids a second init. Those calls still
            // connect and register with the new JWT.
            if (!BpbConfig.isSdkInitialised()) {
                // The migration and index steps run on the raw application before
                // BluePostBoxSDK.init, so they act on the database before the SDK opens it.
                MigrationPreventer.preventMigration(application);
                DatabaseOptimizer.createIndices(application);
                BluePostBoxParameters bluePostBoxParameters = new BluePostBoxParameters();

                // The app language is fixed to the German code "de", whatever the device locale
                // is. The app version comes from the package manager, or is an empty string if the
                // package cannot be found.
                bluePostBoxParameters.setApiKey(apiKey)
                        .setEndpointURLs(endpointUrls)
                        .setOauthEndpointURLs(oauthEndpointURLs)
                        .setAppVersion(extractVersionName(application))
                        .setAPNSToken(apnsToken)
                        .setAppLanguage(Locale.GERMAN.getLanguage())
                        .setBaseRequestUrl(baseRequestUrl)
                        .setCallbackBaseURL(callbackBaseUrl)
                        .setSendMessageBaseURL(sendMessageBaseUrl)
                        .setSubmissionSizeLimit(40 * 1024)
                        .setMqttTopicTimeout(30);

                // The SDK state checked by BpbConfig.isSdkInitialised depends on this call. Until
                // it has run, executeCommand rejects every gated action with
                // PLUGIN_NOT_INITIALIZED.
                BluePostBoxSDK.getInstance().init(application, bluePostBoxParameters);
                // These two settings are applied right after init, so every later SDK call sees
                // them.
                BluePostBoxSDK.getInstance().setPasswordCheckDelay(0L);
                BluePostBoxSDK.getInstance().setIsBigEncryptionEnabled(false);

                // The scanner is set up only together with the SDK, so any action that scans
                // already finds it initialised.
                DocumentScanInitializer.initialize(application);
            }

            // Registration happens only after a successful connect; if connecting fails, the user
            // is not registered and the JavaScript side gets PLUGIN_INITIALIZATION_FAILED with the
            // SDK error attached.
            BluePostBoxSDK.getInstance().connect(new MqttConnectCallback() {
                @Override
                public void onSuccess(@NonNull Response<String> response) {
                    // The connect callback is removed on both outcomes before anything else runs,
                    // so a later connect event cannot reach this one-shot callback and answer the
                    // same context twice.
                    BluePostBoxSDK.getInstance().removeConnectCallback();
                    // RegistrationManager answers callbackContext itself, so this method sends no
                    // success of its own.
                    RegistrationManager.getInstance().registerUser(jwtToken, callbackContext);
                }

                @Override
                public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                    BluePostBoxSDK.getInstance().removeConnectCallback();
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.PLUGIN_INITIALIZATION_FAILED, bluePostBoxError), callbackContext);
                }
            });
        });
    }

    /**
     * Reads versionName from the package manager. If the package lookup fails, the empty string is
     * returned.
     */
    private String extractVersionName(Application application) {
        String version = "";
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    /**
     * Starts ScanDocumentActivity with request code 1 both as an extra and as the result code, so
     * onActivityResult takes the branch that returns a supporting document id.
     */
    private void scanDocument(JSONArray args, CallbackContext callbackContext) {
        scanDocumentCallback = callbackContext;
        // optInt gives -1 when the first argument is missing or not a number. It is forwarded as
        // the supportingDocumentId extra.
        int documentGroupId = args.optInt(0, -1);
        Intent scanDocumentActivityIntent = new Intent(application, ScanDocumentActivity.class);
        scanDocumentActivityIntent.putExtra("requestCode", 1);
        scanDocumentActivityIntent.putExtra("supportingDocumentId", documentGroupId);
        cordova.startActivityForResult(this, scanDocumentActivityIntent, 1);
    }

    /**
     * Starts the same activity with request code 2. Its images go to InMemoryPhotoStore and come
     * back as base64 in onActivityResult, not as a stored document id.
     */
    private void scanDocumentVolatile(CallbackContext callbackContext) {
        scanDocumentCallback = callbackContext;
        Intent scanDocumentActivityIntent = new Intent(application, ScanDocumentActivity.class);
        scanDocumentActivityIntent.putExtra("requestCode", 2);
        // Only the volatile flow sets a color mode; scanDocument sends no colorMode extra.
        scanDocumentActivityIntent.putExtra("colorMode", ScanDocumentActivity.ColorMode.COLOR);
        cordova.startActivityForResult(this, scanDocumentActivityIntent, 2);
    }

    private void scanBarcode() {
        // This instance is passed twice: once as the save callback and once as the decode
        // callback.
        DocumentScanSDK.getInstance().scanBarcode(activity, this, this);
    }


    /**
     * Called by the scanner for every decoded barcode. The value is checked with
     * BluePostBoxSDK.validateBarcode, and the result is mapped onto the scanner's own enum.
     */
    @Override
    public BarcodeTypeSDK onDecode(String barcode) {
        // A decoded barcode counts as user activity for whatever context registerActivityCallback
        // stored.
        UserActivityNotifier.getInstance().onUserActivity();
        BarcodeType result = BluePostBoxSDK.getInstance().photoAPI().validateBarcode(barcode);

        // Only EA and EP carry over; every other validation result becomes UNKNOWN.
        switch (result) {
            case EA:
                return BarcodeTypeSDK.EA;
            case EP:
                return BarcodeTypeSDK.EP;
            default:
                return BarcodeTypeSDK.UNKNOWN;
        }
    }

    /**
     * Answers with the current unsent submission, or with an empty success when there is none.
     * deletePhoto and deleteDocument also call this to return the updated submission after a
     * deletion.
     */
    private void getUnsentSubmission(final CallbackContext callbackContext) {
        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {
            @Override
            public void onSuccess(@Nullable Response<Submission> response) {

                // A missing response and a missing body are treated the same way, as no unsent
                // submission.
                if (response != null && response.getBody() != null) {
                    ISHSubmission unsentSubmission = new ISHSubmission(response.getBody(), true);
                    callbackContext.success(new PluginSuccess(unsentSubmission).toJson());
                    return;
                }

                // No unsent submission: report success without a payload.
                callbackContext.success(new PluginSuccess().toJson());
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
            }
        });
    }

    /**
     * Sends the single unsent submission. The flag is cleared on every path that ends the call: no
     * submission, send success, send failure and lookup failure.
     */
    private void sendSubmission(final CallbackContext callbackContext) {

        // The check and the set happen under one lock, so two concurrent calls cannot both see
        // false and both send.
        synchronized (this) {
            if (isSubmissionSending) {
                // A second call made while a send is running gets an error at once and leaves the
                // running send untouched.
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.SENDING_SUBMISSION_ALREADY_IN_PROGRESS), callbackContext);
                return;
            }

            isSubmissionSending = true;
        }

        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {
            @Override
            public void onSuccess(@NonNull Response<Submission> response) {
                // An empty unsent submission is reported as NO_DOCUMENTS_TO_SEND rather than as
                // success.
                if (response.getBody() == null) {
                    isSubmissionSending = false;
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.NO_DOCUMENTS_TO_SEND), callbackContext);
                    return;
                }
                // Sending is done by the numeric id from getId, while deleteDocument uses the
                // submission's string id from getSubmissionID.
                BluePostBoxSDK.getInstance().photoAPI().sendSubmission(response.getBody().getId(), false, new SendSubmissionCallback() {
                    @Override
                    public void onSuccess(@Nullable Response<String> response) {
                        isSubmissionSending = false;
                        callbackContext.success(new PluginSuccess().toJson());
                    }

                    @Override
                    public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                        // Errors from BPB
                        Log.e(TAG, "sendSubmission: onFailure", bluePostBoxError);
                        isSubmissionSending = false;
                        // Puts the plugin error text, the SDK error code and the SDK message into
                        // one string. For example, code 42 with message "timeout" gives
                        // "<SUBMITTING_SUBMISSION_FAILED text> (BPB Error 42 - timeout)". The
                        // default locale formats the %d digits.
                        String errorMsg = String.format(Locale.getDefault(), "%1$s (BPB Error %2$d - %3$s)",
                                ISHError.SUBMITTING_SUBMISSION_FAILED.toString(), bluePostBoxError.getErrorCode(), bluePostBoxError.getMessage());
                        GesundheitsAppSDKUtils.handlePluginError(new PluginError(errorMsg), callbackContext);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                // Errors from BPB
                isSubmissionSending = false;
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
            }
        });
    }

    /**
     * Fetches the list of sent and sending submissions, then asks for the details of each one in
     * parallel, and answers once as many results as listed submissions have come in. The answer is
     * never an error: a missing, empty or failed list gives an empty success.
     */
    private void getSentSubmissionsWithoutAttachments(final CallbackContext callback) {
        Log.d(TAG, "call getSentSubmissionsWithoutAttachments");

        BluePostBoxSDK.getInstance().photoAPI().getSentAndSendingInvoiceSubmissionsList(new SubmissionsCallback() {

            // Helper used by both detail callbacks so the final array is sent from a single place.
            private void returnResultsWithSuccess(JsonArray results) {
                callback.success(new PluginSuccess(results).toJson());
            }

            @Override
            public void onSuccess(@Nullable Response<List<Submission>> response) {
                // A null response, a null body and an empty list all give the same empty success,
                // so no detail requests are started for them.
                if (response == null) {
                    callback.success(new PluginSuccess().toJson());
                    return;
                }
                if (response.getBody() == null) {
                    callback.success(new PluginSuccess().toJson());
                    return;
                }
                if (response.getBody().size() == 0) {
                    callback.success(new PluginSuccess().toJson());
                    return;
                }
                // Results are added in the order the detail callbacks arrive, so they need not
                // match the listed order.
                final List<Submission> originalSubmissions = response.getBody();
                final Gson gson = new Gson();
                final JsonArray results = new JsonArray();
                // One detail request is issued for each listed submission. All requests share
                // results, and only the count tells when the last one has come in.
                for (final Submission submission : originalSubmissions) {
                    Log.d(TAG, "getSentSubmissionsWithoutAttachments: requesting details for submission " + submission.getId());
                    //get the detailed submission
                    BluePostBoxSDK.getInstance().photoAPI().getSubmissionById(submission.getId(), new SubmissionCallback() {
                        @Override
                        public void onSuccess(@Nullable Response<Submission> response) {
                            // With the details available, the full submission is serialised
                            // instead of the summary from the list.
                            ISHSubmission ishSubmission = new ISHSubmission(response.getBody(), false);
                            Log.d(TAG, "getSentSubmissionsWithoutAttachments: retrieved submission " + submission.getId());
                            results.add(gson.toJsonTree(ishSubmission));
                            //check if the submission is the last one in the loop
                            if (results.size() == originalSubmissions.size()) {
                                Log.d(TAG, "getSentSubmissionsWithoutAttachments: Processed all submissions successfully.");
                                returnResultsWithSuccess(results);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                            Log.d(TAG, "getSentSubmissionsWithoutAttachments: error while retrieving submission " + submission.getId());
                            //add the submission to the list to return the success
                            ISHSubmission ishSubmission = new ISHSubmission(submission, false);
                            // A failed detail request still adds the summary from the list. The
                            // count can therefore reach the total, and a single failure cannot
                            // leave the call without an answer.
                            results.add(gson.toJsonTree(ishSubmission));
                            //check if the submission is the last one in the loop
                            if (results.size() == originalSubmissions.size()) {
                                Log.w(TAG, "getSentSubmissionsWithoutAttachments: Processed all submissions with error!");
                                returnResultsWithSuccess(results);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                // We do not return an error in case backend cannot serve us.
                callback.success(new PluginSuccess().toJson());
            }
        });
    }

    /**
     * Takes a folder id as its only argument and answers with the full submission that
     * getSubmissionById returns for it.
     */
    private void getSentSubmission(JSONArray args, final CallbackContext callbackContext) {
        Log.d(TAG, "call getSentSubmission");

        try {
            //here we expect an Int32 that represents the folder id as a parameter
            int folderId = args.getInt(0);

            BluePostBoxSDK.getInstance().photoAPI().getSubmissionById(folderId, new SubmissionCallback() {
                @Override
                public void onSuccess(@Nullable Response<Submission> response) {
                    // The body is read without a null check. If it is missing, the exception is
                    // thrown on the SDK callback thread, outside executeCommand's try block.
                    ISHSubmission ishSubmission = new ISHSubmission(response.getBody(), true);
                    callbackContext.success(new PluginSuccess(ishSubmission).toJson());
                }

                @Override
                public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
                }
            });
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
        }
    }

    /**
     * Loads the submission for the folder id in the first argument, then hands it and the context
     * to AttachmentHandler. From there AttachmentHandler is responsible for answering the call.
     */
    private void downloadAttachmentsForSentSubmission(JSONArray args, final CallbackContext callbackContext) {

        try {
            //here we expect an Int32 that represents the folder id as a parameter
            int folderId = args.getInt(0);

            BluePostBoxSDK.getInstance().photoAPI().getSubmissionById(folderId, new SubmissionCallback() {
                @Override
                public void onSuccess(@Nullable Response<Submission> response) {
                    ISHSubmission ishSubmission = new ISHSubmission(response.getBody(), true);
                    // This method does not answer callbackContext on success; AttachmentHandler
                    // does.
                    AttachmentHandler.getInstance().downloadAttachmentsForSubmission(ishSubmission, callbackContext);
                }

                @Override
                public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
                }
            });

        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
        }
    }

    /**
     * Takes exactly two arguments, an item id string and a photo id, and looks up the image in the
     * current unsent submission.
     */
    private void getUnsentSubmissionImage(final JSONArray args, final CallbackContext callbackContext) {
        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 2)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }

        String itemId;
        int photoId;

        try {
            itemId = args.getString(0);
            photoId = args.getInt(1);
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
            return;
        }

        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {
            @Override
            public void onSuccess(@Nullable Response<Submission> response) {

                // Without an unsent submission there is nothing to search, so this is reported as
                // DOCUMENT_RETRIEVAL_GENERAL_FAILURE.
                if (response == null || response.getBody() == null) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.DOCUMENT_RETRIEVAL_GENERAL_FAILURE), callbackContext);
                    return;
                }

                // ImageUtils finds the image within the response by photo id and item id and
                // answers the context itself.
                ImageUtils.getInstance().handleImageRequest(callbackContext, response, photoId, itemId);

            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
            }
        });
    }

    /**
     * Like getUnsentSubmissionImage, but with a third argument: the folder id of an already sent
     * submission, which is looked up through getSubmissionById instead.
     */
    private void getSentSubmissionImage(final JSONArray args, final CallbackContext callbackContext) {

        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 3)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }

        String itemId;
        int photoId;
        int folderId;

        try {
            itemId = args.getString(0);
            photoId = args.getInt(1);
            folderId = args.getInt(2);
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
            return;
        }

        BluePostBoxSDK.getInstance().photoAPI().getSubmissionById(folderId, new SubmissionCallback() {
            @Override
            public void onSuccess(@Nullable Response<Submission> response) {

                if (response == null || response.getBody() == null) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.DOCUMENT_RETRIEVAL_GENERAL_FAILURE), callbackContext);
                    return;
                }

                ImageUtils.getInstance().handleImageRequest(callbackContext, response, photoId, itemId);

            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
            }
        });
    }

    /**
     * Deletes one photo by the numeric id in the first argument and answers with the updated
     * unsent submission.
     */
    private void deletePhoto(JSONArray args, final CallbackContext callbackContext) {
        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 1)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }
        int photoId;
        // Catches every exception, not only JSONException, so any failure to read the argument
        // becomes ERROR_INVOKING_PLUGIN_METHOD.
        try {
            photoId = args.getInt(0);
        } catch (Exception e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
            return;
        }
        BluePostBoxSDK.getInstance().photoAPI().deletePhoto(photoId, new DeleteCallback() {
            @Override
            public void onSuccess(@NonNull Response<Submission> response) {
                // Returning the refreshed unsent submission lets the caller redraw it without a
                // second request.
                getUnsentSubmission(callbackContext);
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                // Every delete failure is reported as DOCUMENT_OR_PHOTO_TO_DELETE_NOT_FOUND, with
                // the SDK error attached as the cause.
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.DOCUMENT_OR_PHOTO_TO_DELETE_NOT_FOUND, bluePostBoxError), callbackContext);
            }
        });
    }

    /**
     * Deletes one supporting document, given by item id, from the unsent submission. Two SDK calls
     * are needed because the delete API wants the submission id, which first has to be read from
     * the unsent submission.
     */
    private void deleteDocument(JSONArray args, CallbackContext callbackContext) {
        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 1)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }

        String itemIdToBeDeleted;

        try {
            itemIdToBeDeleted = args.getString(0);
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);

            return;
        }

        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {

            @Override
            public void onSuccess(@Nullable Response<Submission> response) {
                // The response itself is not checked for null, only its body. A missing body is
                // reported as SUBMISSION_NOT_FOUND.
                if (response.getBody() == null) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.SUBMISSION_NOT_FOUND), callbackContext);
                    return;
                }

                // The single item id is wrapped in a list because the SDK deletes supporting
                // documents in batches.
                BluePostBoxSDK.getInstance().photoAPI().deleteSupportingDocuments(
                        response.getBody().getSubmissionID(),
                        Collections.singletonList(itemIdToBeDeleted),
                        new DeleteCallback() {
                            @Override
                            public void onSuccess(@NonNull Response<Submission> response) {
                                getUnsentSubmission(callbackContext);
                            }

                            @Override
                            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.DOCUMENT_OR_PHOTO_TO_DELETE_NOT_FOUND, bluePostBoxError), callbackContext);
                            }
                        });
            }


            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
            }
        });

    }


    /**
     * Deletes a whole submission given by its string id. The success answer carries the SDK's
     * boolean result.
     */
    private void deleteSubmission(JSONArray args, CallbackContext callbackContext) {
        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 1)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }
        String submissionIDToBeDeleted;
        try {
            submissionIDToBeDeleted = args.getString(0);
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
            return;
        }

        BluePostBoxSDK.getInstance().photoAPI().deleteSubmission(submissionIDToBeDeleted, new GeneralBooleanCallback() {

            @Override
            public void onSuccess(@Nullable Response<Boolean> response) {
                // A PluginResult is built directly here; the result it carries is the same as a
                // success call would send.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, new PluginSuccess(response.getBody()).toJson());
                callbackContext.sendPluginResult(pluginResult);
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {

                Log.e(TAG, bluePostBoxError.getMessage());

                ISHError ishError;
                // Only SDK codes 4014 and 4015 get their own plugin errors; every other code
                // becomes DELETE_SUBMISSION_UNKNOWN_ERROR. The SDK message is only logged and is
                // not passed on.
                switch (bluePostBoxError.getErrorCode()) {
                    case 4014:
                        ishError = ISHError.DELETE_SUBMISSION_NO_CONFIRMATION;
                        break;
                    case 4015:
                        ishError = ISHError.DELETE_SUBMISSION_IS_RESTORING;
                        break;
                    default:
                        ishError = ISHError.DELETE_SUBMISSION_UNKNOWN_ERROR;
                }

                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ishError), callbackContext);
            }
        });
    }

    /**
     * Asks every provider registered in initialize for its values and sends them as one JSON
     * string. Because of that, the payload holds a string of JSON, not a JSON object.
     */
    private void getSdkInfo(CallbackContext callbackContext) {
        List<KeyValue> information = InfoManager.getInstance().collectInformation();
        String jsonifiedInfo = KeyValue.toJson(information);
        callbackContext.success(new PluginSuccess(jsonifiedInfo).toJson());
    }


    /**
     * The scanner calls this after a barcode pair has been decoded. It rejects the pair if any
     * sent or sending submission already holds a document with the same eA and eP codes; otherwise
     * it passes the pair to appendBarcode. If the list cannot be read or is empty, the pair is
     * appended without a check.
     */
    @Override
    public void saveBarcode(final String eaBarcode, final String epBarcode, final IBarcodeSavedCallback barcodeSavedCallback) {
        Log.d(TAG, "saveBarcode, original eA: " + eaBarcode);
        Log.d(TAG, "saveBarcode, original eP: " + epBarcode);

        BluePostBoxSDK.getInstance().photoAPI().getSentAndSendingInvoiceSubmissionsList(new SubmissionsCallback() {
            @Override
            public void onSuccess(@Nullable Response<List<Submission>> response) {
                // A null response, a null body and an empty list are treated alike: there is
                // nothing to compare against, so the barcode is saved at once.
                if (response == null) {
                    appendBarcode(eaBarcode, epBarcode, barcodeSavedCallback);
                    return;
                }
                if (response.getBody() == null) {
                    appendBarcode(eaBarcode, epBarcode, barcodeSavedCallback);
                    return;
                }
                if (response.getBody().size() == 0) {
                    appendBarcode(eaBarcode, epBarcode, barcodeSavedCallback);
                    return;
                }
                final List<Submission> originalSubmissions = response.getBody();
                // Filled from several SDK callbacks. The duplicate check runs once this list is as
                // long as the submission list.
                final List<ISHSubmission> ishSubmissions = new ArrayList<>();
                for (final Submission submission : originalSubmissions) {
                    //get the detailed submission
                    BluePostBoxSDK.getInstance().photoAPI().getSubmissionById(submission.getId(), new SubmissionCallback() {
                        @Override
                        public void onSuccess(@Nullable Response<Submission> response) {
                            ISHSubmission ishSubmission = new ISHSubmission(response.getBody(), false);
                            // Same counting scheme as in getSentSubmissionsWithoutAttachments: the
                            // callback that adds the last entry starts checkForDuplicate.
                            ishSubmissions.add(ishSubmission);
                            //check if the submission is the last one in the loop
                            if (ishSubmissions.size() == originalSubmissions.size()) {
                                checkForDuplicate();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                            //add the submission to the list anyway
                            ISHSubmission ishSubmission = new ISHSubmission(submission, false);
                            // The summary from the list still counts, so the check runs even when
                            // a detail request fails. Barcodes that only the details would contain
                            // may be missed then.
                            ishSubmissions.add(ishSubmission);
                            //check if the submission is the last one in the loop
                            if (ishSubmissions.size() == originalSubmissions.size()) {
                                checkForDuplicate();
                            }
                        }

                        // Collects the documents of every folder of every submission and compares
                        // each barcode with the scanned pair. The scanner gets an error on the
                        // first match and a save call otherwise.
                        private void checkForDuplicate() {
                            boolean isDuplicate = false;
                            List<ISHDocument> documents = new ArrayList<>();
                            for (ISHSubmission s : ishSubmissions) {
                                for (ISHFolder folder : s.getFolders()) {
                                    documents.addAll(folder.getDocuments());
                                }
                            }
                            Log.d(TAG, "saveBarcode, collected documents: " + documents.size());

                            for (ISHDocument document : documents) {
                                ISHBarcode barcode = document.getBarcode();
                                if (barcode == null) {
                                    // Documents without a barcode cannot match and are skipped.
                                    continue;
                                }
                                // Null codes become "" before comparing. A stored barcode with eA
                                // "123" and no eP therefore matches a scanned pair ("123", ""),
                                // but not ("123", "456").
                                String eaBarcodeFound = barcode.getEaCode() != null ? barcode.getEaCode() : "";
                                String epBarcodeFound = barcode.getEpCode() != null ? barcode.getEpCode() : "";
                                Log.d(TAG, "saveBarcode: found eA: " + eaBarcodeFound);
                                Log.d(TAG, "saveBarcode: found eP: " + epBarcodeFound);

                                // Both codes must match; an equal eA alone is not a duplicate.
                                if (eaBarcodeFound.equals(eaBarcode) && epBarcodeFound.equals(epBarcode)) {
                                    isDuplicate = true;
                                    break;
                                }
                            }

                            Log.d(TAG, "saveBarcode, is duplicate: " + isDuplicate);
                            if (isDuplicate) {
                                // The scanner receives the failure with error code 34 and the
                                // German duplicate message; appendBarcode is not called.
                                barcodeSavedCallback.onFailure(new DocumentScanSDKError(34, "Dieser Barcode existiert bereits in einer Ihrer Einreichungen."));
                            } else {
                                appendBarcode(eaBarcode, epBarcode, barcodeSavedCallback);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                Log.e(TAG, "saveBarcode: " + bluePostBoxError.getMessage());
                appendBarcode(eaBarcode, epBarcode, barcodeSavedCallback);
            }
        });
    }

    /**
     * Saves the pair into the unsent submission, reads that submission again, and answers the
     * JavaScript side with the id of the newest supporting document. The scanner's
     * barcodeSavedCallback is told about success or failure of the save itself, separately from
     * the JavaScript answer.
     */
    private void appendBarcode(final String eaBarcode, final String epBarcode, final IBarcodeSavedCallback barcodeSavedCallback) {
        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {

            @Override
            public void onSuccess(@Nullable Response<Submission> response) {
                // With no unsent submission, -1 is passed as the submission id.
                int submissionId = response.getBody() == null ? -1 : response.getBody().getId();
                BluePostBoxSDK.getInstance().photoAPI().saveBarcode(submissionId, eaBarcode, epBarcode, new GeneralInfoCallback() {
                    @Override
                    public void onSuccess(@Nullable Response<String> response) {
                        // The save answer does not carry the new document, so the unsent
                        // submission is fetched again to find it.
                        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {
                            @Override
                            public void onSuccess(@Nullable Response<Submission> response) {
                                if (response == null || response.getBody() == null) {
                                    // The JavaScript side gets an error here, yet the scanner is
                                    // still told the save succeeded, because saveBarcode did
                                    // report success.
                                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.BARCODE_CAPTURING_GENERAL_FAILURE), scanBarcodeCallback);
                                    barcodeSavedCallback.onSuccess();
                                    return;
                                }
                                // The first folder is assumed to hold the new document, and the
                                // last supporting document in it is taken as the one just saved.
                                // For example, if the folder holds ids 7, 9 and 12, id 12 is
                                // returned.
                                Folder folder = response.getBody().getFolders().get(0);
                                List<SupportingDocument> documents = folder.getSupportingDocuments();
                                SupportingDocument newDocument = documents.get(documents.size() - 1);
                                scanBarcodeCallback.success(new PluginSuccess(newDocument.getId()).toJson());
                                barcodeSavedCallback.onSuccess();
                            }

                            @Override
                            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.BARCODE_CAPTURING_GENERAL_FAILURE, bluePostBoxError), scanBarcodeCallback);
                                barcodeSavedCallback.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                        // A failed save goes only to the scanner, carrying the SDK code and
                        // message; scanBarcodeCallback is not answered on this path.
                        barcodeSavedCallback.onFailure(new DocumentScanSDKError(bluePostBoxError.getErrorCode(), bluePostBoxError.getMessage()));
                    }
                });
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                // Failing to look up the unsent submission is reported on both channels: as a
                // plugin error and as a scanner error.
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.BARCODE_CAPTURING_GENERAL_FAILURE), scanBarcodeCallback);
                barcodeSavedCallback.onFailure(new DocumentScanSDKError(bluePostBoxError.getErrorCode(), bluePostBoxError.getMessage()));
            }
        });
    }

    /**
     * Replaces the note on the unsent submission with the first argument. Any existing notes are
     * deleted first, and the new note is saved on the submission returned by that delete. If the
     * submission has no notes, the note is saved directly.
     */
    private void setNoteForUnsentSubmission(JSONArray args, CallbackContext callbackContext) {
        try {
            String note = args.getString(0);

            BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {

                @Override
                public void onSuccess(@Nullable Response<Submission> response) {
                    if (response == null || response.getBody() == null) {
                        GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.SUBMISSION_NOT_FOUND), callbackContext);
                        return;
                    }

                    // The wrapper is built only to read getNotes, which decides whether a delete
                    // must come before the save.
                    ISHSubmission submission = new ISHSubmission(response.getBody(), false);

                    // An empty note is rejected with WRONG_NUMBER_OF_ARGUMENTS, but only after the
                    // unsent submission has been fetched.
                    if (note == null || note.isEmpty()) {
                        GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
                        return;
                    }

                    // Shared by both paths below, so the final answer is the same whether or not a
                    // delete happened first.
                    SubmissionCallback submissionCallback = new SubmissionCallback() {
                        @Override
                        public void onSuccess(@Nullable Response<Submission> response) {
                            // The success payload carries the note text that was just saved.
                            callbackContext.success(new PluginSuccess(note).toString());
                        }

                        @Override
                        public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                            callbackContext.error(bluePostBoxError.getMessage());
                        }
                    };
                    if (submission.getNotes() != null) {
                        // Chaining the save in the delete callback orders the steps, so the new
                        // note is written only after the old ones are gone.
                        DeleteCallback deleteCallback = new DeleteCallback() {
                            @Override
                            public void onSuccess(@NonNull Response<Submission> response) {
                                // The delete response's submission is used so that the note is
                                // saved against the state after the delete.
                                setCustomAdditionalInformation(note, response.getBody(), submissionCallback);
                            }

                            @Override
                            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                                callbackContext.error(bluePostBoxError.getMessage());
                            }
                        };
                        deleteCustomAdditionalInformation(deleteCallback, response.getBody());
                    } else {
                        setCustomAdditionalInformation(note, response.getBody(), submissionCallback);
                    }
                }

                @Override
                public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
                }
            });
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
        }
    }

    /**
     * Removes every note from the unsent submission. If there is nothing to delete, it answers
     * success without calling the SDK.
     */
    private void deleteNoteForUnsentSubmission(CallbackContext callbackContext) {
        BluePostBoxSDK.getInstance().photoAPI().getUnsentSubmission(new SubmissionCallback() {

            @Override
            public void onSuccess(@Nullable Response<Submission> response) {
                if (response == null || response.getBody() == null) {
                    GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.SUBMISSION_NOT_FOUND), callbackContext);
                    return;
                }

                ISHSubmission submission = new ISHSubmission(response.getBody(), false);
                // No notes at all is treated as already deleted, and success is returned.
                if (submission.getNotes() == null) {
                    callbackContext.success(new PluginSuccess().toJson());
                    return;
                }

                DeleteCallback deleteCallback = new DeleteCallback() {
                    @Override
                    public void onSuccess(@NonNull Response<Submission> response) {
                        callbackContext.success(new PluginSuccess().toJson());
                    }

                    @Override
                    public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                        callbackContext.error(bluePostBoxError.getMessage());
                    }
                };

                // The delete works on the raw SDK submission, because the item ids come from its
                // supporting documents.
                deleteCustomAdditionalInformation(deleteCallback, response.getBody());
            }

            @Override
            public void onFailure(@NonNull BluePostBoxError bluePostBoxError) {
                GesundheitsAppSDKUtils.handlePluginError(new PluginError(bluePostBoxError), callbackContext);
            }
        });
    }

    /**
     * Wraps the note as a one-entry map under NOTES_KEY. For example, the note "call doctor"
     * becomes {"note": "call doctor"}, saved as custom additional info of type NOTES_INFO_TYPE on
     * the submission's numeric id.
     */
    private void setCustomAdditionalInformation(String note, Submission submission, SubmissionCallback submissionCallback) {
        Map<String, String> map = new HashMap<>();
        map.put(NOTES_KEY, note);
        CustomAdditionalInfo customAdditionalInfo = new CustomAdditionalInfo(NOTES_INFO_TYPE, map, true);
        BluePostBoxSDK.getInstance().photoAPI().saveCustomAdditionalInfo(submission.getId(), customAdditionalInfo, submissionCallback);
    }

    /**
     * Gathers the item id of every supporting document in every folder that has any custom
     * additional info, whatever its type, and deletes them all in one SDK call by the submission's
     * string id.
     */
    private void deleteCustomAdditionalInformation(DeleteCallback deleteCallback, Submission submission) {
        List<String> additionalInfoForDeletion = new ArrayList<>();
        for (Folder folder : submission.getFolders()) {
            for (SupportingDocument supportingDocument : folder.getSupportingDocuments()) {
                // Documents without custom additional info are left out, so ordinary scans and
                // barcodes are not deleted.
                if (supportingDocument.getCustomAdditionalInfo() != null) {
                    additionalInfoForDeletion.add(supportingDocument.getItemID());
                }
            }
        }

        // If no document matched, the SDK is still called, with an empty list.
        BluePostBoxSDK.getInstance().photoAPI().deleteSupportingDocuments(submission.getSubmissionID(), additionalInfoForDeletion, deleteCallback);
    }

    /**
     * Takes exactly one argument, the new push token, and sets it on the SDK instance. Success is
     * sent right after the setter returns, without waiting on any SDK callback.
     */
    private void updatePushToken(final JSONArray args, CallbackContext callbackContext) {
        if (!GesundheitsAppSDKUtils.hasValidParameterCount(args, 1)) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.WRONG_NUMBER_OF_ARGUMENTS), callbackContext);
            return;
        }
        try {
            String pushToken = args.getString(0);
            BluePostBoxSDK.getInstance().setAPNSToken(pushToken);
            callbackContext.success(new PluginSuccess().toJson());
        } catch (JSONException e) {
            GesundheitsAppSDKUtils.handlePluginError(new PluginError(ISHError.ERROR_INVOKING_PLUGIN_METHOD, e), callbackContext);
        }
    }
}
