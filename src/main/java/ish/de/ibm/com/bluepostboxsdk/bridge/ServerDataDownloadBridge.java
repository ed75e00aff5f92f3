package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.ServerDataDownloadCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStatus;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStep;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Bridge for tracking the progress of downloading data from the server to the device.
 */
public class ServerDataDownloadBridge extends BridgeBase
{
    private final static String logTag = ServerDataDownloadBridge.class.getSimpleName();
    /**
     * Set through setCallback and used only by resumeDownload. Until it is set, resumeDownload
     * passes null, and getDownloadStatusAsync then starts no task.
     */
    private ServerDataDownloadCallback callback;

    /**
     * Constructor
     */
    private ServerDataDownloadBridge()
    {
    }

    /**
     * Getter for bridge instance.
     *
     * @return Singleton instance of ServerDataDownloadBridge
     */
    public static synchronized ServerDataDownloadBridge getInstance()
    {
        // The holder class is initialized on the first call, so the single instance is built once,
        // lazily, under the JVM's class-initialization lock.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Check current download state.
     *
     * @return Status object
     */
    private ServerDataDownloadStatus checkDownloadStatus()
    {
        // The stored step can say OnGoing while the device is offline. The Paused step and the
        // error are set only on the returned object and are never written back, so once the
        // connection returns the next check reports OnGoing again.
        final ServerDataDownloadStatus status = readDownloadStatus();

        // check network connection only when download is running to be able to pause it
        if (status.isOnGoing())
        {
            try
            {
                NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();
            }
            catch (BluePostBoxError error)
            {
                status.setError(error);
                status.setServerDataDownloadStep(ServerDataDownloadStep.Paused);
            }
        }

        return status;
    }

    /**
     * Get download state.
     *
     * @return Status object
     */
    private ServerDataDownloadStatus readDownloadStatus()
    {
        ServerDataDownloadStep step = SharedPreferencesUtil.getInstance().getServerDataDownloadStep();
        int total = SharedPreferencesUtil.getInstance().getServerDataTotal();
        int current = SharedPreferencesUtil.getInstance().getServerDataCurrent();
        ServerDataDownloadStatus status = new ServerDataDownloadStatus(step,total,current);
        LoggingUtil.debug(logTag, ".getServerDataDownloadStatus() " + status.toString());
        return status;
    }

    /**
     * Marks the download as ongoing and stores the total number of nodes to download.
     *
     * @param total The total number of nodes to download.
     */
    public void startDownload(int total)
    {
        // Only the step and the total are written. The stored current count keeps whatever value
        // it had before.
        SharedPreferencesUtil.getInstance().setServerDataDownloadStep(ServerDataDownloadStep.OnGoing);
        SharedPreferencesUtil.getInstance().setServerDataTotal(total);
    }

    /**
     * Set callback for progress result.
     *
     * @param callback The result callback
     */
    public void setCallback(final ServerDataDownloadCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Get current progress state of the download process
     *
     * @param callback Callback for progress result
     * @return Task instance
     */
    public BluePostBoxTask getDownloadStatusAsync(final ServerDataDownloadCallback callback)
    {
        LoggingUtil.debug(logTag, ".getServerDataDownloadStatusAsync() entered");

        // parameter checks
        if (callback == null)
        {
            // A null callback starts no task and returns null.
            return null;
        }

        // action name for this task
        final String actionName = "";

        // create task
        final IBackgroundExecutor handler = new IBackgroundExecutor()
        {
            // Returns null when the SDK is not initialized. The response then has no body, and
            // unless the task records an error, neither callback method is called.
            ServerDataDownloadStatus fetchStatus()
            {
                if (checkSDKInitialization() == false)
                {
                    return null;
                }

                return checkDownloadStatus();
            }

            @Override
            public Object executeInBackground() throws Exception
            {
                return fetchStatus();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response)
            {
                // A non-null body wins over an error, so success is reported even if both are set.
                if (response.getBody() != null)
                {
                    Response resp = new Response<>();
                    resp.setBody(response.getBody());
                    callback.onSuccess(resp);
                }
                else if (response.getError() != null)
                {
                    callback.onFailure(response.getError());
                }
            }
        };

        BluePostBoxTask serverDataDownloadTask = new BluePostBoxTask(actionName, handler);

        // execute task
        serverDataDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return serverDataDownloadTask;
    }

    /**
     * Marks the server data download as not in scope.
     */
    public void markNotInScope()
    {

        SharedPreferencesUtil.getInstance().setServerDataDownloadStep(ServerDataDownloadStep.NotInScope);
    }

    /**
     * Adds to the current progress and marks the download as completed once
     * the total is reached.
     *
     * @param progress The progress, which is added to the current progress.
     */
    public void addProgress(int progress)
    {
        // The current count is read, increased and written back in separate calls, not atomically.
        // It may pass the total: current 8, total 10, progress 3 stores 11, which is at least 10,
        // so the step becomes Completed. With a total of 0, any call, even with progress 0, marks
        // the download Completed.
        SharedPreferencesUtil.getInstance().setServerDataCurrent(SharedPreferencesUtil.getInstance().getServerDataCurrent() + progress);
        if (SharedPreferencesUtil.getInstance().getServerDataCurrent() >= SharedPreferencesUtil.getInstance().getServerDataTotal())
        {
            SharedPreferencesUtil.getInstance().setServerDataDownloadStep(ServerDataDownloadStep.Completed);
        }
    }

    /**
     * Reports the current download status to the stored callback, unless the
     * download has not started.
     */
    public void resumeDownload()
    {
        // Every step except NotStarted triggers a report, including Completed and NotInScope.
        if(SharedPreferencesUtil.getInstance().getServerDataDownloadStep() != ServerDataDownloadStep.NotStarted)
        {
            getDownloadStatusAsync(this.callback);
        }
    }

    /**
     * Holder of the ServerDataDownloadBridge instance.
     */
    private static class InstanceHolder
    {
        private static final ServerDataDownloadBridge INSTANCE = new ServerDataDownloadBridge();
    }

}
