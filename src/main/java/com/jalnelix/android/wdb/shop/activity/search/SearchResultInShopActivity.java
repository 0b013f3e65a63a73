/*
 * Shows a two-column grid of in-shop search results for the shop id and keyword passed in the
 * Intent. It pages results in blocks of 32 from the shop service. Once a search page comes back
 * empty, it switches to paging "guess you like" recommendations seeded with up to ten of the item
 * ids already shown. Each refresh bumps mCurLoadDataIndex, and every request callback compares it
 * with the value it captured, so answers from an earlier search are dropped. Pull-up at the list
 * end loads either more search results or more recommendations, depending on loadGuessYouLike.
 * Scrolling slides the title bar in or out and toggles a back-to-top button, and visible rows are
 * reported for exposure once each.
 */
package com.jalnelix.android.wdb.shop.activity.search;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.SearchItemDO;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBean;
import com.jalnelix.android.wdb.shop.request.ItemInShopResult;
import com.jalnelix.android.wdb.shop.request.ReqItemInShopParam;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.ShopSecondLevelCategoryHeaderView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.shop2.SearchAdapter;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.DensityUtil;
import melrelor.shop3.ExposureTracker;

/**
 * 店铺内搜索结果 Activity
 */

public class SearchResultInShopActivity extends DefaultActivity implements View.OnClickListener, LoadingInfoView.RefreshListener, OnRefreshListener {
    private static final int MESSAGE_LOAD_REFRESH = 0; // 加载类型: 刷新,加载第一页
    private static final int MESSAGE_LOAD_MORE = 1; // 加载类型: 加载更多

    private static final int SLIDING_DISTANCE = 20; // Y轴有效滑动距离
    /**
     * Used both as the request limit and as the offset step, so search page 2 asks for offset 64
     * with limit 32.
     */
    private static final int PAGE_SIZE = 32;

    private WdRecyclerView mListView;
    private SearchAdapter mAdapter;
    private LoadingInfoView mLoadingView;
    private ImageButton upBtn;
    private RelativeLayout mTitle;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> listViewItemHeights;

    private ValueAnimator showAndHideTitleAnim; // 显示和隐藏标题的属性动画

    private String mShopId; // 店铺ID
    /**
     * Set when the hide animation starts and cleared when the show animation starts; showTitle
     * only animates when the requested state differs from this flag.
     */
    private boolean isHideTitle = false;

    /**
     * Zero-based search page; a refresh resets it to 0 and every load-more increments it before
     * the request is built.
     */
    private int mSearchItemsPage = 0;
    /**
     * One-based recommendation page; a refresh-type load resets it to 1, and every successful
     * response increments it, even an empty one.
     */
    private int guessYouLikePage = 1;
    /**
     * True once search results are exhausted, which routes pull-up loading to recommendations;
     * every refresh clears it.
     */
    private boolean loadGuessYouLike = false;
    /**
     * Category tab value from the header, 1 to 4; getRequestOrderType maps it to the server sort
     * id, and loadSearchData picks the sort direction from it.
     */
    private int mOrderType = 1;
    private Integer mSortType = null; // 价格排序方式,默认为null

