/*
 * Draws a floating button that rests small at a view edge, can be dragged, and on a tap grows into
 * a large centred panel whose child container fades in; a tap on the panel shrinks it back. All
 * geometry lives in a few fields (offset, scale, alpha) that applyTransform turns into a drawing
 * matrix and alpha values. Touches go through DragListener, which starts animations on
 * MoveAnimator; computeScroll advances them one step per frame and keeps posting invalidations
 * while anything moves. A delayed handler message dims the view after a period without touches.
 * layoutButton must run first, since it creates the animator and the touch listener.
 */
package com.jalnelix.autotrack.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.android.internal.util.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AssistiveTouch extends RelativeLayout {
    /**
     * Edge margin in dp, multiplied by density wherever it is used; the same 2dp also serves as
     * the movement slop that turns a tap into a drag.
     */
    private static final float WINDOM_INSET = 2.0f;

    /**
     * Pixels per dp from the display metrics, set in layoutButton.
     */
    private float density;
    /**
     * Alpha of the whole view: animated toward 1 when shown and toward 0.3 when dimmed.
     */
    private float alpha = 1.0f;
    /**
     * Fade of the button drawables: 1 while the button is small and 0 when fully expanded.
     */
    private float drawableAlpha = 1.0f;
    /**
     * Kept equal to 1 - drawableAlpha, so the container fades in as the button drawables fade out.
     */
    private float childAlpha = 0.0f;
    private int width;
    private int height;

    /**
     * Side of the fully expanded button in pixels: the shorter view side minus 40dp.
     */
    private int buttonSize;
    /**
     * Scale at which buttonSize is drawn at 54dp; for a 1080x1920 view at density 3, buttonSize is
     * 960 and idleScale is 162/960 = 0.16875.
     */
    private float idleScale;

    /**
     * Top-left corner of the drawn, scaled button in view pixels; applyTransform translates the
     * drawables so that they start here.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Current drawing scale, between idleScale and 1; handleTouch compares it exactly against both
     * ends to pick the touch mode.
     */
    private float scale;

    private Matrix matrix = new Matrix();

    /**
     * Button layers drawn in list order, so later entries paint over earlier ones.
     */
    private ArrayList<ShapeDrawable> drawables = new ArrayList<>();

    private DragListener touchListener;
    private RelativeLayout container;
    private MoveAnimator animator;

    // Never executes; only references Predicate.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Runs the delayed dim message; it holds the view only through a weak reference, so a pending
     * message does not keep the view reachable.
     */
    private static class HideHandler extends Handler {
        private WeakReference<AssistiveTouch> touchRef;


        protected HideHandler(AssistiveTouch windom) {
            touchRef = new WeakReference<>(windom);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The reference may already be cleared, which isViewAlive treats as not alive.
            AssistiveTouch windom = touchRef.get();
            if (isViewAlive(windom)) {
                windom.animator.dim();
            }
        }

        /**
         * Dims only while the view's context is an Activity that is not finishing; any other context
         * skips the dim.
         */
        private boolean isViewAlive(View view) {
            if (view == null) {
                return false;
            } else {
                Context context = view.getContext();
                if (context instanceof Activity) {
                    return !((Activity) context).isFinishing();
                }
                return false;
            }
        }
    }

    /**
     * Holds three independent animations (alpha, snap, scale) that can run at once; each start
     * method sets its flag plus start and end values, and animateStep advances every active one by
     * the same elapsed time.
     */
    private class MoveAnimator {
        private boolean alphaAnimating = false;
        private boolean snapping = false;
        private boolean scaling = false;
        /**
         * True until the first frame of a run records a start time, so a run never applies the gap
         * since the previous run as elapsed time.
         */
        private boolean firstFrame = true;
        private long lastTime = 0;
        private float targetAlpha = 0.0f;
        private float snapStartX = 0.0f;
        private float snapStartY = 0.0f;
        private float snapEndX = 0.0f;
        private float snapEndY = 0.0f;
        private long snapDuration = 0;
        private long snapElapsed = 0;
        private float startScale = 0.0f;
        private float startOffsetX = 0.0f;
        private float startOffsetY = 0.0f;
        private float startAlpha = 0.0f;
        private float endScale = 0.0f;
        private float endOffsetX = 0.0f;
        private float endOffsetY = 0.0f;
        private float endAlpha = 0.0f;
        private long scaleDuration = 0;
        private long scaleElapsed = 0;
        /**
         * Edge position saved before expanding, so shrinkToEdge can return the button to the edge
         * it was nearest to.
         */
        private float edgeX = 0.0f;
        private float edgeY = 0.0f;

        private HideHandler handler = new HideHandler(AssistiveTouch.this);


        private void show() {
            // Message 0 is the only message sent; removing it here means each touch restarts the
            // wait before dimming.
            handler.removeMessages(0);
            alphaAnimating = true;
            targetAlpha = 1.0f;
            postInvalidate();
        }

        private void scheduleHide() {
            // 4160 ms after the last scheduling, the handler calls dim unless show removed the
            // message first.
            handler.sendEmptyMessageDelayed(0, 4160L);
        }

        private void dim() {
            alphaAnimating = true;
            targetAlpha = 0.3f;
            postInvalidate();
        }

        /**
         * Picks the nearest of the four edges by the gap between the scaled button and each view
         * side; a side edge wins only when strictly closer than both top and bottom, so ties go to
         * top or bottom. The other coordinate is clamped inside the 2dp margin.
         */
        private void snapToEdge() {
            snapping = true;
            snapStartX = offsetX;
            snapStartY = offsetY;
            float left = offsetX;
            float right = width - offsetX - buttonSize * scale;
            float top = offsetY;
            float bottom = height - offsetY - buttonSize * scale;
            float min = left < right ? left : right;
            // Example: in a 1080x1920 view, a 162px button at (500, 300) has gaps left 500, right
            // 418, top 300 and bottom 1458; 418 is not below 300, so it snaps to the top at y =
            // 2dp and keeps x = 500.
            if (min < (top < bottom ? top : bottom)) {
                if (left < right) {
                    snapEndX = (float) (density * WINDOM_INSET);
                    snapEndY = offsetY;
                    if (snapEndY < density * WINDOM_INSET) {
                        snapEndY = (float) (density * WINDOM_INSET);
                    }
                    if (snapEndY > height - density * WINDOM_INSET - buttonSize * scale) {
                        snapEndY = (float) (height - density * WINDOM_INSET - buttonSize * scale);
                    }
                } else {
                    snapEndX = (float) (width - density * WINDOM_INSET - buttonSize * scale);
                    snapEndY = offsetY;
                    if (snapEndY < density * WINDOM_INSET) {
                        snapEndY = (float) (density * WINDOM_INSET);
                    }
                    if (snapEndY > height - density * WINDOM_INSET - buttonSize * scale) {
                        snapEndY = (float) (height - density * WINDOM_INSET - buttonSize * scale);
                    }
                }
            } else {
                if (top < bottom) {
                    snapEndX = offsetX;
                    snapEndY = (float) (density * WINDOM_INSET);
                    if (snapEndX < density * WINDOM_INSET) {
                        snapEndX = (float) (density * WINDOM_INSET);
                    }
                    if (snapEndX > width - density * WINDOM_INSET - buttonSize * scale) {
                        snapEndX = (float) (width - density * WINDOM_INSET - buttonSize * scale);
                    }
                } else {
                    snapEndX = offsetX;
                    snapEndY = (float) (height - density * WINDOM_INSET - buttonSize * scale);
                    if (snapEndX < density * WINDOM_INSET) {
                        snapEndX = (float) (density * WINDOM_INSET);
                    }
                    if (snapEndX > width - density * WINDOM_INSET - buttonSize * scale) {
                        snapEndX = (float) (width - density * WINDOM_INSET - buttonSize * scale);
                    }
                }
            }
            // Duration grows with distance, at 500 ms per buttonSize of travel: moving 480px with
            // a 960px buttonSize takes 250 ms. Equal start and end points give 0, which
            // animateStep handles.
            snapDuration = (long) (500 * Math.sqrt(
                    (snapStartX - snapEndX) * (snapStartX - snapEndX) +
                            (snapStartY - snapEndY) * (snapStartY - snapEndY)) / buttonSize);
            snapElapsed = 0;
            postInvalidate();
        }

        /**
         * Stops a running snap at its last step, so a new drag starts from where the button is
         * shown.
         */
        private void cancelSnap() {
            snapping = false;
        }

        /**
         * The edge point is taken from the current position before growing, so it is the edge
         * nearest to where the tap happened.
         */
        private void expandToCenter() {
            computeEdgePoint();

            scaling = true;
            startScale = scale;
            startOffsetX = offsetX;
            startOffsetY = offsetY;
            startAlpha = drawableAlpha;
            endScale = 1.0f;
            // In portrait the end x is 20dp and y centres the panel; in landscape the roles swap.
            // Since buttonSize is the short side minus 40dp, 20dp also centres it on that axis. A
            // square view takes both centring branches.
            endOffsetX = (width < height ?
                    (float) (density * 20) :
                    (width - buttonSize) / 2);
            endOffsetY = (width > height ?
                    (float) (density * 20) :
                    (height - buttonSize) / 2);
            endAlpha = 0.0f;
            // 240 ms for the full idle-to-1 range, and proportionally less when starting part-way:
            // from a scale halfway between idleScale and 1 it is 120 ms.
            scaleDuration = (long) (240 * (endScale - startScale) /
                    (1.0f - idleScale));
            scaleElapsed = 0;
            postInvalidate();
        }

        /**
         * Uses the same nearest-edge choice and clamping as snapToEdge, but writes edgeX and edgeY
         * instead of starting a snap.
         */
        private void computeEdgePoint() {
            float left = offsetX;
            float right = width - offsetX - buttonSize * scale;
            float top = offsetY;
            float bottom = height - offsetY - buttonSize * scale;
            float min = left < right ? left : right;
            if (min < (top < bottom ? top : bottom)) {
                if (left < right) {
                    edgeX = (float) (density * WINDOM_INSET);
                    edgeY = offsetY;
                    if (edgeY < density * WINDOM_INSET) {
                        edgeY = (float) (density * WINDOM_INSET);
                    }
                    if (edgeY > height - density * WINDOM_INSET - buttonSize * scale) {
                        edgeY = (float) (height - density * WINDOM_INSET - buttonSize * scale);
                    }
                } else {
                    edgeX = (float) (width - density * WINDOM_INSET - buttonSize * scale);
                    edgeY = offsetY;
                    if (edgeY < density * WINDOM_INSET) {
                        edgeY = (float) (density * WINDOM_INSET);
                    }
                    if (edgeY > height - density * WINDOM_INSET - buttonSize * scale) {
                        edgeY = (float) (height - density * WINDOM_INSET - buttonSize * scale);
                    }
                }
            } else {
                if (top < bottom) {
                    edgeX = offsetX;
                    edgeY = (float) (density * WINDOM_INSET);
                    if (edgeX < density * WINDOM_INSET) {
                        edgeX = (float) (density * WINDOM_INSET);
                    }
                    if (edgeX > width - density * WINDOM_INSET - buttonSize * scale) {
                        edgeX = (float) (width - density * WINDOM_INSET - buttonSize * scale);
                    }
                } else {
                    edgeX = offsetX;
                    edgeY = (float) (height - density * WINDOM_INSET - buttonSize * scale);
                    if (edgeX < density * WINDOM_INSET) {
                        edgeX = (float) (density * WINDOM_INSET);
                    }
                    if (edgeX > width - density * WINDOM_INSET - buttonSize * scale) {
                        edgeX = (float) (width - density * WINDOM_INSET - buttonSize * scale);
                    }
                }
            }
        }

        /**
         * Reverses expandToCenter: scales back to idleScale at the saved edge point and returns
         * the drawables to full alpha, which fades the container out.
         */
        private void shrinkToEdge() {
            scaling = true;
            startScale = scale;
            startOffsetX = offsetX;
            startOffsetY = offsetY;
            startAlpha = drawableAlpha;
            endScale = idleScale;
            endOffsetX = edgeX;
            endOffsetY = edgeY;
            endAlpha = 1.0f;
            scaleDuration = (long) (240 * (startScale - endScale) /
                    (1.0f - idleScale));
            scaleElapsed = 0;
            postInvalidate();
        }

        /**
         * Returns whether another frame is needed. On the first frame of a run only the clock is
         * read; once all three flags are off it returns false and arms firstFrame for the next
         * run.
         */
        private boolean animateStep() {
            if (alphaAnimating || snapping || scaling) {
                if (firstFrame) {
                    firstFrame = false;
                    lastTime = AnimationUtils.currentAnimationTimeMillis();
                    return true;
                }
            } else {
                firstFrame = true;
                return false;
            }

            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            long elapsedTime = currentTime - lastTime;
            lastTime += elapsedTime;
            if (alphaAnimating) {
                if (alpha != targetAlpha) {
                    if (alpha < targetAlpha) {
                        // Alpha moves 1/180 per millisecond, so dimming from 1 to 0.3 takes about
                        // 126 ms; the clamp stops exactly on the target, which the equality test
                        // below needs to end the animation.
                        alpha += 1 / 180.0f * elapsedTime;
                        if (alpha > targetAlpha) {
                            alpha = targetAlpha;
                        }
                    } else {
                        alpha -= 1 / 180.0f * elapsedTime;
                        if (alpha < targetAlpha) {
                            alpha = targetAlpha;
                        }
                    }
                }
                if (alpha == targetAlpha) {
                    alphaAnimating = false;
                }
            }

            if (snapping) {
                snapElapsed += elapsedTime;
                float progress = snapElapsed / (float) snapDuration;
                // A zero duration would give NaN progress and never finish
                if (snapDuration == 0 || progress >= 1.0f) {
                    snapping = false;
                    progress = 1.0f;
                }
                // Cosine ease-in-out: progress 0 gives cos(pi)/2 + 0.5 = 0, progress 0.5 gives 0.5
                // and progress 1 gives 1, so motion starts and ends slowly.
                float interpolation =
                        (float) (Math.cos((progress + 1) *
                                Math.PI) / 2.0f) + 0.5f;
                offsetX = (snapStartX * (1 - interpolation) +
                        snapEndX * interpolation);
                offsetY = (snapStartY * (1 - interpolation) +
                        snapEndY * interpolation);
            }

            if (scaling) {
                scaleElapsed += elapsedTime;
                float progress = scaleElapsed / (float) scaleDuration;
                // At progress 1 the interpolation is 1, so scale ends equal to endScale and the
                // exact comparisons in handleTouch match again.
                if (progress >= 1.0f) {
                    scaling = false;
                    progress = 1.0f;
                }
                float interpolation =
                        (float) (Math.cos((progress + 1) * Math.PI) / 2.0f) +
                                0.5f;
                scale = (startScale * (1 - interpolation) + endScale *
                        interpolation);
                offsetX = (startOffsetX * (1 - interpolation) + endOffsetX *
                        interpolation);
                offsetY = (startOffsetY * (1 - interpolation) + endOffsetY *
                        interpolation);
                // The content cross-fade is compressed: when expanding it finishes in the first
                // fifth of progress (0.1 gives 0.5), and when shrinking it happens only in the
                // last fifth (0.9 gives 0.5), so the container shows for most of the scale change.
                float contentInterpolation = interpolation;
                if (endScale == 1.0f) {
                    if (progress * 5.0f < 1.0f) {
                        contentInterpolation = progress * 5.0f;
                    } else {
                        contentInterpolation = 1.0f;
                    }
                }
                if (endScale == idleScale) {
                    if (progress * 5.0f > 4.0f) {
                        contentInterpolation =
                                1.0f - (1.0f - progress) * 5.0f;
                    } else {
                        contentInterpolation = 0.0f;
                    }
                }
                drawableAlpha = (startAlpha * (1 - contentInterpolation) +
                        endAlpha * contentInterpolation);
                childAlpha = 1.0f - drawableAlpha;
            }

            // Also runs on the final step of each animation, so the end values get drawn.
            applyTransform();
            return true;
        }
    }

    /**
     * Routes each gesture by the exact scale: at idleScale the button is dragged or tapped, at 1 a
     * tap anywhere closes the panel, and during a scale animation or at any other scale the
     * gesture is dropped.
     */
    private class DragListener implements OnTouchListener {

        private boolean pressed = false;
        /**
         * False from a handled ACTION_DOWN until the gesture ends as a drag or is cancelled.
         */
        private boolean idle = true;
        /**
         * Stays true until the pointer moves more than 2dp from where it went down; decides on
         * ACTION_UP between a tap and the end of a drag.
         */
        private boolean tapCandidate = false;
        private float downRawX = 0.0f;
        private float downRawY = 0.0f;
        private float lastRawX = 0.0f;
        private float lastRawY = 0.0f;


        /**
         * Once a handler returns false, pressed stays false and the rest of that gesture is
         * ignored until the next ACTION_DOWN.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
            }

            if (pressed) {
                pressed = handleTouch(event);
            }

            return pressed;
        }

        private boolean handleTouch(MotionEvent event) {
            if (!animator.scaling) {
                if (scale == idleScale) {
                    return handleDrag(event);
                } else if (scale == 1.0f) {
                    return handleExpandedTouch(event);
                }
            }
            return false;
        }

        /**
         * An ACTION_DOWN outside the small button returns false, so the gesture is not consumed;
         * one on the button shows the view at full alpha and stops any snap, so the drag starts
         * from the current spot.
         */
        private boolean handleDrag(MotionEvent event) {
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (hitTest(event.getX(), event.getY())) {
                    idle = false;
                    tapCandidate = true;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    animator.show();
                    animator.cancelSnap();
                    result = true;
                }
            } else {
                // Events that arrive after this gesture has already ended its drag are consumed
                // without effect.
                if (idle) {
                    result = true;
                } else {
                    switch (event.getAction()) {
                        // A tap expands the button; a drag end, or below any other action such as
                        // a cancel, snaps it to the nearest edge and starts the dim timer.
                        case MotionEvent.ACTION_UP:
                            if (tapCandidate) {
                                animator.expandToCenter();
                            } else {
                                idle = true;
                                animator.scheduleHide();
                                animator.snapToEdge();
                            }
                            result = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (tapCandidate) {
                                double distance = Math.sqrt(
                                        (event.getRawX() - downRawX) *
                                                (event.getRawX() - downRawX) +
                                                (event.getRawY() - downRawY) *
                                                        (event.getRawY() -
                                                                downRawY));
                                if (distance > WINDOM_INSET * density) {
                                    tapCandidate = false;
                                }
                            }
                            // Moves by the raw screen delta since the last event, so the button
                            // follows the finger one-to-one.
                            float dx = event.getRawX() - lastRawX;
                            float dy = event.getRawY() - lastRawY;
                            offsetX += dx;
                            offsetY += dy;
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            applyTransform();
                            result = true;
                            break;
                        default:
                            idle = true;
                            animator.scheduleHide();
                            animator.snapToEdge();
                            result = true;
                            break;
                    }
                }
            }
            return result;
        }

        /**
         * Tests the view-local point against the button's current scaled square at offsetX and
         * offsetY.
         */
        private boolean hitTest(float x, float y) {
            return !(x < offsetX ||
                    x > offsetX + scale * buttonSize ||
                    y < offsetY ||
                    y > offsetY + scale * buttonSize);
        }

        /**
         * While expanded, every touch is consumed wherever it lands; a tap of at most 2dp movement
         * schedules the dim and shrinks back to the saved edge, while a drag changes nothing.
         */
        private boolean handleExpandedTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                idle = false;
                tapCandidate = true;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
            } else {
                if (!idle) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (tapCandidate) {
                                animator.scheduleHide();
                                animator.shrinkToEdge();
                            } else {
                                idle = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (tapCandidate) {
                                double distance = Math.sqrt(
                                        (event.getRawX() - downRawX) *
                                                (event.getRawX() - downRawX) +
                                                (event.getRawY() - downRawY) *
                                                        (event.getRawY() -
                                                                downRawY));
                                if (distance > WINDOM_INSET * density) {
                                    tapCandidate = false;
                                }
                            }
                            break;
                        default:
                            idle = true;
                            break;
                    }
                }
            }
            return true;
        }
    }

    public AssistiveTouch(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public AssistiveTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // A ViewGroup skips onDraw unless this flag is cleared, and onDraw is what paints the
        // button.
        setWillNotDraw(false);

        // The container is only created here; it is sized and added as a child in layoutButton.
        container = new RelativeLayout(getContext());

        getViewTreeObserver().addOnPreDrawListener(
                new AssistivePreDrawListener(this));
    }

    /**
     * Builds everything from the given size: density, buttonSize, idleScale, the drawables, the
     * container, the animator and the touch listener; touches are ignored and no animation runs
     * until it has been called. The button starts small at the top-left 2dp margin, and the dim
     * timer starts at once.
     */
    protected void layoutButton(int width, int height) {
        density = getContext().getResources().getDisplayMetrics().density;
        this.width = width;
        this.height = height;

        // Example: a 1080x1920 view at density 3 gives 1080 - 120 = 960.
        buttonSize = (int) (((width < height ? width : height) -
                40 * density));
        idleScale = (float) ((54 * density) / buttonSize);

        offsetX = (float) (2 * density);
        offsetY = (float) (2 * density);

        scale = idleScale;

        // The drawables and the container are placed at full size, centred in the view;
        // applyTransform then scales and moves the drawn button to offsetX and offsetY.
        int btnTop = (height - buttonSize) / 2;
        int btnLeft = (width - buttonSize) / 2;

        ShapeDrawable main = new ShapeDrawable(new RoundRectShape(
                new float[]{buttonSize / 6, buttonSize / 6, buttonSize / 6,
                        buttonSize / 6, buttonSize / 6, buttonSize / 6,
                        buttonSize / 6, buttonSize / 6}, null, null));
        main.getPaint().setColor(Color.rgb(20, 20, 20));
        main.setBounds(btnLeft,
                btnTop,
                btnLeft + buttonSize,
                btnTop + buttonSize);
        drawables.add(main);

        // The rings are inset by 2, 3 and 4 fifteenths of buttonSize and get lighter toward the
        // centre: 128, 192 and 256 px for a 960px button.
        int level = buttonSize / 15;
        ShapeDrawable aroundLevel = new ShapeDrawable(new OvalShape());
        aroundLevel.getPaint().setColor(Color.rgb(110, 110, 110));
        aroundLevel.setBounds(btnLeft + level * 2,
                btnTop + level * 2,
                btnLeft + buttonSize - level * 2,
                btnTop + buttonSize - level * 2);
        drawables.add(aroundLevel);

        ShapeDrawable levelAround2 = new ShapeDrawable(new OvalShape());
        levelAround2.getPaint().setColor(Color.rgb(170, 170, 170));
        levelAround2.setBounds(btnLeft + level * 3,
                btnTop + level * 3,
                btnLeft + buttonSize - level * 3,
                btnTop + buttonSize - level * 3);
        drawables.add(levelAround2);

        ShapeDrawable inner = new ShapeDrawable(new OvalShape());
        inner.getPaint().setColor(Color.rgb(255, 255, 255));
        inner.setBounds(btnLeft + level * 4,
                btnTop + level * 4,
                btnLeft + buttonSize - level * 4,
                btnTop + buttonSize - level * 4);
        drawables.add(inner);

        // The container covers the same bounds as the expanded button; as a child, its alpha and
        // visibility follow childAlpha.
        LayoutParams contentParams = new LayoutParams(buttonSize,
                buttonSize);
        contentParams.setMargins(btnLeft, btnTop, 0, 0);
        container.setLayoutParams(contentParams);
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(
                new float[]{buttonSize / 30, buttonSize / 30,
                        buttonSize / 30, buttonSize / 30, buttonSize / 30,
                        buttonSize / 30, buttonSize / 30, buttonSize / 30}, null, null));
        bg.getPaint().setColor(Color.rgb(20, 20, 20));
        bg.setBounds(0, 0, buttonSize, buttonSize);
        // 239 equals the drawables' full alpha, (int) (1 * 0.94 * 255).
        bg.getPaint().setAlpha(239);
        container.setBackgroundDrawable(bg);

        addView(container);

        animator = new MoveAnimator();
        animator.scheduleHide();

        touchListener = new DragListener();
        applyTransform();
    }

    /**
     * Scales about the origin, then translates so the drawable area's left edge, which lies at
     * scale * (width - buttonSize) / 2 after scaling, lands on offsetX, and likewise for y. With
     * scale 0.16875, width 1080 and buttonSize 960, x shifts by offsetX - 10.125.
     */
    private void applyTransform() {
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX - scale * (width - buttonSize) / 2.0f,
                offsetY - scale * (height - buttonSize) / 2.0f);

        // Each value here is written only when it differs, which avoids redundant work on every
        // animation frame.
        if (getAlpha() != alpha) {
            setAlpha(alpha);
        }

        for (int i = 0; i < drawables.size(); i++) {
            ShapeDrawable d = drawables.get(i);
            // The 0.94 factor caps the drawables at alpha 239 of 255.
            if (d.getPaint().getAlpha() !=
                    (int) (drawableAlpha * 0.94f * 255)) {
                d.getPaint().setAlpha((int) (drawableAlpha * 0.94f * 255));
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getAlpha() != childAlpha) {
                child.setAlpha(childAlpha);
            }
            // A fully transparent child is also made invisible, so it is not drawn while the
            // button is small.
            if (childAlpha == 0.0f) {
                if (child.getVisibility() != View.INVISIBLE) {
                    child.setVisibility(View.INVISIBLE);
                }
            } else {
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawables keep their full-size, centred bounds; the matrix maps them to the current
        // scale and offset.
        canvas.concat(matrix);
        for (ShapeDrawable drawable : drawables) {
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step that reports more work posts another
        // invalidation, which drives the next frame until all animations end. animator stays null
        // until layoutButton runs.
        if (animator != null &&
                animator.animateStep()) {
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layoutButton there is no listener, so touches are not consumed.
        return touchListener == null ? false :
                touchListener.onTouch(this, event);
    }
}
