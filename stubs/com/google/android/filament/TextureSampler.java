// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class TextureSampler {
    public enum MinFilter { NEAREST, LINEAR }

    public enum MagFilter { NEAREST, LINEAR }

    public enum WrapMode { CLAMP_TO_EDGE, REPEAT }

    private final MinFilter min;
    private final MagFilter mag;
    private final WrapMode wrap;

    public TextureSampler() {
        this(MinFilter.LINEAR, MagFilter.LINEAR, WrapMode.REPEAT);
    }

    public TextureSampler(MinFilter min, MagFilter mag, WrapMode wrap) {
        this.min = min;
        this.mag = mag;
        this.wrap = wrap;
    }
}
