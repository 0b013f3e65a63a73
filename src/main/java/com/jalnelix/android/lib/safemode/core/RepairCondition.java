package com.jalnelix.android.lib.safemode.core;

/**
 * Whether a configured repair applies to this app version, SDK level and device.
 */
public interface RepairCondition {
    boolean check();

    default boolean isSatisfied() {
        return check();
    }
}
