/*
 * Shows all comments of one item in a two-column staggered list, with a tab header, a bottom
 * buy/collect/cart bar and, when allowed, recommended items after the comments. onCreate reads ids
 * from mParams, builds the views and adapter, then calls loadComments, whose callback fills the
 * adapter, builds the header tabs once, and may hold part of a page behind a footer card until its
 * "more" action. Tab clicks, the mini SKU event, retry and pull-up all go back through
 * loadComments, sharing pageNum, scoreType, tagId, skuId, the counts and the loading flag.
 * GoodsDetailCache is acquired after validation and released in onDestroy.
 */
package com.jalnelix.android.wdb.goods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.recommend.view.RecommendStaggeredGridItemDecoration;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.GoodsCommentAdapter;
import com.jalnelix.android.wdb.goods.bean.request.CommodityCommentRequest;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.bean.response.comment.CommentRecommendItemModel;
import com.jalnelix.android.wdb.goods.bean.response.comment.CommentRecommendResp;
import com.jalnelix.android.wdb.goods.bean.response.comment.GoodsCommentDetailBean;
import com.jalnelix.android.wdb.goods.bean.response.comment.GoodsCommentFootBean;
import com.jalnelix.android.wdb.goods.bean.response.comment.NoCommentBean;
import com.jalnelix.android.wdb.goods.model.commodity.CommodityCommentBean;
import com.jalnelix.android.wdb.goods.model.commodity.CommodityCommentItemStatus;
import com.jalnelix.android.wdb.goods.model.commodity.CommodityCommentTag;
import com.jalnelix.android.wdb.goods.util.GoodsDetailCache;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.android.wdb.goods.util.LoadingErrorHelper;
import com.jalnelix.android.wdb.goods.view.CommentHeadLayout;
import com.jalnelix.android.wdb.goods.view.GoodsBottomView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.MiniSkuEvent;
import com.jalnelix.transaction.event.SkuEvent;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.api2.GoodsThorApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部评论页面
 */
