/*
 * Drives the SDK's photo scan end to end under Robolectric, with CameraStandIn and SurfaceStandIn
 * in place of the camera and preview surface. A plain host activity calls scanPhoto; the test
 * takes the intent it started, builds the camera screen from it and works the buttons, autofocus
 * callback and touches a user would. The host callback records each PhotoResult in saved and
 * answers success, or failure when failure is set. Each test calls ScanFixtures.start before
 * opening a screen, and every screen it opens is added to screens so closeScreens can end it.
 */
package com.ibm.ish.documentscansdk;

import static ish.de.ibm.com.bluepostboxsdk.BpbRig.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.ibm.ish.documentscansdk.foto.MainFotoActivity;
import com.ibm.ish.documentscansdk.foto.adapters.FotoSpinnerAdapter;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.core.detection.DrawingManager;
import com.ibm.ish.documentscansdk.foto.fragments.DetectDocumentFragment;
import com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment.PictureCheckQualityFragment;
import com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment.TakePictureFragment;
import com.ibm.ish.documentscansdk.foto.models.PhotoResult;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.foto.savePicture.ISavePictureCallback;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ish.documentscansdk.utils.SpinnerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.class, SurfaceStandIn.class})
public class ScanPhotoTest {

    // Every photo the SDK hands to the host, in hand-over order, whatever the host answers.
    private final List<PhotoResult> saved = new ArrayList<>();
    // Each screen a test opened; torn down after the test, including those that already finished.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    // Null makes the host report success; otherwise the host passes this error to onFailure.
    private DocumentScanSDKError failure;

    // The photo is recorded before the answer, so a test can check what was handed over even when
    // the save fails.
    private final ISavePictureCallback host = (photo, callback) -> {
        saved.add(photo);
        if (failure == null) {
            callback.onSuccess();
        } else {
            callback.onFailure(failure);
        }
    };

