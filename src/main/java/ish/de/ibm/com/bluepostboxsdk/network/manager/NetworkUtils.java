/*
 * Builds the request bodies for the SDK's server calls and checks server responses for a
 * forced-upgrade blacklist. Most body builders start from getBaseParams, add or remove keys for
 * their call, and turn the Bundle into a JSONObject with JsonUtils.bundleToJson. The rest
 * serialize request objects with Gson. The device fields are static and shared by the singleton.
 * They load lazily from SharedPreferences and DeviceUtils the first time appIdentifier is empty,
 * so a changed app id reaches later bodies only after refreshAppIdentifier or initBaseParameters
 * is called. The web-authorization body nests every completed registration, with its key material
 * and registration values encrypted.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderTable;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoBaseResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoGetLanguagesRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSendDataResponseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSendDataSegmentRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoServerDataResponseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.json.JsonUtils;
import ish.de.ibm.com.bluepostboxsdk.network.json.SerializationExclusionStrategy;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Sent as "requestType" in every base bundle. The phone-call and message-to-insurance bodies
     * remove it again.
     */
    public static final int REQUEST_TYPE = 2;
    /**
     * Cached by initBaseParameters. deviceToken is not part of the base bundle and is read only by
     * the change-app-identifier body.
     */
    private static String appIdentifier;
    private static String deviceToken;
    private static String deviceType;
    private static String osVersion;

    /**
     * A null response, or one without the upgrade flag, returns normally. A flagged response
     * always throws. If both flagged versions equal this app's and SDK's versions, the blacklist
     * handling runs and upgradeRequiredError is thrown. Otherwise ignoreTopicMessage is thrown so
     * the caller drops a message aimed at other versions. Example: flagged app "2.0" with SDK
     * "1.5" against a local "2.0" with "1.4" gives ignoreTopicMessage.
     */
    public static void checkBlackList(BoBaseResponse response) throws BluePostBoxError {
        if (response != null && response.isUpgradeRequired()) {
            String incompatibleAppVersion = response.getAppVersion();
            String incompatibleSdkVersion = response.getSdkVersion();

            if (SdkSetupBridge.getInstance().getAppVersion().equals(incompatibleAppVersion) && SdkSetupBridge.getInstance().getSdkVersion().equals(incompatibleSdkVersion)) {
                SdkSetupBridge.getInstance().handleBlacklist();
                throw BluePostBoxError.upgradeRequiredError();
            }
            throw BluePostBoxError.ignoreTopicMessage();
        }
    }

    /**
     * Returns a new Bundle on every call, so callers can remove keys without affecting each other.
     * The lazy load checks only appIdentifier. Once that is non-empty, the other cached device
     * fields are not reloaded here.
     */
    private Bundle getBaseParams() {

        if (StrUtils.isNullOrEmpty(appIdentifier)) initBaseParameters();

        Bundle parameters = new Bundle();
        parameters.putString("sdkVersion", SdkSetupBridge.getInstance().getSdkVersion());
        parameters.putString("appVersion", BpbConfig.getAppVersion());
        parameters.putString("apiKey", BpbConfig.getApiKey());
        parameters.putInt("requestType", REQUEST_TYPE);

        parameters.putString("deviceType", deviceType);
        parameters.putString("osVersion", osVersion);
        parameters.putString("appIdentifier", appIdentifier);
        parameters.putString("APNSToken", BpbConfig.getApnsToken());
        parameters.putString("language", BpbConfig.getAppLanguage());
        return parameters;
    }

    /**
     * Writes each pair as {"key","value"}. The value is encrypted with the provider's public key,
     * using the encoding chosen for registrationVersion. A JSONException drops only that pair, is
     * logged, and the loop continues.
     */
    private static JSONArray registrationDataToJson(String providerId, RegistrationData registrationData, int registrationVersion) throws BluePostBoxError {
        JSONArray json = new JSONArray();

        for (Pair<String, String> data : registrationData.getData()) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("key", data.first);
                jsonObj.put("value",
                        CryptoManager.getInstance().encryptWithPublicKey(data.second, KeyManager.getInstance().getProviderPublicKey(providerId),
                                RegisterUtils.getEncodingForRegistration(registrationVersion)));
                json.put(jsonObj);
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occurred when converting registration data to json " + e.getMessage());
            }
        }
        return json;
    }

    /**
     * Only completed registrations are included. No completed registrations gives an empty array.
     * A JSONException ends the loop, and the entries built so far are returned. Any
     * IllegalArgumentException in the loop, such as a malformed base64 webAuthorizationKey,
     * becomes base64DecodeError.
     */
    private static JSONArray registrationsToJson(String webAuthorizationKey) {
        JSONArray json = new JSONArray();
        List<RegistrationStatus> registrationStatuses = RegistrationStatusDao.getInstance().findAllCompleted();

        try {
            for (int i = 0; i < registrationStatuses.size(); i++) {
                RegistrationStatus registrationStatus = registrationStatuses.get(i);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("providerID", registrationStatus.getProviderId());
                jsonObj.put("clientID", registrationStatus.getClientId());
                // Each registration's stored key bytes go through encryptBytesWithKey together with
                // the decoded webAuthorizationKey. The key is decoded again for every field.
                jsonObj.put("publicKey",
                        CryptoManager.getInstance().encryptBytesWithKey(KeyManager.getInstance().getPublicKeyBytes(registrationStatus.getProviderId(), registrationStatus.getClientId(), registrationStatus.getCorrelationId()),
                                CryptoUtil.base64Decode(webAuthorizationKey)));
                jsonObj.put("privateKey",
                        CryptoManager.getInstance().encryptBytesWithKey(KeyManager.getInstance().getPrivateKeyBytes(registrationStatus.getProviderId(), registrationStatus.getClientId(), registrationStatus.getCorrelationId()),
                                CryptoUtil.base64Decode(webAuthorizationKey)));
                // The registration id is passed as the version argument, which selects the value
                // encoding in registrationDataToJson.
                jsonObj.put("registrationData", registrationDataToJson(registrationStatus.getProviderId(), registrationStatus.getRegistrationData(), registrationStatus.getRegistrationId()));
                json.put(jsonObj);
            }
        } catch (JSONException e) {
            LoggingUtil.error(TAG, "Exception occurred when converting registrations for web auth to json " + e.getMessage());
        } catch (IllegalArgumentException ex) {
            throw BluePostBoxError.base64DecodeError();
        }
        return json;
    }

    /**
     * Removes the dashes from a random UUID, which leaves 32 hex characters. For example,
     * "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000". Each call
     * produces a new id.
     */
    public String generateCorrelationId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * The holder class is initialized by the JVM only on first access, so the instance is created
     * once, on the first call.
     */
    public static NetworkUtils getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * appIdentifier is removed because this body carries originalAppIdentifier from
     * SharedPreferences and the caller's newAppIdentifier instead. A fresh correlation id is added
     * on every call. Only the provider's id is read from firstProvider.
     */
    public JSONObject getBodyParamsForChangeAppIdentifier(Provider firstProvider, RegistrationStatus registration, String newAppIdentifier) {
        Bundle parameters = getBaseParams();
        parameters.remove("appIdentifier");
        parameters.putString("deviceToken", deviceToken);
        parameters.putString("correlationID", generateCorrelationId());
        parameters.putString("providerID", firstProvider.getProviderID());
        parameters.putString("clientID", registration.getClientId());
        // registrationDataHash is sent only when the registration has data. Otherwise the key is
        // absent.
        if (registration.getRegistrationData() != null) {
            parameters.putString("registrationDataHash", RegisterUtils.getRegistrationDataHash(registration.getRegistrationData()));
        }
        parameters.putString("originalAppIdentifier", SharedPreferencesUtil.getInstance().getAppId());
        parameters.putString("newAppIdentifier", newAppIdentifier);

        return JsonUtils.bundleToJson(parameters);
    }

    /**
     * Serializes a freshly constructed BoGetLanguagesRequest. It adds no base parameters.
     */
    protected String getBodyParamsForGetLanguagesCall() {
        BoGetLanguagesRequest getLanguagesRequest = new BoGetLanguagesRequest();

        Gson gson = new Gson();
        String json = gson.toJson(getLanguagesRequest);

        return json;
    }

    /**
     * Keeps only sdkVersion, appVersion, apiKey, appIdentifier and language from the base set,
     * then adds the provider and a new correlation id.
     */
    public JSONObject getBodyParamsForMessageToInsuranceCallDataRequest(String providerId) {
        Bundle parameters = getBaseParams();
        parameters.remove("osVersion");
        parameters.remove("APNSToken");
        parameters.remove("deviceType");
        parameters.remove("requestType");
        parameters.putString("providerID", providerId);
        parameters.putString("correlationID", getInstance().generateCorrelationId());
        return JsonUtils.bundleToJson(parameters);
    }

    public JSONObject getBodyParamsForMigrationRequestCall() {

        Bundle parameters = getBaseParams();

        // The correlation id is stored on first use and reused afterwards, so repeated migration
        // requests share one id until the stored value is cleared.
        String correlationId = SharedPreferencesUtil.getInstance().getMigrationRequestCorrelationId();
        if (StrUtils.isNullOrEmpty(correlationId)) {
            correlationId = NetworkUtils.getInstance().generateCorrelationId();
            SharedPreferencesUtil.getInstance().setMigrationRequestCorrelationId(correlationId);
        }

        parameters.putString("correlationID", correlationId);
        // pushType is sent as the string "0", not as a number.
        parameters.putString("pushType", "0");

        ProviderTable providerTableAdapter = ProviderTable.getInstance();
        // The migration request always targets the first provider in the table, together with that
        // provider's registration status.
        String providerId = providerTableAdapter.findFirst().getProviderID();

        parameters.putString("providerID", providerId);

        RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance().findByProviderId(providerId);
        parameters.putString("clientID", registrationStatus.getClientId());
        parameters.putString("registrationCorrelationID", registrationStatus.getCorrelationId());
        if (registrationStatus.getRegistrationData() != null) {
            parameters.putString("registrationDataHash", RegisterUtils.getRegistrationDataHash(registrationStatus.getRegistrationData()));
        }

        return JsonUtils.bundleToJson(parameters);
    }

    /**
     * Same stripped parameter set as the message-to-insurance body, plus numberOfDays stored as an
     * int.
     */
    public JSONObject getBodyParamsForPhoneCallDataRequest(int timePeriodInDays, String providerId) {
        Bundle parameters = getBaseParams();
        parameters.remove("osVersion");
        parameters.remove("APNSToken");
        parameters.remove("deviceType");
        parameters.remove("requestType");
        parameters.putString("providerID", providerId);
        parameters.putInt("numberOfDays", timePeriodInDays);
        parameters.putString("correlationID", getInstance().generateCorrelationId());
        return JsonUtils.bundleToJson(parameters);
    }

    protected JSONObject getBodyParamsForProviderInfoCall(String providerID, String language) {
        Bundle parameters = getBaseParams();

        parameters.putString("providerID", providerID);
        // templateLanguage is separate from the base "language" field, so both are sent.
        parameters.putString("templateLanguage", language);

        return JsonUtils.bundleToJson(parameters);
    }

    protected JSONObject getBodyParamsForProvidersCall() {
        Bundle parameters = getBaseParams();
        return JsonUtils.bundleToJson(parameters);
    }

    /**
     * Uses a plain Gson. Gson leaves out null fields by default, so a null returnMessage is
     * omitted from the JSON.
     */
    public String getBodyParamsForSendDataResponseCall(String correlationId, String clientId, String providerId, int returnCode, String returnMessage) {
        BoSendDataResponseRequest json = new BoSendDataResponseRequest(correlationId, clientId, providerId);
        json.setReturnCode(returnCode);
        json.setReturnMessage(returnMessage);

        Gson gson = new Gson();
        String jsonString = gson.toJson(json);
        return jsonString;
    }

    /**
     * A null segment gives null instead of a body. The app identifier is read directly from
     * SharedPreferences, not from the cached static field.
     */
    public String getBodyParamsForSendDataSegment(Segment segment) {
        if (segment == null) {
            return null;
        }

        BoSendDataSegmentRequest sendDataSegment = new BoSendDataSegmentRequest(segment);
        sendDataSegment.setSdkVersion(SdkSetupBridge.getInstance().getSdkVersion());
        sendDataSegment.setAppVersion(BpbConfig.getAppVersion());
        sendDataSegment.setApiKey(BpbConfig.getApiKey());
        sendDataSegment.setAppIdentifier(SharedPreferencesUtil.getInstance().getAppId());
        sendDataSegment.setProviderID(segment.getProviderID());
        sendDataSegment.setClientID(segment.getClientID());
        // Only this body uses the exclusion strategy, so segment fields it filters are left out of
        // the payload.
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new SerializationExclusionStrategy()).create();
        String jsonString = gson.toJson(sendDataSegment);
        return jsonString;
    }

    public String getBodyParamsForServerDataListResponse(String correlationId, int returnCode, String returnMessage) {
        BoServerDataResponseRequest serverDataResponseRequest = new BoServerDataResponseRequest();
        serverDataResponseRequest.setCorrelationID(correlationId);
        serverDataResponseRequest.setReturnCode(returnCode);
        serverDataResponseRequest.setReturnMessage(returnMessage);

        Gson gson = new Gson();
        String jsonString = gson.toJson(serverDataResponseRequest);
        return jsonString;
    }

    /**
     * pushKey goes into the "webAuthorizationKey" field. The webAuthorizationKey argument is used
     * only as the key that encrypts each registration's key bytes. When there are no completed
     * registrations the array is empty and null is returned. Otherwise the array is attached as
     * "registrationData". A malformed key makes registrationsToJson throw base64DecodeError.
     */
    protected JSONObject getBodyParamsForWebAuthorizationRequestCall(String pushKey, String webAuthorizationKey) throws JSONException {
        Bundle parameters = getBaseParams();
        parameters.putString("webAuthorizationKey", pushKey);
        parameters.putString("correlationID", generateCorrelationId());
        JSONObject json = JsonUtils.bundleToJson(parameters);
        JSONArray registrations = registrationsToJson(webAuthorizationKey);
        if (registrations == null || registrations.length() != 0) {
            json.put("registrationData", registrations);
            return json;
        } else {
            return null;
        }
    }

    /**
     * Reloads all four cached fields. Call it after the stored app id or device token changes.
     */
    public void initBaseParameters() {
        appIdentifier = SharedPreferencesUtil.getInstance().getAppId();
        deviceToken = SharedPreferencesUtil.getInstance().getDeviceToken();
        deviceType = DeviceUtils.getDeviceType();
        osVersion = DeviceUtils.getOsVersion();
    }

    /**
     * Reloads only appIdentifier. The other cached fields keep their earlier values.
     */
    public void refreshAppIdentifier() {
        appIdentifier = SharedPreferencesUtil.getInstance().getAppId();
    }

    private static class InstanceHolder {
        private static final NetworkUtils instance = new NetworkUtils();
    }
}
