/*
 * Builds the top part of a home feed screen from one list of banner feeds. setFeeds reads each
 * feed's frontType and routes it to one of several sections: an auto-playing banner pager, a row
 * with a points card and a list card, a VIP card, or a horizontal row of town tiles. Every call
 * clears the shared lists and hides the sections first, so only sections present in the newest
 * list are shown. The deprecated setFeedData and loadCachedFeeds pair saves the raw feed as JSON
 * in a file and replays it when the online list is empty. Window attach, detach and visibility
 * callbacks start and stop the pager's auto play, and a VipStateListener is told whether a VIP
 * card feed was present.
 */
package com.fenvolin.qualator.buyer.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.TextViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.home.util.PointFormatter;
import com.fenvolin.qualator.buyer.home.view.HomeVipCardView;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.BannerFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.BaseBannerFeed;
import com.fenvolin.qualator.buyer.model.feed.HiddenListBannerFeedBean;
import com.fenvolin.qualator.buyer.model.feed.PointBannerFeedBean;
import com.fenvolin.qualator.buyer.model.feed.PointCardFeedBean;
import com.fenvolin.qualator.buyer.model.feed.TopBannerFeedBean;
import com.fenvolin.qualator.buyer.model.feed.TownBannerFeedBean;
import com.fenvolin.qualator.buyer.model.feed.ZhuNongFeedBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.widget.adwidget.MyAutoPlayViewPager;
import com.fenvolin.qualator.buyer.widget.indicator.GradientColorIndicator;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.util.WeexUrlHelper;

public class HomePageTopView extends LinearLayout {

    private MyAutoPlayViewPager    bannerPager;
    private GradientColorIndicator indicator;
    /**
     * Banners with frontType 100 from the latest setFeeds call, in feed order. The list is cleared
     * and refilled on every call.
     */
    private List<TopBannerFeedBean> topBanners = new ArrayList<>();
    private View                   pointsListLayout;
    private View                   pointsLayout;
    private View                   hiddenListLayout;
    private WdImageView pointImage;
    private TextView               pointTitle;
    private TextView               pointDesc;
    private TextView               pointPriceText;
    private TextView               pointPointText;
    private WdImageView listImage;
    private TextView               listTitle;
    private TextView               listDesc;
    private TextView               listCountText;
    private TextView pointBadge;
    private TextView listBadge;
    private HomeVipCardView vipCard;
    private LinearLayout townLayout;
    private View                    bannerLine;
    /**
     * Tiles for the town row: at most three frontType 103 feeds, then the frontType 107 feed
     * appended last if one arrived.
     */
    private List<BaseBannerFeed> townFeeds = new ArrayList<>();
    /**
     * True when the latest feed list held a frontType 60 card feed, even if the card was then
     * hidden because the user is not logged in. This value is what vipStateListener receives.
     */
    private boolean vipCardShown = false;
    private VipStateListener vipStateListener;

    public HomePageTopView(Context context) {
        super(context);
        init();
    }

    public HomePageTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomePageTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public HomePageTopView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Views must be looked up first, because configureAutoSizeText sets auto-size on the text
     * views that findViews assigns.
     */
    private void init() {
        findViews();
        configureAutoSizeText();
    }

