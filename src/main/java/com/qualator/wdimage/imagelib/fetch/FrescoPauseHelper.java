/*
 * Pauses Fresco's global image pipeline while the bound view is flinging fast, and resumes it
 * otherwise. Scroll-state changes, scroll deltas and window attach/detach events each lead to
 * resumeOrPause. That method recomputes the wanted pipeline state from the current scroll state,
 * the last measured velocity and whether the view is attached. The RecyclerView subclass wires
 * these events up with listeners it registers in its constructor; for other view types, something
 * must call the protected hooks. The pipeline is process-wide, so one helper's decision affects
 * image loading for every view.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.os.SystemClock;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

public class FrescoPauseHelper<T extends View> {

    /**
     * The helper's own scroll-state codes. The RecyclerView subclass maps RecyclerView states onto
     * them through a switch, so any other incoming state value is ignored.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final T bindView;
    /**
     * Speed threshold in scroll units per millisecond, since velocity is a scroll delta divided by
     * elapsed uptime milliseconds. A pause needs at least one axis to exceed it strictly.
     */
    private float resumeMinVelocity;

    private int state = SCROLL_STATE_IDLE;
    private float velocityY;
    private float velocityX;
    /**
     * Uptime of the previous settling measurement. It is reset when SETTLING begins, so the first
     * velocity covers the time since the fling started.
     */
    private long lastComputeTime;

    public FrescoPauseHelper(T view) {
        bindView = view;
        resumeMinVelocity = 1;
    }

    public static class RecycleViewHelper extends FrescoPauseHelper<RecyclerView> {


        public RecycleViewHelper(RecyclerView bindView) {
            super(bindView);
            bindView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onAttachToWindow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onDetachFromWindow();
                }
            });

            bindView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            onStateChange(FrescoPauseHelper.SCROLL_STATE_IDLE);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            onStateChange(FrescoPauseHelper.SCROLL_STATE_DRAGGING);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            onStateChange(FrescoPauseHelper.SCROLL_STATE_SETTLING);
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    onScroll(dx, dy);
                }
            });
        }
    }


    public float getResumeMinVelocity() {
        return resumeMinVelocity;
    }

    public void setResumeMinVelocity(float resumeMinVelocity) {
        this.resumeMinVelocity = resumeMinVelocity;
    }

    protected void onStateChange(int newState) {
        state = newState;
        // Entering SETTLING starts the timing window that onScroll measures from.
        if (state == SCROLL_STATE_SETTLING) {
            lastComputeTime = SystemClock.uptimeMillis();
        }
        resumeOrPause();
    }

    protected void onScroll(int dx, int dy) {
        // Velocity is measured only while settling. In other states the stored values stay as they
        // were, and resumeOrPause ignores them outside SETTLING.
        if (state == SCROLL_STATE_SETTLING) {
            long time = SystemClock.uptimeMillis();
            long dt = time - lastComputeTime;
            // This amounts to lastComputeTime = time, so the next delta is measured from this
            // callback. Example: dy = 30 over dt = 10 ms gives velocityY = 3, which exceeds the
            // default threshold of 1 and pauses the pipeline.
            lastComputeTime += dt;
            velocityX = dx * 1f / dt;
            velocityY = dy * 1f / dt;
        }
        resumeOrPause();
    }

    protected void onAttachToWindow() {
        resumeOrPause();
    }

    protected void onDetachFromWindow() {
        resumeOrPause();
    }

    /**
     * Reads the pipeline's current paused flag and calls pause() or resume() only when the wanted
     * state differs. Repeated calls during a fling therefore do not toggle it again.
     */
    protected void resumeOrPause() {
        boolean isPause = Fresco.getImagePipeline().isPaused();
        boolean needPause;
        // Outside SETTLING, or while the view is detached, the wanted state is resumed, so a
        // detach during a fling lets loading continue.
        if (state == SCROLL_STATE_SETTLING && ViewCompat.isAttachedToWindow(bindView)) {
            needPause = ((velocityX < 0 ? -velocityX : velocityX) > resumeMinVelocity)
                    || ((velocityY < 0 ? -velocityY : velocityY) > resumeMinVelocity);
        } else {
            needPause = false;
        }

        if (needPause != isPause) {
            if (needPause) {
                Fresco.getImagePipeline().pause();
            } else {
                Fresco.getImagePipeline().resume();
            }
        }
    }
}
