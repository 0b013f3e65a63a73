package com.fenvolin.qualator.buyer.util;

/**
 * Switches of features under test. The search by typed coordinates on a local theme's goods is one,
 * and is off: the theme's goods are asked for at the device's own place.
 */
public class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isLocationSearchEnabled() {
        return false;
    }

    public static boolean isThemeSearchEnabled() {
        return false;
    }
}
