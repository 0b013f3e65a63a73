/*
 * Holds three integer mode constants and an empty Mode annotation type.
 */
package com.jalnelix.android.lib.media.annotation;

public interface Config {
    int MODE_ONE = 1;
    int MODE_TWO = 2;
    int MODE_THREE = 3;

    public @interface Mode {
    }
}
