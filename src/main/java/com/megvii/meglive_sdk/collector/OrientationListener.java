package com.megvii.meglive_sdk.collector;

import android.app.Activity;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.yl.lib.privacy_proxy.PrivacySensorProxy;

public final class OrientationListener implements SensorEventListener {

    public int orientation = 0;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    public OrientationListener(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        PrivacySensorProxy.SensorProxy.registerListener(sensorManager,this,accelerometer,SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor == null){
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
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
