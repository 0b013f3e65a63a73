package melrelor.animation;

import android.animation.Animator;

/**
 * Receives the events of an AnimatorSetPlayer run, with start and end told whether the run was the
 * reverse one. Every event is optional: subclasses override those they need.
 */
public abstract class AnimatorCallback {

    public void onAnimationStart(Animator animation, boolean isReverse) {
    }

    public void onAnimationEnd(Animator animation, boolean isReverse) {
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
