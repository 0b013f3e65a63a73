/*
 * Warning banner telling the user that the named host is an external site and that opening it may
 * put personal privacy at risk. It starts hidden. show waits 500ms, then slides the banner down
 * from 44dp above its place. When that ends, hideLater waits 7000ms, then slides it back up while
 * fading it out. The view then becomes GONE and the dismiss listener, if one is set, is called.
 */
package com.jalnelix.android.wdb.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.webview.R;

public class TopSnackBar extends LinearLayout {

    private TextView messageView;
    /**
     * Never reset, so only the first successful show call per instance does anything, even after
     * dismissal.
     */
    private boolean shown = false;
    private static final int ANIMATION_DURATION_MS = 500;
    private static final int SHOW_DELAY_MS = 500;
    /**
     * The banner stays on screen this long after the slide-in finishes.
     */
    private static final int HIDE_DELAY_MS = 7000;
    private OnDismissListener dismissListener;


    public TopSnackBar(Context context) {
        super(context);
        initView();

    }

    public TopSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public TopSnackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TopSnackBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.parseColor("#FEF6ED"));
        inflate(getContext(), R.layout.wdb_webview_warning, this);
        messageView = findViewById(R.id.tv_webview_warning);
        setVisibility(GONE);
    }

    /**
     * A null or empty host is ignored without setting shown, so a later call with a real host can
     * still show the banner.
     */
    public void show(final String host) {
        if (!shown && !TextUtils.isEmpty(host)) {
            shown = true;
            messageView.setText(String.format("检测到 %s 为外部网站，打开外部网站可能存在安全隐患，请注意保护您的个人隐私", host));
            // new Handler() uses the calling thread's Looper, so show must be called on a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation anim =
                            new TranslateAnimation(0f, 0f, -dpToPx(getContext(), 44), 0);
                    anim.setDuration(ANIMATION_DURATION_MS);
                    // Fill-after keeps the banner at its end position once the animation stops.
                    anim.setFillAfter(true);
                    startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The view is made visible only when the slide-in starts.
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideLater();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });


                }
            }, SHOW_DELAY_MS);
        }
    }

    /**
     * Schedules the exit after HIDE_DELAY_MS, so the full cycle takes about 500 + 500 + 7000 + 500
     * ms.
     */
    private void hideLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation transAnim = new TranslateAnimation(0f, 0f, 0f, -dpToPx(getContext(), 44));
                transAnim.setDuration(ANIMATION_DURATION_MS);
                transAnim.setFillAfter(true);
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(ANIMATION_DURATION_MS);
                // Passing true makes the slide and the fade share one interpolator and run
                // together.
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(transAnim);
                set.addAnimation(alphaAnim);
                startAnimation(set);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(GONE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


            }
        }, HIDE_DELAY_MS);
    }

    /**
     * Despite its name, this sets the listener called after the banner is dismissed.
     */
    public void setAnimationEnd(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Adds 0.5 as a rounding offset but returns a float. For example, 44dp at density 3 gives
     * 132.5.
     */
    public static float dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
