package com.jalnelix.android.lib.adaptee;

/**
 * Where the device is, as the network layer sends it.
 */
public interface Locate {
    Location locate();

    /** A position as text. */
    interface Location {
        String getLongitude();

        String getLatitude();

        String getAltitude();
    }
}
