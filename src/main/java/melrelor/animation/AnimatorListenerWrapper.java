/*
 * Forwards Animator lifecycle events to an AnimatorCallback. It adds the current reverse flag to
 * start and end events only; cancel and repeat pass just the animator. Callers set the direction
 * with setReverse, and each event reads the flag when it fires.
 */
package melrelor.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;

class AnimatorListenerWrapper implements Animator.AnimatorListener {

    private AnimatorSet animatorSet;
    private AnimatorCallback callback;
    /**
     * Starts false. Because start and end read it when they fire, changing it mid-run affects only
     * the events that come later.
     */
    private boolean reverse = false;

    public AnimatorListenerWrapper(AnimatorSet animatorSet, AnimatorCallback callback) {
        this.animatorSet = animatorSet;
        this.callback = callback;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean getReverse() {
        return reverse;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        callback.onAnimationStart(animation, reverse);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.onAnimationEnd(animation, reverse);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        callback.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        callback.onAnimationRepeat(animation);
    }
}
