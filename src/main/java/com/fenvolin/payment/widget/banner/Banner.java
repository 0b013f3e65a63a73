package com.fenvolin.payment.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows its adapter's items one at a time, moving to the next every loop time while auto-play
 * runs, fading each in over the duration time. A tap reports the item shown.
 */
public class Banner extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onBannerItemClick(int position);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChange(int selection);
    }

    private static final int DEFAULT_LOOP_TIME = 3000;

    private final ImageView imageView;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdapter<?> adapter;
    private OnBannerItemClickListener clickListener;
    private OnSelectionChangeListener selectionListener;
    private int position;
    private int loopTime = DEFAULT_LOOP_TIME;
    private int durationTime;
    private boolean autoPlay;
    private boolean paused;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getItems().size() > 1) {
                show((position + 1) % adapter.getItems().size());
                if (selectionListener != null) {
                    selectionListener.onSelectionChange(position);
                }
            }
            schedule();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && adapter != null && position < adapter.getItems().size()) {
                    clickListener.onBannerItemClick(position);
                }
            }
        });
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setBannerAdapter(BannerAdapter<?> adapter) {
        this.adapter = adapter;
        position = 0;
    }

    /** loopTime: milliseconds each item stays (none or less keeps the default); durationTime: its fade-in. */
    public void setAutoScrollTime(int loopTime, int durationTime) {
        this.loopTime = loopTime > 0 ? loopTime : DEFAULT_LOOP_TIME;
        this.durationTime = Math.max(durationTime, 0);
    }

    /** Shows the current item again, after the adapter's items changed. */
    public void refresh() {
        if (adapter != null && adapter.getItems().size() > 0) {
            show(Math.min(position, adapter.getItems().size() - 1));
        }
    }

    private void show(int newPosition) {
        position = newPosition;
        adapter.bind(imageView, titleView, position);
        if (durationTime > 0) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(durationTime).start();
        }
    }

    private void schedule() {
        handler.removeCallbacks(next);
        if (autoPlay && !paused) {
            handler.postDelayed(next, loopTime);
        }
    }

    public void startAutoPlay() {
        autoPlay = true;
        paused = false;
        schedule();
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(next);
    }

    public void pauseAutoPlay() {
        paused = true;
        handler.removeCallbacks(next);
    }

    public void resumeAutoPlay() {
        paused = false;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(next);
    }
}