    /** Pausing a screen stops its camera and frame worker; no background task of this test runs into the next. */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Runs the lifecycle in order so each screen gets its pause callback before it is
            // destroyed.
            screen.pause().stop().destroy();
        }
        ScanFixtures.waitForBackgroundWork();
    }

    /** The host starts the scan; the SDK's camera screen opens and its preview surface exists. */
    private ActivityController<MainFotoActivity> openCamera(int photosSoFar) throws Exception {
        // Starts the SDK's image processing task; waiting for background work then lets its posted
        // results run before the camera screen is built.
        DocumentScanSDK.getInstance().initializeImageProcessingTask(RuntimeEnvironment.getApplication());
        ScanFixtures.waitForBackgroundWork();
        File grouping = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trained_classifier_erGrouping.xml");
        // The camera screen is opened only once this file is in the cache, so detection on the
        // first picture has what it needs.
        await("the classifier files in the cache", grouping::exists);
        // Off here so a capture click goes straight to autofocus; the shake test turns it back on
        // after the screen opens.
        SharePrefUtils.getInstance(RuntimeEnvironment.getApplication()).setShakeDetectionMode(false);
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentScanSDK.getInstance().scanPhoto(hostActivity, host, photosSoFar, null);
        // Robolectric records the intent without starting anything, so the test checks its target
        // and builds the screen from it.
        Intent started = shadowOf(hostActivity).getNextStartedActivity();
        assertEquals(MainFotoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainFotoActivity> controller = Robolectric.buildActivity(MainFotoActivity.class, started).setup();
        screens.add(controller);
        TakePictureFragment camera = fragment(controller.get(), TakePictureFragment.class);
        SurfaceView preview = camera.getView().findViewById(R.id.surfaceview);
        // Robolectric draws nothing, so the surface's creation callback is delivered to the
        // fragment by hand.
        camera.surfaceCreated(preview.getHolder());
        return controller;
    }

    /** Capture, corners, Next: ends on the quality screen with the processed page compressed. */
    private MainFotoActivity scanToQualityScreen(boolean dragCorner, boolean tapDoneAtOnce) throws Exception {
        // Tests that set their own picture, like the blank page, keep it.
        if (CameraStandIn.picture == null) {
            CameraStandIn.picture = ScanFixtures.jpeg(ScanFixtures.page(800, 600));
        }
        MainFotoActivity activity = openCamera(0).get();
        // A capture click leads to an autofocus request; the picture is taken only once
        // focused(true) answers it.
        activity.findViewById(R.id.capture_btn).performClick();
        await("the autofocus request", () -> CameraStandIn.latest.hasRequestedAutoFocus());
        CameraStandIn.latest.focused(true);
        // Non-null only once the corner screen is resumed and holds its DrawingManager, i.e. after
        // detection has run on the picture.
        await("the corners", () -> drawingManager(activity) != null);
        DrawingManager corners = drawingManager(activity);
        // A detected page enables Next at once; with the default rectangle Next stays off until a
        // touch.
        assertFalse("a page was detected", corners.isDefaultRectangle());
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
        if (dragCorner) {
            // The corner view gets its surface callback by hand, like the camera preview, before
            // touches are sent.
            corners.surfaceCreated(corners.getHolder());
            Point topLeft = corners.cropRectangle.a;
            Point from = new Point(topLeft);
            // up, so the crop takes in a strip of the desk above the page
            touch(corners, MotionEvent.ACTION_DOWN, from.x, from.y);
            touch(corners, MotionEvent.ACTION_MOVE, from.x + 6, from.y - 4);
            touch(corners, MotionEvent.ACTION_UP, from.x + 6, from.y - 4);
            // The corner follows the drag exactly, e.g. from (120, 90) to (126, 86).
            assertEquals(new Point(from.x + 6, from.y - 4), corners.cropRectangle.a);
        }
        if (tapDoneAtOnce) {
            // in the same main-thread turn that opens the screen, so before the page is compressed
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                    if (fragment instanceof PictureCheckQualityFragment) {
                        view.findViewById(R.id.done_btn).performClick();
                    }
                }
            }, false);
        }
        // Next leaves the corner screen; the quality screen counts only once resumed.
        activity.findViewById(R.id.next_button).performClick();
        await("the quality screen", () -> fragment(activity, PictureCheckQualityFragment.class) != null);
        return activity;
    }

    @Test
    public void scansAPageAsBlackAndWhitePngAndCompletesTheDocument() throws Exception {
        // start has already called init, so the builder is passed again to switch rotation on.
        DocumentScanSDK.init(ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG).setEnableRotateFoto(true));
        MainFotoActivity activity = scanToQualityScreen(true, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rotate_btn).getVisibility());
        PictureCheckQualityFragment quality = fragment(activity, PictureCheckQualityFragment.class);
        // HAS_NO_TEXT false means the quality screen found text on the page.
        assertFalse("text was found", quality.getArguments().getBoolean("HAS_NO_TEXT"));
        // The quality screen is up before the page is compressed, so the result is awaited.
        await("the compressed page", () -> MemoryCache.getPhotoResult() != null);
        Bitmap page = BitmapFactory.decodeByteArray(MemoryCache.getPhotoResult().getPhoto(), 0, MemoryCache.getPhotoResult().getPhoto().length);

        // Rotating replaces the cached result, so the bytes are read again after the click; width
        // and height swap, e.g. 600x450 becomes 450x600.
        activity.findViewById(R.id.rotate_btn).performClick();
        byte[] rotated = MemoryCache.getPhotoResult().getPhoto();
        Bitmap turned = BitmapFactory.decodeByteArray(rotated, 0, rotated.length);
        assertEquals(page.getWidth(), turned.getHeight());
        assertEquals(page.getHeight(), turned.getWidth());

        activity.findViewById(R.id.done_btn).performClick();
        // The add-page dialog appears only after the host has answered success.
        await("the add-page dialog", () -> ScanFixtures.alert() != null);
        assertEquals(1, saved.size());
        // The host gets the rotated bytes, not those compressed first.
        assertArrayEquals(rotated, saved.get(0).getPhoto());
        assertEquals(PhotoFormat.PNG, saved.get(0).getPhotoFormat());
        int[] pixels = new int[turned.getWidth() * turned.getHeight()];
        turned.getPixels(pixels, 0, turned.getWidth(), 0, 0, turned.getWidth(), turned.getHeight());
        // Opaque black is 0xFF000000 and opaque white 0xFFFFFFFF; any grey or colour fails.
        assertTrue("only black and white", Arrays.stream(pixels).allMatch(p -> p == 0xFF000000 || p == 0xFFFFFFFF));
        // At least 1% of pixels must be black, and more than half white, so neither an all-white
        // nor an inverted page passes.
        assertTrue("text is black", Arrays.stream(pixels).filter(p -> p == 0xFF000000).count() > pixels.length / 100);
        assertTrue("the page is white", Arrays.stream(pixels).filter(p -> p == 0xFFFFFFFF).count() > pixels.length / 2);
        // the drawn lines start near the page's left edge and end in a lone letter; turned clockwise, that edge is on top
        int half = pixels.length / 2;
        // The pixel array runs row by row, so its first half is the top half of the picture.
        assertTrue("upright", Arrays.stream(pixels, 0, half).filter(p -> p == 0xFF000000).count()
                > Arrays.stream(pixels, half, pixels.length).filter(p -> p == 0xFF000000).count());
        // The count of photos in the submission rises to 1 once the page is saved.
        assertEquals(1, DocumentScanSDKConfig.getCurrentNoOfPhotosInSubmission());

        // The positive button finishes the scan and closes the screen.
        ScanFixtures.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the screen to close", activity::isFinishing);
    }

    @Test
    public void withShakeDetectionThePictureIsTakenOnceThePhoneIsStill() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow SensorManager lists the accelerometer only once added, so the SDK can
        // register for it.
        shadowOf(sensors).addSensor(accelerometer);
        CameraStandIn.picture = ScanFixtures.jpeg(ScanFixtures.page(800, 600));
        MainFotoActivity activity = openCamera(0).get();
        // Set after openCamera, which turned it off.
        SharePrefUtils.getInstance(activity).setShakeDetectionMode(true);
        activity.findViewById(R.id.capture_btn).performClick();
        // With shake detection on, a capture click shows the shake message instead of asking for
        // autofocus.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shake_message).getVisibility());

        // Two readings 1.5 apart on x and y count as movement.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, 0.5f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2f, 2f, 9.8f}).build());
        // Gives a timed check its chance to fire; no autofocus may come while the last readings
        // differ.
        Thread.sleep(500);
        assertFalse("shaking", CameraStandIn.latest.hasRequestedAutoFocus());
        // This reading repeats the one before, showing no movement, and autofocus is requested at
        // once.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2f, 2f, 9.8f}).build());
        assertTrue("still", CameraStandIn.latest.hasRequestedAutoFocus());
        CameraStandIn.latest.focused(true);
        // The message hides once the focus answer arrives and the picture is taken.
        assertEquals(View.GONE, activity.findViewById(R.id.shake_message).getVisibility());
        await("the corners", () -> drawingManager(activity) != null);
    }

    @Test
    public void withoutAPageTheDefaultRectangleNeedsATouchBeforeNext() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        // A near-black frame with no sheet, so detection finds no page.
        CameraStandIn.picture = ScanFixtures.jpeg(ScanFixtures.dark(800, 600));
        MainFotoActivity activity = openCamera(0).get();
        activity.findViewById(R.id.capture_btn).performClick();
        await("the autofocus request", () -> CameraStandIn.latest.hasRequestedAutoFocus());
        CameraStandIn.latest.focused(true);
        await("the corners", () -> drawingManager(activity) != null);
        DrawingManager corners = drawingManager(activity);
        // Without a page the corner screen falls back to its default rectangle and keeps Next
        // disabled.
        assertTrue(corners.isDefaultRectangle());
        View next = activity.findViewById(R.id.next_button);
        assertFalse(next.isEnabled());
        corners.surfaceCreated(corners.getHolder());
        // A single tap in the middle, with no move, is enough to enable Next.
        touch(corners, MotionEvent.ACTION_DOWN, corners.getWidth() / 2, corners.getHeight() / 2);
        touch(corners, MotionEvent.ACTION_UP, corners.getWidth() / 2, corners.getHeight() / 2);
        assertTrue(next.isEnabled());
    }

    @Test
    public void lowBatteryWarnsWhenTheFlashIsWantedUntilTicked() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        // Level 10 of scale 100 gives 10% charge, discharging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Sticky, so the screen reads it when it registers for battery changes, even though it was
        // sent first.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // start reset the flash mode to 2; 0 is set before the screen opens, where the battery
        // check runs.
        MemoryCache.setFlashMode(0);
        MainFotoActivity activity = openCamera(0).get();
        // The warning dialog is posted, so the main looper runs before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = dialogWith(R.id.foto_low_battery_dialog_message);
        assertEquals(activity.getString(R.string.foto_take_picture_low_battery_dialog_message),
                ((TextView) warning.findViewById(R.id.foto_low_battery_dialog_message)).getText().toString());
        // After the tick the stored low-battery flag reads false.
        warning.findViewById(R.id.foto_low_battery_dialog_checkbox).performClick();
        assertFalse(SharePrefUtils.getInstance(activity).isLowBatteryDialogShown());
    }

    @Test
    public void scansAPageInColourAsPdfAndAddsAnotherPage() throws Exception {
        ScanFixtures.start(PhotoMode.ENHANCE_COLOR_DOC, PhotoFormat.PDF);
        // Done tapped at once: the page is saved when its compression has finished
        MainFotoActivity activity = scanToQualityScreen(false, true);
        await("the add-page dialog", () -> ScanFixtures.alert() != null);
        assertEquals(1, saved.size());
        byte[] pdf = saved.get(0).getPhoto();
        // A PDF file starts with the ASCII bytes %PDF-; more than 1000 bytes shows a page is
        // inside.
        assertEquals("%PDF-", new String(pdf, 0, 5, "US-ASCII"));
        assertTrue(pdf.length > 1000);
        assertEquals(PhotoFormat.PDF, saved.get(0).getPhotoFormat());

        // The negative button closes this screen and starts a fresh camera screen for the next
        // page.
        ScanFixtures.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("the screen to close", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFotoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedSaveShowsTheSizeLimitOrTheHostsMessageAndCloses() throws Exception {
        // 4011 is answered with the SDK's own size-limit text; any other code, here 17, shows the
        // host's message as given.
        String[] codes = {"4011", "17"};
        for (String code : codes) {
            // Each round starts from reset state; its screen stays in screens for teardown.
            ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
            failure = new DocumentScanSDKError(Integer.parseInt(code), "Der Server antwortet nicht");
            MainFotoActivity activity = scanToQualityScreen(false, false);
            // Done is tapped only after compression, unlike the PDF test.
            await("the compressed page", () -> MemoryCache.getPhotoResult() != null);
            activity.findViewById(R.id.done_btn).performClick();
            await("the error dialog", () -> ScanFixtures.alert() != null);
            AlertDialog error = ScanFixtures.alert();
            TextView message = error.findViewById(android.R.id.message);
            assertEquals(code.equals("4011") ? activity.getString(R.string.submission_size_limit_error) : "Der Server antwortet nicht",
                    message.getText().toString());
            // The error dialog's positive button closes the screen, whichever code failed.
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await("the screen to close", activity::isFinishing);
        }
    }

    @Test
    public void photoCountWarningNamesCountAndMaximumAndTheLimitCloses() throws Exception {
        // Warnings are set at 3 and 4 photos, with 5 as the most; start's earlier init had no
        // limit set, so init runs again.
        DocumentScanSDK.init(ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG)
                .setMaxPhotosPerSubmission(5).setFirstPhotosPerSubmissioWarning(3).setSecondPhotosPerSubmissionWarning(4));
        // Opening with 3 photos already taken reaches the first warning.
        MainFotoActivity warned = openCamera(3).get();
        AlertDialog warning = (AlertDialog) dialogWith(android.R.id.message);
        assertEquals("Sie haben 3 von höchstens 5 Fotos aufgenommen.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Confirming the warning keeps the screen open for more photos.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(warned.isFinishing());

        // At 5 photos the limit dialog shows in place of a warning, and confirming it closes the
        // screen.
        MainFotoActivity full = openCamera(5).get();
        AlertDialog limit = (AlertDialog) dialogWith(android.R.id.message);
        assertEquals("Die Höchstzahl von 5 Fotos ist erreicht.",
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the screen to close", full::isFinishing);
    }

    @Test
    public void aBlankPageShowsTheNoTextNoticeUntilTurnedOff() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        BufferedImage blank = ScanFixtures.page(800, 600);
        Graphics2D g = blank.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        // For 800x600 this rectangle is exactly the sheet, so the rings are painted over and a
        // bare white sheet lies on the desk.
        g.fillRect(100, 100, 600, 400);
        g.dispose();
        CameraStandIn.picture = ScanFixtures.jpeg(blank);
        MainFotoActivity activity = scanToQualityScreen(false, false);
        // HAS_NO_TEXT true makes the quality screen show its no-text notice.
        assertTrue(fragment(activity, PictureCheckQualityFragment.class).getArguments().getBoolean("HAS_NO_TEXT"));
        Dialog notice = dialogWith(R.id.photoNotificationTitleText);
        assertEquals(activity.getString(R.string.foto_no_text_title),
                ((TextView) notice.findViewById(R.id.photoNotificationTitleText)).getText().toString());
        // The do-not-show-again button hides the notice and stores that it should not show again.
        notice.findViewById(R.id.doNotShowAgainBtn).performClick();
        assertFalse(notice.isShowing());
        assertFalse(SharePrefUtils.getInstance(activity).shouldShowTextDetectionDialog());
    }

    @Test
    public void liveScanHintsOnFramesAndTakesThePictureAfterThreeGoodOnes() throws Exception {
        // Live scanning makes the camera screen check preview frames and show a hint before any
        // capture click.
        DocumentScanSDK.init(ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG).setEnableLiveScanning(true));
        CameraStandIn.picture = ScanFixtures.jpeg(ScanFixtures.page(800, 600));
        MainFotoActivity activity = openCamera(0).get();
        TextView hint = activity.findViewById(R.id.livescan_hint);
        View frame = activity.findViewById(R.id.document_frame_position_topSide_center);
        assertEquals(View.VISIBLE, hint.getVisibility());
        CameraStandIn camera = CameraStandIn.latest;

        // Each shown frame goes through the live check, whose hint and frame colour update on the
        // main thread.
        camera.show(ScanFixtures.dark(640, 480));
        await("the lighting hint", () -> hint.getText().toString()
                .equals(activity.getString(R.string.foto_take_picture_livescan_hint_lighting_flash_off)));
        // The top frame edge turns the bad colour with the lighting hint.
        assertEquals(activity.getColor(R.color.scan_doc_live_bad), ((ColorDrawable) frame.getBackground()).getColor());

        BufferedImage page = ScanFixtures.page(640, 480);
        List<String> hints = new ArrayList<>();
        // Sends the page every 100 ms for up to 15 s, stopping once the SDK asks for autofocus on
        // its own.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !camera.hasRequestedAutoFocus(); ) {
            camera.show(page);
            Thread.sleep(100);
            // Runs the hint updates posted by the frame checks, so each pass records the latest
            // hint.
            shadowOf(Looper.getMainLooper()).idle();
            hints.add(hint.getText().toString());
        }
        assertTrue("the picture is taken", camera.hasRequestedAutoFocus());
        // The collected hints are the failure message, showing which hints came before the
        // picture.
        assertTrue(hints.toString(), hints.contains(activity.getString(R.string.foto_take_picture_livescan_hint_okay)));
        assertEquals(activity.getColor(R.color.scan_doc_live_good), ((ColorDrawable) frame.getBackground()).getColor());
        // The picture taken through live scan still goes through detection, which finds the page.
        camera.focused(true);
        await("the corners", () -> drawingManager(activity) != null);
        assertFalse(drawingManager(activity).isDefaultRectangle());
    }

    @Test
    public void switchingLiveScanOffWorksWithoutAHostCallback() throws Exception {
        DocumentScanSDK.init(ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG).setEnableLiveScanning(true));
        MainFotoActivity activity = openCamera(0).get();
        Spinner mode = activity.findViewById(R.id.spinner_livescan_mode);
        assertEquals(View.VISIBLE, mode.getVisibility());
        // Position 1 switches live scanning off; the change applies after the main looper runs.
        mode.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharePrefUtils.getInstance(activity).isLivescanEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.livescan_hint).getVisibility());
        // the three flash modes in place of the two live scan modes
        FotoSpinnerAdapter modes = (FotoSpinnerAdapter) mode.getAdapter();
        // The same adapter takes the flash modes' list, showing three entries.
        modes.setData(SpinnerUtils.getSpinnerFlashModes(activity));
        assertEquals(3, modes.getCount());
    }

    @Test
    public void tutorialShowsOnTheFirstVisitUntilDontShowAgainAndOnHelp() throws Exception {
        // Hints on make the first visit to the camera screen open the tutorial.
        DocumentScanSDK.init(ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG).setEnableHints(true));
        MainFotoActivity first = openCamera(0).get();
        Dialog tutorial = dialogWith(R.id.animation);
        assertTrue(tutorial.isShowing());
        LottieAnimationView animation = tutorial.findViewById(R.id.animation);
        // The animation loads in the background, so its composition is awaited before the duration
        // is read.
        await("the animation", () -> animation.getComposition() != null);
        assertEquals(12000f, animation.getComposition().getDuration(), 1f);
        TextView caption = tutorial.findViewById(R.id.animation_description_text);
        View replay = tutorial.findViewById(R.id.replay_button);
        // The replay button appears when the animation ends; the caption then holds the third
        // description.
        await("the end of the animation", () -> replay.getVisibility() == View.VISIBLE);
        assertEquals("the last caption", first.getString(R.string.foto_anim_take_picture_description_3), caption.getText().toString());
        // Replay hides the button and runs the animation again, ending on the same caption.
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        await("the replay's end", () -> replay.getVisibility() == View.VISIBLE);
        assertEquals(first.getString(R.string.foto_anim_take_picture_description_3), caption.getText().toString());

        // The negative button hides the tutorial and stores that it should not show again.
        tutorial.findViewById(R.id.negative_btn).performClick();
        assertFalse(tutorial.isShowing());
        assertFalse(SharePrefUtils.getInstance(first).shouldShowAnimationTakePicture());
        MainFotoActivity second = openCamera(0).get();
        // dialogWith still finds the old, closed tutorial, proving no newer dialog with the
        // animation was shown.
        assertSame("no tutorial on the next visit", tutorial, dialogWith(R.id.animation));

        // The help menu item opens the tutorial again on demand, as a new dialog.
        shadowOf(second).clickMenuItem(R.id.help_link_document_sdk);
        Dialog help = dialogWith(R.id.animation);
        assertTrue(help != tutorial && help.isShowing());
        help.findViewById(R.id.positive_btn).performClick();
        assertFalse(help.isShowing());
        // After the help's positive button the stored flag reads true again.
        assertTrue(SharePrefUtils.getInstance(second).shouldShowAnimationTakePicture());
    }

    /** The last dialog shown that holds the view, whichever dialog came after it. */
    private static Dialog dialogWith(int id) {
        // Unlike alert(), this also returns dialogs no longer showing, which the tutorial test
        // relies on.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // the SDK's own dialogs are androidx ones; a loading ProgressDialog (a platform AlertDialog) also holds android.R.id.message
            if (shown.get(i).findViewById(id) != null && !(shown.get(i) instanceof android.app.AlertDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Same down and event time; metaState 0. The coordinates are relative to the view.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used again.
        event.recycle();
    }

    private static DrawingManager drawingManager(MainFotoActivity activity) {
        DetectDocumentFragment fragment = fragment(activity, DetectDocumentFragment.class);
        // Null until the corner fragment is resumed and its view exists.
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RelativeLayout frame = fragment.getView().findViewById(R.id.frame_view);
        // The first DrawingManager among the frame's direct children counts; deeper views are not
        // searched.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof DrawingManager) {
                return (DrawingManager) frame.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends Fragment> T fragment(MainFotoActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only resumed fragments count, so a screen being left or replaced is not returned;
            // the first match wins.
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
