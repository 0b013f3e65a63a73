/*
 * Shutter button: a tap plays an 80 ms linear squeeze of the inner photo view to 0.9 scale on both
 * axes, then snaps it back to full size and calls the listener's onRecord. The callback arrives
 * when the animation ends, not in the click itself. Each tap starts its own animator set, so rapid
 * taps each produce an onRecord.
 */
package com.jalnelix.android.lib.media.image.take.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.media.imagebox.R;

public class ShotPhotoButton extends RelativeLayout {

    public static final int MODE_PHOTO = 1;

    private ViewGroup recordButtonLayout;
    private View backgroundView;
    private View photoView;
    private boolean isRecording = false;
    private int recordMode = MODE_PHOTO;
    private RecordButtonListener recordListener;

    public ShotPhotoButton(Context context) {
        super(context);
        initView(context);
    }

    public ShotPhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShotPhotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public int getRecordMode() {
        return recordMode;
    }

    /**
     * Stores the mode and makes the background and photo views visible; nothing else in this class
     * reads the mode.
     */
    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
        backgroundView.setVisibility(VISIBLE);
        photoView.setVisibility(VISIBLE);
    }

    public void setOnRecordButtonListener(RecordButtonListener recordListener) {
        this.recordListener = recordListener;
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_take_photo_btn, this);
        recordButtonLayout = findViewById(R.id.layout_compose_record_btn);
        backgroundView = findViewById(R.id.view_take_photo_bkg);
        photoView = findViewById(R.id.view_take_photo);
        // A click anywhere on the layout runs animateShot.
        setClickable(true);
        setOnClickListener(this::onButtonClick);
    }

    private void onButtonClick(View v) {
        animateShot();
    }

    /**
     * Callable from code as well, giving the same animation and callback as a tap.
     */
    public void animateShot(){
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(photoView, "scaleX", 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(photoView, "scaleY", 0.9f);
        AnimatorSet compressAnimator = new AnimatorSet();
        compressAnimator.setDuration(80);
        compressAnimator.setInterpolator(new LinearInterpolator());
        compressAnimator.play(scaleX).with(scaleY);

        compressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The scale is reset before notifying, so the squeeze is undone by the time
                // onRecord runs.
                photoView.setScaleX(1.f);
                photoView.setScaleY(1.f);
                // Without a listener the animation still plays and nothing is reported.
                if (recordListener != null) {
                    recordListener.onRecord();
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        compressAnimator.start();
    }

    public interface RecordButtonListener {
        void onRecord();
    }
}
