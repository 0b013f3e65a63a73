package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger scale and rotate of a picture, reported through ScaleListenerAdapter; the finger
 * arithmetic is StickerScaleDetector's.
 */
public class ScaleDetector {

    /**
     * Accepts every gesture and ignores its steps; onTransform follows each onScale with the
     * same step.
     */
    public static class ScaleListenerAdapter {

        public boolean onScaleBegin(ScaleDetector detector) {
            return true;
        }

        public void onScale(ScaleDetector detector) {
        }

        public void onTransform(ScaleDetector detector) {
        }

        public void onScaleEnd(ScaleDetector detector) {
        }
    }

    private final StickerScaleDetector detector;

    public ScaleDetector(Context context, final ScaleListenerAdapter listener) {
        detector = new StickerScaleDetector(context, new StickerScaleDetector.StickerScaleListener() {
            @Override
            public boolean onScaleBegin(StickerScaleDetector d) {
                return listener.onScaleBegin(ScaleDetector.this);
            }

            @Override
            public void onScale(StickerScaleDetector d) {
                listener.onScale(ScaleDetector.this);
            }

            @Override
            public void onMove(StickerScaleDetector d) {
                listener.onTransform(ScaleDetector.this);
            }

            @Override
            public void onScaleEnd(StickerScaleDetector d) {
                listener.onScaleEnd(ScaleDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    public float getRotationDelta() {
        return detector.getRotationDelta();
    }
}
