/*
 * Lists items similar to one item. The item id comes from an intent extra or a navigation link,
 * and a similarRecommend request asks for up to 20 items. The response fills a two-column
 * pull-to-refresh grid backed by SimilarRecommendAdapter, with the response's currentItem shown
 * above it as an ExpireRecommendItemView header. loadData(true) serves the first load, retry and
 * pull-down, and replaces the list; loadData(false) serves pull-up and appends, and the flag also
 * decides how empty results and failures are shown. Visible items are reported through
 * commitSpoor, a back-to-top button fades in once the list is scrolled far enough, and the start
 * and finish overrides notify ActivityStore.
 */
package com.jalnelix.transaction.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.pluto.model.SimilarRecommendRes;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindSimilarItemActivity extends BaseActivity implements OnRefreshListener {

    private WdRecyclerView recyclerView;

    private WDLoadingLayout loadingLayout;

    private ImageView backTopButton;

    private String itemId;

    private SimilarRecommendAdapter adapter;

    /**
     * Intent extra key for the item id; readItemIdFromIntent checks it before falling back to the
     * navigation link.
     */
    public final static String EXPIRE_ITEM_ID = "expire_item_id";

    private ExpireRecommendItemView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and readItemIdFromIntent must
        // run before loadData because the request reads itemId.
        setContentView(R.layout.lib_transaction_activity_find_similar);
        initViews();
        initTitle();
        readItemIdFromIntent();
        loadData(true);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.cart_recycler_view);
        loadingLayout = findViewById(R.id.loading_layout);
        backTopButton = findViewById(R.id.img_back_top);
    }

    private void initTitle() {
        setTitle("相似商品");
        initListeners();
    }

    private void initListeners() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        // Two columns; the decoration below treats layout position 0 apart from all other
        // positions and gives it no offsets.
        recyclerView.setLayoutManager(new WdGridLayoutManager(this, 2));
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(new BaseItemDecoration(1) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = lp.getViewLayoutPosition();
                if (position == 0) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Offsets are in pixels: odd positions get 8 on the right and even positions 8 on
                // the left, so when an odd position sits left of an even one the two add up to a
                // 16-pixel gap. Every position except 0 gets 16 below.
                if (position % 2 == 1) {
                    outRect.set(0, 0, 8, 16);
                } else {
                    outRect.set(8, 0, 0, 16);
                }
            }
        });
        adapter = new SimilarRecommendAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startPosition, int endPosition) {
                if (adapter == null) return;
                Log.i("TriggerListToReport", "report" + startPosition + ":" + endPosition);
                // Reports each position from startPosition to endPosition inclusive, but only
                // while endPosition is below the item count. With 10 items, a range of 3..5
                // reports 3, 4 and 5, while 3..10 reports nothing.
                while (adapter.getItemCount() > endPosition && startPosition <= endPosition) {
                    SimilarRecommendRes.ItemInfoBean item = (SimilarRecommendRes.ItemInfoBean) adapter.getItem(startPosition);
                    if (item != null) {
                        // viewType is 100 for every loaded item, set in showResult.
                        TransactionUtil.commitSpoor(item.spoor, item.adsk, item.sellerId, item.itemId, startPosition, item.viewType, "0");
                    }
                    startPosition++;
                }
            }
        });
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup gridView, int firstVisibleItem,
                                 int visibleItemCount) {
                // The casts require the inner list to be a ReportRecycleView whose layout manager
                // is a LinearLayoutManager.
                ReportRecycleView innerRecyclerView = ((ReportRecycleView) recyclerView.getContentView());
                LinearLayoutManager layoutManager = (LinearLayoutManager) innerRecyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // The fade-in runs only while the button is GONE, so once shown, further scrolling
                // with position 10 or later still visible does not restart it.
                if (lastVisibleItemPosition >= 10 && backTopButton.getVisibility() == View.GONE) {
                    // Made visible before the alpha animation so the fade-in can be seen.
                    backTopButton.setVisibility(View.VISIBLE);
                    backTopButton.animate().alpha(1f).setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    backTopButton.setVisibility(View.VISIBLE);
                                }
                            }).start();
                } else if (lastVisibleItemPosition < 10 && backTopButton.getVisibility() == View.VISIBLE) {
                    backTopButton.animate().alpha(0f).setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // GONE is set only when the fade-out ends, so until then the
                                    // button still counts as VISIBLE for the checks above.
                                    backTopButton.setVisibility(View.GONE);
                                }
                            }).start();
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {
            }
        });
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
                WDUT.commitClickEvent("similar_backtop");
            }
        });
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object tag) {
                // Retry repeats a full refresh, so the loading screen shows again.
                loadData(true);
            }
        });
    }

    private void readItemIdFromIntent() {
        // The extra takes precedence. The navigation link's "item_id" query parameter is read only
        // when the extra is null or empty, and itemId stays null if neither supplies it.
        itemId = getIntent().getStringExtra(EXPIRE_ITEM_ID);
        if (TextUtils.isEmpty(itemId)) {
            // 从跳转链接的参数中读取商品id
            NavLink navLink = NavHelper.parseIntent(getIntent());
            if (navLink != null && navLink.getQueryParams() != null && !navLink.getQueryParams().isEmpty()) {
                if (navLink.getQueryParams().containsKey("item_id")) {
                    itemId = (String) navLink.getQueryParams().get("item_id");
                }
            }
        }
    }

    private void loadData(final boolean refresh) {
        // Only a refresh covers the screen with the loading state; a pull-up keeps the list
        // visible.
        if (refresh) loadingLayout.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        // The request carries only itemId and limit, so a pull-up sends the same parameters as a
        // refresh; the refresh flag changes only how the response is shown.
        params.put("limit",20);
        ThorLifecycleCallback<SimilarRecommendRes> callback = new ThorLifecycleCallback<SimilarRecommendRes>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, SimilarRecommendRes result) {
                handleSuccess(thorStatus, result);
            }

            public void handleSuccess(ThorStatus thorStatus, SimilarRecommendRes result) {
                showResult(result, refresh);
            }

            @Override
            public void onFailureWithLifecycle(ThorException thorError) {
                recyclerView.onRefreshComplete();
                showError(thorError.getDescription(), refresh);
            }
        };
        ThorService.getPlutoThorServer().similarRecommend(params, callback);
    }

    private void showResult(SimilarRecommendRes result, boolean refresh) {
        // The content is shown and the pull indicator ended before the result is inspected, for
        // both refresh and pull-up.
        loadingLayout.showNormal();
        recyclerView.onRefreshComplete();
        List<SimilarRecommendRes.ItemInfoBean> itemInfoBeanList = result.itemInfos;
        SimilarRecommendRes.ItemInfoBean baseItem = result.currentItem;
        if (refresh) {
            // Clears an end-of-list footer left by an earlier pull-up.
            recyclerView.removeAllFooterView();
            // 数据为空
            if (itemInfoBeanList == null || itemInfoBeanList.size() < 1) {
                // An empty refresh result replaces the screen with the empty state, its cart icon
                // and the no-data text.
                loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorIconId(com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart)
                        .setErrorContent(getResources().getString(R.string.lib_transaction_no_data_recommend)));
            } else {
                if (baseItem != null) {
                    headerView = new ExpireRecommendItemView(this);
                    // Bound with no divider and no click handler; earlier headers are removed
                    // first, so repeated refreshes keep a single header.
                    headerView.bind(baseItem, false, false);
                    recyclerView.removeAllHeadView();
                    recyclerView.addHeaderView(headerView);
                }
                for (SimilarRecommendRes.ItemInfoBean info : itemInfoBeanList) {
                    // Sets the view type used by the adapter and passed to commitSpoor when items
                    // are reported.
                    info.viewType = 100;
                }
                adapter.setNewData(itemInfoBeanList);
            }
        } else {
            // An empty pull-up result ends the list: earlier footers are removed so only one
            // end-of-list footer shows, and the loading layout is hidden.
            if (itemInfoBeanList == null || itemInfoBeanList.size() < 1) {
                recyclerView.removeAllFooterView();
                // With a RelativeLayout root and attachToRoot true, inflate returns that
                // RelativeLayout, so the footer added is the wrapper holding the inflated layout.
                View footer = LayoutInflater.from(this).inflate(R.layout.lib_transaction_expire_recommend_list_footer, new RelativeLayout(this), true);
                recyclerView.addFooterView(footer);
                loadingLayout.setVisibility(View.GONE);
            } else {
                for (SimilarRecommendRes.ItemInfoBean info : itemInfoBeanList) {
                    info.viewType = 100;
                }
                adapter.addData(itemInfoBeanList);
            }
        }

    }

    private void showError(String error, boolean refresh) {
        if (refresh) {
            // On a refresh the whole screen shows the error, and its retry calls loadData(true).
            loadingLayout.showError(error);
        } else {
            // On a pull-up the list stays and the message appears as a toast using the application
            // context.
            loadingLayout.showNormal();
            ToastManager.appDefaultToast(AppUtil.getAppContext(), error);
        }
    }


    @Override
    public void onPullDownToRefresh() {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the start call returns; in startActivityIfNeeded below, the record is
        // made before the call.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity overloads route through this three-argument form, so plain
        // startActivity calls from this activity are recorded here too.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
