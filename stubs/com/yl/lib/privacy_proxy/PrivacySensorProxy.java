// Stand-in for the privacy proxy library (com.yl.lib): hands sensor registration on to Android's SensorManager.
package com.yl.lib.privacy_proxy;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class PrivacySensorProxy {
    public static class SensorProxy {
        public static boolean registerListener(SensorManager manager, SensorEventListener listener, Sensor sensor,
                                               int samplingPeriodUs) {
            return manager.registerListener(listener, sensor, samplingPeriodUs);
        }
    }
}
