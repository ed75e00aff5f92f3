/*
 * Holds configuration values as plain mutable fields that are filled through setters and read back
 * through matching getters. Every setter except setNrUniquePasswords returns this, so calls can be
 * chained on one instance before it is handed on. Nothing is validated or copied. A string or
 * array field stays null until its setter runs, and an int field stays 0.
 */
package ish.de.ibm.com.bluepostboxsdk;

public class BluePostBoxParameters {

    private String baseRequestUrl;

    /**
     * The array reference is stored and returned as given. Changes a caller makes to it after
     * setEndpointURLs, or to the array that getEndpointURLs returns, also show up in this object.
     */
    private String[] endpointURLs;

    /**
     * The same rule applies as for endpointURLs: the array itself is kept, not a copy.
     */
    private String[] oauthEndpointURLs;

    private String sendMessageBaseURL;

    private String callbackBaseURL;

    //Fast-Forward key for recognitions
    private String fastForwardRecognitionKey;

    //-------- Push Notifications
    private String apnsToken;

    private String defaultProviderPublicKey;

    private String staticResourcesBaseUrl;

    private String appVersion;

    private String appLanguage ;

    /**
     * This stays 0 if setSubmissionSizeLimit is never called, and no range is checked when it is
     * set.
     */
    private int submissionSizeLimit;

    private String apiKey;

    /**
     * This is taken as given, with no unit or range applied here, and is 0 if it is never set.
     */
    private int mqttTopicTimeout;

    private int nrUniquePasswords;


    public String getApiKey() {
        return apiKey;
    }

    public String getApnsToken() {
        return apnsToken;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBaseRequestUrl() {
        return baseRequestUrl;
    }

    public String getCallbackBaseURL() {
        return callbackBaseURL;
    }

    public String getDefaultProviderPublicKey() {
        return defaultProviderPublicKey;
    }

    /**
     * This returns the stored array itself, or null if setEndpointURLs was never called.
     */
    public String[] getEndpointURLs() {
        return endpointURLs;
    }

    public String getFastForwardRecognitionKey() {
        return fastForwardRecognitionKey;
    }

    public int getMqttTopicTimeout() {
        return mqttTopicTimeout;
    }

    public int getNrUniquePasswords() {
        return nrUniquePasswords;
    }

    public String[] getOauthEndpointURLs() {
        return oauthEndpointURLs;
    }

    public String getSendMessageBaseURL() {
        return sendMessageBaseURL;
    }

    public String getStaticResourcesBaseUrl() {
        return staticResourcesBaseUrl;
    }

    public int getSubmissionSizeLimit() {
        return submissionSizeLimit;
    }

    /**
     * The name has APNS in capitals, unlike its getter getApnsToken, but it writes the same
     * apnsToken field.
     */
    public BluePostBoxParameters setAPNSToken(String apnsToken){
        this.apnsToken = apnsToken;
        return this;
    }

    public BluePostBoxParameters setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public BluePostBoxParameters setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        return this;
    }

    public BluePostBoxParameters setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public BluePostBoxParameters setBaseRequestUrl(String baseRequestUrl) {
        this.baseRequestUrl = baseRequestUrl;
        return this;
    }

    public BluePostBoxParameters setCallbackBaseURL(String callbackBaseURL) {
        this.callbackBaseURL = callbackBaseURL;
        return this;
    }

    public BluePostBoxParameters setDefaultProviderPublicKey(String defaultProviderPublicKey) {
        this.defaultProviderPublicKey = defaultProviderPublicKey;
        return this;
    }

    public BluePostBoxParameters setEndpointURLs(String[] endpointURLs) {
        this.endpointURLs = endpointURLs;
        return this;
    }

    public BluePostBoxParameters setFastForwardRecognitionKey(String fastForwardRecognitionKey) {
        this.fastForwardRecognitionKey = fastForwardRecognitionKey;
        return this;
    }

    public BluePostBoxParameters setMqttTopicTimeout(int mqttTopicTimeout) {
        this.mqttTopicTimeout = mqttTopicTimeout;
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing. It must be called as its own statement and
     * cannot sit inside a setter chain.
     */
    public void setNrUniquePasswords(int nrUniquePasswords) {
        this.nrUniquePasswords = nrUniquePasswords;
    }

    public BluePostBoxParameters setOauthEndpointURLs(String[] oauthEndpointURLs) {
        this.oauthEndpointURLs = oauthEndpointURLs;
        return this;
    }

    public BluePostBoxParameters setSendMessageBaseURL(String sendMessageBaseURL) {
        this.sendMessageBaseURL = sendMessageBaseURL;
        return this;
    }

    public BluePostBoxParameters setStaticResourcesBaseUrl(String staticResourcesBaseUrl) {
        this.staticResourcesBaseUrl = staticResourcesBaseUrl;
        return this;
    }

    public BluePostBoxParameters setSubmissionSizeLimit(int submissionSizeLimit) {
        this.submissionSizeLimit = submissionSizeLimit;
        return this;
    }
}
