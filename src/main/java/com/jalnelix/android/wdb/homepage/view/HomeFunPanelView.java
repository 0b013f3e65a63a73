/*
 * Drives a seller profile header panel: three counts (shop favor, my favor, likes), a follow
 * button and a creator button, a group-chat entry, a foldable row of similar users and an optional
 * banner card row. bindHeader fills everything from a PersonalHeaderModel and a feed list. It also
 * creates the similar-user adapter, so it must run before setSimilarUsers or any fold toggle. The
 * fold state lives in unfoldState and is changed by clicks on the recommend entry, the
 * SHOW_SIMILAR_USERS_EVENT message, showRefreshing and setUnfolded; each toggle is reported to the
 * OnFollowListener given to setOnFollowListener. Count and button clicks go to that listener, and
 * both recycler rows report item exposure while scrolling.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCircleEnterModel;
import com.jalnelix.android.wdb.homepage.model.PersonalHeaderModel;
import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.widget.EnterSyveVanV2Btn;

import java.util.HashMap;
import java.util.List;

import melrelor.feed2.PersonalCircleBannerAdapter;
import melrelor.feed2.SimilarUserAdapter;

/**
 * The view is its own click listener for the count views, the group-chat entry and the recommend
 * entry; onClick tells them apart by view id.
 */
public class HomeFunPanelView extends LinearLayout implements View.OnClickListener {
    private TextView collectNumView;
    private TextView collectNumTitleView;
    private TextView backRateView;
    private TextView backRateTitleView;
    private TextView zanView;
    private TextView zanTitleView;
    private EnterSyveVanV2Btn collectButton;
    private EnterSyveVanV2Btn createCenterButton;
    private LinearLayout groupChatLayout;
    private ImageView groupChatIcon;
    private LinearLayout sameRecommendLayout;
    private ImageView sameRecommendIcon;
    /**
     * Last bound model, read later by onClick and by the shared button listener; the count-view
     * listeners are only attached in bindHeader, after this is set.
     */
    private PersonalHeaderModel headerModel;
    private OnFollowListener followListener;

    private RecyclerView recommendList;
    private RecyclerView cardList;

    private View cardLayout;


    /**
     * Kept so reportCardExposure can walk the same list bindHeader received.
     */
    private List<HomeBaseFeedBean> feedList;

    public static final int STATE_FOLDED = 0;
    public static final int STATE_UNFOLDED = 1;
    public static final int STATE_LOADING = 2;
    public static final String SHOW_SIMILAR_USERS_EVENT = "EVENT_SHOW_SIMILAR_USERS";
    /**
     * Holds one of the three STATE constants and starts folded; bindHeader reads it to restore the
     * recommend entry's look after a rebind.
     */
    int unfoldState = STATE_FOLDED;
    SimilarUserAdapter similarAdapter;
    PersonalCircleBannerAdapter bannerAdapter;
    private ExposureRecyclerScrollListener bannerExposureListener;
    /**
     * Built once in initViews and attached by showRefreshing to spin the refresh arrow while
     * similar users load.
     */
    RotateAnimation arrowAnimation;

    /**
     * The one- and two-argument constructors delegate to the three-argument one, which inflates
     * the layout and registers with WDMessager so handleShowSimilarUsers receives events.
     */
    public HomeFunPanelView(Context context) {
        this(context, null, 0);
        WDMessager.getInstance().register(this);
    }

