package com.ibm.ish.documentscansdk;

import static com.ibm.ish.documentscansdk.ScanFixtures.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ibm.ish.documentscansdk.error.DocumentScanSDKError;
import com.ibm.ish.documentscansdk.foto.MainFotoActivity;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.core.detection.DrawingManager;
import com.ibm.ish.documentscansdk.foto.fragments.DetectDocumentFragment;
import com.ibm.ish.documentscansdk.foto.fragments.pictureCheckQualityFragment.PictureCheckQualityFragment;
import com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment.TakePictureFragment;
import com.ibm.ish.documentscansdk.foto.models.PhotoResult;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.foto.savePicture.IPictureSavedCallback;
import com.ibm.ish.documentscansdk.foto.savePicture.ISavePictureCallback;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class ScanPhotoTest {

    private final List<PhotoResult> saved = new ArrayList<>();
    private DocumentScanSDKError failure;

    private final ISavePictureCallback host = (photo, callback) -> {
        saved.add(photo);
        if (failure == null) {
            callback.onSuccess();
        } else {
            callback.onFailure(failure);
        }
    };

    /** The host starts the scan; the SDK's camera screen opens and its preview surface exists. */
    private ActivityController<MainFotoActivity> openCamera(int photosSoFar) throws Exception {
        DocumentScanSDK.getInstance().initializeImageProcessingTask(RuntimeEnvironment.getApplication());
        File grouping = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trained_classifier_erGrouping.xml");
        waitUntil("the classifier files in the cache", grouping::exists);
        SharePrefUtils.getInstance(RuntimeEnvironment.getApplication()).setShakeDetectionMode(false);
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentScanSDK.getInstance().scanPhoto(hostActivity, host, photosSoFar, null);
        Intent started = shadowOf(hostActivity).getNextStartedActivity();
        assertEquals(MainFotoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainFotoActivity> controller = Robolectric.buildActivity(MainFotoActivity.class, started).setup();
        TakePictureFragment camera = fragment(controller.get(), TakePictureFragment.class);
        SurfaceView preview = camera.getView().findViewById(R.id.surfaceview);
        camera.surfaceCreated(preview.getHolder());
        return controller;
    }

    /** Capture, corners, Next: ends on the quality screen with the processed page compressed. */
    private MainFotoActivity scanToQualityScreen(boolean dragCorner) throws Exception {
        CameraStandIn.picture = ScanFixtures.jpeg(ScanFixtures.page(800, 600));
        MainFotoActivity activity = openCamera(0).get();
        activity.findViewById(R.id.capture_btn).performClick();
        waitUntil("the autofocus request", () -> CameraStandIn.latest.hasRequestedAutoFocus());
        CameraStandIn.latest.focused(true);
        waitUntil("the corners", () -> drawingManager(activity) != null);
        DrawingManager corners = drawingManager(activity);
        assertFalse("a page was detected", corners.isDefaultRectangle());
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
        if (dragCorner) {
            corners.surfaceCreated(new ScanFixtures.BitmapSurface(corners.getWidth(), corners.getHeight()));
            Point topLeft = corners.cropRectangle.a;
            Point from = new Point(topLeft);
            touch(corners, MotionEvent.ACTION_DOWN, from.x, from.y);
            touch(corners, MotionEvent.ACTION_MOVE, from.x + 6, from.y + 4);
            touch(corners, MotionEvent.ACTION_UP, from.x + 6, from.y + 4);
            assertEquals(new Point(from.x + 6, from.y + 4), corners.cropRectangle.a);
        }
        activity.findViewById(R.id.next_button).performClick();
        waitUntil("the quality screen", () -> fragment(activity, PictureCheckQualityFragment.class) != null
                && MemoryCache.getPhotoResult() != null);
        return activity;
    }

    @Test
    public void scansAPageAsBlackAndWhitePngAndCompletesTheDocument() throws Exception {
        ScanFixtures.start(PhotoMode.BLACK_AND_WHITE, PhotoFormat.PNG);
        MainFotoActivity activity = scanToQualityScreen(true);
        PictureCheckQualityFragment quality = fragment(activity, PictureCheckQualityFragment.class);
        assertFalse("text was found", quality.getArguments().getBoolean("HAS_NO_TEXT"));
        Bitmap page = BitmapFactory.decodeByteArray(MemoryCache.getPhotoResult().getPhoto(), 0, MemoryCache.getPhotoResult().getPhoto().length);

        activity.findViewById(R.id.rotate_btn).performClick();
        byte[] rotated = MemoryCache.getPhotoResult().getPhoto();
        Bitmap turned = BitmapFactory.decodeByteArray(rotated, 0, rotated.length);
        assertEquals(page.getWidth(), turned.getHeight());
        assertEquals(page.getHeight(), turned.getWidth());

        activity.findViewById(R.id.done_btn).performClick();
        waitUntil("the add-page dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(1, saved.size());
        assertArrayEquals(rotated, saved.get(0).getPhoto());
        assertEquals(PhotoFormat.PNG, saved.get(0).getPhotoFormat());
        int[] pixels = new int[turned.getWidth() * turned.getHeight()];
        turned.getPixels(pixels, 0, turned.getWidth(), 0, 0, turned.getWidth(), turned.getHeight());
        assertTrue("only black and white", Arrays.stream(pixels).allMatch(p -> p == 0xFF000000 || p == 0xFFFFFFFF));
        assertTrue("text is black", Arrays.stream(pixels).filter(p -> p == 0xFF000000).count() > pixels.length / 100);
        assertTrue("the page is white", Arrays.stream(pixels).filter(p -> p == 0xFFFFFFFF).count() > pixels.length / 2);
        assertEquals(1, com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig.getCurrentNoOfPhotosInSubmission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the screen to close", activity::isFinishing);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static DrawingManager drawingManager(MainFotoActivity activity) {
        DetectDocumentFragment fragment = fragment(activity, DetectDocumentFragment.class);
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RelativeLayout frame = fragment.getView().findViewById(R.id.frame_view);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof DrawingManager) {
                return (DrawingManager) frame.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends Fragment> T fragment(MainFotoActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
