/*
 * Binds a home-page banner card. It sizes an auto-playing pager from the first banner's image
 * ratio and the screen width, and fills it with one page per banner through the inner adapter. The
 * page indicator is shown only when there is more than one banner. A page change that follows a
 * user drag sends a slide click event and an exposure record with type 2. A page reached by
 * auto-play sends an item exposure with type 1. The start, stop, auto-load and recycle methods
 * pass straight to the pager, so the owning list decides when auto-play runs.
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
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.adwidget.MyAutoPlayViewPager;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeListBannerModel;
import com.jalnelix.android.wdb.homepage.view.HomeAutoPlayView;
import com.jalnelix.android.wdb.homepage.widget.WDBannerIndicator;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerViewHolder extends CardViewHolder<HomeListBannerModel> {
    private Context context;
    private HomeAutoPlayView autoPlayView;
    private WDBannerIndicator indicator;

    /**
     * Views are looked up before the context is stored; initViews uses only itemView, while the
     * context is first needed in bindData and the adapter.
     */
    public BannerViewHolder(View itemView, Context context) {
        super(itemView);
        initViews(itemView);
        this.context = context;
    }

    @Override
    public void initViews(View itemView) {
        autoPlayView = itemView.findViewById(R.id.vp_home_page_top_banner);
        indicator = itemView.findViewById(R.id.indicator);
        // Asks the parent views not to intercept touch events, so horizontal swipes reach the
        // pager instead of scrolling the surrounding list.
        autoPlayView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void bindData(int position, View itemView, ViewGroup parent, HomeListBannerModel data) {
        // Null data, a null feed or an empty feed returns without touching any view, so a recycled
        // holder keeps showing what it last bound.
        if (data != null && data.feed != null && !data.feed.isEmpty()) {
            // Only the first banner's image decides the ratio used for every page.
            float radio = WDBImageRadioUtils.getImageRatio(data.feed.get(0).backgroudUrl, 0.44f);
            int cutWidth = AppUtil.DensityUtil.dip2px(context, 24);
            int totalWidth = AppUtil.getScreenWidth(context);
            // Scales the ratio to the width left after a 24dp margin, measured against the full
            // screen width; 1f forces float division. Example: a 1080 px screen at density 3 gives
            // a 72 px cut, so 0.44 × 1008 / 1080 ≈ 0.411.
            autoPlayView.setScale(radio * (1f * (totalWidth - cutWidth)) / totalWidth);
            setPosition(position);
            setIndexes(data.frontType, data.cardId);
            bindBanners(data.feed);
        }
    }

    public void startAutoPlay() {
        autoPlayView.startAutoPlay();
    }

    public void setAutoLoad(boolean needLoad) {
        autoPlayView.setNeedAutoLoad(needLoad);
    }

    public void stopAutoPlay() {
        autoPlayView.stopAutoPlay();
    }

    public void setRecycleEnabled(boolean enabled) {
        autoPlayView.setRecycle(enabled);
    }

    /**
     * Visibility is decided first, but the adapter and listeners are replaced even for a null or
     * empty list, which gives a pager with no pages.
     */
    private void bindBanners(final List<HomeListBannerModel.BannerListItem> banners) {
        if (banners != null && banners.size() != 0) {
            autoPlayView.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            if (banners.size() == 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
        } else {
            autoPlayView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        autoPlayView.setAdapter(new BannerPagerAdapter(context, banners));
        autoPlayView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // These two flags form a small state machine. A drag sets isDragging. Settling after a
            // drag sets userScrolled. Idle, or settling without a drag (a scroll started by code),
            // clears both. As a result onPageSelected reports only pages the user swiped to.
            private boolean isDragging = false;
            private boolean userScrolled = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both flags are cleared after reporting, so one gesture produces at most one
                // slide event.
                if (userScrolled) {
                    if (banners != null && position >= 0 && banners.size() > position) {
                        HomeListBannerModel.BannerListItem content = banners.get(position);
                        if (content != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("positionIndex", getPositionIndex());
                            params.put("cardType", getCardType());
                            // String.valueOf turns a null forward URL into the text "null" rather
                            // than leaving the key without a value.
                            params.put("url", String.valueOf(content.forwardUrl));
                            params.put("index", String.valueOf(position));
                            params.put("adsk", content.adsk);
                            params.put("spoor", content.spoor);
                            WDUT.commitClickEvent("find_banner_slide", params);


                            //曝光商品
                            HashMap<String, String> map = new HashMap<>();
                            map.put("positionIndex", getPositionIndex());
                            map.put("type", getCardType());
                            map.put("url", String.valueOf(content.forwardUrl));
                            map.put("adsk", content.adsk);
                            map.put("spoor", content.spoor);
                            map.put("levelIndex", position + "");
                            // Exposure type 2 marks a user slide; the auto-play listener below
                            // sends type 1 for the same banner.
                            map.put("exposureType", "2");
                            map.put("actionName", "rs_banner");
                            WDUT.trackExposure(map, "home", "find_banner");
                        }
                    }
                    userScrolled = false;
                    isDragging = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING && isDragging) {
                    userScrolled = true;
                } else {
                    isDragging = false;
                    userScrolled = false;
                }
            }
        });
        autoPlayView.setmOnAutoPlayListener(new MyAutoPlayViewPager.OnAutoPlayListener() {
            @Override
            public void onAutoPlay(int position) {
                // Folds the pager's position into the range of banner indexes; for example, 7 with
                // 3 banners gives 1.
                position = position % banners.size();
                if (banners != null && position >= 0 && banners.size() > position) {
                    HomeListBannerModel.BannerListItem content = banners.get(position);
                    if (content != null) {
                        //曝光商品
                        HashMap<String, String> map = new HashMap<>();
                        map.put("positionIndex", getPositionIndex());
                        map.put("type", getCardType());
                        map.put("url", String.valueOf(content.forwardUrl));
                        map.put("levelIndex", position + "");
                        map.put("exposureType", "1");
                        map.put("adsk", content.adsk);
                        map.put("spoor", content.spoor);
                        // Auto-play exposures go through UTUtil with code 2201 instead of
                        // WDUT.trackExposure, which the user-slide path uses.
                        UTUtil.commitItemExposure(2201, map, "home");
                    }
                }
            }
        });
        // Posted so it runs after the pager has been laid out with the new adapter. It replays a
        // selection of page 0 on the stored listener, and the listener set above reports it only
        // if a user drag has just settled.
        autoPlayView.post(new Runnable() {
            @Override
            public void run() {
                if (autoPlayView.getmOnPageChangeListener() != null) {
                    autoPlayView.getmOnPageChangeListener().onPageSelected(0);
                }
            }
        });

        // Bound after the adapter is set, so the indicator sees the new page count.
        indicator.setViewPager(autoPlayView);
    }

    private int dpToPx(int dp) {
        return AppUtil.DensityUtil.dip2px(context, dp);
    }


    /**
     * Copies the banner list and makes one inflated view per page; each page's view is also its
     * key object, which is why isViewFromObject compares identity and destroyItem removes the
     * object as a view.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        private List<HomeListBannerModel.BannerListItem> items = new ArrayList<>();
        private Context context;

        public BannerPagerAdapter(Context context, List<HomeListBannerModel.BannerListItem> lists) {
            this.context = context;
            // A null or empty list leaves items empty, so getCount returns 0.
            if (lists != null && lists.size() > 0) {
                items.clear();
                items.addAll(lists);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // An out-of-range position adds nothing and returns null.
            if (position < items.size()) {
                final HomeListBannerModel.BannerListItem content = items.get(position);
                // Inflated without a parent and attached to the container by hand further down.
                view = View.inflate(context, R.layout.wdb_homepage_banner_item, null);
                WdImageView itemImage = view.findViewById(R.id.content_img);
                //协议相对路径的图片地址补上https:
                String banner = content.backgroudUrl;
                if (!TextUtils.isEmpty(banner) && !banner.startsWith("http:")
                        && !banner.startsWith("https:")) {
                    banner = "https:" + banner;
                }
                itemImage.load(banner);
                final String forwardUrl = content.forwardUrl;
                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(forwardUrl)) {
                            Map<String, String> params = new HashMap<>();
                            params.put("url", forwardUrl);
                            // The index is the adapter position captured when the page was
                            // created.
                            params.put("index", String.valueOf(position));
                            params.put("spoor", content.spoor);
                            params.put("adsk", content.adsk);
                            params.put("positionIndex", getPositionIndex());
                            params.put("cardType", getCardType());
                            params.put("actionName","rs_banner");
                            // The click event is committed before the H5 page opens, and only when
                            // there is a forward URL.
                            WDUT.commitClickEvent("find_banner", params);
                            HybridClient.toStaticH5(context, forwardUrl);
                        }
                    }
                });
                // Outline clipping needs API 21, so on older devices the images keep square
                // corners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int radius = AppUtil.DensityUtil.dip2px(view.getContext(), 12);
                    itemImage.setClipToOutline(true);
                    itemImage.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 0f));
                }
                container.addView(view);
            }
            return view;
        }

        /**
         * Empties the copied list and notifies the pager, so it drops every page.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }
}
