/*
 * Tracks coarse device orientation from the accelerometer and keeps it in the public orientation
 * field as 0, 1, 2 or 3. The constructor registers the listener at normal delay through
 * PrivacySensorProxy. It also registers an application-wide lifecycle callback that unregisters
 * the listener and then itself when the given activity is destroyed, so cleanup follows that
 * activity's lifetime. Callers read orientation whenever they need it.
 */
package com.megvii.meglive_sdk.collector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.yl.lib.privacy_proxy.PrivacySensorProxy;

public final class OrientationListener implements SensorEventListener {

    /**
     * Stays 0 until the first accelerometer event arrives; onSensorChanged is the only writer.
     */
    public int orientation = 0;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    public OrientationListener(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        PrivacySensorProxy.SensorProxy.registerListener(sensorManager,this,accelerometer,SensorManager.SENSOR_DELAY_NORMAL);
        // Captured so the callback can tell this activity apart from the others in the same
        // application.
        final Activity owner = activity;
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The callback receives events for every activity in the application, so only the
                // owner's destruction tears down the sensor listener and the callback.
                if (a == owner) {
                    sensorManager.unregisterListener(OrientationListener.this);
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor == null){
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Android reports accelerometer values as acceleration along the x, y and z axes in
            // m/s².
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // When z reaches the larger threshold, x and y are tested against the smaller one;
            // otherwise they are tested against the larger one. Example: x=5, y=0, z=8 gives 1,
            // while the same x with z=3 gives 0 because 5 is below the larger threshold.
            if (z >= 6.93672028188116D) {
                if (x >= 4.905D) {
                    this.orientation = 1;
                } else if (x <= -4.905D) {
                    this.orientation = 2;
                } else if (y <= -4.905D) {
                    this.orientation = 3;
                } else {
                    this.orientation = 0;
                }
            } else if (x >= 6.93672028188116D) {
                this.orientation = 1;
            } else if (x <= -6.93672028188116D) {
                this.orientation = 2;
            } else if (y <= -6.93672028188116D) {
                this.orientation = 3;
            } else {
                this.orientation = 0;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
