package ish.de.ibm.com.bluepostboxsdk;

import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageToInsuranceDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PhoneCallDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PhotosWithContentCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.CountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.DeleteCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.LateUploadCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.PhotoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsMapCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SupportingDocumentCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.BaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.BarcodeType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.KeyValue;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.util.List;
import java.util.Set;

/**
 * Asynchronous access to submissions, photos, supporting documents and their messages. Most
 * methods take a callback and return the BluePostBoxTask that runs the request. The result reaches
 * the caller only through that callback. The methods returning void hand back no task at all:
 * existsUnsentSubmissions, restoreArchivedSubmission, saveBarcode,
 * setDownloadPhotoContentCallback, and the register and unregister methods. validateBarcode and
 * approveLateUpload take no callback and answer directly. Submission IDs do not share one type
 * across the interface. deleteSubmission, syncDeleteSubmission, deleteCustomAdditionalInfo, the
 * status-message methods and the mark-as-read methods take a String. getSubmissionById,
 * sendSubmission, savePhoto, saveBarcode and the upload callback methods take an int. Callers must
 * convert to whatever each signature demands. Photo and supporting document IDs are int everywhere
 * except deleteSupportingDocuments, which takes String document IDs.
 */
public interface IPhotoSDK
{

	/**
	 * Marks the submissions with the given ids as archived.
	 *
	 * @param archivedSubmissionIds
	 *            List of submission ids
	 * @param callback
	 *            The archive data callback
	 * @return the background task of this request
	 */
	BluePostBoxTask archiveSubmissions(List<String> archivedSubmissionIds, ArchiveDataCallback callback);



	/**
	 * Deletes all Custom Additional Info
	 *
	 * @param submissionId
	 *            The submission ID
	 * @param photoId
	 *            The photo ID
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask deleteCustomAdditionalInfo(String submissionId, int photoId, SubmissionCallback callback);

	/**
	 * Deletes a set of keys on the Custom Additional Info object.
	 *
	 * @param submissionId
	 *            The submission ID
	 * @param photoId
	 *            The photo ID
	 * @param keys
	 *            The Set of keys
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask deleteCustomAdditionalInfo(String submissionId, int photoId, Set<String> keys, SubmissionCallback callback);

	/**
	 * Deletes a photo with a given Id.
	 *
	 * @param photoId
	 *            The photo ID
	 * @param callback
	 *            The deletion callback
	 * @return the background task of this request
	 */
	BluePostBoxTask deletePhoto(int photoId, DeleteCallback callback);

	/**
	 * Deletes the submission with the given ID.
	 *
	 * @param id
	 *            ID of the submission
	 * @param callback
	 *            The general boolean callback
	 * @return the background task of this request
	 */
	BluePostBoxTask deleteSubmission(String id, GeneralBooleanCallback callback);

	/**
	 * Deletes the supporting documents (attachments) with given ids and the corresponding
	 * submissionId
	 *
	 * @param submissionId
	 *            The submission ID
	 * @param docsIds
	 *            The document IDs
	 * @param callback
	 *            The deletion callback
	 * @return the background task of this request
	 */
	BluePostBoxTask deleteSupportingDocuments(String submissionId, List<String> docsIds, DeleteCallback callback);


	/**
	 * Downloads content of a photo with a given ID and informs the callback when download is finished.
	 *
	 * @param photoId
	 *            The photo ID
	 * @param callback
	 *            The general info callback to be informed when download is complete
	 * @return the {@code BluePostBoxTask} of the download
	 */
	BluePostBoxTask downloadPhotoContent(int photoId, GeneralInfoCallback callback);

	/**
	 * Returns if unsent submissions exist
	 *
	 * @param callback
	 *            the general boolean callback
	 */
	void existsUnsentSubmissions(GeneralBooleanCallback callback);


