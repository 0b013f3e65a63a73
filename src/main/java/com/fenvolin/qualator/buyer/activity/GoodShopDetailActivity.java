/*
 * Shows a paged list of recommended shops with pull-to-refresh, automatic loading of further
 * pages, a back-to-top button and a loading view for the loading, empty and error states. Every
 * fetch goes through loadShops with a request type: a refresh always asks for page 1, and a
 * load-more asks for pageIndex. handleShopsResult clears the list on refresh, appends each
 * non-empty page and advances pageIndex. It adds a no-more footer when a later page comes back
 * empty. onCreate loads the first page itself and sets a flag so the onResume that follows does
 * not load it a second time.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.adapter.RecommendShopAdapter;
import com.fenvolin.qualator.buyer.model.RecommendShopInfoBean;
import com.fenvolin.qualator.buyer.model.RecommendShopsInfo;
import com.fenvolin.qualator.buyer.request.RecommendShopListRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.vap.android.Status;

import java.util.List;

//好店推荐更多
public class GoodShopDetailActivity extends DefaultActivity implements View.OnClickListener, FeedAdapter.OnNoDataCallBack, LoadingInfoView.RefreshListener,
        OnRefreshListener{
    /*****
     * DEFINE
     *****/
    public static final int PAGE_LIMIT = 10;
    /**
     * Request types carried through loadShops into the response and error handlers. They decide
     * the page number, whether the list is cleared and which list state is ended.
     */
    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH = 1;
    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE = 2;
    public static final String AUTHOR_ID = "author_id";

    //私有变量
    private ImageButton upButton;
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingView;
    private TextView titleView;
    /**
     * The next page to request on load-more. A successful refresh resets it to 1 and each
     * non-empty page increments it, so after the first page it is 2.
     */
    private int pageIndex = 1;
    /**
     * Set in onCreate and cleared at the end of every onResume, so only the onResume right after
     * creation skips the reload.
     */
    private boolean suppressResumeLoad = false;
    private CommonTitlebar titleBar;
    private RecommendShopAdapter listAdapter;
    //滚动监听器
    private ScrollRecycleListener scrollListener;
    /**
     * Footer shown after a load-more returns no shops. It is built once and removed on each
     * successful refresh.
     */
    private TextView emptyFooter;

    /*****
     * METHOD
     *****/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_goodshop_detail_activity);

        suppressResumeLoad = true;
        //初始化View
        this.upButton = findViewById(R.id.wdb_up_btn);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.loadingView = findViewById(R.id.loading);
        this.titleView = findViewById(R.id.title);
        titleBar = findViewById(R.id.title_bar);
        // The title view found in the layout is replaced by the title bar's own title view, and
        // that view is the one that gets the text.
        this.titleView = titleBar.getCommonTitle();
        this.titleView.setText("好店推荐");
        //注册adapter & 事件监听
        if (this.listAdapter == null) {
            listAdapter = new RecommendShopAdapter(this);
        }
        this.recyclerView.setAdapter(listAdapter);
        this.recyclerView.setOnRefreshListener(this);
        this.loadingView.setRefreshListener((LoadingInfoView.RefreshListener) this);

        if (emptyFooter == null) {
            emptyFooter = new TextView(this);
            String t = getResources().getString(R.string.no_data);
            emptyFooter.setText(t);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            emptyFooter.setLayoutParams(lp);
            emptyFooter.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            emptyFooter.setTextSize(12);
            int paddingV = AppUtil.DensityUtil.dip2px(this, 15);
            emptyFooter.setPadding(0, paddingV, 0, paddingV);
            emptyFooter.setTextColor(0xFF9E9E9E);
        }

        this.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recyclerView!=null) {
                    // The button is hidden as soon as it is tapped, before the smooth scroll
                    // starts. The scroll listener shows it again once the first visible item index
                    // is above 3.
                    WDUT.commitClickEvent("goodshop_up");
                    upButton.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                }

            }
        });

        scrollListener = new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup v, int scrollState) {
            }

            @Override
            public void onScroll(ViewGroup v, int firstVisibleItem, int visibleItemCount) {
                //滚过3个item后显示回到顶部按钮
                if(firstVisibleItem >3) {
                    upButton.setVisibility(View.VISIBLE);
                }else{
                    upButton.setVisibility(View.GONE);
                }
            }
        };

        recyclerView.setOnScrollChangeListener(scrollListener);
        //加载数据
        this.loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, the first page reloads only when creation did not just load it and the
        // adapter is empty, for example after an earlier load failed.
        if (!suppressResumeLoad
                && (listAdapter == null || listAdapter.getContentCount()==0)) {
            this.loadFirstPage();
        }
        suppressResumeLoad = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // The loading view's retry calls the list's own refresh instead of calling loadFirstPage
        // directly.
        this.recyclerView.refresh();
    }

    @Override
    public void onPullDownToRefresh() {
        this.loadFirstPage();
    }

    @Override
    public void onPullUpToRefresh() {
        this.loadMore();
    }

    private void loadMore() {
        this.loadShops(SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE);
    }

    private void loadFirstPage() {
        this.loadShops(SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH);
    }

    private void loadShops(final int type) {
        //判断当前网络状态
        boolean isNetWorkAvailable = AppUtil.hasNetWork(this);
        // Without network a toast is shown. The network error view replaces the list only when the
        // adapter is empty; otherwise the shops already shown stay visible.
        if (!isNetWorkAvailable) {
            ToastManager.appDefaultToast(this, R.string.wdb_network_disable);
            if (listAdapter != null && listAdapter.getCount()==0) {
                showNetworkError();
            }

            // Posted, so it runs after the current call returns. A pending refresh is marked
            // complete, and a pending load-more pauses auto loading.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                        recyclerView.onRefreshComplete();
                    }else if(type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE) {
                        recyclerView.pauseAutoLoading();
                    }
                }
            });

            return;
        }
        // The full loading view appears only when there is no content yet. When shops are already
        // shown, the list stays visible during the request.
        if (listAdapter == null || listAdapter.getContentCount() == 0) {
            this.showLoading();
        }
        // A refresh asks for page 1 whatever pageIndex holds, and a load-more asks for pageIndex.
        // Each page holds PAGE_LIMIT shops.
        int curPageIndex = type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH 
                ? 1 : this.pageIndex;
        RecommendShopListRequest req = new RecommendShopListRequest();
        req.setLimit(PAGE_LIMIT);
        req.setPage(curPageIndex);


        VapClient.getService().getRecommendShopList(req, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object resp) {
                handleShops((RecommendShopsInfo) resp);
            }

            protected void handleShops(RecommendShopsInfo shops) {
                handleShopsResult(shops, type);
            }

            @Override
            protected void onActivityError(Status status) {
                // An error with an empty adapter replaces the list with the error view. Otherwise
                // handleLoadError keeps the list and ends the pending refresh or load-more.
                if(listAdapter == null || listAdapter.getCount() ==0 ) {
                    showError(status);
                } else {
                    handleLoadError(status, type);
                }
            }
        });
    }

    /**
     * Example starting from pageIndex 1: a refresh that returns 10 shops clears the adapter,
     * appends them and sets pageIndex to 2. A load-more that returns 10 more sets it to 3, and a
     * load-more that then returns none pauses auto loading and adds the footer. A refresh that
     * returns none while shops are shown clears the list, resets pageIndex to 1 and ends in
     * showNoDataCallBack.
     */
    private void handleShopsResult(RecommendShopsInfo shopsInfo, int type) {
        List<RecommendShopInfoBean> shops = shopsInfo.getShops();
        // Checked before any clearing, so an empty response to an empty adapter goes straight to
        // the no-data view.
        if (listAdapter.getCount()==0 && (shops == null || shops.size()==0)) {
            showNoData();
        } else {
            if(type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                this.listAdapter.clearData();
                // The no-more footer left from earlier pages is removed, so the refreshed list
                // starts without it.
                this.recyclerView.getAdapter().removeFooterView(emptyFooter);
                this.pageIndex = 1;
            }
            if (shops == null || shops.size() <= 0) {
                // A pageIndex above 1 means earlier pages of this run loaded, so an empty page
                // marks the end of the list. At 1 nothing has loaded yet, so the no-data view is
                // shown instead.
                if (this.pageIndex>1) {
                    recyclerView.pauseAutoLoading();
                    recyclerView.addFooterView(emptyFooter);
                }else{
                    showNoDataCallBack();
                    return;
                }
            } else {
                this.listAdapter.appendData(shops);
                if(type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                    recyclerView.onRefreshComplete();
                }else{
                    this.recyclerView.onAutoLoadingFinish();
                }

                this.pageIndex++;
            }

            // Reached for every non-empty page and for an empty later page. The list becomes
            // visible and the loading view leaves the layout.
            this.recyclerView.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * When content is present, the failure is reported as a toast. A failed refresh ends the
     * refresh and selects the first item, and a failed load-more pauses auto loading. Without
     * content, the full error view is shown.
     */
    private void handleLoadError(Status status, int type) {
        //更新列表
        if (listAdapter != null && listAdapter.getContentCount() != 0) {
            ToastManager.appDefaultToast(this, status);
            if (type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                this.recyclerView.onRefreshComplete();
                if (listAdapter != null
                        && listAdapter.getContentCount() > 0) {
                    this.recyclerView.setSelection(0);
                }
            } else if (type == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE) {
                this.recyclerView.pauseAutoLoading();
            }
        }else{
            showError(status);
        }
        
    }

    private void showLoading() {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showLoading();
    }

    private void showNoData() {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showMessage("没有相关数据");
    }

    /**
     * Ends both the load-more and refresh states on the list before switching to the no-data view.
     */
    @Override
    public void showNoDataCallBack() {
        this.recyclerView.onAutoLoadingFinish();
        this.recyclerView.onRefreshComplete();
        this.showNoData();
    }

    private void showError(Status status) {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showError(status);
    }

    private void showNetworkError() {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showError(-1, getString(R.string.wdb_network_disable));
    }
}
