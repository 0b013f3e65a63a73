/*
 * Header for the live main list, holding an auto-scrolling banner pager and a scrolling forecast
 * line. initViews sets up the pager (looping, pause on touch, interval 3000, scroll duration 2000,
 * direction 1) and the forecast item layout once. setBanners and setForecasts later fill them and
 * start their scrolling, and the forecast layout and the pager are exposed to the owner.
 */
package com.jalnelix.live.pull.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.bean.result.LiveForecastBean;
import com.jalnelix.live.pull.bean.result.LiveMainDataBean;
import com.jalnelix.live.pull.widget.viewpager.AutoScrollViewPager;
import com.jalnelix.live.pull.widget.viewpager.BasePagerAdapter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveMainHeaderView extends FrameLayout {
    private ViewGroup forecastLayout;
    private AutoScrollViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    private AutoScrollView scrollView;

    public LiveMainHeaderView(Context context) {
        super(context);
        init();
    }

    public LiveMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveMainHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_pull_layout_live_main_header, this, true);
        initViews();
    }

    private void initViews() {
        forecastLayout = findViewById(R.id.forecast_layout);
        scrollView = findViewById(R.id.auto_view);
        scrollView.setItemLayout(R.layout.live_pull_layout_scroll_text);
        bannerAdapter = new BannerAdapter();
        bannerPager = findViewById(R.id.auto_view_pager);
        bannerPager.setLoopEnabled(true);
        bannerPager.setTouchPauseEnabled(true);
        bannerPager.setInterval(3000);
        bannerPager.setScrollDuration(2000);
        bannerPager.setDirection(1);
    }

    public void setBanners(List<LiveMainDataBean.LiveMainData.BannerData> banners) {
        // banners must be non-null; an empty list leaves the pager with no adapter and no
        // scrolling.
        if (!banners.isEmpty()) {
            bannerAdapter.setBanners(banners);
            // The adapter is set only after its list is filled, so the pager counts pages from the
            // new data.
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.startAutoScroll();
        }
    }

    public void setForecasts(List<LiveForecastBean.LiveForecastData> forecasts) {
        // Each call installs a new ForecastItemListener holding this list, then starts the scroll.
        scrollView.setItemListener(new ForecastItemListener(this, forecasts));
        scrollView.startScroll();
    }

    public ViewGroup getForecastLayout() {
        return forecastLayout;
    }

    public AutoScrollViewPager getBannerPager() {
        return bannerPager;
    }

    static final class BannerAdapter extends BasePagerAdapter {
        /**
         * Starts empty and is filled only through setBanners.
         */
        List<LiveMainDataBean.LiveMainData.BannerData> banners = new ArrayList<>();

        private BannerAdapter() {}

        @Override
        public int getRealCount() {
            // Never below 1, even when there are no banners.
            return banners.isEmpty() ? 1 : banners.size();
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup container) {
            WdImageView imageView = new WdImageView(container.getContext());
            imageView.load(String.valueOf(banners.get(position).pic));
            // The listener is given this page's position in banners.
            imageView.setOnClickListener(new BannerClickListener(this, position));
            return imageView;
        }

        public void setBanners(List<LiveMainDataBean.LiveMainData.BannerData> banners) {
            // Null or empty input is ignored and the previous banners stay; otherwise the list is
            // replaced, not appended to.
            if (banners != null && !banners.isEmpty()) {
                this.banners.clear();
                this.banners.addAll(banners);
            }
        }
    }
}