	/**
	 * Retrieves all stored archived submissions.
	 *
	 * @param callback
	 *            the submission map callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getArchivedSubmissionsMap(SubmissionsMapCallback callback);

	/**
	 * Retrieves the stored archived submissions matching the query parameters and groups
	 * them into one map
	 *
	 * @param parameters
	 *            parameters needed for the query
	 * @param callback
	 *            the submission map callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getArchivedSubmissionsPaginated(BaseQueryParameters parameters, SubmissionsMapCallback callback);

	/**
	 * Gets the status of the late upload functionality.
	 *
	 * @param callback
	 *            The late upload callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getLateUploadStatus(LateUploadCallback callback);

	/**
	 * Return a letter {@code Submission} object with a given ID.
	 *
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getLetterSubmissionById(int submissionId, SubmissionCallback callback);

	/**
	 * Retrieves Letter Submissions as a list.
	 *
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getLetterSubmissionsList(SubmissionsCallback callback);

	/**
	 * Retrieves Letter Submissions as a map.
	 *
	 * @param callback
	 *            the submissions map callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getLetterSubmissionsMap(SubmissionsMapCallback callback);


    /**
     * Get the contacts and subjects which should be used to send a message to an insurance company.
     *
     * @param callback the callback containing the contacts and subjects
     * @return the background task of this request
     */
	BluePostBoxTask getMessageToInsuranceCallData(MessageToInsuranceDataCallback callback);

    /**
     * Return messages for a specified folder.
     *
     * @param folderId
     *            ID of the folder
     * @param callback
     *            the messages callback containing the messages
     * @return the background task of this request
     */
    BluePostBoxTask getMessagesForFolder(int folderId, MessagesCallback callback);

    /**
     * Return messages for a specified submission.
     *
     * @param submissionId
     *            ID of the submission
     * @param callback
     *            the messages callback containing the messages
     * @return the background task of this request
     */
	BluePostBoxTask getMessagesForSubmission(int submissionId, MessagesCallback callback);

    /**
     * Return messages for a specified supporting document.
     *
     * @param supportingDocumentId
     *            ID of the supporting document
     * @param callback
     *            the messages callback containing the messages
     * @return the background task of this request
     */
	BluePostBoxTask getMessagesForSupportingDocument(int supportingDocumentId, MessagesCallback callback);

	/**
	 * Get all information for submitting a phone call request for a submission.
	 *
	 * @param submissionId      The ID of the submission the request is related to
	 * @param callback          The {@link PhoneCallDataCallback}
	 * @return                  the {@link BluePostBoxTask} of the operation
	 */
	public BluePostBoxTask getPhoneCallData(int submissionId, PhoneCallDataCallback callback);

	/**
	 * Obtain the content of a list of photos
	 *
	 * @param photoList
	 *            The IDs of the photos to obtain
	 * @param callback
	 *            The photosWithContent callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getPhotosWithContent(List<Integer> photoList, PhotosWithContentCallback callback);


	/**
	 * Retrieves sent and sending Invoice Submissions as a list.
	 *
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSentAndSendingInvoiceSubmissionsList(SubmissionsCallback callback);

	/**
	 * Retrieves sent and sending Invoice Submissions as a map.
	 *
	 * @param callback
	 *            the submissions map callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSentAndSendingInvoiceSubmissionsMap(SubmissionsMapCallback callback);

	/**
	 * Retrieves sent and sending Invoice Submissions matching the query parameters.
	 *
	 * @param parameters
	 *            parameters needed for the query
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSentAndSendingInvoiceSubmissionsPaginated(BaseQueryParameters parameters, SubmissionsCallback callback);



	/**
	 * Retrieves sent and sending key value pair Submissions as a list.
	 *
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSentAndSendingKVPairsSubmissionsList(SubmissionsCallback callback);

	/**
	 * Retrieves sent and sending key value pair Submissions as a map.
	 *
	 * @param callback
	 *            the submissions map callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSentAndSendingKVPairsSubmissionsMap(SubmissionsMapCallback callback);

	/**
	 * Returns the status message for a submission with a given ID.
	 *
	 * @param submissionId
	 *            The submission ID of a submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getStatusMessageForSubmission(String submissionId, SubmissionCallback callback);


	/**
	 * Return a {@code Submission} object with a given ID.
	 *
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSubmissionById(int submissionId, SubmissionCallback callback);


	/**
	 * Return number of photos attachments in a submission.
	 *
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSubmissionPhotosCount(int submissionId, CountCallback callback);

	/**
	 * Retrieves a Submission matching the {@code id}, with StatusMessages
	 *
	 * @param submissionId
	 *            The submission ID
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSubmissionWithStatusMessages(String submissionId, SubmissionCallback callback);


	/**
	 * Return a {@code SupportingDocument} object with a given ID.
	 *
	 * @param supportingDocumentId
	 *            the supporting document ID
	 * @param callback
	 *            The supporting document callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getSupportingDocumentById(int supportingDocumentId, SupportingDocumentCallback callback);

	/**
	 * Return number of unread messages.
	 *
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnreadMessagesCount(CountCallback callback);

	/**
	 * Return number of unread messages matching all submissions except archived ones.
	 *
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnreadMessagesCountExceptForArchivedSubmissions(CountCallback callback);

	/**
	 * Return number of unread messages matching archived submissions.
	 *
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnreadMessagesCountForArchivedSubmissions(CountCallback callback);

	/**
	 * Return number of unread messages matching invoices only.
	 *
	 * @param callback
	 *            the count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnreadMessagesCountForInvoices(CountCallback callback);


	/**
	 * Return number of unread messages matching key value pairs submissions only.
	 *
	 * @param callback
	 *            the count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnreadMessagesCountForKeyValueSubmissions(CountCallback callback);
	

	/**
	 * Return number of unread messages matching letters only.
	 *
	 * @param  callback
	 *            the count callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnreadMessagesCountForLetters(CountCallback callback);


	/**
	 * Retrieves an unsent {@link ish.de.ibm.com.bluepostboxsdk.model.photo.Submission} object
	 *
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask getUnsentSubmission(SubmissionCallback callback);

	/**
	 * Marks all messages of a folder as read.
	 *
	 * @param folderId
	 *            ID of the folder
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask markFolderMessagesAsRead(String folderId, String submissionId, SubmissionCallback callback);

	/**
	 * Marks the messages of the submission with the given ID as read and returns the background
	 * task of this request. Unlike markFolderMessagesAsRead, it takes no folder ID. It reports
	 * through a GeneralInfoCallback instead of a SubmissionCallback. The submission ID is a String
	 * here, while getMessagesForSubmission and registerUploadCallback use an int for the same kind
	 * of ID.
	 */
	BluePostBoxTask markSubmissionMessagesAsRead(String submissionId, GeneralInfoCallback callback);

