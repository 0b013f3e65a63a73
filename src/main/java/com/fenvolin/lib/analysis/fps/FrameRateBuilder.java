/*
 * Sets up and controls FPS sampling for the app. initResource fills the static fpsConfig from the
 * default display's refresh rate and builds fpsFrameCallback, and start posts that callback to
 * Choreographer. stop disables the callback, sends any buffered states and drops both references,
 * so the next start builds fresh ones. All state is static, and the instance itself has no fields.
 */
package com.fenvolin.lib.analysis.fps;

import android.content.Context;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

public class FrameRateBuilder {
    private static FrameRateBuilder mInstance;
    private static FPSConfig fpsConfig;
    private static FPSFrameCallback fpsFrameCallback;

    /**
     * Only the first call uses its context to build resources; later calls return the same
     * instance.
     */
    public static FrameRateBuilder getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FrameRateBuilder(context);
        }
        return mInstance;
    }


    private FrameRateBuilder(Context context) {
        if (context != null) {
            initResource(context);
        }
    }


    private void initResource(final Context context) {
        if (fpsConfig == null) {
            fpsConfig = new FPSConfig();
            setFrameRate(context);
        }
        if (fpsFrameCallback == null) {
            fpsFrameCallback = new FPSFrameCallback(fpsConfig);
        }
    }

    @SuppressWarnings("deprecation")
    private void setFrameRate(final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Milliseconds per frame: 60 Hz gives 16.67 ms and 120 Hz gives 8.33 ms. The value is
            // stored only if it is positive.
            final float rate = 1000 / display.getRefreshRate();
            if (rate > 0) {
                fpsConfig.deviceRefreshRateInMs = 1000 / display.getRefreshRate();
            }
            fpsConfig.refreshRate = display.getRefreshRate();
        }
    }

    public void stop() {
        if (fpsFrameCallback != null) {
            fpsFrameCallback.setEnabled(false);
            // A threshold of 1 sends any FpsState entries that are still buffered.
            fpsFrameCallback.postFpsData(1);
            fpsFrameCallback = null;
            fpsConfig = null;
        }
    }

    /**
     * After stop both static fields are null, so initResource rebuilds them here before the
     * callback is posted.
     */
    public void start(Context context) {
        if (context != null) {
            initResource(context);
            Choreographer.getInstance().postFrameCallback(fpsFrameCallback);
        }
    }

    /**
     * Replaces any earlier callback; it runs on every frame except the first of each sample.
     */
    public FrameRateBuilder addFrameDataCallback(IFrameDataCallback callback) {
        fpsConfig.frameDataCallback = callback;
        return this;
    }

}
