/*
 * Drives the photo-submission API against the test backend. It saves pages into the unsent
 * submission; counts, annotates and deletes their photos; stores a validated barcode pair; uploads
 * with progress callbacks; and lists, reads and deletes sent submissions. Before each test the rig
 * registers, the submission size limit is ensured, and the photo API is fetched. savePage and send
 * are the shared steps: savePage adds the test page image to the current unsent submission, and
 * send saves a page, then submits the submission.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.IPhotoSDK;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.CountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.DeleteCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.photo.BarcodeType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.PhotoCustomAdditionalInfoItem;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The photo submissions of the public API against the backend replacement: capture, send, read, delete. */
public class PhotoApiTest extends BpbRig {
    /** An eA of version 3 and its eP of version 4 (89 characters, page 001, the eA's invoice number 123456 at the end). */
    private static final String EA = "eA3K47123456";
    private static final String EP = "eP4K4711" + "0".repeat(72) + "001123456";
    /**
     * Fetched anew before each test, after registration and the limit check.
     */
    private IPhotoSDK photos;

    @Before
    public void registered() throws Exception {
        register();
        if (BpbConfig.getSubmissionSizeLimit() == 0) {
            // another test set the SDK up again without the host app's limit
            BluePostBoxSDK.getInstance().init(RuntimeEnvironment.getApplication(), sdkParameters());
        }
        photos = BluePostBoxSDK.getInstance().photoAPI();
    }

    /** Saves a page into the unsent submission (a new one when there is none) and returns it. */
    private Submission savePage() throws Exception {
        Outcome<Submission> unsent = new Outcome<>();
        photos.getUnsentSubmission(unsent.callback(SubmissionCallback.class));
        // Uses the unsent submission's id, or -1 when getUnsentSubmission answered with none.
        int id = unsent.await("unsent") == null ? -1 : unsent.body.getId();
        Outcome<Submission> saved = new Outcome<>();
        // The page image is read from a path relative to the working directory, so these tests
        // expect to run from the module root.
        photos.savePhoto(id, -1, Files.readAllBytes(Paths.get("src/test/resources/page.jpg")), Attachment.AttachmentType.COLOR_STREAM,
                saved.callback(SubmissionCallback.class));
        return saved.await("savePhoto");
    }

    private Submission send() throws Exception {
        Submission submission = savePage();
        Outcome<String> sent = new Outcome<>();
        photos.sendSubmission(submission.getId(), false, sent.callback(SendSubmissionCallback.class));
        sent.await("send");
        return submission;
    }

    @Test
    public void savedPhotosCountNotesAndDeletesInTheUnsentSubmission() throws Exception {
        // Two pages are saved so that the count is at least two and one can be deleted; the second
        // result is the one kept, since it shows both pages.
        Submission submission = savePage();
        submission = savePage();
        Outcome<Integer> count = new Outcome<>();
        photos.getSubmissionPhotosCount(submission.getId(), count.callback(CountCallback.class));
        int before = count.await("count");
        // At least two rather than exactly two, because the unsent submission may still hold pages
        // from earlier tests.
        assertTrue(before >= 2);

        Outcome<Submission> noted = new Outcome<>();
        photos.saveCustomAdditionalInfo(submission.getId(), new CustomAdditionalInfo(240, Collections.singletonMap("note", "eilt"), true),
                noted.callback(SubmissionCallback.class));
        assertTrue(noted.await("note").toString(), noted.body != null);
        // the note's key again with two values keeps both, in order; the submission shows the first
        CustomAdditionalInfo note = null;
        // Takes the note from the last supporting document that carries custom info, so the second
        // save targets that same note.
        for (SupportingDocument document : noted.body.getFolders().get(0).getSupportingDocuments()) {
            note = document.getCustomAdditionalInfo() != null ? document.getCustomAdditionalInfo() : note;
        }
        List<CustomAdditionalInfoValue> values = new ArrayList<>();
        for (String text : List.of("sofort", "bitte anrufen")) {
            CustomAdditionalInfoValue value = new CustomAdditionalInfoValue();
            value.setFormatType(AdditionalInfoFormatType.STRING);
            value.setValue(text);
            values.add(value);
        }
        CustomAdditionalInfo renote = new CustomAdditionalInfo(240, List.of(new PhotoCustomAdditionalInfoItem("note", values, true, false,
                AdditionalInfoImportance.NORMAL, 1)));
        // Reusing the existing note's id makes this an update instead of a new note.
        renote.setId(note.getId());
        Outcome<Submission> renoted = new Outcome<>();
        photos.saveCustomAdditionalInfo(submission.getId(), renote, renoted.callback(SubmissionCallback.class));
        List<String> notes = new ArrayList<>();
        for (SupportingDocument document : renoted.await("second note").getFolders().get(0).getSupportingDocuments()) {
            if (document.getCustomAdditionalInfo() != null) {
                notes.add(document.getCustomAdditionalInfo().getKeyValueItems().get("note"));
            }
        }
        // Across all documents exactly one carries the note, and getKeyValueItems shows only the
        // first of its two values.
        assertEquals(List.of("sofort"), notes);
        // documents comes from the second savePage result, so its last entry is the page saved
        // last.
        List<SupportingDocument> documents = submission.getFolders().get(0).getSupportingDocuments();
        Outcome<Submission> deleted = new Outcome<>();
        // Deleting the first photo of that page must lower the count by exactly one.
        photos.deletePhoto(documents.get(documents.size() - 1).getPhotos().get(0).getId(), deleted.callback(DeleteCallback.class));
        deleted.await("deletePhoto");
        count = new Outcome<>();
        photos.getSubmissionPhotosCount(submission.getId(), count.callback(CountCallback.class));
        assertEquals(before - 1, (int) count.await("count"));

        Outcome<Submission> emptied = new Outcome<>();
        // The submission is addressed by its string submission id and the document by its item id;
        // only the callback's answer is awaited.
        photos.deleteSupportingDocuments(submission.getSubmissionID(), Collections.singletonList(documents.get(0).getItemID()),
                emptied.callback(DeleteCallback.class));
        emptied.await("deleteSupportingDocuments");
    }

