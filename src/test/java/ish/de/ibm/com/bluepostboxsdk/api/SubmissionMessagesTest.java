/*
 * Tests the photo API's handling of insurer answers to submissions: listing them per submission,
 * supporting document and folder, unread counts, marking as read, archiving, restoring and
 * deleting. answered sends a change of address through KeyValueSubmissionTest and has the backend
 * push an answer that refers to the submission. It then polls until the answer is listed and
 * reloads the submission. messages and unread turn callback queries into blocking calls, so the
 * tests compare lists and counts directly.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.IPhotoSDK;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.CountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.BaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsMapCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.Test;

public class SubmissionMessagesTest extends BpbRig {

    private static IPhotoSDK photos() {
        return BluePostBoxSDK.getInstance().photoAPI();
    }

    /** A sent change of address that the insurer has answered, once the answer has arrived. */
    private static Submission answered(String street) throws Exception {
        return answered(street, false);
    }

    /** The same, with the answer about the submission's document when asked. */
    private static Submission answered(String street, boolean aboutDocument) throws Exception {
        Submission submission = KeyValueSubmissionTest.sentChangeOfAddress(street);
        String document = submission.getFolders().get(0).getSupportingDocuments().get(0).getItemID();
        // The last argument is the reference of the answer; for example submission id S and
        // document item id D give "S/D" when aboutDocument is true and "S" otherwise.
        backend.push(register().getClientId(), "Adresse geändert", "Wir haben Ihre neue Adresse gespeichert.", null, null, null, null,
                submission.getSubmissionID() + (aboutDocument ? "/" + document : ""));
        // The pushed answer arrives asynchronously, so this polls until the submission lists at
        // least one message.
        await("the answer", () -> !messages((id, cb) -> photos().getMessagesForSubmission(id, cb), submission.getId()).isEmpty());
        // The submission is loaded again, so the caller sees its state after the answer arrived.
        return KeyValueSubmissionTest.submission(submission.getId());
    }

    private static List<Message> messages(BiConsumer<Integer, MessagesCallback> call, int id) {
        try {
            Outcome<List<Message>> messages = new Outcome<>();
            call.accept(id, messages.callback(MessagesCallback.class));
            return messages.await("messages");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The six unread counts: all, except archived, archived, invoices, key-value submissions, letters. */
    private static List<Integer> unread() throws Exception {
        // The counts are taken after registering and are listed in the order of the calls below.
        register();
        List<Integer> counts = new ArrayList<>();
        // The explicit type argument lets the six method references be typed as
        // Consumer<CountCallback>.
        for (Consumer<CountCallback> call : List.<Consumer<CountCallback>>of(photos()::getUnreadMessagesCount,
                photos()::getUnreadMessagesCountExceptForArchivedSubmissions, photos()::getUnreadMessagesCountForArchivedSubmissions,
                photos()::getUnreadMessagesCountForInvoices, photos()::getUnreadMessagesCountForKeyValueSubmissions,
                photos()::getUnreadMessagesCountForLetters)) {
            Outcome<Integer> count = new Outcome<>();
            call.accept(count.callback(CountCallback.class));
            counts.add(count.await("unread count"));
        }
        return counts;
    }

    @Test
    public void readsAndMarksTheInsurersAnswerToASubmission() throws Exception {
        List<Integer> before = unread();
        Submission submission = answered("Birkenweg 3");
        assertEquals("Adresse geändert", messages((id, cb) -> photos().getMessagesForSubmission(id, cb), submission.getId()).get(0).getSubject());
        int document = submission.getFolders().get(0).getSupportingDocuments().get(0).getId();
        assertEquals(1, messages((id, cb) -> photos().getMessagesForSupportingDocument(id, cb), document).size());
        // One answered key-value submission raises only the all, except-archived and key-value
        // counts; for example 2,2,0,1,1,0 must become 3,3,0,1,2,0.
        assertEquals(List.of(before.get(0) + 1, before.get(1) + 1, before.get(2), before.get(3), before.get(4) + 1, before.get(5)), unread());

        Outcome<String> read = new Outcome<>();
        // Marking by submission id must return all six counts to their values before the answer.
        photos().markSubmissionMessagesAsRead(submission.getSubmissionID(), read.callback(GeneralInfoCallback.class));
        assertEquals("OK", read.await("mark read"));
        assertEquals(before, unread());
    }

    @Test
    public void listsAndMarksTheMessagesOfAFolderTheInsurerMade() throws Exception {
        Submission submission = answered("Ulmenweg 5", true);
        String document = submission.getFolders().get(0).getSupportingDocuments().get(0).getItemID();
        // The backend moves the document into a folder named "Belege"; the poll waits until the
        // reloaded first folder has that name.
        backend.restructure(register().getClientId(), submission.getSubmissionID(), "Belege", List.of(document));
        await("the insurer's folder", () -> {
            try {
                return "Belege".equals(KeyValueSubmissionTest.submission(submission.getId()).getFolders().get(0).getName());
            } catch (Exception e) {
                return false;
            }
        });
        Folder folder = KeyValueSubmissionTest.submission(submission.getId()).getFolders().get(0);
        // The document in the insurer's folder points back to the original document through its
        // reference node id.
        assertEquals(document, folder.getSupportingDocuments().get(0).getReferenceNodeID());
        assertEquals("Adresse geändert", messages((id, cb) -> photos().getMessagesForFolder(id, cb), folder.getId()).get(0).getSubject());

        Outcome<Submission> read = new Outcome<>();
        // Marking uses the folder's item id and the submission id and returns the submission; the
        // folder query must then give no messages.
        photos().markFolderMessagesAsRead(folder.getItemID(), submission.getSubmissionID(), read.callback(SubmissionCallback.class));
        assertEquals(submission.getId(), read.await("mark folder read").getId());
        assertTrue(messages((id, cb) -> photos().getMessagesForFolder(id, cb), folder.getId()).isEmpty());

        Outcome<List<Message>> unknown = new Outcome<>();
        // Integer.MAX_VALUE is used as a folder id to query. Waiting for either a body or an error
        // means a wrong success fails the code check at once instead of timing out.
        photos().getMessagesForFolder(Integer.MAX_VALUE, unknown.callback(MessagesCallback.class));
        await("the refusal", () -> unknown.error != null || unknown.body != null);
        assertEquals(BluePostBoxError.nonexistentFolderError().getErrorCode(), unknown.error.getErrorCode());
    }

    private static Map<String, Submission> archived() throws Exception {
        Outcome<Map<String, Submission>> archived = new Outcome<>();
        photos().getArchivedSubmissionsMap(archived.callback(SubmissionsMapCallback.class));
        return archived.await("archived submissions");
    }

    @Test
    public void archivesAndRestoresAnAnsweredSubmission() throws Exception {
        Submission submission = answered("Eichenweg 9");
        Outcome<String> archive = new Outcome<>();
        photos().archiveSubmissions(Collections.singletonList(submission.getSubmissionID()), archive.callback(ArchiveDataCallback.class));
        assertEquals("OK", archive.await("archive"));
        // The map's string form is the failure message, so a missing key shows what was archived
        // instead.
        assertTrue(archived().toString(), archived().containsKey(submission.getSubmissionID()));
        Outcome<Map<String, Submission>> page = new Outcome<>();
        // A page size of 1 must give exactly one entry, which the submission archived just above
        // makes possible.
        photos().getArchivedSubmissionsPaginated(new BaseQueryParameters().setPageSize(1), page.callback(SubmissionsMapCallback.class));
        assertEquals(1, page.await("archived page").size());

        Outcome<Submission> restored = new Outcome<>();
        // The restored submission is awaited through this registered callback, not through
        // restore's own callback; the callback is unregistered once it arrives.
        photos().registerRestoredSubmissionReceivedCallback(restored.callback(SubmissionCallback.class));
        Outcome<Submission> restore = new Outcome<>();
        photos().restoreArchivedSubmission(submission.getSubmissionID(), restore.callback(SubmissionCallback.class));
        assertEquals(submission.getSubmissionID(), restored.await("restored").getSubmissionID());
        photos().registerRestoredSubmissionReceivedCallback(null);
        assertTrue(!archived().containsKey(submission.getSubmissionID()));
    }

    @Test
    public void refusesToArchiveAnUnansweredSubmission() throws Exception {
        // The submission is sent but never answered, so archiving it must be refused with the
        // no-confirmation code.
        Submission submission = KeyValueSubmissionTest.sentChangeOfAddress("Kiefernweg 2");
        Outcome<String> archive = new Outcome<>();
        photos().archiveSubmissions(Collections.singletonList(submission.getSubmissionID()), archive.callback(ArchiveDataCallback.class));
        await("the refusal", () -> archive.error != null || archive.body != null);
        assertEquals(BluePostBoxError.noConfirmationMessageFromTheProvider().getErrorCode(), archive.error.getErrorCode());
    }

    @Test
    public void deletesASubmissionOnTheServerToo() throws Exception {
        Submission submission = answered("Buchenweg 1");
        Outcome<String> delete = new Outcome<>();
        // The server sync is requested before the local delete. The poll then looks in the
        // backend's record for an entry that has the submission id as node id, node type 3 and an
        // empty parent.
        photos().syncDeleteSubmission(submission.getSubmissionID(), delete.callback(GeneralInfoCallback.class));
        assertEquals("OK", delete.await("sync delete"));
        Outcome<Boolean> deleted = new Outcome<>();
        photos().deleteSubmission(submission.getSubmissionID(), deleted.callback(GeneralBooleanCallback.class));
        assertTrue(deleted.await("delete"));
        await("the synced deletion", () -> {
            try {
                // The match is on exact JSON text, so field order and spacing in the stored record
                // must match this string.
                return KeyValueSubmissionTest.received().contains("\"nodeID\":\"" + submission.getSubmissionID() + "\",\"nodeType\":3,\"parentNodeID\":\"\",\"parentNodeType\":0,\"providerID\"");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
