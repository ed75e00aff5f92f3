/*
 * Supplies background work and receives its response when finished.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.task;

public interface IBackgroundExecutor<T> {
    Object executeInBackground() throws Exception;
    public void onReceiveResult(BluePostBoxTaskResponse<T> result);
}