public class CommodityCommentListActivity extends DefaultActivity implements CommentHeadLayout.IconClickListener,
        CommentHeadLayout.ChooseBtnClickListener{
    private WDToolbar toolbar;
    private CommentHeadLayout headLayout;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private GoodsCommentAdapter adapter;
    private GoodsBottomView bottomView;
    /**
     * Item state taken from GoodsDetailCache; its pending action and login state decide which
     * action is replayed after a login.
     */
    private GoodsUtTracker stateHolder;
    /**
     * Taken from commentStats.defaultGoodNum; canLoadMore and the slicing treat this many comments
     * at the end of the total as a tail held behind the footer, and it shrinks as held comments
     * are shown.
     */
    private int defaultGoodCount;
    private String itemId;//商品id
    private String shopId;//店铺id
    private String tagName;//标签名称
    /**
     * Server tags shown after the seven fixed tabs; header position p at or above FIXED_TAB_COUNT
     * maps to tagList.get(p - FIXED_TAB_COUNT). Filled only while the header is first built.
     */
    private List<CommodityCommentTag> tagList = new ArrayList<>();
    /**
     * One-based: the request sends pageNum - 1. Reset to 1 by every non-append load and
     * incremented after each non-empty response.
     */
    private int pageNum = 1;//评论列表页码
    private static final int PAGE_SIZE = 20;
    private ItemInfoResponse itemInfo;//用于获取收藏信息
    /**
     * Tabs 0 to 5 use their header position as the score type; only the video tab at position 6
     * maps to 10.
     */
    private int scoreType = 0; //0:全部评论，1:好评，2:中评，3:差评, 4:晒图, 5:追加, 10:视频
    private int goodCount;//好评个数
    private int totalCount;//总评论个数

    /**
     * Set in onCreate and on login, cleared after a successful load; with an empty adapter it
     * chooses the full-screen error over the error footer.
     */
    private boolean needRefresh = false;
    private int tagId = 0;       //标签id
    /**
     * Must match the seven fixed labels built in handleCommentResult and named in getTabName.
     */
    private static final int FIXED_TAB_COUNT = 7;  //评论的默认标签数量
    /**
     * Empty means no SKU filter: loadComments sends it only when non-empty, and any tab click
     * clears it.
     */
    private String skuId = ""; //当前选择SKU的ID
    private String skuTitle = ""; //当前选择SKU的标题

    private LinearLayout errorView;
    private View noBgStatusView;

    /**
     * From the topId parameter; on the all tab the first page asks for it as the top comment and
     * every page excludes it.
     */
    private String topCommentId;

    /**
     * A non-empty value in either of these two fields is what lets shouldLoadGuessLike return
     * true.
     */
    private String adskParam;
    private String spoorParam;
    public static final String SPOOR = "spoor";
    public static final String ADSK = "adsk";

    /**
     * True while pull-up should keep paging comments; loadGuessLike with REFRESH sets it false so
     * later pull-ups fetch more recommendation pages, and each non-append comment load sets it
     * back to true.
     */
    private boolean guessRefresh = true;
    /**
     * Set by the footer's more action; after that, appended pages that pass canLoadMore are
     * inserted whole and lower defaultGoodCount by their size.
     */
    private boolean moreClicked = false;
    /**
     * One-based recommendation page: reset to 1 by REFRESH and incremented by each LOAD_MORE.
     */
    private int guessPage = 1;
    /**
     * REFRESH starts recommendations at page 1 and prepends their header card; LOAD_MORE asks for
     * the next page.
     */
    enum GuessRequestType {
        REFRESH,
        LOAD_MORE
    }

    /**
     * Tail of a page held back behind the footer card; the more action inserts it, lowers
     * defaultGoodCount by its size and clears it.
     */
    private List<GoodsCommentDetailBean> pendingComments = new ArrayList<>();

    /**
     * Registers with WDMessager so the sku_select and mini_sku_select handlers receive messages;
     * onDestroy unregisters.
     */
    public CommodityCommentListActivity() {
        try {
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Header tab handler: resets to page 1, drops any SKU filter, reloads the chosen tab from
     * scratch, reports the tab name and pushes the new filter to the adapter. Example: position 2
     * loads score type 2 with tag 0; position 8 loads score type 0 with the id of tagList.get(1).
     */
    @Override
    public void iconClick(int position) {
        pageNum = 1;
        skuId = "";
        skuTitle = "";
        Map<String, String> params = new HashMap<String, String>();
        if (position < FIXED_TAB_COUNT) {
            // The video tab is matched by its label and sent as score type 10, not as its position
            // 6.
            if (getTabName(position).equals("视频")) {
                loadComments(false, false, 10, 0);
                scoreType = 10;
            } else {
                loadComments(false, false, position, 0);
                scoreType = position;
            }
            tagId = 0;
        } else {
            // Custom tags are always loaded with score type 0, so only the tag filters the list.
            tagId = tagList.get(position - FIXED_TAB_COUNT).getTagId();
            scoreType = 0;
            loadComments(false, false, 0, tagList.get(position - FIXED_TAB_COUNT).getTagId());
        }
        // Reports the bare label from getTabName, without the count shown in the header.
        params.put("tagName", getTabName(position));
        WDUT.commitClickEvent("item_comment_tag", params);
        applyFilterToAdapter(scoreType, "", tagId);
    }

    @Override
    public void btnClick() {
        WdTransaction.getInstance().showMiniSkuDialog(itemId, skuId);
    }

    /**
     * On login, marks the list for refresh and replays the action that needed login, but only
     * while the login state is 2 (set in onResume): pending action 3 toggles collect, 1 and 10
     * call buy with true and false, 2 opens the cart.
     */
    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status) {
            needRefresh = true;
        }
        if (status != null && status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            if (stateHolder != null) {
                int type = stateHolder.getPendingAction();
                int action = stateHolder.getLoginState();
                // 登录后继续执行登录前未完成的操作
                if (type == 3 && action == 2) {
                    bottomView.toggleCollect();
                } else if (type == 1 && action == 2) {
                    bottomView.buy(true);
                } else if (type == 10 && action == 2) {
                    bottomView.buy(false);
                } else if (type == 2 && action == 2) {
                    gotoShoppingCart();
                }
            }
        }
    }

    /**
     * Order matters: parameters are read before views and adapter use itemId, shopId and tagId,
     * and the cache is acquired only after validation, matching onDestroy, which releases only
     * when itemId is non-empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (readParamsAndValidate()) return;
        initViews();
        initRecyclerView();
        GoodsDetailCache.getInstance().acquire();
        needRefresh = true;
        // The first load uses the full loading layout and starts from the tag passed in the
        // parameters.
        loadComments(false, true, 0, tagId);
    }

    /**
     * Refreshes the bottom bar, sets the login state to 2 so changeLoginStatusNotify may replay a
     * pending action, and attaches item and shop ids to the page properties.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bottomView.onNotificationResult();
        if (stateHolder != null) {
            stateHolder.setLoginState(2);
        }
        appendPageProperty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(itemId)) {
            GoodsDetailCache.getInstance().release();
        }
        WDMessager.getInstance().unregister(this);
    }

    /**
     * Keeps the adapter's score type, SKU and tag in step with the filter just requested; does
     * nothing until the adapter exists.
     */
    private void applyFilterToAdapter(int filter, String skuId, int tagId) {
        if (adapter != null) {
            adapter.setScoreType(filter);
            adapter.setSkuId(skuId);
            adapter.setTagId(tagId);
        }
    }
    /**
     * Returns true when the activity has been finished because no itemId was passed, telling
     * onCreate to stop; a missing or empty tagId becomes 0.
     */
    private boolean readParamsAndValidate() {
        if (mParams != null) {
            itemId = mParams.get("itemId");
            shopId = mParams.get("shopId");
            tagName = mParams.get("tagName");
            tagId = TextUtils.isEmpty(mParams.get("tagId"))?0:Integer.parseInt(mParams.get("tagId"));
            topCommentId = mParams.get("topId");
            spoorParam = mParams.get("spoor");
            adskParam = mParams.get("adsk");
        }

        if (TextUtils.isEmpty(itemId)) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Builds the toolbar, the header (attached later by handleCommentResult), the list with
     * exposure reports under action 2201, the bottom bar bound to the cached item info and SKU
     * event, and the reusable error footer.
     */
    private void initViews() {
        setContentView(R.layout.wdb_goods_comment_list);

        noBgStatusView = findViewById(R.id.status_view_nobg);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setDividerVisible(View.GONE);
        headLayout = new CommentHeadLayout(this);
        headLayout.setIconItemClick(this);
        headLayout.setChooseBtnClick(this);
        recyclerView = findViewById(R.id.recycler_view);
        // Only pulling from the end is enabled; it drives both comment paging and recommendations.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisiblePosition, int lastVisiblePosition) {
                commitCommentExposure(2201, firstVisiblePosition, lastVisiblePosition);
            }
        }, 500);
        loadingLayout = findViewById(R.id.loading_layout);
        bottomView = findViewById(R.id.bottom_view);

        stateHolder = GoodsDetailCache.getInstance().getItemExtra();
        itemInfo = GoodsDetailCache.getInstance().getItemInfo();
        bottomView.bindData(itemInfo,stateHolder);
        if (itemInfo != null && itemInfo.defaultModel != null && itemInfo.defaultModel.itemInfo != null) {
            bottomView.setFavoriteStatus(itemInfo.defaultModel.itemInfo.userItemCollected);
        }
        bottomView.setSkuEvent(GoodsDetailCache.getInstance().getSkuEvent());

        // Inflated once without a parent; showErrorFooter reattaches this same view each time.
        errorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wdb_goods_comment_tag_error_loading_layout, null);
        ImageView tipsImage = errorView.findViewById(R.id.ig_tip_view);
        tipsImage.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error);
        View reload = errorView.findViewById(R.id.reload_btn);
        // Retry reloads the current score type and tag from page 1.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadComments(false, false, scoreType, tagId);
            }
        });
    }

    private void initRecyclerView() {
        adapter = new GoodsCommentAdapter(this, itemId, shopId, scoreType, skuId, tagId);
        // Shows the held-back comments: removes the entry at comment count minus one, lowers
        // defaultGoodCount by the number pending, appends pendingComments and clears them, then
        // requests the next page as an append.
        adapter.setOnMoreClickListener(new GoodsCommentAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                moreClicked = true;
                Map<String, String> map = new HashMap<>();
                map.put("type", "1");
                WDUT.commitClickEvent("comment_more", map);
                adapter.remove(getAdapterItemCount() - 1);
                recyclerView.onRefreshComplete();

                if (pendingComments != null && pendingComments.size() > 0) {
                    adapter.setGoodCommentCount(defaultGoodCount -= pendingComments.size());
                    adapter.insertComments(getAdapterItemCount(), pendingComments,null);
                    pendingComments.clear();
                }
                // A custom tag is queried with score type 0, the same way iconClick does.
                if (tagId == 0) {
                    loadComments(true, false, scoreType, 0);
                } else {
                    loadComments(true, false, 0, tagId);
                }
            }
        });
        // Two spans; the item decoration built below is given the same span count.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {
                // While guessRefresh is true comments are still being paged; otherwise the ternary
                // below always yields LOAD_MORE, because guessRefresh is false there.
                if (guessRefresh) {
                    if (tagId == 0) {
                        loadComments(true, false, scoreType, 0);
                    } else {
                        loadComments(true, false, 0, tagId);
                    }
                } else {
                    loadGuessLike(itemId, shopId, guessRefresh ? GuessRequestType.REFRESH : GuessRequestType.LOAD_MORE);
                }
            }
        });

        recyclerView.removeDefaultItemDecoration();
        RecommendStaggeredGridItemDecoration itemDecoration = new RecommendStaggeredGridItemDecoration(this, 2);
        recyclerView.setItemDecoration(itemDecoration);
    }

    /**
     * loadComments returns at once while this is true; the callbacks clear it when they finish
     * handling a response or failure.
     */
    boolean loading = false;

    /**
     * append false starts over: resets page and guessRefresh, clears the exposure filter and
     * comments, and shows the status view or, with showLoading, the loading layout. The scoreType
     * and tagId parameters shadow the fields, so the request and the callback's isAllTab use the
     * passed values, while canLoadMore reads the fields.
     */
    private void loadComments(final boolean append, final boolean showLoading, final int scoreType, final int tagId) {
        if (loading) {
            return;
        }
        loading = true;
        if (!append) {
            guessRefresh = true;
            pageNum = 1;
            clearExposureFilter2();
            adapter.clearComments();
            if (!showLoading) {
                noBgStatusView.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.showLoading();
            }
        }
        CommodityCommentRequest request = new CommodityCommentRequest();
        // Server pages are zero-based: pageNum 1 asks for page 0.
        request.setPageNum(pageNum - 1);
        request.setPageSize(PAGE_SIZE);
        request.setvItemId(itemId);
        request.setScoreType(scoreType);
        request.setTagId(tagId);

        if (!TextUtils.isEmpty(topCommentId) && isAllTab(scoreType, tagId)) {
            if (pageNum == 1) {
                request.topCommentId = topCommentId;
            }
            request.excludeIdList.clear();
            request.excludeIdList.add(topCommentId);
        }
        if (!TextUtils.isEmpty(skuId)) {
            request.setSkuId(skuId);
        }
        GoodsThorApi goodService = ThorManager.getInstance().getService(GoodsThorApi.class);
        goodService.queryCommentList(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object body) {
                handleCommentResult(thorStatus, (CommodityCommentBean) body);
            }

            // First branch handles a fresh load, second an appended page; either may end by
            // starting recommendations instead of allowing more comment pages.
            public void handleCommentResult(ThorStatus thorStatus, CommodityCommentBean body) {
                bottomView.setVisibility(View.VISIBLE);
                if (!append) {
                    noBgStatusView.setVisibility(View.GONE);
                    headLayout.setIconIsClicked(false);
                    // The SKU chooser shows only when the cached item has more than one SKU.
                    if (itemInfo != null && itemInfo.defaultModel != null && itemInfo.defaultModel.skuProperties != null && itemInfo.defaultModel.skuProperties.skuCount > 1) {
                        headLayout.setChooseSkuLlShow(true);
                    } else {
                        headLayout.setChooseSkuLlShow(false);
                    }
                    // An empty first page shows one NoCommentBean card and returns before pageNum
                    // is incremented; recommendations start if allowed, otherwise auto loading
                    // pauses.
                    if (body == null || body.commentList == null || body.commentList.isEmpty()) {
                        loadingLayout.showNormal();
                        NoCommentBean noC = new NoCommentBean();
                        noC.skuId = skuId;
                        List list = new ArrayList<>();
                        list.add(noC);
                        adapter.addData(list);
                        if (shouldLoadGuessLike()) {
                            loadGuessLike(itemId, shopId, GuessRequestType.REFRESH);
                            recyclerView.onRefreshComplete();
                        } else {
                            recyclerView.pauseAutoLoading();
                        }
                        loading = false;
                        return;
                    }
                    // Without stats the counts from the previous response are kept.
                    if (body.commentStats != null) {
                        defaultGoodCount = body.commentStats.defaultGoodNum;
                        totalCount = body.commentStats.total;
                        goodCount = body.commentStats.goodNum;
                    }
                    adapter.setGoodCommentCount(defaultGoodCount);
                    //吧 评论的顶部 头部 设置上去
                    final CommodityCommentItemStatus status = body.commentStats;
                    final List<CommodityCommentTag> responseTagList = body.tagList;
                    if (status != null) {
                        // The tab list and tagList are built only while no header is attached, so
                        // later reloads keep the first counts and tags.
                        if (recyclerView.getHeaderLayoutCount() <= 0) {
                            List<String> list = new ArrayList<>();
                            String good = "好评" + "(" + status.goodNum + ")";
                            String medium = "中评" + "(" + status.mediumNum + ")";
                            String bad = "差评" + "(" + status.badNum + ")";
                            String allComment = "全部";
                            // Order must match getTabName and FIXED_TAB_COUNT: seven fixed tabs at
                            // positions 0 to 6, then one tab per server tag.
                            list.add(allComment);
                            list.add(good);
                            list.add(medium);
                            list.add(bad);
                            String pictures = "晒图" + "(" + status.imgNum + ")";
                            String append = "追评" + "(" + status.appendNum + ")";
                            String videos = "视频" + "(" + status.videoNum + ")";
                            list.add(pictures);
                            list.add(append);
                            list.add(videos);
                            if (responseTagList != null && responseTagList.size() > 0) {
                                for (CommodityCommentTag tagI : responseTagList) {
                                    String labelName = tagI.getTagName() + "(" + tagI.getTagNum() + ")";
                                    list.add(labelName);
                                    CommodityCommentListActivity.this.tagList.add(tagI);
                                }
                            }
                            headLayout.setTabs(list, tagName);
                            // Tabs 4, 5 and 6 (pictures, follow-ups, video) are disabled when
                            // their count is zero.
                            if (status.imgNum == 0) {
                                headLayout.disableTab(4);
                            }
                            if (status.appendNum == 0) {
                                headLayout.disableTab(5);
                            }
                            if (status.videoNum == 0) {
                                headLayout.disableTab(6);
                            }
                            recyclerView.addHeaderView(headLayout);
                        }
                    }

                    // Tests whether this page reaches the held-back tail. Example on the all tab:
                    // totalCount 30, defaultGoodCount 12, empty adapter, page of 20: 30 - 20 = 10
                    // is at most 12, so the page splits at 30 - 0 - 12 = 18; 18 comments are
                    // shown, 2 go to pendingComments and a footer card of type 4 follows.
                    if (canLoadMore(adapter.getCommentCount() + body.commentList.size())) {
                        //取一整页数据，然后切片
                        if (isAllTab(scoreType, tagId)) {
                            //全部评论标签
                            try {
                                pendingComments = body.commentList.subList(totalCount - adapter.getCommentCount() - defaultGoodCount, body.commentList.size());
                                adapter.insertComments(0, body.commentList.subList(0, totalCount - adapter.getCommentCount() - defaultGoodCount),body.time);
                                GoodsCommentFootBean footBean = new GoodsCommentFootBean();
                                footBean.setCardType(4);
                                adapter.addFooter(footBean);
                            } catch (Exception e) {
                            }
                        } else {
                            //单独的 好评
                            pendingComments = body.commentList.subList(goodCount - adapter.getCommentCount() - defaultGoodCount, body.commentList.size());
                            // The good tab splits at goodCount instead of totalCount.
                            adapter.insertComments(0, body.commentList.subList(0, goodCount - adapter.getCommentCount() - defaultGoodCount),body.time);
                            GoodsCommentFootBean footBean = new GoodsCommentFootBean();
                            footBean.setCardType(4);
                            adapter.addFooter(footBean);
                        }
                        // Once the tail is held back, recommendations start if allowed; otherwise
                        // auto loading pauses.
                        if (shouldLoadGuessLike()) {
                            loadGuessLike(itemId, shopId, GuessRequestType.REFRESH);
                            recyclerView.onRefreshComplete();
                        } else {
                            recyclerView.pauseAutoLoading();
                        }
                    } else {
                        // The page lies wholly before the tail: insert it all and allow the next
                        // pull-up.
                        adapter.insertComments(0, body.commentList, body.time);
                        recyclerView.onRefreshComplete();
                    }

                } else {
                    if (body == null || body.commentList == null || body.commentList.isEmpty()) {
                        // The no-comment card is added only when the adapter holds nothing at all.
                        if (adapter.getCount() == 0) {
                            NoCommentBean noC = new NoCommentBean();
                            noC.skuId = skuId;
                            adapter.add(adapter.getData().size(), noC);
                        }
                        if (shouldLoadGuessLike()) {
                            loadGuessLike(itemId, shopId, guessRefresh ? GuessRequestType.REFRESH : GuessRequestType.LOAD_MORE);
                            recyclerView.onRefreshComplete();
                        } else {
                            recyclerView.pauseAutoLoading();
                        }
                        loading = false;
                        return;
                    }
                    // Example: totalCount 50, defaultGoodCount 12, page 1 shown whole, now pageNum
                    // 2 with 20 more: canLoadMore(40) holds because 50 - 40 = 10 is at most 12, so
                    // the page splits at 50 - (2 - 1) * 20 - 12 = 18.
                    if (canLoadMore(adapter.getCommentCount() + body.commentList.size())) {
                        // After the more action each further page is shown whole and
                        // defaultGoodCount drops by the page size.
                        if (moreClicked){
                            adapter.setGoodCommentCount(defaultGoodCount -= body.commentList.size());
                        }
                        try {
                            if (!moreClicked) {
                                if (isAllTab(scoreType, tagId)) {
                                    //全部评论标签
                                    adapter.insertComments(getAdapterItemCount(), body.commentList.subList(0, totalCount - (pageNum - 1) * PAGE_SIZE - defaultGoodCount),body.time);
                                    pendingComments = body.commentList.subList(totalCount - (pageNum - 1) * PAGE_SIZE - defaultGoodCount, body.commentList.size());
                                } else {
                                    //单独的 好评
                                    adapter.insertComments(getAdapterItemCount(), body.commentList.subList(0, goodCount - (pageNum - 1) * PAGE_SIZE - defaultGoodCount),body.time);
                                    pendingComments = body.commentList.subList(goodCount - (pageNum - 1) * PAGE_SIZE - defaultGoodCount, body.commentList.size());
                                }
                            } else {
                                adapter.insertComments(getAdapterItemCount(), body.commentList,body.time);
                                pendingComments.clear();
                            }

                            // A new footer card of type 4 is placed after the comments just
                            // inserted.
                            GoodsCommentFootBean footBean = new GoodsCommentFootBean();
                            footBean.setCardType(4);
                            adapter.insertFooter(getAdapterItemCount(), footBean);
                            if (shouldLoadGuessLike()) {
                                loadGuessLike(itemId, shopId, guessRefresh ? GuessRequestType.REFRESH : GuessRequestType.LOAD_MORE);
                                recyclerView.onRefreshComplete();
                            } else {
                                recyclerView.pauseAutoLoading();
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        adapter.insertComments(getAdapterItemCount(), body.commentList,body.time);
                        recyclerView.onRefreshComplete();
                    }

                }
                // Reached only for non-empty pages: advances the page, hides the loading layout
                // and clears the refresh and loading flags.
                pageNum++;
                loadingLayout.showNormal();
                needRefresh = false;
                loading = false;
                // A fresh page of six or fewer comments at once pulls the next page as an append;
                // loading was cleared just above, so this call is not rejected.
                if (!append && body.commentList.size() <= 6) {
                    loadComments(true, false, scoreType, tagId);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Only a fresh load changed the header state and showed the status view, so only
                // it resets them here.
                if (!append){
                    headLayout.setIconIsClicked(false);
                    noBgStatusView.setVisibility(View.GONE);
                }
                // An empty list shows the full-screen error with a retry from page 1 on the all
                // score type while needRefresh is set, otherwise the error footer; a non-empty
                // list keeps its items, ends auto loading and shows a toast.
                if (adapter.getCount() == 0) {
                    if (needRefresh) {
                        LoadingErrorHelper.showErrorState(e, loadingLayout, new LoadingErrorHelper.ActionCallback() {
                            @Override
                            public void onAction() {
                                loadingLayout.showLoading();
                                loadComments(false, true, 0, tagId);
                            }
                        });
                    } else {
                        showErrorFooter(e);
                    }
                } else {
                    recyclerView.onAutoLoadingFinish();
                    ToastManager.appDefaultToast(CommodityCommentListActivity.this, e);
                }
                loading = false;
            }
        });
    }

    /**
     * Prepends a card of type 20 carrying the style's title background, or an empty string without
     * style info; used only for REFRESH responses.
     */
    private void addRecommendHeader(List<CommentRecommendItemModel> itemModels, CommentRecommendResp resp) {
        CommentRecommendItemModel headerModel = new CommentRecommendItemModel();
        headerModel.setCardType(20);
        if (resp.styleInfo != null) {
            headerModel.titleBackgroudPicUrl = resp.styleInfo.titleBackground;
        } else {
            headerModel.titleBackgroudPicUrl = "";
        }
        itemModels.add(0, headerModel);
    }

    /**
     * Called on each non-append load, before the adapter's comments are cleared.
     */
    private void clearExposureFilter2() {
        recyclerView.getContentView().getOnScrollListener().clearExposureFilter();
    }

    /**
     * True only on the all tab or the good tab (score type 1) when defaultGoodCount is positive
     * and below the total, and the count left after currentCount is between 1 and
     * defaultGoodCount. Example: total 100, default 12, current 20 leaves 80, so false and the
     * page is shown whole.
     */
    private boolean canLoadMore(int currentCount) {
        if (isAllTab(scoreType, tagId)) {
            //全部评论标签
            return (totalCount - currentCount) <= defaultGoodCount && defaultGoodCount > 0 && (totalCount - defaultGoodCount > 0) && totalCount - currentCount > 0;
        } else if (scoreType == 1) {
            //单独的 好评
            return (goodCount - currentCount) <= defaultGoodCount && defaultGoodCount > 0 && (goodCount - defaultGoodCount > 0) && goodCount - currentCount > 0;
        }
        return false;
    }

    /**
     * Insert positions for appended comments and footers come from the adapter's comment count,
     * not its full item count.
     */
    private int getAdapterItemCount() {
        return adapter.getCommentCount();
    }

    private void appendPageProperty() {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(itemId)) {
            params.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        WDUT.appendPageProperty(this, params);
    }

    /**
     * Maps header positions to bare labels; positions 7 and up come from tagList, any other
     * position gives an empty string.
     */
    private String getTabName(int position) {
        String tabName = "";
        switch (position) {
            case 0:
                tabName = "全部";
                break;
            case 1:
                tabName = "好评";
                break;
            case 2:
                tabName = "中评";
                break;
            case 3:
                tabName = "差评";
                break;
            case 4:
                tabName = "晒图";
                break;
            case 5:
                tabName = "追评";
                break;
            case 6:
                tabName = "视频";
                break;
            default:
                if (position >= FIXED_TAB_COUNT) {
                    tabName = tagList.get(position - FIXED_TAB_COUNT).getTagName();
                }
                break;
        }
        return tabName;
    }

    /**
     * REFRESH also ends comment paging by clearing guessRefresh, so later pull-ups come back here
     * with LOAD_MORE.
     */
    private void loadGuessLike(String goodsItemId, String shopId, GuessRequestType guessType) {

        if (guessType == GuessRequestType.REFRESH) {
            guessRefresh = false;
            guessPage = 1;
        } else {
            guessPage++;
        }

        GuessYouLikeReq req = new GuessYouLikeReq();
        req.source = "wd_item_comment_glike";
        req.page = guessPage;
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", goodsItemId);
        map.put("sellerId", shopId);
        req.params = map;
        WarLockTradeService warLockTradeService = ThorManager.getInstance().getService(WarLockTradeService.class);
        warLockTradeService.guessYouLikeNewest(req, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object body) {
                handleGuessResult(thorStatus, (CommentRecommendResp) body);
            }

            public void handleGuessResult(ThorStatus thorStatus, CommentRecommendResp resp) {
                boolean showRecommend = false;
                // Copies the similar-item timings onto static fields of the view holder, so they
                // apply to every holder.
                StaggeredRecommendV1ViewHolder.showSimilarRecommendLimitTime = resp.showSimilarItemsTime;
                StaggeredRecommendV1ViewHolder.showSimilarRecommendMaxLimitTime = resp.showSimilarMaxTime;
                // Items the holder factory cannot show are dropped before the emptiness check.
                resp.items = adapter.getHolderFactory().filterUnknownItem(resp.items);
                if (resp.items != null && !CollectionUtil.isEmpty(resp.items)) {
                    showRecommend = true;
                }
                if (showRecommend) {
                    recyclerView.onRefreshComplete();
                    if (guessType == GuessRequestType.REFRESH) {
                        addRecommendHeader(resp.items, resp);
                    }
                    adapter.appendComments(resp.items);
                } else {
                    // An empty response, like a failure, pauses auto loading so pull-up stops
                    // fetching.
                    recyclerView.pauseAutoLoading();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                recyclerView.pauseAutoLoading();
            }
        });
    }

    /**
     * Returns false when the logged-in user id equals shopId; otherwise true only if the adsk or
     * spoor parameter was passed.
     */
    private boolean shouldLoadGuessLike() {
        if (!TextUtils.isEmpty(WdLogin.getInstance().getUserInfo().userId) && WdLogin.getInstance().getUserInfo().userId.equals(shopId)) {
            return false;
        }
        return !TextUtils.isEmpty(adskParam) || !TextUtils.isEmpty(spoorParam);
    }


    /**
     * Walks positions from firstPosition up to but not including lastPosition, capped at the
     * adapter count: recommendation items are reported with their position, every other item
     * commits an exposure with the given action, reusing one cleared map.
     */
    private void commitCommentExposure(int action, int firstPosition, int lastPosition) {
        NullMap<String, String> params = new NullMap<String, String>();
        for (int i = firstPosition; i < lastPosition && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RecommendItemModel && RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType((RecommendItemModel) adapter.getItem(i))) {
                RecommendExposedUtil.commitGuessLike((RecommendItemModel) adapter.getItem(i), i);
            } else {
                params.clear();
                params.put("itemId", itemId);
                params.put("name", "comment");  //区分轨迹
                params.put("type", "");
                UTUtil.commitItemExposure(action, params);
            }
        }
        // After the loop one more 2201 exposure goes out for the current page, with the params of
        // the last non-recommendation item or an empty map.
        UTUtil.commitItemExposure(2201, params, WDUT.getCurPage());

    }

    private boolean isAllTab(int scoreType, int tagId) {
        return scoreType == 0 && tagId == 0;
    }

    /**
     * A view can have only one parent, so errorView is detached from any earlier parent before it
     * is added as a footer again.
     */
    private void showErrorFooter(ThorException e) {
        TextView errorDetail = errorView.findViewById(R.id.tv_message);
        errorDetail.setText(e.getDescription());
        View header = (View) errorView.getParent();
        if (header != null && header instanceof ViewGroup) {
            ((ViewGroup) header).removeView(errorView);
        }
        recyclerView.addFooterView(errorView);
        noBgStatusView.setVisibility(View.GONE);
    }

    /**
     * Records pending action 2 before the login check, so if login is needed
     * changeLoginStatusNotify opens the cart afterwards.
     */
    private void gotoShoppingCart() {
        if (itemInfo == null || itemInfo.defaultModel == null || itemInfo.defaultModel.itemInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("itemid", itemInfo.defaultModel.itemInfo.itemId);
        WDUT.commitClickEvent("item_cart", params);
        stateHolder.setPendingAction(2);
        if (!LoginHelper.checkLogin(this, null)) {
            return;
        }
        WdTransaction.getInstance().showShoppingCart();
    }

    @WDSubscribe(route = "sku_select")
    public void onSkuSelectEvent(WDMessage msg) {
        // Passes the selected SKU to the bottom bar only; the comment list is not reloaded.
        SkuEvent event = (SkuEvent) msg.getValue();
        if (bottomView != null) {
            bottomView.setSkuEvent(event);
        }
    }

    @WDSubscribe(route = "mini_sku_select")
    public void onMiniSkuConfirm(WDMessage msg) {
        MiniSkuEvent skuEvent = (MiniSkuEvent) msg.getValue();
        this.skuId = skuEvent.skuId;
        this.skuTitle = skuEvent.skuTitle;
        headLayout.setChooseSkuBtnContent(skuTitle);
        headLayout.setChooseSkuSelected(true);
        scoreType = 0;
        tagId = 0;
        loadComments(false, false, 0, 0);
        if (TextUtils.isEmpty(skuId)) {
            headLayout.setChooseSkuBtnContent("选择款式");
            headLayout.setChooseSkuSelected(false);
        }
        applyFilterToAdapter(scoreType, skuId, tagId);
    }

    /******************* start activity 方法监听 **********************/
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * Each start method reports the launch to ActivityStore.recordStartNext, after delegating here
     * and in startActivityForResult, before delegating in startActivityIfNeeded.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
