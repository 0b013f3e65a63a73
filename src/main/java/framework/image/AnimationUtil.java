/*
 * Static helpers that resize, shift and slide views with the view property animator to make room
 * for the soft keyboard or a bottom panel. The keyboard pair runs after a posted delay and applies
 * its changes instantly, and the fit stores its scale in static state that getCurrentScale reads.
 * The panel pair animates over ANIMATION_DURATION: show shrinks the target and slides the panel
 * up, and hide restores the target and slides the panel out before hiding it.
 */
package framework.image;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.imagebox.R;

public class AnimationUtil {
    /**
     * Milliseconds for the panel and slide animations; the keyboard fit and restore use zero
     * duration instead.
     */
    private static final int ANIMATION_DURATION = 150; // 动画时长
    /**
     * Last scale set by fitViewAboveKeyboard; restoreViewScale leaves it untouched.
     */
    private static float currentScale = 1f;

    public static void fitViewAboveKeyboard(Context context, View targetView, View decorView) {
        if (context == null || targetView == null || decorView == null) {
            return;
        }
        // Waits 300 ms before reading sizes, so the heights are those after that delay rather than
        // at call time.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {

                int screenHeight = ScreenUtils.getScreenHeight(context);
                int remainHeight = screenHeight - decorView.getHeight();
                int height = targetView.getMeasuredHeight();
                // E.g. screen 2000, decor 1200 and target 1000 give remainHeight 800 and scale
                // 0.8; a zero measured height gives a non-finite scale.
                float scale = (float)remainHeight / (float) height;
                currentScale = scale;
                int leftOffset = targetView.getHeight();
                // Shifts down by half the keyboard height dimension, with zero duration so the
                // view jumps there.
                targetView.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .translationY(context.getResources().getDimensionPixelSize(R.dimen.ugckit_keyboard_height) / 2)
                        .setDuration(0)
                        .start();
            }
        }, 300);
    }

    public static void restoreViewScale(Context context, View targetView) {
        if (context == null || targetView == null) {
            return;
        }
        // Undoes fitViewAboveKeyboard instantly after 200 ms, posted on the target itself.
        targetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                targetView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0)
                        .setDuration(0)
                        .start();
            }
        }, 200);
    }

    public static void showBottomPanel(Context context, View targetView, final View bottomPanel) {
        if (context == null || targetView == null || bottomPanel == null) {
            return;
        }

        int screenHeight = ScreenUtils.getScreenHeight(context);
        int panelHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_beauty_setting_panel_height);
        int tabHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_image_edit_bottom_panel_height);
        int remainHeight = screenHeight - panelHeight;
        int height = targetView.getMeasuredHeight();
        // Fits the target's height above the panel: screen 1600, panel 400 and measured height
        // 1500 give scale 0.8.
        float scale = (float) remainHeight / height;

        int targetWidth = targetView.getHeight();

        targetView.animate()
                .scaleX(scale)
                .scaleY(scale)
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .start();

        bottomPanel.setVisibility(View.VISIBLE);
        // Starts panelHeight minus tabHeight below its place and slides up to zero; panel 400 and
        // tab 100 start it 300 pixels down.
        bottomPanel.setTranslationY(panelHeight - tabHeight);
        bottomPanel.animate()
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                }).start();
    }

    public static void hideBottomPanel(Context context, View targetView, final View bottomPanel) {
        if (context == null || targetView == null || bottomPanel == null) {
            return;
        }

        int panelHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_beauty_setting_panel_height);
        int tabHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_image_edit_bottom_panel_height);

        targetView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .start();

        // Reset first so the slide-out always starts from the laid-out position.
        bottomPanel.setTranslationY(0);
        bottomPanel.animate()
                .translationY(panelHeight)
                .setDuration(ANIMATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Translation is cleared after hiding so the next show starts from a known
                        // offset.
                        bottomPanel.setVisibility(View.GONE);
                        bottomPanel.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                }).start();
    }

    /**
     * 上移View
     */
    public static void slideViewUp(View view) {
        if (view == null) {
            return;
        }
        int height = view.getMeasuredHeight();
        // Lifts the view by exactly its measured height; slideViewDown undoes it.
        view.animate()
            .translationY(-height)
            .setDuration(ANIMATION_DURATION)
            .start();
    }

    /**
     * 下移View
     */
    public static void slideViewDown(View view) {
        if (view == null) {
            return;
        }
        view.animate()
            .translationY(0)
            .setDuration(ANIMATION_DURATION)
            .start();
    }

    /**
     * Returns 1 until fitViewAboveKeyboard has run.
     */
    public static float getCurrentScale() {
        return currentScale;
    }
}
