/*
 * Runs a repeating focus cycle. The constructor starts the first focus, and each onAutoFocus
 * callback posts the next one on the main looper. stop ends the cycle by setting the flag,
 * removing pending posts and cancelling focus.
 */
package com.ibm.ish.documentscansdk.barcode.utils;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Repeats the camera's autofocus about every two seconds while the focus mode is auto or macro.
 * Continuous focus modes need nothing.
 */
@SuppressWarnings("deprecation")
class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusManager.class.getSimpleName();
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable focusRunnable = this::focus;
    private boolean stopped;

    AutoFocusManager(Camera camera, boolean autoFocus) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        // Focus runs only when the caller asks for it and the camera's current mode is auto or
        // macro. Otherwise focus and stop leave the camera alone.
        this.useAutoFocus = autoFocus && (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode));
        focus();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The flag check keeps a callback that arrives after stop from restarting the cycle.
        if (!stopped) {
            handler.postDelayed(focusRunnable, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    private void focus() {
        if (useAutoFocus && !stopped) {
            try {
                camera.autoFocus(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "autoFocus failed", e);
                // A throwing autoFocus call gives no onAutoFocus callback to schedule the next
                // round, so the retry is posted here to keep the cycle going.
                handler.postDelayed(focusRunnable, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }

    void stop() {
        stopped = true;
        handler.removeCallbacks(focusRunnable);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w(TAG, "cancelAutoFocus failed", e);
            }
        }
    }
}
