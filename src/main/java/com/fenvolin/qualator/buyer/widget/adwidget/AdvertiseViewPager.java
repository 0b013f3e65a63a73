/*
 * Hosts a banner pager with a dot indicator and a number indicator, inflated from one layout.
 * Callers supply pages either as a BannerPagerAdapter or as an AdvertiseAdapter; for the latter,
 * set a PagerCallback with setCallback and then call init. Both paths link the dot indicator and
 * show the pager and dots only when the adapter has pages. Auto-play is started on attach, on
 * finishing a temporary detach and on window visibility, and stopped on the matching opposite
 * events. A banner tap either opens an image viewer or follows the banner link, depending on
 * displayType.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.BannerData;
import com.fenvolin.qualator.buyer.model.feed.HomeVgateData.BannerItem;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含广告和轮播圆圈提示的viewpager
 *
 */
public class AdvertiseViewPager extends LinearLayout {
    private MyAutoPlayViewPager viewPager;         // 广告页
    private CircleViewPagerIndicator circleIndicator;   // 轮播提示的小圆圈
    private NumberViewPagerIndicator numberIndicator;
    private boolean hasData;

    public AdvertiseViewPager(Context context) {
        this(context, null);
    }

    public AdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wdb_advertise_viewpager, this, true);

        viewPager = findViewById(R.id.viewpager);
        circleIndicator = findViewById(R.id.indicator);
        // Asks the pager's parents not to intercept its touch events.
        viewPager.requestDisallowInterceptTouchEvent(true);
        numberIndicator = findViewById(R.id.indicator_num);
        // Starts hidden until an adapter with at least one page is set.
        setHasData(false);
    }

    /**
     * Only the pager and the dot indicator are toggled; the number indicator's visibility is left
     * as the layout sets it.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        if (this.hasData) {
            viewPager.setVisibility(View.VISIBLE);
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            circleIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Code 1 pins both indicators to the bottom-left and code 3 to the bottom-centre; any other
     * value leaves their layout params unchanged. The margins are raw pixels, and one params
     * object is given to both indicators.
     */
    public void setCircleViewPagerLayout(int layoutParams) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (layoutParams) {
            case 1:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(25, 0, 0, 10);
                circleIndicator.setLayoutParams(lp);
                numberIndicator.setLayoutParams(lp);
                break;
            case 3:
                lp.setMargins(0, 0, 0, 10);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                circleIndicator.setLayoutParams(lp);
                numberIndicator.setLayoutParams(lp);
                break;
        }
    }

    public void setScale(float scale) {
        viewPager.setScale(scale);
    }

    public void setPagerAdapter(BannerPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.setIndicator(circleIndicator);
        // A null or empty adapter hides the pager and the dots.
        if (adapter != null && adapter.getCount() > 0) {
            setHasData(true);
        } else {
            setHasData(false);
        }
    }

    public void startAutoPlay() {
        viewPager.startAutoPlay();
    }

    /**
     * The pager's height over its width.
     */
    public void setRatio(float ratio) {
        setScale(ratio);
    }

    public void setAdvertiseAdapter(AdvertiseAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.setIndicator(circleIndicator);
        setHasData(adapter != null && adapter.getCount() > 0);
    }

    public void start() {
        startAutoPlay();
    }

    private PagerCallback callback;

    public void setCallback(PagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the pages of the callback set before.
     */
    public void init() {
        // With no callback set, this passes null, which keeps the pager hidden.
        setAdvertiseAdapter(callback);
        startAutoPlay();
    }

    public void setAutoPlay(boolean needAutoLoad) {

        viewPager.setNeedAutoLoad(needAutoLoad);
    }

    public void setRecyclePlay(boolean recyclePlay) {
        viewPager.setRecycle(recyclePlay);
    }

    public void stopAutoPlay() {
        viewPager.stopAutoPlay();
    }

    public List<BannerItem> getData() {
        // The cast assumes the adapter came from setPagerAdapter. The method returns null only
        // when the pager has no adapter.
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            return ((BannerPagerAdapter) pagerAdapter).getBanners();
        }
        return null;
    }

    /**
     * The pages of the feed's banners ({@link BannerData.BannerItem}), as an {@link AdvertiseAdapter}.
     */
    public static class PagerCallback extends AdvertiseAdapter {
        public PagerCallback(Context context, int displayType, List<BannerData.BannerItem> banners) {
            super(context, displayType, toItems(banners));
        }

        /**
         * Copies each feed banner's image, ratio and link into a model BannerItem, so every banner
         * needs a non-null content. A null list yields an empty list, so init then hides the
         * pager.
         */
        private static List<com.fenvolin.qualator.buyer.model.BannerItem> toItems(List<BannerData.BannerItem> banners) {
            List<com.fenvolin.qualator.buyer.model.BannerItem> items = new ArrayList<>();
            if (banners != null) {
                for (BannerData.BannerItem banner : banners) {
                    com.fenvolin.qualator.buyer.model.BannerItem item = new com.fenvolin.qualator.buyer.model.BannerItem();
                    item.imageUrl = banner.content.bannerImg;
                    item.ratio = banner.content.ratio;
                    item.link = banner.content.bannerUrl;
                    items.add(item);
                }
            }
            return items;
        }
    }

    public static class BannerPagerAdapter extends PagerAdapter {
        private List<BannerItem> banners;
        private Context context;
        private int displayType;

        public BannerPagerAdapter(Context context, int displayType, List<BannerItem> banners) {
            this.context = context;
            this.displayType = displayType;
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // Needs a non-null banner list.
            return banners.size();
        }

        public List<BannerItem> getBanners() {
            return banners;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == o;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            WdImageView view = null;
            // A position past the end of the list adds nothing and returns null.
            if (position < banners.size()) {
                final BannerItem item = banners.get(position);
                view = new WdImageView(context);
                final int outerWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
                // The page height follows the banner ratio at full screen width; for example,
                // width 1080 and ratio 0.5 give 540.
                final int outerHeight = Math.round(outerWidth * item.ratio);
                final String bannerUrl = item.bannerUrl;
                ImageFetcher.loadImage(view, item.bannerImg, item.ratio, outerWidth, outerHeight);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (displayType == 3) {//点击后打开图片浏览
                            WDUT.commitClickEvent("item_picture");
                            // The viewer gets every banner image, not just this one, along with
                            // this page's position, ratio and size.
                            ArrayList<String> listUrl = new ArrayList<String>();
                            for (BannerItem listItem : banners) {
                                listUrl.add(listItem.bannerImg);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("listUrl", listUrl);
                            bundle.putInt("position", position);
                            bundle.putFloat("ratio", item.ratio);
                            bundle.putInt("width", outerWidth);
                            bundle.putInt("height", outerHeight);
                            WDBRoute.commentImage(context, bundle);
                        } else {
                            // Other display types pass the link through appendParamForUrl with an
                            // empty argument, open it, and then log DT_banner with the raw link.
                            String parseUrl = AppUtil.appendParamForUrl(bannerUrl, "");
                            Bundle bundle = new Bundle();
                            AppUtil.jumpToAppPage(context, parseUrl, 3, bundle);
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("bannerUrl", bannerUrl);
                            WDUT.commitClickEvent("DT_banner", args);
                        }
                    }
                });

                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }

    public void setBlur(int alpha) {
        // Values outside 0 to 100 are ignored.
        if (alpha >= 0 && alpha <= 100)
            viewPager.setBitmapAlpha(alpha);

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
        // A temporary detach pauses auto-play until onFinishTemporaryDetach starts it again.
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
        // GONE and INVISIBLE stop auto-play and VISIBLE restarts it; any other value changes
        // nothing.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                stopAutoPlay();
                break;
            case View.VISIBLE:
                startAutoPlay();
                break;
        }
    }

}