    public HomeFunPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        WDMessager.getInstance().register(this);
    }

    public HomeFunPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The finally block registers with WDMessager even if inflation or view lookup throws.
        try {
            initViews();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Inflates the panel layout into this view and caches every child; the rest of the class
     * assumes all these ids exist in that layout.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wdb_homepage_seller_header_panel, this);

        collectNumView = findViewById(R.id.collect_num);
        collectNumTitleView = findViewById(R.id.tv_collect_num_title);

        backRateView = findViewById(R.id.back_rate);
        backRateTitleView = findViewById(R.id.tv_back_rate_title);

        zanView = findViewById(R.id.tv_zan);
        zanTitleView = findViewById(R.id.tv_zan_title);

        collectButton = findViewById(R.id.btn_collect);
        createCenterButton = findViewById(R.id.btn_create_center);
        groupChatLayout = findViewById(R.id.ll_group_chat);
        groupChatIcon = findViewById(R.id.iv_group_chat);
        sameRecommendLayout = findViewById(R.id.ll_same_recommend);
        sameRecommendIcon = findViewById(R.id.iv_same_recommend);

        recommendList = findViewById(R.id.recommend_list);
        cardList = findViewById(R.id.card_list);
        cardLayout = findViewById(R.id.ll_card);

        collectNumView.setTypeface(AppUtil.getmPriceTypeface());
        zanView.setTypeface(AppUtil.getmPriceTypeface());
        backRateView.setTypeface(AppUtil.getmPriceTypeface());

        // The chat entry gets its listener here, before any model is bound, which is why onClick's
        // chat branch checks headerModel for null.
        groupChatLayout.setOnClickListener(this);

        // One full turn from 0 to 360 degrees around the icon's own centre (0.5 of its width and
        // height).
        arrowAnimation = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        LinearInterpolator interpolator = new LinearInterpolator();
        arrowAnimation.setInterpolator(interpolator);
        arrowAnimation.setDuration(500);
        // A repeat count of -1 is Animation.INFINITE, so at 500 ms per turn the arrow keeps
        // spinning until setUnfolded clears it.
        arrowAnimation.setRepeatCount(-1);
        arrowAnimation.setFillAfter(true);//这一句是说动画执行完毕后是否回到初始状态,true代表不回到初始状态
        arrowAnimation.setStartOffset(10);
    }

    /**
     * Expects headerModel and headerModel.feed to be non-null and feedList to be non-null, since
     * bindCardList calls size on it; the method may be called again on the same view to rebind.
     */
    public void bindHeader(PersonalHeaderModel headerModel, boolean isFollow, List<HomeBaseFeedBean> feedList, String shopId, int shopStatus) {
        this.headerModel = headerModel;
        this.feedList = feedList;
        cardLayout.setVisibility(VISIBLE);

        if (headerModel.feed.shopFavorCount >= 0) {
            backRateView.setVisibility(VISIBLE);
            backRateTitleView.setVisibility(VISIBLE);
            // Counts above 10000 are shown through HomeUiUtil.toWanValue with a trailing wan
            // drawable; 10000 itself prints as "10000". The plain-number path clears the
            // drawable, so a rebind with a smaller count drops it.
            if (headerModel.feed.shopFavorCount > 10000) {
                double result = HomeUiUtil.toWanValue(headerModel.feed.shopFavorCount, true);
                backRateView.setText(String.valueOf(result));
                Drawable wanDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wdb_homepage_ic_wan);
                wanDrawable.setBounds(0, 0, wanDrawable.getIntrinsicWidth(), wanDrawable.getIntrinsicHeight());
                backRateView.setCompoundDrawables(null, null,
                        wanDrawable, null);
            } else {
                backRateView.setText(String.valueOf(headerModel.feed.shopFavorCount));
                backRateView.setCompoundDrawables(null, null, null, null);
            }
            backRateView.setOnClickListener(this);
            backRateTitleView.setOnClickListener(this);
        } else {
            backRateView.setText("0");
            backRateView.setVisibility(VISIBLE);
            backRateTitleView.setVisibility(VISIBLE);
        }

        // Same formatting rule as the favor count above, but here the value and title always get
        // visible and clickable, whatever the count.
        if (headerModel.feed.myFavorCount >= 0) {
            if (headerModel.feed.myFavorCount > 10000) {
                double result = HomeUiUtil.toWanValue(headerModel.feed.myFavorCount, true);
                collectNumView.setText(String.valueOf(result));
                Drawable wanDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wdb_homepage_ic_wan);
                wanDrawable.setBounds(0, 0, wanDrawable.getIntrinsicWidth(), wanDrawable.getIntrinsicHeight());
                collectNumView.setCompoundDrawables(null, null,
                        wanDrawable, null);
            } else {
                collectNumView.setText(String.valueOf(headerModel.feed.myFavorCount));
                collectNumView.setCompoundDrawables(null, null, null, null);
            }

        } else {
            collectNumView.setText("0");
        }
        collectNumView.setVisibility(VISIBLE);
        collectNumTitleView.setVisibility(VISIBLE);
        collectNumView.setOnClickListener(this);
        collectNumTitleView.setOnClickListener(this);

        // Likes use "> 0" rather than ">= 0", so a count of 0 takes the else branch, prints "0"
        // and attaches no click listener in this call.
        if (headerModel.feed.favorNum > 0) {
            zanView.setVisibility(VISIBLE);
            zanTitleView.setVisibility(VISIBLE);
            if (headerModel.feed.favorNum > 10000) {
                double result = HomeUiUtil.toWanValue(headerModel.feed.favorNum, true);
                zanView.setText(String.valueOf(result));
                Drawable wanDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wdb_homepage_ic_wan);
                wanDrawable.setBounds(0, 0, wanDrawable.getIntrinsicWidth(), wanDrawable.getIntrinsicHeight());
                zanView.setCompoundDrawables(null, null,
                        wanDrawable, null);
            } else {
                zanView.setText(String.valueOf(headerModel.feed.favorNum));
                zanView.setCompoundDrawables(null, null, null, null);
            }

            zanView.setOnClickListener(this);
            zanTitleView.setOnClickListener(this);
        } else {
            zanView.setText("0");
            zanView.setVisibility(VISIBLE);
            zanTitleView.setVisibility(VISIBLE);
        }

        // Both buttons get the viewer's shop id (the shopId argument) and the profile's shop id
        // from the model.
        this.collectButton.setCurrentShopId(shopId);
        this.collectButton.setShopId(headerModel.feed.shopId);
        this.createCenterButton.setCurrentShopId(shopId);
        this.createCenterButton.setShopId(headerModel.feed.shopId);
        // With hostStat true both buttons show, in states 5 and 4, and the chat and recommend
        // entries are hidden; otherwise only the follow button shows.
        if (this.headerModel.feed.hostStat) {
            collectButton.setVisibility(VISIBLE);
            createCenterButton.setVisibility(VISIBLE);
            groupChatLayout.setVisibility(GONE);
            sameRecommendLayout.setVisibility(GONE);
            collectButton.setBtnState(5);
            createCenterButton.setBtnState(4);
        } else {
            collectButton.setVisibility(VISIBLE);
            createCenterButton.setVisibility(GONE);
            // The group-chat entry appears only when shopStatus is exactly 1.
            if (shopStatus == 1) {
                groupChatLayout.setVisibility(VISIBLE);
                groupChatLayout.setOnClickListener(this);
            } else {
                groupChatLayout.setVisibility(GONE);
            }
            sameRecommendLayout.setOnClickListener(this);
            // isSpecialCollected wins over isFollow: special gives state 2, followed gives 1,
            // neither gives 0, and the recommend entry shows only in states 2 and 1.
            if (this.headerModel.feed.isSpecialCollected) {
                collectButton.setBtnState(2);
                sameRecommendLayout.setVisibility(VISIBLE);
            } else if (isFollow) {
                collectButton.setBtnState(1);
                sameRecommendLayout.setVisibility(VISIBLE);
            } else {
                collectButton.setBtnState(0);
                sameRecommendLayout.setVisibility(GONE);
            }

//            展开逻辑
            if (unfoldState == HomeFunPanelView.STATE_UNFOLDED) {
                // Restores the fold look from unfoldState; STATE_LOADING matches neither branch,
                // so a rebind during loading leaves the refresh icon and its spin alone.
                sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_red);
                sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_up);
            } else if (unfoldState == HomeFunPanelView.STATE_FOLDED) {
                sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_33);
                sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_down);
            }
        }
        // One listener is shared by both buttons and built anew on each bind; it reads
        // followListener and headerModel when a callback fires, so a listener set after bindHeader
        // still receives events.
        EnterSyveVanV2Btn.ShopBtnListener shopBtnListener = new EnterSyveVanV2Btn.ShopBtnListener() {
            @Override
            public void onShopClick() {
            }

            @Override
            public void onRefresh() {
                if (followListener != null) {
                    followListener.onRefresh();
                }
            }

            @Override
            public void onCollapse() {
                if (followListener != null) {
                    followListener.onCollapseClick();
                }
            }

            @Override
            public void onFollowStateChanged(int state) {
                // State 1 notifies the host and reveals the recommend entry, state 2 only reveals
                // it, and any other state does nothing here.
                if (state == 1) {
                    if (followListener != null && HomeFunPanelView.this.headerModel != null && HomeFunPanelView.this.headerModel.feed != null) {
                        // The second argument is true when the profile's shopId is non-empty.
                        followListener.onFollowClick(HomeFunPanelView.this.headerModel.feed.hostStat, !TextUtils.isEmpty(HomeFunPanelView.this.headerModel.feed.shopId));
                    }
                    sameRecommendLayout.setVisibility(VISIBLE);
                } else if (state == 2) {
                    sameRecommendLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onTabClick(int tab) {
                if (followListener != null) {
                    // Tab mapping: tab 0 gives (false, 1), tab 3 gives (false, 3), and any other
                    // tab, e.g. 1, gives (true, 4).
                    if (tab == 0) {
                        followListener.onUnfoldClick(false, 1);
                    } else if (tab == 3) {
                        followListener.onUnfoldClick(false, 3);
                    } else {
                        followListener.onUnfoldClick(true, 4);
                    }
                }
            }
        };
        this.collectButton.setOnShopClickedLinster(shopBtnListener);

        this.createCenterButton.setOnShopClickedLinster(shopBtnListener);

        //绑定情报卡片内容
        bindCardList(feedList);

        // The similar-user row is set up only on the first bind; later binds reuse the adapter,
        // the decoration and the scroll listener, so spacing and exposure listeners are not
        // stacked once per rebind.
        if (similarAdapter == null) {
            similarAdapter = new SimilarUserAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recommendList.setLayoutManager(layoutManager);
            recommendList.setAdapter(similarAdapter);
            // Adds 9 dp of right spacing after each similar-user item.
            recommendList.addItemDecoration(new SimilarUserItemDecoration(AppUtil.DensityUtil.dip2px(getContext(), 9)));
            // Maps a visibility percent to the first and last partly visible adapter positions of
            // recommendList, which the scroll listener uses to pick the range it reports.
            ExposurePartlyReportView reportView = new ExposurePartlyReportView() {
                @Override
                public int getFirstPartVisibleVisiblePosition(float percent) {
                    return ExposureUtil.getFirstPartVisiblePosition(recommendList, percent);
                }

                @Override
                public int getLastPartVisibleVisiblePosition(float percent) {
                    return ExposureUtil.getLastPartVisiblePosition(recommendList, percent);
                }
            };
            ExposureRecyclerScrollListener exposureRecyclerScrollListener = new ExposureRecyclerScrollListener(reportView);
            exposureRecyclerScrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
                @Override
                public void triggerReport(int firstVisibleIndex, int lastVisibleIndex) {
                    if (similarAdapter == null) {
                        return;
                    }
                    int startIdx = firstVisibleIndex;
                    int endIdx = lastVisibleIndex;
                    // The range is inclusive: with first 2 and last 4, positions 2, 3 and 4 are
                    // each reported with their userId under "recommend_follow".
                    for (int i = startIdx; i <= endIdx; i++) {
                        try {
                            Object data = similarAdapter.getData().get(i);
                            if (data != null && data instanceof SimilarUserResponse.SimilarUser) {
                                SimilarUserResponse.SimilarUser similarUser = (SimilarUserResponse.SimilarUser) data;
                                HashMap<String, String> paramMap = new HashMap<String, String>(1);
                                paramMap.put("userId", String.valueOf(similarUser.userId));
                                WDUT.trackExposure(paramMap, "recommend_follow");
                            }
                        } catch (Throwable t) {
                            // a failed item is skipped, the rest are still reported
                        }
                    }
                }
            }, 500, 0.6F);
            recommendList.addOnScrollListener(exposureRecyclerScrollListener);
        }
    }

    /**
     * similarAdapter exists only after bindHeader, so this must be called after it; a null or
     * empty list hides the row but leaves the adapter's old data, and neither case changes
     * unfoldState or the entry's look.
     */
    public void setSimilarUsers(List<SimilarUserResponse.SimilarUser> userList) {
        if (userList != null && userList.size() > 0) {
            recommendList.setVisibility(VISIBLE);
            similarAdapter.setNewData(userList);
        } else {
            recommendList.setVisibility(GONE);
        }
    }

    private void bindCardList(List<HomeBaseFeedBean> feedList) {
        // With fewer than two feed items the method returns before touching cardList or reporting
        // exposure, so the card row keeps whatever visibility it had.
        if (feedList.size() < 2) {
            return;
        }

        for (HomeBaseFeedBean homeBaseFeedBean : feedList) {
            if (homeBaseFeedBean == null) {
                continue;
            }
            // Items with frontType 1044 are cast to PersonalCircleEnterModel; if several are
            // present, each one rebinds the row, so the last one decides visibility and banners.
            if (homeBaseFeedBean.frontType == 1044) {
                PersonalCircleEnterModel personalCircleEnterModel = (PersonalCircleEnterModel) homeBaseFeedBean;
                if (personalCircleEnterModel.feed == null || personalCircleEnterModel.feed.bannerList == null || personalCircleEnterModel.feed.bannerList.size() <= 0) {
                    cardList.setVisibility(GONE);
                } else {
                    cardList.setVisibility(VISIBLE);
                    bindBannerList(personalCircleEnterModel.feed.bannerList);
                }
            }
        }

        reportCardExposure();
    }

    /**
     * Each call replaces the banner adapter and layout manager, then swaps in a new exposure scroll
     * listener on cardList.
     */
    private void bindBannerList(List<PersonalCircleEnterModel.BannerListBean> bannerList) {

        bannerAdapter = new PersonalCircleBannerAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        cardList.setLayoutManager(layoutManager);
        cardList.setAdapter(bannerAdapter);
        // Banners are added after the adapter is set on the list; since the adapter is new on each
        // call, earlier banners are not kept.
        bannerAdapter.addData(bannerList);
        ExposurePartlyReportView reportView = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float percent) {
                return ExposureUtil.getFirstPartVisiblePosition(cardList, percent);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float percent) {
                return ExposureUtil.getLastPartVisiblePosition(cardList, percent);
            }
        };
        ExposureRecyclerScrollListener exposureRecyclerScrollListener = new ExposureRecyclerScrollListener(reportView);
        exposureRecyclerScrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleIndex, int lastVisibleIndex) {
                if (bannerAdapter == null) {
                    return;
                }
                int startIdx = firstVisibleIndex;
                int endIdx = lastVisibleIndex;
                for (int i = startIdx; i <= endIdx; i++) {
                    try {
                        Object data = bannerAdapter.getData().get(i);
                        if (data != null && data instanceof PersonalCircleEnterModel.BannerListBean) {
                            PersonalCircleEnterModel.BannerListBean banner = (PersonalCircleEnterModel.BannerListBean) data;
                            HashMap<String, String> paramMap = new HashMap<String, String>(1);
                            paramMap.put("url", banner.targetUrl);
                            paramMap.put("title", banner.title);
                            WDUT.trackExposure(paramMap, WDUT.getCurPage(), "banner");
                        }
                    } catch (Throwable t) {
                        // a failed item is skipped, the rest are still reported
                    }
                }
            }
        }, 500, 0.6F);
        // Dropping the previous listener keeps a single banner exposure listener on cardList;
        // without it each rebind would add one more and every banner would be reported once per
        // listener.
        if (bannerExposureListener != null) {
            cardList.removeOnScrollListener(bannerExposureListener);
        }
        bannerExposureListener = exposureRecyclerScrollListener;
        cardList.addOnScrollListener(exposureRecyclerScrollListener);

    }

    /**
     * Reports one item exposure for each non-null feed bean that has not been reported before.
     */
    private void reportCardExposure() {
        NullMap<String, String> params = new NullMap<>();

        for (HomeBaseFeedBean item : feedList) {
            if (item == null) {
                continue;
            }
            // Because the flag is stored on the bean, passing the same objects to a later
            // bindHeader reports nothing new.
            if (item.hasExposure) {
                continue;
            }

            // The same params object is handed to buildExposureMap for each bean, and its return
            // value replaces it.
            params = FeedUtParams.buildExposureMap(params, item);
            item.hasExposure = true;
            // Each unreported bean is committed under id 2201 with the "seller_profile_page" page
            // name.
            UTUtil.commitItemExposure(2201, params, "seller_profile_page");
        }
    }

    /**
     * Callbacks to the host screen: onFavorClick gets 1 from the shop favor count and 0 from the
     * my favor count, onUnfoldClick comes from the buttons' tab clicks, and onShopTabClick
     * receives unfoldState after each fold toggle.
     */
    public interface OnFollowListener {
        void onFollowClick(boolean hostStat, boolean hasShopId);

        void onFavorClick(int favorType, boolean hostStat);

        void onUnfoldClick(boolean shouldShowFav, int favorType);

        void onShopTabClick(int tab);

        void onCollapseClick();

        void onRefresh();
    }

    @Override
    public void onClick(View v) {
        // The count branches read headerModel.feed without a null check; this is sound only
        // because their listeners are attached in bindHeader.
        int id = v.getId();
        if (id == R.id.back_rate || id == R.id.tv_back_rate_title) {
            // The host always opens the list; a visitor opens it only when shopFavorListShow is
            // true, and otherwise gets a toast saying the other party's privacy settings hide the
            // fan list.
            if (headerModel.feed.hostStat) {
                if (followListener != null) {
                    followListener.onFavorClick(1, headerModel.feed.hostStat);
                }
            } else if (headerModel.feed.shopFavorListShow) {
                if (followListener != null) {
                    followListener.onFavorClick(1, headerModel.feed.hostStat);
                }
            } else {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "由于对方隐私设置，粉丝列表不可见");
            }
        } else if (id == R.id.collect_num || id == R.id.tv_collect_num_title) {
            // Same rule with favor type 0 and myFavorListShow; the fallback toast says the follow
            // list is hidden by privacy settings.
            if (headerModel.feed.hostStat) {
                if (followListener != null) {
                    followListener.onFavorClick(0, headerModel.feed.hostStat);
                }
            } else if (headerModel.feed.myFavorListShow) {
                if (followListener != null) {
                    followListener.onFavorClick(0, headerModel.feed.hostStat);
                }
            } else {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "由于对方隐私设置，关注列表不可见");
            }
        } else if (id == R.id.tv_zan || id == R.id.tv_zan_title) {
            // likes are not clickable
        } else if (id == R.id.ll_same_recommend) {
            // Passing the current state makes applyUnfoldState flip it: folded becomes unfolded
            // and unfolded becomes folded, while loading only redraws the refresh icon.
            applyUnfoldState(unfoldState);

        } else if (id == R.id.ll_group_chat) {
            // The chat click is tracked with the IM URL, and Nav then opens that URL.
            if (headerModel != null && headerModel.feed != null) {
                HashMap<String, Object> paramMap = new HashMap<>(1);
                paramMap.put("url", headerModel.feed.imUrl);
                WDUT.trackClickEvent("private_chat", paramMap);
                Nav.from(getContext()).toUri(headerModel.feed.imUrl);
            }
        }
    }


    /**
     * Only an Integer value is handled, and it is treated as the state to leave: 0 unfolds, 1
     * folds, and any other value shows the refresh look; other value types are ignored.
     */
    @WDSubscribe(
            route = SHOW_SIMILAR_USERS_EVENT
    )
    public void handleShowSimilarUsers(WDMessage message) {
        if (message.getValue() instanceof Integer) {
            applyUnfoldState((int) message.getValue());
        }
    }


    /**
     * Forwards the resulting fold state to onShopTabClick; followListener has to be set before any
     * toggle reaches here.
     */
    private void notifyFollowState(int state) {

        followListener.onShopTabClick(state);
    }

    /**
     * The argument is the state to leave, not the target: applyUnfoldState(STATE_FOLDED) sets
     * unfoldState to STATE_UNFOLDED, shows the list and tracks unfoldType 1.
     */
    private void applyUnfoldState(int state) {
        if (state == STATE_UNFOLDED) {
            unfoldState = STATE_FOLDED;
            recommendList.setVisibility(GONE);
            // Folding clears the adapter, so the next unfold shows an empty row until
            // setSimilarUsers supplies users again.
            similarAdapter.clearAll();
            sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_33);
            sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_down);
            HashMap<String, Object> paramMap = new HashMap<>(1);
            paramMap.put("unfoldType", STATE_FOLDED);
            WDUT.trackClickEvent("recommend_unfold", paramMap);
        } else if (state == STATE_FOLDED) {
            unfoldState = STATE_UNFOLDED;
            recommendList.setVisibility(VISIBLE);
            sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_red);
            sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_up);
            HashMap<String, Object> paramMap = new HashMap<>(1);
            paramMap.put("unfoldType", STATE_UNFOLDED);
            WDUT.trackClickEvent("recommend_unfold", paramMap);
        } else {
            // For loading or any unknown state, unfoldState is left unchanged and only the refresh
            // arrow is shown; no spin is started here.
            sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_33);
            sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_refresh);
        }
        // The host is told the state after the toggle, or the unchanged state when no branch
        // flipped it.
        notifyFollowState(unfoldState);
    }

    /**
     * Sets the loading state, so the next recommend-entry click only redraws the refresh icon, and
     * attaches the endless spin to the arrow.
     */
    public void showRefreshing() {
        unfoldState = STATE_LOADING;
        sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_33);
        sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_refresh);
        if (arrowAnimation != null) {
            sameRecommendIcon.setAnimation(arrowAnimation);
        }
    }

    /**
     * Ends loading by clearing the spin and sets the fold state and look directly, without
     * tracking an event or notifying the listener.
     */
    public void setUnfolded(boolean unfolded) {
        sameRecommendIcon.clearAnimation();
        if (unfolded) {
            unfoldState = STATE_UNFOLDED;
            sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_red);
            sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_up);
        } else {
            unfoldState = STATE_FOLDED;
            sameRecommendLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_6_33);
            sameRecommendIcon.setImageResource(R.drawable.wdb_homepage_ic_same_arrow_down);
        }
    }

    public void setOnFollowListener(OnFollowListener listener) {
        this.followListener = listener;
    }

    /**
     * Gives each similar-user item a fixed right margin of spacing pixels.
     */
    public class SimilarUserItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SimilarUserItemDecoration(int spacing) {
            this.spacing = spacing;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            parent.getChildAdapterPosition(view);
            parent.getAdapter().getItemCount();
            // Only the right offset is set, so every item, including the last, gets the same
            // trailing gap.
            outRect.right = spacing;
        }
    }
}
