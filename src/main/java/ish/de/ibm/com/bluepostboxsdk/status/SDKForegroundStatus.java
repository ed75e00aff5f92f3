/*
 * The singleton is registered as the application's activity lifecycle callbacks and keeps a count
 * of started activities plus a foreground flag. onActivityStarted and onActivityStopped change
 * both under the instance lock. They notify listeners only when the flag flips.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's started activities: the SDK is in the foreground while one is started, and
 * until the first one stops. Listeners hear each change between foreground and background.
 */
public class SDKForegroundStatus implements Application.ActivityLifecycleCallbacks {
    private static final SDKForegroundStatus instance = new SDKForegroundStatus();

    /**
     * Copy-on-write lets the lifecycle methods iterate over the listeners while another thread
     * registers one.
     */
    private final List<IAppStateListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;
    /**
     * Starts true, so the first activity start sends no foreground event, and the first stop that
     * brings the count to zero sends a background event.
     */
    private boolean foreground = true;

    public static SDKForegroundStatus getInstance() {
        return instance;
    }

    public void registerActivityLifecycleCallbacks(Application application) {
        // Unregistering first stops a repeated call from adding the callbacks twice, which would
        // count every start and stop twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerAppStateListener(IAppStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isSdkForeground() {
        return foreground;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
        if (!foreground) {
            foreground = true;
            for (IAppStateListener listener : listeners) {
                listener.onAppInForeground();
            }
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Clamped at zero so that a stop with no matching start, such as one for an activity
        // started before registration, cannot push the count negative and hold back the next
        // background event.
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0 && foreground) {
            foreground = false;
            for (IAppStateListener listener : listeners) {
                listener.onAppInBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
