package com.jalnelix.android.lib.video.tx.edit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.video.tx.common.view.BeautySettingPanel;

/**
 * The preview's filter strip of the older editor: a sideways swipe moves to the next or previous
 * filter of the panel, a tap is the view's click, and a picked filter's name shows for a moment.
 */
public class FilterAnimationSwitchView extends FrameLayout {

    public interface FilterSwitchListener {
        /** The filter to show: left filter and level, right filter and level, and where they part. */
        void onFilterSwitch(Bitmap leftFilter, float leftLevel, Bitmap rightFilter, float rightLevel, float ratio);
    }

    private FilterSwitchListener filterSwitchListener;
    private BeautySettingPanel beautyPanel;
    private int currentIndex;
    private final TextView nameView;
    private final GestureDetector gestureDetector;
    private final Runnable hideName = new Runnable() {
        @Override
        public void run() {
            nameView.setVisibility(View.GONE);
        }
    };

    public FilterAnimationSwitchView(Context context) {
        this(context, null);
    }

    public FilterAnimationSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        nameView.setTextColor(0xFFFFFFFF);
        nameView.setTextSize(20);
        nameView.setVisibility(View.GONE);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (beautyPanel == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                int next = currentIndex + (velocityX < 0 ? 1 : -1);
                if (next < 0 || next >= beautyPanel.getBeautyFilterArr().length) {
                    return false;
                }
                selectFilter(next);
                beautyPanel.setCurrentFilterIndex(next);
                applyCurrentFilter();
                onFilterClick();
                return true;
            }
        });
    }

    public FilterAnimationSwitchView setFilterSwitchListener(FilterSwitchListener listener) {
        this.filterSwitchListener = listener;
        return this;
    }

    public FilterAnimationSwitchView setBeautyPanel(BeautySettingPanel panel) {
        this.beautyPanel = panel;
        return this;
    }

    public void selectFilter(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Shows the name of the current filter for a second. */
    public void onFilterClick() {
        if (beautyPanel == null) {
            return;
        }
        nameView.setText(beautyPanel.getBeautyFilterArr()[currentIndex]);
        nameView.setVisibility(View.VISIBLE);
        removeCallbacks(hideName);
        postDelayed(hideName, 1000);
    }

    /** Hands the current filter, at the panel's level for it, to the listener. */
    public void applyCurrentFilter() {
        if (beautyPanel == null || filterSwitchListener == null) {
            return;
        }
        filterSwitchListener.onFilterSwitch(beautyPanel.loadFilterBitmap(currentIndex),
                beautyPanel.getFilterLevel(currentIndex) / 10.0f, null, 0, 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
