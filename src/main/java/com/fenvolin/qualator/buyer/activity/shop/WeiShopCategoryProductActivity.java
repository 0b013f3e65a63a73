/*
 * Lists the products in one shop category, with pull-down refresh and automatic loading of later
 * pages. onCreate reads the shop id and category from mParams or from a serialized intent extra,
 * sets up the list and loading view, and loads the first page. loadProducts builds each request
 * from the page counter and the two offset cursors. showProducts replaces or appends the items,
 * advances the counter and stores the offsets returned by the server. The loading view switches
 * between the loading, empty and error states. A cart icon sets cartClicked, so a login that
 * finishes later still opens the cart.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.net.RequestHandle;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.shop.ShopProductAdapter;
import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterCategoryBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterSearchBean;
import com.fenvolin.qualator.buyer.request.WeiShopDetailFilterSearchRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

public class WeiShopCategoryProductActivity extends DefaultActivity implements LoadingInfoView.RefreshListener,
        PullToRefreshBase.OnPullRefreshListener<ListView> {
    public static final String WEI_SHOP_ID = "shopId";
    public static final String CATEGORY = "category";
    /**
     * These two cursors belong to this instance. They are reset on the first page.
     */
    private int fxOffset = 0;
    private int wdOffset = 0;
    private ShopProductAdapter adapter;
    private RequestHandle call;
    private int page = 1;
    private LoadingInfoView loadingView;
    private PullAndAutoLoadListView listView;
    private TextView titleView;
    private String shopId;
    private WeiShopDetailFilterCategoryBean category;
    private ListScrollHelper scrollListener;
    public static final int SHOP_CART = 1;
    /**
     * Starts at 0. A cart tap sets it to SHOP_CART, and a tap on the more menu sets it back to 0.
     */
    int cartClicked = SHOP_CART-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_wei_shop_detail_filter_search_result);
        // If mParams is null, shopId stays null and the error state is shown below.
        if (mParams != null) {
            shopId = mParams.get(WEI_SHOP_ID);
            // The field is always null this early in onCreate, so a new bean is built from the id
            // and name params.
            if (category == null) {
                category = new WeiShopDetailFilterCategoryBean();
            }
            category.id = mParams.get("categoryId");
            category.name = mParams.get("categoryName");
            // A serialized category in the intent replaces the bean built from the params
            // entirely.
            if (getIntent().getSerializableExtra(CATEGORY) != null) {
                category = (WeiShopDetailFilterCategoryBean) getIntent().getSerializableExtra(CATEGORY);
            }
        }
        CommonTitlebar titlebar = findViewById(R.id.titlebar);
        titleView = titlebar.getCommonTitle();
        listView = findViewById(R.id.wdb_search_result_list);
        loadingView = findViewById(R.id.wdb_loading);
        listView.setOnRefreshListener(this);
        loadingView.setRefreshListener(this);
        adapter = new ShopProductAdapter(this);
        listView.setAdapter(adapter);
        // category is non-null here whenever mParams was, so in practice an empty shop id is what
        // leads to the error state.
        if (!TextUtils.isEmpty(shopId) && category != null) {
            titleView.setText(category.name);
            loadProducts(1);
        } else {
            showErrorState(new Status());
        }

        scrollListener = new ListScrollHelper(new ListScrollHelper.ScrollCallback() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollY) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Auto-load is enabled only when the list holds more rows than fit on screen. For
                // example, 10 rows with 6 visible switches to AUTO_LOAD, while 5 rows with 5
                // visible sets DISABLED.
                if (totalItemCount > visibleItemCount) {
                    if (listView.getMode() != PullToRefreshBase.Mode.AUTO_LOAD) {
                        listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
                    }
                } else {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });
        this.listView.setOnScrollListener(scrollListener);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.wdb_black_shopping_cart);
        // A padding of 3dp is converted to pixels for the current screen density.
        int padding = AppUtil.DensityUtil.dip2px(this, 3);
        imageView.setPadding(padding, padding, padding, padding);
        titlebar.addWidget(CommonTitlebar.Position.Right, imageView, -2, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the login check, so changeLoginStatusNotify can open the
                // cart once a login started from here completes.
                cartClicked = SHOP_CART;
                if (AppUtil.checkLogin(WeiShopCategoryProductActivity.this, null)) {
                    CommonService.cart();
                }
            }
        });

        WDBMoreMenu menu = new WDBMoreMenu(WeiShopCategoryProductActivity.this);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag stops a later login from opening the cart, and the click is
                // then passed on to the menu's own handling.
                cartClicked = 0;
                menu.onClick(menu);
            }
        });
        titlebar.addWidget(CommonTitlebar.Position.Right, menu, -2, -1, null);
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // The cart opens only on a login status that arrives after the cart icon was the last
        // title bar item tapped.
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status && cartClicked == SHOP_CART) {
            CommonService.cart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null && !call.isCancelled()) {
            call.cancel();
        }

        if (scrollListener != null) {
            scrollListener.release();
        }
    }

    @Override
    public void onRefresh() {
        // A retry from the loading view ends any refresh in progress on the list and then starts a
        // new one there.
        listView.onRefreshComplete();
        listView.startRefresh();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The argument is a mode, not a page number. A value of 1 restarts from the first page.
        loadProducts(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A value of 2 means "load the next page". The page actually requested comes from the page
        // field.
        loadProducts(2);
    }

    private void loadProducts(final int page) {
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_network_disable);
            if (adapter != null && adapter.getCount() == 0) {
                showErrorState(new Status());
            }

            // The indicator is ended by a posted runnable on the list, not directly inside the
            // pull callback.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (page == 1) {
                        listView.onRefreshComplete();
                    } else if (page == 2) {
                        listView.onLoadMoreFailed();
                    }
                }
            });
            return;
        }
        // The full-screen loading state is used only when nothing is shown yet. Later pages keep
        // the existing items visible.
        if (adapter != null && adapter.getCount() == 0) {
            showLoadingState();
        }
        // For example, after two successful loads the field is 3, so a pull-up requests page 3
        // with the stored cursors, while a refresh requests page 1 with zero cursors.
        int requestPage = this.page;
        if (page == 1) {
            fxOffset = 0;
            wdOffset = 0;
            requestPage = 1;
        }
        WeiShopDetailFilterSearchRequest request = new WeiShopDetailFilterSearchRequest();
        request.setShopId(shopId);
        request.setCategoryId(category.id);
        request.setPage(requestPage);
        request.setfxOffset(requestPage == 1 ? 0:fxOffset);
        request.setWdOffset(requestPage == 1 ? 0:wdOffset);
        // Each request asks for at most 32 items.
        request.setLimit(32);

        VapClient.getInstance().getProductsInCategory(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object result) {
                showProducts((WeiShopDetailFilterSearchBean) result, page);
            }

            @Override
            protected void onActivityError(Status status) {
                // With nothing loaded, the error view takes over the screen. Otherwise the items
                // stay and only the refresh or load indicator is ended.
                if (adapter == null || adapter.getCount() == 0) {
                    showErrorState(status);
                } else {
                    onLoadError(page, status);
                }
            }
        });
    }

    private void showProducts(WeiShopDetailFilterSearchBean bean, int page) {
        List<WeiShopCommodityBean> result = bean.items;
        // The empty state requires an empty or null result and either an empty adapter or a
        // refresh, so a later empty page keeps the loaded items.
        boolean isEmpty = (adapter.getCount() == 0 || page == 1) && (result == null || result.size() == 0);
        if (isEmpty) {
            // On a refresh the old items are dropped. On a load-more with an empty adapter, only
            // the empty state is shown.
            if (page == 1) {
                adapter.clear();
                listView.onRefreshComplete();
            }
            showEmptyState();
        } else {
            if (page == 1) {
                adapter.clear();
                // The counter is reset here and becomes 2 below once the first page brings items.
                this.page = 1;
            }
            // A null or empty result means there is no more data.
            if (result == null || result.size() <= 0) {
                // This branch is reached only on a load-more (mode 2) that returns nothing while
                // items are already shown, since every other empty case is handled by isEmpty.
                listView.onNoMoreData();
            } else {
                adapter.addItems(result);
                listView.onRefreshComplete();
                this.page++;
                // Without an offset in the response, the previous cursors are kept for the next
                // page.
                if (bean.offset != null) {
                    fxOffset = bean.offset.fxOffset;
                    wdOffset = bean.offset.wdOffset;
                }
            }

            // This also restores the list after the loading state shown for the first request.
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }


    private void onLoadError(int page, Status status) {
        // The status is not shown here. Only the indicator that matches the mode is ended.
        if (page == 1) {
            listView.onRefreshComplete();
        } else if (page == 2) {
            listView.onLoadMoreFailed();
        }
    }

    private void showLoadingState() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessage("没有相关数据");
    }

    private void showErrorState(Status status) {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> utParam = new HashMap<String, String>(2);
        // The shop id is put even when it is null. The category id is added only when a category
        // exists.
        utParam.put(WEI_SHOP_ID, shopId);
        if (category != null) {
            utParam.put("categoryId", category.id);
        }
        WDUT.updatePageProperties(utParam);
    }
}