    private void findViews() {
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the findViewById calls below resolve inside the
        // inflated layout.
        inflate(getContext(), R.layout.wdb_home_page_top_layout, this);
        bannerLine = findViewById(R.id.banner_line);
        bannerPager = this.findViewById(R.id.vp_home_page_top_banner);
        indicator = (GradientColorIndicator) this
                .findViewById(R.id.indicator_home_page_top_banner);
        vipCard = this.findViewById(R.id.vip_card);
        bannerPager.requestDisallowInterceptTouchEvent(true);

        bannerPager.setScale(0.389f);

        // Points / List layout
        pointsListLayout = findViewById(R.id.wdb_layout_home_points_list);
        pointsLayout = findViewById(R.id.wdb_layout_home_points);
        hiddenListLayout = findViewById(R.id.wdb_layout_hidden_list);

        // points
        pointImage = findViewById(R.id.iv_home_page_point);
        pointTitle = findViewById(R.id.tv_home_page_point_title);
        pointDesc = findViewById(R.id.tv_home_page_point_desc);
        pointPriceText = findViewById(R.id.tv_home_page_point_price);
        pointPointText = findViewById(R.id.tv_home_page_point_price_point);

        // list
        listImage = findViewById(R.id.iv_home_page_list);
        listTitle = findViewById(R.id.tv_home_page_list_title);
        listDesc = findViewById(R.id.tv_home_page_list_desc);
        listCountText = findViewById(R.id.tv_home_page_list_count);

        pointBadge = findViewById(R.id.tv_home_page_point_badge);
        listBadge = findViewById(R.id.tv_home_page_list_badge);

        townLayout = this.findViewById(R.id.wdb_layout_home_top_town);
    }

