/*
 * Binds a carousel card's banners into an auto-playing pager with an indicator, and reports each
 * banner's exposure at most once. bindData checks the model, records position and indexes, and
 * hands the list to setBanners. setBanners installs a fresh CarouselAdapter, a page-change
 * listener for swipe exposures and an auto-play listener for timed exposures, then posts a page 0
 * selection so the first banner is counted. Both listeners check and set isExposed on the same
 * banner objects, so a banner reported by one path is skipped by the other. CarouselAdapter
 * inflates one rounded image page per banner; a tap logs a click event and opens the banner's
 * target URL as an H5 page.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.adwidget.MyAutoPlayViewPager;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeFeedCardCarouselModel;
import com.jalnelix.android.wdb.homepage.view.HomeAutoPlayView;
import com.jalnelix.android.wdb.homepage.widget.WDBannerIndicator;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pager, indicator and context last for the holder's lifetime, while each bind replaces the
 * adapter and both listeners.
 */
public class CarouselCardViewHolder extends CardViewHolder<HomeFeedCardCarouselModel> {
    private HomeAutoPlayView autoPlayView;
    private WDBannerIndicator indicator;
    private Context context;

    public CarouselCardViewHolder(View itemView, Context context) {
        super(itemView);
        initViews(itemView);
        // Assigned after initViews, which does not use it; setBanners needs it to build the
        // adapter that inflates pages.
        this.context = context;

    }

    @Override
    public void initViews(View itemView) {

        autoPlayView = itemView.findViewById(R.id.vp_home_page_top_banner);
        indicator = itemView.findViewById(R.id.indicator);
        // Asks parent views not to intercept touch events, so horizontal swipes stay with the
        // pager; this is done once per holder, not on each bind.
        autoPlayView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, HomeFeedCardCarouselModel model) {
        // A null banner list returns early and leaves the previous adapter and listeners
        // on a reused holder.
        if(model == null || model.feed == null || model.feed.imgCardList == null){
            return;
        }
        autoPlayView.setScale(1.5F);
        setPosition(position);
        // Recorded before setBanners because the listeners and adapter built there call
        // getPositionIndex and getCardType each time they fire, so they read this bind's values.
        setIndexes(model.frontType , model.cardId);
        setBanners(model.feed.imgCardList);
    }

    /**
     * These forwarders let the host start, stop or configure the pager's auto-play from outside
     * bindData; nothing in this holder calls them itself.
     */
    public void startAutoPlay() {
        autoPlayView.startAutoPlay();
    }

    public void setAutoLoad(boolean autoLoad) {
        autoPlayView.setNeedAutoLoad(autoLoad);
    }

    public void stopAutoPlay() {
        autoPlayView.stopAutoPlay();
    }

    public void setRecycle(boolean isRecycle) {
        autoPlayView.setRecycle(isRecycle);
    }

