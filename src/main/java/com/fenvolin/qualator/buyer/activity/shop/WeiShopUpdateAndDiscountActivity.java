/*
 * Shows a shop's updates and discounts as a grouped, expanded list with paging. The shop id comes
 * from the intent or the route parameters. loadUpdates requests one page at a time, using maxTime
 * from the previous response as the cursor, and runs on start, on load-more and on retry from the
 * loading view. While the list holds no groups, loading, empty and error states are shown in the
 * LoadingInfoView instead of the list; once groups exist, later errors only show a toast.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.shop.ShopUpdateAdapter;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopUpdateAndDiscountVapModel;
import com.fenvolin.qualator.buyer.model.shop.WeiShopUpdateAndDiscountGroup;
import com.fenvolin.qualator.buyer.request.WeiShopUpdateAndDiscountRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.pulltozoom.LoadMoreExpandableListView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiShopUpdateAndDiscountActivity extends DefaultActivity implements LoadMoreExpandableListView.LoadMoreListener,
        LoadingInfoView.RefreshListener {

    /**
     * Intent extra key that onCreate reads for the shop id.
     */
    public final static String SHOP_ID = "shop_id";
    private LoadMoreExpandableListView listView;
    private ShopUpdateAdapter adapter;
    private LoadingInfoView loadingInfoView;
    private CommonTitlebar titlebar;
    private String shopId;
    /**
     * Paging cursor: 0 means the first page and is not sent; each response with groups replaces it
     * with that response's maxTime.
     */
    private long maxTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shopId = getIntent().getStringExtra(SHOP_ID);
        // When route parameters exist, id always replaces the extra, even with null, and a
        // non-null shop_id beats id. For example, extra 5 with params {id=7} gives 7.
        if(mParams != null) {
            shopId = mParams.get("id");
            if(mParams.get("shop_id") != null) {
                shopId = mParams.get("shop_id");
            }
        }

        setContentView(R.layout.wdb_wei_shop_update_and_discount_layout);

        titlebar = findViewById(R.id.titlebar);
        // The right title-bar icon opens the shop's home page; the listener reads the field, so it
        // uses shopId as it is at click time.
        titlebar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_im_detail_goshop, 20f, 20f, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goShopDetail(shopId);
            }
        });

        listView = findViewById(R.id.wdb_update_and_discount_list);
        loadingInfoView = findViewById(R.id.wdb_loading);
        adapter = new ShopUpdateAdapter(this);
        listView.setAdapter(adapter);
        //禁用分组点击事件
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so groups cannot be collapsed;
                // handleResponse expands them.
                return true;
            }
        });
        //设置刷新和加载更多监听
        loadingInfoView.setRefreshListener(this);
        listView.setLoadMoreListener(this);
        //重置loadmoreview状态
        listView.finishLoading();

        //加载数据
        if (!TextUtils.isEmpty(shopId)) {
            loadUpdates();
        }else {
            // With no shop id no request is made, and the default error replaces the list.
            showDefaultError();
        }
    }

    /**
     * LoadMoreExpandableListView 加载更多数据
     */
    @Override
    public void loadMoreData(AbsListView view) {
        loadUpdates();
    }

    /**
     * 用户触发 LoadingInfoView 的点击事件,进行数据刷新
     */
    @Override
    public void onRefresh() {
        loadUpdates();
    }

    /**
     * 跳转到微店主页
     */
    private void goShopDetail(String shopId) {
        // An empty id does nothing; otherwise the route gets the id under shop_id.
        if(!TextUtils.isEmpty(shopId)) {
            Map<String, String> params = new HashMap<>();
            params.put("shop_id",shopId);
            WDBRoute.shopDetail(this, params);
        }
    }

    /**
     * 加载网络数据
     */
    private void loadUpdates() {
        //显示加载 LoadingInfoView
        if (adapter != null && adapter.getGroupCount() == 0) {
            // The full-screen loading view appears only while no groups are loaded; later pages
            // use the list's own loading state set below.
            showLoading();
        }
        WeiShopUpdateAndDiscountRequest request = new WeiShopUpdateAndDiscountRequest();
        request.setShopId(shopId);
        // maxTime is sent only after a non-empty page has set it.
        if (maxTime > 0) {
            request.setMaxTime(maxTime);
        }
        VapClient.getInstance().getShopUpdates(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object response) {
                handleResponse((WeiShopUpdateAndDiscountVapModel) response);
            }

            @Override
            protected void onActivityError(Status status) {
                // With no groups yet the error fills the screen; otherwise a toast keeps the
                // loaded items visible. In both cases load-more and auto load are switched off.
                if (adapter != null) {
                    if (adapter.getGroupCount() == 0) {
                        showError(status);
                    } else {
                        ToastManager.appDefaultToast(Globals.getApplication(), status);
                    }
                    listView.finishLoading();
                    listView.setAutoLoad(false);
                    listView.setLoadMoreEnable(false);
                }
            }

            protected void handleResponse(WeiShopUpdateAndDiscountVapModel response) {
                // parseResponse is applied to the response itself to get the groups and the next
                // maxTime.
                WeiShopUpdateAndDiscountVapModel.WeiShopUpdateAndDiscountResponse result = response.parseResponse(response);
                if (result.groups != null) {
                    List<WeiShopUpdateAndDiscountGroup> groups = result.groups;
                    if (groups.size() > 0) {
                        if (adapter != null) {
                            // The first non-empty page swaps the loading view for the list.
                            if (adapter.getGroupCount() == 0) {
                                listView.setVisibility(View.VISIBLE);
                                loadingInfoView.setVisibility(View.GONE);
                            }
                            adapter.setGroups(groups);
                            listView.finishLoading();

                            if(adapter != null) {
                                // Expands every group after each update, because group clicks are
                                // consumed and could not open them.
                                for (int i = 0; i < adapter.getGroupCount(); i++) {
                                    if (!listView.isGroupExpanded(i)) {
                                        listView.expandGroup(i);
                                    }
                                }
                            }
                        }
                        // Only a non-empty page advances the cursor; an empty or missing group
                        // list keeps it and disables load-more.
                        maxTime = result.maxTime;
                    } else {
                        // An empty page after earlier ones only ends paging; the empty message
                        // appears only when nothing has loaded.
                        listView.disableLoadMore();

                        // only do this while list is empty
                        if (adapter != null && adapter.getGroupCount() == 0) {
                            showEmpty();
                        }
                    }
                } else {
                    listView.disableLoadMore();

                    // only do this while list is empty
                    if (adapter != null && adapter.getGroupCount() == 0) {
                        showEmpty();
                    }
                }
            }
        });

        // These run once the request call returns, marking the list as loading and turning auto
        // load back on after an error turned it off.
        listView.startLoading();
        listView.setAutoLoad(true);
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage("没有相关数据");
    }

    private void showError(Status status) {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(status);
    }

    /**
     * Used when there is no shop id: error code -1 with the default server error text.
     */
    private void showDefaultError() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(-1, getString(R.string.wdb_server_default_error_toast));
    }

    /**
     * 上报页面属性
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the shop id as a page property on every resume; the map holds just this one
        // entry.
        HashMap<String, String> properties = new HashMap<>(1);
        properties.put("shopId", shopId);
        WDUT.updatePageProperties(properties);
    }
}
