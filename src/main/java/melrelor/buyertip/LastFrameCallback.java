/*
 * Wraps a Drawable.Callback and forwards every call to it. It also watches invalidations for the
 * moment an AnimationDrawable shows its last frame, then calls onLastFrameShown. It only works
 * when set as that drawable's callback.
 */
package melrelor.buyertip;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public abstract class LastFrameCallback implements Drawable.Callback {
    private Drawable lastFrame;
    private Drawable.Callback wrappedCallback;
    private boolean lastFrameShown = false;

    public LastFrameCallback(AnimationDrawable d, Drawable.Callback callback) {
        // The last frame is captured once here, so the animation must have at least one frame.
        lastFrame = d.getFrame(d.getNumberOfFrames() - 1);
        wrappedCallback = callback;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (wrappedCallback != null) {
            wrappedCallback.invalidateDrawable(who);
        }

        // The flag makes the hook fire at most once per instance, even if the animation loops.
        if (!lastFrameShown && lastFrame != null && lastFrame.equals(who.getCurrent())) {
            lastFrameShown = true;
            onLastFrameShown();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (wrappedCallback != null) {
            wrappedCallback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (wrappedCallback != null) {
            wrappedCallback.unscheduleDrawable(who, what);
        }
    }

    public abstract void onLastFrameShown();
}
