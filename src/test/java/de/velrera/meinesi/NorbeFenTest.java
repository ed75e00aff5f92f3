/*
 * Drives the NorbeFen Cordova plugin under Robolectric: setUp starts the host app, takes the
 * plugin from the web view's plugin manager and runs initialize with a licence key and a storage
 * folder name. Tests then call startSdk and act as the user through Screens directives: opening
 * the capture screen, taking pictures, clicking, pressing back and answering dialogs. The callback
 * is built by AppRunner.recording with the answers list, and the assertions read the plugin's
 * results from that list. Tests clear the list before a session, so assertLastAnswer sees only
 * that session's answer.
 */
package de.velrera.meinesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.ish.documentscansdk.CameraStandIn;

import de.valvono.singleton.DSLogic;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The NorbeFen plugin as the Cordova host loads it; the capture session from the ActionHandler's first state after the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class NorbeFenTest {
    /**
     * The error message expected when a session ends without keeping a document: a refused
     * licence, back with no pages, or a confirmed discard.
     */
    private static final String CANCELED = "Document creation was canceled!";

    private final List<PluginResult> answers = new ArrayList<>();
    private MainActivity host;
    private CordovaPlugin plugin;
    private CallbackContext callback;

    @Before
    public void setUp() throws Exception {
        host = AppRunner.startApp();
        CordovaWebView webView = AppRunner.webView(host);
        plugin = webView.getPluginManager().getPlugin("NorbeFen");
        callback = AppRunner.recording(webView, "NorbeFen", answers);
        // Must succeed in every test; its success answer stays in answers, which the first test
        // inspects and the session tests clear.
        assertTrue(plugin.execute("initialize", new JSONArray("[\"no-key\",\"scans\"]"), callback));
    }

    @Test
    public void initializeCreatesTheStorageFolderAndAnswersSuccess() {
        assertEquals(1, answers.size());
        assertEquals(PluginResult.Status.OK.ordinal(), answers.get(0).getStatus());
        // The message is the JSON form of the string, so the quotes are part of the expected text.
        assertEquals("\"initalization was successful\"", answers.get(0).getMessage());
        assertTrue(new File(host.getExternalFilesDir(null), "scans").isDirectory());
    }

    @Test
    public void startSdkWithoutValidLicenceRefusesTheScanAndCancels() throws Exception {
        answers.clear();
        plugin.execute("startSdk", new JSONArray(), callback);
        Screens.openStarted();

        Activity screen = Screens.current();
        // The capture screen is norbefen's own MainActivity, not this package's host activity.
        assertEquals(norbefen.MainActivity.class, screen.getClass());
        assertTrue(screen.isFinishing());
        assertEquals(host.getString(R.string.ds_license_invalid), ShadowToast.getTextOfLatestToast());
        assertLastAnswer(PluginResult.Status.ERROR, CANCELED);
    }

    @Test
    public void confirmAnswersTheSavedPagesOfEachCapture() throws Exception {
        startBehindLicenceCheck();
        capturePage();
        assertEquals("Seiten (1)", pagesLabel());
        Screens.drive("click document_add_page");
        Screens.drive("back");
        // back from the added page's live scan returns to the review, with one header
        assertEquals("Seiten (1)", pagesLabel());
        assertEquals(1, ((ViewGroup) Screens.current().findViewById(R.id.document_fragment_layout)).getChildCount());
        Screens.drive("click document_add_page");
        capturePage();
        assertEquals("Seiten (2)", pagesLabel());

        Screens.drive("menu navbar_document_confirm");

        assertTrue(Screens.current().isFinishing());
        assertNull(DSLogic.getInstance().getCurrentFragment());
        // Passing null skips the message check; the returned text is the JSON array of pages, one
        // object per capture.
        JSONArray pages = new JSONArray(assertLastAnswer(PluginResult.Status.OK, null));
        assertEquals(2, pages.length());
        JSONObject page = pages.getJSONObject(1);
        Bitmap original = BitmapFactory.decodeFile(page.getString("original"));
        Bitmap processed = BitmapFactory.decodeFile(page.getString("processed"));
        Bitmap thumbnail = BitmapFactory.decodeFile(page.getString("thumbnail"));
        // the camera is mounted at 90 degrees: the processed page is upright, the thumbnail at most 256 pixels
        assertEquals(original.getWidth(), processed.getHeight());
        assertEquals(original.getHeight(), processed.getWidth());
        assertEquals(256, Math.max(thumbnail.getWidth(), thumbnail.getHeight()));
    }

    @Test
    public void backOnLiveScanWithoutPagesCancels() throws Exception {
        startBehindLicenceCheck();

        Screens.drive("back");

        assertTrue(Screens.current().isFinishing());
        assertLastAnswer(PluginResult.Status.ERROR, CANCELED);
    }

    @Test
    public void backOnReviewAsksAndDeletesTheDocumentOnlyWhenConfirmed() throws Exception {
        startBehindLicenceCheck();
        capturePage();
        // Read before the discard, because afterwards the folder is expected to be gone.
        File pageFolder = pageFolder();

        Screens.drive("back");
        Screens.drive("dialog no");
        assertEquals(0, answers.size());
        assertEquals("Seiten (1)", pagesLabel());

        Screens.drive("back");
        Screens.drive("dialog yes");

        assertTrue(Screens.current().isFinishing());
        assertFalse(pageFolder.exists());
        assertLastAnswer(PluginResult.Status.ERROR, CANCELED);
    }

    /**
     * Sets the behind flag before startSdk, so the next openStarted moves the action handler to
     * the image-scan-precondition-fulfilled state as it opens the capture screen; without it, the
     * no-key licence is refused as in the licence test.
     */
    private void startBehindLicenceCheck() throws Exception {
        answers.clear();
        Screens.drive("behind");
        plugin.execute("startSdk", new JSONArray(), callback);
        Screens.openStarted();
    }

    /**
     * Queues the next camera picture, which is a drawn 600 x 800 page with text lines when no
     * image is named, then presses the capture button.
     */
    private void capturePage() throws Exception {
        Screens.drive("picture");
        Screens.drive("click live_scan_capture");
    }

    private String pagesLabel() {
        return ((TextView) Screens.current().findViewById(R.id.document_infos_pages_label)).getText().toString();
    }

    /**
     * Returns the folder with the largest numeric name: with folders 3 and 12 it gives 12, where
     * comparing the names as text would give 3. Each entry's name must parse as an integer.
     */
    private File pageFolder() {
        File documents = new File(host.getExternalFilesDir(null), "scans/technical_user");
        File newest = null;
        for (File folder : documents.listFiles()) {
            if (newest == null || Integer.parseInt(folder.getName()) > Integer.parseInt(newest.getName())) {
                newest = folder;
            }
        }
        return newest;
    }

    private String assertLastAnswer(PluginResult.Status status, String message) throws Exception {
        assertEquals(1, answers.size());
        PluginResult answer = answers.get(0);
        assertEquals(status.ordinal(), answer.getStatus());
        // Wrapping the message in brackets parses any JSON value: a quoted string yields its text
        // without quotes, and an array yields its JSON text, which the confirm test parses again.
        String text = new JSONArray("[" + answer.getMessage() + "]").getString(0);
        if (message != null) {
            assertEquals(message, text);
        }
        return text;
    }
}
