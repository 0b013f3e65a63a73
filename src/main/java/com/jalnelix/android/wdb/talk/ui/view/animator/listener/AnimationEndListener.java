package com.jalnelix.android.wdb.talk.ui.view.animator.listener;

/**
 * Told when a ViewAnimator run has ended.
 */
public interface AnimationEndListener {
    void onAnimationEnd();
}
