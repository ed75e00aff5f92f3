/*
 * Receives the first progress value published for each update.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.task;

public interface IProgressUpdateExecutor {
    public void onProgressUpdate(Object progress);
}
