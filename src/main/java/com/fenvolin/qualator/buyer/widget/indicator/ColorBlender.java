package com.fenvolin.qualator.buyer.widget.indicator;

/**
 * Blends two ARGB colours channel by channel.
 */
final class ColorBlender {

    private ColorBlender() {
    }

    /** The colour fraction (0 to 1) of the way from start to end. */
    static int blend(int start, int end, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = channel(start >>> 24, end >>> 24, f);
        int r = channel((start >> 16) & 0xFF, (end >> 16) & 0xFF, f);
        int g = channel((start >> 8) & 0xFF, (end >> 8) & 0xFF, f);
        int b = channel(start & 0xFF, end & 0xFF, f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
