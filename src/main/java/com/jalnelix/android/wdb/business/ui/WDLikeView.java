/*
 * Shows a like toggle: a centered icon whose selected flag holds the liked state, with a Lottie
 * animation over it for the change to liked. setLikeState switches the flag and icon at once,
 * while setLikeStateAnimation(true) sets the flag, hides the icon and plays the animation, then
 * restores the icon from the flag when it ends. onLayout makes the animation a square of the
 * view's smaller side and the icon half of that, both centered.
 */
package com.jalnelix.android.wdb.business.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jalnelix.android.wdb.compat.R;

public class WDLikeView extends RelativeLayout {
    private LottieAnimationView lottieAnimationView;
    private ImageView wdImageView;
    private int width;
    private int height;
    /**
     * 0 means no custom icon, so the state setters swap in the built-in like and unlike drawables;
     * any other value leaves the image alone and only the selected flag changes.
     */
    private int mCustomDrawable = 0;

    public WDLikeView(Context context) {
        super(context);
        initView(context);
    }

    public WDLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WDLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_ui_like_view, this, true);
        lottieAnimationView = findViewById(R.id.lottieView);
        wdImageView = findViewById(R.id.img_view);
        wdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Every instance starts unliked, showing the unlike icon because no custom drawable is set
        // yet.
        setLikeState(false);
    }

    public void startAnim() {
        lottieAnimationView.setVisibility(VISIBLE);
        lottieAnimationView.setAnimation("like.json");
        // Each call adds a new listener; onAnimationEnd clears all of them, so repeated plays do
        // not stack listeners.
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                wdImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                wdImageView.setVisibility(VISIBLE);
                lottieAnimationView.setVisibility(GONE);
                lottieAnimationView.removeAllAnimatorListeners();
                // Reapplies the icon from the selected flag, so the flag set before startAnim
                // decides which drawable shows afterwards.
                setLikeState(wdImageView.isSelected());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView.playAnimation();
    }

    /**
     * onAnimationCancel itself does nothing, so this call alone does not show the icon again.
     */
    public void stopAnim() {
        lottieAnimationView.cancelAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example: a 100 by 80 view gives custom 80, so the animation is 80 by 80 and the icon 40
        // by 40.
        int custom = width <= height ? width : height;
        LayoutParams lottieLayoutParams = (LayoutParams) lottieAnimationView.getLayoutParams();
        if (lottieLayoutParams != null) {
            // Params are replaced only when the size differs, because setLayoutParams requests
            // another layout and would otherwise do so on every pass.
            if (lottieLayoutParams.width != custom || lottieLayoutParams.height != custom) {
                lottieLayoutParams.width = custom;
                lottieLayoutParams.height = custom;
                lottieLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                lottieAnimationView.setLayoutParams(lottieLayoutParams);
                // Kept hidden after resizing until startAnim makes it visible.
                lottieAnimationView.setVisibility(INVISIBLE);
            }
        } else {
            lottieLayoutParams = new LayoutParams(custom, custom);
            lottieLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            lottieAnimationView.setLayoutParams(lottieLayoutParams);
            lottieAnimationView.setVisibility(INVISIBLE);
        }

        LayoutParams wdImageLayoutParams = (LayoutParams) wdImageView.getLayoutParams();
        if (wdImageLayoutParams != null) {
            if (wdImageLayoutParams.width != custom / 2 || wdImageLayoutParams.height != custom / 2) {
                wdImageLayoutParams.width = custom / 2;
                wdImageLayoutParams.height = custom / 2;
                wdImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                wdImageView.setLayoutParams(wdImageLayoutParams);
            }
        }else {
            wdImageLayoutParams = new LayoutParams(custom / 2, custom / 2);
            wdImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            wdImageView.setLayoutParams(wdImageLayoutParams);
        }
    }

    public void setCustomDrawable(int resId) {
        mCustomDrawable = resId;
        // Passing 0 also resets mCustomDrawable, which brings back the built-in icon switching on
        // the next state change.
        wdImageView.setImageResource(resId);
    }

    public void setLikeState(boolean isLike){
        if (isLike) {
            wdImageView  .setSelected(true);
            if (mCustomDrawable == 0) {
                wdImageView.setImageResource(R.drawable.wdb_compat_like_icon);
            }
        } else {
            wdImageView.setSelected(false);
            if (mCustomDrawable == 0) {
                wdImageView.setImageResource(R.drawable.wdb_compat_unlike_icon);
            }
        }
    }

    /**
     * Liking runs the animation and leaves the drawable change to its end callback; unliking is
     * applied at once with no animation.
     */
    public void setLikeStateAnimation(boolean isLike) {
        if (isLike) {
            wdImageView.setSelected(true);
            startAnim();
        } else {
            wdImageView.setSelected(false);
            if (mCustomDrawable == 0) {
                wdImageView.setImageResource(R.drawable.wdb_compat_unlike_icon);
            }
        }
    }

    /**
     * Reads the selected flag, which both setters and the animation end callback keep up to date.
     */
    public boolean isLiked() {
        return wdImageView.isSelected();
    }
}