	/**
	 * Register a {@link LateUploadCallback} which is triggered when the Photo module's late upload functionality
	 * is executed.
	 *
	 * @param callback
	 *            The LateUpload callback
	 */
	void registerLateUploadCallBack(LateUploadCallback callback);

	/**
	 * Register a callback for restored submission.
	 *
	 * @param callback
	 *            The {@code SubmissionCallback} which receives restored submission
	 */
	void registerRestoredSubmissionReceivedCallback(SubmissionCallback callback);

	/**
	 * Registers an upload callback for a submission.
	 *
	 * @param submissionId
	 *            the submission ID
	 * @param callback
	 *            the submission upload callback<p>
	 *
	 *            Unregister the callback when it is not needed using
	 *            {@link #unregisterUploadCallback(int)}
	 */
	void registerUploadCallback(int submissionId, SubmissionCallback callback);

	/**
	 * Restores an archived submission
	 *
	 * @param objectID
	 *            The submission objectId
	 * @param callback
	 *            The submission callback containing the restored submission
	 */
	void restoreArchivedSubmission(String objectID, SubmissionCallback callback);

	/**
	 * Adds barcode type and barcode content to {@link ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo}
	 * object
	 *
	 * @param submissionId
	 *            ID of the submission to update
	 * @param barcodeType
	 *            Type of barcode to set
	 * @param barcodeText
	 *            Content of barcode to set
	 */
	void saveBarcode(int submissionId, String barcodeType, String barcodeText, GeneralInfoCallback callback);

	/**
	 * Saves custom additional infos of a submission with given ID.
	 *
	 * @param submissionId
	 *            The submission ID
	 * @param info
	 *            The custom additional info
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask saveCustomAdditionalInfo(int submissionId, CustomAdditionalInfo info, SubmissionCallback callback);


	/**
	 * Saves a photo of a submission with an index, attachment type, a PNG content type, and a callback.
	 *
	 * @param submissionId
	 *            the submission ID
	 * @param attachmentIndex
	 *            the photo's index
	 * @param photoData
	 *            the photo data in bytes
	 * @param attachmentType
	 *            the photo's attachment type
	 * @param callback
	 *            The submission callback
	 * @return the background task
	 */
	BluePostBoxTask savePhoto(int submissionId, int attachmentIndex, byte[] photoData, Attachment.AttachmentType attachmentType,
			SubmissionCallback callback);

