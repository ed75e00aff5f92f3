/*
 * Sets up shared state for the scan tests and builds their input pictures. start wipes the SDK's
 * held instances and cached photo state, registers a back camera with Robolectric and initialises
 * the SDK with its detection features switched on. The drawing helpers paint AWT pictures, which
 * jpeg turns into bytes for CameraStandIn.picture. waitForBackgroundWork and alert let a test wait
 * for AsyncTask work and find the dialog it led to. Call start before any screen opens, since the
 * screens read the state it resets.
 */
package com.ibm.ish.documentscansdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKParameters;
import com.ibm.ish.documentscansdk.foto.core.MemoryCache;
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat;
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode;
import com.ibm.ish.documentscansdk.utils.SharePrefUtils;
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters;
import com.ibm.ppsdk.ish.EnhanceDocumentParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters;
import com.ibm.ppsdk.ish.Utils;

import ish.de.ibm.com.bluepostboxsdk.BpbRig;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/** Input images, the SDK's start as a host does it, and waiting for its background work. */
final class ScanFixtures {

    private ScanFixtures() {
    }

    /** Resets the SDK's shared state and configures it as a host does, with a back camera. */
    static DocumentScanSDKParameters start(PhotoMode mode, PhotoFormat format) throws Exception {
        // Nulls each field whose type is its own declaring class, so an instance held by an
        // earlier test is dropped; set with a null receiver is accepted only for static fields.
        for (Class<?> type : new Class<?>[]{DocumentScanSDK.class, SharePrefUtils.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Without this, an await on getPhotoResult() != null could pass on the previous test's
        // page.
        MemoryCache.setCapturedPhoto(null);
        MemoryCache.setPhotoResult(null);
        // Every test starts from flash mode 2; the low-battery test sets 0 after start and before
        // the camera opens.
        MemoryCache.setFlashMode(2);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Tests set picture after start; scanToQualityScreen fills in a default only while it is
        // still null.
        CameraStandIn.latest = null;
        CameraStandIn.picture = null;
        Utils.loadNativeLibrary();
        // The builder is returned so a test can set further options and hand it to init again.
        DocumentScanSDKParameters parameters = new DocumentScanSDKParameters()
                .setScreenshotsAllowed(true)
                .setMaxPhotosPerSubmission(-1)
                .setPhotoMode(mode)
                .setPhotoFormat(format)
                .setCameraPictureSizeMaxWidth(5000)
                .setCameraPreviewSizeMaxWidth(5000)
                .setSupportedCamera(true)
                .setAutoFocusSupported(true)
                .setTextDetectionSupported(true)
                .setBlurDetectionSupported(true)
                .setBataineh2015ThreshParameters(new Bataineh2015ThreshParameters())
                .setQuantizeColorsForSegmentedDocumentParameters(new QuantitizeColorsForSegDocParameters())
                .setQuantizeColorsWithMaskParameters(new QuantitizeColorsWithMaskParameters())
                .setEnhanceDocumentParameters(new EnhanceDocumentParameters());
        DocumentScanSDK.init(parameters);
        return parameters;
    }

    /** A page with three lines of letter-sized rings (drawn, so no font is needed), lying on a dark desk. */
    static BufferedImage page(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 40, 45));
        g.fillRect(0, 0, w, h);
        // For 800x600 the sheet spans x 100 to 700 and y 100 to 500, and letter is max(8, 400 /
        // 16) = 25.
        int left = w / 8, top = h / 6, width = w * 3 / 4, height = h * 2 / 3;
        g.setColor(Color.WHITE);
        g.fillRect(left, top, width, height);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(2));
        int letter = Math.max(8, height / 16);
        for (int line = 0; line < 3; line++) {
            int x = left + width / 12;
            // The update runs i++ before the gap test, so a double gap follows rings 5, 10 and 15:
            // three groups of five and a lone sixteenth, starting 50 pixels in from the sheet's
            // left edge at 800 wide.
            for (int i = 0; i < 16; i++, x += letter + (i % 5 == 0 ? letter : 0)) {
                g.drawRect(x, top + height * (line + 1) / 4 - letter, letter * 2 / 3, letter);
            }
        }
        g.dispose();
        return image;
    }

    static BufferedImage dark(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(10, 10, 10));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    /** A white frame with a Data Matrix code of the text in its middle. */
    static BufferedImage dataMatrix(String text, int w, int h) {
        // Width and height 0 give the symbol at one bit per module; the loop draws each module as
        // an 8-pixel square.
        BitMatrix code = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        int module = 8;
        // Centres the code, e.g. a 10x10 symbol in a 200x200 frame gives x0 = y0 = (200 - 80) / 2
        // = 60.
        int x0 = (w - code.getWidth() * module) / 2, y0 = (h - code.getHeight() * module) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    g.fillRect(x0 + x * module, y0 + y * module, module, module);
                }
            }
        }
        g.dispose();
        return image;
    }

    static byte[] jpeg(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Waits until the SDK's background tasks have finished and their results have reached the main thread. */
    static void waitForBackgroundWork() throws InterruptedException {
        // The pool's active count and queue together show whether any task is running or still
        // waiting to start.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        BpbRig.await("the background work", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Results posted to the main looper stay there under Robolectric until it is idled; idling
        // only after the pool drains catches posts made as tasks finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's last alert that is still showing (an androidx one), whichever dialog came after it. */
    static AlertDialog alert() {
        // Shown dialogs are listed oldest first, so the walk runs backwards; null when no androidx
        // alert is still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }
}
