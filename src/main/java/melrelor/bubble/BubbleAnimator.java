/*
 * Animates a top bar, a video view and a bubble view between an expanded and a collapsed layout,
 * using state 6 to decide whether the bubble takes part. expand and collapse both slide the top
 * bar, and for state 6 they also scale and move the video view and slide the bubble in or out. The
 * bubble layout sizes come from computeScale, which needs measured views and so runs once, 200 ms
 * after the first collapse with state 6. Its results are kept in fields for every later call.
 */
package melrelor.bubble;

import android.animation.Animator;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.video.R;

import melrelor.editor.VideoEditor2;

public class BubbleAnimator {

    /**
     * Length in milliseconds of every animation started here.
     */
    private final int animDuration = 300;
    private View topBar;
    private View videoView;
    private View bubbleView;

    private int bubbleHeight;
    private float baseScale;
    private float bubbleScale;
    private boolean initialized;

    public BubbleAnimator(View topBar, View videoView, View bubbleView) {
        this.topBar = topBar;
        this.videoView = videoView;
        this.bubbleView = bubbleView;
    }

    public void expand(int lastState){
        // Undoes what applyState did for state 6: the video view returns to its natural size and
        // position, and the bubble returns to translation 0.
        if (lastState == 6){
            videoView.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(animDuration).start();
            bubbleView.animate().translationY(0)
                    .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A view's animator keeps its listener for later animations, so this clears it
                    // once the slide ends.
                    bubbleView.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            })
                    .setDuration(animDuration).start();
        }
        // Starts the bar one measured height above its place so that it slides down into view.
        topBar.setTranslationY(-topBar.getMeasuredHeight());
        topBar.animate().translationY(0).setDuration(animDuration).start();
    }

    public void collapse(int lastState){
        // The bubble is hidden first and only made visible again in applyState for state 6.
        bubbleView.setVisibility(View.INVISIBLE);
        if (initialized || lastState != 6){
            // Scales are computed only on the first collapse with state 6, so other states never
            // wait the 200 ms.
            applyState(lastState);
        } else {
            // scales are computed once the views have been measured
            bubbleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    computeScale();
                    applyState(lastState);
                }
            },200);
        }
    }

    private void applyState(int lastState) {
        if (lastState == 6){
            bubbleView.setVisibility(View.VISIBLE);
            // The video view shrinks to bubbleScale and moves up by half the bubble height, using
            // integer division.
            videoView.animate().scaleX(bubbleScale).scaleY(bubbleScale)
                    .translationY(-bubbleHeight /2).setDuration(animDuration).start();
            // The bubble starts one bubble height below its place and slides up by that height,
            // ending at translation 0.
            bubbleView.setTranslationY(bubbleHeight);
            bubbleView.animate().translationYBy(-bubbleHeight).setDuration(animDuration).start();
        }
        topBar.animate().translationY(-topBar.getMeasuredHeight()).setDuration(animDuration).start();
    }

    private void computeScale(){
        bubbleHeight = videoView.getResources().getDimensionPixelSize(R.dimen.wdv_bubble_height);
        int videoHeight = videoView.getMeasuredHeight();
        int videoWidth = videoView.getMeasuredWidth();
        int h = VideoEditor2.getInstance().getPreviewHeight();
        float w = VideoEditor2.getInstance().getPreviewWidth();
        // baseScale fits the preview into the measured video view. For example, a 1080x1920 view
        // and a 720x1280 preview give min(1920/1280, 1080/720) = 1.5.
        baseScale = Math.min(videoHeight/((float)h),videoWidth/w);

        int availableHeight = videoView.getMeasuredHeight() - bubbleHeight;
        float screenWidth = ScreenUtils.getScreenWidth(bubbleView.getContext());
        // In that example, with a 400 px bubble, the fit is min(1080/1080, 1520/1920), so
        // bubbleScale is about 0.79.
        bubbleScale = Math.min(screenWidth/(w * baseScale), availableHeight/(h * baseScale));
        initialized = true;
    }

    /**
     * Stays 0 until computeScale has run.
     */
    public float getScale(){
        return  baseScale;
    }

}
