/*
 * Animates the switch between the normal editing layout and the effect panel. On show, the video
 * content shrinks and moves up, the panel slides in from below and the header slides up out of
 * view; hideEffectPanel reverses each move. Sizes come from measured views and the editor's
 * preview size. They are measured once, on the first show after a 200 ms delay, and then kept
 * behind the ready flag. Every move is relative (translationYBy), so show and hide have to be
 * called in turn.
 */
package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.animation.Animator;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;

import melrelor.editor.VideoEditor2;

public class EffectPanelAnimator {

    private View headerView;
    private View contentView;
    private View panelView;
    private View footerView;
    /**
     * Milliseconds, shared by every animation so the content, panel and header move together.
     */
    private final int animationDuration = 300;
    private int panelHeight;
    private boolean ready;
    /**
     * Vertical shift of the content: upward on show, back down on hide. It stays 0 until
     * measureLayout runs.
     */
    private int translationOffset = 0;
    private float scale;
    private float targetScale;

    public EffectPanelAnimator(View headerView, View fakeContentView, View effectPanel, View footerView){
        this.headerView = headerView;
        this.contentView = fakeContentView;
        this.panelView = effectPanel;
        this.footerView = footerView;
    }

    public void hideEffectPanel(){
        if(panelView == null){
            return;
        }
        contentView.animate()
                .scaleX(1)
                .scaleY(1)
                .translationYBy(translationOffset)
                .setDuration(animationDuration)
                .start();
        
        panelView.animate().translationYBy(panelHeight).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the listener from the panel's shared ViewPropertyAnimator so it does not
                // stay attached for later animations.
                panelView.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(animationDuration).start();
        // The header is placed one height above its rest position and slid down into place,
        // undoing the upward move made in animateIn.
        headerView.setTranslationY(-headerView.getMeasuredHeight());
        headerView.animate().translationYBy(headerView.getMeasuredHeight()).setDuration(animationDuration).start();
    }

    public void showEffectPanel(){
        // The panel stays invisible until animateIn has set its offscreen starting offset, so it
        // does not flash at its final position.
        panelView.setVisibility(View.INVISIBLE);
        if(!ready){
            // Only the first show waits 200 ms, so the views have measured sizes to read.
            panelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    measureLayout();
                    animateIn();
                }
            }, 200);
        }else {
            animateIn();
        }
    }
    
    private void animateIn(){
        panelView.setVisibility(View.VISIBLE);
        contentView.animate()
                .scaleX(targetScale)
                .scaleY(targetScale)
                .translationYBy(-translationOffset)
                .setDuration(animationDuration)
                .start();
        // The panel starts one panel height below its rest position and slides up into it.
        panelView.setTranslationY(panelHeight);
        panelView.animate().translationYBy(-panelHeight).setDuration(animationDuration).start();
        headerView.animate().translationYBy(-headerView.getMeasuredHeight()).setDuration(animationDuration).start();
    }

    /**
     * Fits the preview into the space left above the panel. Example: content 1080x1920, preview
     * 720x1280, panel 800, footer 200. scale = min(1920/1280, 1080/720) = 1.5. The first
     * translationOffset, 600, leaves 1320 px of height, so targetScale = min(1080/(720*1.5),
     * 1320/(1280*1.5)) = min(1, 0.6875) = 0.6875. Scaling about the view's center leaves (1920 -
     * 1320)/2 = 300 px above the content, so translationOffset becomes 300, and moving up by it
     * puts the shrunk content at the top.
     */
    private void measureLayout(){
        panelHeight = panelView.getMeasuredHeight();
        int footerHeight = footerView.getMeasuredHeight();
        translationOffset = panelHeight - footerHeight;
        int videoHeight = contentView.getMeasuredHeight();
        int videoWidth = contentView.getMeasuredWidth();
        int mo = VideoEditor2.getInstance().getPreviewHeight();
        float zi = VideoEditor2.getInstance().getPreviewWidth();
        float scale1 = (float) videoHeight / (float) mo;
        float scale2 = videoWidth / zi;
        scale = Math.min(scale1, scale2);

        int contentViewHeight = contentView.getMeasuredHeight() - translationOffset;
        int contentViewWidth = ScreenUtils.getScreenWidth(panelView.getContext());
        float scaleContentView1 = contentViewWidth / (zi * scale);
        float scaleContentView2 = contentViewHeight / (mo *scale);
        targetScale = Math.min(scaleContentView1, scaleContentView2);

        translationOffset = (int)((videoHeight - videoHeight * targetScale)/2);
        ready = true;
    }

    /**
     * Ratio of the content view to the preview size, as fitted in measureLayout. It is 0 until the
     * first show has measured.
     */
    public float getScale(){
        return scale;
    }
}
