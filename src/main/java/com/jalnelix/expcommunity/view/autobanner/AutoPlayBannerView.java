/*
 * Wraps an AutoPlayViewPager and a circle indicator. Both stay hidden until an adapter with pages
 * is set. Auto-play starts and stops to follow attaching, temporary detaching and window
 * visibility. setupWithPagerAdapter installs the adapter, links the indicator, switches visibility
 * and starts play only when the window is visible.
 */
package com.jalnelix.expcommunity.view.autobanner;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;

public class AutoPlayBannerView extends LinearLayout{
	
	private AutoPlayViewPager viewPager;
	

	private WdExpCircleViewPagerIndicator indicator;

    public AutoPlayBannerView(Context context) {
        // Delegates with null attributes, so every construction path inflates the layout and
        // starts hidden.
        this(context, null);
    }

    public AutoPlayBannerView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_view_autoplay_viewpager, this, true);
        viewPager = findViewById(R.id.auto_pager);
        indicator = findViewById(R.id.circle_indicator);
        // Asks the pager and its ancestors not to intercept touch events, so horizontal swipes
        // stay with the pager.
        viewPager.requestDisallowInterceptTouchEvent(true);
        setHasData(false);
    }

    public void setHasData(boolean hasData) {
        if (hasData) {
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
    }

    public void setScale(float scale) {
        viewPager.setScale(scale);
    }

    public void startAutoPlay() {
        viewPager.startAutoPlay();
    }


    public void setAutoPlay(Boolean enable) {
        viewPager.setIsAutoPlay(enable);
    }

    public void stopAutoPlay() {
        viewPager.stopAutoPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAutoPlay();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAutoPlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Repeated start calls are harmless, because the pager posts a new advance message only
        // when it is not already playing.
        if (visibility==View.GONE||visibility==View.INVISIBLE){
            stopAutoPlay();
        }
        if (visibility==View.VISIBLE){
            startAutoPlay();
        }
    }

    public void setupWithPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        indicator.setUpWithPager(viewPager);
        // A single page is shown, but it does not advance, because the pager starts auto-play only
        // when its adapter holds more than one page.
        if (adapter != null && adapter.getCount() > 0) {
            setHasData(true);
            if (getWindowVisibility() == View.VISIBLE) {
                startAutoPlay();
            }
        } else {
            setHasData(false);
        }
    }
}
