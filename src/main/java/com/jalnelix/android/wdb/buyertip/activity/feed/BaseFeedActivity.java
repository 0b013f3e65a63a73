/*
 * Runs a two-column staggered feed screen whose main data loading is left to subclasses. onCreate
 * runs initParam and initContentView in the subclass, then wires the list, the loading layout and
 * the listeners, and then calls initData. initData resets both page counters and asks the subclass
 * for the first feed page. The subclass feed grows through the adapter's loadMore callback, while
 * pulling up at the end appends recommendation cards from one of three requests. The request is
 * chosen by mRecommendType and isLastRec; all three share mRecPage and close with
 * onRequestFinished. Sharing and liking go through login for result, and onActivityResult resumes
 * them by request code.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPRecFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedMoreTitle;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedShopMoreTitle;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.NoRecContentTitle;
import com.jalnelix.android.wdb.buyertip.view.StaggeredGridOffsetDecoration;
import com.jalnelix.android.wdb.buyertip.view.sharedraw.TipsDrawShareDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrelor.buyertip.BuyerUtils;
import melrelor.feedcard.BuyerTipsCardHolder;
import melrelor.feedcard.FeedTipsViewHolder;
import melrelor.api6.BuyerTipsApi;

/**
 * 信息流页面，Presenter层逻辑交给子类实现
 */