    @Test
    public void aValidatedBarcodePairIsSavedAsADocumentOfTheUnsentSubmission() throws Exception {
        // validateBarcode classifies each code synchronously and returns its type directly.
        assertEquals(BarcodeType.EA, photos.validateBarcode(EA));
        assertEquals(BarcodeType.EP, photos.validateBarcode(EP));
        Outcome<String> saved = new Outcome<>();
        photos.saveBarcode(-1, EA, EP, saved.callback(GeneralInfoCallback.class));
        assertEquals("OK", saved.await("saveBarcode"));

        Outcome<Submission> unsent = new Outcome<>();
        photos.getUnsentSubmission(unsent.callback(SubmissionCallback.class));
        List<SupportingDocument> documents = unsent.await("unsent").getFolders().get(0).getSupportingDocuments();
        // The barcode pair becomes the unsent submission's last supporting document, which holds
        // the eP code exactly as given.
        assertEquals(EP, documents.get(documents.size() - 1).getBarcode().getEpCode());
        Outcome<Submission> deleted = new Outcome<>();
        // Removed again, so later tests do not find the barcode document in the unsent submission.
        photos.deleteSupportingDocuments(unsent.body.getSubmissionID(), Collections.singletonList(documents.get(documents.size() - 1).getItemID()),
                deleted.callback(DeleteCallback.class));
        deleted.await("deleteSupportingDocuments");
    }

    @Test
    public void sendSubmissionUploadsAndTellsTheUploadCallbackUntilUnregistered() throws Exception {
        Submission submission = savePage();
        // and a page with a camera's trailing data: the submission takes two segments
        Outcome<Submission> saved = new Outcome<>();
        // Arrays.copyOf pads the file with zero bytes up to 1,000,000 bytes.
        photos.savePhoto(submission.getId(), -1, Arrays.copyOf(Files.readAllBytes(Paths.get("src/test/resources/page.jpg")), 1_000_000),
                Attachment.AttachmentType.COLOR_STREAM, saved.callback(SubmissionCallback.class));
        saved.await("savePhoto");
        Outcome<Submission> removed = new Outcome<>();
        // A callback that is registered and then unregistered must receive no upload reports, as
        // the final check on removed confirms.
        photos.registerUploadCallback(submission.getId(), removed.callback(SubmissionCallback.class));
        photos.unregisterUploadCallback(submission.getId());
        List<String> progress = new CopyOnWriteArrayList<>();
        photos.registerUploadCallback(submission.getId(), new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> response) {
                Submission body = response.getBody();
                // Each report reads uploaded/total segments, with Sent appended once the
                // submission is sent, e.g. 1/2 or 2/2 Sent.
                progress.add(body.getUploadedSegmentsCount() + "/" + body.getSegmentsCount() + (body.isSent() ? " Sent" : ""));
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                progress.add(error.getMessage());
            }
        });

        Outcome<String> sent = new Outcome<>();
        photos.sendSubmission(submission.getId(), false, sent.callback(SendSubmissionCallback.class));
        sent.await("send");

        await("the sent submission", () -> progress.stream().anyMatch(report -> report.endsWith(" Sent")));
        // which counts the reports show depends on when the deliveries come; none goes past the total
        assertTrue(progress.toString(), progress.stream().allMatch(report -> report.matches("[012]/2( Sent)?")));
        // One report must show both segments uploaded together with the sent flag.
        assertTrue(progress.toString(), progress.contains("2/2 Sent"));
        assertTrue("the removed callback heard nothing", removed.body == null && removed.error == null);
        // Unregistered so the callback stops receiving reports after this test.
        photos.unregisterUploadCallback(submission.getId());
    }

    @Test
    public void sentSubmissionsAreListedAndReadById() throws Exception {
        Submission submission = send();

        Outcome<List<Submission>> list = new Outcome<>();
        photos.getSentAndSendingInvoiceSubmissionsList(list.callback(SubmissionsCallback.class));
        // The new submission must be listed among the sent and sending ones, matched by its string
        // submission id.
        assertTrue(list.await("list").stream().anyMatch(s -> s.getSubmissionID().equals(submission.getSubmissionID())));
        Outcome<Submission> read = new Outcome<>();
        // Read back by the local integer id but compared by the string id.
        photos.getSubmissionById(submission.getId(), read.callback(SubmissionCallback.class));
        assertEquals(submission.getSubmissionID(), read.await("by id").getSubmissionID());
        assertEquals(1, read.body.getFolders().get(0).getSupportingDocuments().get(0).getPhotos().size());
    }

    @Test
    public void deleteSubmissionRefusesASentOneWithoutTheProvidersConfirmation() throws Exception {
        Submission submission = send();

        Outcome<Boolean> deleted = new Outcome<>();
        photos.deleteSubmission(submission.getSubmissionID(), deleted.callback(GeneralBooleanCallback.class));
        // Waits on either field, so an unexpected success also ends the wait, and the next
        // assertion fails on it instead of timing out.
        await("delete", () -> deleted.error != null || deleted.body != null);
        // A sent submission must be refused with error code 4014 and not deleted.
        assertEquals(4014, deleted.error.getErrorCode());
    }
}
