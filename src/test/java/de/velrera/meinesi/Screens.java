package de.velrera.meinesi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.ish.documentscansdk.CameraStandIn;

import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the system's and the user's part for the screens the plugins open: opens each activity the app starts, and
 * acts on the open screen for a directive (a calls line "@ DIRECTIVE"):
 * {@code behind} (the next screen starts behind the capture SDK's licence check, at the ActionHandler's first state
 * after it), {@code picture [IMAGE]} (the camera stand-in's next picture, a JPEG of IMAGE or of a drawn page),
 * {@code camera DEGREES} (the back camera's mounting angle, 90 unless set), {@code frame IMAGE} (the preview shows IMAGE for up to 3 s, until the screen closes), {@code still} (the phone lies still for 0.6 s, as the accelerometer tells), {@code click ID} (a disabled view is not clicked: it prints so), {@code menu ID}, {@code back}, {@code dialog yes|no}, {@code show} (prints the screen's texts and the last toast).
 * As the system does, it focuses each opened screen's window, creates the surface of each shown SurfaceView and
 * TextureView, lets the camera's autofocus succeed, and hands a closed screen's result to the
 * Cordova activity ({@link #host}) when it started that screen for one.
 */
public final class Screens {
    private static final List<Activity> opened = new ArrayList<>();
    private static final Map<Activity, Integer> resultFor = new HashMap<>();
    private static final Set<SurfaceHolder> surfaces = new HashSet<>();
    private static final Set<View> textures = new HashSet<>();
    /** The Cordova activity, which asks for the results. */
    public static Activity host;
    private static boolean behindLicenceCheck;
    private static int cameraOrientation = 90;
    private static final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private Screens() {
    }

    /** Opens each activity the app asked to start, on a device with a back camera and an accelerometer. */
    public static void openStarted() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = cameraOrientation;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(accelerometer);
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            int requestCode = -1;
            for (ShadowActivity.IntentForResult started; host != null && (started = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                requestCode = started.intent.filterEquals(intent) ? Math.max(requestCode, started.requestCode) : requestCode;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
            if (requestCode >= 0) {
                resultFor.put(controller.get(), requestCode);
            }
            if (behindLicenceCheck) {
                behindLicenceCheck = false;
                DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
            }
            opened.add(controller.resume().visible().windowFocusChanged(true).get());
            settle();
        }
        for (Activity activity : opened) {
            if (!activity.isFinishing()) {
                createSurfaces(activity.getWindow().getDecorView());
            }
            Integer requestCode = activity.isFinishing() ? resultFor.remove(activity) : null;
            if (requestCode != null) {
                shadowOf(host).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
    }

    private static void createSurfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null && textures.add(view)) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        }
        if (view instanceof SurfaceView && surfaces.add(((SurfaceView) view).getHolder())) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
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
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                if (words.length > 1 && words[1].matches("(?i).*\\.jpe?g")) {
                    jpeg.write(Files.readAllBytes(Paths.get(words[1])));
                } else {
                    (words.length > 1 ? BitmapFactory.decodeFile(words[1]) : drawnPage()).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                }
                CameraStandIn.picture = jpeg.toByteArray();
                break;
            case "camera":
                cameraOrientation = Integer.parseInt(words[1]);
                break;
            case "frame":
                BufferedImage frame = ImageIO.read(new File(words[1]));
                for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && !activity.isFinishing(); Thread.sleep(100)) {
                    CameraStandIn.latest.show(frame);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "still":
                SensorManager sensors = activity.getSystemService(SensorManager.class);
                for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(50)) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "click":
                View view = activity.findViewById(id(activity, words[1]));
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println(words[1] + " is disabled");
                }
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(activity, words[1]));
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "dialog":
                int button = words[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                Dialog dialog = ShadowDialog.getLatestDialog();
                (dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)
                        : ((AlertDialog) dialog).getButton(button)).performClick();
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

    /**
     * Runs the main looper, answering the camera's autofocus, until it and the background tasks have nothing left to do
     * (a camera's frame work never ends: 5 s at most).
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, tries = 0; quiet < 3 && tries++ < 500; ) {
            if (CameraStandIn.latest != null && CameraStandIn.latest.hasRequestedAutoFocus()) {
                CameraStandIn.latest.focused(true);
            }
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
