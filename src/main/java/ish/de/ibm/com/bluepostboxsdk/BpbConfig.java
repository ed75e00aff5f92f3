/*
 * Holds the SDK's process-wide settings in static fields, so every part of the SDK reads the same
 * values without passing a configuration object around. init copies the Application's context and
 * the values of a BluePostBoxParameters object into these fields, and the setters later overwrite
 * single values such as the API key, language or timeout. isSdkInitialised treats the
 * configuration as usable only once a context, API key and app version are present. getAppLanguage
 * falls back to a German default when no language was given.
 */
package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;
import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.Locale;

public class BpbConfig {

    private static String apiKey;
    private static String appVersion;
    private static String apnsToken;
    private static String callbackBaseURL;
    private static String sendMessageBaseURL;
    private static String baseRequestUrl;
    private static String fastForwardRecognitionKey;
    private static int submissionSizeLimit;
    private static int nrUniquePasswords;
    /**
     * Only setTimeout writes this; init does not copy a timeout, so it stays 0 until the setter
     * runs.
     */
    private static long timeout;
    private static Context context;
    private static int mqttTopicTimeout;
    /**
     * Written only through isBigEncryptionEnabled(boolean) and read through isBigEncryptionLenght;
     * it is false until that setter is called, and init does not touch it.
     */
    private static boolean bigEncryptionEnabled;
    private static String[] endpointURLs;
    private static String[] oauthEndpointURLs;
    private static String appLanguage;
    /**
     * Three-letter ISO language code of the JDK's German locale, used by getAppLanguage whenever
     * appLanguage is null or empty.
     */
    private static String defaultLanguage = Locale.GERMANY.getISO3Language();
    private static String defaultProviderPublicKey;
    /**
     * Starts as true and changes only through setCleanParamsState; init leaves it as it is.
     */
    private static boolean cleanParamsState = true;
    private static Application application;
    private static String staticResourcesBaseUrl;

    public static String getApiKey() {
        return apiKey;
    }

    public static String getApnsToken() {
        return apnsToken;
    }

    public static String getAppLanguage() {
        // Replaces a null or empty language with the default and stores it. For example, after
        // init with an empty language, the first call writes the default into appLanguage, and
        // later calls return that stored value.
        if (StrUtils.isNullOrEmpty(appLanguage)) {
            appLanguage = defaultLanguage;
        }
        return appLanguage;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getBaseRequestUrl() {
        return baseRequestUrl;
    }

    public static String getCallbackBaseURL() {
        return callbackBaseURL;
    }

    public static Context getContext() {
        return context;
    }

    public static String getDefaultProviderPublickKey() {
        return defaultProviderPublicKey;
    }

    public static String[] getEndpointURLs() {
        return endpointURLs;
    }

    public static String getFastForwardKeyRecognitionKey() {
        return fastForwardRecognitionKey;
    }

    public static int getMqttTopicTimeout() {
        return mqttTopicTimeout;
    }

    public static int getNrUniquePasswords() { return nrUniquePasswords; }

    public static String[] getOauthEndpointURLs() {
        return oauthEndpointURLs;
    }

    public static String getSendMessageBaseURL() {
        return sendMessageBaseURL;
    }

    public static String getStaticResourcesBaseUrl () { return staticResourcesBaseUrl; }

    public static int getSubmissionSizeLimit() { return submissionSizeLimit; }

    public static long getTimeout() {
        return timeout;
    }

    /**
     * parameters must be non-null, because a getter is called on it for each copied field. Every
     * call overwrites all copied fields, null values included, while timeout, bigEncryptionEnabled
     * and cleanParamsState are left out of the copy.
     */
    public static void init(Application application, BluePostBoxParameters parameters) {

        BpbConfig.application = application;
        // With a null application the previous context is kept, so isSdkInitialised then depends
        // on an earlier init.
        if (application != null) {
            BpbConfig.context = application.getApplicationContext();
        }
        BpbConfig.apiKey = parameters.getApiKey();
        BpbConfig.appVersion = parameters.getAppVersion();
        BpbConfig.apnsToken = parameters.getApnsToken();
        BpbConfig.endpointURLs = parameters.getEndpointURLs();
        BpbConfig.oauthEndpointURLs = parameters.getOauthEndpointURLs();
        BpbConfig.appLanguage = parameters.getAppLanguage();
        BpbConfig.defaultProviderPublicKey = parameters.getDefaultProviderPublicKey();
        BpbConfig.staticResourcesBaseUrl = parameters.getStaticResourcesBaseUrl();
        BpbConfig.fastForwardRecognitionKey = parameters.getFastForwardRecognitionKey();
        BpbConfig.callbackBaseURL = parameters.getCallbackBaseURL();
        BpbConfig.baseRequestUrl = parameters.getBaseRequestUrl();
        BpbConfig.sendMessageBaseURL = parameters.getSendMessageBaseURL();
        BpbConfig.mqttTopicTimeout = parameters.getMqttTopicTimeout();
        BpbConfig.submissionSizeLimit = parameters.getSubmissionSizeLimit();
        BpbConfig.nrUniquePasswords = parameters.getNrUniquePasswords();
    }

    public static void isBigEncryptionEnabled(boolean bigEncryptionEnabled) {
        BpbConfig.bigEncryptionEnabled = bigEncryptionEnabled;
    }

    public static boolean isBigEncryptionLenght() {
        return bigEncryptionEnabled;
    }

    public static boolean isCleanParamsState() {
        return cleanParamsState;
    }

    public static boolean isSdkInitialised() {
        // All three conditions must hold. For example, with a context and an API key but an empty
        // app version, this returns false.
        return getContext() != null && !StrUtils.isNullOrEmpty(getApiKey()) &&
                !StrUtils.isNullOrEmpty(getAppVersion());
    }

    public static void setAPNSToken(String apnsToken) {
        BpbConfig.apnsToken = apnsToken;
    }

    public static void setApiKey(String apiKey) {
        BpbConfig.apiKey = apiKey;
    }

    public static void setAppLanguage(String appLanguage) {
        BpbConfig.appLanguage = appLanguage;
    }

    public static void setAppVersion(String appVersion) {
        BpbConfig.appVersion = appVersion;
    }

    public static void setCleanParamsState(boolean cleanParamsState) {
        BpbConfig.cleanParamsState = cleanParamsState;
    }

    public static void setMqttTopicTimeout(int mqttTopicTimeout) {
        BpbConfig.mqttTopicTimeout = mqttTopicTimeout;
    }

    public static void setStaticResourcesBaseUrl (String staticResourcesBaseUrl) {
        BpbConfig.staticResourcesBaseUrl = staticResourcesBaseUrl;
    }

    public static void setTimeout(long timeout) {
        BpbConfig.timeout = timeout;
    }

    public static boolean useMockupData() {
        // Reads the use_mockup boolean resource through the stored Application, so init must have
        // run with a non-null application before this is called.
        final boolean useMockups =
                application.getResources().getBoolean(R.bool.use_mockup);
        return useMockups;
    }

    public static boolean useSecuredOauth() {
        // Only the first OAuth endpoint decides the result: an array whose first entry is empty
        // gives false even if later entries are set, and a null or zero-length array also gives
        // false.
        final String[] oauthEndpointURLs = BpbConfig.oauthEndpointURLs;
        final boolean useSecuredOauth = oauthEndpointURLs != null &&
                oauthEndpointURLs.length > 0 && !StrUtils.isNullOrEmpty(oauthEndpointURLs[0]);
        return useSecuredOauth;
    }

}
