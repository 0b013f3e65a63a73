/*
 * Capture button that inflates its own layout and, on a click, plays a short shrink animation. It
 * then tells the listener that a photo should be taken. Clicks arriving within 1500 ms of the last
 * accepted one are dropped, so one press can't trigger several captures.
 */
package com.jalnelix.android.wdb.ar.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.ar.R;

public class ARPhotoButton extends RelativeLayout {

    /**
     * The only mode this button defines; setRecordMode shows both views whatever value it is
     * given.
     */
    public static final int MODE_PHOTO = 1;
    private View photoView;
    private View bkgView;
    private int recordMode = MODE_PHOTO;
    private PhotoButtonListener listener;

    public ARPhotoButton(Context context) {
        super(context);
        init(context);
    }

    public ARPhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ARPhotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
        bkgView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
    }

    public void setOnRecordButtonListener(PhotoButtonListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ar_view_take_photo_btn, this);
        bkgView = findViewById(R.id.view_take_photo_bkg);
        photoView = findViewById(R.id.view_take_photo);
        setClickable(true);
        // Clicks only start the press animation; the listener is called when that animation ends.
        setOnClickListener(this::onButtonClicked);
    }

    private void onButtonClicked(View view) {
        playPressAnimation();
    }

    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes the
     * throttle.
     */
    long lastClickTime = 0;

    public void playPressAnimation() {
        // With an accepted click at t=1000, a click at t=2200 is ignored, and one at t=2600 is
        // accepted and resets the reference.
        if (System.currentTimeMillis() - lastClickTime <= 1500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // 缩小按钮
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(photoView, "scaleX", 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(photoView, "scaleY", 0.9f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(80);
        scaleSet.setInterpolator(new LinearInterpolator());
        scaleSet.play(scaleX).with(scaleY);

        scaleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                photoView.setScaleX(1);
                photoView.setScaleY(1);
                if (listener != null) {
                    listener.onPhotoTaken();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        scaleSet.start();

    }

    public interface PhotoButtonListener {
        void onPhotoTaken();
    }
}
