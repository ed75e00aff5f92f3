package de.velrera.meinesi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the system's and the user's part for the screens the plugins open: opens each activity the app starts, and
 * acts on the open screen for a directive (a calls line "@ DIRECTIVE"):
 * {@code behind} (the next screen starts behind the capture SDK's licence check, at the ActionHandler's first state
 * after it), {@code picture [IMAGE]} (the camera stand-in's next picture, a JPEG of IMAGE or of a drawn page),
 * {@code click ID}, {@code menu ID}, {@code back}, {@code dialog yes|no}, {@code show} (prints the screen's texts and the last toast).
 */
public final class Screens {
    private static final List<Activity> opened = new ArrayList<>();
    private static boolean behindLicenceCheck;

    private Screens() {
    }

    /** Opens each activity the app asked to start, on a device with a back camera. */
    public static void openStarted() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
            if (behindLicenceCheck) {
                behindLicenceCheck = false;
                DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
            }
            opened.add(controller.resume().visible().get());
            settle();
        }
    }

    public static void drive(String directive) throws Exception {
        settle();
        openStarted();
        String[] words = directive.trim().split("\\s+");
        Activity activity = current();
        switch (words[0]) {
            case "behind":
                behindLicenceCheck = true;
                break;
            case "picture":
                Bitmap image = words.length > 1 ? BitmapFactory.decodeFile(words[1]) : drawnPage();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                CameraStandIn.jpeg = jpeg.toByteArray();
                break;
            case "click":
                activity.findViewById(id(activity, words[1])).performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(activity, words[1]));
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "dialog":
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(words[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "show":
                List<String> texts = new ArrayList<>();
                texts(activity.getWindow().getDecorView(), texts);
                System.out.println("screen " + activity.getClass().getName() + (activity.isFinishing() ? " (closed)" : "") + ": "
                        + texts + ", last toast: " + ShadowToast.getTextOfLatestToast());
                break;
            default:
                throw new IllegalArgumentException("unknown directive: " + directive);
        }
        settle();
        openStarted();
    }

    /** The last opened activity that is still open. */
    public static Activity current() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).isFinishing()) {
                return opened.get(i);
            }
        }
        return opened.isEmpty() ? null : opened.get(opened.size() - 1);
    }

    /** Runs the main looper until it and the background tasks have nothing left to do. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** A white page with dark lines of text, 600 x 800. */
    private static Bitmap drawnPage() {
        int width = 600;
        int height = 800;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            boolean line = y >= 80 && y < 720 && y % 40 < 12;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = line && x >= 60 && x < 540 ? 0xFF202020 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
