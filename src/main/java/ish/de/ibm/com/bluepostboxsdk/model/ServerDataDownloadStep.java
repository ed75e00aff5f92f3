/*
 * Download phases that ServerDataDownloadStatus stores and tests through its is* checks.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

public enum ServerDataDownloadStep {
	NotStarted, NotInScope, OnGoing, Paused, Completed
}
