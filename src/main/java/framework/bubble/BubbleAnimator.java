/*
 * Plays the bubble, content and panel view animations when the editor moves between states, with
 * state 6 getting extra handling. transitionTo hides the panel and, on the first state-6 call,
 * waits 200 ms so measureLayout can read measured sizes before applyState shrinks the content and
 * slides the panel up. onStateChanged animates the content and panel back to their rest positions
 * for state 6. For every state, transitionTo slides the bubble up out of view and onStateChanged
 * drops it back in.
 */
package framework.bubble;

import android.animation.Animator;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.video.R;

import framework.editor.VideoEditor;

/**
 * 气泡动画
 *
 */
public class BubbleAnimator {

  private final int ANIMATION_DURATION = 300;

  private View bubbleView;

  private View contentView;

  private View panelView;

  private int bubbleHeight;

  private float scale;
  private float targetScale;

  private boolean initialized;

  public BubbleAnimator(View bubbleView, View contentView, View panelView) {
    super();
    this.bubbleView = bubbleView;
    this.contentView = contentView;
    this.panelView = panelView;
  }

  public void onStateChanged(int state) {
    if (state == 6) {
      contentView.animate().scaleX(1).scaleY(1).translationY(0).setDuration(
          ANIMATION_DURATION).start();
      // The view's shared animator keeps its listener, so it is removed in onAnimationEnd to stop
      // it firing for later panel animations.
      panelView.animate().translationY(0).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          panelView.animate().setListener(null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      }).setDuration(ANIMATION_DURATION).start();
    }
    // Starts the bubble one measured height above its rest position so it can slide down to zero.
    bubbleView.setTranslationY(-bubbleView.getMeasuredHeight());
    bubbleView.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
  }

  public void transitionTo(int state) {
    panelView.setVisibility(View.INVISIBLE);
    // measureLayout sets initialized, so the delayed measuring only happens until the first
    // state-6 transition has run.
    if (!initialized && state == 6) {
      // Wait for layout before measuring the first time
      panelView.postDelayed(new Runnable() {
        @Override
        public void run() {
          measureLayout();
          applyState(state);
        }
      }, 200);
    } else {
      applyState(state);
    }
  }

  private void applyState(int state) {
    if (state == 6) {
      panelView.setVisibility(View.VISIBLE);
      // Shrinks the content to targetScale and raises it by half the bubble height.
      contentView.animate().scaleX(targetScale).scaleY(targetScale).translationY(-bubbleHeight / 2).setDuration(
          ANIMATION_DURATION).start();

      // Places the panel one bubble height below its rest position, then slides it up by the same
      // amount back to zero.
      panelView.setTranslationY(bubbleHeight);
      panelView.animate().translationYBy(-bubbleHeight).setDuration(ANIMATION_DURATION).start();
    }
    bubbleView.animate().translationY(-bubbleView.getMeasuredHeight()).setDuration(
        ANIMATION_DURATION).start();
  }

  private void measureLayout() {
    bubbleHeight = contentView.getResources().getDimensionPixelSize(R.dimen.wdv_bubble_height);
    int contentHeight = contentView.getMeasuredHeight();
    int contentWidth = contentView.getMeasuredWidth();
    int videoHeight = VideoEditor.getInstance().getOutputHeight();
    float videoWidth = VideoEditor.getInstance().getOutputWidth();
    // Scale that fits the output video inside the content view; for example, a 1080×1200 content
    // view and a 1080×1920 video give min(1200/1920, 1080/1080) = 0.625.
    scale = Math.min(contentHeight / (videoHeight * 1.0f), contentWidth / (videoWidth * 1.0f));
    int selfHeight = contentView.getMeasuredHeight() - bubbleHeight;
    // With a 200 px bubble, a selfHeight of 1000 and a 1080 px screen, this gives min(1080/675,
    // 1000/1200) ≈ 0.833.
    targetScale = Math.min(ScreenUtils.getScreenWidth(panelView.getContext()) / (videoWidth * scale),
                           selfHeight / (videoHeight * scale));
    initialized = true;
  }

  public float getScale() {
    return scale;
  }
}
