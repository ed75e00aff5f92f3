/*
 * Runs a single background thread that, while started, fires every 5 seconds after a first
 * 5-second delay. Each run adds 5 to the online time of every tracked request and then checks them
 * for timeouts. startDetection and stopDetection are synchronized on the class and guarded by the
 * running flag, so a repeated start or stop does nothing.
 */
package ish.de.ibm.com.bluepostboxsdk.network.timeout;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class TimeoutScheduler {
    private final static String logTag = TimeoutScheduler.class.getSimpleName();
    private static AtomicBoolean running = new AtomicBoolean(false);

    private static ScheduledExecutorService executor;
    private static ScheduledFuture future;

    private TimeoutScheduler() {

    }

    static synchronized void stopDetection() {
        LoggingUtil.debug(logTag, ".stopTimeoutsDetection() entered");

        if (!running.get()) {
            return;
        }

        if (future != null) {
            // Cancelling the task with interruption and shutting the executor down ends the tick
            // loop. A shut-down executor cannot be reused, which is why startDetection creates a
            // new one each time.
            future.cancel(true);
        }

        if (executor != null) {
            executor.shutdownNow();
        }

        running.set(false);
    }

    static synchronized void startDetection() {
        LoggingUtil.debug(logTag, ".startTimeoutsDetectionIfNecessarly() entered isRunning:" + running);

        if (running.get()) {
            return;
        }

        //Time out handler
        executor = new ScheduledThreadPoolExecutor(1);

        //every 5 seconds update all the ongoing requests on the online time and check if there are requests which should
        //be released due to timeout
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LoggingUtil.debug(logTag, ".startTimeoutsDetectionIfNecessarly() run");

                TimeoutsHandler.addOnlineTimeBunch(5L);
                TimeoutsHandler.checkForTimeouts();
            }
        }, 5, 5, TimeUnit.SECONDS);

        running.set(true);
    }
}
