/*
 * Checks what the SDK singleton hands to its callbacks and what the test backend from BpbRig has
 * stored. received reads the backend's stored record as JSON text from its "received" address.
 * Each test registers first, so a completed registration exists. Callbacks set globally on the SDK
 * are cleared in finally blocks. Shared state that a test changes, such as the download step or
 * the active network, is restored.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.AdditionalInfosCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AuthCodeCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnUpdateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ILanguageFileCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewAdditionalInfoReceivedCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ServerDataDownloadCallback;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStatus;
import ish.de.ibm.com.bluepostboxsdk.model.ServerDataDownloadStep;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server-backed jobs of the public API: deregistration, additional infos, languages, server data status, auth code and web authorization. */
public class ServerJobsApiTest extends BpbRig {
    /**
     * All tests share the instance taken once when the class loads.
     */
    private static final BluePostBoxSDK SDK = BluePostBoxSDK.getInstance();

    private static String received() throws Exception {
        // try-with-resources closes the stream even when reading fails; the bytes are decoded as
        // UTF-8.
        try (InputStream in = new URL(baseUrl + "received").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void deregistersAndTheBackendForgetsTheClient() throws Exception {
        RegistrationStatus registration = register();
        Outcome<String> refused = new Outcome<>();
        SDK.deregister("insurer1", "", "deregistration-empty", refused.callback(DeregisterRequestCallback.class));
        // The error is read right after the call with no await, so an empty client id must be
        // refused before deregister returns.
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), refused.error.getErrorCode());

        Outcome<String> answered = new Outcome<>();
        SDK.setDeregisterCallback(answered.callback(DeregisterCallback.class));
        try {
            Outcome<String> sent = new Outcome<>();
            SDK.deregister("insurer1", registration.getClientId(), "deregistration-api", sent.callback(DeregisterRequestCallback.class));
            // The request callback only confirms that the request was sent; the backend's answer
            // arrives separately through the DeregisterCallback.
            assertEquals("Request successfully sent!", sent.await("deregister request"));
            assertEquals("OK", answered.await("deregistration"));
        } finally {
            SDK.setDeregisterCallback(null);
        }
        assertFalse(SDK.existsRegistrationCompleted());
        // Every registration the backend still holds is checked, so none may carry the
        // deregistered client id.
        for (JsonElement known : JsonParser.parseString(received()).getAsJsonObject().getAsJsonArray("registrations")) {
            assertNotEquals(registration.getClientId(), known.getAsJsonObject().get("clientID").getAsString());
        }
        // A new registration must succeed after the deregistration.
        assertNotNull(register().getClientId());
    }

    /** The number of messages with open to-dos, as the SDK counts them. */
    private static int openToDos() throws Exception {
        Outcome<Integer> count = new Outcome<>();
        SDK.getMessagesWithOpenToDosCount(count.callback(MessagesCountCallback.class));
        return count.await("open to-dos");
    }

