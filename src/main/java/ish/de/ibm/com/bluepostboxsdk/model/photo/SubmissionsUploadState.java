package ish.de.ibm.com.bluepostboxsdk.model.photo;

public class SubmissionsUploadState extends UploadState {

	/**
	 * Defines the state of the upload of the submissions.
	 */
	private int submissionsToBeUploaded;
	/**
	 * Defines the state of the upload of the submissions.
	 */
	private int submissionsUploaded;
	/**
	 * Represents the amount of megabytes to be uploaded.
	 */
	private int megabytesToBeUploaded;

	/**
	 * Constructor.
	 */
	public SubmissionsUploadState() {
	}

	/**
	 * Constructor. Builds a UploadState object based on the parameters.
	 */
	public SubmissionsUploadState(int submissionsToBeUploaded, int submissionsUploaded, int megabytesToBeUploaded) {
		// No range checks: counts are stored as given, so the uploaded count may exceed the
		// to-be-uploaded count.
		this.submissionsToBeUploaded = submissionsToBeUploaded;
		this.submissionsUploaded = submissionsUploaded;
		this.megabytesToBeUploaded = megabytesToBeUploaded;
	}

	/**
	 * Returns if all submissions are uploaded, known by comparing the values submissionsToBeUploaded and submissionsUploaded
	 *
	 * @return true if all queued submissions are uploaded
	 */
	@Override
	public boolean areAllSubmissionsSent() {
		// Also true when both counts are zero, so an empty queue counts as fully sent. Once the
		// uploaded count passes the target, this returns false.
		return submissionsToBeUploaded == submissionsUploaded;
	}

	/**
	 * Returns the Amount of Megabytes to be uploaded
	 *
	 * @return Amount of Megabytes to be uploaded
	 */
	public int getMegabytesToBeUploaded() {
		return megabytesToBeUploaded;
	}

	/**
	 * Returns the amount of submissions to be uploaded at all.
	 *
	 * @return amount of submissions to be uploaded at all
	 */
	public int getSubmissionsToBeUploadedCount() {
		return submissionsToBeUploaded;
	}

	/**
	 * Returns the amount of submissions already uploaded.
	 *
	 * @return amount of uploaded submissions
	 */
	public int getUploadedSubmissionsCount() {
		return submissionsUploaded;
	}

	/**
	 * Sets the Amount of Megabytes to be uploaded
	 *
	 * @param megabytesToBeUploaded Amount of Megabytes Tobe uploaded
	 */
	public void setMegabytesToBeUploaded(int megabytesToBeUploaded) {
		// Whole megabytes only; any fraction must be rounded by the caller.
		this.megabytesToBeUploaded = megabytesToBeUploaded;
	}

	/**
	 * Set the amount of submissions to be uploaded overall.
	 *
	 * @param submissionsToBeUploaded amount of submissions to upload overall
	 */
	public void setSubmissionsToBeUploadedCount(int submissionsToBeUploaded) {
		this.submissionsToBeUploaded = submissionsToBeUploaded;
	}

	/**
	 * Set the amount of submissions already uploaded.
	 *
	 * @param submissionsUploaded amount of uploaded submissions
	 */
	public void setUploadedSubmissionsCount(int submissionsUploaded) {
		this.submissionsUploaded = submissionsUploaded;
	}
}
