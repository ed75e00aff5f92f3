/*
 * Lazily created singleton that retries the MQTT connection on one background thread.
 * scheduleReconnect starts a task that first runs after 1 second and then every 5 seconds. Each
 * run does nothing while the network is inactive, calls MqttManager.connect when MqttClientManager
 * reports neither connected nor connecting, and stops itself once connected. The volatile running
 * flag keeps a second call from starting a parallel task. stopReconnect clears that flag so a
 * later call can schedule again.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReconnectScheduler {

    private static final String LOG_TAG = ReconnectScheduler.class.getSimpleName();

    private final ScheduledExecutorService executor;
    private ScheduledFuture reconnectTask = null;
    private volatile boolean running;

    private ReconnectScheduler() {
        executor = new ScheduledThreadPoolExecutor(1);
        reconnectTask = null;
        running = false;
    }

    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so the executor is created then,
         * and class initialization yields one instance even when threads race.
         */
        private static final ReconnectScheduler INSTANCE = new ReconnectScheduler();
    }

    public static ReconnectScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void stopReconnect() {
        LoggingUtil.debug(LOG_TAG, "stopScheduledReconnect() entered");
        if (!running) {
            return;
        }
        // Reads the field once into a local so the null check and cancel act on the same task;
        // cancel(true) interrupts a run in progress.
        ScheduledFuture task = reconnectTask;
        if (task != null) {
            task.cancel(true);
        }
        // Clearing the flag lets the next scheduleReconnect start a fresh task.
        running = false;
    }


    /**
     * Synchronized so two callers cannot both pass the running check and schedule two tasks.
     */
    public synchronized void scheduleReconnect() {

        LoggingUtil.debug(LOG_TAG, ".scheduleReconnect() entered isRunning:" + running);

        if (running) {
            return;
        }
        running = true;
        reconnectTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                LoggingUtil.debug(LOG_TAG, ".scheduleReconnect() run");


                // An inactive network ends this run early but leaves the task scheduled, so it
                // checks again 5 seconds later.
                if (!NetworkConnectionStatus.getInstance().isNetworkActive()) {
                    LoggingUtil.debug(LOG_TAG, ".scheduleReconnect() no internet connection");
                    return;
                }

                // Example: not connected and not connecting, so connect is attempted; connecting,
                // so this run does nothing; connected, so stopReconnect cancels this very task and
                // no further runs follow.
                if (!MqttClientManager.getInstance().isMqttConnected() && !MqttClientManager.getInstance().isConnecting()) {
                    try {
                        MqttManager.getInstance().connect();
                    } catch (IOException e) {
                        // An IOException from connect is printed and the task stays scheduled, so
                        // the next run retries.
                        e.printStackTrace();
                    }
                } else if (MqttClientManager.getInstance().isMqttConnected()) {
                    stopReconnect();
                }
            }
        }, 1000L, 5000L, TimeUnit.MILLISECONDS);
    }
}