    @Test
    public void givesTheFollowOnsAndAdditionalInfosOfAMessageAndSyncsTheDoneStatus() throws Exception {
        String clientId = register().getClientId();
        // The count is taken before the push, so the checks below hold whatever earlier tests left
        // behind.
        int open = openToDos();
        Outcome<List<AdditionalInfo>> arrived = new Outcome<>();
        SDK.setNewAdditionalInfoReceivedCallback(arrived.callback(NewAdditionalInfoReceivedCallback.class));
        String messageId;
        try {
            // The new-additional-infos callback must report two infos for the pushed message, as
            // many as the follow-on carries below.
            messageId = backend.push(clientId, "Aufgabe", "Bitte erledigen", null, null, null, "Unterlagen nachreichen")
                    .get("messageID").getAsString();
            assertEquals(2, arrived.await("the new additional infos callback").size());
        } finally {
            SDK.setNewAdditionalInfoReceivedCallback(null);
        }
        // The callback firing does not mean the message is stored yet, so the test polls until
        // getMessageByMessageID finds it.
        await("the pushed message", () -> SDK.getMessageByMessageID(messageId) != null);
        Message message = SDK.getMessageByMessageID(messageId);
        // The push adds exactly one open to-do; for example 3 before the push must give 4 now.
        assertEquals(open + 1, openToDos());
        Outcome<List<Message>> withToDos = new Outcome<>();
        SDK.getMessagesWithOpenToDos(withToDos.callback(MessagesCallback.class));
        assertTrue(withToDos.await("messages with open to-dos").stream().anyMatch(m -> messageId.equals(m.getMessageID())));

        Outcome<List<FollowOn>> followOns = new Outcome<>();
        SDK.getFollowOnsForMessage(messageId, followOns.callback(FollowOnsCallBack.class));
        FollowOn followOn = followOns.await("follow-ons").get(0);
        assertEquals(1, followOn.getFollowOnNumber());
        assertEquals(2, followOn.getAdditionalInfosMap().size());
        // With follow-ons the message lists two infos; after the note is saved, the list without
        // follow-ons holds only the note, so the follow-on's two infos are what that query leaves
        // out.
        assertEquals(2, infos(message, false).size());

        CustomAdditionalInfoValue value = new CustomAdditionalInfoValue();
        value.setValue("Rückruf erbeten");
        Outcome<List<Message>> saved = new Outcome<>();
        // The note is saved against the message's local id from getId, while the queries use the
        // server id from getMessageID.
        SDK.saveCustomAdditionalInfo(message.getId(), new CustomAdditionalInfo("notiz", Collections.singletonList(value), true, true,
                AdditionalInfoImportance.DEFAULT, 1), saved.callback(MessagesCallback.class));
        saved.await("saving the additional info");
        AdditionalInfo note = infos(message, true).get(0);
        assertEquals("Rückruf erbeten", note.getValues().get(0).getValue());
        assertEquals(1, infos(message, true).size());
        // This update has no callback, so the test polls until the extra data reads back
        // "gelesen".
        SDK.updateAdditionalInfoInternalStatus(note.getId(), "gelesen");
        await("the stored status", () -> {
            try {
                return "gelesen".equals(infos(message, true).get(0).getExtraData());
            } catch (Exception e) {
                return false;
            }
        });

        Outcome<FollowOn> refused = new Outcome<>();
        // As with deregister, the empty message id must be refused before the call returns, since
        // the error is read without waiting.
        SDK.updateFollowOnDoneStatus("insurer1", "", clientId, null, 1, true, true, refused.callback(FollowOnUpdateCallback.class));
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), refused.error.getErrorCode());
        Outcome<FollowOn> done = new Outcome<>();
        // Marks follow-on number 1 as done; the open to-do count must then be back to the value
        // read before the push.
        SDK.updateFollowOnDoneStatus("insurer1", messageId, clientId, null, 1, true, true, done.callback(FollowOnUpdateCallback.class));
        assertEquals(1, done.await("the done status").getFollowOnNumber());
        assertEquals(open, openToDos());
        await("the done status on the server", () -> {
            try {
                for (JsonElement synced : JsonParser.parseString(received()).getAsJsonObject().getAsJsonArray("additionalInfos")) {
                    JsonObject info = synced.getAsJsonObject();
                    // The done flag reaches the backend as an additional info whose context is the
                    // message, whose key ends in the follow-on number 1 and whose first value is
                    // the string "true". The poll ends at the first such entry.
                    if (messageId.equals(info.get("contextID").getAsString()) && "BP_FOLLOW_ON_COMPLETED_1".equals(info.get("key").getAsString())
                            && "true".equals(info.getAsJsonArray("value").get(0).getAsJsonObject().get("value").getAsString())) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The message's additional infos as the SDK gives them, with or without follow-ons. */
    private static List<AdditionalInfo> infos(Message message, boolean withoutFollowOns) throws Exception {
        Outcome<List<AdditionalInfo>> infos = new Outcome<>();
        if (withoutFollowOns) {
            SDK.getAdditionalInfoForMessageWithoutFollowOn(message.getMessageID(), infos.callback(AdditionalInfosCallBack.class));
        } else {
            SDK.getAdditionalInfoForMessage(message.getMessageID(), infos.callback(AdditionalInfosCallBack.class));
        }
        return infos.await("additional infos");
    }

    @Test
    public void downloadsTheLanguageFileOfAnAvailableLanguage() throws Exception {
        register();
        // The static resources base URL is pointed at the backend, so the language file is fetched
        // from there.
        BpbConfig.setStaticResourcesBaseUrl(baseUrl);
        Outcome<List<Language>> languages = new Outcome<>();
        SDK.getAvailableLanguages(languages.callback(LanguagesCallback.class));
        assertEquals("de", languages.await("languages").get(0).getLanguageISO());
        Outcome<Language> file = new Outcome<>();
        SDK.getLanguageFile("de", file.callback(ILanguageFileCallback.class));
        // The callback gives a local file path; the file read from disk must contain a phrase
        // known from the backend's German file.
        assertTrue(new String(Files.readAllBytes(Paths.get(file.await("language file").getLanguageFilePath())), StandardCharsets.UTF_8)
                .contains("Lokale Testversicherung"));
        Outcome<Language> unknown = new Outcome<>();
        SDK.getLanguageFile("xx", unknown.callback(ILanguageFileCallback.class));
        // For an unknown language only the presence of an error is checked, not its code.
        await("the refusal", () -> unknown.error != null);
    }

    @Test
    public void reportsTheServerDataDownloadPausedWhileOffline() throws Exception {
        register();
        Outcome<ServerDataDownloadStatus> status = new Outcome<>();
        SDK.getServerDataDownloadStatus(status.callback(ServerDataDownloadCallback.class));
        ServerDataDownloadStep step = status.await("download status").getServerDataDownloadStep();
        // Left unchanged, the reported step must equal the one kept in SharedPreferencesUtil.
        assertEquals(SharedPreferencesUtil.getInstance().getServerDataDownloadStep(), step);

        // With the stored step set to OnGoing and no active network through the Robolectric
        // shadow, the SDK must report Paused with an error. Both values are put back in finally so
        // later tests see the real step and network.
        SharedPreferencesUtil.getInstance().setServerDataDownloadStep(ServerDataDownloadStep.OnGoing);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            Outcome<ServerDataDownloadStatus> paused = new Outcome<>();
            SDK.getServerDataDownloadStatus(paused.callback(ServerDataDownloadCallback.class));
            assertEquals(ServerDataDownloadStep.Paused, paused.await("paused status").getServerDataDownloadStep());
            assertNotNull(paused.body.getError());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
            SharedPreferencesUtil.getInstance().setServerDataDownloadStep(step);
        }
    }

    @Test
    public void getsAnAuthCodeAndAuthorizesAWebRequest() throws Exception {
        String clientId = register().getClientId();
        Outcome<BoAuthCodeResponse> code = new Outcome<>();
        SDK.getAuthCode(code.callback(AuthCodeCallback.class));
        // The auth code carries the client id of the registration made above.
        assertEquals(clientId, code.await("auth code").getClientID());
        Outcome<String> authorized = new Outcome<>();
        SDK.authorizeWebRequest("https://portal.example/login", "insurer1", authorized.callback(WebAuthorizationCallback.class));
        assertEquals("OK", authorized.await("web authorization"));
        Outcome<String> refused = new Outcome<>();
        try {
            // An empty URL makes the call throw, and the same error object must also reach the
            // callback, which the catch block compares.
            SDK.authorizeWebRequest("", "insurer1", refused.callback(WebAuthorizationCallback.class));
            fail("an empty URL is refused");
        } catch (BluePostBoxError thrown) {
            assertEquals(refused.error, thrown);
        }
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), refused.error.getErrorCode());
    }
}
