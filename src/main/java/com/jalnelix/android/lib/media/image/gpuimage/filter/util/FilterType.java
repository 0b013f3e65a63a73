package com.jalnelix.android.lib.media.image.gpuimage.filter.util;

/**
 * Kinds of filter the image filter registry knows by name.
 */
public enum FilterType {
    NONE("none");

    private final String name;

    FilterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
