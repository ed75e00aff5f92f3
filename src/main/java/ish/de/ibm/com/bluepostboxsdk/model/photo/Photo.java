/*
 * A photo node in the tree, extending the shared structure fields with its attachment, an
 * in-memory thumbnail bitmap, creation time and restructured and rescan flags. The decryption IV
 * and the thumbnail path are both derived from the attachment, and each falls back to null or ""
 * when there is none.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import android.graphics.Bitmap;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class Photo extends BaseStructureItem
{
	private Bitmap thumbnail;
	private Attachment attachment;
	private long creationTime;
	private boolean isRestructured;
	private boolean rescanRequested;

	// -----------------------------------------------------------------------------

	public Attachment getAttachment()
	{
		return attachment;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public byte[] getIVForDecryption()
	{
		// Returns null when there is no attachment.
		return attachment != null ? attachment.getIVForDecryption() : null;
	}

	public boolean getIsRestructured()
	{
		return isRestructured;
	}

	public Bitmap getThumbnail()
	{
		return thumbnail;
	}

	public String getThumbnailPath()
	{
		// Adds "_thumb" to the content path, so "/data/scan1" gives "/data/scan1_thumb". This
		// happens only for image or PDF attachments that have a path; anything else gives "".
		return attachment != null && attachment.getContentPath() != null && (attachment.isImage() || attachment.isPDF()) ? StrUtils.getString(attachment.getContentPath(), "_thumb") : "";
	}

	public boolean isRescanRequested()
	{
		return rescanRequested;
	}

	// -----------------------------------------------------------------------------

	public void setAttachment(Attachment attachment)
	{
		this.attachment = attachment;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	public void setRescanRequested(boolean rescanRequested)
	{
		this.rescanRequested = rescanRequested;
	}

	public void setRestructured(boolean isRestructured)
	{
		this.isRestructured = isRestructured;
	}

	public void setThumbnail(Bitmap thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	// -----------------------------------------------------------------------------
}
