package ish.de.ibm.com.bluepostboxsdk;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionArchiveBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionBridge;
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
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.utils.BarCodeUtils;

import java.util.List;
import java.util.Set;

/**
 * The PhotoSdk provides methods to access a
 * {@link ish.de.ibm.com.bluepostboxsdk.model.photo.Submission} and related model objects.
 */
public class PhotoSdk implements IPhotoSDK {

	/**
	 * Protected, so instances come only from this package or from a subclass. PhotoSdk holds no
	 * fields. Every method fetches its bridge through getInstance() on each call, so any state
	 * lives in the bridges rather than in this object.
	 */
	protected PhotoSdk() {
	}

	// shared by all key value pair submission requests
	private BluePostBoxTask sendKeyValueSubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback submitSubmissionCallback) {
		// sendCallbackSubmission, sendChangeAddressSubmission, sendChangeBankAccountSubmission and
		// sendMessageToInsuranceCompanySubmission all route here unchanged. The bridge receives
		// only the key values, the submission ID and the callback. It cannot tell which of the
		// four public methods was called, so the kind of request has to be expressed through
		// keyValues or the submission itself.
		return SubmissionBridge.getInstance().sendKvPairsSubmission(keyValues, submissionId, submitSubmissionCallback);
	}


	/**
	 * Marks the submissions with the given ids as archived.
	 *
	 * @param archivedSubmissionIds
	 *            List of submission ids
	 * @param callback
	 *            The archive data callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask archiveSubmissions(List<String> archivedSubmissionIds, ArchiveDataCallback callback) {
		return SubmissionArchiveBridge.getInstance().archiveSubmissionsAsync(archivedSubmissionIds, callback);
	}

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
	@Override
	public BluePostBoxTask deleteCustomAdditionalInfo(String submissionId, int photoId, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().deleteCustomAdditionalInfo(submissionId, photoId, callback);
	}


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
	@Override
	public BluePostBoxTask deleteCustomAdditionalInfo(String submissionId, int photoId, Set<String> keys, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().deleteCustomAdditionalInfoKeys(submissionId, photoId, keys, callback);
	}

	/**
	 * Deletes a photo with a given Id
	 *
	 * @param photoId
	 *            The photo ID
	 * @param callback
	 *            The deletion callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask deletePhoto(int photoId, DeleteCallback callback) {
		return SubmissionBridge.getInstance().deletePhoto(photoId, callback);
	}

	/**
	 * Deletes the submission with the given ID.
	 *
	 * @param id
	 *            ID of the submission
	 * @param callback
	 *            The general boolean callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask deleteSubmission(String id, GeneralBooleanCallback callback) {
		return SubmissionBridge.getInstance().deleteSubmission(id, callback);
	}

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
	@Override
	public BluePostBoxTask deleteSupportingDocuments(String submissionId, List<String> docsIds, DeleteCallback callback) {
		return SubmissionBridge.getInstance().deleteSupportingDocuments(submissionId, docsIds, callback);
	}



	/**
	 * Downloads content of a photo with a given ID and informs the callback when download is finished.
	 *
	 * @param photoId
	 *            The photo ID
	 * @param callback
	 *            The general info callback to be informed when download is complete
	 * @return the {@code BluePostBoxTask} of the download
	 */
	@Override
	public BluePostBoxTask downloadPhotoContent(int photoId, GeneralInfoCallback callback) {
		// Downloads through BluePostBoxBridge. setDownloadPhotoContentCallback further down uses
		// SubmissionBridge.downloadAttachment with a PhotoCallback instead, so the two photo
		// download paths go through different bridges.
		return BluePostBoxBridge.getInstance().downloadAttachment(photoId, callback);
	}


	/**
	 * Returns if unsent submissions exist
	 *
	 * @param callback
	 *            the general boolean callback
	 */
	@Override
	public void existsUnsentSubmissions(GeneralBooleanCallback callback) {
		// No task is returned here. The answer arrives only through the callback, and the bridge
		// call used is getSdkStatus.
		SubmissionBridge.getInstance().getSdkStatus(callback);
	}


	/**
	 * Retrieves all stored archived submissions.
	 *
	 * @param callback
	 *            the submission map callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getArchivedSubmissionsMap(SubmissionsMapCallback callback) {
		// Passes null parameters. getArchivedSubmissionsPaginated hands the caller's parameters to
		// this same bridge call, so calling that method with null behaves like this one.
		return SubmissionArchiveBridge.getInstance().getArchivedSubmissionsAsync(null, callback);
	}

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
	@Override
	public BluePostBoxTask getArchivedSubmissionsPaginated(BaseQueryParameters parameters, SubmissionsMapCallback callback) {
		return SubmissionArchiveBridge.getInstance().getArchivedSubmissionsAsync(parameters, callback);
	}

	/**
	 * Gets the status of the late upload functionality.
	 *
	 * @param callback
	 *            The late upload callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getLateUploadStatus(LateUploadCallback callback) {
		// Uses the bridge's getLateUploadStatusAsync, which takes the callback and returns the
		// task.
		return LateUploadBridge.getInstance().getLateUploadStatusAsync(callback);
	}


	/**
	 * Return a letter {@code Submission} object with a given ID.
	 *
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getLetterSubmissionById(int submissionId, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().getLetterSubmissionById(submissionId, callback);
	}

	/**
	 * Retrieves Letter Submissions as a list.
	 *
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getLetterSubmissionsList(SubmissionsCallback callback) {
		return SubmissionBridge.getInstance().getLetterSubmissions(callback);
	}

	/**
	 * Retrieves Letter Submissions as a map.
	 *
	 * @param callback
	 *            the submissions map callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getLetterSubmissionsMap(SubmissionsMapCallback callback) {
		return SubmissionBridge.getInstance().getLetterSubmissionsMap(callback);
	}

    /**
     * Get the contacts and subjects which should be used to send a message to an insurance company.
     *
     * @param callback the callback containing the contacts and subjects
     * @return the background task of this request
     */
    @Override
    public BluePostBoxTask getMessageToInsuranceCallData(MessageToInsuranceDataCallback callback) {
        // The public name says call data, but the bridge call is getMessageToInsuranceData.
        return SubmissionBridge.getInstance().getMessageToInsuranceData(callback);
    }

    /**
     * Return messages for a specified folder.
     *
     * @param folderId
     *            ID of the folder
     * @param callback
     *            the messages callback containing the messages
     * @return the background task of this request
     */
    @Override
    public BluePostBoxTask getMessagesForFolder(int folderId, MessagesCallback callback) {
        // MessageFetcher is not imported. It is therefore resolved from this package, and all
        // three message lookups go through it instead of SubmissionBridge.
        return MessageFetcher.getInstance().getFolderMessages(folderId, callback);
    }



    /**
     * Return messages for a specified submission.
     *
     * @param submissionId
     *            ID of the submission
     * @param callback
     *            the messages callback containing the messages
     * @return the background task of this request
     */
	@Override
	public BluePostBoxTask getMessagesForSubmission(int submissionId, MessagesCallback callback) {
		return MessageFetcher.getInstance().getSubmissionMessages(submissionId, callback);
	}

    /**
     * Return messages for a specified supporting document.
     *
     * @param supportingDocumentId
     *            ID of the supporting document
     * @param callback
     *            the messages callback containing the messages
     * @return the background task of this request
     */
	@Override
	public BluePostBoxTask getMessagesForSupportingDocument(int supportingDocumentId, MessagesCallback callback) {
		return MessageFetcher.getInstance().getSupportingDocumentMessages(supportingDocumentId, callback);
	}

	/**
	 * Get all information for submitting a phone call request for a submission.
	 *
	 * @param submissionId      The ID of the submission the request is related to
	 * @param callback          The {@link PhoneCallDataCallback}
	 * @return                  the {@link BluePostBoxTask} of the operation
	 */
	@Override
	public BluePostBoxTask getPhoneCallData(int submissionId, PhoneCallDataCallback callback) {
		return SubmissionBridge.getInstance().getPhoneCallData(submissionId, callback);
	}

	/**
	 * Obtain the content of a list of photos
	 *
	 * @param photoList
	 *            The IDs of the photos to obtain
	 * @param callback
	 *            The photosWithContent callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getPhotosWithContent(List<Integer> photoList, PhotosWithContentCallback callback) {
		return SubmissionBridge.getInstance().getPhotosWithContent(photoList, callback);
	}



	/**
	 * Retrieves sent and sending Invoice Submissions as a list.
	 *
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSentAndSendingInvoiceSubmissionsList(SubmissionsCallback callback) {
		// Passes null parameters. getSentAndSendingInvoiceSubmissionsPaginated passes the caller's
		// parameters to the same bridge call, so the paginated method with null behaves like this
		// one.
		return SubmissionBridge.getInstance().getSentAndSendingInvoiceSubmissions(null, callback);
	}

	/**
	 * Retrieves sent and sending Invoice Submissions as a map.
	 *
	 * @param callback
	 *            the submissions map callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSentAndSendingInvoiceSubmissionsMap(SubmissionsMapCallback callback) {
		return SubmissionBridge.getInstance().getSentAndSendingInvoiceSubmissionsMap(callback);
	}

	/**
	 * Retrieves sent and sending Invoice Submissions matching the query parameters.
	 *
	 * @param parameters
	 *            parameters needed for the query
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSentAndSendingInvoiceSubmissionsPaginated(BaseQueryParameters parameters, SubmissionsCallback callback) {
		return SubmissionBridge.getInstance().getSentAndSendingInvoiceSubmissions(parameters, callback);
	}

	/**
	 * Retrieves sent and sending key value pair Submissions as a list.
	 *
	 * @param callback
	 *            the submissions callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSentAndSendingKVPairsSubmissionsList(SubmissionsCallback callback) {
		return SubmissionBridge.getInstance().getSentAndSendingKvPairSubmissions(callback);
	}

	/**
	 * Retrieves sent and sending key value pair Submissions as a map.
	 *
	 * @param callback
	 *            the submissions map callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSentAndSendingKVPairsSubmissionsMap(SubmissionsMapCallback callback) {
		return SubmissionBridge.getInstance().getSentAndSendingKvPairSubmissionsMap(callback);
	}

	/**
	 * Returns the status message for a submission with a given ID.
	 *
	 * @param submissionId
	 *            The submission ID of a submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getStatusMessageForSubmission(String submissionId, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().getSubmissionStatusMessage(submissionId, callback);
	}


	/**
	 * Return a {@code Submission} object with a given ID.
	 *
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSubmissionById(int submissionId, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().getSubmissionById(submissionId, callback);
	}


	/**
	 * Return number of photos attachments in a submission.
	 *
	 * @param submissionId
	 *            ID of the submission
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSubmissionPhotosCount(int submissionId, CountCallback callback) {
		return SubmissionBridge.getInstance().getSubmissionPhotosCount(submissionId, callback);
	}

	/**
	 * Retrieves a Submission matching the {@code id}, with StatusMessages
	 *
	 * @param submissionId
	 *            The submission ID
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSubmissionWithStatusMessages(String submissionId, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().getSubmissionWithStatusMessages(submissionId, callback);
	}


	/**
	 * Return a {@code SupportingDocument} object with a given ID.
	 *
	 * @param supportingDocumentId
	 *            the supporting document ID
	 * @param callback
	 *            The supporting document callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getSupportingDocumentById(int supportingDocumentId, SupportingDocumentCallback callback) {
		return SubmissionBridge.getInstance().getSupportingDocumentById(supportingDocumentId, callback);
	}



	/**
	 * Return number of unread messages.
	 *
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getUnreadMessagesCount(CountCallback callback) {
		// The mapping is easy to swap by mistake. getUnreadMessagesCount calls
		// getUnreadMessagesCountForSubmissions. getUnreadMessagesCountExceptForArchivedSubmissions
		// calls getUnreadMessagesCountTotal.
		return SubmissionBridge.getInstance().getUnreadMessagesCountForSubmissions(callback);
	}

	/**
	 * Return number of unread messages matching all submissions except archived ones.
	 *
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getUnreadMessagesCountExceptForArchivedSubmissions(CountCallback callback) {
		return SubmissionBridge.getInstance().getUnreadMessagesCountTotal(callback);
	}

	/**
	 * Return number of unread messages matching archived submissions.
	 *
	 * @param callback
	 *            The count callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getUnreadMessagesCountForArchivedSubmissions(CountCallback callback) {
		// The per-type counts share one bridge method and differ only in the SubmissionType
		// passed. This method passes ArchivedInvoice; the next three pass Invoice, KeyValuePair
		// and Letter.
		return SubmissionBridge.getInstance().getUnreadMessagesCountForSubmissionType(SubmissionType.ArchivedInvoice, callback);
	}

    /**
     * Return number of unread messages matching invoices only.
     *
     * @param callback
     *            the count callback
     * @return the background task of this request
     */
	@Override
	public BluePostBoxTask getUnreadMessagesCountForInvoices(CountCallback callback) {
		return SubmissionBridge.getInstance().getUnreadMessagesCountForSubmissionType(SubmissionType.Invoice, callback);
	}


	/**
	 * Return number of unread messages matching key value pairs submissions only.
	 *
	 * @param callback
	 *            the count callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getUnreadMessagesCountForKeyValueSubmissions(CountCallback callback) {
		return SubmissionBridge.getInstance().getUnreadMessagesCountForSubmissionType(SubmissionType.KeyValuePair, callback);
	}

	/**
	 * Return number of unread messages matching letters only.
	 *
	 * @param  callback
	 *            the count callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getUnreadMessagesCountForLetters(CountCallback callback) {
		return SubmissionBridge.getInstance().getUnreadMessagesCountForSubmissionType(SubmissionType.Letter, callback);
	}


	/**
	 * Retrieves an unsent {@link Submission} object
	 *
	 * @param callback
	 *            The submission callback
	 * @return the background task of this request
	 */
	@Override
	public BluePostBoxTask getUnsentSubmission(SubmissionCallback callback) {
		return SubmissionBridge.getInstance().getUnsentSubmission(callback);
	}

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
	@Override
	public BluePostBoxTask markFolderMessagesAsRead(String folderId, String submissionId,
			SubmissionCallback callback) {
		// The public markSubmissionMessagesAsRead below uses a different bridge call, so the
		// matching names on the two sides do not pair up.
		return SubmissionBridge.getInstance().markSubmissionMessagesAsRead(submissionId, folderId, callback);
	}

	/**
	 * Marks the messages of one submission as read through the bridge's
	 * markMessagesAsReadForSubmission. It reports through a GeneralInfoCallback, not the
	 * SubmissionCallback used by markFolderMessagesAsRead.
	 */
	@Override
	public BluePostBoxTask markSubmissionMessagesAsRead(String submissionId, GeneralInfoCallback callback) {
		return SubmissionBridge.getInstance().markMessagesAsReadForSubmission(submissionId, callback);
	}


	/**
	 * Register a {@link LateUploadCallback} which is triggered when the Photo module's late upload functionality
	 * is executed.
	 *
	 * @param callback
	 *            The LateUpload callback
	 */
	@Override
	public void registerLateUploadCallBack(LateUploadCallback callback) {
		// Registration goes through a setter on the late upload bridge. No task is returned, and
		// nothing is validated here.
		LateUploadBridge.getInstance().setLateUploadCallback(callback);
	}

	/**
	 * Register a callback for restored submission.
	 *
	 * @param callback
	 *            The {@code SubmissionCallback} which receives restored submission
	 */
	@Override
	public void registerRestoredSubmissionReceivedCallback(SubmissionCallback callback) {
		SubmissionArchiveBridge.getInstance().setRestoreCallback(callback);
	}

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
	@Override
	public void registerUploadCallback(int submissionId, SubmissionCallback callback) {
		// The callback is stored on the bridge under the submission ID. unregisterUploadCallback
		// removes it through onRemoteSubmissionRemoved with the same int ID, so both calls must
		// use the same value.
		SubmissionBridge.getInstance().addSubmissionCallback(submissionId, callback);
	}

	/**
	 * Restores an archived submission
	 *
	 * @param objectID
	 *            The submission objectId
	 * @param callback
	 *            The submission callback containing the restored submission
	 */
	@Override
	public void restoreArchivedSubmission(String objectID, SubmissionCallback callback) {
		// No task is returned, and the restored submission comes back only through this callback.
		// The callback set with registerRestoredSubmissionReceivedCallback sits on the same
		// bridge.
		SubmissionArchiveBridge.getInstance().restoreSubmissionAsync(objectID, callback);
	}

	/**
	 * Adds barcode type and barcode content to {@link CustomAdditionalInfo}
	 * object
	 *
	 * @param submissionId
	 *            ID of the submission to update
	 * @param barcodeType
	 *            Type of barcode to set
	 * @param barcodeText
	 *            Content of barcode to set
	 */
	@Override
	public void saveBarcode(int submissionId, String barcodeType, String barcodeText, GeneralInfoCallback callback) {
		// No task is returned, so the outcome is visible only through the callback. The barcode
		// type is passed as a String, not as the BarcodeType that validateBarcode returns.
		SubmissionBridge.getInstance().saveBarcode(submissionId, barcodeType, barcodeText, callback);
	}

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
	@Override
	public BluePostBoxTask saveCustomAdditionalInfo(int submissionId, CustomAdditionalInfo info, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().saveCustomAdditionalInfo(submissionId, info, callback);
	}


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
	@Override
	public BluePostBoxTask savePhoto(int submissionId, int attachmentIndex, byte[] photoData, Attachment.AttachmentType attachmentType,
			SubmissionCallback callback) {
		// This overload always stores the photo as PNG. Callers holding other image data must use
		// the overload that takes a ContentType.
		return SubmissionBridge.getInstance().savePhoto(submissionId, attachmentIndex, photoData, attachmentType, Attachment.ContentType.PNG, callback);
	}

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
	@Override
	public BluePostBoxTask savePhoto(int submissionId, int attachmentIndex, byte[] photoData, Attachment.AttachmentType attachmentType,
			Attachment.ContentType contentType, SubmissionCallback callback) {
		return SubmissionBridge.getInstance().savePhoto(submissionId, attachmentIndex, photoData, attachmentType, contentType, callback);
	}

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
	@Override
	public BluePostBoxTask sendCallbackSubmission(List<KeyValue> keyValues, int submissionId,
			SendSubmissionCallback callback) {
		// Sends through the shared key value path with no extra data of its own.
		return sendKeyValueSubmission(keyValues, submissionId, callback);
	}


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
    @Override
    public BluePostBoxTask sendChangeAddressSubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback) {
        // Identical in behaviour to the other three key value send methods.
        return sendKeyValueSubmission(keyValues, submissionId, callback);
    }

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
    @Override
    public BluePostBoxTask sendChangeBankAccountSubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback) {
        // Identical in behaviour to the other three key value send methods.
        return sendKeyValueSubmission(keyValues, submissionId, callback);

    }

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
	@Override
	public BluePostBoxTask sendMessageToInsuranceCompanySubmission(List<KeyValue> keyValues, int submissionId, SendSubmissionCallback callback) {
        // Identical in behaviour to the other three key value send methods.
        return sendKeyValueSubmission(keyValues, submissionId, callback);
    }

	/**
	 * Sends a submission with the given ID.
	 *
	 * @param submissionId
	 *            The {@link Submission} ID
	 * @param removeAfterSent
	 *            Flag to indicate if Submission should be archived after submitting it
	 * @param callback
	 *            The send submission callback
	 * @return the background task
	 */
	@Override
	public BluePostBoxTask sendSubmission(int submissionId, boolean removeAfterSent, SendSubmissionCallback callback) {
		// removeAfterSent is passed through as given and is not interpreted here.
		return SubmissionBridge.getInstance().sendSubmission(submissionId, removeAfterSent, callback);
	}

	/**
	 * Sends a {@link Submission}
	 *
	 * @param submission
	 *            The {@link Submission}
	 * @param removeAfterSent
	 *            Flag to indicate if Submission should be archived after submitting it
	 * @param callback
	 *            The send submission callback
	 * @return the background task
	 *
	 * @see ish.de.ibm.com.bluepostboxsdk.IPhotoSDK#sendSubmission(int, boolean, SendSubmissionCallback)
	 */
	@Override
	@Deprecated
	public BluePostBoxTask sendSubmission(Submission submission, boolean removeAfterSent,
			SendSubmissionCallback callback) {
		// Only the ID of the given Submission is used, and every other field is ignored. A null
		// submission throws NullPointerException here before any request starts. Deprecated; the
		// int overload does the same work.
		int submissionId = submission.getId();
		return SubmissionBridge.getInstance().sendSubmission(submissionId, removeAfterSent, callback);
	}

	/**
	 * Sets the photo download callback for a specific {@link Attachment}
	 *
	 * @param photoId
	 *            The photo ID
	 * @param photoCallback
	 *            the PhotoCallback specifies the success or failure state
	 */
	@Override
	public void setDownloadPhotoContentCallback(int photoId, PhotoCallback photoCallback) {
		// Despite the setter name, this calls the bridge's downloadAttachment with the photo ID
		// and the PhotoCallback. It returns no task.
		SubmissionBridge.getInstance().downloadAttachment(photoId, photoCallback);
	}


	@Override
	public BluePostBoxTask syncDeleteSubmission(String submissionId, GeneralInfoCallback callback) {
		// The bridge method is named syncDeletedSubmission. It receives the String ID and the
		// callback unchanged.
		return SubmissionBridge.getInstance().syncDeletedSubmission(submissionId, callback);
	}

	/**
	 * Unregister the upload callbacks related to submissionId
	 *
	 * @param submissionId
	 *            The submission ID of a submission
	 */
	@Override
	public void unregisterUploadCallback(int submissionId) {
		// Removal goes through the bridge's onRemoteSubmissionRemoved for the ID used in
		// registerUploadCallback.
		SubmissionBridge.getInstance().onRemoteSubmissionRemoved(submissionId);
	}

	/**
	 * Validate if a scanned barcode is valid
	 *
	 * @param barcodeValue
	 *            The barcode which was scanned
	 *
	 * @return the type of the validated barcode.
	 */
	@Override
	public BarcodeType validateBarcode(String barcodeValue) {
		// Runs synchronously on the caller's thread through BarCodeUtils. No bridge and no
		// callback are involved.
		return BarCodeUtils.getBarcodeType(barcodeValue);
	}

    /**
     * Answer a late upload request.
     *
     * @param uploadingAllowed
     *            whether the late upload is allowed
     *
     * @throws BluePostBoxError
     *             when the request cannot be processed
     *
     */
	@Override
    public boolean approveLateUpload(boolean uploadingAllowed) throws BluePostBoxError {
		// Answered synchronously: the bridge's boolean is returned directly rather than through a
		// callback. A BluePostBoxError from requestUploadPermission propagates to the caller
		// unchanged.
		return LateUploadBridge.getInstance().requestUploadPermission(uploadingAllowed);
	}
}
