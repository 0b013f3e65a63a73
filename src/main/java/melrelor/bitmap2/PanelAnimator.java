/*
 * Moves and scales an edit screen's image area around a keyboard, a bottom setting panel and a
 * title bar, using each view's ViewPropertyAnimator. scaleForKeyboard and resetScale apply their
 * values instantly after a delay, while the panel and title methods animate over ANIM_DURATION.
 * currentScale is static state shared by all callers. Only scaleForKeyboard writes it, so getScale
 * still returns the keyboard scale after resetScale or the panel methods have changed the view.
 */
package melrelor.bitmap2;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.imagebox.R;

public class PanelAnimator {

    private static final int ANIM_DURATION = 150;
    private static float currentScale = 1f;

    public static void scaleForKeyboard(final Context context, final View imageLayout, final View divider) {
        if (context == null || imageLayout == null || divider == null) {
            return;
        }
        // Sizes are read inside the runnable, 300 ms after the call, not at call time.
        divider.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fits the layout into the screen height left beside the divider. For example,
                // screen 2000, divider 800 and layout 1600 give 0.75. A layout not yet measured
                // has height 0, which gives an infinite or NaN scale.
                currentScale = (float) (ScreenUtils.getScreenHeight(context) - divider.getHeight()) / imageLayout.getMeasuredHeight();
                int tuneHeight = context.getResources().getDimensionPixelSize(R.dimen.ugckit_keyboard_height);
                // Integer division happens before the float conversion, so an odd dimension such
                // as 601 gives 300.
                float translationY = tuneHeight / 2;
                // Duration 0 applies the values at once instead of animating.
                imageLayout
                        .animate()
                        .scaleX(currentScale)
                        .scaleY(currentScale)
                        .translationY(translationY)
                        .setDuration(0)
                        .start();
            }
        }, 300);
    }

    public static void resetScale(final Context context, final View imageLayout) {
        if (context == null || imageLayout == null) {
            return;
        }
        // Restores scale and translation after 200 ms with no animation, and leaves currentScale
        // as it was.
        imageLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageLayout
                        .animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .setDuration(0)
                        .start();
            }
        }, 200);
    }

    public static void showPanel(final Context context, final View imageLayout, final View beautySettingLayout) {
        if (context == null || imageLayout == null || beautySettingLayout == null) {
            return;
        }
        int oldHeight = ScreenUtils.getScreenHeight(context);
        int newHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_beauty_setting_panel_height);
        int textHeight = context.getResources().getDimensionPixelSize(
                R.dimen.wdv_image_edit_bottom_panel_height);

        // Shrinks the layout so it fits in the screen height minus the panel height. translationY
        // 0 cancels any keyboard offset.
        float scale = (float) (oldHeight - newHeight) / imageLayout.getMeasuredHeight();

        imageLayout
                .animate()
                .scaleX(scale)
                .scaleY(scale)
                .translationY(0f)
                .setDuration(ANIM_DURATION)
                .start();
        beautySettingLayout.setVisibility(View.VISIBLE);
        // The panel starts newHeight - textHeight below its resting place, for example 400 for a
        // 600 panel and a 200 bottom bar, then slides to 0.
        beautySettingLayout.setTranslationY(newHeight - textHeight);
        // setListener replaces the listener that hidePanel left on this view's animator. A
        // ViewPropertyAnimator keeps its listener across animations, so without this the GONE from
        // hidePanel would also run when this slide ends.
        beautySettingLayout
                .animate()
                .translationY(0)
                .setDuration(ANIM_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        beautySettingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public static void hidePanel(final Context context, final View imageLayout, final View beautySettingLayout) {
        if (context == null || imageLayout == null || beautySettingLayout == null) {
            return;
        }
        int newHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_beauty_setting_panel_height);
        int textHeight = context.getResources().getDimensionPixelSize(R.dimen.wdv_image_edit_bottom_panel_height);
        imageLayout
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationY(0f)
                .setDuration(ANIM_DURATION)
                .start();
        // Starts from the resting place and slides down by the full panel height.
        beautySettingLayout.setTranslationY(0);
        beautySettingLayout
                .animate()
                .translationY(newHeight)
                .setDuration(ANIM_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the panel and resets its translation to 0, so the next showPanel
                        // sets its start offset from a clean state.
                        beautySettingLayout.setVisibility(View.GONE);
                        beautySettingLayout.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }


    public static void slideUp(View titleLayout){
        if(titleLayout == null){
            return;
        }
        // Moves the title up by its own measured height, out of view at the top; slideDown returns
        // it to 0.
        titleLayout.animate().translationY(-titleLayout.getMeasuredHeight()).setDuration(ANIM_DURATION).start();
    }

    public static void slideDown(View titleLayout){
        if(titleLayout == null){
            return;
        }
        titleLayout.animate().translationY(0).setDuration(ANIM_DURATION).start();
    }

    public static float getScale() {
        return currentScale;
    }
}
