/*
 * Shows the detail page for one feed post: a header with media, a buyer-experience block,
 * comments, the author's other cards and recommended feeds, all stacked in one RecyclerView
 * through a DelegateAdapter. onCreate builds the views and adapters first. It then checks the
 * route parameters, gets the DyncDetailViewModel, starts the loads and observes each LiveData
 * stream the model exposes. The feed observer copies author, viewer, status and type into fields
 * 300 ms later; the share, follow, menu and tracking code all read those fields afterwards.
 * Scrolling drives the toolbar fade, paged loading of recommendations and exposure reports.
 * Messages arrive through WDMessager, registered in the constructor and unregistered in onDestroy.
 */
package com.jalnelix.android.wdb.follow.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONArray;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.FluoroscopyShopLivesResp;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowFeedDetailBean;
import com.jalnelix.android.wdb.follow.model.RecFeedsByItemResponse;
import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.follow.model.VapFeedUserInfo;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedsResponse;
import com.jalnelix.android.wdb.follow.model.toybox.PlayCardResponse;
import com.jalnelix.android.wdb.follow.request.FluoroscopyShopLivesReq;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FeedItemAnimator;
import com.jalnelix.android.wdb.follow.util.FollowPrefs;
import com.jalnelix.android.wdb.follow.view.DynDetailBottomView;
import com.jalnelix.android.wdb.follow.view.DynamicContentReplyDialog;
import com.jalnelix.android.wdb.follow.view.FloatVideoView;
import com.jalnelix.android.wdb.follow.view.GestureDetectorRecyclerView;
import com.jalnelix.android.wdb.follow.view.InnerRecyclerView;
import com.jalnelix.android.wdb.follow.view.LivingFloatingView;
import com.jalnelix.android.wdb.follow.viewHolder.DynamicDetailViewHolder;
import com.jalnelix.android.wdb.follow.viewModel.DyncDetailViewModel;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.model.FeedDetailTemplateModel;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import melrelor.event.FeedLikeState;
import melrelor.feed.AuthorCardAdapter;
import melrelor.feed.BuyerHeartAdapter;
import melrelor.feed.CommentListAdapter;
import melrelor.feed.ContentHeaderAdapter;
import melrelor.feed.RecFeedAdapter;
import melrelor.feedapi.FeedApi;
import melrelor.listener2.FeedLikeClickListener;
import melrelor.listener2.ScrollLoadListener;

