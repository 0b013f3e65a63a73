package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger gesture on a sticker or picture: each move reports the change of finger distance as
 * a scale factor and the change of the finger line's angle in degrees, both relative to the
 * previous event.
 */
public class StickerScaleDetector {

    public interface StickerScaleListener {

        boolean onScaleBegin(StickerScaleDetector detector);

        void onScale(StickerScaleDetector detector);

        void onMove(StickerScaleDetector detector);

        void onScaleEnd(StickerScaleDetector detector);
    }

    /**
     * Accepts every gesture and ignores its steps; override the steps that matter.
     */
    public static class StickerScaleAdapter implements StickerScaleListener {

        @Override
        public boolean onScaleBegin(StickerScaleDetector detector) {
            return true;
        }

        @Override
        public void onScale(StickerScaleDetector detector) {
        }

        @Override
        public void onMove(StickerScaleDetector detector) {
        }

        @Override
        public void onScaleEnd(StickerScaleDetector detector) {
        }
    }

    private final StickerScaleListener listener;
    private boolean inProgress;
    private float prevSpan;
    private float prevAngle;
    private float scaleFactor = 1f;
    private float rotationDelta;

    public StickerScaleDetector(Context context, StickerScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true while a two-finger gesture is running, so the caller consumes the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            return end();
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (!inProgress || action == MotionEvent.ACTION_POINTER_DOWN) {
            scaleFactor = 1f;
            rotationDelta = 0f;
            remember(span, angle);
            if (!inProgress) {
                inProgress = listener.onScaleBegin(this);
            }
            return inProgress;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            scaleFactor = prevSpan > 0f ? span / prevSpan : 1f;
            float delta = angle - prevAngle;
            // Crossing the -180/180 seam is a small turn, not almost a full one.
            if (delta > 180f) {
                delta -= 360f;
            } else if (delta < -180f) {
                delta += 360f;
            }
            rotationDelta = delta;
            remember(span, angle);
            listener.onScale(this);
            listener.onMove(this);
        }
        return true;
    }

    private boolean end() {
        if (!inProgress) {
            return false;
        }
        inProgress = false;
        listener.onScaleEnd(this);
        return true;
    }

    private void remember(float span, float angle) {
        prevSpan = span;
        prevAngle = angle;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }
}
