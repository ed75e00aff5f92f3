/*
 * Robolectric tests of the barcode scan screen, with CameraStandIn as the camera. open() starts
 * the scan from a host activity with two callbacks: a save callback that records each EA+EP pair
 * and then succeeds or fails with the current failure, and a type callback that classifies text by
 * its prefix. The tests then either feed rendered DataMatrix preview frames or pass decoded
 * strings straight to decodeBarcodes. They check the status text, the icons, the saved pairs and
 * the error dialogs.
 */
package com.ibm.ish.documentscansdk;

import static ish.de.ibm.com.bluepostboxsdk.BpbRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ibm.ish.documentscansdk.barcode.MainScanBarcodeActivity;
import com.ibm.ish.documentscansdk.barcode.utils.BarcodeCameraPreview;
import com.ibm.ish.documentscansdk.barcode.utils.BarcodeTypeSDK;
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class ScanBarcodeTest {

    /**
     * Every pair the save callback received, written as "EA+EP" in arrival order.
     */
    private final List<String> saved = new ArrayList<>();
    /**
     * Null lets saving succeed; a test sets it before open() or between steps to make the next
     * save fail with this error.
     */
    private DocumentScanSDKError failure;
    /**
     * Kept so that closeScreen can tear down whichever screen the test opened.
     */
    private ActivityController<MainScanBarcodeActivity> screen;

    /** Pausing the screen stops its camera and frame worker; no background task of this test runs into the next. */
    @After
    public void closeScreen() throws Exception {
        screen.pause().stop().destroy();
        ScanFixtures.waitForBackgroundWork();
    }

    /** The host starts the barcode scan; the SDK's screen opens with the window focused. */
    private ActivityController<MainScanBarcodeActivity> open() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        SharePrefUtils.getInstance(RuntimeEnvironment.getApplication()).setShowAnimationScanBarcode(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentScanSDK.getInstance().scanBarcode(host, (ea, ep, callback) -> {
            saved.add(ea + "+" + ep);
            if (failure == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(failure);
            }
        }, text -> {
            // Text starting with "!" makes the type callback throw, which the screen shows as the
            // only_ea_ep error; other text maps to EA, EP or UNKNOWN by its prefix.
            if (text.startsWith("!")) {
                throw new IllegalArgumentException("not a submission barcode");
            }
            return text.startsWith("EA") ? BarcodeTypeSDK.EA : text.startsWith("EP") ? BarcodeTypeSDK.EP : BarcodeTypeSDK.UNKNOWN;
        });
        ActivityController<MainScanBarcodeActivity> controller = Robolectric.buildActivity(MainScanBarcodeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        controller.windowFocusChanged(true);
        screen = controller;
        return controller;
    }

    @Test
    public void readsAnEaAndAnEpDataMatrixFromPreviewFramesAndSavesThePair() throws Exception {
        MainScanBarcodeActivity activity = open().get();
        BarcodeCameraPreview preview = activity.findViewById(R.id.scanning_frame);
        // Calling the surface callback by hand with a null texture at 640x480 has to start the
        // preview, because CameraStandIn.latest is set only in startPreview.
        preview.onSurfaceTextureAvailable(null, 640, 480);
        CameraStandIn camera = CameraStandIn.latest;

        // A single EA frame should be enough to mark EA as scanned; await polls until the EA icon
        // becomes visible.
        camera.show(ScanFixtures.dataMatrix("EA2024000123", 640, 480));
        await("the EA barcode", () -> activity.findViewById(R.id.image_barcode_ea_scanned).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.foto_scan_barcode_status_ea_scanned), status(activity));

        BufferedImage ep = ScanFixtures.dataMatrix("EP7788990011", 640, 480);
        // The EP frame is shown again every 100 ms for up to 15 s, with the main looper drained
        // each time, until a pair is saved, since any one frame may not reach the frame worker.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && saved.isEmpty(); ) {
            camera.show(ep);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one pair, EA first, shows that the repeated EP frames led to only one save,
        // after which the screen finishes.
        assertEquals(Collections.singletonList("EA2024000123+EP7788990011"), saved);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decodeAndSaveErrorsShowTheirMessages() throws Exception {
        failure = new DocumentScanSDKError(4003, "already there");
        MainScanBarcodeActivity activity = open().get();

        // decodeBarcodes takes decoded strings directly and bypasses the camera; XY123 classifies
        // as UNKNOWN and shows the wrong-prefix error.
        activity.decodeBarcodes(Collections.singletonList("XY123"));
        assertEquals(activity.getString(R.string.foto_scan_barcode_error_wrong_prefix), dialogMessage());
        activity.decodeBarcodes(Collections.singletonList("!123"));
        assertEquals(activity.getString(R.string.foto_scan_barcode_error_only_ea_ep), dialogMessage());
        activity.decodeBarcodes(Collections.singletonList("EA1"));
        // A second EA, while the first still waits for its EP, counts as a duplicate and does not
        // replace it, as the later EA1+EP1 pair shows.
        activity.decodeBarcodes(Collections.singletonList("EA2"));
        assertEquals(activity.getString(R.string.foto_scan_barcode_error_duplicate_scan), dialogMessage());

        // With failure 4003 set, the save is still attempted with EA1+EP1; the error then shows as
        // already_scanned, the EA-missing icon returns and the status asks for both codes again.
        activity.decodeBarcodes(Collections.singletonList("EP1"));
        assertEquals(Collections.singletonList("EA1+EP1"), saved);
        assertEquals(activity.getString(R.string.foto_scan_barcode_error_already_scanned), dialogMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_barcode_ea_missing).getVisibility());
        assertEquals(activity.getString(R.string.foto_scan_barcode_status_scan_bouth), status(activity));

        // Changing failure after open() still takes effect, because the callback reads the field
        // on each save; this code shows the error's own message text.
        failure = new DocumentScanSDKError(17, "Der Server antwortet nicht");
        // Both codes arrive in one list and lead straight to a save attempt.
        activity.decodeBarcodes(Arrays.asList("EA1", "EP1"));
        assertEquals("Der Server antwortet nicht", dialogMessage());
    }

    private static String status(MainScanBarcodeActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_status)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) ScanFixtures.alert().findViewById(android.R.id.message)).getText().toString();
    }
}
