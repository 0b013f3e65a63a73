// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.utils;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    private boolean initialized;

    private Utils() {
    }

    /** There are no native libraries to load. */
    public void init() {
        initialized = true;
    }
}
