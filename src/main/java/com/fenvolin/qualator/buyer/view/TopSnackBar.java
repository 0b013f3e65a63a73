/*
 * A warning strip that slides in at the top to say a host is an external site, then slides out on
 * its own. showWarning shows it at most once per instance: after 500 ms it slides down 44dp over
 * 500 ms. When that ends, startDelayedDismiss waits 7000 ms, slides the strip up while fading it
 * out, hides it and notifies the DismissListener set through setAnimationEnd. The strip starts
 * hidden and becomes visible only when the slide-in starts.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class TopSnackBar extends LinearLayout {

    private TextView warningText;
    /**
     * Set on the first non-empty host and never reset, so later calls do nothing.
     */
    private boolean warningShown = false;

    private DismissListener dismissListener;

    public TopSnackBar(@NonNull Context context) {
        super(context);
        init();
    }

    public TopSnackBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopSnackBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.parseColor("#FEF6ED"));
        inflate(getContext(), R.layout.wdb_webview_warning, this);

        warningText = findViewById(R.id.tv_webview_warning);
        // Hidden until the slide-in starts in showWarning.
        setVisibility(GONE);
    }

    public void showWarning(String host) {
        //只弹出一次
        if (!warningShown && !TextUtils.isEmpty(host)){
            // Marked before the delayed work, so a second call during the 500 ms wait is ignored
            // too.
            warningShown = true;
            warningText.setText(String.format("检测到 %s 为外部网站，打开外部网站可能存在安全隐患，请注意保护您的个人隐私", host));

            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, usually the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts 44dp above its resting place and moves down to 0; fill after keeps
                    // the end position.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -dipToPx(getContext(), 44), 0f);
                    translateAnimation.setDuration(500);
                    translateAnimation.setFillAfter(true);
                    startAnimation(translateAnimation);

                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Made visible only at animation start, so the strip does not appear
                            // before it slides.
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            startDelayedDismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 500);
        }
    }

    private void startDelayedDismiss(){
        // Waits 7000 ms after the slide-in ends, so the dismiss starts 7.5 s after the slide-in
        // begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -dipToPx(getContext(), 44));
                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);

                // With a shared interpolator, the slide up and the fade out run together over 500
                // ms.
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(translateAnimation);
                set.addAnimation(alphaAnimation);

                startAnimation(set);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden once the exit ends, and only then is the listener called; a null
                        // listener is skipped.
                        setVisibility(GONE);
                        if (dismissListener != null){
                            dismissListener.onDismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 7000);
    }

    /**
     * Stores one listener; a later call replaces it.
     */
    public void setAnimationEnd(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static float dipToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adds 0.5 but keeps the float, e.g. 44dp at density 2.0 gives 88.5px.
        return metrics.density * dipValue + 0.5f;
    }

    public interface DismissListener{
        void onDismiss();
    }

}
