/*
 * Fast food shop detail page built on LifeServiceBaseTemplate. newInstance packs the shop id,
 * request id and template type into the arguments. onCreate reads the shop id back, and getShopId
 * exposes it through the view interface to the FastFoodShopPresenter, which addPlugins registers
 * as a plugin. The presenter can reach the adapters made by the factory hooks through
 * getCommodityCategoryAdapter and getGroupAdapter. It reports back through the view callbacks,
 * with onShopLoaded binding the shop header and info panel. l_ shows the loading view and asks the
 * presenter for shop data, and the single title action opens the shop intro screen.
 */
package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.fastfood;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.lifeservice.fastfood.FastFoodShopIntroActivity;
import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood.FastFoodGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.LifeServiceBaseTemplate;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopPresenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopView;
import com.fenvolin.qualator.buyer.widget.titlebar.TitleActionBuilder;

import java.util.ArrayList;
import java.util.List;

public class FastFoodShopDetailFragment extends LifeServiceBaseTemplate implements FastFoodShopView {

    /**
     * shop_id is read back in onCreate() to fill shopId. The template type is always "999" for this page.
     */
    public static FastFoodShopDetailFragment newInstance(String shopId, String reqId) {
        FastFoodShopDetailFragment fragment = new FastFoodShopDetailFragment();
        Bundle args = new Bundle();
        args.putString("reqID", reqId);
        args.putString("shop_id", shopId);
        args.putString("template_type", "999");
        fragment.setArguments(args);
        return fragment;
    }

    private FastFoodShopPresenter fastFoodShopPlugin;
    /**
     * Returned by getShopId and passed to the intro screen when the info action is tapped.
     */
    private String shopId;

    private CommodityCategoryAdapter fastFoodCategoryAdapter;
    private FastFoodGroupAdapter fastFoodGroupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is null unless arguments were set, as newInstance does, and this line
        // would then throw.
        shopId = args.getString("shop_id");
    }

    @Override
    public void onDataLoaded() {
        showContentView();
    }

    @Override
    public void hideHeader() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (params != null) {
            params.weight = 0;
            headerView.setLayoutParams(params);
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(boolean isSuccess, String msg) {

    }

    @Override
    public void showToast(String error) {
        // Goes through showMessage, while showErrorToast uses showToastText, so the two callbacks
        // may display differently.
        showMessage(error);
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    protected List createTitleActions() {
        // Builds exactly one action, at position 0, whose id R.id.menu_info is the one
        // onTitleActionClick matches.
        List actions = new ArrayList();
        TitleActionBuilder action = new TitleActionBuilder(getActivity());
        action.setTextRes(2131362145);
        action.setId(R.id.menu_info);
        action.setPosition(0);
        actions.add(action.build());
        return actions;
    }

    @Override
    protected void onTitleActionClick(int actionId) {
        // The base handler runs for every id first; only R.id.menu_info gets extra handling here,
        // and other ids fall through.
        super.onTitleActionClick(actionId);
        switch (actionId) {
            case R.id.menu_info:
                FastFoodShopIntroActivity.start(getActivity(), shopId);
                break;
        }
    }

    @Override
    protected boolean showsDefaultActions() {
        return false;
    }

    @Override
    public void onRefreshStart() {
        showRefreshing();
    }

    @Override
    public void onRefreshEnd() {
        hideRefreshing();
        // INVISIBLE hides the state view but, unlike GONE, keeps its layout space.
        getStateView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void showErrorToast(String error) {
        showToastText(error);
    }

    @Override
    public void expandAllGroups() {
        // Calls expandGroup on each index from 0 to getGroupCount() - 1 without checking whether
        // it is open, and does nothing before createGroupAdapter has run.
        if (fastFoodGroupAdapter != null) {
            for (int i = 0; i < fastFoodGroupAdapter.getGroupCount(); i++) {
                commodityListView.expandGroup(i);
            }
        }
    }

    @Override
    public void showEmptyState() {
        // Hides both the header view and the list's own header.
        headerView.setVisibility(View.GONE);
        commodityListView.setHeaderHidden(true);
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    protected boolean isHeaderHidden() {
        return false;
    }

    @Override
    protected void onExtraInit() {

    }

    @Override
    public String getPageName() {
        // pageName is inherited from the base class.
        return pageName;
    }

    @Override
    public void l_() {
        // Runs the base version first, then shows the loading view and asks the presenter for shop
        // data; fastFoodShopPlugin must already be set by addPlugins.
        super.l_();
        showLoadingView();
        fastFoodShopPlugin.loadShopData();
    }

    @Override
    protected CommodityCategoryAdapter createCategoryAdapter() {
        // Uses the plain CommodityCategoryAdapter, and keeps it so getCategoryAdapter and
        // getCommodityCategoryAdapter return this same instance.
        fastFoodCategoryAdapter = new CommodityCategoryAdapter(getActivity());
        return fastFoodCategoryAdapter;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected CommodityExpandableAdapter createGroupAdapter() {
        fastFoodGroupAdapter = new FastFoodGroupAdapter(getActivity());
        return fastFoodGroupAdapter;
    }

    @Override
    protected CommodityCategoryAdapter getCategoryAdapter() {
        return fastFoodCategoryAdapter;
    }

    @Override
    protected void addPlugins(List plugins) {
        super.addPlugins(plugins);
        fastFoodShopPlugin = new FastFoodShopPresenter();
        // Attached to this fragment as its view, then added after the base class's plugins.
        fastFoodShopPlugin.attachView(this);
        plugins.add(fastFoodShopPlugin);
    }

    @Override
    public void onShopLoaded(ShopDetail shop) {
        // The header is bound and then refreshed, while the info panel is only bound.
        shopHeader.bind(shop);
        shopHeader.refresh();
        shopInfoPanel.bind(shop);
    }

    @Override
    public CommodityCategoryAdapter getCommodityCategoryAdapter() {
        return fastFoodCategoryAdapter;
    }

    @Override
    public FastFoodGroupAdapter getGroupAdapter() {
        return fastFoodGroupAdapter;
    }
}
