package com.jalnelix.android.lib.safemode.core;

/**
 * The app's phase as safe mode sees it: a crash while launching counts toward safe mode, one at
 * runtime does not.
 */
public enum Lifecycle {
    LAUNCH,
    RUNTIME
}
