/*
 * Runs an IBackgroundExecutor's work as an AsyncTask and hands back a response holding either the
 * returned body or a converted error. A static registry keyed by action keeps the latest task per
 * action. Creating a task for an action that is already registered cancels the older task, and
 * tasks without an action get a name generated from a counter. Entries leave the registry on
 * cancel, when doInBackground finds the task already cancelled, and in onPostExecute, each time
 * only if the entry still points at that task. Progress published through updateProgress reaches
 * an optional listener.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.task;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluePostBoxTask<T> extends AsyncTask<Object, Object, BluePostBoxTaskResponse> {
    private static final String TAG = BluePostBoxTask.class.getSimpleName();
    /**
     * Shared pools of three and two threads, created once when the class loads and exposed for
     * callers to run tasks on.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR;
    public static final ExecutorService MESSAGE_ARRIVED_EXECUTOR;

    private static Map<String, BluePostBoxTask> queueTasks = new ConcurrentHashMap<>();
    /**
     * Next number for generated action names; it starts at 1 and grows by one for each task
     * created without an action.
     */
    private static int taskIndex = 1;

    static {
        BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(3);
        MESSAGE_ARRIVED_EXECUTOR = Executors.newFixedThreadPool(2);
    }

    private IProgressUpdateExecutor progressUpdateExecutor;
    private IBackgroundExecutor backgroundExecutorReceiver;
    private String action;

    public BluePostBoxTask(String action, IBackgroundExecutor<T> backgroundExecutorReceiver){
        this.action = action;
        this.backgroundExecutorReceiver = backgroundExecutorReceiver;
        // Registration happens at construction, so an older task with the same action is cancelled
        // even if this one is never executed.
        initTask();
        LoggingUtil.debug(TAG, ".BluePostBoxTask() nr of running bpb tasks: " + queueTasks.size());
    }

    private void cancelTask(String action) {
        if (queueTasks.containsKey(action)) {
            BluePostBoxTask oldTask = queueTasks.get(action);
            oldTask.cancelTask();
        }
    }

    public static boolean containsTask(String action) {
        return queueTasks != null && queueTasks.containsKey(action);
    }

    public static BluePostBoxTask getTaskByID(String action) {
        BluePostBoxTask taskByID = null;
        if (containsTask(action)) {
            taskByID = queueTasks.get(action);
        }
        return taskByID;
    }

    private void initTask() {
        if (StrUtils.isNullOrEmpty(action)) {
            action = StrUtils.getString("Bpb_", taskIndex);
            taskIndex += 1;
        }
        if (queueTasks.containsKey(action)) {
            LoggingUtil.warn(TAG, ".initTask() action: " + action + " already exists and it will be canceled");
            cancelTask(action);
        }
        queueTasks.put(action, this);
    }

    private void removeFromQueue() {
        // Removes the entry only if the registry still maps the action to this task, so a replaced
        // task never evicts the one that replaced it.
        if (queueTasks.get(action) == this) {
            queueTasks.remove(action);
        }
    }

    public boolean cancelTask() {
        LoggingUtil.debug(TAG, ".cancelTask() for action " + action);
        removeFromQueue();
        // Passing true lets AsyncTask interrupt the worker thread if the work is already running.
        return super.cancel(true);
    }

    @Override
    protected BluePostBoxTaskResponse doInBackground(Object... params) {
        LoggingUtil.debug(TAG, ".doInBackground() for action: " + action);
        Thread.currentThread().setName(BluePostBoxTask.class.getName());
        BluePostBoxTaskResponse taskResponse = new BluePostBoxTaskResponse();
        // A task cancelled before it starts skips the executor and returns an empty response.
        if (isCancelled()) {
            removeFromQueue();
            return taskResponse;
        }
        try {
            if (backgroundExecutorReceiver != null) {
                taskResponse.setBody(backgroundExecutorReceiver.executeInBackground());
            }
        } catch (Exception e) {
            LoggingUtil.error(TAG, ".doInBackground() for action: " + action + " Exception occurred: " + e.toString(), e);
            // Any exception becomes an error on the response while the body stays null, and the
            // task still completes normally, so onReceiveResult gets the error.
            taskResponse.setError(ErrorManager.getBluePostBoxError(e));
        }
        return taskResponse;
    }

    @Override
    protected void onPostExecute(BluePostBoxTaskResponse result) {
        super.onPostExecute(result);
        removeFromQueue();
        LoggingUtil.debug(TAG, ".onPostExecute() action: " + action + " nr of running bpb tasks: " + queueTasks.size());
        if (backgroundExecutorReceiver != null) {
            backgroundExecutorReceiver.onReceiveResult(result);
        }
    }

    @Override
    protected void onProgressUpdate(Object... obj) {
        LoggingUtil.debug(TAG, ".onProgressUpdate()");
        super.onProgressUpdate(obj);
        if (progressUpdateExecutor != null) {
            // Only the first argument is forwarded; updateProgress always publishes exactly one.
            progressUpdateExecutor.onProgressUpdate(obj[0]);
        }
    }

    public void setProgressUpdateListener(IProgressUpdateExecutor executor) {
        progressUpdateExecutor = executor;
    }

    public void updateProgress(Object obj) {
        publishProgress(obj);
    }
}