    private void configureAutoSizeText() {
        // Lets each description shrink from 10 sp down to 8 sp in 1 sp steps so longer subtitles
        // fit its bounds. The count text may grow up to 12 sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(pointDesc, 8, 10, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(listDesc, 8, 10, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(listCountText, 8, 12, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Rebuilds every section from one feed list, and null acts like an empty list. The row holding
     * the point and list cards starts GONE and each card starts INVISIBLE, so a list with only one
     * of them keeps the other card's space reserved. A feed whose frontType matches but whose
     * class does not is skipped silently, and unknown types are ignored.
     */
    public void setFeeds(@Nullable List<BaseBannerFeed> feeds) {
        topBanners.clear();
        townFeeds.clear();
        pointsListLayout.setVisibility(GONE);
        pointsLayout.setVisibility(INVISIBLE);
        hiddenListLayout.setVisibility(INVISIBLE);
        // Held back so the frontType 107 tile always lands after the town tiles. A later 107 feed
        // replaces an earlier one.
        BaseBannerFeed zhuNongFeed = null;
        vipCardShown = false;
        int count = feeds == null ? 0 : feeds.size();
        for (int i = 0; i < count; i++) {
            BaseBannerFeed feed = feeds.get(i);
            int type = feed.frontType;
            if (type == 100) {
                if (feed instanceof TopBannerFeedBean) {
                    topBanners.add((TopBannerFeedBean)feed);
                }
            } else if (type == 101) {
                if (feed instanceof PointBannerFeedBean) {
                    showPointBanner((PointBannerFeedBean)feed);
                }
            } else if (type == 102) {
                if (feed instanceof HiddenListBannerFeedBean) {
                    showHiddenList((HiddenListBannerFeedBean)feed);
                }
            } else if (type == 103) {
                // Caps town tiles at three so that, with the 107 tile, the row never holds more
                // than four.
                if (townFeeds.size() < 3) {
                    townFeeds.add(feed);
                }
            } else if (type == 107){
                // 助农扶贫，放在最后
                zhuNongFeed = feed;

            } else if (type == 60) {
                // 积分卡片点位
                if (feed instanceof PointCardFeedBean) {
                    setUserVIPCard((PointCardFeedBean)feed);
                }
            }
        }

        if (zhuNongFeed != null) {
            townFeeds.add(zhuNongFeed);
        }

        // Runs after the loop so the adapter sees the full banner list. An empty list still
        // installs an adapter, with the pager hidden.
        setBannerAdapter(topBanners);
        // setTownLayout needs four or more tiles, and at most four can reach it here. So the row
        // shows only for exactly three 103 feeds plus one 107 feed; three town feeds alone leave
        // it hidden.
        setTownLayout(townFeeds);
        // Only setUserVIPCard sets the flag, so a false value here means no card feed came at all.
        if (!vipCardShown) {
            this.vipCard.setVisibility(GONE);
        }

        // Fires on every call, including calls with an empty list, which report false.
        if (vipStateListener != null) {
            vipStateListener.onVipCardChanged(vipCardShown);
        }
    }
    /**
     * 加载线上数据,如果失败则取本地数据
     */
    @Deprecated
    public void setFeedData(BannerFeedBeanVap feedBeanVap) {
        // parseFeedData turns the wrapper into typed feeds. Only a non-empty result is shown and
        // written to the cache, so an empty online answer never overwrites the cached copy.
        List<BaseBannerFeed> feeds = BannerFeedBeanVap.parseFeedData(feedBeanVap);
        if (feeds != null && feeds.size() > 0) {
            setFeeds(feeds);
            cacheFeedData(feedBeanVap);
        } else {
            loadCachedFeeds();
        }
    }

    @Deprecated
    public boolean loadCachedFeeds() {
        boolean ret = false;
        String json = FileUtil.loadString(getContext(), "home_page_banner_feed");
        if (!TextUtils.isEmpty(json)) {
            BannerFeedBeanVap feedBeanVap = FastJsonUtil.fromJson(json, BannerFeedBeanVap.class);
            if (feedBeanVap != null && feedBeanVap.feedDatas.size() > 0) {
                List<BaseBannerFeed> feeds = BannerFeedBeanVap.parseFeedData(feedBeanVap);
                if (feeds != null && feeds.size() > 0) {
                    setFeeds(feeds);
                    ret = true;
                }
            }
        }

        return ret;
    }

    private void cacheFeedData(BannerFeedBeanVap feedBeanVap) {
        // The key must match the one loadCachedFeeds reads. The save time is stored alongside
        // under its own key.
        FileUtil.saveString(getContext(), "home_page_banner_feed", FastJsonUtil.toJson(feedBeanVap));
        FileUtil.saveLong(getContext(), "home_find_cache_dead_line", System.currentTimeMillis());
    }

    /**
     * Shows the pager, indicator and divider only when there are banners, and hides the indicator
     * dots for a single banner. A new adapter and a new page listener are installed on each call.
     */
    private void setBannerAdapter(final List<TopBannerFeedBean> banners) {
        if (banners == null || banners.size() == 0) {
            bannerPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            bannerLine.setVisibility(GONE);
        } else {
            bannerPager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
            bannerLine.setVisibility(VISIBLE);
            if (banners.size() == 1) {
                indicator.setVisibility(GONE);
            }else {
                indicator.setVisibility(VISIBLE);
            }
        }
        PagerAdapter adapter = new BannerPagerAdapter(getContext(), banners);
        bannerPager.setAdapter(adapter);
        // Reports a slide event only for pages reached by a user swipe. A drag followed by
        // settling sets swiped, and the next onPageSelected consumes it and clears both flags. A
        // page change that starts settling without a drag leaves swiped false and sends nothing.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private boolean dragging = false;
            private boolean swiped = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (swiped) {
                    if (banners != null && position >= 0 && banners.size() > position) {
                        TopBannerFeedBean.Banner banner = banners.get(position).feed;
                        if (banner != null) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", String.valueOf(banner.forwardUrl));
                            params.put("index", String.valueOf(position));
                            WDUT.commitClickEvent("find_banner_slide", params);
                        }
                    }
                    swiped = false;
                    dragging = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING && dragging) {
                    swiped = true;
                } else {
                    // Idle, or settling with no drag before it, clears both flags so a stale drag
                    // cannot mark a later page change as a swipe.
                    dragging = false;
                    swiped = false;
                }
            }
        });
        indicator.bindViewPager(bannerPager, "");
        // Posted so it runs after the current layout pass, once the adapter is set. It calls the
        // pager's current listener for page 0, which ViewPager does not report on its own when an
        // adapter is set. With swiped false, the banner listener above sends no slide event for
        // it.
        bannerPager.post(new Runnable() {
            @Override
            public void run() {
                if (bannerPager.getmOnPageChangeListener() != null) {
                    bannerPager.getmOnPageChangeListener().onPageSelected(0);
                }
            }
        });
    }

    /**
     * Fills the points card and makes its row and card visible on first use. pointPrice is divided
     * by 100 before the currency sign is added.
     */
    private void showPointBanner(PointBannerFeedBean feed) {
        if (pointsListLayout.getVisibility() == GONE) {
            pointsListLayout.setVisibility(VISIBLE);
        }
        if (pointsLayout.getVisibility() == INVISIBLE) {
            pointsLayout.setVisibility(VISIBLE);
        }
        final PointBannerFeedBean.Point point = feed.feed;
        // Only the first picture is used, requested at 72 dp square. A loading exception is
        // printed instead of thrown, so the texts below are still set.
        if (point.itemPics.size() > 0 && !TextUtils.isEmpty(point.itemPics.get(0))) {
            try {
                ImageFetcher.loadImage(pointImage, point.itemPics.get(0), dpToPx(72.0f), dpToPx(72.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pointTitle.setText(point.title);
        pointDesc.setText(point.subTitle);
        String s = NumberParser.parseDivision(point.pointPrice, 100d);
        pointPriceText.setText(NumberParser.appendRMB(s));
        // The badge depends on the points text: with no points value the badge is hidden even when
        // a tag exists.
        if (!TextUtils.isEmpty(point.point)) {
            pointPointText.setText(String.format("+%s积分", point.point));
            setPointBadge(point.tag);
        } else {
            pointPointText.setText("");
            pointBadge.setVisibility(INVISIBLE);
        }
        // url is formatted once here, and the H5 branch below formats it again before routing.
        final String url = PointFormatter.formatUrl(point.linkUrl);
        pointsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> twobannerParams = new HashMap<>();
                twobannerParams.put("url", url);
                twobannerParams.put("name", "point");
                twobannerParams.put("index", "0");
                WDUT.commitClickEvent("twobanner", twobannerParams);
                // A weexUrl that normalizes to empty opens the H5 link; otherwise the weex page
                // opens. In both cases the click event reports the H5 url.
                if (TextUtils.isEmpty(WeexUrlHelper.normalizeUrl(point.weexUrl))) {
                    // Just open h5
                    RouteUtils.route(getContext(), PointFormatter.formatUrl(url));
                } else {
                    // Open weex page
                    RouteUtils.route(getContext(), PointFormatter.formatUrl(point.weexUrl));
                }
            }
        });
    }

    /**
     * An empty or null badge clears the text and hides it. INVISIBLE rather than GONE keeps the
     * badge's space in the layout.
     */
    private void setPointBadge(String badge) {
        if (!TextUtils.isEmpty(badge)) {
            pointBadge.setText(badge);
            pointBadge.setVisibility(VISIBLE);
        } else {
            pointBadge.setText("");
            pointBadge.setVisibility(INVISIBLE);
        }
    }

    /**
     * Works like showPointBanner for the second card: first picture only, tag shown as badge, and
     * clicks report name list at index 1 and route the formatted link.
     */
    private void showHiddenList(HiddenListBannerFeedBean feed) {
        if (pointsListLayout.getVisibility() == GONE) {
            pointsListLayout.setVisibility(VISIBLE);
        }
        if (hiddenListLayout.getVisibility() == INVISIBLE) {
            hiddenListLayout.setVisibility(VISIBLE);
        }
        final HiddenListBannerFeedBean.HiddenList list = feed.feed;
        if (list.itemPics.size() > 0) {
            try {
                ImageFetcher.loadImage(listImage, list.itemPics.get(0), dpToPx(72.0f), dpToPx(72.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listTitle.setText(list.title);
        listDesc.setText(list.subTitle);
        listCountText.setText(list.content);
        if (!TextUtils.isEmpty(list.tag)) {
            listBadge.setText(list.tag);
            listBadge.setVisibility(VISIBLE);
        } else {
            listBadge.setText("");
            listBadge.setVisibility(INVISIBLE);
        }
        final String url = PointFormatter.formatUrl(list.linkUrl);
        hiddenListLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> twobannerParams = new HashMap<>();
                twobannerParams.put("url", url);
                twobannerParams.put("name", "list");
                twobannerParams.put("index", "1");
                WDUT.commitClickEvent("twobanner", twobannerParams);
                RouteUtils.route(getContext(), url);
            }
        });
    }

    /**
     * Marks the card as present before the login check. A logged-out user therefore still counts
     * as shown for setFeeds and the listener, while the card itself is hidden.
     */
    private void setUserVIPCard(final PointCardFeedBean feed) {
        vipCardShown = true;
        if (feed != null && WdLogin.getInstance().isLogin()) {
            vipCard.setVisibility(VISIBLE);
            vipCard.setData(feed);
        } else {
            hideVipCard();
        }
    }

    /**
     * Hides the card without changing vipCardShown and without notifying the listener.
     */
    public void hideVipCard() {
        vipCard.setVisibility(GONE);
    }

    /**
     * Shows the row only for four or more tiles. It reuses existing child views by index, inflates
     * extra ones, and then removes children beyond the list size. Each town tile's image is
     * requested at the slot width plus 20 dp, while the 107 tile uses the plain slot width.
     */
    public void setTownLayout(List<BaseBannerFeed> town) {
        int townSize = 4;
        if (town != null && town.size() >= townSize) {
            townLayout.setVisibility(VISIBLE);
            for (int i = 0; i < town.size(); ++i) {
                View childView;
                if (i < townLayout.getChildCount()) {
                    childView = townLayout.getChildAt(i);
                } else {
                    childView = inflate(getContext(), R.layout.wdb_home_page_town_view, null);
                }
                // Slot width is the screen width minus 36 dp and 27 dp, split four ways. Example
                // at density 3 on a 1080 px screen: 1080 - 108 - 81 = 891, and 891 / 4 = 222 px.
                // Height is round(222 * 1.78) = 395 px, and townWidth is 222 + 60 = 282 px.
                long width = (AppUtil.getScreenWidth(AppUtil.getAppContext()) - dpToPx(36.0f) - dpToPx(27.0f)) / 4;
                long height = Math.round(width * 1.78f);
                int margin = dpToPx(20.0f);
                long townWidth = width + margin;
                BaseBannerFeed baseBannerFeed = town.get(i);
                if (baseBannerFeed instanceof TownBannerFeedBean) {
                    bindTownView(childView, (int)townWidth, (int)height, ((TownBannerFeedBean) baseBannerFeed).feed);
                } else if (baseBannerFeed instanceof ZhuNongFeedBean) {
                    bindZhuNongView(childView, (int)width, (int)height, ((ZhuNongFeedBean)baseBannerFeed).feed);
                }

                // Only newly inflated views have no parent, so layout params are set once and
                // reused children keep theirs. Each tile after the first gets a -11 dp left
                // margin, so neighbouring tiles overlap by that much.
                if (childView.getParent() == null) {
                    int spaceWidth = dpToPx(-11.0f);
                    if (i == 0) {
                        LayoutParams layoutParams = new LayoutParams((int)townWidth, LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0,0, 0, 0);
                        townLayout.addView(childView, layoutParams);
                    } else {
                        LayoutParams layoutParams = new LayoutParams((int)townWidth, LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(spaceWidth, 0, 0, 0);
                        townLayout.addView(childView, layoutParams);
                    }
                }
            }

            // Drops leftover tiles from an earlier, longer list.
            if (townLayout.getChildCount() > town.size()) {
                townLayout.removeViews(town.size(), townLayout.getChildCount() - town.size());
            }
        } else {
            townLayout.setVisibility(GONE);
        }
    }

    private void bindTownView(View townView, int width, int height, final TownBannerFeedBean.Town town) {
        WDImageView townPicImage = townView.findViewById(R.id.tv_town_pic);
        final String townPicUrl = town.townBgImg;
        if (!TextUtils.isEmpty(townPicUrl)) {
            // 图片链接需加上宽、高值
            ImageFetcher.loadImage(townPicImage, townPicUrl.startsWith("http:")
                            || townPicUrl.startsWith("https:") ? townPicUrl : "https:" + townPicUrl,
                    width, height);
        }
        townPicImage.setCornersRadius(dpToPx(3));
        final TextView nameView = townView.findViewById(R.id.tv_town_name);
        final TextView newFeedCountView = townView.findViewById(R.id.tv_town_new_feed_count);
        nameView.setText(town.townName);
        // Zero or less clears the text. Counts below 9999 are shown as they are; larger ones are
        // shown in units of ten thousand with one decimal and a w suffix, so 12345 becomes 1.2w.
        // The number and the text after it each get their own color span, split at
        // countText.length().
        if (town.newFeedCount > 0L) {
            String countText;
            if (town.newFeedCount < 9999L) {
                countText = String.valueOf(town.newFeedCount);
            } else {
                countText = new DecimalFormat("0.0").format(town.newFeedCount / 10000.0f) + "w";
            }
            String newFeedCountText = countText + "条动态";
            SpannableString spannableString = new SpannableString(newFeedCountText);
            ForegroundColorSpan countColorSpan = new ForegroundColorSpan(0xFFFE5A4C);
            spannableString.setSpan(countColorSpan, 0, countText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(0xFF646A7D);
            spannableString.setSpan(textColorSpan, countText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newFeedCountView.setText(spannableString);
        } else {
            newFeedCountView.setText("");
        }
        // A click opens the town detail and then clears the count text after two seconds.
        townView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTownDetail(town.weexUrl, Long.valueOf(Long.parseLong(town.townId)), null,
                        town.townName, town.newFeedCount, town.forwardH5Url, town.forwardWeexUrl);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newFeedCountView.setText("");
                    }
                }, 2000);
            }
        });
    }

    /**
     * Binds the 107 tile into the same town tile layout, with the same image handling. A fixed
     * name is used when name is empty, and a click opens forwardUrl only if it is set.
     */
    private void bindZhuNongView(View townView,int width, int height, final ZhuNongFeedBean.Banner banner) {

        WDImageView townPicImage = townView.findViewById(R.id.tv_town_pic);
        final String townPicUrl = banner.backgroudUrl;
        if (!TextUtils.isEmpty(townPicUrl)) {
            // 图片链接需加上宽、高值
            ImageFetcher.loadImage(townPicImage, townPicUrl.startsWith("http:")
                            || townPicUrl.startsWith("https:") ? townPicUrl : "https:" + townPicUrl,
                    width, height);
        }
        townPicImage.setCornersRadius(dpToPx(3));
        final TextView nameView = townView.findViewById(R.id.tv_town_name);
        final String name = banner.name;
        if (TextUtils.isEmpty(name)) {
            nameView.setText("助农扶贫");
        } else {
            nameView.setText(name);
        }

        townView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(banner.forwardUrl)) {
                    Map<String, String> params = new HashMap<>();
                    // The event carries the raw name, which can be empty even when the fixed name
                    // is on screen.
                    params.put("townName", name);
                    WDUT.commitClickEvent("home_town_detail", params);
                    HybridRouter.open(getContext(), banner.forwardUrl);
                }
            }
        });
    }

    /**
     * Does nothing without a weexUrl. Otherwise it builds a query for the town_detail route and
     * then logs the click with the feed count. The query holds townId, an optional feedId, and
     * wx-path taken from weexUrl, or from townWeexUrl when that yields nothing. Encoded townName
     * and townUrl are added when present. Example: townId 7, name A and no H5 link give
     * townId=7&wx-path=P&townName=A.
     */
    private void openTownDetail(String weexUrl, Long townId, String feedId,
                                String townName, long newsCount, String townH5Url, String townWeexUrl) {
        if (!TextUtils.isEmpty(weexUrl)) {
            String wxPath = WeexUrlHelper.getWxPath(weexUrl);
            StringBuilder paramsBuilder = new StringBuilder("townId=" + townId);
            if (feedId != null) {
                paramsBuilder.append("&feedId=" + feedId);
            }
            paramsBuilder.append("&wx-path=" + (!TextUtils.isEmpty(wxPath) ? wxPath : townWeexUrl));
            if (!TextUtils.isEmpty(townName)) {
                paramsBuilder.append("&townName=" + Uri.encode(townName));
            }
            if (!TextUtils.isEmpty(townH5Url)) {
                paramsBuilder.append("&townUrl=" + Uri.encode(townH5Url));
            }
            Nav.from(AppUtil.getAppContext()).toUri("http://wx/town_detail?" + paramsBuilder.toString());
            Map<String, String> params = new HashMap<>();
            params.put("townName", townName);
            params.put("newsNumber", String.valueOf(newsCount));
            WDUT.commitClickEvent("home_town_detail", params);
        }
    }

    public void startAutoPlay() {
        bannerPager.startAutoPlay();
    }

    public void setAutoPlay(boolean autoLoop) {
        bannerPager.setNeedAutoLoad(autoLoop);
    }

    public void setRecyclePlay(boolean recycle) {
        bannerPager.setRecycle(recycle);
    }

    public void stopAutoPlay() {
        bannerPager.stopAutoPlay();
    }

    /**
     * Auto play follows the view's attachment and window visibility. The callbacks below start it
     * when the view is attached or shown again and stop it on detach, on a temporary detach or
     * when the window is hidden.
     */
    @SuppressWarnings({"all"})
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @SuppressWarnings({"all"})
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
        // Other visibility values are ignored and leave auto play as it is.
        switch (visibility) {
            case View.VISIBLE:
                startAutoPlay();
                break;
            case View.INVISIBLE:
            case View.GONE:
                stopAutoPlay();
                break;
            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at density
     * 1.5 is 4.5, plus 0.5 gives 5.
     */
    private int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Keeps its own copy of the banner list, so later clears of topBanners do not change the count
     * this adapter reports. An empty or null list leaves the adapter with no pages.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        private List<TopBannerFeedBean> banners = new ArrayList<>();
        private Context context;

        public BannerPagerAdapter(Context context, List<TopBannerFeedBean> banners) {
            this.context = context;
            if (banners != null && banners.size() > 0) {
                this.banners.clear();
                this.banners.addAll(banners);
            }
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Wraps each banner image in a FrameLayout with 8 dp side margins and returns the frame as
         * the page key, which isViewFromObject compares by identity. The image is requested at the
         * screen width minus 36 dp, with a height of 0.36 times that width; for example, 1044 px
         * wide gives 376 px high. Positions past the list return null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (position < banners.size()) {
                final TopBannerFeedBean banner = banners.get(position);
                WDImageView imageView = new WDImageView(context);
                final long screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext()) - dpToPx(36.0f);
                final long height = Math.round(screenWidth * 0.36f);
                String imageUrl = banner.feed.backgroudUrl;
                if (!TextUtils.isEmpty(imageUrl)) {
                    int imageWidth = (int) screenWidth;
                    int imageHeight = (int)height;
                    // 图片链接需加上宽、高值
                    ImageFetcher.loadImage(imageView, imageUrl.startsWith("http:")
                            || imageUrl.startsWith("https:") ? imageUrl : "https:" + imageUrl,
                            imageWidth, imageHeight);
                }
                final String forwardUrl = banner.feed.forwardUrl;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner with no forwardUrl does nothing on click and sends no event.
                        if (!TextUtils.isEmpty(forwardUrl)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", forwardUrl);
                            params.put("index", String.valueOf(position));
                            WDUT.commitClickEvent("find_banner", params);
                            HybridRouter.open(context, forwardUrl);
                        }
                    }
                });
                FrameLayout frameLayout = new FrameLayout(getContext());
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                flp.setMargins(dpToPx(8), 0, dpToPx(8), 0);
                imageView.setBackgroundResource(R.drawable.wdb_base_shadow);
                imageView.setCornersRadius(dpToPx(3));
                frameLayout.addView(imageView, flp);
                container.addView(frameLayout);
                return frameLayout;
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the frame that instantiateItem added and returned as the key.
            container.removeView(((View) object));
        }
    }

    /**
     * Receives the vipCardShown value at the end of every setFeeds call.
     */
    public interface VipStateListener {
        void onVipCardChanged(boolean show);
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one and null stops
     * notifications.
     */
    public void setOnBacketInListener(VipStateListener listener) {
        vipStateListener = listener;
    }
}
