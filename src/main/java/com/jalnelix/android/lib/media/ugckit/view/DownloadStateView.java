/*
 * Image view that shows a download control's states. It has an idle icon, a downloading icon that
 * spins without end, an error state that shows a toast and returns to idle, and a hidden state.
 * The icons are set as the background, and the spin is an ObjectAnimator on the Rotation property
 * that only end() stops.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalnelix.android.lib.media.ugckit.R;

public class DownloadStateView extends AppCompatImageView {
    private ObjectAnimator rotateAnimator;

    private Drawable idleIcon;
    private Drawable downloadingIcon;

    public DownloadStateView(Context context) {
        super(context);
        initView();
    }

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DownloadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        idleIcon = getResources().getDrawable(R.drawable.create_sdk_download2);
        downloadingIcon = getResources().getDrawable(R.drawable.create_sdk_downloading2);

        // One full turn every 1500 ms at constant speed, repeated forever.
        rotateAnimator = ObjectAnimator.ofFloat(this, "Rotation", 0f, 360f);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        // Every view starts in the idle state.
        showDownloadIcon();
    }

    public void showDownloadIcon() {

        setVisibility(View.VISIBLE);
        setBackground(idleIcon);
    }

    public void showDownloading() {

        setVisibility(View.VISIBLE);
        setBackground(downloadingIcon);
        // The guard keeps a second call from restarting the spin from 0, which would make the icon
        // jump.
        if (!rotateAnimator.isRunning() && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    public boolean isDownloading() {
        // The result comes from the animator, so it stays true until showError, hideView or
        // detaching ends the animation.
        return rotateAnimator.isRunning();
    }

    public void showError() {
        Toast.makeText(getContext(), "下载失败,请重试", Toast.LENGTH_SHORT).show();
        showDownloadIcon();
        if (rotateAnimator.isRunning()) {
            // end() jumps to the final value of 360 degrees, which looks the same as 0.
            rotateAnimator.end();
        }
    }

    public void hideView() {
        setVisibility(GONE);
        rotateAnimator.end();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the endless animation when the view leaves the window, so it does not keep running.
        rotateAnimator.end();
    }
}