    private void setBanners(final List<HomeFeedCardCarouselModel.BannerListItem> banners) {
        if (banners == null || banners.size() == 0) {
            autoPlayView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        } else {
            autoPlayView.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            // A single banner has nothing to page between, so only the indicator is hidden while
            // the pager stays visible.
            if(banners.size() == 1){
                indicator.setVisibility(View.GONE);
            }else{
                indicator.setVisibility(View.VISIBLE);
            }

        }
        // A new adapter is made on every bind; it copies the list into its own ArrayList of the
        // same banner objects, while the listeners below keep the caller's list.
        autoPlayView.setAdapter(new CarouselAdapter(context, banners));


        // Swipe exposure is reported only when a selection follows a drag and then a settle.
        // settling starts true so the posted page 0 selection below reports the first banner;
        // other selections made by code leave both flags false and report nothing here.
        autoPlayView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // These flags belong to this listener instance, which is replaced on each bind, so a
            // rebind starts again with settling true.
            private boolean dragging = false;
            private boolean settling = true;

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                 // Any selection seen while settling is true clears both flags afterwards, so one
                 // drag and release reports at most one page.
                 if(settling){
                     // Out-of-range pages are ignored; with three banners, page 3 reports nothing.
                     if(banners != null && page >= 0 && banners.size() > page){
                         HomeFeedCardCarouselModel.BannerListItem item =  banners.get(page);
                         if(item != null && !item.isExposed){
                             HashMap<String, String> map = new HashMap<>();
                             map.put("positionIndex", getPositionIndex());
                             map.put("type", getCardType());
                             // The concatenation turns a null target URL into the text "null"
                             // instead of a null entry.
                             map.put("url", item.targetUrl +"");
                             map.put("adsk", item.adsk);
                             map.put("spoor", item.spoor);
                             // levelIndex is the zero-based page, the same index used into
                             // banners.
                             map.put("levelIndex", page+"");
                             map.put("exposureType", "2");//exposureType = 1 定时自动播放曝光 2滑动曝光
                             map.put("cardType", getCardType());
                             WDUT.trackExposure(map, "home", "collectionCard");
                             item.isExposed = true;
                         }
                     }
                     settling = false;
                     dragging = false;
                 }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragging = true;//  开始按住动画进入dragging状态，此时在此注册一个标志位 SCROLL_STATE_DRAGGING 这个是在手指按住拖动时
                } else if (state == ViewPager.SCROLL_STATE_SETTLING && dragging) {//SCROLL_STATE_SETTLING 这个是在松开手指时
                    // Settling counts only after a drag; a scroll started by code reaches SETTLING
                    // without dragging and falls to the branch below.
                    settling = true;
                } else {
                    // Idle, or settling without a drag, clears both flags, so a later selection
                    // made by code reports nothing.
                    dragging = false;
                    settling = false;
                }
            }
        });
        //开启自动播放的监听
        autoPlayView.setmOnAutoPlayListener(new MyAutoPlayViewPager.OnAutoPlayListener() {
            @Override
            public void onAutoPlay(int index) {
                // Wraps the auto-play index into the list; with three banners, index 7 becomes 1.
                index = index % banners.size();
                if(banners != null && index >= 0 && banners.size() > index){
                    HomeFeedCardCarouselModel.BannerListItem item =  banners.get(index);
                    if(item != null && !item.isExposed){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("positionIndex", getPositionIndex());
                        map.put("type", getCardType());
                        map.put("url", item.targetUrl +"");
                        map.put("levelIndex", index+"");
                        map.put("exposureType", "1");
                        map.put("adsk", item.adsk);
                        map.put("spoor", item.spoor);
                        map.put("cardType", getCardType());
                        WDUT.trackExposure(map, "home", "collectionCard");
                        item.isExposed = true;
                    }
                }
            }
        });
        // Posted so the call runs on a later main-thread pass; the listener is fetched at that
        // point, and because its settling starts true, the first banner is reported with
        // exposureType 2 unless it is already exposed.
        autoPlayView.post(new Runnable() {
            @Override
            public void run() {
                if(autoPlayView.getmOnPageChangeListener() != null) {
                    autoPlayView.getmOnPageChangeListener().onPageSelected(0);
                }
            }
        });

        // Bound last, once the pager holds this bind's adapter.
        indicator.setViewPager(autoPlayView);
    }

    /**
     * Pager adapter over a private copy of the banners; a null or empty list leaves it with zero
     * pages.
     */
    public class CarouselAdapter extends PagerAdapter {

        private List<HomeFeedCardCarouselModel.BannerListItem> items = new ArrayList<>();
        private Context context;

        public CarouselAdapter(Context context, List<HomeFeedCardCarouselModel.BannerListItem> list) {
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

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            int realIndex = position;
            View addedView = null;
            // A position past the copied list adds nothing and returns null.
            if (realIndex < items.size()) {

                final HomeFeedCardCarouselModel.BannerListItem item = items.get(realIndex);
                View pageView = View.inflate(context, R.layout.wdb_homepage_card_carouse_view, null);
                WdImageView contentImage = pageView.findViewById(R.id.content_img);
                String imgUrl = item.imgUrl;
                // URLs starting with http: or https: are kept, and any other non-empty value gets
                // https: prepended, so one starting with // becomes an https URL; null or empty
                // goes to load unchanged.
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http:")) {

                } else if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("https:")) {

                } else if (!TextUtils.isEmpty(imgUrl)) {
                    imgUrl = "https:" + imgUrl;
                }
                contentImage.load(imgUrl);
                final String url = item.targetUrl;
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty target URL makes the tap do nothing and logs no click event.
                        if (!TextUtils.isEmpty(url)) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("url", url);
                            // index is the adapter position, stored as a string.
                            map.put("index", String.valueOf(position));
                            map.put("spoor", item.spoor);
                            map.put("adsk", item.adsk);
                            map.put("positionIndex", getPositionIndex());
                            map.put("cardType", getCardType());
                            WDUT.trackClickEvent("collectionCard", map);
                            // The click is tracked before the H5 page opens.
                            HybridClient.toStaticH5(CarouselAdapter.this.context, url);
                        }
                    }
                });
                int radiusPx = 0;

                // Outline clipping exists from Lollipop on; older devices show square corners and
                // radiusPx stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 12 dp is converted to pixels for the corner radius.
                    radiusPx = AppUtil.DensityUtil.dip2px(pageView.getContext(), 12.0F);
                    contentImage.setClipToOutline(true);
                    contentImage.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radiusPx, 0.0F));
                }

                addedView = pageView;
                container.addView(addedView);
            }

            return addedView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, since that view is the page's key.
            container.removeView((View) object);
        }

        /**
         * Empties only the adapter's copy, leaving the caller's list intact, and notifies the
         * pager so its page count drops to zero.
         */
        public void clear() {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }

}
