/*
 * The three kinds of stored item a PendingUploadItem can point at.
 */
package ish.de.ibm.com.bluepostboxsdk.model.pendingUpload;

public enum PendingUploadItemType
{
	Node, AdditionalInfo, Message;
}
