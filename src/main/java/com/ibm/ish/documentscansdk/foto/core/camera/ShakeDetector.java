/*
 * Watches the accelerometer from construction until the device is judged still, then reports that
 * once. Each sensor event moves the current reading into the previous one and compares the two. A
 * change in at least two axes pushes a deadline 400 ms ahead. The first event with no such change
 * after the deadline unregisters the listener and calls onDeviceNotShaking.
 */
package com.ibm.ish.documentscansdk.foto.core.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class ShakeDetector {

    private static final float shakeThreshold = 0.3f;
    /**
     * Milliseconds, since it is added to System.currentTimeMillis().
     */
    private static final int endShakeTimeout = 400;

    private SensorManager mSensorManager;
    private float xAccel, yAccel, zAccel;
    private float xPreviousAccel, yPreviousAccel, zPreviousAccel;

    private long endShakeTimer;

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent se) {
            updateAccelerationParameters(se.values[0], se.values[1], se.values[2]);
            detectDeviceNotShaking();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    interface ShakeDetectionCallback {
        void onDeviceNotShaking();
    }

    private ShakeDetectionCallback shakeDetectionCallback;

    /**
     * The listener is registered before the callback is stored; sendShakeDetectorCallback checks
     * for null, so an early event cannot throw.
     */
    ShakeDetector(Activity context, ShakeDetectionCallback shakeDetectionCallback) {
        initializeSensor(context);
        initEndShakeTimer();
        this.shakeDetectionCallback = shakeDetectionCallback;
    }

    private void sendShakeDetectorCallback() {
        if (shakeDetectionCallback != null) {
            shakeDetectionCallback.onDeviceNotShaking();
        }
    }

    private void updateAccelerationParameters(float xNewAccel, float yNewAccel, float zNewAccel) {
        // All-zero previous values mark the first event. Copying the new reading into them makes
        // the first delta zero rather than the full reading. This also happens whenever all three
        // stored values are exactly zero.
        if (xPreviousAccel == 0 && yPreviousAccel == 0 && zPreviousAccel == 0) {
            xPreviousAccel = xNewAccel;
            yPreviousAccel = yNewAccel;
            zPreviousAccel = zNewAccel;
        } else {
            xPreviousAccel = xAccel;
            yPreviousAccel = yAccel;
            zPreviousAccel = zAccel;
        }

        xAccel = xNewAccel;
        yAccel = yNewAccel;
        zAccel = zNewAccel;
    }

    private boolean isAccelerationChanged() {
        float xDeltaAccelerometer = Math.abs(xPreviousAccel - xAccel);
        float yDeltaAccelerometer = Math.abs(yPreviousAccel - yAccel);
        float zDeltaAccelerometer = Math.abs(zPreviousAccel - zAccel);

        // True when any two axes each moved more than 0.3. For example, deltas x=0.5, y=0.1, z=0.4
        // pass through x and z, but x=0.5 alone does not.
        return (xDeltaAccelerometer > shakeThreshold && yDeltaAccelerometer > shakeThreshold)
                || (xDeltaAccelerometer > shakeThreshold && zDeltaAccelerometer > shakeThreshold)
                || (yDeltaAccelerometer > shakeThreshold && zDeltaAccelerometer > shakeThreshold);
    }

    private void detectDeviceNotShaking() {
        if (isAccelerationChanged()) {
            initEndShakeTimer();
        } else {
            // With the last change at time t, the deadline is t+400. An unchanged reading at t+401
            // fires the callback, while one at t+300 does nothing.
            if (System.currentTimeMillis() > endShakeTimer) {
                unregisterListener();
                sendShakeDetectorCallback();
            }
        }
    }

    private void initEndShakeTimer() {
        endShakeTimer = System.currentTimeMillis() + endShakeTimeout;
    }

    private void initializeSensor(Activity context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterListener() {
        mSensorManager.unregisterListener(mSensorEventListener);
    }

}
