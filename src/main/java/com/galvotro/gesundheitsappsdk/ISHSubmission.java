/*
 * Turns a submission model into a flat view of it. The constructor copies the id, the status name,
 * the status subject and long description, and an ISO timestamp. It wraps each folder in an
 * ISHFolder, counts documents that have photos or a barcode, and collects the key-value maps that
 * carry a note. getBarcodes then reads the barcode codes back from the wrapped folders.
 */
package com.galvotro.gesundheitsappsdk;

import android.text.TextUtils;

import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ISHSubmission {

    private String objectType = "ISHSubmission";
    private int id;
    private String status;
    private String submissionId;
    private String statusMessage;
    private String submissionTime;
    private List<ISHFolder> folders = new ArrayList<>();
    /**
     * Sum over all folders of the documents that have at least one photo or a barcode; a document
     * with both counts once.
     */
    private int documentsCount = 0;
    /**
     * Stays an empty string, not null, when the submission has no status message or no long
     * description.
     */
    private String detailledMsg = "";
    /**
     * Stays null until the first document whose key-value map has a non-null "note"; each entry is
     * that document's whole map, not just the note.
     */
    private List<Map<String, String>> notes;

    ISHSubmission(Submission submission, boolean addContentToDocument) {
        // Timestamps of 10 or less are treated as unset, so 0 gives a null submissionTime.
        submissionTime = submission.getTimestamp() > 10 ? GesundheitsAppSDKUtils.timeToIso(submission.getTimestamp()) : null;
        submissionId = submission.getSubmissionID();
        id = submission.getId();
        status = submission.getStatus().name();
        // statusMessage is filled only when both the message wrapper and its message exist;
        // otherwise it stays null and detailledMsg stays empty.
        if(submission.getStatusMessage() != null && submission.getStatusMessage().getMessage() != null) {
            statusMessage = submission.getStatusMessage().getMessage().getSubject();
            if(submission.getStatusMessage().getMessage().getLongDescription() != null) {
                detailledMsg = submission.getStatusMessage().getMessage().getLongDescription();
            }
        }

        for (Folder folder : submission.getFolders()) {
            // Counted per folder and then added to documentsCount; for example, a folder with one
            // document holding 2 photos, one with only a barcode and one with neither adds 2.
            int barcodes = 0;
            for(SupportingDocument document : folder.getSupportingDocuments()) {
                if((document.getPhotos() != null && document.getPhotos().size() > 0) || document.getBarcode() != null) {
                    barcodes++;
                }
                if(document.getCustomAdditionalInfo() != null) {
                    if(document.getCustomAdditionalInfo().getKeyValueItems() != null) {
                        Map<String, String> keyValueItems = document.getCustomAdditionalInfo().getKeyValueItems();
                        // Only maps with a non-null "note" value are kept, and each is added as
                        // the same map object the document returned.
                        if(keyValueItems.get("note") != null) {
                            if(notes == null) {
                                notes = new ArrayList<Map<String, String>>();
                            }
                            notes.add(keyValueItems);
                        }
                    }
                }
            }

            // The flag is passed on unchanged, so each ISHFolder decides on its own whether to
            // take the document content.
            folders.add(new ISHFolder(folder, addContentToDocument));
            documentsCount += barcodes;
        }
    }

    /**
     * Walks the ISHFolders built in the constructor and keeps, in folder order, each document
     * whose barcode is non-null.
     */
    private List<ISHDocument> getBarcodeDocuments() {
        List<ISHDocument> res = new ArrayList<>();
        for (ISHFolder folder : folders) {
            for (ISHDocument document : folder.getDocuments()) {
                if (document.getBarcode() != null) {
                    res.add(document);
                }
            }
        }
        return res;
    }

    List<ISHFolder> getFolders() {
        return folders;
    }

    /**
     * Each barcode document adds its ea code and then its ep code, each only when non-empty, so
     * one document gives zero, one or two strings; duplicates are kept.
     */
    List<String> getBarcodes() {
        List<String> barcodes = new ArrayList<>();
        for (ISHDocument document : getBarcodeDocuments()) {
            if(!TextUtils.isEmpty(document.getBarcode().getEaCode())) {
                barcodes.add(document.getBarcode().getEaCode());
            }
            if(!TextUtils.isEmpty(document.getBarcode().getEpCode())) {
                barcodes.add(document.getBarcode().getEpCode());
            }
        }
        return barcodes;
    }

    String getSubmissionId() {
        return submissionId;
    }

    /**
     * Returns null when no document had a note.
     */
    public List<Map<String, String>> getNotes() {
        return notes;
    }

    public void setNotes(List<Map<String, String>> notes) {
        this.notes = notes;
    }
}
