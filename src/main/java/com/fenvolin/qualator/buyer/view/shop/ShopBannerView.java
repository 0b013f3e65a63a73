/*
 * Shows an auto-playing banner of offline activities with a page indicator and title, city and
 * time text for the current page. setPagerAdapter wraps the list in BannerAdapter and links the
 * indicator and a page listener that rewrites the three texts. It then calls the pager's
 * page-change listener for page 0. onMeasure forces the height to a third of the width. The
 * attach, detach, temporary detach and window visibility callbacks start or stop autoplay.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.HomeOfflienBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.adwidget.CircleViewPagerIndicator;
import com.fenvolin.qualator.buyer.widget.adwidget.MyAutoPlayViewPager;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopBannerView extends RelativeLayout {
    private MyAutoPlayViewPager viewPager;
    private CircleViewPagerIndicator indicator;
    private TextView titleView;
    private TextView cityView;
    private TextView timeView;
    /**
     * The list given to setPagerAdapter, read by the page listener; the adapter keeps its own list
     * holding the same beans.
     */
    private List<HomeOfflienBean> items;


    public ShopBannerView(Context context) {
        this(context, null);
    }

    public ShopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wdb_shop_banner_view, this);
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        titleView = findViewById(R.id.activity_title);
        cityView = findViewById(R.id.activity_city);
        timeView = findViewById(R.id.activity_time);

        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = 0;
        // A width from the spec is used for EXACTLY and AT_MOST; UNSPECIFIED, or a resolved width
        // of 0, falls back to the screen width.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
        }

        if (width == 0)
            width = getResources().getDisplayMetrics().widthPixels;

        // Example: a width of 1080 gives round(356.4) = 356 px high; instantiateItem uses the same
        // 0.33 ratio for the image size.
        float height = Math.round(width * 0.33f);

        setMeasuredDimension(width, (int) height);

        // Children are then measured with exact specs of that size, so the pager fills the banner
        // whatever height was offered.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setScale(float scale) {
        viewPager.setScale(scale);
    }

    public void setPagerAdapter(List<HomeOfflienBean> items) {
        // A null list is ignored and any previous adapter stays.
        if (items != null) {
            this.items = items;
            viewPager.setAdapter(new BannerAdapter(getContext(), this.items));
            viewPager.setIndicator(indicator);
            viewPager.setUtViewPageSpoorListener(new MyAutoPlayViewPager.PageSpoorListener() {
                @Override
                public void onPageSpoor(int currentPage) {
                    // A null bean at that position resets title and time to empty and the city
                    // line to the bare "线下活动" label.
                    if (ShopBannerView.this.items.get(currentPage) != null) {
                        final HomeOfflienBean item = ShopBannerView.this.items.get(currentPage);
                        titleView.setText(item.activityTitle);
                        cityView.setText("线下活动·" + item.activityCity);
                        timeView.setText(item.activityTime);
                    } else {
                        titleView.setText("");
                        cityView.setText("线下活动");
                        timeView.setText("");
                    }
                }
            });

            // Posted so it runs after the current message, once the adapter and listener are set.
            // It calls onPageSelected(0) directly because no swipe selects the first page, and it
            // does nothing if the pager has no listener.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getmOnPageChangeListener() != null) {
                        viewPager.getmOnPageChangeListener().onPageSelected(0);
                    }
                }
            });
        }
    }

    public void startAutoPlay() {
        viewPager.startAutoPlay();
    }

    public void setAutoPlay(boolean needAutoPlay) {
        viewPager.setNeedAutoLoad(needAutoPlay);
    }

    public void setRecyclePlay(boolean needRecyle) {
        viewPager.setRecycle(needRecyle);
    }

    public void stopAutoPlay() {
        viewPager.stopAutoPlay();
    }

    public List<HomeOfflienBean> getData() {
        // Returns the adapter's list, not the list given to setPagerAdapter, and null before any
        // adapter is set; the cast assumes the adapter came from setPagerAdapter.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            return ((BannerAdapter) adapter).getItems();
        } else {
            return null;
        }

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
        // Autoplay stops when the window becomes invisible or gone and resumes when it is visible
        // again, alongside the attach and detach callbacks above.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            stopAutoPlay();
        } else if (visibility == View.VISIBLE) {
            startAutoPlay();
        }
    }

    public static class BannerAdapter extends PagerAdapter {

        /**
         * Filled only from a non-empty list in the constructor, so a null or empty list gives a
         * count of 0 and no pages.
         */
        private List<HomeOfflienBean> items = new ArrayList<HomeOfflienBean>();
        private Context context;

        public BannerAdapter(Context context, List<HomeOfflienBean> list) {
            this.context = context;
            if (list != null && list.size() > 0) {
                items.clear();
                items.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<HomeOfflienBean> getItems() {
            return this.items;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity works because instantiateItem returns the page view itself as its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {

            View view = null;
            // An index past the list returns null without adding a view.
            if (i < items.size()) {
                final HomeOfflienBean item = items.get(i);
                WdImageView imageview = new WdImageView(context);
                int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
                int screenHeight = Math.round(screenWidth * 0.33f);
                if (!TextUtils.isEmpty(item.activityPic)) {

                    // A picture value without an http: or https: prefix gets "https:" put in
                    // front, so one starting with // becomes an https address. The bean is changed
                    // in place, so later calls find the prefix and skip this step.
                    if (!(item.activityPic.startsWith("http:")) && !(item.activityPic.startsWith("https:"))) {
                        item.activityPic = "https:".concat(item.activityPic);
                    }
                    ImageFetcher.loadWithSize(imageview, item.activityPic, screenWidth,
                            screenHeight);
                }

                imageview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a page with an empty activityUrl does nothing.
                        if (!TextUtils.isEmpty(item.activityUrl)) {
                            HybridRouter.open(context, item.activityUrl);
                        }
                    }
                });
                view = imageview;
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, since the key object is that view.
            container.removeView((View) object);
        }
    }
}
