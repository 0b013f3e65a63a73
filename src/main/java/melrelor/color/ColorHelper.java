package melrelor.color;

import android.graphics.Color;

/**
 * Black with the given opacity, the backdrop of the big preview while it is dragged away.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * alpha from 0 (clear) to 1 (opaque black); values outside are clamped.
     */
    public static int alphaToColor(float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        return Color.argb(Math.round(a * 255), 0, 0, 0);
    }
}
