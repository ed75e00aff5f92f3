package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * callback class that informs client about a blacklist event
 */
public interface BlacklistCallback {
    /**
     * Takes no arguments, so the client learns nothing about the cause.
     */
    void onBlacklist();
}