public abstract class BaseFeedActivity extends DefaultActivity implements FeedCardAdapter.LoadMoreListener,
        OnRefreshListener {

    /**
     * Compared with the trimmed mRecommendType to pick the shop recommendation request.
     */
    public static final String RECOMMEND_SHOP_TYPE = "shop";
    public static final int FEED_PAGE_SIZE = 10;
    /**
     * Page size sent by all three recommendation requests.
     */
    public static final int REC_FEED_PAGE_SIZE = 20;
    /**
     * Request codes for results: 0x03E9 is 1001, so collect is 1002 and share is 1003.
     * onActivityResult acts on the like and share codes.
     */
    public static final int LIKE_REQ = 0x03E9;
    public static final int COLLECT_REQ = LIKE_REQ + 1;
    public static final int SHARE_REQ = COLLECT_REQ + 1;

    public WdRecyclerView mFeedListView;
    public WDLoadingLayout mLoadingLayout;
    public FeedCardAdapter mAdapter;

    public String mItemId;
    public String mContentId;
    public int mContentType;
    public String mAdsk;
    public String mAuth;
    public String mRecommendType;
    public String mSpoor;
    public BuyerTipsShareInfo mShareInfo;
    /**
     * mPage is reset by initData for the subclass feed. mRecPage is the next recommendation page;
     * it is shared by the common, shop and last requests and advances only after a non-empty page.
     */
    public int mPage = 1;
    public int mRecPage = 1;
    /**
     * Card type for the common request. It starts at 3 and is replaced by whatever type
     * requestCommonFeedData last received, so later pull-ups reuse it.
     */
    private int cardType = 3;
    /**
     * Inflated once in initViews and added to the list when a recommendation request returns no
     * cards.
     */
    public View mFooterView;

    public boolean hasCollectThisItem = false;
    public boolean needShowCollectTips = false;

    public TipsDrawShareDialog mShareDialog;
    /**
     * Chooses between the drawn share dialog and the default share in doShare.
     */
    public boolean isDrawShare = false;

    /**
     * Set by requestLastFeedData. Once true, pull-ups go to the last request unless the shop type
     * applies, and initData does not clear it.
     */
    public boolean isLastRec = false;

    @Override
    protected boolean isFullScreen() {//沉⺙式
        return true;
    }

    /**
     * The order matters: initContentView must set a layout holding mp_loading and mp_feed_list
     * before initViews looks them up, and initEvent needs those views before initData shows
     * loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam();
        initContentView();
        initViews();
        initEvent();
        initData();
    }

    /**
     * Left empty; initViews sets the list to pull from the end only.
     */
    @Override
    public void onPullDownToRefresh() {

    }

    /**
     * A pull-up at the end loads the next recommendation page with the stored card type.
     */
    @Override
    public void onPullUpToRefresh() {
        requestRecFeedData(cardType);
    }

    /**
     * Called by the adapter's load-more hook to fetch the next page of the subclass feed.
     */
    @Override
    public void loadMore() {
        requestFeedData(true);
    }

    public abstract void initParam();

    public abstract void initContentView();

    private void initViews() {
        mLoadingLayout = findViewById(R.id.mp_loading);
        mFeedListView = findViewById(R.id.mp_feed_list);
        // Two vertical columns; the offset decoration is given the same span count.
        mFeedListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mFeedListView.setDefaultDecoration(new StaggeredGridOffsetDecoration(2));
        mFeedListView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // getAdapter is called only here, and the subclass must return a non-null adapter, which
        // takes this activity as its load-more listener.
        mAdapter = getAdapter();
        mAdapter.setLoadMoreListener(this);
        mFeedListView.setAdapter(mAdapter);
        mFeedListView.setOnRefreshListener(this);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_footer_feed_view, null);
    }

    public void initEvent() {
        mFeedListView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup recyclerView, int dx, int dy) {
                int scrolledY = ((RecyclerView) recyclerView).computeVerticalScrollOffset();
                int screenWidth = AppUtil.getScreenWidth(recyclerView.getContext());
                // The offset is capped at the screen width, and any event with horizontal movement
                // also reports the cap. Example: with width 1080 and dx 0, an offset of 400 gives
                // 400, while an offset of 1500 gives 1080.
                if (scrolledY < screenWidth && dx == 0) {
                } else {
                    scrolledY = screenWidth;
                }
                onParallaxScroll(scrolledY);
            }

            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {

            }
        });
        mFeedListView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {//埋点
            @Override
            public void triggerReport(int firstPosition, int lastPosition) {
                report(firstPosition, lastPosition);
            }
        });
        mLoadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object userTag) {
                // Retry restarts from page one through initData.
                initData();
            }
        });
    }

    /**
     * Shows loading and resets both counters to 1 before the first subclass request with loadMore
     * false; it clears neither isLastRec nor the adapter.
     */
    public void initData() {
        mLoadingLayout.showLoading();
        mPage = 1;
        mRecPage = 1;
        requestFeedData(false);
    }


    public abstract void requestFeedData(final boolean loadMore);

    /**
     * The shop type wins, with surrounding spaces trimmed so ' shop ' matches. Otherwise isLastRec
     * picks the last request, and failing both, the common request runs with the given type.
     */
    public void requestRecFeedData(int type) {
        if (!TextUtils.isEmpty(mRecommendType) && RECOMMEND_SHOP_TYPE.equals(mRecommendType.trim())) {
            requestShopFeedData();
        } else if(isLastRec) {
            requestLastFeedData();
        } else {
            requestCommonFeedData(type);
        }
    }

    /**
     * 请求优先体验卡数据
     */
    public void requestCommonFeedData(int type) {
        // Stored so the next pull-up repeats this type.
        cardType = type;
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.page = mRecPage;
        request.pageSize = REC_FEED_PAGE_SIZE;
        request.cardType = cardType;
        request.itemId = mItemId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).getContentCardMp(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object iwdbBaseItem) {
                handleResponse(thorStatus, (BuyerTipsMPRecFeedResponse) iwdbBaseItem);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure mRecPage stays the same, so the next pull-up asks for the same page
                // again.
                ToastManager.appDefaultToast(BaseFeedActivity.this, e.getDescription());
                onRequestFinished();
                mFeedListView.onRefreshComplete();
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsMPRecFeedResponse response) {
                // An empty first page falls through to the last request, which sets isLastRec and
                // does its own finishing, so onRequestFinished is not called here. An empty later
                // page ends the list with the footer.
                if(response == null || response.buyerExperienceCards == null || response.buyerExperienceCards.size() == 0) {
                    if(mRecPage == 1) {
                        requestLastFeedData();
                        return;
                    }
                    onRequestFinished();
                    showFooterAndPause();
                    return;
                }
                List<ItemFeedCardType> displayList = new ArrayList<>();
                // Page 1 puts a title card before the cards. mRecPage then moves to 2, so the
                // title is added only once.
                if (mRecPage == 1) {
                    displayList.add(new ItemFeedMoreTitle());
                }
                displayList.addAll(response.buyerExperienceCards);
                mAdapter.addData(displayList);
                onRequestFinished();
                mFeedListView.onRefreshComplete();
                mRecPage++;
            }
        });
    }

    public void requestShopFeedData() {
        Map<String, String> params = new NullMap<>(3);
        params.put("itemId", mItemId);
        params.put("page", String.valueOf(mRecPage));
        params.put("pageSize", String.valueOf(REC_FEED_PAGE_SIZE));
        ThorManager.getInstance().getService(BuyerTipsApi.class).recByShop(params, new ThorLifecycleCallback(this) {

            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object iwdbBaseItem) {
                handleResponse(thorStatus, (BuyerTipsMPRecFeedResponse) iwdbBaseItem);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                ToastManager.appDefaultToast(BaseFeedActivity.this, e.getDescription());
                onRequestFinished();
                mFeedListView.onRefreshComplete();
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsMPRecFeedResponse response) {
                // Unlike the common request, an empty first page here is not passed on to the last
                // request; it ends the list straight away.
                if(response == null || response.buyerExperienceCards == null || response.buyerExperienceCards.size() == 0) {
                    onRequestFinished();
                    showFooterAndPause();
                    return;
                }
                List<ItemFeedCardType> displayList = new ArrayList<>();
                if (mRecPage == 1) {
                    // Shop results get their own title card on page 1.
                    displayList.add(new ItemFeedShopMoreTitle());
                }
                displayList.addAll(response.buyerExperienceCards);
                mAdapter.addData(displayList);
                onRequestFinished();
                mFeedListView.onRefreshComplete();
                mRecPage++;
            }
        });
    }

    public void requestLastFeedData() {
        // Set before the request, so later pull-ups come back here even if this one fails.
        isLastRec = true;
        // Sends only page and size, with no item id. It reads mRecPage as it is, so after a
        // fallback from an empty common page 1 it is still 1.
        Map<String, String> params = new NullMap<>(2);
        params.put("page", String.valueOf(mRecPage));
        params.put("pageSize", String.valueOf(REC_FEED_PAGE_SIZE));
        ThorManager.getInstance().getService(BuyerTipsApi.class).getRecCard(params, new ThorLifecycleCallback(this) {

            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object iwdbBaseItem) {
                handleResponse(thorStatus, (BuyerTipsMPRecFeedResponse) iwdbBaseItem);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                ToastManager.appDefaultToast(BaseFeedActivity.this, e.getDescription());
                onRequestFinished();
                mFeedListView.onRefreshComplete();
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsMPRecFeedResponse response) {
                if(response == null || response.buyerExperienceCards == null || response.buyerExperienceCards.size() == 0) {
                    onRequestFinished();
                    showFooterAndPause();
                    return;
                }
                List<ItemFeedCardType> displayList = new ArrayList<>();
                // On page 1, two title cards come before the cards: the general title and then the
                // no-content title.
                if (mRecPage == 1) {
                    displayList.add(new ItemFeedMoreTitle());
                    displayList.add(new NoRecContentTitle());
                }
                displayList.addAll(response.buyerExperienceCards);
                mAdapter.addData(displayList);
                onRequestFinished();
                mFeedListView.onRefreshComplete();
                mRecPage++;
            }
        });
    }

    /**
     * Stops automatic loading and adds the footer view, which marks the end of the
     * recommendations.
     */
    private void showFooterAndPause() {
        mFeedListView.pauseAutoLoading();
        mFeedListView.addFooterView(mFooterView);
    }

    public abstract FeedCardAdapter getAdapter();

    /**
     * Called after each recommendation response, success or failure, except an empty common first
     * page, which leaves it to the last request.
     */
    public abstract void onRequestFinished();

    /**
     * Receives adapter positions of visible items, both from the list's report trigger and from
     * reportStatic.
     */
    public abstract void report(int start, int end);

    /**
     * Receives the vertical scroll offset, capped at the screen width, as a float.
     */
    public abstract void onParallaxScroll(float offset);

    public abstract void onCollect(int collectCount);

    public abstract void onShare();

    /**
     * Tracks the click, then opens the goods detail with mItemId as product_id along with mAdsk.
     */
    public void onGotoShop(View view) {
        WDUT.trackClickEvent("experience_sku");
        NullMap<String, String> map = new NullMap<String, String>();
        map.put("product_id", mItemId);
        map.put("adsk", mAdsk);
        WDBRoute.goodsDetail(view.getContext(), map);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Without share info nothing happens. Otherwise onShare is called after either path, even when
     * showShareDialog only opens the login page.
     */
    public void doShare() {
        if (mShareInfo == null) {
            return;
        }
        if (isDrawShare) {
            showShareDialog();
        } else {
            BuyerUtils.shareBuyerTipsDefault(this, mShareInfo);
        }
        onShare();
    }

    /**
     * Logged-out users are sent to login with SHARE_REQ, and onActivityResult calls back here on
     * RESULT_OK.
     */
    private void showShareDialog() {
        if (WdLogin.getInstance().isLogin()) {
            // Created on first use from mAuth and mShareInfo and reused afterwards; the null check
            // covers newInstance returning null.
            if (mShareDialog == null) {
                mShareDialog = TipsDrawShareDialog.newInstance(mAuth, mShareInfo);
            }
            if (mShareDialog != null) {
                try {
                    // onStateNotSaved clears the fragment state flag before show commits. If show
                    // still throws, one more attempt runs 500 ms later, posted on the list view.
                    onStateNotSaved();
                    mShareDialog.show(getSupportFragmentManager(), "draw");
                } catch (Exception e) {
                    mFeedListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mShareDialog.show(getSupportFragmentManager(), "draw");
                        }
                    }, 500);
                }
            }
        } else {
            WdLogin.getInstance().jumpToLoginPageForResult(this, SHARE_REQ);
        }
    }

    /**
     * Reports the run of BuyerTipsCardHolder items that ends at the last visible position. The
     * walk back stops at the first other holder, or at a null one for a position not laid out.
     * Example: cards at 3 to 7 after a header at 2, with 7 last visible, give report(3, 7).
     * Nothing is reported if the last visible item is not such a card.
     */
    public void reportStatic() {
        int mendPosition = mFeedListView.getLastVisiblePosition();
        if (mFeedListView.getContentView().findViewHolderForAdapterPosition(mFeedListView.getLastVisiblePosition()) instanceof BuyerTipsCardHolder) {
            int startPosition = 0;
            for (int i = mendPosition; i >=0; i--) {
                if (mFeedListView.getContentView().findViewHolderForAdapterPosition(i) instanceof BuyerTipsCardHolder) {
                    startPosition = i;
                } else {
                    break;
                }
            }
            report(startPosition, mendPosition);
        }
    }

    /**
     * A position of -1 from consumePendingRequestCode falls back to 0, and praise toggles only if
     * that position is on screen as a FeedTipsViewHolder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LIKE_REQ && resultCode == Activity.RESULT_OK) {
            int position = BuyerUtils.consumePendingRequestCode();
            RecyclerView.ViewHolder holder = mFeedListView.getContentView().findViewHolderForAdapterPosition(position == -1 ? 0 : position);
            if (holder instanceof FeedTipsViewHolder) {
                ((FeedTipsViewHolder) holder).togglePraise();
            }
        } else if (requestCode == SHARE_REQ && resultCode == Activity.RESULT_OK) {
            showShareDialog();
        }
    }
}
