/*
 * The six steps of late-upload progress, with helpers for the two pending steps.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public enum LateUploadStep
{
	NotInScope, NotStarted, WaitingForLateUploadPermission, LateUploadInPending, LateUploadOnWifiInPending, LateUploadComplete;

	public boolean isLateUploadInPending()
	{
		return this.equals(LateUploadInPending);
	}

	public boolean isLateUploadOnWifiInPending()
	{
		return this.equals(LateUploadOnWifiInPending);
	}

}
