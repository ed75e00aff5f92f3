package ish.de.ibm.com.bluepostboxsdk.status;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface IAppStateListener {
    void onAppInForeground();

    void onAppInBackground();
}
