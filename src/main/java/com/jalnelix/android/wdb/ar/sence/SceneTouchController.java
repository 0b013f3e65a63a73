/*
 * Turns raw touch events into a scene transform of scale, yaw, pitch and translation. One finger
 * drags, and two fingers pinch to scale or, when the finger spacing barely changes, rotate.
 * onTouchEvent accumulates values in fields, and applyTransform copies them into a TransformState.
 * setViewportSize should be called first, because rotation and translation are divided by the
 * viewport size.
 */
package com.jalnelix.android.wdb.ar.sence;

import android.view.MotionEvent;

import androidx.core.math.MathUtils;

class SceneTouchController {
    private float scale = 1f,
            pitch, yaw, translateX, translateY;
    private float maxScale = 5f, minScale= 0.1f,
            defaultScale = 1;

    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch or rotate.
     */
    private int touchMode;

    private float initialOffset = -1;

    // 记录上次滑动的坐标
    private float lastX;
    private float lastY;
    /**
     * Finger spacing at the previous two-finger event; the scale is multiplied by the ratio of the
     * new spacing to this one.
     */
    private float lastSpan;
    /**
     * Primary pointer position at the previous two-finger event, used to derive rotation deltas.
     */
    private float downX, downY;

    private int viewWidth, viewHeight;

    public void setViewportSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下屏幕
                touchMode = 1;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指在屏幕上移动，改变图片的位置达到拖动效果
                if (touchMode == 1) {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (touchMode == 2) {
                    // The spacing change decides the gesture. For example, with scale 1 and
                    // lastSpan 200, a span of 220 gives scale 1.1, and its delta of 20 is not
                    // below 10, so no rotation is applied.
                    float delta = Math.abs(spanDistance(event) - lastSpan);
                    scale = scale * spanDistance(event) / lastSpan;
                    scale = MathUtils.clamp(scale, minScale, maxScale);
                    lastSpan = spanDistance(event);
                    if (delta < 10) {
                        final float deltaX = event.getX() - downX;
                        final float deltaY = event.getY() - downY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            // Horizontal motion wins and turns yaw, where half the viewport width
                            // equals 180 degrees; the single wrap step keeps small per-event steps
                            // roughly within plus or minus 360.
                            yaw += deltaX / viewWidth * 360;
                            if (yaw > 360) {
                                yaw -= 360;
                            }
                            if (yaw < -360) {
                                yaw += 360;
                            }
                        } else {
                            pitch += deltaY / viewHeight * 360;
                            if (pitch > 360) {
                                pitch -= 360;
                            }
                            if (pitch < -360) {
                                pitch += 360;
                            }
                        }
                    }
                    // Updated on every two-finger move, so rotation uses per-event deltas rather
                    // than the total since the second finger went down.
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
            // Lifting any finger ends the gesture, and later moves are ignored until the next
            // ACTION_DOWN or ACTION_POINTER_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // 手指离开屏幕
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当屏幕上已经有触点(手指)，再有一个触点压下屏幕
                touchMode = 2;
                // At least two pointers are down here, which spanDistance needs.
                this.lastSpan = spanDistance(event);
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
    }

    public void applyTransform(TransformState state) {
        state.scale = scale;
        state.yaw = yaw;
        state.pitch = pitch;
        // Pixels are normalised to viewport fractions, so dragging 540 px on a 1080 px wide view
        // gives 0.5. Y is negated so an upward finger motion becomes positive.
        state.translateX = translateX / viewWidth;
        state.translateY = -translateY / viewHeight;
    }

    private float spanDistance(MotionEvent event) {
        // Only pointer indexes 0 and 1 are measured; any extra fingers are ignored.
        final float dx = event.getX(0) - event.getX(1);
        final float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

}