    /**
     * This value from 50dp is only the default; findViews replaces it with the title view's layout
     * height.
     */
    private int mTitleHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 50);

    /**
     * Only a refresh increments this counter; load-more and recommendation requests reuse the
     * current value as their generation.
     */
    private int mCurLoadDataIndex = 0; // 防止组内页面刷新导致混乱

    /**
     * Previous estimate from getScroll; 0 is treated as "no previous sample", so no delta is added
     * on the first event.
     */
    private float mLastY;
    private ShopSecondLevelCategoryHeaderView mCategoryLabelLayout;
    private TextView mKeywords;

    /**
     * Drops recommendation entries whose card type it does not recognise before they reach the
     * adapter.
     */
    private RecommendHolderFactory recommendHolderFactory = new RecommendHolderFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before any listener setup or loading below, since all of those use
        // the fields it assigns.
        setContentView(R.layout.wdb_shop_search_product_in_shop_activity);
        findViews();
        setOnClickListener();
        mShopId = getIntent().getStringExtra("shopId");
        // Changing the category tab stores the new order and price sort, then reloads from the
        // first page.
        mCategoryLabelLayout.setCategoryCallback(new ShopSecondLevelCategoryHeaderView.CategoryChangeListener() {
            @Override
            public void onCategoryChanged(int type, Integer sortType) {
                mOrderType = type;
                mSortType = sortType;
                loadSearchData(MESSAGE_LOAD_REFRESH);
            }
        });
        mLoadingView.setRefreshListener(this);
        mListView.setOnRefreshListener(this);

        // From here on, the keyword text view is the source of the keyword for every search and
        // recommendation request.
        mKeywords.setText(getKeyword());

        mAdapter = new SearchAdapter(this);
        mAdapter.setKeyWord(mKeywords.getText().toString());
        mListView.getContentView().setClipToPadding(false);
        // The 94dp top padding with clipToPadding off leaves room for the overlaid title and
        // category header, while items can still scroll beneath them.
        mListView.getContentView().setPadding(0, DensityUtil.dp2px(this, 94), 0, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollChangeListener(new ScrollRecycleListener() {

            int totalY = 0;

            @Override
            public void onScroll(ViewGroup listView, int visibleFirstItem, int visibleCount) {
                int scrollY = getScroll((ReportRecycleView) listView);
                if (mLastY != 0) {
                    // The product is negative when the new delta runs against the running total,
                    // so the sum restarts in the new direction; e.g. a total of 30 followed by a
                    // delta of -5 becomes 0, then -5.
                    if (totalY * (scrollY - mLastY) < 0) {
                        totalY = 0;
                    }
                    totalY += (scrollY - mLastY);
                }
                // The back-to-top button appears once the estimated scroll passes one screen
                // height.
                if (scrollY > AppUtil.getScreenHeight(SearchResultInShopActivity.this)) {
                    upBtn.setVisibility(View.VISIBLE);
                } else {
                    upBtn.setVisibility(View.GONE);
                }

                mLastY = scrollY;
            }

            @Override
            public void onScrollStateChanged(ViewGroup listView, int scrollState) {
                // A new finger drag restarts the directional total.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    totalY = 0;
                }
            }
        });
        mListView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a single scroll step larger than 20 px toggles the title, downward to hide
                // and upward to show, so small jitters leave it as is.
                if (dy > SLIDING_DISTANCE) {
                    showTitle(false); // 隐藏标题栏
                } else if (dy < -SLIDING_DISTANCE) {
                    showTitle(true); // 显示标题栏
                }
            }
        });

        mListView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                // The list supplies the first and last visible positions, and reportExposure marks
                // each item in that range as reported.
                reportExposure(2201, first, last);
            }
        });

        mListView.getOnScrollListener().closeExposureFilter();
        // Runs once, after the first layout; posting to a Handler lets the scroll and selection
        // happen after that layout pass, and the listener removes itself at the end.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ReportRecycleView) mListView.getContentView()).smoothScrollBy(0, 2000);
                        mListView.setSelection(0);
                    }
                });
                //只走一次
                mListView.removeOnLayoutChangeListener(this);//当这层布局改变的时候 remove这个改变事件.
            }
        });

        // GAP_HANDLING_NONE keeps the staggered manager from moving items between the two columns
        // to close gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mListView.setLayoutManager(staggeredGridLayoutManager);
        mListView.removeDefaultItemDecoration();
        loadSearchData(MESSAGE_LOAD_REFRESH); // 加载数据
    }

    private String getKeyword() {
        return getIntent().getStringExtra("keyword");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for a new keyword, so tabs and sort state go back to defaults.
        // The keyword text is replaced before the refresh because loadSearchData reads it from the
        // view.
        mCategoryLabelLayout.selectAllTab();
        resetCategoryInfo();
        mKeywords.setText(intent.getStringExtra("keyword"));
        loadSearchData(MESSAGE_LOAD_REFRESH); // 加载数据;
    }

    private void resetCategoryInfo () {
        mOrderType = 1;
        mSortType = null;
    }

    /**
     * 显示和隐藏标题,属性动画集合控制标题平移动画
     */
    private void showTitle(boolean isShow) {
        // Requests that arrive while an animation runs are ignored, so a quick reversal does not
        // restart the slide midway.
        if (showAndHideTitleAnim != null && showAndHideTitleAnim.isRunning()) {
            return;
        }
        if (isShow && isHideTitle) {
            isHideTitle = false;
        } else if (!isShow && !isHideTitle) {
            isHideTitle = true;
        } else {
            return;
        }
        int startY, endY;
        if (isShow) {
            // Showing slides the top margin from minus the toolbar height to 0 over 100 ms, and
            // hiding runs the same range in reverse.
            startY = -getResources().getDimensionPixelOffset(R.dimen.wdb_shop_toolbar_height);
            endY = 0;
        } else {
            startY = 0;
            endY = -getResources().getDimensionPixelOffset(R.dimen.wdb_shop_toolbar_height);
        }

        showAndHideTitleAnim = ValueAnimator.ofFloat(startY, endY);
        showAndHideTitleAnim.setDuration(100);
        showAndHideTitleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
                // The animation moves the bar by rewriting its top margin on each frame rather
                // than translating the view.
                params.setMargins(0, (int) val, 0, 0);
                mTitle.setLayoutParams(params);
            }
        });
        showAndHideTitleAnim.start();
    }

    /**
     * 获取ScrollView滚动的Y值
     */
    private int getScroll(ReportRecycleView listView) {
        // The estimate adds the recorded heights of all positions before the first visible one to
        // getScrollY; e.g. with position 3 first and positions 0 to 2 recorded at 200 px each, the
        // result is scrollY plus 600. It returns 0 when there is no child.
        if (listViewItemHeights == null) {
            listViewItemHeights = new HashMap<>(1);
        }
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int scrollY = listView.getScrollY();
        listViewItemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) {
                scrollY += listViewItemHeights.get(i);
            }
        }

        return scrollY;
    }

    private void findViews() {
        mLoadingView = findViewById(R.id.loadinginfoview);
        mListView = findViewById(R.id.listview);
        // Pulling only from the end makes the pull gesture a load-more trigger;
        // onPullDownToRefresh is never needed.
        mListView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        upBtn = findViewById(R.id.wdb_up_btn);
        mTitle = findViewById(R.id.title);
        // This needs the title's layout params to be inflated, which is why it is read here after
        // setContentView.
        mTitleHeight = mTitle.getLayoutParams().height;
        mKeywords = findViewById(R.id.search_keywords);
        mCategoryLabelLayout = findViewById(R.id.category_label_layout);
    }

    private void setOnClickListener() {
        findViewById(R.id.back).setOnClickListener(mBackListener);

        findViewById(R.id.ll_search_bar).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        upBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Smooth-scrolls to the top, then after 100 ms jumps to position 0 if the list is
                // still not at the top.
                WDUT.commitClickEvent("SS_backtop");
                if (mListView != null) {
                    ReportRecycleView listView = (ReportRecycleView) mListView.getContentView();
                    listView.smoothScrollToPosition(0);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mListView.getFirstVisiblePosition() > 0) {
                                mListView.requestFocusFromTouch();
                                mListView.setSelection(0);
                            }

                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The search bar reopens the in-shop search entry with the current keyword, and the clear
        // button opens it with an empty keyword; the shop id is passed only when it is non-empty.
        if (id == R.id.ll_search_bar) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", mKeywords.getText().toString());
            if (!TextUtils.isEmpty(mShopId)) {
                bundle.putString("shopId", mShopId);
            }
            WDBRoute.searchGoodsInShop(this, bundle);
        } else if (id == R.id.search_x) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", "");
            if (!TextUtils.isEmpty(mShopId)) {
                bundle.putString("shopId", mShopId);
            }
            WDBRoute.searchGoodsInShop(this, bundle);
        }
    }

    /**
     * @param messageType 加载类型 刷新:0 加载更多:1
     */
    private void loadSearchData(final int messageType) {
        final int localLoadDataIndex;
        // A refresh starts a new generation, shows the loading view, resets paging and the
        // recommendation switch, empties the adapter and scrolls to the top. A load-more keeps the
        // generation and moves to the next page.
        if (messageType == MESSAGE_LOAD_REFRESH) {
            mCurLoadDataIndex++;
            localLoadDataIndex = mCurLoadDataIndex;
            showLoading();
            mSearchItemsPage = 0;
            loadGuessYouLike = false;
            clearData();
            scrollContentPosition();
        } else {
            localLoadDataIndex = mCurLoadDataIndex;  //update to current
            mSearchItemsPage++;
        }
        ReqItemInShopParam param = new ReqItemInShopParam();
        param.setShopId(mShopId);
        param.setKey(mKeywords.getText().toString());
        // The order type 4 branch uses the tab's price direction, types 2 and 3 always sort
        // descending, and type 1 sends no sort order.
        param.setSortId(getRequestOrderType(mOrderType));
        if (mOrderType == 4) {
            param.setSortOrder(getRequestSortType(mSortType));
        } else if (mOrderType == 2 || mOrderType == 3) {
            param.setSortOrder("desc");
        }
        // The offset is the page index times the page size, e.g. page 1 starts at 32.
        param.setOffset(mSearchItemsPage * PAGE_SIZE);
        param.setLimit(PAGE_SIZE);

        ThorServices.getShopService().searchItemList(param, new BaseShopThorLifecycleCallback<ItemInShopResult>(this) {
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus status, ItemInShopResult result) {
                // The response is ignored if a newer refresh has started since this request was
                // sent.
                if (localLoadDataIndex != mCurLoadDataIndex) return;
                if (result != null && result.getItemList() != null && result.getItemList().size() != 0) {
                    // A first page with fewer than 6 items chains a load-more right away to fill
                    // the grid, and the loading view stays until a later response reaches
                    // showContent.
                    if (mSearchItemsPage == 0 && result.getItemList().size() < 6) {
                        loadSearchData(MESSAGE_LOAD_MORE);
                    } else {
                        showContent();
                    }
                    List<SearchItemDO> list = result.getItemList();
                    for (int i = 0; i < list.size(); i++) {
                        // Card type 13 marks search-result rows; getTenItemList and reportExposure
                        // select items by this value.
                        list.get(i).cardType = 13;
                    }
                    mAdapter.addData2(list);
                } else {
                    // An empty or null result on a refresh means the search found nothing, so card
                    // 12 is appended; on a load-more it means results ran out, so card 11 is
                    // appended. In both cases loading switches to recommendations and their first
                    // page is requested under the current generation.
                    if (messageType == 0) {
                        // 第一页没有数据
                        ShopCommodityBean guessTipBean = new ShopCommodityBean();
                        guessTipBean.cardType = 12;
                        mAdapter.add(mAdapter.getData().size(), guessTipBean);
                        loadGuessYouLike = true;
                        loadGuessYouLikeData(MESSAGE_LOAD_REFRESH, mCurLoadDataIndex);
                    } else {
                        // 商品都显示完毕，提示猜你喜欢
                        ShopCommodityBean searchItemsOverBean = new ShopCommodityBean();
                        searchItemsOverBean.cardType = 11;
                        mAdapter.add(mAdapter.getData().size(), searchItemsOverBean);
                        loadGuessYouLike = true;
                        loadGuessYouLikeData(MESSAGE_LOAD_REFRESH, mCurLoadDataIndex);
                    }
                }
                // This ends the pull-up indicator for both non-empty and empty results.
                mListView.onRefreshComplete();
            }


            @Override
            public void onThorFailureWithLifecycle(ThorException e) {
                if (localLoadDataIndex != mCurLoadDataIndex) return;
                // A failure on the first page replaces the list with the error view and pauses
                // auto loading. A failure on load-more keeps the loaded items and only shows the
                // error description as a toast.
                if (messageType == MESSAGE_LOAD_REFRESH) {
                    // 加载第一页出现异常
                    showError(e);
                    mListView.pauseAutoLoading();

                } else if (messageType == MESSAGE_LOAD_MORE) {
                    // 加载更多出现异常
                    mListView.onRefreshComplete();
                    ToastManager.appDefaultToast(AppContextHolder.getContext(), e.getDescription());
                }
            }
        });
    }

    private void scrollContentPosition() {
        mListView.getContentView().stopScroll();
        // When the title is hidden, the layout manager jumps to position 0 shifted up by the title
        // height; otherwise the list is scrolled and then set to position 0.
        if (isHideTitle) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mListView.getContentView().getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, -mTitleHeight);
        } else {
            mListView.getContentView().smoothScrollBy(0, 2000);
            mListView.setSelection(0);
        }
    }

    private void clearData() {
        // Empties the adapter's backing list in place and redraws, so the adapter instance is kept
        // across refreshes.
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取猜你喜欢的数据
     */
    private void loadGuessYouLikeData(int loadType, final int curGuessIndex) {
        // A refresh-type call starts recommendations at page 1; a load-more uses the page reached
        // by earlier successful responses.
        if (loadType == MESSAGE_LOAD_REFRESH) {
            guessYouLikePage = 1;
        }
        final GuessYouLikeReq req = new GuessYouLikeReq();
        req.source = "wd_shop_search_glike";
        req.page = guessYouLikePage;

        Map<String, Object> params = new HashMap<>();
        params.put("sellerId", mShopId);
        // The recommendation request is seeded with up to ten of the search item ids already
        // shown, joined into one string.
        params.put("itemList", getTenItemList(mAdapter));
        params.put("searchWords", mKeywords.getText().toString());
        params.put("keyword", mKeywords.getText().toString());

        req.params = params;

        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, new ThorCallback<RecommendResp>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendResp result) {
                // curGuessIndex is the generation from when the call was made, so results that
                // arrive after a new refresh are dropped.
                if (mCurLoadDataIndex != curGuessIndex) {
                    return;
                }

                List<RecommendItemModel> items = result.items;
                if (items != null && items.size() > 0) {
                    mListView.onRefreshComplete();
                    List<RecommendItemModel> data = new ArrayList<RecommendItemModel>();
                    // The header card 9 is added only on the first recommendation page and only
                    // when the response carries style info.
                    if (guessYouLikePage == 1 && result.styleInfo != null) {
                        GuessYouLikeHeadBean styleInfo = new GuessYouLikeHeadBean();
                        styleInfo.cardType = 9;
                        styleInfo.picUrl = result.styleInfo.titleBackground;
                        data.add(styleInfo);
                    }
                    data.addAll(items);
                    mAdapter.addData(recommendHolderFactory.filterUnknownItem(data));
                } else {
                    // An empty page pauses the list's auto loading instead of appending anything.
                    mListView.pauseAutoLoading();
                }
                ++guessYouLikePage;
                // Needed when the search found nothing, since the loading view may still cover the
                // list at this point.
                showContent();
            }

            @Override
            public void onFailure(ThorException e) {
                if (mCurLoadDataIndex != curGuessIndex) {
                    return;
                }

                // On failure the page number is unchanged, so the next pull-up asks for the same
                // page again.
                mListView.onRefreshComplete();
                ToastManager.appDefaultToast(AppContextHolder.getContext(), e.getDescription());
            }
        });
    }

    private String getTenItemList(SearchAdapter mAdapter) {
        StringBuilder builder = new StringBuilder();
        List<RecommendItemModel> data = mAdapter.getData();
        int i = 0, count = 0;
        // Scans adapter items in order and takes only card type 13 items with a non-empty image,
        // stopping after ten; e.g. ids 5, 7 and 9 give "5_7_9", and no matching items give an
        // empty string.
        while (i < data.size() && count < 10) {
            if (13 == data.get(i).cardType) {
                SearchItemDO itemDO = (SearchItemDO) data.get(i);
                if (!TextUtils.isEmpty(itemDO.getItemImg())) {
                    if (builder.length() == 0) {
                        builder.append(itemDO.getItemId());
                    } else {
                        builder.append("_").append(itemDO.getItemId());
                    }
                    count++;
                }
            }
            i++;
        }
        return builder.toString();
    }

    @Override
    public void onRefresh() {
        // Called by the loading view's retry action and reloads from the first page.
        loadSearchData(MESSAGE_LOAD_REFRESH);
    }

    @Override
    public void onPullDownToRefresh() {
        // unused
    }

    @Override
    public void onPullUpToRefresh() {
        // After search results run out, pull-up pages recommendations; before that, it pages
        // search results.
        if (loadGuessYouLike) {
            loadGuessYouLikeData(MESSAGE_LOAD_MORE, mCurLoadDataIndex);
        } else {
            loadSearchData(MESSAGE_LOAD_MORE);
        }

    }

    private void showLoading() {
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoading();
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 搜索无结果根据错误代码来显示错误布局
     * 系统错误显示重新加载布局
     */
    private void showError(ThorException e) {
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // An error code of -1 gets the loading view's default error display, and any other code
        // shows the no-search-result picture.
        if (e.getCode() == -1) {
            mLoadingView.showError(e);
        } else {
            mLoadingView.showError(e, R.drawable.wdb_shop_no_search_result);
        }

    }

    /**
     * 曝光上报
     */
    private void reportExposure(int controlNum, int firstVisibleItem, int lastVisibleItem) {
        String keyWord = getKeyword();
        // The upper bound is clamped to the adapter size. The exposed flag makes each item report
        // at most once, even when it scrolls back into view.
        for (int i = firstVisibleItem; i <= lastVisibleItem && i < mAdapter.getData().size(); i++) {
            RecommendItemModel item = (RecommendItemModel) mAdapter.getItem(i);
            if (!item.exposed) {
                // Search rows are tracked with their item id and the keyword, and recommendation
                // rows go through RecommendExposedUtil with their position. Any other card is only
                // marked as exposed.
                if (13 == item.cardType) {
                    SearchItemDO searchItemDO = (SearchItemDO) item;
                    HashMap<String, String> paramsMap = new HashMap<>(2);
                    paramsMap.put("itemId", searchItemDO.getItemId());
                    paramsMap.put("keyWord", keyWord);
                    ExposureTracker.trackEvent(controlNum, paramsMap);
                } else if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(item)) {
                    RecommendExposedUtil.commitGuessLike(item, i);
                }
                item.exposed = true;
            }
        }
    }

    /**
     * 排序方式转换为服务器请求参数
     */
    private int getRequestOrderType(int orderType) {
        // Maps tabs 1, 2, 3 and 4 to server ids 0, 1, 3 and 2; any other value falls back to 0.
        int type = 0;
        if (orderType == 1) {
            type = 0;
        } else if (orderType == 2) {
            type = 1;
        } else if (orderType == 3) {
            type = 3;
        } else if (orderType == 4) {
            type = 2;
        }
        return type;
    }

    /**
     * 将价格排序字段变成协议需要的参数,0为降序:desc,1为升序:asc
     */
    private String getRequestSortType(int sortType) {
        // A sort value of 0 gives "desc", and 1 or any other value gives "asc".
        String order = "asc";
        if (sortType == 1) {
            order = "asc";
        } else if (sortType == 0) {
            order = "desc";
        }
        return order;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each launch path records the next start with ActivityStore; here it is done after the
        // call to super.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record is made before the call to super, since that call's result is returned
        // directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void finish() {
        // ActivityStore.detectAppTask runs while the activity is still unfinished, before
        // super.finish.
        ActivityStore.detectAppTask(this);
        super.finish();
    }
}
