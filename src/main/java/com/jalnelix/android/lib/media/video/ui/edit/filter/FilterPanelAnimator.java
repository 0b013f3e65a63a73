/*
 * Slides a filter panel in from below and back out, and shrinks a FilterAnimationSwitchView while
 * the panel is shown if the preview's shape leaves little free room. show makes the panel
 * INVISIBLE and waits 80 ms on its first call only, then slideIn records the switch view's height
 * once and animates the panel in. hide slides the panel out by its own height and restores the
 * recorded height. Both paths check needsTopOffset when the animation ends.
 */
package com.jalnelix.android.lib.media.video.ui.edit.filter;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;

import melrelor.editor.VideoEditor2;

public class FilterPanelAnimator {

    public interface Callback2 {

        void onComplete();
    }

    private View panelView;

    private FilterAnimationSwitchView switchView;

    private final int animationDuration = 300;

    /**
     * Set when the first delayed show runs, so every later show slides in at once.
     */
    private boolean delayPassed;

    /**
     * Switch view height captured on the first slideIn; -1 means it has not been captured yet.
     */
    private int switchViewHeight = -1;

    public FilterPanelAnimator(View panelView, FilterAnimationSwitchView switchView) {
        this.panelView = panelView;
        this.switchView = switchView;
    }

    public void hide() {

        final int panelHeight = panelView.getMeasuredHeight();

        panelView.clearAnimation();

        // The move is relative to the current translation, so after a slideIn that ended at 0 the
        // panel ends one full height below its shown spot.
        panelView.animate().translationYBy(panelHeight)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        panelView.animate().setListener(null);
                        panelView.setVisibility(View.GONE);

                        if (needsTopOffset()) {
                            switchView.setRootViewHeight(switchViewHeight);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        panelView.animate().setListener(null);

                        panelView.setVisibility(View.GONE);

                        // Unlike the end path, a cancelled hide restores the recorded height
                        // without checking needsTopOffset.
                        switchView.setRootViewHeight(switchViewHeight);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).setDuration(animationDuration).start();

    }

    public void show(final Callback2 callback) {
        // INVISIBLE keeps the panel in layout, so it is measured while still unseen.
        panelView.setVisibility(View.INVISIBLE);

        if (!delayPassed) {
            panelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayPassed = true;
                    slideIn(callback);
                }
            }, 80);
        } else {
            slideIn(callback);
        }

    }

    private void slideIn(final Callback2 callback) {

        final int panelHeight = panelView.getMeasuredHeight();

        if (switchViewHeight < 0) {
            switchViewHeight = switchView.getMeasuredHeight();
        }

        panelView.clearAnimation();

        panelView.setVisibility(View.VISIBLE);
        // Starting one full height below the layout position and animating by -panelHeight ends
        // the slide at a translation of 0.
        panelView.setTranslationY(panelHeight);

        panelView.animate()
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        if (callback != null) {
                            callback.onComplete();
                        }

                        // The switch view shrinks by the panel height, e.g. 1600 px recorded minus
                        // a 400 px panel gives 1200 px.
                        if (needsTopOffset()) {
                            switchView.setRootViewHeight(switchViewHeight - panelHeight);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .translationYBy(-panelHeight).setDuration(animationDuration).start();
    }

    /**
     * Compares how far the screen scales the preview horizontally and vertically. If either
     * preview side is 0, or the two scales are equal, it returns false; if the width scale is
     * larger, it returns true. Otherwise the preview height is scaled to the screen width: on a
     * 1080x1920 screen a 1080x1800 preview leaves 120 px, which is at most 200, so true, while
     * 1080x1080 leaves 840 px, so false.
     */
    private boolean needsTopOffset() {

        final int viewWidth = VideoEditor2.getInstance().getPreviewWidth();
        final int viewHeight = VideoEditor2.getInstance().getPreviewHeight();

        if (viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        final int windowWidth = ScreenUtils.getScreenWidth(panelView.getContext());
        final int windowHeight = ScreenUtils.getScreenHeight(panelView.getContext());

        final float widthScale = (float) windowWidth / viewWidth;
        final float heightScale = windowHeight / (float) viewHeight;

        if (widthScale == heightScale) {
            return false;
        }

        if (widthScale > heightScale) {
            return true;
        }

        final int viewHeightToWindowWidth = (int) (viewHeight * widthScale);

        if ((windowHeight - viewHeightToWindowWidth) <= 200) {
            return true;
        }

        return false;
    }
}
