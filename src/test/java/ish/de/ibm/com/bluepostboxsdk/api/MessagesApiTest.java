/*
 * Exercises the SDK's message operations end to end against a test backend reached through the
 * rig's baseUrl. It covers counting, searching and paging, marking read both online and offline,
 * archiving, restoring and deleting, callback delivery for pushes and server-side changes, and
 * task cancellation. Each test pushes messages with a random UUID in the subject, so its searches
 * match only its own messages, and its counts are compared as deltas against a baseline. Results
 * come back through callbacks wrapped in Outcome objects and are awaited. The backend's own state
 * is checked separately with onServer, which reads its received-messages summary over HTTP, so
 * assertions cover both the local store and what the server recorded.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesMapCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoredMessageCallback;
import ish.de.ibm.com.bluepostboxsdk.client.SyncDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message jobs of the public API against the backend replacement. */
public class MessagesApiTest extends BpbRig {
    /**
     * One SDK singleton is shared by every test here, so tests that install global callbacks reset
     * them to null in finally blocks; otherwise later tests on the same instance would still
     * receive events.
     */
    private static final BluePostBoxSDK SDK = BluePostBoxSDK.getInstance();

    /** The backend's copy of a message, from what it shows it holds. */
    static JsonObject onServer(String messageId) throws Exception {
        // Fetches the whole summary on every call and scans it in order. It expects a JSON object
        // with a messages array, and each entry wraps the actual message under a message key.
        try (InputStream received = new URL(baseUrl + "received").openStream()) {
            JsonObject summary = JsonParser.parseString(new String(received.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : summary.getAsJsonArray("messages")) {
                JsonObject message = entry.getAsJsonObject().getAsJsonObject("message");
                // Matches on the server-side messageID string, not on the local integer id that
                // most SDK calls take.
                if (messageId.equals(message.get("messageID").getAsString())) {
                    return message;
                }
            }
            // Null means the backend holds no such message; the deletion check polls for exactly
            // this.
            return null;
        }
    }

    /**
     * Serves as a polling predicate, so any failure reading the backend counts as not yet read
     * instead of aborting the wait. A message the backend lacks also yields false.
     */
    private static boolean readOnServer(Message message) {
        try {
            JsonObject held = onServer(message.getMessageID());
            return held != null && held.get("read").getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns any count method that takes a MessagesCountCallback, such as
     * SDK::getUnreadMessagesCount, into a blocking call that returns the counted value.
     */
    private static int count(java.util.function.Consumer<MessagesCountCallback> call) throws Exception {
        Outcome<Integer> count = new Outcome<>();
        call.accept(count.callback(MessagesCountCallback.class));
        return count.await("count");
    }

    @Test
    public void listsSearchesAndCountsMessagesWithFiltersAndPaging() throws Exception {
        register();
        String subject = "Liste " + UUID.randomUUID();
        // The baselines are taken before pushing because other tests leave messages in the same
        // store; two pushes must then raise the unread and non-archived counts by exactly two.
        int unread = count(SDK::getUnreadMessagesCount);
        int nonArchived = count(SDK::getNonArchivedMessagesCount);
        Message first = pushed(subject);
        Message second = pushed(subject);
        assertEquals(unread + 2, count(SDK::getUnreadMessagesCount));
        assertEquals(nonArchived + 2, count(SDK::getNonArchivedMessagesCount));
        assertTrue(SDK.existLocalMessages());

        Outcome<List<Message>> found = new Outcome<>();
        SDK.getMessagesBySearchTerm(subject, false, found.callback(MessagesCallback.class));
        // Thanks to the UUID subject, exactly the two pushed messages match the non-archived
        // search.
        assertEquals(2, found.await("search").size());
        Outcome<Map<Integer, Message>> map = new Outcome<>();
        SDK.getMessagesMapBySearchTerm(subject, false, map.callback(MessagesMapCallback.class));
        // The map form keys its results by local integer id, so looking up first.getId() must give
        // back the same message.
        assertEquals(first.getMessageID(), map.await("search map").get(first.getId()).getMessageID());
        Outcome<List<Message>> archived = new Outcome<>();
        // The same term with archived set to true must find nothing, since neither fresh message
        // is archived.
        SDK.getMessagesBySearchTerm(subject, true, archived.callback(MessagesCallback.class));
        assertTrue(archived.await("archived search").isEmpty());

        MessagesQueryParameters page = new MessagesQueryParameters().setIsRead(false).setArchived(false);
        // A page size of 1 limits the unread, non-archived listing to one entry even though at
        // least two messages qualify.
        page.setPageSize(1);
        Outcome<List<Message>> firstPage = new Outcome<>();
        SDK.getAllMessagesWithoutContent(page, firstPage.callback(MessagesCallback.class));
        assertEquals(1, firstPage.await("first page").size());
        // The same parameters are reused with page size -1, which is expected to lift the limit,
        // so the second pushed message must appear in the full map.
        page.setPageSize(-1);
        Outcome<Map<Integer, Message>> all = new Outcome<>();
        SDK.getAllMessagesMapWithoutContent(page, all.callback(MessagesMapCallback.class));
        assertTrue(all.await("all unread").containsKey(second.getId()));
        Outcome<List<Message>> unreadList = new Outcome<>();
        SDK.getUnreadMessages(unreadList.callback(MessagesCallback.class));
        // The unread list covers every unread message in the store, not just this test's, hence
        // the comparison with the baseline plus two.
        assertEquals(unread + 2, unreadList.await("unread").size());
    }

    @Test
    public void marksAMessageReadAndTheBackendReceivesTheConfirmation() throws Exception {
        Message message = pushed("Lesen " + UUID.randomUUID());
        Outcome<String> read = new Outcome<>();
        SDK.markMessageAsRead(message.getId(), read.callback(GeneralInfoCallback.class));
        // The local read flag must already be set once the callback answers; the server
        // confirmation follows later and asynchronously.
        assertEquals("OK", read.await("mark as read"));
        assertTrue(SDK.getMessageByMessageID(message.getMessageID()).getIsRead());
        await("the confirmation on the server", () -> readOnServer(message));
        Outcome<List<MessageStatus>> history = new Outcome<>();
        SDK.getMessageHistory(message.getId(), history.callback(MessageHistoryCallback.class));
        // The newest history entry, at index 0, is expected to be the Read action just performed.
        assertEquals(MessageStatus.HistoryStatus.Read.toString(), history.await("history").get(0).getMessageAction());

        Outcome<String> unknown = new Outcome<>();
        // An id of -1 matches no message, so the call must end with an error instead of OK.
        SDK.markMessageAsRead(-1, unknown.callback(GeneralInfoCallback.class));
        await("the refusal", () -> unknown.error != null);
        // For id 0 the history call is expected to return null at once instead of a task handle.
        assertNull(SDK.getMessageHistory(0, new Outcome<List<MessageStatus>>().callback(MessageHistoryCallback.class)));
    }

    @Test
    public void keepsAConfirmationMadeOfflineAndSendsItOnReconnect() throws Exception {
        Message message = pushed("Offline " + UUID.randomUUID());
        // Robolectric's shadow connectivity manager stands in for the device network. Setting the
        // active network to null makes the SDK see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            Outcome<String> read = new Outcome<>();
            SDK.markMessageAsRead(message.getId(), read.callback(GeneralInfoCallback.class));
            // While offline, marking as read still succeeds locally; the confirmation is held back
            // instead of failing.
            assertEquals("OK", read.await("mark as read offline"));
            // A fixed half-second pause gives any confirmation that was sent anyway time to reach
            // the backend before the assertion that none arrived.
            Thread.sleep(500);
            assertFalse(readOnServer(message));
        } finally {
            // Restored in finally so that a failed assertion cannot leave later tests offline.
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
        // Dropping the MQTT connection forces a reconnect, after which the held confirmation is
        // expected to reach the backend.
        MqttManager.getInstance().disconnectForOAuth();
        await("the confirmation sent after the reconnect", () -> readOnServer(message));
    }

    @Test
    public void archivesRestoresAndDeletesWithTheRestoredMessageCallback() throws Exception {
        Message message = pushed("Archiv " + UUID.randomUUID());
        int archived = count(SDK::getArchivedMessagesCount);
        Outcome<String> archive = new Outcome<>();
        // The archive request carries the message's local id together with its attachments.
        SDK.archiveData(Collections.singletonList(new MessageToArchive(message.getId(), message.getAttachments())),
                archive.callback(ArchiveDataCallback.class));
        archive.await("archive");
        // The local archived flag changes asynchronously after the callback, so it is polled.
        // Boolean.TRUE.equals also treats a null flag as not archived.
        await("the archived message", () -> Boolean.TRUE.equals(SDK.getMessageByMessageID(message.getMessageID()).getIsArchived()));
        assertEquals(archived + 1, count(SDK::getArchivedMessagesCount));
        assertTrue(onServer(message.getMessageID()).get("archived").getAsBoolean());

        Outcome<Message> pushedBack = new Outcome<>();
        // A restored message is also announced through a separate global callback, which must fire
        // in addition to the restore call's own callback.
        SDK.setRestoredMessageReceivedCallback(pushedBack.callback(RestoredMessageCallback.class));
        try {
            Outcome<Message> restore = new Outcome<>();
            SDK.restoreArchivedData(SDK.getMessageByMessageID(message.getMessageID()), restore.callback(RestoreDataCallback.class));
            assertEquals(message.getMessageID(), restore.await("restore").getMessageID());
            assertEquals(message.getMessageID(), pushedBack.await("the restored message callback").getMessageID());
        } finally {
            SDK.setRestoredMessageReceivedCallback(null);
        }
        assertFalse(onServer(message.getMessageID()).get("archived").getAsBoolean());
        await("the restored message", () -> !SDK.getMessageByMessageID(message.getMessageID()).getIsArchived());

        Outcome<String> delete = new Outcome<>();
        // Deletion takes the current local message object, looked up again after the restore.
        SDK.deleteData(Collections.singletonList(SDK.getMessageByMessageID(message.getMessageID())), delete.callback(
                ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback.class));
        delete.await("delete");
        // The local copy must already be gone when the delete callback has answered, while the
        // backend's deletion is polled afterwards.
        assertNull(SDK.getMessageByMessageID(message.getMessageID()));
        await("the deletion on the server", () -> {
            try {
                return onServer(message.getMessageID()) == null;
            } catch (Exception e) {
                return false;
            }
        });

        Outcome<String> empty = new Outcome<>();
        // The error is read without waiting, so the refusal of an empty list must arrive before
        // archiveData returns.
        SDK.archiveData(Collections.emptyList(), empty.callback(ArchiveDataCallback.class));
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), empty.error.getErrorCode());
    }

    @Test
    public void passesPushesAndTheInsurersChangesToTheCallbacks() throws Exception {
        register();
        Outcome<List<Message>> received = new Outcome<>();
        SDK.setNewMessageReceivedCallBack(received.callback(NewMessageReceivedCallBack.class));
        String[] changed = new String[1];
        // SyncDataCallback is implemented as a dynamic proxy so that only onMessageChange needs
        // handling. The first changed message's id is written into a one-element array, which the
        // lambda is able to modify.
        SDK.setSyncCallback((SyncDataCallback) Proxy.newProxyInstance(SyncDataCallback.class.getClassLoader(),
                new Class<?>[]{SyncDataCallback.class}, (proxy, method, args) -> {
                    if ("onMessageChange".equals(method.getName())) {
                        changed[0] = ((List<Message>) args[0]).get(0).getMessageID();
                    }
                    // hashCode returns 0 and equals compares identity, so storing or comparing the
                    // callback works. Every other method, toString included, returns null.
                    return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        try {
            Message message = pushed("Neu " + UUID.randomUUID());
            assertEquals(message.getMessageID(), received.await("the new message callback").get(0).getMessageID());
            // The backend simulates a change made on the server side; for an archived change, the
            // sync callback must report this message.
            backend.sync(message.getMessageID(), "archived");
            await("the sync callback", () -> message.getMessageID().equals(changed[0]));
            // A read change from the backend must also update the local read flag.
            backend.sync(message.getMessageID(), "read");
            await("the insurer's read mark", () -> SDK.getMessageByMessageID(message.getMessageID()).getIsRead());
        } finally {
            SDK.setNewMessageReceivedCallBack(null);
            SDK.setSyncCallback(null);
        }
    }

    @Test
    public void cancelsATask() throws Exception {
        register();
        Outcome<Integer> count = new Outcome<>();
        // The count call hands back its task handle, which cancelTask stops before the task can
        // finish.
        BluePostBoxTask task = SDK.getUnreadMessagesCount(count.callback(MessagesCountCallback.class));
        SDK.cancelTask(task);
        // Cancelling null must be tolerated without throwing.
        SDK.cancelTask(null);
        assertTrue(task.isCancelled());
        // Cancelling also removes the task from the registry of running tasks kept under its
        // action name.
        assertFalse(BluePostBoxTask.containsTask("action_get_unread_messages_count"));
    }
}
