package com.jalnelix.android.wdb.talk.ui.view.animator;

/**
 * Callbacks of a ViewAnimator run.
 */
public class AnimationListener {

    public interface AnimationStartListener {
        void onStart();
    }

    public interface AnimationEndListener {
        void onStop();
    }
}
