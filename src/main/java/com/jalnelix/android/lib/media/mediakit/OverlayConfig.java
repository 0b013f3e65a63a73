package com.jalnelix.android.lib.media.mediakit;

import android.graphics.Bitmap;

/**
 * The overlay picture drawn over the edited video and its placement, shared by the whole edit
 * session.
 */
public final class OverlayConfig {

    private static volatile OverlayConfig instance;

    private Bitmap overlay;
    private float scale;
    private Bitmap mask;
    private float rotate;
    private float advance;
    private boolean outputEnabled;

    private OverlayConfig() {
    }

    public static OverlayConfig getInstance() {
        if (instance == null) {
            synchronized (OverlayConfig.class) {
                if (instance == null) {
                    instance = new OverlayConfig();
                }
            }
        }
        return instance;
    }

    public synchronized void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized void setMask(Bitmap mask) {
        this.mask = mask;
    }

    public synchronized void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public synchronized void setAdvance(float advance) {
        this.advance = advance;
    }

    public synchronized void setOutputEnabled(boolean outputEnabled) {
        this.outputEnabled = outputEnabled;
    }
}
