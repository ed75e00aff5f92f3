/*
 * A snapshot of late-upload progress: the current LateUploadStep plus a SubmissionsUploadState
 * built from three counts. The constructor derives the upload state's sent status from the step
 * once. The is* queries read only the step.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class LateUploadStatus
{
	private LateUploadStep lateUploadStep;
	private SubmissionsUploadState uploadState;

	public LateUploadStatus(LateUploadStep lateUploadStep, int submissionsToBeUploadedCount, int uploadedSubmissionsCount, int megabytesToBeUploaded)
	{
		this.lateUploadStep = lateUploadStep;
		this.uploadState = new SubmissionsUploadState(submissionsToBeUploadedCount, uploadedSubmissionsCount, megabytesToBeUploaded);
		// Must run after uploadState is created, since it writes into it.
		fillUploadSentStatus();
	}

	private void fillUploadSentStatus()
	{
		// Complete maps to Sent and either pending step maps to Sending; any other step leaves the
		// sent status as SubmissionsUploadState set it.
		if (isComplete())
			uploadState.setSentStatus(SentStatus.Sent);
		else if (isUploadLaunched())
			uploadState.setSentStatus(SentStatus.Sending);

	}

	public LateUploadStep getLateUploadStep()
	{
		return lateUploadStep;
	}

	public SubmissionsUploadState getUploadState()
	{
		return uploadState;
	}

	public boolean isComplete()
	{
		return LateUploadStep.LateUploadComplete.equals(lateUploadStep);
	}

	public boolean isInPending()
	{
		return LateUploadStep.LateUploadInPending.equals(lateUploadStep);
	}

	public boolean isInPendingOnWifiOnly()
	{
		return LateUploadStep.LateUploadOnWifiInPending.equals(lateUploadStep);
	}

	public boolean isInScope()
	{
		// A null step counts as in scope, because NotInScope.equals(null) is false.
		return !LateUploadStep.NotInScope.equals(lateUploadStep);
	}

	public boolean isNotInScope()
	{
		return LateUploadStep.NotInScope.equals(lateUploadStep);
	}

	public boolean isNotStarted()
	{
		return LateUploadStep.NotStarted.equals(lateUploadStep);
	}

	public boolean isUploadLaunched()
	{
		// Covers both pending variants, with or without the Wi-Fi-only condition.
		return isInPending() || isInPendingOnWifiOnly();
	}

	public boolean isWaitingForUploadPermission()
	{
		return LateUploadStep.WaitingForLateUploadPermission.equals(lateUploadStep);
	}

	/**
	 * Only the step changes here; the sent status computed at construction is not recalculated.
	 */
	public void setLateUploadStep(LateUploadStep lateUploadStep)
	{
		this.lateUploadStep = lateUploadStep;
	}

	@Override
	public String toString()
	{
		return StrUtils.getString(lateUploadStep.toString(), " Submissions:", uploadState.getSubmissionsToBeUploadedCount(), " Uploaded Submissions:", uploadState.getUploadedSubmissionsCount(), " Megabytes To Be Uploaded: ", uploadState.getMegabytesToBeUploaded());
	}

}
