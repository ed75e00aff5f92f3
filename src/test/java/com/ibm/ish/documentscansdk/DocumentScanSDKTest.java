/*
 * Robolectric tests of DocumentScanSDK's entry points and helpers, run with CameraStandIn in place
 * of the camera. They cover copying classifiers at image-processing init, resetting shared
 * preferences, the password-check hook on every screen resume, permission messages, screen-reader
 * detection, and file and bitmap helpers. Each test first calls ScanFixtures.start with
 * black-and-white mode and PNG format. Tests with background work wait for it with BpbRig.await,
 * or by sleeping and then draining the main looper.
 */
package com.ibm.ish.documentscansdk;

import static ish.de.ibm.com.bluepostboxsdk.BpbRig.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.ibm.ish.documentscansdk.barcode.MainScanBarcodeActivity;
import com.ibm.ish.documentscansdk.foto.MainFotoActivity;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.utils.FilesUtils;
import com.ibm.ish.documentscansdk.utils.PhotoUtils;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.permissions.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class DocumentScanSDKTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageProcessingInitCopiesTheClassifiersOnlyWhenACheckIsOn() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        DocumentScanSDK.getInstance().initializeImageProcessingTask(context);
        File grouping = new File(context.getCacheDir(), "trained_classifier_erGrouping.xml");
        // The copy runs in the background, so the test polls until the erGrouping file exists
        // before it compares any of the three files with their assets.
        await("the classifiers in the cache", grouping::exists);
        for (String name : new String[]{"trained_classifierNM1.xml", "trained_classifierNM2.xml", "trained_classifier_erGrouping.xml"}) {
            try (InputStream asset = context.getAssets().open(name)) {
                assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(context.getCacheDir(), name).toPath()));
            }
            // Deleting the copies gives the later assertFalse its meaning: any file found
            // afterwards can only come from the second init.
            assertTrue(new File(context.getCacheDir(), name).delete());
        }

        // Re-initialising with both text and blur detection turned off is the case in which the
        // test expects no classifier to be copied.
        DocumentScanSDK.init(ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG)
                .setTextDetectionSupported(false).setBlurDetectionSupported(false));
        DocumentScanSDK.getInstance().initializeImageProcessingTask(context);
        // With no file expected there is nothing to await, so the test gives any background task
        // 300 ms and then runs the work posted to the main thread before checking.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grouping.exists());
    }

    @Test
    public void clearSharedPrefsRestoresTheDefaults() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        SharePrefUtils prefs = SharePrefUtils.getInstance(context);
        // Both flags are set away from true, so the assertions can pass only if clearSharedPrefs
        // restores them.
        prefs.setShowAnimationTakePicture(false);
        prefs.setShakeDetectionMode(false);
        DocumentScanSDK.getInstance().clearSharedPrefs(context);
        assertTrue(prefs.shouldShowAnimationTakePicture());
        assertTrue(prefs.isShakeDetectorEnabled());
    }

    @Test
    public void bothScreensAskForThePasswordCheckOnEveryResume() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        List<Activity> checked = new ArrayList<>();
        // checked::add records each Activity that the SDK hands to the password hook, in call
        // order.
        DocumentScanSDK.getInstance().setPasswordRequiredChecked(checked::add);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The photo callback never answers; only the intent that scanPhoto starts matters here.
        DocumentScanSDK.getInstance().scanPhoto(host, (photo, callback) -> { }, 0, null);
        // getNextStartedActivity takes the intent the SDK launched, so the screen is built exactly
        // as the SDK started it.
        ActivityController<MainFotoActivity> photo = Robolectric.buildActivity(MainFotoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // pause().resume() gives the photo screen a second resume, which must trigger a second
        // check.
        photo.pause().resume();
        DocumentScanSDK.getInstance().scanBarcode(host, (ea, ep, callback) -> { }, text -> null);
        ActivityController<MainScanBarcodeActivity> barcode = Robolectric.buildActivity(MainScanBarcodeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Expected order: the photo screen's first resume, its second resume, then the barcode
        // screen's resume, so index 1 is the photo screen and index 2 the barcode screen.
        assertEquals(3, checked.size());
        assertSame(photo.get(), checked.get(1));
        assertSame(barcode.get(), checked.get(2));
        photo.pause().stop().destroy();
        barcode.pause().stop().destroy();
    }

    @Test
    public void permissionTexts() {
        assertEquals(context.getString(R.string.permission_android_permission_CAMERA),
                PermissionUtils.getGoSettingsMessage(context, Manifest.permission.CAMERA));
        // A permission with no string of its own falls back to the default message.
        assertEquals(context.getString(R.string.permission_default_message),
                PermissionUtils.getGoSettingsMessage(context, Manifest.permission.RECORD_AUDIO));
        // verifyPermissions returns -1 when every result is granted; otherwise it returns the
        // index of the first denied result, here 1 even though index 2 is denied as well.
        assertEquals(-1, PermissionUtils.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(1, PermissionUtils.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void aScreenReaderNeedsTouchExploration() {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // An enabled accessibility manager alone is not enough; touch exploration must also be on
        // before a screen reader is reported.
        shadowOf(manager).setEnabled(true);
        assertFalse(AccessibilityHelpers.INSTANCE.isScreenReaderOn(context));
        shadowOf(manager).setTouchExplorationEnabled(true);
        assertTrue(AccessibilityHelpers.INSTANCE.isScreenReaderOn(context));
    }

    @Test
    public void fileAndPhotoHelpers() {
        String folder = new File(context.getCacheDir(), "pages").getPath();
        assertTrue(FilesUtils.createDirectory(folder));
        String page = folder + "/page.png";
        FilesUtils.writeContentToFile(page, new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, FilesUtils.getContentFromFile(page));
        FilesUtils.deleteFile(page);
        // After deletion, reading the file returns null instead of throwing.
        assertNull(FilesUtils.getContentFromFile(page));

        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.outWidth = 4000;
        photo.outHeight = 3000;
        // Both sides are 5 times the request, yet the expected factor is 4, not 5: 4000 / 4 = 1000
        // still reaches 800, so the sample size does not shrink the image below the requested
        // size.
        assertEquals(4, PhotoUtils.INSTANCE.calculateInSampleSize(photo, 800, 600));
    }
}
