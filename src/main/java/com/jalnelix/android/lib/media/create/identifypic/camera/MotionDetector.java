/*
 * Turns accelerometer readings into a debounced moving or still state and reports each change to
 * one MotionListener. Each sample is compared with the previous one. A summed per-axis change
 * above THRESHOLD marks motion at once, but still is declared only when a quiet sample arrives
 * more than STILL_DELAY_MS after the last motion. start registers the sensor listener and clears
 * the state, and stop unregisters it and clears the state. start calls stop first, so a second
 * start does not register twice.
 */
package com.jalnelix.android.lib.media.create.identifypic.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.yl.lib.privacy_proxy.PrivacySensorProxy;

public class MotionDetector {

    /**
     * Quiet period before still is reported. It is checked only when a below-threshold sample
     * arrives, so if no new samples come the state stays moving.
     */
    private static final int STILL_DELAY_MS = 2000;
    /**
     * Compared with |dx|+|dy|+|dz| between consecutive samples, in the accelerometer's m/s². For
     * example, (0, 9.8, 0) followed by (1, 9.8, 1.5) sums to 2.5, which counts as motion.
     */
    private static final float THRESHOLD = 2.0f;

    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean moving = false;
    private long lastMotionTime;
    private MotionListener listener;
    // Set again by reset, so after stop and start the first reading only seeds the baseline.
    private boolean firstSample = true;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        // The previous sample is kept inside the listener, where reset cannot clear it, so
        // firstSample is what makes the next reading re-seed it.
        private float lastX, lastY, lastZ;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            if (firstSample) {
                lastX = x;
                lastY = y;
                lastZ = z;
                firstSample = false;
                return;
            }

            float diffX = Math.abs(lastX - x);
            float diffY = Math.abs(lastY - y);
            float diffZ = Math.abs(lastZ - z);
            lastX = x;
            lastY = y;
            lastZ = z;

            if (diffX + diffY + diffZ > THRESHOLD) {
                long currentTime = System.currentTimeMillis();
                lastMotionTime = currentTime;
                DebugLogger.logWithTag("MotionDetector", "isMoving: true");
                // moving turns true once per episode; later motion samples only push
                // lastMotionTime forward.
                if (!moving) {
                    moving = true;
                    if (listener != null) {
                        DebugLogger.logWithTag("MotionDetector", "onMotionStateChanged: true");
                        listener.onMotionStateChanged(true);
                    }
                }
            } else {
                long currentTime = System.currentTimeMillis();
                DebugLogger.logWithTag("MotionDetector", "isMoving: false");
                if (moving && (currentTime - lastMotionTime > STILL_DELAY_MS)) {
                    moving = false;
                    if (listener != null) {
                        DebugLogger.logWithTag("MotionDetector", "onMotionStateChanged: false");
                        listener.onMotionStateChanged(false);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public MotionDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        lastMotionTime = System.currentTimeMillis();
    }

    public void start() {
        stop();
        PrivacySensorProxy.SensorProxy.registerListener(sensorManager, sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        reset();
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
        reset();
    }

    public void setMotionListener(MotionListener listener) {
        this.listener = listener;
    }

    public boolean isMoving() {
        return moving;
    }

    private void reset() {
        moving = false;
        lastMotionTime = 0;
        firstSample = true;
    }

    public interface MotionListener {

        void onMotionStateChanged(boolean moving);
    }
}
