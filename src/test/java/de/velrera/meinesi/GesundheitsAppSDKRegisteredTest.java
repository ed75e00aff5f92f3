/*
 * Runs the plugin end to end. setUp binds an MQTT service through Robolectric and launches the
 * host activity; once per JVM it also starts a Backend on a free local port and sends
 * initAndRegister, keeping the answer in the static registered field shared by every test. Actions
 * go through execute, call, data and error, which wait with BpbRig.await for the first answer and
 * check its status. scan also drives the camera screens with Screens directives. Tests build on
 * stored state: unsent scans a page only when no unsent submission exists, and sent sends that
 * one. Image checks decode the base64 PNG after its 22-character "data:image/png;base64," prefix
 * and count pixels.
 */
package de.velrera.meinesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ibm.ish.documentscansdk.CameraStandIn;
import com.ibm.ish.documentscansdk.SurfaceStandIn;

import insurerbackend.Backend;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.PhotoCallback;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.eclipse.paho.android.service.MqttService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The GesundheitsAppSDK plugin as the Cordova host loads it, registered against the backend replacement (once for
 * the JVM: the SDK can't be set up anew), with the DocumentScan screens driven as the start command drives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.class, SurfaceStandIn.class, BitmapStandIn.class, BitmapFactoryStandIn.class})
public class GesundheitsAppSDKRegisteredTest {
    // The sample page, used as a file path for the picture directive and as the bytes of the
    // backend's attachment.
    private static final String PAGE = "src/test/resources/page.jpg";
    // These statics are set on the first setUp and reused after it, so all tests in the JVM share
    // one service, one backend and one registration.
    private static MqttService service;
    private static String baseUrl;
    private static Backend backend;
    private static PluginResult registered;
    private CordovaPlugin plugin;
    private CordovaWebView webView;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric.setupService creates the service and runs its lifecycle only the first time;
        // later tests reuse the same instance.
        service = service == null ? Robolectric.setupService(MqttService.class) : service;
        // Lets bindService for the MqttService component succeed by handing out this service's
        // binder. It is repeated every test because Robolectric gives each test a new Application.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        MainActivity host = AppRunner.startApp();
        Screens.host = host;
        Screens.openStarted();
        webView = AppRunner.webView(host);
        plugin = webView.getPluginManager().getPlugin("GesundheitsAppSDK");
        // Registration happens once; the clearAppData test re-registers itself, so later tests
        // still find a registration.
        if (registered == null) {
            // Port 0 lets the OS choose a free port. The socket is closed before Backend.start
            // binds that port, and baseUrl points at the same port.
            try (ServerSocket socket = new ServerSocket(0)) {
                baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
                socket.close();
                backend = Backend.start(BpbRig.broker(), "127.0.0.1", socket.getLocalPort());
            }
            registered = register();
        }
        // Sent without waiting, because this action answers only on later user activity and an
        // await would never end.
        call("registerActivityCallback", "[]", false);
    }

    // Builds an unsigned JWT: base64url header and claims without padding, joined by dots, with
    // the literal "sig" as signature. exp is one hour ahead in seconds; for example, now =
    // 1,700,000,000 s gives exp 1,700,003,600.
    private static String jwt() {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"contractnumber\":\"K4711\",\"preferred_username\":\"erika\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private PluginResult register() throws Exception {
        // Each broker list is a JSON array passed as a string element of the outer argument array,
        // so its inner quotes are written as \" to survive the outer parse.
        String broker = "\\\"" + BpbRig.broker() + "\\\"";
        return call("initAndRegister", "[\"key\",\"" + baseUrl + "\",\"[" + broker + "]\",\"[" + broker + "]\",\"" + baseUrl
                + "callback\",\"" + baseUrl + "sendMessage\",\"push-token\",\"" + jwt() + "\"]", true);
    }

    /** Sends the action as cordova.exec does; the returned list collects its answers. */
    private List<PluginResult> execute(String action, String args) throws Exception {
        // A fresh list per call keeps each action's answers apart from the answers of other calls.
        List<PluginResult> answers = new CopyOnWriteArrayList<>();
        plugin.execute(action, new JSONArray(args), AppRunner.recording(webView, action, answers));
        return answers;
    }

    /** Sends the action and, if asked, waits for its first answer. */
    private PluginResult call(String action, String args, boolean await) throws Exception {
        List<PluginResult> answers = execute(action, args);
        if (await) {
            BpbRig.await(action, () -> !answers.isEmpty());
            Screens.settle();
        }
        // Without await the list is dropped and null is returned, so such callers must not use the
        // result.
        return await ? answers.get(0) : null;
    }

    private JSONArray data(String action, String args) throws Exception {
        PluginResult answer = call(action, args, true);
        // The message is the assertion text, so a failing status shows the plugin's error.
        assertEquals(answer.getMessage(), PluginResult.Status.OK.ordinal(), answer.getStatus());
        // Answers are wrapped as {messageType, data}; only the data array is returned.
        return new JSONObject(answer.getMessage()).getJSONArray("data");
    }

    /** The error text of the action's answer. */
    private String error(String action, String args) throws Exception {
        PluginResult answer = call(action, args, true);
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        // For errors, data is a string of the form "code: text", such as "71: …".
        return new JSONObject(answer.getMessage()).getString("data");
    }

    /** Takes the picture on the DocumentScan screens the action opened and confirms the page. */
    private PluginResult scan(String action, String args, String picture) throws Exception {
        List<PluginResult> answers = execute(action, args);
        // The action opens the camera screen asynchronously, so open activities are polled each
        // round. Checked exceptions become AssertionError to end the wait at once. A finishing
        // MainFotoActivity is not accepted.
        BpbRig.await("the camera screen", () -> {
            try {
                Screens.openStarted();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return Screens.current() != null && Screens.current().getClass().getSimpleName().equals("MainFotoActivity")
                    && !Screens.current().isFinishing();
        });
        // Directives run in this order, one screen step each; the picture path is put into the
        // first one, before capture.
        for (String directive : new String[]{"picture " + picture, "click capture_btn", "still", "click next_button", "click done_btn"}) {
            Screens.drive(directive);
        }
        BpbRig.await(action, () -> !answers.isEmpty());
        Screens.drive("dialog yes");
        return answers.get(0);
    }

    // Scans the sample page only when no unsent submission exists, so tests reuse one that earlier
    // tests left.
    private JSONObject unsent() throws Exception {
        JSONArray data = data("getUnsentSubmission", "[]");
        if (data.length() == 0) {
            scan("scanDocument", "[]", PAGE);
            data = data("getUnsentSubmission", "[]");
        }
        return data.getJSONObject(0);
    }

    // Takes the first folder's first document; org.json's getJSONObject throws JSONException if
    // either array is empty.
    private JSONObject firstDocument(JSONObject submission) throws Exception {
        return submission.getJSONArray("folders").getJSONObject(0).getJSONArray("documents").getJSONObject(0);
    }

    /** A sent submission: the unsent one, sent. */
    private JSONObject sent() throws Exception {
        JSONObject submission = unsent();
        // Sending answers an empty data array; the submission was read before sending, so its ids
        // name the now sent one.
        assertEquals(0, data("sendSubmission", "[]").length());
        return submission;
    }

    private static String received() throws Exception {
        // Fetches baseUrl + "received" as UTF-8 text; tests look for ids in it.
        return new String(new URL(baseUrl + "received").openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void initAndRegisterAnswersTrueOnceTheRegistrationIsComplete() throws Exception {
        // registered holds the answer of the first initAndRegister in this JVM, or of the one
        // repeated by the clearAppData test.
        assertEquals("{\"messageType\":\"SUCCESS\",\"data\":[{\"response\":true}]}", registered.getMessage());
        assertEquals("{\"response\":true}", data("isRegistrationComplete", "[]").get(0).toString());
    }

    @Test
    public void getSdkInfoAnswersTheRegisteredClientIdAmongItsKeysSortedByKey() throws Exception {
        // The response is the info as JSON array text, so it is parsed again; each entry has a key
        // and a value.
        JSONArray info = new JSONArray(data("getSdkInfo", "[]").getJSONObject(0).getString("response"));
        List<String> keys = new ArrayList<>();
        String clientId = null;
        for (int i = 0; i < info.length(); i++) {
            keys.add(info.getJSONObject(i).getString("key"));
            // Keeps the value of the registration.clientId entry; if that key is missing it stays
            // null and the contains check fails.
            clientId = keys.get(i).equals("registration.clientId") ? info.getJSONObject(i).getString("value") : clientId;
        }
        // Comparing with a sorted copy checks that the keys already came in sorted order.
        assertEquals(keys.stream().sorted().toList(), keys);
        assertTrue(received().contains("\"clientID\":\"" + clientId + "\""));
    }

    /**
     * A photo, 900 x 1200 (more than twice the screen, so the SDK decodes it sampled), of a 600 x 848 sheet turned by
     * 6 degrees on a brown desk, with lines of letters (tall ones reach up) in the sheet's upper half; as the back
     * camera's sensor, mounted at 90 degrees, sees it: turned a quarter counter-clockwise.
     */
    private static String photoOfATiltedSheet() throws Exception {
        // The scene is drawn in portrait coordinates, 900 x 1200, on a landscape canvas. translate
        // then rotate(-90°) maps a portrait point (px, py) to (py, 900 - px); for example, the
        // portrait top-right (900, 0) lands on (0, 0).
        BufferedImage photo = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.translate(0, 900);
        g.rotate(-Math.PI / 2);
        g.setColor(new Color(110, 75, 45));
        g.fillRect(0, 0, 900, 1200);
        // Turns 6 degrees about the portrait centre (450, 600), which is also the sheet's centre:
        // 150 + 600/2 = 450 and 176 + 848/2 = 600.
        g.rotate(Math.toRadians(6), 450, 600);
        g.setColor(Color.WHITE);
        g.fillRect(150, 176, 600, 848);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(2));
        // Baselines at 300, 340, … 580, with tall letters reaching up to 280, so all text lies
        // above the sheet's middle at y = 600.
        for (int base = 300; base < 600; base += 40) {
            // x advances by 14, or by 26 when x is a multiple of 5, which leaves word gaps;
            // multiples of 3 get 20 px letters, others 11. For example, x = 210 is tall and the
            // next is 236.
            for (int x = 210; x < 680; x += 14 + (x % 5 == 0 ? 12 : 0)) {
                int height = x % 3 == 0 ? 20 : 11;
                g.drawRect(x, base - height, 8, height);
            }
        }
        g.dispose();
        // Deleted when the JVM exits; its path is what the picture directive loads.
        File file = File.createTempFile("sheet", ".jpg");
        file.deleteOnExit();
        ImageIO.write(photo, "jpg", file);
        return file.getPath();
    }

    @Test
    public void scanDocumentSavesTheSheetCroppedAndUprightIntoTheUnsentSubmissionAndAnswersItsDocument() throws Exception {
        PluginResult answer = scan("scanDocument", "[]", photoOfATiltedSheet());

        int document = new JSONObject(answer.getMessage()).getJSONArray("data").getInt(0);
        JSONObject submission = data("getUnsentSubmission", "[]").getJSONObject(0);
        JSONArray documents = submission.getJSONArray("folders").getJSONObject(0).getJSONArray("documents");
        JSONObject last = documents.getJSONObject(documents.length() - 1);
        assertEquals(document, last.getInt("documentId"));
        String image = data("getUnsentSubmissionImage", "[\"" + last.getString("itemId") + "\","
                + last.getJSONArray("photos").getJSONObject(0).getInt("photoId") + "]").getJSONObject(0).getString("response");
        // substring(22) drops the data-URL prefix; the MIME decoder skips line breaks in the
        // base64.
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image.substring(22))));
        int width = page.getWidth();
        int height = page.getHeight();
        // The crop must keep the sheet's 600:848 ratio, about 0.708, within 0.02.
        assertEquals("the sheet's proportions, " + width + " x " + height, 600.0 / 848, (double) width / height, 0.02);
        int rim = 0;
        int upper = 0;
        int lower = 0;
        // The probe rectangle lies 1/25 in from each edge; a 600 x 848 page gives inX 24 and inY
        // 33.
        int inX = width / 25;
        int inY = height / 25;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the blue channel is read: on white paper with black letters it follows
                // brightness, and the desk's blue of 45 counts as dark.
                boolean dark = (page.getRGB(x, y) & 0xFF) < 128;
                boolean inside = x >= inX && x <= width - inX && y >= inY && y <= height - inY;
                // Dark pixels on the probe rectangle's outline mean desk inside a loose crop; the
                // letters sit well inside it, at least 60 px from the sheet's sides.
                rim += dark && inside && (x == inX || x == width - inX || y == inY || y == height - inY) ? 1 : 0;
                upper += dark && inside && y < height / 2 ? 1 : 0;
                lower += dark && inside && y >= height / 2 ? 1 : 0;
            }
        }
        assertEquals("no desk on the rectangle 4 % in from the edges", 0, rim);
        // All letters sit in the sheet's upper half, so an upside-down page would reverse the
        // counts; the factor 10 leaves room for JPEG noise.
        assertTrue("upright: the lines in the upper half, " + upper + " dark pixels above, " + lower + " below", upper > 10 * lower);
    }

    @Test
    public void scanDocumentVolatileAnswersThePageAsBase64AndStoresNothing() throws Exception {
        String before = data("getUnsentSubmission", "[]").toString();

        PluginResult answer = scan("scanDocumentVolatile", "[]", PAGE);

        JSONArray pages = new JSONObject(answer.getMessage()).getJSONArray("data");
        assertEquals(1, pages.length());
        // "iVBOR" begins the base64 of the PNG signature, so the payload is PNG data and not just
        // labelled as PNG.
        assertTrue(pages.getString(0).startsWith("data:image/png;base64,iVBOR"));
        // The unchanged submission text shows the volatile scan stored nothing.
        assertEquals(before, data("getUnsentSubmission", "[]").toString());
    }

    @Test
    public void scanBarcodeSavesTheEaAndEpPairAsADocument() throws Exception {
        List<PluginResult> answers = execute("scanBarcode", "[]");
        BpbRig.await("the barcode screen", () -> {
            try {
                Screens.openStarted();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return Screens.current() != null && Screens.current().getClass().getSimpleName().equals("MainScanBarcodeActivity");
        });
        // Both frames are fed in order, and the answer is awaited only after the second.
        Screens.drive("frame src/test/resources/ea.png");
        Screens.drive("frame src/test/resources/ep.png");
        BpbRig.await("scanBarcode", () -> !answers.isEmpty());

        int document = new JSONObject(answers.get(0).getMessage()).getJSONArray("data").getInt(0);
        JSONArray documents = unsent().getJSONArray("folders").getJSONObject(0).getJSONArray("documents");
        JSONObject last = documents.getJSONObject(documents.length() - 1);
        assertEquals(document, last.getInt("documentId"));
        // K4711 matches the contractnumber claim sent in jwt().
        assertTrue(last.getJSONObject("barcode").getString("epCode").startsWith("eP4K4711"));
    }

    @Test
    public void getUnsentSubmissionAnswersItWithThumbnails() throws Exception {
        JSONObject submission = unsent();

        assertEquals("NotSent", submission.getString("status"));
        String thumbnail = firstDocument(submission).getJSONArray("photos").getJSONObject(0).getString("thumbnail");
        assertTrue(thumbnail.startsWith("data:image/png;base64,"));
        // Within its margins the page shows its text lines: opaque dark pixels on more opaque white ones.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(thumbnail.substring(22))));
        int dark = 0;
        int light = 0;
        // Only the middle two thirds in each direction are counted, skipping margins, and only
        // fully opaque pixels count.
        for (int y = image.getHeight() / 6; y < image.getHeight() * 5 / 6; y++) {
            for (int x = image.getWidth() / 6; x < image.getWidth() * 5 / 6; x++) {
                int pixel = image.getRGB(x, y);
                // pixel >>> 24 is the alpha; the unsigned shift keeps it in 0..255.
                dark += pixel >>> 24 == 255 && (pixel & 0xFF) < 128 ? 1 : 0;
                light += pixel >>> 24 == 255 && (pixel & 0xFF) >= 128 ? 1 : 0;
            }
        }
        assertTrue(dark + " dark, " + light + " light", dark > 0 && light > dark);
    }

    @Test
    public void getUnsentSubmissionImageAnswersThePhoto() throws Exception {
        JSONObject document = firstDocument(unsent());
        int photo = document.getJSONArray("photos").getJSONObject(0).getInt("photoId");

        JSONArray data = data("getUnsentSubmissionImage", "[\"" + document.getString("itemId") + "\"," + photo + "]");

        assertTrue(data.getJSONObject(0).getString("response").startsWith("data:image/png;base64,iVBOR"));
    }

    @Test
    public void setNoteReplacesTheNoteAndDeleteNoteRemovesIt() throws Exception {
        unsent();
        call("setNoteForUnsentSubmission", "[\"erste\"]", true);
        PluginResult answer = call("setNoteForUnsentSubmission", "[\"zweite\"]", true);

        // This action's message is itself a quoted JSON string, escaped once more, unlike the
        // messages of the other actions.
        assertEquals("\"{\\\"messageType\\\":\\\"SUCCESS\\\",\\\"data\\\":[{\\\"response\\\":\\\"zweite\\\"}]}\"", answer.getMessage());
        // The second note replaced the first instead of being added.
        assertEquals("[{\"note\":\"zweite\"}]", unsent().getJSONArray("notes").toString());
        assertEquals(0, data("deleteNoteForUnsentSubmission", "[]").length());
        // After deletion notes is null or absent; org.json's isNull is true for both.
        assertTrue(unsent().isNull("notes"));
    }

    @Test
    public void sendSubmissionUploadsItToTheBackend() throws Exception {
        JSONObject submission = sent();

        assertTrue(received().contains(submission.getString("submissionId")));
        // No unsent submission remains after sending, so a later unsent() scans a new page.
        assertEquals(0, data("getUnsentSubmission", "[]").length());
    }

    @Test
    public void sentSubmissionsAreListedAndReadWithTheirImages() throws Exception {
        JSONObject submission = sent();
        // The numeric id addresses sent submissions in the plugin; submissionId is the string
        // found in the backend's received text.
        int id = submission.getInt("id");

        assertTrue(data("getSentSubmissionsWithoutAttachments", "[]").toString().contains(submission.getString("submissionId")));
        JSONObject document = firstDocument(data("getSentSubmission", "[" + id + "]").getJSONObject(0));
        int photo = document.getJSONArray("photos").getJSONObject(0).getInt("photoId");
        // The sent variant takes the submission's numeric id as a third argument.
        JSONArray image = data("getSentSubmissionImage", "[\"" + document.getString("itemId") + "\"," + photo + "," + id + "]");
        assertTrue(image.getJSONObject(0).getString("response").startsWith("data:image/png;base64,iVBOR"));
    }

    @Test
    public void deletePhotoAndDeleteDocumentAnswerTheRefreshedSubmission() throws Exception {
        unsent();
        // unsent() makes sure one document exists, so this scan adds another, and deleting one
        // still leaves a document behind.
        scan("scanDocument", "[]", PAGE);
        JSONArray documents = unsent().getJSONArray("folders").getJSONObject(0).getJSONArray("documents");
        JSONObject last = documents.getJSONObject(documents.length() - 1);

        JSONArray afterPhoto = data("deletePhoto", "[" + last.getJSONArray("photos").getJSONObject(0).getInt("photoId") + "]");
        // The trailing comma ends the id, so a document 12 is not matched by "documentId":123.
        assertTrue(!afterPhoto.toString().contains("\"documentId\":" + last.getInt("documentId") + ","));
        JSONArray afterDocument = data("deleteDocument", "[\"" + firstDocument(unsent()).getString("itemId") + "\"]");
        // Deleting the last document may leave no submission at all, hence the empty answer is
        // accepted.
        assertTrue(afterDocument.length() == 0 || !afterDocument.toString().contains(firstDocument(unsent()).toString()));
    }

    /**
     * The insurer's answer about a sent submission, with an attachment, confirms it, so another screen can archive it,
     * which deletes its photos' content here; downloading the submission's attachments fetches it again from the
     * backend (one OK to the registered callback), and the submission can be deleted, which the backend's sync then
     * removes here.
     */
    @Test
    public void afterTheInsurersAnswerAttachmentsAreDownloadedAndTheSubmissionDeleted() throws Exception {
        JSONObject submission = sent();
        String id = String.valueOf(submission.getInt("id"));
        // The push names the submission by submissionId and carries the sample page as a JPEG
        // attachment.
        backend.push(null, "Eingang bestätigt", "Ihre Belege sind da.", "bescheid.jpg", "image/jpeg",
                Files.readAllBytes(Paths.get(PAGE)), null, submission.getString("submissionId"));
        // The insurer's answer arrives asynchronously, so the status message is polled until it
        // matches.
        BpbRig.await("the answer", () -> {
            try {
                return data("getSentSubmission", "[" + id + "]").getJSONObject(0).optString("statusMessage").equals("Eingang bestätigt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        BpbRig.Outcome<String> archive = new BpbRig.Outcome<>();
        // Archiving is a direct SDK call; Outcome supplies the ArchiveDataCallback and hands its
        // result to await.
        BluePostBoxSDK.getInstance().photoAPI().archiveSubmissions(List.of(submission.getString("submissionId")),
                archive.callback(ArchiveDataCallback.class));
        assertEquals("OK", archive.await("archive"));
        JSONObject document = firstDocument(data("getSentSubmission", "[" + id + "]").getJSONObject(0));
        JSONObject photo = document.getJSONArray("photos").getJSONObject(0);
        // After archiving, the photo keeps its attachmentId but has no thumbnail left.
        assertTrue(photo.has("attachmentId") && !photo.has("thumbnail"));

        BpbRig.Outcome<Photo> stored = new BpbRig.Outcome<>();
        // The content callback is registered before the download starts, so the stored photo
        // reaches it.
        BluePostBoxSDK.getInstance().photoAPI().setDownloadPhotoContentCallback(photo.getInt("attachmentId"), stored.callback(PhotoCallback.class));
        List<PluginResult> downloads = execute("registerAttachmentDownloadCallback", "[]");
        assertEquals(0, data("downloadAttachmentsForSentSubmission", "[" + id + "]").length());
        assertTrue(stored.await("the content").getThumbnail() != null);
        // Exactly one OK with empty data reaches the attachment download callback.
        assertEquals(List.of("{\"messageType\":\"SUCCESS\",\"data\":[]}"), downloads.stream().map(PluginResult::getMessage).toList());
        JSONArray image = data("getSentSubmissionImage", "[\"" + document.getString("itemId") + "\"," + photo.getInt("photoId") + "," + id + "]");
        assertTrue(image.getJSONObject(0).getString("response").startsWith("data:image/png;base64,iVBOR"));
        assertEquals("{\"response\":true}", data("deleteSubmission", "[\"" + submission.getString("submissionId") + "\"]").get(0).toString());
        // deleteSubmission answers true at once, but the sent submission disappears only after the
        // backend's sync, so the lookup is polled until it answers an error.
        BpbRig.await("the backend's sync of the deletion", () -> {
            try {
                return call("getSentSubmission", "[" + id + "]", true).getStatus() == PluginResult.Status.ERROR.ordinal();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void deleteSubmissionWithoutTheProvidersConfirmationAnswers71() throws Exception {
        String submissionId = sent().getString("submissionId");

        // Without the insurer's answer, deleting answers code 71 and the submission stays listed.
        assertTrue(error("deleteSubmission", "[\"" + submissionId + "\"]").startsWith("71: "));
        assertTrue(data("getSentSubmissionsWithoutAttachments", "[]").toString().contains(submissionId));
    }

    @Test
    public void isDataSyncCompleteAnswersOnceTheServerDataArrived() throws Exception {
        assertEquals("{\"response\":true}", data("isDataSyncComplete", "[]").get(0).toString());
    }

    @Test
    public void unknownActionAnswersAnError() throws Exception {
        // Unknown actions still answer on the callback, with error code 0.
        assertEquals("0: An unknown error occurred", error("noSuchAction", "[]"));
    }

    @Test
    public void clearAppDataEndsTheRegistrationUntilTheNextInitAndRegister() throws Exception {
        assertEquals("{\"response\":\"Data was cleared.\"}", data("clearAppData", "[]").get(0).toString());

        // After clearing, actions that need a registration answer code 16; registering again
        // restores the shared registered field for the tests that follow.
        assertEquals("16: No registration found. A completed registration is required.", error("getUnsentSubmission", "[]"));
        registered = register();
        assertEquals("{\"response\":true}", new JSONObject(registered.getMessage()).getJSONArray("data").get(0).toString());
    }
}
