/*
 * Slides bottom panels in and out by their configured height and scales a view to fit above the
 * keyboard. showPanel and hidePanel drive the view's own ViewPropertyAnimator, so a later call's
 * setListener replaces the listener of an earlier one on the same panel. The scale from
 * animateKeyboardScale is kept in a static field shared by all callers and read back through
 * getScaleRatio.
 */
package com.jalnelix.android.lib.media.base.util;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.jalnelix.android.lib.media.base.R;

/**
 * 面板动画
 */
public class PanelAnimator {

    private static final int PANEL_ANIMATION_DURATION = 150;
    /**
     * Last ratio computed by animateKeyboardScale, 1.0 until that first runs; shared across all
     * views.
     */
    private static float scaleRatio = 1.0f;

    public static void animateKeyboardScale(final Context context, final View targetView, final View keyboardView) {
        if (context == null || targetView == null || keyboardView == null) return;

        // Waits 300 ms so the keyboard view has been laid out before its height is read.
        keyboardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scales the target to fit the space left above the keyboard: a 2000 px screen and
                // an 800 px keyboard leave 1200, and a 1500 px target gives 0.8. It also shifts
                // down by half the keyboard_height dimension, with zero duration so the change is
                // immediate.
                final float diff = ScreenUtils.getScreenHeight(context) - keyboardView.getHeight();
                scaleRatio = diff / targetView.getMeasuredHeight();
                targetView.getHeight();
                targetView.animate()
                        .scaleX(scaleRatio)
                        .scaleY(scaleRatio)
                        .translationY(context.getResources().getDimensionPixelSize(R.dimen.ugckit_keyboard_height) / 2)
                        .setDuration(0)
                        .start();
            }
        },300);
    }

    public static void showPanel(Context context, final View panel) {
        if (context == null || panel == null) {
            return;
        }
        int panelHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_beauty_setting_panel_height);
        panel.setVisibility(View.VISIBLE);
        // Starts one panel height below its resting spot and slides up to 0 over 150 ms.
        panel.setTranslationY(panelHeight);
        panel.animate().translationY(0)
                .setDuration(PANEL_ANIMATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // do nothing
                    }
                }).start();
    }

    public static void hidePanel(final Context context, final View panel, final PanelHiddenCallback callback) {
        if (context == null || panel == null) {
            return;
        }
        int panelHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_beauty_setting_panel_height);
        int imageEditBottomPanelHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_image_edit_bottom_panel_height);
        // Slides from rest down by the panel height. The panel is set to GONE and the callback
        // runs only when the animation ends, so a cancelled slide leaves the panel visible and
        // skips the callback.
        panel.setTranslationY(0);
        panel.animate().translationY(panelHeight)
                .setDuration(PANEL_ANIMATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panel.setVisibility(View.GONE);
                        if (callback != null) {
                            callback.onPanelHidden();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // do nothing
                    }
                }).start();
    }

    public static void resetPanelTranslation(View panel) {
        if (panel == null) {
            return;
        }
        // Returns the panel to rest over the same 150 ms without setting a listener of its own, so
        // a listener set earlier on this view's animator stays attached.
        panel.animate().translationY(0).setDuration(150).start();
    }


    /**
     * Notified once hidePanel's slide has ended and the panel has been set to GONE.
     */
    public interface PanelHiddenCallback {
        public void onPanelHidden();
    }

    public static float getScaleRatio() {
        return scaleRatio;
    }
}
