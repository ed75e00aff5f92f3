/*
 * Schedules a one-shot alarm that disconnects an MQTT connection after
 * Constants.MQTT_DISCONNECT_DELAY. start registers an inner receiver for the
 * "ACTION_MQTT_DISCONNECT" broadcast, builds a broadcast PendingIntent for that action and hands
 * it to AlarmManager. When the broadcast arrives, the receiver calls the Disconnectable given to
 * the constructor. stop cancels the alarm and unregisters the receiver, but only after start has
 * run, because it checks both the stored intent and the started flag.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class DisconnectAlarm {

    private static final String LOG_TAG = DisconnectAlarm.class.getSimpleName();

    private DisconnectReceiver disconnectReceiver;
    private Context context;
    private PendingIntent alarmIntent;
    private boolean started;
    private Disconnectable disconnectable;

    public DisconnectAlarm(Context context, Disconnectable disconnectable) {
        alarmIntent = null;
        started = false;
        this.context = context;
        this.disconnectable = disconnectable;
        disconnectReceiver = new DisconnectReceiver();
    }

    class DisconnectReceiver extends BroadcastReceiver {
        private final String tag = DisconnectReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggingUtil.debug(tag, ".onReceive() entered for action " + intent.getAction());
            // Checks the action string as well, so anything other than the disconnect broadcast
            // that reaches this receiver is ignored.
            if ("ACTION_MQTT_DISCONNECT".equals(intent.getAction())) {
                disconnectable.disconnect();
            }
        }
    }

    /**
     * Sets a single time alarm to disconnect mqtt connection, the delay is defined in Constants.MQTT_DISCONNECT_DELAY
     */
    private void scheduleAlarm(PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Wall-clock time to match AlarmManager.RTC; with RTC the alarm does not wake a sleeping
        // device and is delivered when it next wakes.
        long disconnectTriggerTime = System.currentTimeMillis() + Constants.MQTT_DISCONNECT_DELAY;
        // API 23 and up use setExactAndAllowWhileIdle so the alarm can fire during Doze; API 19 to
        // 22 use setExact because set is inexact there; older releases use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LoggingUtil.debug(LOG_TAG, ".start() alarm set with setExactAndAllowWhileIdle ");

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, disconnectTriggerTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LoggingUtil.debug(LOG_TAG, ".start() alarm set with setExact ");

            alarmManager.setExact(AlarmManager.RTC, disconnectTriggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, disconnectTriggerTime, pendingIntent);
        }
    }

    private void createDisconnectIntent() {
        Intent alarmServiceIntent = new Intent("ACTION_MQTT_DISCONNECT");
        // Request code 0 and FLAG_UPDATE_CURRENT give every call the same PendingIntent identity,
        // so a repeated start replaces the pending alarm instead of adding a second one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void registerReceiver() {
        context.registerReceiver(disconnectReceiver, new IntentFilter("ACTION_MQTT_DISCONNECT"));
    }

    private void unregisterReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; it is caught and logged so stop does not throw.
            context.unregisterReceiver(disconnectReceiver);
        } catch (IllegalArgumentException ex) {
            LoggingUtil.error(LOG_TAG, ".unregisterBroadcastReceiver() error " + ex.getMessage());
        }
    }

    /**
     * The receiver is registered before the alarm is scheduled, so it is in place before the
     * broadcast can fire.
     */
    public void start() {
        registerReceiver();
        createDisconnectIntent();
        scheduleAlarm(alarmIntent);
        started = true;
    }

    public void stop() {
        LoggingUtil.debug(LOG_TAG, ".stop() entered.");
        // Before any start, alarmIntent is null and started is false, so nothing happens; after
        // one stop, started is false and a second stop does nothing either.
        if (alarmIntent != null && started) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            started = false;
            unregisterReceiver();
        }
    }
}
