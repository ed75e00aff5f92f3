/*
 * Exercises the photo-submission tree of SubmissionDatabase: a submission holds folders, folders
 * hold supporting documents, and documents hold photos. Each addPhoto call passes a small JPEG
 * with a submission id and a document id, where -1 asks for a new one, and gets the updated
 * Submission back. Tests build the tree, add a barcode document, delete photos and documents, and
 * mark the submission deleted. One test forces the sent status through raw SQL to check the failed
 * and corrupt transitions.
 */
package ish.de.ibm.com.bluepostboxsdk.database.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The photo-submission node tree. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionDatabaseTest {

    /**
     * Encodes a blank 8 by 8 RGB image as real JPEG bytes with ImageIO, matching the JPEG content
     * type passed along with it.
     */
    private static byte[] jpeg() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Before
    public void setUp() {
        BpbTestSdk.init();
        BpbTestSdk.register();
    }

    /**
     * Flattens the supporting documents of all folders in folder order; tests index into this
     * list, so position 0 is the first document added.
     */
    private static List<SupportingDocument> documents(Submission submission) {
        List<SupportingDocument> documents = new ArrayList<>();
        for (Folder folder : submission.getFolders()) {
            documents.addAll(folder.getSupportingDocuments());
        }
        return documents;
    }

    private static Submission addPhoto(int submission, int document) throws Exception {
        return SubmissionDatabase.getInstance().addPhoto(submission, document, jpeg(),
                Attachment.AttachmentType.COLOR_STREAM, Attachment.ContentType.JPEG);
    }

    @Test
    public void addsPhotosAndDeletesThemDocumentByDocument() throws Exception {
        // With -1 and -1 a new submission is created holding one document with this photo.
        Submission submission = addPhoto(-1, -1);
        assertEquals(1, documents(submission).size());
        SupportingDocument document = documents(submission).get(0);
        // Adding to the existing document gives it a second photo, and -1 for the document then
        // opens a second document. The result is 2 documents, the first with 2 photos.
        submission = addPhoto(submission.getId(), document.getId());
        submission = addPhoto(submission.getId(), -1);
        assertEquals(2, documents(submission).size());
        List<Photo> photos = documents(submission).get(0).getPhotos();
        assertEquals(2, photos.size());

        // deletePhoto returns the refreshed submission, whose first document now has 1 photo.
        // deleteSupportingDocuments is keyed by the submission's string id and item ids, and
        // removes the second document.
        submission = SubmissionDatabase.getInstance().deletePhoto(photos.get(0).getId());
        assertEquals(1, documents(submission).get(0).getPhotos().size());
        submission = SubmissionDatabase.getInstance().deleteSupportingDocuments(submission.getSubmissionID(),
                java.util.Collections.singletonList(documents(submission).get(1).getItemID()));
        assertEquals(1, documents(submission).size());
        // Marking the submission deleted returns a result and drops it from getSubmissionList.
        assertNotNull(SubmissionDatabase.getInstance().markSubmissionAsDeleted(submission.getSubmissionID()));
        assertTrue(SubmissionDatabase.getInstance().getSubmissionList().isEmpty());
    }

    @Test
    public void addsABarcodeDocument() throws Exception {
        Submission submission = addPhoto(-1, -1);
        // updateBarcode takes the submission row id. A refreshed read then shows a second
        // supporting document carrying the code.
        SubmissionDatabase.getInstance().updateBarcode(submission.getId(), "4711", null);
        submission = new SubmissionRepository().getSubmissionWithRefresh(submission.getSubmissionID(), true);
        assertEquals(2, documents(submission).size());
        assertEquals("4711", documents(submission).get(1).getBarcode().getEpCode()); // not an EA code, so kept as EP
    }

    @Test
    public void marksASendingSubmissionFailedOrCorrupt() throws Exception {
        String id = addPhoto(-1, -1).getSubmissionID();
        // NodeDetails is forced to Sending by raw SQL before each mark call, because the first
        // call changes the status to Failed.
        String sending = "UPDATE NodeDetails SET value='Sending' WHERE key='SentStatus'";
        BpbTestSdk.db().execSQL(sending);
        NodeDatabase.getInstance().markSendingAsFailed(id);
        assertEquals(SentStatus.Failed, new SubmissionRepository().getSubmissionWithRefresh(id, true).getStatus());
        BpbTestSdk.db().execSQL(sending);
        NodeDatabase.getInstance().markSendingAsCorrupt(id);
        assertEquals(SentStatus.Corrupt, new SubmissionRepository().getSubmissionWithRefresh(id, true).getStatus());
    }
}
