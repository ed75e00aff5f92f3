/*
 * Snapshot of a server data download: its current step, a total and a current count, and an
 * optional error. The constructor sets the step and counts, and the error stays null until
 * setError is called. The is* checks call equals on a constant with the field, so a null step
 * makes each of them false rather than throwing.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ServerDataDownloadStatus {
	
	private ServerDataDownloadStep serverDataDownloadStep;
	private int serverDataTotal;
	private int serverDataCurrent;
	private BluePostBoxError error;

	/**
	 * The counts are stored as given; nothing checks that current stays within total or that
	 * either is non-negative.
	 */
	public ServerDataDownloadStatus(ServerDataDownloadStep serverDataStatus, int serverDataTotal, int serverDataCurrent) {
		this.serverDataDownloadStep = serverDataStatus;
		this.serverDataTotal = serverDataTotal;
		this.serverDataCurrent = serverDataCurrent;
	}
	public BluePostBoxError getError() {
		return error;
	}
	public int getServerDataCurrent() {
		return serverDataCurrent;
	}

	public ServerDataDownloadStep getServerDataDownloadStep() {
		return serverDataDownloadStep;
	}

	public int getServerDataTotal() {
		return serverDataTotal;
	}
	public boolean isCompleted() {return ServerDataDownloadStep.Completed.equals(serverDataDownloadStep); }
	public boolean isNotInScope() {return ServerDataDownloadStep.NotInScope.equals(serverDataDownloadStep);	}
	public boolean isNotStarted() {return ServerDataDownloadStep.NotStarted.equals(serverDataDownloadStep);}
	public boolean isOnGoing() {return ServerDataDownloadStep.OnGoing.equals(serverDataDownloadStep);}
	public boolean isPaused() {return ServerDataDownloadStep.Paused.equals(serverDataDownloadStep);}
	public void setError(BluePostBoxError error) {
		this.error = error;
	}
	public void setServerDataCurrent(int serverDataCurrent) {
		this.serverDataCurrent = serverDataCurrent;
	}
	
	public void setServerDataDownloadStep(ServerDataDownloadStep serverDataDownloadStep) {
		this.serverDataDownloadStep = serverDataDownloadStep;
	}

	public void setServerDataTotal(int serverDataTotal) {
		this.serverDataTotal = serverDataTotal;
	}
	
	/**
	 * Calls toString on the step, so unlike the is* checks it throws NullPointerException when the
	 * step is null.
	 */
	public String toString()
	{
		return (StrUtils.getString(serverDataDownloadStep.toString(), " TOTAL:",serverDataTotal, " CURRENT:"+serverDataCurrent));
	}
}
