/*
 * Hides a LinearLayout child of a CoordinatorLayout by sliding it down past the parent's bottom
 * edge and fading it out when vertical nested scrolling or flinging moves forward, and brings it
 * back when the movement reverses. The slide distance is measured once, when the first vertical
 * nested scroll starts. The animating flag is set and cleared by the animation listeners and
 * blocks new hide or show requests while one is running. A cancelled hide starts a show, and a
 * cancelled show starts a hide.
 */
package com.fenvolin.qualator.buyer.behavior;

import android.animation.Animator;
import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class HomeGroupMsgBehavior extends CoordinatorLayout.Behavior{

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Only the listeners change this: true from animation start to animation end, so scroll and
     * fling events that arrive in between are ignored.
     */
    private boolean animating;
    /**
     * The distance from the child's top to the parent's bottom, e.g. parent height 1920 and child
     * y 1800 give 120, which moves the child just below the visible area; it stays 0 until
     * measured.
     */
    private float translationOffset;

    public HomeGroupMsgBehavior() {
    }

    public HomeGroupMsgBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes){
        // The cast means this behavior can only be attached to a LinearLayout child.
        return shouldStartNestedScroll(coordinatorLayout, (LinearLayout) child, directTargetChild, target, nestedScrollAxes);
    }

    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                             View directTargetChild, View target, int nestedScrollAxes) {
        if(child.getVisibility() == View.VISIBLE){
            // The offset is measured only while it is still 0 and the child is visible, so later
            // scrolls reuse the first value even if the layout changes.
            if(translationOffset == 0.0f){
                translationOffset = coordinatorLayout.getHeight() - child.getY();
            }
        }
        // Accepting only vertical scrolls means the pre-scroll and pre-fling callbacks below run
        // only for vertical gestures.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed){
        handleNestedPreScroll(coordinatorLayout, (LinearLayout) child, target, dx, dy, consumed);
    }

    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                      View target, int dx, int dy, int[] consumed) {
        // dy of 0 also counts as forward movement, so a zero pre-scroll hides the child as well.
        // consumed is never written, so the target scrolls by the full amount.
        if (dy >= 0 && !animating) { // scrolling down
            hideView(child);
        } else if (dy < 0 && !animating) { // scrolling up
            showView(child);
        }
    }


    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY){
        return handleNestedPreFling(coordinatorLayout, (LinearLayout) child, target, velocityX, velocityY);
    }

    public boolean handleNestedPreFling(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                        View target, float velocityX, float velocityY) {
        if(velocityY >= 0 && !animating){
            hideView(child);
        }else if(velocityY < 0 && !animating){
            showView(child);
        }
        // The base result is returned, so the fling is not consumed here and the scrolling target
        // still flings.
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    private void hideView(final View view){
        // Once the alpha is 0, repeated hide requests do nothing.
        if(view.getAlpha() != 0.0f){
            ViewPropertyAnimator animator = view.animate().translationY(translationOffset)
                    .alpha(0.0f).setInterpolator(interpolator).setDuration(200L);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                        animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The child stays clickable during the hide animation and becomes unclickable
                    // only after it ends; showView makes it clickable again as soon as its
                    // animation starts.
                    view.setClickable(false);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled hide reverses to showing.
                    showView(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }
    }

    private void showView(final View view){
        // Once the alpha is 1, repeated show requests do nothing.
        if(view.getAlpha() != 1.0f){
            ViewPropertyAnimator animator = view.animate().translationY(0.0f)
                    .alpha(1.0f).setInterpolator(interpolator).setDuration(200L);

            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setClickable(true);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled show reverses to hiding.
                    hideView(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

}