public class DynamicDetailActivity extends DefaultActivity
        implements WDLoadingLayout.OnRetryListener,
        CommentListAdapter.CommentSortListener, CommentListAdapter.LoadMoreListener, BuyerHeartAdapter.LoadMoreListener
        , FeedLikeClickListener {

    // 封面图名称的key
    private static final String COVER_IMAGE_NAME_KEY = "coverImageName";
    // 封面图位置参数的key
    private static final String COVER_IMAGE_RECT_KEY = "coverImageRect";
    // 获取topCommentId的key
    private static final String TOP_COMMENT_ID_KEY = "topCommentId";
    // 获取needRelay的key
    private static final String NEED_RELAY_KEY = "needRelay";
    // 动画延迟时长(ms)
    private static final int ANIMATION_DELAY_MS = 300;

    //举报页面
    private static final String REPORT_URL = "https://h5.shop.example/m/report-center/index.html#/?businessId=8";
    /**
     * Request code that onActivityResult matches; a returned "subscribe" flag then refreshes the
     * live entrance's first entry.
     */
    private static final int PAGE_REQUEST_CODE = 100;
    private static final int DEFAULT_PAGE_SIZE = 10;

    //--------更多Adapter--------
    private RecFeedAdapter feedAdapter;
    //评论list
    private CommentListAdapter commentAdapter;
    /**
     * Author-card section filled from the detail response's more-card list; it sits after the
     * comment section.
     */
    private AuthorCardAdapter moreFeedAdapter;
    //关注
    private CommonCollectBtn followButton;
    /**
     * Built in initListeners but only attached to followButton by bindHeader, so its callbacks run
     * after authorInfo and currentUserInfo hold loaded data.
     */
    private CommonCollectBtn.CollectStatusListener followStatusListener;
    //视频
    private ContentHeaderAdapter videoPlayer;
    //买手心
    private BuyerHeartAdapter buyerHeartAdapter;
    /**
     * Drives paged loading of recommended feeds and also forwards scroll offsets to the toolbar
     * fade; created in initViews once the layout manager exists.
     */
    private ScrollLoadListener loadMoreListener;
    /**
     * Taken from the "videoUrl" route parameter; used as the header title both during the cover
     * transition and after the feed binds.
     */
    private String videoUrl;
    //分享
    private ImageView shareIcon;
    private View shareLayout;
    /**
     * Rebuilt on every tap of the more button; the menu listeners dismiss it before acting, and
     * check for null first because it is only created on that tap.
     */
    private PopupWindow moreMenuPopup;
    private ImageView moreIcon;
    private View moreLayout;
    //动态状态
    private Integer feedStatus;
    /**
     * Copied from the loaded feed; an empty value hides the share button in bindHeader and makes
     * share return at once.
     */
    private String shareH5Url;

    //页面数据
    private VapFeedShopInfoBean authorInfo;
    /**
     * The viewer's relation to the feed (follow, collect, like), copied from the feed card and
     * updated in place by follow and like events.
     */
    private VapFeedUserInfo currentUserInfo;
    /**
     * Picks which flag in currentUserInfo counts as "already following": the collected flag for
     * shop cards, the follow flag otherwise.
     */
    private boolean isShopCard;
    /**
     * Feed type copied from the card; 0 and 61 enable the pass-phrase share data, and 61 also gets
     * the floating video and the video poster type.
     */
    private int frontType;

    /**
     * Wraps the page content; it switches between loading and normal states and hosts the error
     * pages and the floating video view.
     */
    protected WDLoadingLayout loadingLayout;
    /**
     * Pull-to-refresh wrapper whose inner list, reached through getContentView, holds the
     * DelegateAdapter; pull mode is disabled in initViews.
     */
    protected GestureDetectorRecyclerView recyclerView;
    /**
     * Hidden while the feed loads and shown once the feed data is bound.
     */
    protected View toolbar;
    /**
     * Bottom bar with like, comment count and item info; it reports comment actions to
     * commentAdapter and like taps back to this activity.
     */
    protected DynDetailBottomView bottomView;
    /**
     * Sections are added in order, so their order on screen is the order of the addAdapter calls:
     * those in addAdapters first, then the recommendation title, the recommendation list and,
     * last, the no-more footer.
     */
    private DelegateAdapter delegateAdapter;
    /**
     * Set as the list's item animator and also used to play the cover-image enter animation on
     * contentRoot.
     */
    private FeedItemAnimator itemAnimator;
    /**
     * Obtained in initData; until then it is null, which is why the message handlers and load-more
     * callbacks check for it.
     */
    public DyncDetailViewModel model; //页面数据源ViewModel
    /**
     * Its background alpha is set to 0 for the cover transition; error pages make it invisible,
     * and the guide and sharer bar are added to it.
     */
    private ViewGroup contentRoot;
    private CommonDialog deleteDialog;
    /**
     * Created lazily by showGuide; dismissGuide treats null as "guide never shown".
     */
    private View guideView;
    private WdImageView guideImageView;
    private WdImageView authorHeadView;
    private TextView authorNameView;
    /**
     * Start time taken from SystemClock.elapsedRealtime in onCreate.
     */
    public long pageStartTime;
    /**
     * Exists only for feed type 61; onPause and onResume pause and resume it when it is non-null.
     */
    private FloatVideoView floatVideoView;
    private LivingFloatingView livingEntranceView;
    /**
     * Kept from the live-status call so onActivityResult can mark the first live as subscribed and
     * rebind the entrance view.
     */
    private FluoroscopyShopLivesResp shopLivesResp;

    /**
     * Builds the three menu listeners stored in final fields, then registers with WDMessager in a
     * finally block so registration happens even if a listener build throws. onDestroy
     * unregisters, which keeps the pair balanced. The listeners read model, authorInfo and
     * moreMenuPopup when clicked rather than now, since these are set only later in the lifecycle.
     */
    public DynamicDetailActivity() {
        try {
            // Dismisses the menu, then asks for confirmation in a two-button dialog; only the
            // confirm button reaches model.deleteFeed.
            deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreMenuPopup != null) {
                        moreMenuPopup.dismiss();
                    }
                    // Stored in a field so the cancel listener can dismiss this dialog instance.
                    deleteDialog = CommonDialog.newInstance()
                            .isShowLeftButton(true)
                            .isShowTitle(true)
                            .setTitleText("提示")
                            .setBodyText("确认要删除吗？")
                            //取消
                            .setLeftButtonText("取消")
                            .setLeftBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Guards the case where the cancel callback fires without a
                                    // stored dialog.
                                    if (deleteDialog == null) {
                                        return;
                                    }
                                    deleteDialog.dismiss();
                                }
                            })
                            //确定
                            .setCommonButtonText("确定")
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //埋点
                                    WDUT.trackClickEvent("delete");
                                    // Deletion goes through the model; this relies on model having
                                    // been set by initData before the menu can be opened.
                                    model.deleteFeed();
                                }
                            })
                            .setCanQuitClickOut(true);
                    // Shown with the activity as host; tapping outside quits because
                    // setCanQuitClickOut is true.
                    deleteDialog.showDialog(DynamicDetailActivity.this);
                }
            };

            // Dismisses the menu first so the popup does not remain over the report page that
            // opens next.
            reportClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreMenuPopup != null) {
                        moreMenuPopup.dismiss();
                    }
                    openReportPage(v.getContext());
                }

                // Builds the report link from a remote config value with REPORT_URL as fallback,
                // then appends feedId and feedUserId with "&". It does nothing unless the model,
                // author id and feed id are all present.
                private void openReportPage(Context context) {
                    //埋点
                    WDUT.trackClickEvent("report");
                    // 页面参数不为空才可以跳转举报页面
                    if (model != null && !TextUtils.isEmpty(model.authorId)
                            && !TextUtils.isEmpty(model.getFeedId2())) {
                        //跳转举报h5
                        String url = ConfigUtil.getConfig("jubao_new", "feedUrl", REPORT_URL);
                        // Covers a config that returns an empty string instead of the default.
                        if (TextUtils.isEmpty(url)) {
                            url = REPORT_URL;
                        }
                        //拼接参数
                        url = url + "&" + String.format("feedId=%s", model.getFeedId2()) + "&"
                                + String.format("feedUserId=%s", model.authorId);
                        //跳转到举报页面
                        Nav.from(context).toUri(url);
                    }
                }
            };
            // The same listener serves both pin and unpin; the direction comes from model.userTop
            // when clicked.
            topClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // userTop 1 shows the pin item, so it asks to pin (true); userTop 2 shows the
                    // unpin item, so it asks to unpin (false).
                    setFeedTop(model.userTop == 1);
                    if (moreMenuPopup != null) {
                        moreMenuPopup.dismiss();
                    }
                }
            };
        } finally {
            // Runs even if a listener build throws, so the subscribe methods below are always
            // registered before onCreate.
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Sends authorId, feedId and the pin flag as strings to FeedApi.topFeed. The success path
     * needs a "success" entry equal to Boolean.TRUE. It then shows the matching toast and posts
     * "user_top_refresh" with the author id so other screens can reload. Any failure shows the
     * exception's description.
     */
    private void setFeedTop(final boolean topFlag) {
        Map<String, String> param = new HashMap<String, String>(3);
        param.put("authorId", model.authorId);
        param.put("feedId", model.getFeedId2());
        // Sent as "true" or "false" via String.valueOf.
        param.put("top", String.valueOf(topFlag));
        ThorManager.getInstance()
                .getService(FeedApi.class)
                .topFeed(
                        param, new ThorCallback<Map<String, Object>>() {
                            //返回成功
                            @Override
                            public void onSuccess(ThorStatus status, Map<String, Object> o) {
                                // A null map or a missing "success" key gives no toast and no
                                // broadcast.
                                if (o != null && o.get("success") != null) {
                                    if (o.get("success") == Boolean.TRUE) {
                                        if (topFlag) {
                                            ToastManager.appDefaultToast(DynamicDetailActivity.this, "置顶成功");
                                        } else {
                                            ToastManager.appDefaultToast(DynamicDetailActivity.this, "取消置顶成功");
                                        }
                                        // Other views subscribed to this route receive the author
                                        // id whose pinned post changed.
                                        WDMessager.getInstance().post("user_top_refresh", model.authorId);
                                    }
                                }
                            }

                            //返回错误
                            @Override
                            public void onFailure(ThorException e) {
                                // Failures only inform the user; the menu state is not changed
                                // here.
                                ToastManager.appDefaultToast(DynamicDetailActivity.this, e.getDescription());
                            }
                        });
    }

    /**
     * The order of the init calls matters. initViews creates the adapters, recycler and animator
     * that initData uses. initData may finish early on bad parameters, and initListeners then
     * still runs against the views that already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter animation, so the cover-image animation set up in initData is the only
        // visible transition.
        overridePendingTransition(0, 0);
        // 进入页面计时
        pageStartTime = SystemClock.elapsedRealtime();
        // Must come before any findViewById in the init methods below.
        setContentView(R.layout.wdb_follow_activity_dynamic_detail);
        initStatusBar();
        initViews();
        // Needs commentAdapter, recyclerView, itemAnimator and contentRoot from initViews.
        initData();
        // Uses moreLayout, shareLayout, bottomView and commentAdapter, all created in initViews.
        initListeners();
    }

    /**
     * Wires the header buttons, the follow callbacks and the bottom bar. The follow and avatar
     * handlers read authorInfo, which only exists after the feed observer runs; those views only
     * become useful once bindHeader has shown them.
     */
    private void initListeners() {
        // onUiCallback tracks the tap with followType "1" for follow and "0" for unfollow.
        // onServerCallback writes the confirmed state into currentUserInfo and broadcasts it.
        followStatusListener = new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String source, boolean isCollect) {
                NullMap<String, Object> map = new NullMap<>(2);
                map.put("authorId", authorInfo.authorId);
                map.put("actionName", "go_follow");
                map.put("followType", isCollect ? "1" : "0");
                WDUT.trackClickEvent("topFollow", map);
            }

            @Override
            public void onServerCallback(String source, boolean isCollect) {
                // Keeps both flags in sync because bindHeader reads the collected flag for shop
                // cards and the follow flag for other cards.
                currentUserInfo.followUser = isCollect;
                currentUserInfo.isCollectShop = isCollect ? 1 : 0;
                // 发送关注或取消关注的通知
                WDMessager.getInstance().post(
                        "shop_collect_from_Shop",
                        FeedCardUtil.buildSyveVanEvent(authorInfo.shopId, isCollect));
            }
        };

        // Goes through the overridden finish, so the slide-out animation and
        // ActivityStore.detectAppTask apply.
        findViewById(R.id.dync_detail_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Avatar area in the toolbar, visible only once the toolbar is fully opaque; it tracks the
        // tap and routes to the author's seller profile.
        findViewById(R.id.dync_detail_top_user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new NullMap<>(1);
                // Tracking key spelled "autherId" here, unlike "authorId" elsewhere; kept as is
                // for whatever consumes this event.
                map.put("autherId", authorInfo.authorId);
                WDUT.trackClickEvent("topPortrait", map);
                HashMap<String, String> params = new HashMap<>(1);
                params.put("userId", authorInfo.authorId);
                RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("seller_profile", params));
            }
        });
        // The anchor view is passed on so the popup drops down from the tapped button.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreFunctionClick(v);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareH5Page();
            }
        });

        // Comment input from the bottom bar goes straight to the comment section.
        bottomView.setActionListener(commentAdapter);
        // Installs an interceptor with an empty body.
        recyclerView.getContentView().setLeftGestureInterceptor(new InnerRecyclerView.LeftGestureInterceptor() {
            @Override
            public void onIntercept() {
            }
        });
    }

    //删除功能
    private final View.OnClickListener deleteClickListener;
    /**
     * Built in the constructor; shown in the more menu for every viewer.
     */
    private final View.OnClickListener reportClickListener;
    //置顶功能
    private final View.OnClickListener topClickListener;


    /**
     * 更多功能列表
     */
    public void moreFunctionClick(final View view) {
        // Assembles a menu of label and listener pairs. The report item is always present. Delete
        // and pin/unpin appear only when the logged-in user is the author, and pin/unpin needs a
        // "personalDetailTop" route parameter of "1". Example: an author opening with
        // personalDetailTop=1 and userTop=2 gets delete, report and unpin, shown as three 42dp
        // rows with two 1px dividers.
        List<Pair<String, View.OnClickListener>> menuList = new ArrayList<>(2);
        // authorInfo is null until the feed loads, so before then the menu holds only the report
        // item.
        if (authorInfo != null && authorInfo.authorId.equals(WdLogin.getInstance().getUserId())) {
            menuList.add(new Pair<String, View.OnClickListener>("删除", deleteClickListener));
        }
        menuList.add(new Pair<String, View.OnClickListener>("举报", reportClickListener));

        if (authorInfo != null && authorInfo.authorId.equals(WdLogin.getInstance().getUserId())) {
            // userTop 0 gives no pin item; 1 gives pin and 2 gives unpin.
            if (model.userTop != 0) {
                //打开置顶功能
                String personalDetailTop = mParams.get("personalDetailTop");
                // contentEquals compares the route value's characters, so only the exact string
                // "1" enables pinning.
                if (!TextUtils.isEmpty(personalDetailTop) && "1".contentEquals(personalDetailTop)) {
                    if (model.userTop == 1) {
                        menuList.add(new Pair<String, View.OnClickListener>("置顶", topClickListener));
                    } else if (model.userTop == 2) {
                        menuList.add(new Pair<String, View.OnClickListener>("取消置顶", topClickListener));
                    }
                }
            }
        }


        // Built from code on every open, so the menu always matches the current pin state and
        // login.
        LinearLayout moreMenuLayout = new LinearLayout(this);
        moreMenuLayout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < menuList.size(); i++) {
            Pair<String, View.OnClickListener> pair = menuList.get(i);
            // Skips null pairs and pairs with empty labels.
            if (pair == null || TextUtils.isEmpty(pair.first)) {
                continue;
            }
            TextView menuItemView = new TextView(this);
            menuItemView.setTextColor(Color.WHITE);
            menuItemView.setTextSize(15);
            menuItemView.setMaxLines(1);
            menuItemView.setEllipsize(TextUtils.TruncateAt.END);
            menuItemView.setText(pair.first);
            menuItemView.setOnClickListener(pair.second);
            menuItemView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtil.DensityUtil.dip2px(this, 42));
            moreMenuLayout.addView(menuItemView, layoutParams);
            //不是最后、添加分割线
            if (i < menuList.size() - 1) {
                // Divider is added after every row except the last, so N rows get N-1 dividers.
                View dividerView = new View(this);
                dividerView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                moreMenuLayout.addView(dividerView, params);
            }
        }

        // Fixed 75dp width; height wraps the rows.
        int width = AppUtil.DensityUtil.dip2px(this, 75f);
        // The last argument makes the popup focusable, so an outside tap or back dismisses it.
        moreMenuPopup = new PopupWindow(moreMenuLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_follow_bg_menu_black));
        // Offsets are raw pixels (-17, -15) with END gravity, aligning the popup's end edge to the
        // button.
        PopupWindowCompat.showAsDropDown(moreMenuPopup, view, -17, -15, Gravity.END);
    }

    /**
     * Exposes the feed's share link, which stays null until the feed observer copies it.
     */
    public String getShareH5Url() {
        return shareH5Url;
    }

    /**
     * Builds the share payload and opens the share panel. It returns early on an empty link or a
     * feed status that canShare rejects. The payload has three panels: a link card (panelType 1),
     * a poster (2) and text (4). Pass-phrase data is added for types 0 and 61. It reads authorInfo
     * and videoPlayer, so it is meant for after the feed has bound.
     */
    public void share(String shareH5Url) {
        if (TextUtils.isEmpty(shareH5Url)) {
            return;
        }

        //动态状态不能分享
        if (!canShare()) {
            return;
        }

        //埋点
        NullMap<String, Object> shareMap = new NullMap<>(2);
        // shareType 2 when the viewer is the author, 1 otherwise; the same rule as viewType in
        // appendTrackingProperties.
        int shareType = isCurrentUser(authorInfo.authorId) ? 2 : 1;
        shareMap.put("shareType", shareType);
        // type 1 when the toolbar has fully faded to white, i.e. the user scrolled past the
        // header; 2 otherwise.
        shareMap.put("type", isFullyVisible() ? 1 : 2);
        WDUT.trackClickEvent("share", shareMap);

        ShareDO shareDO = new ShareDO();
        ShareLinkPanelBean linkPanelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkContent = new ShareLinkPanelBean.LinkPanel();

        // Falls back to a fixed description when the header has no detail text.
        linkContent.content = TextUtils.isEmpty(videoPlayer.getDetailKey()) ? "这个人很有意思哦，推荐给你" :
                videoPlayer.getDetailKey();
        linkContent.url = shareH5Url;
        linkContent.title = "我在微店发现了个高手，快来看看";
        StringBuilder stringBuilder = new StringBuilder();
        // Types 0 and 61 get a scene list with one extra entry compared with other types.
        if (frontType == 0 || frontType == 61) {
            //图文 + 视频
            stringBuilder.append("1_2_3_4_5_18_15_102_6");
        } else {
            stringBuilder.append("1_2_3_4_5_15_102_6");
        }
        linkContent.scene = stringBuilder.toString();
        linkContent.imageUrl = videoPlayer.getHeaderKey();
        linkPanelBean.content = linkContent;
        // Panel type codes are consumed by WDBShareManager; they match the order the panels are
        // added below.
        linkPanelBean.panelType = 1;

        SharePosterPanelBean posterPanelBean = new SharePosterPanelBean();
        SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();
        JSONArray jsonArray = new JSONArray();

        FeedDetailTemplateModel feedDetailModel = new FeedDetailTemplateModel();
        FeedDetailTemplateModel.FeedDetailTemplateBean feedDetailTemplateBean = new FeedDetailTemplateModel
                .FeedDetailTemplateBean();
        feedDetailTemplateBean.headerUrl = authorInfo.authorLogo;
        feedDetailTemplateBean.nickName = authorInfo.authorName;
        feedDetailTemplateBean.tagName = (authorInfo.talentInfo == null) ? "" : authorInfo.talentInfo.info;
        feedDetailTemplateBean.descStr = String.format("%s粉丝", NumberParser.formatLong(authorInfo.fansCount));
        feedDetailTemplateBean.bigImageUrl = videoPlayer.getHeaderKey();
        feedDetailTemplateBean.contentStr = TextUtils.isEmpty(videoPlayer.getDetailKey()) ? "这个人很有意思哦，推荐给你" :
                videoPlayer.getDetailKey();
        // Poster template type 2 for video feeds (61) and 1 for all other types.
        feedDetailTemplateBean.type = frontType == 61 ? 2 : 1;
        feedDetailModel.content = feedDetailTemplateBean;
        // Poster kind code passed through unchanged to the share manager.
        feedDetailModel.postType = 6;

        jsonArray.add(feedDetailModel);

        posterPanel.postList = jsonArray;
        // Scene strings are opaque codes passed as-is to the share panel.
        posterPanel.scene = "1_2_5_7";
        posterPanel.url = shareH5Url;

        posterPanelBean.content = posterPanel;
        posterPanelBean.panelType = 2;

        ShareTextPanelBean textPanelBean = new ShareTextPanelBean();
        ShareTextPanelBean.TextPanel textPanel = new ShareTextPanelBean.TextPanel();
        textPanel.scene = "1_2_3_5";
        textPanelBean.content = textPanel;
        textPanelBean.panelType = 4;

        // Panel order here is link, poster, text.
        JSONArray panelList = new JSONArray();
        panelList.add(linkPanelBean);
        panelList.add(posterPanelBean);
        panelList.add(textPanelBean);

        shareDO.panelList = panelList;

        ShareDO.ShareUserInfo userInfo = new ShareDO.ShareUserInfo();
        // Scene list passed to the share manager for swapping title and content.
        userInfo.exchangeTitleAndContentForScene = "1_2_3_4_6";
        shareDO.userInfo = userInfo;
        shareDO.panelStyle = 1;

        // Pass-phrase data holds the feed id, the author as content_user_id and, for video
        // content, the video id. The type label is chosen by frontType 61 versus 0.
        if (frontType == 0 || frontType == 61) {
            //图文和视频配置口令分享上报内容
            HashMap<String, Object> extensionInfo = new HashMap<>();

            HashMap<String, Object> extendparams = new HashMap<>();
            extendparams.put("content_user_id", model.authorId);// 作者
            if (videoPlayer.getFeedBean().getFeed() instanceof FeedVideoBeanVap.VideoContent) {
                extendparams.put("content_video_id",
                        ((FeedVideoBeanVap.VideoContent) videoPlayer.getFeedBean().getFeed()).videoId); // 视频ID
            }

            HashMap<String, Object> passPhaseMap = new HashMap<>();
            passPhaseMap.put("share_content_id", model.getFeedId2()); //动态ID
            passPhaseMap.put("type", frontType == 61 ? "passphase_feed_video" : "passphase_feed_image");
            passPhaseMap.put("extend_info", extendparams);
            extensionInfo.put("passPhase", passPhaseMap);

            shareDO.extensionInfo = extensionInfo;
        }

        WDBShareManager.jumpToSharePanel(this, shareDO);

    }

    /**
     * Share button handler; uses the link stored from the feed card.
     */
    private void shareH5Page() {
        share(shareH5Url);
    }

    /**
     * 检查动态状态是否可以分享
     */
    private boolean canShare() {
        // Before the feed loads (null status or author) sharing is allowed and no toast is shown.
        if (feedStatus == null || authorInfo == null) {
            return true;
        }
        // Each blocked status shows a toast and returns false. Status 0 always says the post does
        // not exist. For 2 and 3 the author sees a review message and others see "does not exist".
        // For 5 the author sees a restricted-visibility message and others again see "does not
        // exist". Any other status may be shared.
        switch (feedStatus) {
            case 0:
                ToastManager.appDefaultToast(this, "动态不存在");
                return false;
            case 2:
            case 3:
                if (isCurrentUser(authorInfo.authorId)) {
                    ToastManager.appDefaultToast(this, "这条动态正在审核中，暂时不能分享哦");
                } else {
                    ToastManager.appDefaultToast(this, "动态不存在");
                }
                return false;
            case 5:
                if (isCurrentUser(authorInfo.authorId)) {
                    ToastManager.appDefaultToast(this, "这条动态存在违规内容，已设为仅自己可见，不能分享哦");
                } else {
                    ToastManager.appDefaultToast(this, "动态不存在");
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Tracks whether the sharer bar has been collapsed; showSharerLayout sets it and
     * hideSharerLayout clears it.
     */
    boolean isSharerExpanded = false;

    /**
     * Fades the status spacer and the title mask to white as the header scrolls away. Its alpha is
     * h divided by the screen width, and reaching exactly 1 switches to dark icons and shows the
     * author header. The scroll listener passes the scroll offset while the first item is visible
     * and under one screen width, otherwise exactly the screen width. Example: width 1080, offset
     * 540 gives alpha 0.5 with white icons; offset 1200 passes 1080 and gives exactly 1.0f.
     */
    public void onParallaxScroll(float h) {
        Log.e("onParallaxScroll", h + "");
        // Exact equality with 1.0f below works because the full-width case passes the screen width
        // itself, and a value divided by itself gives exactly 1.
        float alpha = h / AppUtil.getScreenWidth(getApplicationContext());
        // Fully scrolled state: black back, share and more icons, and the toolbar author block and
        // its bottom line are shown.
        if (alpha == 1.0f) {

            ((ImageView) findViewById(R.id.dync_detail_back)).setImageResource(R.drawable.wdb_follow_icon_back_black);
            findViewById(R.id.status).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status).setAlpha(1);
            findViewById(R.id.title_layout_mask).setBackgroundColor(Color.WHITE);
            findViewById(R.id.title_layout_mask).setAlpha(1);
            findViewById(R.id.dync_detail_top_user_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.dync_detail_top_bottomline).setVisibility(View.VISIBLE);
            shareIcon.setImageResource(R.drawable.wdb_follow_icon_share_black);
            moreIcon.setImageResource(R.drawable.wdb_follow_icon_more_black);

        } else {
            // Partly scrolled state: the author block is hidden and the icons stay white over the
            // header.
            findViewById(R.id.dync_detail_top_user_layout).setVisibility(View.GONE);
            findViewById(R.id.dync_detail_top_bottomline).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.dync_detail_back)).setImageResource(R.drawable.wdb_follow_icon_back_white_shadow);
            findViewById(R.id.status).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status).setAlpha(alpha);
            findViewById(R.id.title_layout_mask).setBackgroundColor(Color.WHITE);
            findViewById(R.id.title_layout_mask).setAlpha(alpha);
            shareIcon.setImageResource(R.drawable.wdb_follow_icon_share_white);
            moreIcon.setImageResource(R.drawable.wdb_follow_icon_more_white);
        }
    }

    /**
     * 判断Toolbar是否完全变成白色了
     */
    private boolean isFullyVisible() {
        // Depends on onParallaxScroll setting the status alpha to exactly 1 in the fully scrolled
        // state.
        return findViewById(R.id.status).getAlpha() == 1;
    }

    /**
     * Reads and checks the route parameters, finishing when no shop id or no feed reference is
     * found. It sets up the ViewModel and the optional cover-image enter transition, then starts
     * the loads. It registers one observer per LiveData stream of the model; the feed observer
     * fills the page state the rest of the class reads.
     */
    private void initData() {
        // Accepts "shop_id" first and falls back to "authorId".
        String shopId = mParams.get("shop_id");
        if (TextUtils.isEmpty(shopId)) {
            //无参跳转路由兼容
            shopId = mParams.get("authorId");
        }

        // A page with no shop or author id cannot load, so it closes at once.
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }

        // Accepts "feed_id" first and falls back to "feedId".
        String feedId = mParams.get("feed_id");
        if (TextUtils.isEmpty(feedId)) {
            //无参跳转路由兼容
            feedId = mParams.get("feedId");
        }

        // An "expId" alone is enough to continue when no feed id is given.
        String feedCard = mParams.get("expId");
        if (TextUtils.isEmpty(feedId)
                && TextUtils.isEmpty(feedCard)) {
            finish();
            return;
        }


        // Kept for titling the header video during and after the cover transition.
        videoUrl = mParams.get("videoUrl");

        // Scoped to this activity; the model stays null for pages that finished above.
        model = ViewModelProviders.of(this).get(DyncDetailViewModel.class);
        // Gives the comment section the list and model it uses for comment actions.
        commentAdapter.bind(recyclerView, model);

        // Normalises the id under "feedId" so the model reads one key whichever alias the route
        // used.
        if (!TextUtils.isEmpty(feedId)) {
            mParams.put("feedId", feedId);
        }

        model.setFeedContext(shopId, mParams);
        // Hidden until the feed observer binds data and shows it again.
        toolbar.setVisibility(View.GONE);

        final String coverImageName = mParams.get(COVER_IMAGE_NAME_KEY);
        final String coverImageRectString = mParams.get(COVER_IMAGE_RECT_KEY);
        String isVideoString = mParams.get("isVideo");
        // Only the exact string "1" marks a video.
        final boolean isVideo = !TextUtils.isEmpty(isVideoString) && "1".equals(isVideoString);

        //coverImageRectString转Rect
        Rect coverImageRect = null;
        // Runs the cover transition only when both the image name and its on-screen rect were
        // passed by the caller.
        if (!TextUtils.isEmpty(coverImageName) && !TextUtils.isEmpty(coverImageRectString)) {
            // Rect.unflattenFromString expects "left top right bottom" separated by spaces; plus
            // signs in the route value are turned back into spaces first. A string it cannot parse
            // yields null, and the page then falls back to the plain loading state.
            coverImageRect = Rect.unflattenFromString(coverImageRectString.replace("+", " "));

            // Makes the page see-through so the animated cover appears to grow from its position
            // on the previous screen.
            if (coverImageRect != null) {
                // 初始化状态隐藏页面内容
                contentRoot.getBackground().setAlpha(0);
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                // 根据封面图的宽和比例设置height
                int w = coverImageRect.right - coverImageRect.left;
                // The image's aspect ratio is read from its name.
                float ratio = WdImageUrl.from(coverImageName).getRatioInPath(1f);
                // Clamped to [0.6, 1.33]; a ratio of 0.5 becomes 0.6 and 2.0 becomes 1.33.
                ratio = ratio < 0.6f ? 0.6f : ratio > 1.33f ? 1.33f : ratio;
                // Height follows from width and ratio. Example: width 1080 and ratio 0.6 give
                // 1800, so with top 200 the bottom becomes 2000.
                int h = (int) (w / ratio);
                coverImageRect.bottom = coverImageRect.top + h;
                // The animation waits ANIMATION_DELAY_MS; the feed observer waits the same 300 ms
                // before binding, so data arrives after the animation.
                itemAnimator.setEnterAnimation(coverImageRect, contentRoot, ANIMATION_DELAY_MS);
            }
        }

        // With a cover rect the normal state shows at once so the header can play the transition;
        // otherwise a loading state waits for data.
        if (coverImageRect != null) {
            loadingLayout.showNormal();
            final Rect anchorRect = coverImageRect;

            // A 10 ms post lets the list attach the header first.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.setTitle(videoUrl);
                    videoPlayer.setVideo(coverImageName, anchorRect);
                }
            }, 10);
        } else {
            loadingLayout.showLoading();
        }
        //添加推荐动态
        feedAdapter.setSourceId(model.getFeedId2());
        // Starts the feed detail and play card requests; onRetry calls the same method.
        loadModelData();

        // The feed stream decides whether this page stays. A null card finishes. A card with a
        // circle-feed link redirects. A type outside 0, 101, 61 and 66 finishes. Otherwise, after
        // ANIMATION_DELAY_MS, it copies the card's author, viewer, share link, status and type
        // into fields and binds the header and float video. It then starts the live,
        // recommendation and comment loads and binds the bottom bar.
        model.feedLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                onFeedChanged((BaseFollowCardFeedBean) obj);
            }

            public void onFeedChanged(BaseFollowCardFeedBean feedCard) {
                // A null card closes the page through the overridden finish.
                if (feedCard == null) {
                    finish();
                } else {
                    // 若由于降级返回圈子动态
                    if (feedCard.getFeed() != null && !TextUtils.isEmpty(feedCard.getFeed().circleFeedUrl)) {
                        // 显示loading
                        loadingLayout.setBackgroundColor(Color.WHITE);
                        // White loading backdrop so nothing of this page shows while the redirect
                        // happens.
                        loadingLayout.showLoading();
                        // 加上降级标
                        String url = Uri.parse(feedCard.getFeed().circleFeedUrl).buildUpon()
                                .appendQueryParameter("vd_flt_downgrade_flag", "1")
                                .build().toString();
                        // The redirect link carries the extra "vd_flt_downgrade_flag=1" parameter
                        // added above.
                        Nav.from(DynamicDetailActivity.this).toUri(url);
                        // 跳转圈子后关闭此页面
                        DynamicDetailActivity.super.finish();
                        // super.finish skips this class's slide animation and task check; the zero
                        // transition makes the hand-off instant.
                        overridePendingTransition(0, 0);
                        // 直接返回
                        return;
                    }

                    // Only these four feed types are rendered here; any other type closes the
                    // page.
                    Set<Integer> supportFrontTypeSet = new HashSet<>();
                    supportFrontTypeSet.add(0);
                    supportFrontTypeSet.add(101);
                    supportFrontTypeSet.add(61);
                    supportFrontTypeSet.add(66);
                    if (!supportFrontTypeSet.contains(feedCard.frontType)) {
                        finish();
                        return;
                    }


                    // 视频动态时关闭直播浮窗
                    if (feedCard.frontType == 61) {
                        LiveFloatUtil.getInstance().dismiss();
                    }

                    // Delay matches the cover animation in initData so binding does not jump
                    // during it.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.showNormal();
                            // 计算nativePageJumpCost,并埋点
                            long leaveTime = getIntent().getLongExtra("nativePageJumpStart", 0);
                            // The caller passes its leave time in elapsedRealtime; the cost is
                            // tracked only when that extra is present and positive.
                            if (leaveTime > 0) {
                                long nativePageJumpCost = SystemClock.elapsedRealtime() - leaveTime;
                                Log.e("nativePageJumpCost", nativePageJumpCost + "");
                                Map<String, Object> map = new HashMap<>();
                                map.put("nativePageJumpStart", nativePageJumpCost);
                                WDUT.trackClickEvent("nativePageJumpStart", map);
                            }

                            // These fields must be set before bindHeader, loadLiveStatus, share
                            // and the menu read them.
                            currentUserInfo = feedCard.currentUserInfo;
                            authorInfo = feedCard.authorInfo;
                            isShopCard = feedCard.isShopCard();
                            shareH5Url = feedCard.feed.shareH5Url;
                            feedStatus = feedCard.feed.status;
                            frontType = feedCard.frontType;

                            videoPlayer.setFeedBean(feedCard);
                            if (!TextUtils.isEmpty(videoUrl)) {
                                videoPlayer.setTitle(videoUrl);
                            }

                            toolbar.setVisibility(View.VISIBLE);
                            // Reads the fields assigned just above.
                            bindHeader();

                            // 初始化视频浮窗
                            initVideoFloat(feedCard);
                            reportPageExposure(feedCard);
                            // Needs authorInfo, which was set a few lines earlier.
                            loadLiveStatus(authorInfo.shopId);

                            // Buyer-experience recommendations are loaded only when the author's
                            // income status is not open.
                            if (!authorInfo.openIncomeStatus) {
                                model.loadItemRecs();
                            }
                            // Order 0 with the route's top comment id, so the first page can
                            // scroll to that comment.
                            model.reloadComments(0, mParams.get(TOP_COMMENT_ID_KEY));
                            model.loadMoreRecFeeds();
                            bottomView.setVisibility(View.VISIBLE);
                            // The like count comes from the model; the comment count and item info
                            // come from the card.
                            bottomView.bindData(model.likeCount, feedCard.getFeed().commentNum,
                                    feedCard.getFeed().itemInfo,
                                    model.getFeedId2(), model.authorId,
                                    feedCard.currentUserInfo.isLike == 1);
                            appendTrackingProperties(feedCard);
                            if (feedCard.getFeed() instanceof FeedVideoBeanVap.VideoContent) {
                                // The first-use guide is offered only for video content.
                                showGuide();
                            }
                            // Opens the relay dialog for a type-101 commodity owned by the
                            // logged-in seller when the route asked for it.
                            onCommodityRelay(feedCard.frontType, feedCard.feed.itemInfo);

                            // Does nothing when the model has no sharer info.
                            showSharerBar(model.sharerInfo);
                        }
                    }, ANIMATION_DELAY_MS);
                }
            }
        });
        // Page 1 replaces the comment list and may scroll to the top comment; later pages append.
        // The activity, not the model, advances model.commentPage after each delivery.
        model.commentsLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                onCommentsChanged((FeedCommentsBean) obj);
            }

            public void onCommentsChanged(FeedCommentsBean feedCommentsBean) {
                // A value of 1 marks the first page of the current ordering.
                if (model.commentPage == 1) {
                    commentAdapter.refreshComments(feedCommentsBean, model.authorId, model.getFeedId2());
                    if (!TextUtils.isEmpty(model.topCommentId)) {
                        scrollToComment(feedCommentsBean.comments, model.topCommentId);
                    }
                } else {
                    commentAdapter.appendComments(feedCommentsBean);
                }
                model.commentPage++;
            }

        });
        // Each delivery sets hasMore to false on the load-more listener. Page 1 first adds the
        // recommendation section. A null response adds the "no more" footer and pauses loading;
        // otherwise its items are appended. The page counter is not changed here.
        model.recFeedsLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                onRecFeedsChanged((RecFeedsResponse) obj);
            }

            public void onRecFeedsChanged(RecFeedsResponse response) {
                // Runs on every delivery, null or not.
                loadMoreListener.setHasMore(false);

                // The section is added once, on the first page; the title row is skipped when the
                // response is null.
                if (model.recFeedPage == 1) {
                    addRecommendSection(response);
                }
                // A null response adds the footer and pauses further loading.
                if (response == null) {
                    addNoMoreFooter();
                    loadMoreListener.setPaused(true);
                } else {
                    //添加more动态
                    feedAdapter.addItems(response.feedDatas);
                }
            }
        });
        // Fills the author-card section from the detail response. It returns when the more-card
        // list is null or empty, converts each raw entry with FollowFeedDetailBean.getFeedCard,
        // drops entries that convert to null and binds after ANIMATION_DELAY_MS along with the
        // list's next value.
        model.detailLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                onFeedDetailChanged((FollowFeedDetailBean) obj);
            }

            public void onFeedDetailChanged(final FollowFeedDetailBean detail) {
                if (detail == null || detail.getMoreFeedLite() == null
                        || detail.getMoreFeedLite().moreCard == null
                        || detail.getMoreFeedLite().moreCard.size() == 0) {
                    return;
                }

                // The current card is passed alongside the list, presumably so the adapter can
                // tell it apart from the others.
                final BaseFollowCardFeedBean currentFeedData = FollowFeedDetailBean.getFeedCard(detail.getFeedCard());
                final List<BaseFollowCardFeedBean> moreCardData = new ArrayList<>();
                for (int i = 0; i < detail.getMoreFeedLite().moreCard.size(); i++) {
                    BaseFollowCardFeedBean bean =
                            FollowFeedDetailBean.getFeedCard(detail.getMoreFeedLite().moreCard.get(i));
                    if (bean != null) {
                        moreCardData.add(bean);
                    }
                }
                // Same 300 ms delay as the feed binding, so both sections fill after the enter
                // animation.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreFeedAdapter.setCardData(currentFeedData, moreCardData, detail.getMoreFeedLite().next);
                    }
                }, ANIMATION_DELAY_MS);
            }
        });
        // Fills the buyer-experience section. Page 1 shows at most three items; later pages append
        // the model's extraItemRecs first, clear them, then append the new items. The activity
        // advances model.itemRecPage after each non-null delivery.
        model.itemRecsLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                onItemRecsChanged((RecFeedsByItemResponse) obj);
            }

            public void onItemRecsChanged(RecFeedsByItemResponse response) {
                // A null response leaves the section and the page counter unchanged.
                if (response == null) {
                    return;
                }

                List<BuyerHeartFeedFlowBean> feedDatas = response.getFeedDatas();
                // Example: a first page of five items shows the first three, with the total count
                // passed so the adapter knows more exist.
                if (model.itemRecPage == 1) {
                    // Null or three-or-fewer lists are passed whole.
                    if (feedDatas == null || feedDatas.size() <= 3) {
                        buyerHeartAdapter.setItems(feedDatas, response.getTotalNum());
                    } else {
                        List<BuyerHeartFeedFlowBean> subFeedDatas = feedDatas.subList(0, 3);
                        buyerHeartAdapter.setItems(subFeedDatas, response.getTotalNum());
                    }
                } else {
                    // Leftover items held by the model are shown before the new page and then
                    // cleared so they are not appended twice.
                    if (model.extraItemRecs != null && model.extraItemRecs.size() > 0) {
                        buyerHeartAdapter.appendItems(model.extraItemRecs, response.getTotalNum());
                        model.extraItemRecs.clear();
                    }
                    buyerHeartAdapter.appendItems(feedDatas, response.getTotalNum());
                }
                model.itemRecPage++;
            }
        });
        // Play types 0 and 1 both take the card's redirect link and hand it to SybeZa's delegate.
        // Type 2 gives the card to the header player. A missing card or link, or any other type,
        // does nothing.
        model.playCardLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                onPlayCardChanged((PlayCardResponse) obj);
            }

            public void onPlayCardChanged(PlayCardResponse response) {
                if (response == null || response.playCard == null) {
                    return;
                }

                int playType = response.playCard.playType;
                // Each branch needs a card; the first two also need a non-empty link.
                if (playType == 0) {
                    if (response.playCard.card == null) {
                        return;
                    }
                    String url = response.playCard.card.redirectUrl;

                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    SybeZa.INSTANCE.getDelegate().load(DynamicDetailActivity.this, url);
                } else if (playType == 1) {
                    if (response.playCard.card == null) {
                        return;
                    }
                    String url = response.playCard.card.redirectUrl;
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    SybeZa.INSTANCE.getDelegate().load(DynamicDetailActivity.this, url);
                } else if (playType == 2) {
                    // Type 2 needs only a card.
                    if (response.playCard.card == null) {
                        return;
                    }
                    // 设置PlayCard,更新视频播放器状态
                    videoPlayer.setPlayCard(response.playCard);
                }
            }
        });
        // Every error from the model goes to handleError.
        model.errorLiveData.observe(this, new Observer() {

            @Override
            public void onChanged(Object obj) {
                onErrorChanged((DyncDetailViewModel.ErrorInfo) obj);
            }

            public void onErrorChanged(DyncDetailViewModel.ErrorInfo errorInfo) {
                handleError(errorInfo);
            }
        });

    }


    /**
     * Only for feed type 61, which is cast to FeedVideoBeanVap. It adds a floating video view at
     * the bottom right of loadingLayout and hooks it to the list's scrolling. The header player
     * then hands the video between header and float as its view leaves or re-enters the window.
     */
    private void initVideoFloat(BaseFollowCardFeedBean feed) {
        if (feed.frontType != 61) {
            return;
        }

        // Side margin 12dp; the bottom base is 39dp plus 12dp.
        int margin = AppUtil.DensityUtil.dip2px(getApplicationContext(), 12);
        int bottomMargin = AppUtil.DensityUtil.dip2px(getApplicationContext(), 39 + 12);
        // The top offset covers the 44dp toolbar plus the status bar.
        int topOffset = AppUtil.DensityUtil.dip2px(getApplicationContext(), 44) + AppUtil.getStatusHeight(this);
        floatVideoView = new FloatVideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The side margin is added again to the top and bottom. Example: at density 3 the bottom
        // margin is 153 + 36 = 189 px and the sides are 36 px.
        params.setMargins(margin, topOffset + margin, margin, bottomMargin + margin);
        loadingLayout.addView(floatVideoView, params);
        floatVideoView.bind((FeedVideoBeanVap) feed);
        floatVideoView.setOuterListView(recyclerView);

        // Only attach and detach are handled; the time and URL callbacks are left empty.
        videoPlayer.setVideoListener(new FloatVideoView.OnVideoListener() {
            @Override
            public void onPlayTimeChanged(long playDuration) {
            }

            @Override
            public void onVideoUrlChanged(String url) {
            }

            @Override
            public void onViewAttachedToWindow(View view) {
                // The header is back on screen, so playback returns to it; the focus check skips
                // this while the window lacks focus.
                if (hasWindowFocus()) {
                    videoPlayer.detachToHeader();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The header left the screen, so playback moves to the float.
                if (hasWindowFocus()) {
                    videoPlayer.attachToFloatVideo();
                }
            }
        });

        // Gives the header player the float it hands playback to.
        videoPlayer.setFloatVideoView(floatVideoView);
    }

    /**
     * Opens the relay dialog only when all of these hold: type 101, a commodity with a seller id,
     * a logged-in seller whose id equals it, and a "needRelay" route value of "1". Any failed
     * check returns silently.
     */
    private void onCommodityRelay(int frontType, FollowCommodityBean commodity) {
        if (frontType != 101) {
            return;
        }
        // A missing commodity or one without a seller id cannot be relayed.
        if (commodity == null || TextUtils.isEmpty(commodity.sellerId)) {
            return;
        }

        if (TextUtils.isEmpty(WdLogin.getInstance().getSellerId())) {
            //卖家未登录
            return;
        }

        String sellerId = WdLogin.getInstance().getSellerId();

        // Character comparison of the logged-in seller id with the commodity's seller id.
        if (!sellerId.contentEquals(commodity.sellerId)) {
            //仅当前卖家的商品才可以转发
            return;
        }

        // 需要转发才弹转发对话框
        String needRelay = mParams.get(NEED_RELAY_KEY);
        // The route must request it explicitly with "1".
        if ("1".equals(needRelay)) {
            //动态转发弹窗
            new DynamicContentReplyDialog(model.getFeedId2(),
                    model.authorId).show(this);
        }
    }

    /**
     * Looks for the requested comment only in the first top-level comment and its sub-comments,
     * and on a match scrolls to the first comment. An empty list, an empty id or a null first
     * entry returns without scrolling.
     */
    private void scrollToComment(List<FeedOneCommentBean> comments, String topCommentId) {
        if (comments == null || comments.size() == 0) {
            return;
        }

        if (TextUtils.isEmpty(topCommentId)) {
            return;
        }

        // Only index 0 is checked.
        FeedOneCommentBean feedOneComment = comments.get(0);
        if (feedOneComment == null) {
            return;
        }
        // Direct match on the first comment.
        if (topCommentId.contentEquals(feedOneComment.getCommentId())) {
            if (commentAdapter != null) {
                commentAdapter.scrollToFirstComment();
            }
            return;
        }

        // Otherwise it looks through the first comment's replies.
        boolean inSubComment = false;
        for (FeedOneCommentBean subCommentBean : feedOneComment.subCommentList) {
            if (topCommentId.contentEquals(subCommentBean.getCommentId())) {
                inSubComment = true;
                break;
            }
        }
        if (inSubComment) {
            if (commentAdapter != null) {
                commentAdapter.scrollToFirstComment();
            }
            return;
        }
    }

    /**
     * One page-view exposure per bound feed with its id, author, shop, type and a fixed position
     * index of 0. A card without feed content is skipped.
     */
    private void reportPageExposure(BaseFollowCardFeedBean feedData) {
        //上报曝光PV数据
        if (feedData.getFeed() == null) {
            return;
        }

        // Serialised through JSONObject before tracking.
        NullMap nullMap = new NullMap<>();
        nullMap.put("feedId", feedData.feed.feedId);
        nullMap.put("authorId", authorInfo.authorId);
        nullMap.put("shopId", authorInfo.shopId);
        nullMap.put("type", feedData.frontType);
        nullMap.put("positionIndex", 0);

        WDUT.trackExposure(new JSONObject(nullMap));

    }

    /**
     * Adds feed-level properties to the current tracking page so later events carry them. These
     * are the ids, type, whether a video link was passed, the experience id for buyer-heart cards,
     * the video id and link for video cards, the view type, adsk and spoor.
     */
    private void appendTrackingProperties(final BaseFollowCardFeedBean feed) {
        if (feed == null) {
            return;
        }

        // Values are strings; numeric fields are concatenated with "".
        HashMap<String, String> properties = new NullMap<>();
        properties.put("feedId", feed.feed.feedId + "");
        properties.put("authorId", feed.authorInfo.authorId);
        properties.put("feedType", feed.frontType + "");
        properties.put("shopId", feed.authorInfo.shopId + "");
        boolean hasVideoUrl = !TextUtils.isEmpty(mParams.get("videoUrl"));
        properties.put("hasVideoUrl", Boolean.toString(hasVideoUrl));

        // Only buyer-heart cards carry an experience id.
        if (feed instanceof BuyerHeartFeedFlowBean) {

            BuyerHeartFeedFlowBean.BuyerHeartFeed buyerHeart = ((BuyerHeartFeedFlowBean) feed).feed;
            if (buyerHeart != null && buyerHeart.buyerExper != null) {
                properties.put("expId", buyerHeart.buyerExper.id + "");
            }
        }

        // Video cards are assumed to hold VideoContent in their feed.
        if (feed instanceof FeedVideoBeanVap) {
            FeedVideoBeanVap videoBean = (FeedVideoBeanVap) feed;
            properties.put("videoId", ((FeedVideoBeanVap.VideoContent) videoBean.feed).videoId);
            properties.put("videoUrl", ((FeedVideoBeanVap.VideoContent) videoBean.feed).url);
        }
        //浏览类型：作者本人为2，其他为1
        if (feed.authorInfo != null) {
            // viewType 2 when the logged-in user wrote the feed, 1 otherwise.
            String authorId = feed.authorInfo.authorId;
            int type = 1;
            if (isCurrentUser(authorId)) {
                type = 2;
            }
            properties.put("viewType", String.valueOf(type));
        }
        // adsk and spoor are copied straight from the card.
        properties.put("adsk", feed.adsk);
        properties.put("spoor", feed.spoor);

        WDUT.appendPageProperty(this, properties);
    }

    /**
     * Fills the toolbar's author block. The follow button is hidden for the author's own feed and
     * when the viewer already follows: the collected flag for shop cards, the follow flag
     * otherwise. In all other cases it is shown with the current state. Share and more are then
     * shown, and share is hidden again when there is no link.
     */
    private void bindHeader() {
        authorHeadView.load(authorInfo.authorLogo);
        authorNameView.setText(authorInfo.authorName);
        // isShopCard selects which relation counts as following.
        if (isCurrentUser(authorInfo.authorId) || (isShopCard ? currentUserInfo.isCollected() :
                currentUserInfo.isFollowUser())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setUserId(authorInfo.authorId)
                    .setCollectStatusListener(followStatusListener)
                    .setStatus(isShopCard ? currentUserInfo.isCollected() : currentUserInfo.isFollowUser());

        }

        shareLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        // Share stays hidden without a link, matching the early return in share.
        if (TextUtils.isEmpty(shareH5Url)) {
            shareLayout.setVisibility(View.GONE);
        }
    }


    /**
     * True only when logged in and the id equals the logged-in user id; an empty id is always
     * false.
     */
    private boolean isCurrentUser(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (WdLogin.getInstance().isLogin()) {
            if (id.equals(WdLogin.getInstance().getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the recommendation section after the existing sections. The title row is added only
     * for a non-null response; feedAdapter is added either way.
     */
    private void addRecommendSection(RecFeedsResponse response) {
        if (response != null) {
            // Inflated without a parent and wrapped as a one-item section.
            View view = getLayoutInflater().inflate(R.layout.wdb_follow_detail_title, null);
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(view));
        }
        // Added even for a null first page, so the no-more footer follows it.
        delegateAdapter.addAdapter(feedAdapter);
    }

    /**
     * Appends a one-row footer; since the DelegateAdapter lists sections in order, it ends up
     * last.
     */
    private void addNoMoreFooter() {
        TextView noMore = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.wdb_follow_view_no_more_data_footview, null);
        noMore.setText("~ 到底啦 ~");
        delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(noMore));
    }

    /**
     * PAGE-grade errors replace the page. Code -1 closes it, 1604 and 1624 show the not-found
     * page, and any other code shows a network page when offline or a system page otherwise. Other
     * grades only toast the description. A MODEL_MORE_REC error also stops further recommendation
     * loading.
     */
    private void handleError(DyncDetailViewModel.ErrorInfo errorInfo) {
        if (errorInfo == null) {
            return;
        }
        // Only errors graded as whole-page failures take over the screen.
        if (errorInfo.grade == DyncDetailViewModel.ErrorGrade.PAGE) {
            switch (errorInfo.exception.getCode()) {
                case -1:
                    finish();
                    break;
                // Both codes lead to the not-found page.
                case 1604:
                case 1624:
                    showNotFoundError(errorInfo.exception.getDescription());
                    break;
                default:
                    // Connectivity is checked at error time to choose between the network and
                    // system pages.
                    if (!AppUtil.hasNetWork(this)) {
                        showNetworkError("网络不太顺畅哦");
                    } else {
                        showSystemError(errorInfo.exception.getDescription());
                    }
            }
        } else {
            // Partial failures leave the page as is.
            ToastManager.appDefaultToast(this, errorInfo.exception.getDescription());
        }

        // Checked separately, after the toast above.
        if (errorInfo.grade == DyncDetailViewModel.ErrorGrade.MODEL_MORE_REC) {
            loadMoreListener.setHasMore(false);
        }
    }

    /**
     * Shows a full-screen network error with its own back button. The error view's status spacer
     * is sized to the status bar on Lollipop and later. The content is made invisible and the
     * error view is added on top of loadingLayout. Each call adds a new view.
     */
    private void showNetworkError(String error) {
        View errorView = LayoutInflater.from(this).inflate(R.layout.wdb_follow_view_error_page_with_back, null, false);
        ((ImageView) errorView.findViewById(R.id.iv_error_page))
                .setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error);
        ((TextView) errorView.findViewById(R.id.tv_error_page)).setText(error);
        errorView.findViewById(R.id.dync_detail_back_layout).setOnClickListener(v -> onNetworkErrorBack(v));

        // Same status-bar sizing as initStatusBar, so the error view's back button sits below the
        // status bar.
        View viewById = errorView.findViewById(R.id.status);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            viewById.setLayoutParams(layoutParams);
            viewById.setBackgroundColor(Color.TRANSPARENT);
        }
        loadingLayout.setBackgroundColor(Color.WHITE);
        // INVISIBLE keeps the content's layout while hiding it behind the error view.
        contentRoot.setVisibility(View.INVISIBLE);
        loadingLayout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onNetworkErrorBack(View v) {
        finish();
    }

    /**
     * Same layout as the network error page, with the not-found image and the server's
     * description.
     */
    private void showNotFoundError(String error) {
        View errorView = LayoutInflater.from(this).inflate(R.layout.wdb_follow_view_error_page_with_back, null, false);
        ((ImageView) errorView.findViewById(R.id.iv_error_page))
                .setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found);
        ((TextView) errorView.findViewById(R.id.tv_error_page)).setText(error);
        errorView.findViewById(R.id.dync_detail_back_layout).setOnClickListener(v -> onNotFoundBack(v));

        View viewById = errorView.findViewById(R.id.status);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            viewById.setLayoutParams(layoutParams);
            viewById.setBackgroundColor(Color.TRANSPARENT);
        }
        loadingLayout.setBackgroundColor(Color.WHITE);
        contentRoot.setVisibility(View.INVISIBLE);
        loadingLayout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onNotFoundBack(View v) {
        finish();
    }

    /**
     * Same layout as the other error pages, with the system-error image and the server's
     * description.
     */
    private void showSystemError(String error) {
        View errorView = LayoutInflater.from(this).inflate(R.layout.wdb_follow_view_error_page_with_back, null, false);
        ((ImageView) errorView.findViewById(R.id.iv_error_page))
                .setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
        ((TextView) errorView.findViewById(R.id.tv_error_page)).setText(error);
        errorView.findViewById(R.id.dync_detail_back_layout).setOnClickListener(v -> onSystemErrorBack(v));
        View viewById = errorView.findViewById(R.id.status);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            viewById.setLayoutParams(layoutParams);
            viewById.setBackgroundColor(Color.TRANSPARENT);
        }
        loadingLayout.setBackgroundColor(Color.WHITE);
        contentRoot.setVisibility(View.INVISIBLE);
        loadingLayout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onSystemErrorBack(View v) {
        finish();
    }

    /**
     * Starts the two model requests the page opens with: the feed detail and the play card.
     */
    private void loadModelData() {
        model.loadFeedDetail();
        model.loadPlayCard();
    }

    /**
     * Looks up views, sets up the list with a VirtualLayoutManager and a DelegateAdapter, creates
     * and adds the fixed sections, and installs the scroll listener. The scroll listener loads
     * more recommendations, fades the toolbar and hides the guide. It also sets the like callback
     * and the exposure trigger. It must run before initData, which binds to these objects.
     */
    private void initViews() {
        contentRoot = findViewById(R.id.dync_content_root);
        shareIcon = findViewById(R.id.dync_detail_share);
        shareLayout = findViewById(R.id.dync_detail_share_layout);
        moreLayout = findViewById(R.id.dync_detail_more_layout);
        moreIcon = findViewById(R.id.dync_detail_more);
        authorHeadView = findViewById(R.id.dync_detail_top_head);
        authorNameView = findViewById(R.id.dync_detail_top_name);
        followButton = findViewById(R.id.dync_detail_top_follow);

        loadingLayout = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        bottomView = findViewById(R.id.bottom_view);
        // Like taps go through onFeeLickClick with the model's current feed, author and count;
        // they are ignored before the model exists.
        bottomView.setOnLikeViewClick(new DynDetailBottomView.LikeClickListener() {
            @Override
            public void onLikeChanged(boolean like) {
                if (model != null) {
                    onFeeLickClick(like, model.getFeedId2(), model.authorId, model.likeCount);
                }
            }
        });

        // Retry on the loading layout reloads the model data.
        loadingLayout.setOnRetryListener(this);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The same layout manager is given to the list and the DelegateAdapter.
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.getContentView().setAdapter(delegateAdapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.removeDefaultItemDecoration();

        // Kept in a field because initData also uses it for the cover enter animation.
        itemAnimator = new FeedItemAnimator();
        recyclerView.getContentView().setItemAnimator(itemAnimator);
        // Adapters must exist before addAdapters adds them to the DelegateAdapter.
        createAdapters();
        addAdapters();

        // onLoadMore asks the model for the next recommendation page once the section has items.
        // onScroll maps the vertical scroll offset to the toolbar fade and dismisses the guide on
        // any scroll.
        loadMoreListener = new ScrollLoadListener(layoutManager) {
            @Override
            public void onLoadMore(int position) {
                // No load-more before the first recommendation batch has filled the section.
                if (feedAdapter.getItemCount() <= 0) {
                    return;
                }
                model.loadMoreRecFeeds();
            }

            @Override
            public void onScroll(ViewGroup group, int firstVisiblePosition, int visibleItemCount) {
                super.onScroll(group, firstVisiblePosition, visibleItemCount);

                // Total vertical scroll of the inner list in pixels.
                int offset = ((RecyclerView) group).computeVerticalScrollOffset();
                Log.i("DynamicDetail", " first visible item: " + firstVisiblePosition + " offset: " + offset);

                int screenWidth = AppUtil.getScreenWidth(group.getContext());
                int translate = screenWidth;
                // The offset is used only while the first item is visible and less than one screen
                // width down; otherwise the full width is passed, which makes the toolbar opaque.
                if (offset < screenWidth && firstVisiblePosition == 0) {
                    translate = offset;
                }
                onParallaxScroll(translate);
                // Any scroll hides a visible guide and records that it was seen.
                dismissGuide();

            }
        };
        // The same listener handles load-more, the toolbar fade and guide dismissal.
        recyclerView.setOnScrollChangeListener(loadMoreListener);

        //上报
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            // The list reports its completely visible range, which reportVisibleItems turns into
            // exposure events.
            @Override
            public void triggerReport(int firstCompletelyVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
                reportVisibleItems(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition);
            }
        });

        // Hidden until loadLiveStatus finds an active live list for the shop.
        livingEntranceView = findViewById(R.id.living_entrance_view);

    }

    /**
     * Asks FeedApi for the shop's live status and stores the response for onActivityResult. The
     * entrance is shown only when living is 1, 2 or 3 and the live list is non-empty. Failures are
     * only printed.
     */
    private void loadLiveStatus(String shopId) {
        if (TextUtils.isEmpty(shopId)) {
            return;
        }
        FluoroscopyShopLivesReq req = new FluoroscopyShopLivesReq();
        // The shop id is parsed as a long for the request.
        req.shopId = Long.parseLong(shopId);

        ThorManager.getInstance().getService(FeedApi.class).fluoroscopyShopLives(
                req, new ThorCallback<FluoroscopyShopLivesResp>() {
                    //返回成功
                    @Override
                    public void onSuccess(ThorStatus status, FluoroscopyShopLivesResp liveList) {
                        // Stored before the checks, so even a response that hides the entrance is
                        // kept.
                        shopLivesResp = liveList;
                        // Living values outside 1 to 3 show no entrance.
                        if (liveList == null
                                || (liveList.living != 1 && liveList.living != 2 && liveList.living != 3)) {
                            return;
                        }
                        if (liveList.liveList == null || liveList.liveList.size() <= 0) {
                            return;
                        }
                        livingEntranceView.setVisibility(View.VISIBLE);
                        livingEntranceView.bind(liveList, authorInfo.authorLogo);
                    }

                    //返回错误
                    @Override
                    public void onFailure(ThorException e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * For each completely visible position, it finds the owning section and the index inside it,
     * then reports the matching exposure. Rec items of type 506 report as commodities and other
     * rec items as feeds; buyer-heart items report as buyer-heart entries, and author cards as a
     * follow exposure. Other sections report nothing.
     */
    private void reportVisibleItems(int firstCompletelyVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
        for (int position = firstCompletelyVisibleItemPosition;
             position <= lastCompletelyVisibleItemPosition; position++) {
            // Each position is wrapped separately, so a failure on one row is logged and the loop
            // continues.
            try {
                // The pair holds the range and the section owning this global position.
                DelegateAdapter.Adapter adapter = delegateAdapter.findAdapterByPosition(position).second;
                // Converts the global list position to the index inside that section.
                int index = delegateAdapter.findOffsetPosition(position);
                if (adapter instanceof RecFeedAdapter) {
                    RecFeedItem recFeedItem = ((RecFeedAdapter) adapter).getItem(index);
                    //判断是否是推荐商品
                    if (recFeedItem.frontType == 506) {
                        // Commodity rows use the current page's feed id, not the row's.
                        reportCommodityExposure(recFeedItem);
                    } else {
                        reportFeedExposure(recFeedItem, index);
                    }
                } else if (adapter instanceof BuyerHeartAdapter) {
                    // Buyer-heart rows report with position 2, rec feed rows with position 1.
                    BuyerHeartFeedFlowBean buyerHeart = ((BuyerHeartAdapter) adapter).getItem(index);
                    reportBuyerHeartExposure(buyerHeart, index);
                } else if (adapter instanceof AuthorCardAdapter) {
                    //确认关注埋点
                    reportGoFollowExposure();
                }

            } catch (Throwable e) {
                // Logged as a warning; the position is skipped.
                Log.w("triggerReport", e.getMessage(), e);
            }
        }
    }

    /**
     * Sent only after the feed has loaded, when both authorInfo and currentUserInfo exist.
     */
    private void reportGoFollowExposure() {
        if (authorInfo != null && currentUserInfo != null) {
            NullMap nullMap = new NullMap<>();
            nullMap.put("actionName", "go_follow");
            nullMap.put("userId", authorInfo.authorId);
            WDUT.trackExposure(new JSONObject(nullMap));
        }
    }

    /**
     * Reports one recommended feed with its ids, adsk, spoor, video id, type and in-section index.
     * The cover link depends on type: the first image for 0, the thumbnail for 61 and the first
     * experience picture for 101. Other types send no link.
     */
    private void reportFeedExposure(RecFeedItem item, int index) {
        if (item == null) {
            return;
        }
        NullMap nullMap = new NullMap<>();
        nullMap.put("feedId", item.feed.feedId);
        nullMap.put("authorId", item.authorInfo.authorId);

        nullMap.put("adsk", item.adsk);
        nullMap.put("spoor", item.spoor);

        // The image checks skip the link when the list is null or empty.
        if (item.frontType == 0) {
            if (item.feed.feedImg != null && item.feed.feedImg.size() > 0) {
                nullMap.put("url", item.feed.feedImg.get(0).url);
            }
        } else if (item.frontType == 61) {
            nullMap.put("url", item.feed.thumbnail);

        } else if (item.frontType == 101) {
            if (item.feed.buyerExper.pics != null && item.feed.buyerExper.pics.size() > 0) {
                nullMap.put("url", item.feed.buyerExper.pics.get(0));
            }
        }

        nullMap.put("videoId", item.feed.vid);

        nullMap.put("feedType", item.frontType);
        nullMap.put("index", index);
        // Fixed position 1 marks the recommendation section.
        nullMap.put("position", 1);

        WDUT.trackExposure(new JSONObject(nullMap));
    }

    /**
     * Reports a recommended commodity with the page's feed id, the item's adsk and spoor, item id,
     * seller id as shopId and type 506. Rows missing feed or item are skipped.
     */
    private void reportCommodityExposure(RecFeedItem item) {
        if (item == null || item.feed == null || item.feed.item == null) {
            //无效数据
            return;
        }
        NullMap nullMap = new NullMap<>();
        // The page's own feed id, tying the commodity to the post it was shown under.
        nullMap.put("feedId", model.getFeedId2());
        nullMap.put("adsk", ((FollowCommodityBean) item.feed.item).adsk);
        nullMap.put("spoor", ((FollowCommodityBean) item.feed.item).spoor);

        //商品信息
        nullMap.put("itemId", item.feed.item.itemId);
        nullMap.put("shopId", item.feed.item.sellerId);
        nullMap.put("feedType", 506);

        WDUT.trackExposure(new JSONObject(nullMap));
    }

    /**
     * Reports a buyer-heart entry with its ids, adsk, spoor, type, in-section index and fixed
     * position 2. The first experience picture is added for types 101 and 66 when present.
     */
    private void reportBuyerHeartExposure(BuyerHeartFeedFlowBean buyerHeart, int index) {
        if (buyerHeart == null) {
            return;
        }
        NullMap nullMap = new NullMap<>();
        nullMap.put("feedId", ((BuyerHeartFeedFlowBean.BuyerHeartFeed) buyerHeart.feed).feedId);
        nullMap.put("authorId", buyerHeart.authorInfo.authorId);

        nullMap.put("adsk", buyerHeart.adsk);
        nullMap.put("spoor", buyerHeart.spoor);

        // Only these two types carry experience pictures.
        if (buyerHeart.frontType == 101
                || buyerHeart.frontType == 66) {
            if (((BuyerHeartFeedFlowBean.BuyerHeartFeed) buyerHeart.feed).buyerExper.pics != null && ((BuyerHeartFeedFlowBean.BuyerHeartFeed) buyerHeart.feed).buyerExper.pics.size() > 0) {
                nullMap.put("url", ((BuyerHeartFeedFlowBean.BuyerHeartFeed) buyerHeart.feed).buyerExper.pics.get(0));
            }
        }

        //动态信息
        nullMap.put("feedType", buyerHeart.frontType);
        nullMap.put("index", index);
        nullMap.put("position", 2);

        WDUT.trackExposure(new JSONObject(nullMap));
    }

    /**
     * On Lollipop and later it sizes the status spacer to the status bar height and makes it
     * transparent, so onParallaxScroll can fade it in. The translucent light status bar is set on
     * all versions.
     */
    private void initStatusBar() {
        View viewById = findViewById(R.id.status);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(this);
            viewById.setLayoutParams(layoutParams);
            viewById.setBackgroundColor(Color.TRANSPARENT);
        }

        WDBStatusBarUtils.setLightThemeTranslucent(this, 0);
    }

    /**
     * The order of these calls is the order on screen: header, buyer experiences, comments, author
     * cards. Recommendations and the footer are appended later.
     */
    private void addAdapters() {
        //在布局最上方添加视频播放器
        delegateAdapter.addAdapter(videoPlayer);

        //买手心Adapter
        delegateAdapter.addAdapter(buyerHeartAdapter);

        // Comments sit below the buyer-experience section and above the author cards.
        delegateAdapter.addAdapter(commentAdapter);
        delegateAdapter.addAdapter(moreFeedAdapter);

    }

    /**
     * Creates the four fixed sections plus the recommendation list, which is not added yet, and
     * sets this activity as their listener where needed.
     */
    private void createAdapters() {

        //推荐动态Adapter
        feedAdapter = new RecFeedAdapter();
        // Like taps in recommendations come back to onFeeLickClick.
        feedAdapter.setListener(this);

        //视频adapter
        videoPlayer = new ContentHeaderAdapter();

        //买手心Adapter
        buyerHeartAdapter = new BuyerHeartAdapter();
        buyerHeartAdapter.setLoadMoreListener(this);
        buyerHeartAdapter.setEventHandler(this);

        //评论
        commentAdapter = new CommentListAdapter();
        commentAdapter.setLoadMoreListener(this);
        commentAdapter.setSortListener(this);
        // The author-card section needs no listener here.
        moreFeedAdapter = new AuthorCardAdapter();
    }

    /**
     * 用户登陆状态改变
     */
    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS state) {
        // Adds no behaviour of its own.
        super.changeLoginStatusNotify(state);
    }

    /**
     * Reloads both initial requests; the observers rebind whatever comes back.
     */
    @Override
    public void onRetry(Object extraInfo) {
        loadModelData();
    }

    /**
     * Receives a feed id when a comment count changes; for this page's feed it shows the count the
     * comment section holds.
     */
    @WDSubscribe(route = "dynamic_comment_update")
    public void onCommentNumUpdate(WDMessage message) {
        if (model == null) {
            return;
        }
        // Messages about other feeds are ignored.
        if (TextUtils.equals((String) message.getValue(), model.getFeedId2())) {
            bottomView.updateCommentCount(commentAdapter.getTotalCount());
        }
    }

    /**
     * Receives a FeedLikeState from other screens. For this page's feed it copies the like count
     * into the model, the like flag into currentUserInfo and both into the bottom bar.
     */
    @WDSubscribe(route = "main_feed_tab_tweet_message")
    public void onFeedTweetEvent(WDMessage message) {
        if (model == null) {
            return;
        }
        // The message value is cast directly to FeedLikeState.
        FeedLikeState feedLikeState = (FeedLikeState) message.getValue();
        if (!TextUtils.equals(feedLikeState.feedId, model.getFeedId2())) {
            return;
        }
        model.likeCount = feedLikeState.likeNum;
        currentUserInfo.isLike = feedLikeState.liked ? 1 : 0;
        if (bottomView != null) {
            bottomView.updateLikeState(feedLikeState.likeNum, feedLikeState.liked);
        }
    }

    /**
     * Shared by the bottom bar, the recommendation list and buyer-heart items; all likes go
     * through model.toggleLike.
     */
    @Override
    public void onFeeLickClick(boolean val, String feedId, String authorId, long likeNum) {
        if (model != null) {
            model.toggleLike(val, feedId, authorId, likeNum);
        }
    }

    //----------------LoadMore实现--------------------
    @Override
    public void loadMoreExperience() {
        // Called by the buyer-experience section to request its next page.
        if (model != null) {
            model.loadItemRecs();
        }
    }

    //----------------实现评论列表加载更多--------------------

    @Override
    public void loadMoreComment() {
        // Called by the comment section to request its next page.
        if (model != null) {
            model.loadComments();
        }
    }

    /**
     * 评论排序
     */
    @Override
    public void commentSort(int orderType) {
        // Only a change of order reloads, and an empty top comment id means no scroll-to after the
        // reload.
        if (model != null && orderType != model.getOrderType()) {
            model.reloadComments(orderType, "");
        }
    }


    /**
     * Tells the base activity this page draws full screen.
     */
    @Override
    protected boolean isFullScreen() {
        return true;
    }


    /**
     * Balances the registration made in the constructor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, subscribe routes no longer reach this instance.
        WDMessager.getInstance().unregister(this);
    }

    /**
     * Runs the default back handling, which finishes the page, then releases the header video.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (commentAdapter != null) {
            // 释放视频资源
            videoPlayer.releaseVideo();
        }
    }


    /**
     * Saves the header video's position and reports a leave event for video content. The event has
     * play and loading durations, ids, spoor, type, the previous page and, when present, the float
     * duration. It then pauses the float. Cards without feed content skip the event.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            // Saved position is put back in onResume.
            videoPlayer.resetIgnoreDestroy();
            videoPlayer.savePlayPosition();
        }
        if (videoPlayer.getFeedBean() == null || videoPlayer.getFeedBean().getFeed() == null) {
            return;
        }
        //退后台埋点
        if (videoPlayer.getFeedBean().getFeed() instanceof FeedVideoBeanVap.VideoContent) {
            FeedVideoBeanVap.VideoContent content = (FeedVideoBeanVap.VideoContent) videoPlayer.getFeedBean().getFeed();
            NullMap<String, Object> map = new NullMap<>();
            //总播放时长
            map.put("playDuration", videoPlayer.getVideoDuration());
            //loading时长
            map.put("loadingDuration", videoPlayer.getVideoPosition());
            map.put("videoId", content.videoId);
            map.put("spoor", videoPlayer.getFeedBean().spoor);
            map.put("feedType", videoPlayer.getFeedBean().frontType);
            map.put("feedId", model.getFeedId2());
            map.put("authorId", authorInfo.authorId);
            //来源页面
            Page page = WDUT.getCurrentPageObject();
            // "wfr" carries the previous page name, or an empty string when no page object exists.
            map.put("wfr", page != null ? page.getPrePage() : "");

            //浮窗播放时长
            if (floatVideoView != null) {
                // Float play time is added only for video feeds, the only ones with a float.
                map.put("playFloatDuration", floatVideoView.getPlayDuration());
            }

            // Sent with the fixed event id 7003 under this page's name.
            WDUT.trackEvent(new UTEventInfo.Builder().setEventId(7003).setArgs(map).setPage(WDUT.getPageName(this)).build());
        }
        //退后台暂停浮窗
        if (floatVideoView != null) {
            // The float is paused whenever the page pauses.
            floatVideoView.pause();
        }
    }

    /**
     * Restores the saved position and restarts the header video by pausing and then starting it.
     * Then it restores and plays the float if one exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            // Pairs with savePlayPosition in onPause.
            videoPlayer.restorePlayPosition();
        }
        // Pause then start, so playback resumes from the restored position.
        videoPlayer.pauseVideo();
        videoPlayer.startVideo();

        if (floatVideoView != null) {
            floatVideoView.restore();
        }
        if (floatVideoView != null) {
            floatVideoView.play();
        }

    }

    /**
     * Two results are handled. PAGE_REQUEST_CODE with a true "subscribe" extra marks the first
     * live as subscribed and rebinds the entrance. 9000 with RESULT_OK carries a playback position
     * as a string, which is parsed to a long and applied to the header video at position 0. super
     * is called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the response stored by loadLiveStatus.
        if (requestCode == PAGE_REQUEST_CODE) {
            if (data != null && data.getExtras().getBoolean("subscribe")) {
                // 更新状态如果变为开播预告需要展示订阅状态
                shopLivesResp.liveList.get(0).subscribed = 1;
                livingEntranceView.bind(shopLivesResp, authorInfo.authorLogo);
            }
        }
        // video detail 回调
        if (requestCode == 9000 && resultCode == RESULT_OK && data != null) {
            // The position comes back as a string extra; an empty one is ignored.
            String url = data.getStringExtra("community_video_position");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Adapter position 0 is the header section.
            RecyclerView.ViewHolder viewHolder =
                    recyclerView.getContentView().findViewHolderForAdapterPosition(0);
            if (viewHolder instanceof DynamicDetailViewHolder) {
                DynamicDetailViewHolder viewHolder1 = (DynamicDetailViewHolder) viewHolder;
                // The position is seeked only when the header holder is a DynamicDetailViewHolder.
                viewHolder1.videoView.seekTo(Long.parseLong(url));
            }
        }
        // Called after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the content guide once per install, as tracked by a FollowPrefs flag. After 3 s it
     * adds a full-screen overlay to contentRoot and plays an animated image three times. When the
     * animation stops, dismissGuide hides it and sets the flag.
     */
    private void showGuide() {
        // The flag is set only by dismissGuide, so the guide shows again on the next video page
        // until it has been dismissed.
        if (!FollowPrefs.getBoolean5(this, "dynamic_content_guide_show", false)) {
            // The 3 s delay lets the user see the content before the overlay appears.
            contentRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideView = LayoutInflater.from(DynamicDetailActivity.this)
                            .inflate(R.layout.wdb_follow_layout_dynamic_content_guide, null, false);
                    guideImageView = guideView.findViewById(R.id.dync_guide_iv);
                    contentRoot.addView(guideView,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    guideView.bringToFront();
                    // Loops the animation three times; its stop callback dismisses the guide.
                    WdFetcherBuilder builder = WdFetcherBuilder
                            .newBuilderWithString(
                                    "https://img.shop.example/img-2ccc0000016eaba343410a21167e-unadjust_414_488.gif")
                            .setAnimationLoopCount(3).setFetchBehavior(new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
                                @Override
                                public void onAnimationStop(Animatable animatable) {
                                    super.onAnimationStop(animatable);
                                    // The same dismissal as scrolling, which also records the
                                    // guide as seen.
                                    dismissGuide();
                                }
                            }));
                    guideImageView.load(builder);
                }
            }, 3000);
        }
    }

    /**
     * Adds the sharer bar 140dp from the top of contentRoot; tapping it opens the sharer's
     * profile. A scroll listener then collapses its inner layout once the list leaves the top and
     * expands it again at the top. A null info adds nothing.
     */
    private void showSharerBar(final FollowFeedDetailBean.SharerInfo info) {
        if (info == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_follow_view_bar_sharer, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed 140dp top margin.
        layoutParams.topMargin = AppUtil.DensityUtil.dip2px(this, 140);
        contentRoot.addView(view, layoutParams);

        ((TextView) view.findViewById(R.id.sharer_name)).setText(info.userNickName);
        ((WdImageView) view.findViewById(R.id.sharer_head)).load(info.userHeadUrl);
        final View sharerLayout = view.findViewById(R.id.sharer_layout);
        // Opens the sharer's profile through the same seller_profile route as the toolbar avatar.
        view.setOnClickListener(v -> openSellerProfile(info, v));
        view.bringToFront();
        // Each call adds another scroll listener; it is called once per feed binding.
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top of the list.
                if (!DynamicDetailActivity.this.recyclerView.getContentView().canScrollVertically(-1)) {
                    hideSharerLayout(sharerLayout);
                } else {
                    showSharerLayout(sharerLayout);
                }
            }
        });
    }

    /**
     * Routes to the seller profile of the sharer's user id.
     */
    private static void openSellerProfile(FollowFeedDetailBean.SharerInfo info, View v) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("userId", info.userId);
        RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("seller_profile", params));
    }

    /**
     * Created once from the sharer layout's first measured width down to 0 and reused in both
     * directions.
     */
    private ValueAnimator widthAnimator;

    /**
     * Collapses the sharer layout by running widthAnimator from its measured width to 0 over 300
     * ms, then sets isSharerExpanded. It returns early when the flag is already set, when the
     * width is 0 (not measured yet) or when an animation is running. Example: a 200 px wide layout
     * shrinks 200 to 0 after the first scroll down.
     */
    private void showSharerLayout(final View sharerLayout) {
        if (isSharerExpanded) {
            return;
        }
        // A width of 0 means not laid out yet, and the animator would capture a range of 0 to 0.
        if (sharerLayout.getWidth() == 0) {
            return;
        }
        // The first call fixes the animated range; later calls reuse it.
        if (widthAnimator == null) {
            widthAnimator = ValueAnimator.ofInt(sharerLayout.getWidth(), 0);
            widthAnimator.addUpdateListener(animation -> updateViewWidth(sharerLayout, animation));
            widthAnimator.setDuration(300);
        }
        if (widthAnimator.isRunning()) {
            return;
        }
        // The flag is set as the animation starts, so further scroll events return early.
        widthAnimator.start();
        isSharerExpanded = true;
    }

    /**
     * Writes the animated value into the layout params each frame; requestLayout is needed for a
     * params change to take effect.
     */
    private static void updateViewWidth(View sharerLayout, ValueAnimator animation) {
        int width = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = sharerLayout.getLayoutParams();
        layoutParams.width = width;
        sharerLayout.requestLayout();
    }

    /**
     * Reverses widthAnimator to grow the layout back to its first measured width, then clears
     * isSharerExpanded. It acts only when the flag is set, the animator exists and is idle, and
     * the width has reached 0. Otherwise a later scroll event retries.
     */
    private void hideSharerLayout(View sharerLayout) {
        if (!isSharerExpanded) {
            return;
        }
        // Waiting for width 0 and an idle animator stops a reverse from interrupting a collapse
        // still in progress.
        if (widthAnimator != null && !widthAnimator.isRunning() && sharerLayout.getWidth() == 0) {
            widthAnimator.reverse();
            isSharerExpanded = false;
        }
    }


    /**
     * Hides a visible guide, clears its image and stores the flag that stops showGuide from
     * showing it again. It does nothing when no guide was added or it is already hidden.
     */
    private void dismissGuide() {
        if (guideView == null) {
            return;
        }
        if (guideView.getVisibility() == View.VISIBLE) {
            guideImageView.clear();
            guideView.setVisibility(View.GONE);
            // Persisting here, not in showGuide, means a guide the user never saw stays pending.
            FollowPrefs.putBoolean(this, "dynamic_content_guide_show", true);
        }
    }

    /**
     * Every finish plays the slide animation and notifies ActivityStore. The circle-feed redirect
     * calls super.finish directly and skips both.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.fenvolin.qualator.buyer.R.anim.wdb_anim_slide_in_from_left,
                com.fenvolin.qualator.buyer.R.anim.wdb_anim_slide_out_from_left);
        // Called after super.finish with this activity.
        ActivityStore.detectAppTask(this);
    }

    /**
     * Records the launch with ActivityStore after the start call.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the recording comes before the start call, unlike the other two overrides.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Records the launch with ActivityStore after the activities are started.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }
}
