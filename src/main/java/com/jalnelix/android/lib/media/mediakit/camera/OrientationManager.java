/*
 * Turns the raw angle from the device orientation sensor into a quarter-turn index and passes each
 * new reading to registered listeners. A single instance is shared through a holder class that is
 * created lazily. enable starts the system listener, while disable stops it and drops every
 * listener. getRotationDegrees converts the stored index back to 0, 90, 180 or 270.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.view.OrientationEventListener;

import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;

import java.util.ArrayList;
import java.util.List;

public class OrientationManager {

    /**
     * The holder class loads on the first call, so the listener, which needs the app context, is
     * built only then.
     */
    public static OrientationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Last bucket written by the sensor listener; it is 0 until the first event.
     */
    int orientation;


    OrientationEventListener orientationListener = new OrientationEventListener(MediaEnvironment.getAppContext()) {

        @Override
        public void onOrientationChanged(int degrees) {
            // Buckets the device angle into a quarter-turn index (0-3)
            if (degrees == 0 || degrees < 45 || degrees > 300) {
                // Example: 30 and 310 give 0, 100 gives 1, 200 gives 2, and 250 and 300 give 3;
                // ORIENTATION_UNKNOWN (-1) is below 45 and also gives 0.
                orientation = 0;
            } else if (degrees == 90 || degrees < 135) {
                orientation = 1;
            } else if (degrees == 180 || degrees < 240) {
                orientation = 2;
            } else if (degrees >= 240 || degrees == 270) {
                orientation = 3;
            }
            // Listeners are called on every sensor event, even when the bucket has not changed.
            if(listeners!=null&&listeners.size()>0){
                for (OrientationListener l : listeners) {
                    if(l!=null)l.onOrientationChanged2(orientation);
                }
            }
        }
    };

    public void enable() {
        orientationListener.enable();
    }

    public void disable() {
        orientationListener.disable();
        // Listeners are cleared too, so they must be added again after the next enable.
        listeners.clear();
    }

    public int getOrientation() {
        return orientation;
    }

    private static class InstanceHolder {

        private static final OrientationManager INSTANCE = new OrientationManager();
    }

    private List<OrientationListener> listeners = new ArrayList<>();

    public void addListener(OrientationListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are ignored, so each listener is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OrientationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static int getRotationDegrees() {
        int orientation = getInstance().orientation;
        switch (orientation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                // Any value outside 0 to 3 maps to 0.
                return 0;
        }
    }
    public interface OrientationListener {

        void onOrientationChanged2(int orientation);
    }
}
