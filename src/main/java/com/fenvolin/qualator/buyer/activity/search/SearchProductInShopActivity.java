/*
 * Shows the products of one shop that match a keyword, in a pull-to-refresh list that fetches 32
 * items per page from the remote search service. onCreate wires the views and scroll handling,
 * then loadItems(0) starts a fresh search. Pulling up at the end calls loadItems(1) to append the
 * next page, and pageNumber advances only after a non-empty page arrives. While the list scrolls,
 * a pixel offset rebuilt from cached row heights drives the hiding title bar, the back-to-top
 * button and exposure reports for visible rows. Tapping the search bar or its clear button reopens
 * the shop search screen with the current or an empty keyword.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.search.ProductListAdapter;
import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.search.ItemInShopResult;
import com.fenvolin.qualator.buyer.model.search.ReqItemInShopParam;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity itself receives view clicks, pull-up load requests from the list and retry requests
 * from the loading view.
 */
public class SearchProductInShopActivity extends DefaultActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, LoadingInfoView.RefreshListener {

    private LoadingInfoView loadingInfoView;
    private PullAndAutoLoadListView pullListView;
    private ProductListAdapter adapter;
    private ImageButton backToTopButton;
    private ListScrollHelper scrollHelper;
    /**
     * Holds the state the last title animation moves toward; it is set before that animation
     * starts.
     */
    private boolean titleHidden = false;
    private ValueAnimator titleAnimator;
    private RelativeLayout titleBar;
    private TextView footerView, keywordText;
    /**
     * Maps an adapter position to the height its row had when last seen as the first visible row;
     * getScrollOffset sums these for rows above the screen.
     */
    private HashMap<Integer, Integer> itemHeights;
    /**
     * scrollThreshold is screen height / 2.5, so a 2000 px screen gives 800 px.
     */
    private float lastScrollY, scrollThreshold;
    /**
     * Next page to request; a fresh search resets it to 1.
     */
    private int pageNumber = 1;
    /**
     * Holds the single shop id from the launching intent at index 0, which onClick reads back.
     */
    private ArrayList<String> shopIds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_product_in_shop_activity);

        bindViews();
        createFooterView();

        findViewById(R.id.back).setOnClickListener(mBackListener);
        findViewById(R.id.ll_search_bar).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);


        backToTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("SS_backtop");
                // smoothScrollToPosition may stop short on a long list, so after 100 ms the list
                // jumps to row 0 if it is not yet there.
                if (pullListView != null) {
                    ((ListView) pullListView.getRefreshableView()).smoothScrollToPosition(0);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (pullListView.getFirstVisiblePosition() > 0) {
                                pullListView.requestFocusFromTouch();
                                pullListView.setSelection(0);
                            }
                        }

                    }, 100);
                }
            }
        });
        loadingInfoView.setRefreshListener(this);
        pullListView.setOnRefreshListener(this);
        keywordText.setText(getKeyword());

        // Integer screen height is divided as a double and then narrowed to float.
        scrollThreshold = (float) (AppUtil.getScreenHeight(this) / 2.5);
        scrollHelper = new ListScrollHelper(new ListScrollHelper.ScrollCallback() {
            // Signed distance scrolled in the current direction; it restarts at 0 when a new touch
            // scroll begins.
            int scrollOffset = 0;


            @Override
            public void onVisibleRange(int first, int count, int total) {
                // Converts the visible window to an inclusive position range, e.g. first=3,
                // count=5 reports positions 3 to 7.
                reportExposure(2201, first, first + count - 1);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollOffset = 0;
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This local shadows the callback field; this.scrollOffset below is the
                // accumulator, the local is the absolute offset.
                int scrollOffset = getScrollOffset(view);
                // Load-more is enabled only when the rows overflow the screen, so a short result
                // list never triggers it.
                if (totalItemCount > visibleItemCount) {
                    if (pullListView.getMode() != PullToRefreshBase.Mode.AUTO_LOAD)
                        pullListView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
                } else {
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // A zero previous offset, as on the first sample or at the very top, skips
                // accumulation.
                if (lastScrollY != 0) {
                    // A sign change means the direction reversed, so accumulation restarts: with
                    // +300 held and a −20 step, the product is negative, it resets and becomes
                    // −20.
                    if (this.scrollOffset * (scrollOffset - lastScrollY) < 0) {
                        this.scrollOffset = 0;
                    }
                    this.scrollOffset += (scrollOffset - lastScrollY);
                    // Hides the title after scrolling down past the threshold; shows it after
                    // scrolling up past it, or past a quarter of it (200 px for 800) when the
                    // first visible index is below 2.
                    if (this.scrollOffset > scrollThreshold) {
                        toggleTitleBar(false);
                    } else if (this.scrollOffset < -scrollThreshold || (this.scrollOffset < -scrollThreshold / 4.0f && firstVisibleItem < 2)) {
                        toggleTitleBar(true);
                    }
                }
                // The back-to-top button appears only once the content has moved more than one
                // screen height.
                if (scrollOffset > AppUtil.getScreenHeight(SearchProductInShopActivity.this)) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
                lastScrollY = scrollOffset;
            }
        });

        adapter = new ProductListAdapter(this);
        // The adapter gets the keyword only here, from the text set just above.
        adapter.setKeyword(keywordText.getText().toString());
        ((ListView) pullListView.getRefreshableView()).setClipToPadding(false);
        ((ListView) pullListView.getRefreshableView()).setPadding(0, AppUtil.DensityUtil.dip2px(this, 45), 0, 0);
        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(scrollHelper);
        // Runs once after the first layout: it posts a scroll and a reset to row 0, then removes
        // itself.
        pullListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                                   @Override
                                                   public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                       new Handler().post(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               ((ListView) pullListView.getRefreshableView()).smoothScrollBy(0, 2000);
                                                               pullListView.setSelection(0);
                                                           }
                                                       });
                                                       pullListView.removeOnLayoutChangeListener(this);
                                                   }
                                               }
        );

        // The extra may be absent, leaving null at index 0; TextUtils.isEmpty in onClick accepts
        // that.
        shopIds.add(getIntent().getStringExtra("shopId"));

        loadItems(0);
    }

    /**
     * Reads the keyword from the intent returned by getIntent.
     */
    private String getKeyword() {
        return getIntent().getStringExtra("keyword");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the shown keyword and starts a fresh search; requests read their keyword from
        // this text view.
        keywordText.setText(intent.getStringExtra("keyword"));
        loadItems(0);
    }

    /**
     * Acts only when the requested state differs from titleHidden and no animation is running,
     * then animates the title's top margin between 0 and minus the title bar height over 100 ms.
     */
    private void toggleTitleBar(boolean show) {
        if ((titleAnimator != null && titleAnimator.isRunning()))
            return;
        if (show && titleHidden) {
            titleHidden = false;

        } else if (show || titleHidden) {
            return;
        } else {
            titleHidden = true;
        }
        int from, to;
        if (show) {
            from = -getResources().getDimensionPixelOffset(R.dimen.wdb_titlebar_height);
            to = 0;
        } else {
            to = -getResources().getDimensionPixelOffset(R.dimen.wdb_titlebar_height);
            from = 0;
        }
        titleAnimator = ValueAnimator.ofFloat(from, to);
        titleAnimator.setDuration(100L);
        titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is a Float because the animator was built with ofFloat; it is cut to
                // whole pixels for the margin.
                float value = (Float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
                params.setMargins(0, (int) value, 0, 0);
                titleBar.setLayoutParams(params);
            }
        });
        titleAnimator.start();
    }

    /**
     * Rows above the first visible one contribute their cached heights, plus how far the first
     * child sits above the top. Rows 0 and 1 at 200 and 250 px with row 2 at top −50 give 500.
     * Rows never measured add nothing, and 0 is returned with no children.
     */
    private int getScrollOffset(AbsListView view) {
        int offsetY = 0;

        if (itemHeights == null) {
            itemHeights = new HashMap<>();
        }
        View c = view.getChildAt(0);
        if (c == null) {
            return offsetY;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        offsetY = -c.getTop();
        itemHeights.put(firstVisiblePosition, c.getHeight());
        for (int i = 0; i < firstVisiblePosition; i++) {
            if (itemHeights.get(i) != null) {
                offsetY += itemHeights.get(i);
            }
        }
        return offsetY;
    }

    /**
     * The end-of-list footer is built once; only a load-more page with no items attaches it.
     */
    private void createFooterView() {
        footerView = new TextView(this);
        footerView.setText("~ 到底啦 ~");
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(param);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextSize(10);
        int padding = AppUtil.DensityUtil.dip2px(this, 15);
        footerView.setPadding(0, padding, 0, padding);
        // Opaque gray in ARGB form.
        int color = 0xff9e9e9e;
        footerView.setTextColor(color);
        footerView.setBackgroundColor(Color.TRANSPARENT);

    }

    private void bindViews() {
        loadingInfoView = findViewById(R.id.loadinginfoview);
        pullListView = findViewById(R.id.listview);
        // Starts in auto-load mode; onScroll may switch it to disabled when the rows fit the
        // screen.
        pullListView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
        backToTopButton = findViewById(R.id.wdb_up_btn);
        titleBar = findViewById(R.id.title);
        keywordText = (TextView) findViewById(R.id.search_keywords);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_bar:
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keywordText.getText().toString());
                // The shop id is passed on only when non-empty.
                if (!TextUtils.isEmpty(shopIds.get(0))) {
                    bundle.putString("shopId", shopIds.get(0));
                }
                WDBRoute.searchGoodsInShop(this, bundle);
                break;
            case R.id.search_x:
                // The clear button reopens the search with an empty keyword but keeps the shop.
                Bundle emptyKeywordBundle = new Bundle();
                emptyKeywordBundle.putString("keyword", "");
                if (!TextUtils.isEmpty(shopIds.get(0))) {
                    emptyKeywordBundle.putString("shopId", shopIds.get(0));
                }
                WDBRoute.searchGoodsInShop(this, emptyKeywordBundle);
                break;
            default:
                break;
        }
    }

    /**
     * type 0 starts a fresh search that replaces the list; type 1 fetches and appends the next
     * page.
     */
    private void loadItems(final int type) {
        if (type == 0) {
            showLoadingState();
            pageNumber = 1;
            // The end footer is removed only when the list counts more than one footer.
            if (((ListView) (pullListView.getRefreshableView())).getFooterViewsCount() > 1) {
                ((ListView) (pullListView.getRefreshableView())).removeFooterView(footerView);
            }
        }
        // The request uses this copy; the field moves forward only when a page returns items.
        final int pageNumber = this.pageNumber;
        final ReqItemInShopParam param = new ReqItemInShopParam();
        param.setPage(pageNumber);
        // Page size 32, the same figure reportExposure divides by.
        param.setLimit(32);
        param.setShopIdList(shopIds);
        param.setKeyWord(keywordText.getText().toString());

        VapClient.getInstance().searchItemInShop(param, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object response) {
                ItemInShopResult result = (ItemInShopResult) response;
                handleResult(result);
            }

            protected void handleResult(ItemInShopResult result) {
                // A null or empty page shows the empty message on a fresh search, or on a
                // load-more adds the end footer unless more than one footer is present; both cases
                // mark that no more data exists.
                if (result == null || result.getItems() == null || result.getItems().size() == 0) {
                    if (type == 0) {
                        showEmptyState();
                    } else {
                        if (((ListView) (pullListView.getRefreshableView())).getFooterViewsCount() <= 1) {
                            ((ListView) pullListView.getRefreshableView()).addFooterView(footerView, null, false);
                        }
                    }

                    pullListView.onNoMoreData();
                    return;
                }
                pullListView.onLoadComplete();
                // Advancing only here means an empty or failed load-more asks for the same page
                // again.
                SearchProductInShopActivity.this.pageNumber++;
                if (type == 0) {
                    adapter.setItems(result.getItems());
                    // The post runs after the new data is laid out, so the list returns to row 0.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) pullListView.getRefreshableView()).smoothScrollBy(0, 2000);
                            pullListView.setSelection(0);
                        }
                    });
                } else {
                    adapter.addItems(result.getItems());
                }
                showListState();
            }

            @Override
            protected void onActivityError(Status status) {
                // A failed fresh search swaps the list for the error view; a failed load-more
                // keeps the list and shows a toast.
                if (type == 0) {
                    showError(status);
                    pullListView.onLoadMoreFailed();
                } else if (type == 1) {
                    pullListView.onLoadMoreFailed();
                    ToastManager.appDefaultToast(Globals.getApplication(), status);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadItems(0);
    }

    /**
     * Left empty; a fresh load comes from the loading view's retry through onRefresh.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadItems(1);
    }

    private void showLoadingState() {
        pullListView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    private void showListState() {
        pullListView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        pullListView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage("没有找到合适的商品\n换一个条件试试吧", R.drawable.no_search_result);
    }

    private void showError(Status status) {
        pullListView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        // Status code −1 shows the view's own error look; other codes use the no-result image.
        if (status.getCode() == -1) {
            loadingInfoView.showError(status);
        } else {
            loadingInfoView.showError(status, R.drawable.no_search_result);
        }
    }

    /**
     * Sends one report per visible item, reusing a single map that is cleared each time; positions
     * beyond the adapter's items, such as a footer, are skipped.
     */
    private void reportExposure(int eventId, int start, int end) {
        HashMap<String, String> map = new HashMap<String, String>();
        String keyword = getKeyword();
        int pageIndex = start / 32 + 1;
        for (int i = start; i <= end && i < adapter.getItems().size(); i++) {
            SearchItemDO info = (SearchItemDO) adapter.getItems().get(i);
            if (info != null) {
                map.clear();
                map.put("itemId", info.getItemId());
                map.put("keyWord", keyword);
                UtReporter.report(eventId, map);
            }
        }
    }

    /**
     * The scroll helper is released when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scrollHelper != null) {
            scrollHelper.release();
        }
    }

}