	/**
	 * Saves a photo of a submission with an index, attachment type, a content type, and a callback.
	 *
	 * @param submissionId
	 *            the submission ID
	 * @param attachmentIndex
	 *            the photo's index
	 * @param photoData
	 *            the photo data in bytes
	 * @param attachmentType
	 *            the photo's attachment type
	 * @param contentType
	 *            the photo's content type
	 * @param callback
	 *            The submission callback
	 * @return the background task
	 */
	BluePostBoxTask savePhoto(int submissionId, int attachmentIndex, byte[] photoData, Attachment.AttachmentType attachmentType,
			Attachment.ContentType contentType, SubmissionCallback callback);

	/**
	 * Request a call back for a {@link Submission}.
	 *
	 * @param keyValues
	 *            list of key value pairs
	 * @param submissionId
     *            The submission ID
	 * @param callback
	 *            The send submission callback
	 * @return the background task of this request
	 */
	BluePostBoxTask sendCallbackSubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback);


    /**
     * Requests send a change address request to the insurance company
     *
     * @param keyValues
     *            list of key value pairs
     * @param submissionId
     *            The submission ID
     * @param callback
     *            The send submission callback
     * @return the background task of this request
     */
	BluePostBoxTask sendChangeAddressSubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback);

    /**
     * Requests send bank account change request to the insurance company
     *
     * @param keyValues
     *            list of key value pairs
     * @param submissionId
     *            The submission ID
     * @param callback
     *            The send submission callback
     * @return the background task of this request
     */
	BluePostBoxTask sendChangeBankAccountSubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback);

	/**
	 * Sends a message to the insurance company
	 *
     * @param keyValues
     *          list of key value pairs
     * @param submissionId
     *            The submission ID
     * @param callback
     *            The send submission callback
     * @return the background task of this request
     */
	BluePostBoxTask sendMessageToInsuranceCompanySubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback);

	/**
	 * Sends a submission with the given ID.
	 *
	 * @param submissionId
	 *            The {@link ish.de.ibm.com.bluepostboxsdk.model.photo.Submission} ID
	 * @param removeAfterSent
	 *            Flag to indicate if Submission should be archived after submitting it
	 * @param callback
	 *            The send submission callback
	 * @return the background task
	 */
	BluePostBoxTask sendSubmission(int submissionId, boolean removeAfterSent, SendSubmissionCallback callback);

	/**
	 * Sends a {@link Submission}
	 *
	 * @param submission
	 *            The {@link ish.de.ibm.com.bluepostboxsdk.model.photo.Submission}
	 * @param removeAfterSent
	 *            Flag to indicate if Submission should be archived after submitting it
	 * @param callback
	 *            The send submission callback
	 * @return the background task
	 *
	 * @see ish.de.ibm.com.bluepostboxsdk.IPhotoSDK#sendSubmission(int, boolean, SendSubmissionCallback)
	 */
	BluePostBoxTask sendSubmission(Submission submission, boolean removeAfterSent, SendSubmissionCallback callback);

	/**
	 * Sets the photo download callback for a specific {@link ish.de.ibm.com.bluepostboxsdk.model.document.Attachment}
	 *
	 * @param photoId
	 *            The photo ID
	 * @param photoCallback
	 *            the PhotoCallback specifies the success or failure state
	 */
	void setDownloadPhotoContentCallback(int photoId, PhotoCallback photoCallback);


	/**
	 * Takes the submission ID as a String, reports through a GeneralInfoCallback, and returns the
	 * background task of this request. deleteSubmission also takes a String ID but reports through
	 * a GeneralBooleanCallback. The two methods are therefore not interchangeable for a caller
	 * that expects a boolean result.
	 */
	BluePostBoxTask syncDeleteSubmission(String submissionId, GeneralInfoCallback callback);

	/**
	 * Unregister the upload callbacks related to submissionId
	 *
	 * @param submissionId
	 *            The submission ID of a submission
	 */
	void unregisterUploadCallback(int submissionId);

	/**
	 * Validate if a scanned barcode is valid
	 *
	 * @param barcodeValue
	 *            The barcode which was scanned
	 *
	 * @return the type of the validated barcode.
	 */
	BarcodeType validateBarcode(String barcodeValue);


    /**
     * Answer a late upload request.
     *
     * @param uploadingAllowed
     *            whether the late upload is allowed
     * @throws BluePostBoxError
     *             when the request cannot be processed
     * @return true in case of success, false otherwise.
     */
	public boolean approveLateUpload(boolean uploadingAllowed) throws BluePostBoxError;

}
