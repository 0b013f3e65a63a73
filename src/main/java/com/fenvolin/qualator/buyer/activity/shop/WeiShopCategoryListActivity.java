/*
 * Shows the product categories of one shop as a list. onCreate builds the views and then reads the
 * shop id, taking it from the intent extra and falling back to mParams. With a non-empty id it
 * creates the adapter, adds a header row and requests the shop detail with categories only. A
 * response hides the loading view and passes the categories to the adapter. An error hides the
 * loading view and shows a toast only in debug builds. onNewIntent runs the same intent handling
 * again, and onResume reports the shop id as a page property.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.shop.ShopCategoryAdapter;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterCategoryBean;
import com.fenvolin.qualator.buyer.request.normalshop.NormalWeiShopDetailRequest;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.List;

/**
 * 微店分类列表页面
 */
public class WeiShopCategoryListActivity extends DefaultActivity implements LoadingInfoView.RefreshListener{

    public static String CATEGORY_LIST = "categories";

    /***************** 控件 *****************/

    private WdRecyclerView recyclerView;

    private ShopCategoryAdapter adapter;

    private LoadingInfoView loadingView;

    /***************** 数据 *****************/

    /**
     * 当前微店的id
     */
    private String shopId;

    /**
     * 当前微店的分类数据集合
     */
    private List<WeiShopDetailFilterCategoryBean> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category);

        this.initViews();
        this.handleIntent(this.getIntent());
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        recyclerView = (WdRecyclerView)this.findViewById(R.id.recycler_view);
        // Pull-to-refresh is turned off, so nothing on the list itself can reload the categories.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(this);
        // A divider height of zero leaves no gap between category rows.
        itemDecoration.setDivideHeight(0);
        recyclerView.setItemDecoration(itemDecoration);

        loadingView = (LoadingInfoView)this.findViewById(R.id.wdb_loading);
        loadingView.setRefreshListener(this);

        CommonTitlebar titlebar = (CommonTitlebar)this.findView(R.id.titlebar);
        WDBMoreMenu menu = new WDBMoreMenu(this);
        titlebar.addItemView(CommonTitlebar.Position.Right, menu, -2, -1, null);
    }

    /**
     * 处理Intent中的数据
     * @param intent
     */
    private void handleIntent(Intent intent){
        if(intent != null){//处理Intent中的数据
            shopId = intent.getStringExtra("shopId");
            // The fallback is used only when the extra is missing or empty, and only if mParams
            // has entries.
            if(TextUtils.isEmpty(shopId) && mParams != null && mParams.size() > 0){
                shopId = mParams.get("shopId");
            }

            // With no shop id, no adapter is created and no request is sent, so the page stays
            // blank.
            if(!TextUtils.isEmpty(shopId)){//展示店铺分类
                // The adapter is given the shop id along with the context.
                adapter = new ShopCategoryAdapter(this, shopId);
                recyclerView.setAdapter(adapter);
                this.addHeaderView();
                this.requestCate();
            }
        }
    }

    /**
     * 请求店铺分类信息，请求微店详情接口，只查询分类信息
     */
    public void requestCate(){
        // showLoading also hides the list, and both result paths call hideLoading to bring it
        // back.
        this.showLoading();

        NormalWeiShopDetailRequest request = new NormalWeiShopDetailRequest();
        request.setShopId(shopId);
        request.setQueryCategories(true);
        VapClient.getInstance().getShopEntireInfo(request, new BaseVapCallback() {
            @Override
            public void onResponse(Object result) {
                // The result is cast without a check, so the service is expected to deliver a
                // WeiShopDetailBean here.
                showCategories((WeiShopDetailBean)result);
            }

            @Override
            public void onError(Status status) {
                showError(status);
            }
        });

    }

    /**
     * 展示店铺分类信息
     */
    private void showCategories(WeiShopDetailBean weiShopDetailBean){
        this.hideLoading();

        // If the bean, its filter or its category list is null, the adapter gets nothing and the
        // visible list stays empty.
        if(weiShopDetailBean != null && weiShopDetailBean.filter != null && weiShopDetailBean.filter.categories != null){
            categories = weiShopDetailBean.filter.categories;
            adapter.addData(categories);
        }

    }

    /**
     * 请求错误处理
     * @param status
     */
    private void showError(Status status) {
        this.hideLoading();

        // In release builds an error leaves an empty list with no message. The toast falls back to
        // a fixed text when the status has no description.
        if(Builder.isDebug()){//调试模式下显示Toast提示
            ToastManager.appDefaultToast(this, TextUtils.isEmpty(status.getDescription()) ? "店铺分类为空" : status.getDescription());
        }
    }

    private void showLoading(){
        // The visibility checks make repeated calls leave an already shown loading view and an
        // already hidden list untouched.
        if(loadingView != null && loadingView.getVisibility() != View.VISIBLE){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        // 显示loading时隐藏列表
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }
    private void hideLoading(){
        if(loadingView != null && loadingView.getVisibility() != View.GONE){
            loadingView.setVisibility(View.GONE);
        }
        // Unlike the other steps, this line has no null check, so initViews must have run before
        // any response arrives.
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 添加HeaderView
     */
    private void addHeaderView(){
        // Tapping the header records a click event and opens the all-categories page, passing the
        // shop id under the key "shop_id".
        View view = LayoutInflater.from(this).inflate(R.layout.shop_category_headviwe, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("shop_cate_all");
                Bundle bundle = new Bundle();
                bundle.putString("shop_id", shopId);
                WDBRoute.allCategoryPage(WeiShopCategoryListActivity.this, bundle);
            }
        });
        recyclerView.addHeaderView(view);
    }

    /**
     * Retry from the loading view does nothing here, because the only reload path is requestCate
     * from handleIntent.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When there is no shop id, an empty map is still sent to clear or set the page
        // properties.
        HashMap<String, String> hashMap = new HashMap<>();
        if(!TextUtils.isEmpty(shopId)){
            hashMap.put("shopId", shopId);
        }
        WDUT.updatePageProperties(hashMap);
    }
}
