/*
 * Shows the user's favourited products in a pull-to-refresh list and supports a multi-select edit
 * mode for removing favourites. Loads go through loadData with an action code: 100 restarts from
 * page one and replaces the adapter contents, while any other code keeps pageIndex and appends
 * results. onLoadSuccess and onRequestFail then reset or append the template's load state and
 * switch between the list, the loading/error view, the empty-favourites message and the no-filter
 * layout. Edit mode is shared state across several methods: bindView toggles selections, accept
 * enters the mode, and setEditMode shows or hides a bottom delete toolbar popup. onDestroyView
 * caches the current items for onCacheLoaded to restore later, then nulls the adapter and
 * template, which makes later load callbacks return early.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.stat.StatEvent;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.WhiteDialog;
import com.fenvolin.qualator.buyer.model.Filter;
import com.fenvolin.qualator.buyer.model.FilterGroup;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.fenvolin.qualator.buyer.request.GetFavProductRequest;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.template.ProductAdapter;
import com.fenvolin.qualator.buyer.template.ProductListTemplate;
import com.fenvolin.qualator.buyer.template.Template;
import com.fenvolin.qualator.buyer.template.TemplateAdapter;
import com.fenvolin.qualator.buyer.template.adapter.FavProductAdapter;
import com.fenvolin.qualator.buyer.template.item.ProductItemCreator;
import com.fenvolin.qualator.buyer.util.AppLogs;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatUtil;
import com.fenvolin.qualator.buyer.vap.api.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyTabFragment extends AbsFavFragment<ProductInfo> implements View.OnClickListener,
        Template.ViewBinder, Template.ViewFilter, Template.LifecycleListener, LoadingInfoView.OnRetryListener {

    private final static Logger LOG = AppLogs.getLogger();

    private Context context;

    private ViewGroup contentLayout;

    private LoadingInfoView loadingInfoView;

    private ProductAdapter<ProductInfo> adapter;

    /**
     * Holds the loaded products that report isDown. Entries are added without duplicates by equals
     * comparison and are removed when those products are unfavourited.
     */
    private List<ProductInfo> soldoutProducts = new ArrayList<ProductInfo>();

    private Template template;
    private PopupWindow toolbarPopup;

    private boolean editMode = false;
    /**
     * The paging cursor returned by the server. An empty string means start at page one, and "0_0"
     * marks the last page in onLoadSuccess.
     */
    private String pageIndex = "";

    private LinearLayout noFilterInfoLayout;

    private boolean forceReload = false;

    private WhiteDialog deleteDialog;

    private Filter selectedFilter;

    private List<FilterGroup> filterGroups;

    private boolean loadOnAttach = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_babyfavourite_tab, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        contentLayout = view.findViewById(R.id.layout_content);
        loadingInfoView = view.findViewById(R.id.loadinginfoview);
        noFilterInfoLayout = view.findViewById(R.id.no_filter_info);

        // 创建模板
        template = new ProductListTemplate(getActivity());
        contentLayout.addView(template.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        template.setLifecycleListener(this);
        template.setViewBinder(this);
        template.setViewFilter(this);

        adapter = new FavProductAdapter<ProductInfo>(getActivity(),
                new ProductItemCreator(), 9, true);
        template.setAdapter(adapter);

        // 支持下拉刷新，加载更多默认关闭
        template.setPullToRefresh(true);
        template.setLoadMoreEnabled(false);

        // If the view is recreated while edit mode was on, the toolbar popup and select mode are
        // rebuilt for the new views.
        if (editMode) {
            setEditMode(true);
        }

        loadingInfoView.setOnRetryListener(this);

        LOG.debug("BabyTabFragment onViewCreated");

    }


    @Override
    public void onDetachFromWindow() {
        super.onDetachFromWindow();
        LOG.debug("detachToWindow called");
        // Leaving the window always drops edit mode, which dismisses the toolbar popup so it does
        // not outlive the page.
        setEditMode(false);
    }

    @Override
    public void onAttachToWindow() {
        super.onAttachToWindow();
        LOG.debug("attachToWindow called");
        LOG.debug("getProductCount=" + getProductCount() + ", getTotalFiltersCount=" + getTotalFiltersCount());
    }

    @Override
    protected String getFavKey() {
        return "fav_baby";
    }


    @Override
    public void onCacheLoaded(List<ProductInfo> data) {
        LOG.debug("onLoadFromCacheFinish called");
        if (data != null && data.size() > 0) {
            FavProductBean favProductBean = new FavProductBean();
            favProductBean.item = data;
            favProductBean.pageIndex = pageIndex;
            onLoadSuccess(100, favProductBean);
        } else {
            loadPage(100);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        LOG.debug("onResume called");
        // A reload with the filter reset happens when a reload was requested or when a filter
        // other than the all-filter is selected.
        if (forceReload || !isAllFilterSelected()) {
            selectedFilter = null;
            loadPage(100);
        }
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        if (!isAllFilterSelected()) {
            selectedFilter = null;
            loadPage(100);
        }
    }


    private void loadPage(final int action) {
        loadData(action, false);
    }


    /**
     * Skips everything once releaseAdapter has nulled the template. The loading view is shown only
     * when there is nothing on screen, so a refresh over an existing list keeps the list visible.
     * With force set, the adapter is cleared first, so the loading view always appears.
     */
    public void loadData(final int action, final boolean force) {
        LOG.debug("loadData called");

        if (null == template) {
            return;
        }

        forceReload = false;

        if (force && adapter != null) {
            adapter.clear();
        }

        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }

        // A refresh clears the cursor, so the request below asks for page 1. For example,
        // pageIndex "3" with action 101 requests page 3, while action 100 requests page 1.
        if (action == 100) {
            pageIndex = "";
        }

        GetFavProductRequest req = new GetFavProductRequest();
        req.setLimit(32);
        if (!TextUtils.isEmpty(pageIndex)) {
            req.setPage(PriceFormatUtil.parseInt(pageIndex));
        } else {
            req.setPage(1);
        }

        VapService.getAresServer().getCollectItems(req, new FavProductCallback(this, this, action));
    }

    @Override
    public void onAttached(Template template) {
        loadPage(101);
    }

    @Override
    public void bindView(Template template, View view, int position) {

        ProductInfo product = (ProductInfo) adapter.getItem(position);
        if (isEditMode()) {

            boolean checked = adapter.isSelected(product);

            if (checked)
                adapter.unselect(product);
            else
                adapter.select(product);

            View deleteIcon = view.findViewById(R.id.delete_icon);
            if (deleteIcon != null)
                deleteIcon.setSelected(!checked);

        } else {

            openProductDetail(product);
        }

    }


    @Override
    public boolean accept(Template template, View view, int position) {

        if (!isEditMode()) {

            ProductInfo product = (ProductInfo) adapter.getItem(position);
            adapter.setSelectMode(true);
            adapter.select(product);
            setEditMode(true);
        }

        return false;
    }


    /**
     * Skips the update once the template is released. Data is cast to FavProductBean, so callers
     * must pass that type, including onCacheLoaded.
     */
    final void onLoadSuccess(int action, Object data) {
        LOG.debug("onSuccess called");
        if (null == template) {
            return;
        }

        super.onRequestSuccess(action, data);

        FavProductBean favProductBean = (FavProductBean) data;

        List<ProductInfo> selectedItems = null;
        // A refresh remembers the current selection before clearing, so selections survive a
        // pull-to-refresh in edit mode. Each saved product is re-selected after the new items are
        // added.
        if (action == 100) {
            selectedItems = adapter.getSelectedItems();
            adapter.clear();
        }

        if (action == 100) {
            template.resetLoadState();
        } else {
            template.appendLoadState();
        }

        // The empty branch applies only when the adapter holds nothing and the response has no
        // items. On a refresh the adapter was just cleared, so only the response decides. On an
        // append with items already shown, this branch is never taken.
        if (getProductCount() == 0 && (favProductBean.item == null || favProductBean.item.size() == 0)) {
            // Example: filter groups holding 1 and 2 filters give a total of 3, which is more than
            // 1, so the no-filter layout appears instead of the empty-favourites message.
            if (getTotalFiltersCount() > 1) {
                showNoFilterInfo();
            } else {
                showEmptyFavorites();
            }
            selectedFilter = null;
        } else {
            noFilterInfoLayout.setVisibility(View.GONE);
            // 加入模板
            adapter.addItems(favProductBean.item);

            if (selectedItems != null) {
                for (ProductInfo product : selectedItems) {
                    adapter.select(product);
                }
            }
            adapter.notifyDataSetInvalidated();

            pageIndex = favProductBean.pageIndex;

            //找出下架商品,添加到soldoutProductsList
            addSoldoutProducts(adapter.getItems());
            LOG.debug("soldoutProductsList.size=" + soldoutProducts.size());

            // Load-more is turned off when the server cursor is "0_0" or the response carried no
            // item list; otherwise another page can be requested with the new cursor.
            if ("0_0".equals(pageIndex) || favProductBean.item == null) {
                template.setLoadMoreEnabled(false);
            } else {
                template.setLoadMoreEnabled(true);
            }

            loadingInfoView.setVisibility(View.GONE);
            template.getView().setVisibility(View.VISIBLE);

        }

    }

    /**
     * Takes a Status, so it overloads rather than overrides BaseFragment's onRequestFail(int,
     * NetError). The full-page error view appears only when the list is empty; otherwise a toast
     * reports the status and the list stays visible.
     */
    void onRequestFail(int action, Status status) {

        if (null == template) {
            return;
        }

        if (action == 100) {
            template.resetLoadState();
        } else {
            template.appendLoadState();
        }

        if (adapter == null || adapter.getCount() == 0) {
            showErrorState(status);
        } else {
            AppUtil.appDefaultToast(status);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves a new list holding the adapter's items rather than the list object the adapter
        // returned, then clears the cache when nothing is shown. This must happen before
        // releaseAdapter nulls the adapter.
        if (adapter != null) {
            List<ProductInfo> productList = adapter.getItems();
            if (productList != null && productList.size() > 0) {
                List<ProductInfo> datas1 = new ArrayList<>();
                datas1.addAll(productList);
                saveCache(datas1);
            } else {
                clearCache();
            }
        }

        if (toolbarPopup != null) {
            toolbarPopup.dismiss();
        }

        releaseAdapter();

        LOG.debug("BabyTabFragment onDestroyView");
    }


    /**
     * Sums the filters across all groups, counting a group with a null filter list as zero. It
     * returns 0 when filterGroups is null.
     */
    public int getTotalFiltersCount() {

        int totalFiltersCount = 0;

        if (filterGroups != null) {
            for (FilterGroup group : filterGroups) {
                totalFiltersCount += group.getFilters() != null ? group.getFilters().size() : 0;
            }
        }

        return totalFiltersCount;
    }

    public boolean isAllFilterSelected() {
        // No selected filter counts as the all-filter; otherwise the filter's name must equal the
        // literal "全部".
        return selectedFilter == null ? true : selectedFilter.getName().equals("全部");
    }

    private void showLoadingState() {
        noFilterInfoLayout.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        template.getView().setVisibility(View.GONE);
        loadingInfoView.showLoading();
    }

    private boolean isEditMode() {
        return this.editMode;
    }

    private void showNoFilterInfo() {
        loadingInfoView.setVisibility(View.GONE);
        noFilterInfoLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyFavorites() {
        noFilterInfoLayout.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        template.getView().setVisibility(View.GONE);
        loadingInfoView.showMessageWithImage("发现喜欢的商品就收藏起来", R.drawable.wdb_no_data);
    }

    private void showErrorState(final Status status) {
        noFilterInfoLayout.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        template.getView().setVisibility(View.GONE);
        loadingInfoView.showStatus(status);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in edit mode only leaves edit mode and consumes the event; otherwise the base class
        // decides, which by default returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isEditMode()) {
            setEditMode(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void openProductDetail(ProductInfo product) {
//统计
        StatEvent event = new StatEvent();
        // Example: itemID "123" is reported with type id "WD_shangpinshoucang_123", and the click
        // event carries product_id=123.
        String typeId = "WD_shangpinshoucang_" + product.itemID;
        event.setTypeId(typeId);
        StatReporter.report(event);
        HashMap<String, String> argus = new HashMap<>(1);
        argus.put("product_id", product.itemID);
        WDUT.commitClickEvent("WD_shangpinshoucang", argus);
//统计

        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("product_id", product.itemID);
        intent.putExtra("reqID", "FAVORITE");
        intent.putExtra("enter_from", "COLLECT");
        intent.putExtra("lastPath", "COLLECT;checkProduct.do");
        startActivity(intent);
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        // Any earlier popup is dismissed before a new one is built, so repeated calls leave only
        // one toolbar on screen. The content gets bottom padding equal to the toolbar height so
        // the last rows are not covered by it.
        if (editMode) {

            if (toolbarPopup != null) {
                toolbarPopup.dismiss();
            }

            toolbarPopup = new PopupWindow(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View toolbar = inflater.inflate(R.layout.wdb_fav_toolbar, null);
            toolbar.findViewById(R.id.deleteall).setOnClickListener(this);
            toolbar.findViewById(R.id.cancel).setOnClickListener(this);
            toolbarPopup.setContentView(toolbar);
            toolbarPopup.setAnimationStyle(R.style.wdb_AnimationFade);
            toolbarPopup.setWidth(AppUtil.getScreenWidth(getActivity()));
            toolbarPopup.setHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.wdb_toolbar_height));
            toolbarPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(android.R.color.transparent));
            toolbarPopup.showAtLocation(template.getView(), Gravity.BOTTOM, 0, 0);

            contentLayout.setPadding(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.wdb_toolbar_height));

            adapter.setSelectMode(true);

        } else {
            // Padding is reset only when a popup was created, because padding is only added when
            // the popup is shown.
            if (toolbarPopup != null) {
                toolbarPopup.dismiss();
                contentLayout.setPadding(0, 0, 0, 0);
            }

            if (adapter != null)
                adapter.setSelectMode(false);

        }

        // Both notifications are sent so rows are redrawn with or without the selection
        // indicators.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }

    }


    private void showDeleteConfirm() {
        int itemCount = adapter.getSelectedCount();
        // With nothing selected, only a toast is shown. The single dialog instance is created
        // lazily and reused, and it is not shown again while it is already on screen.
        if (itemCount == 0) {
            AppUtil.makeToast(getActivity(), "请先选中要删除的商品", Toast.LENGTH_SHORT).show();
        } else if (deleteDialog == null || !deleteDialog.isShowing()) {
            if (deleteDialog == null) {
                deleteDialog = new WhiteDialog(getActivity());
            }
            deleteDialog.setMessage("确定删除已选中的商品吗？该项操作不可恢复。");
            // A null left listener makes the cancel button only close the dialog.
            deleteDialog.setLeftButton(R.string.wdb_cancel, null);
            deleteDialog.setRightButton(R.string.wdb_delete, new DeleteConfirmListener(this));
            deleteDialog.show();
        }
    }

    /**
     * 删除确认
     */
    @Override
    public void onDeleteConfirmed() {
        ArrayList<ProductInfo> selectedProducts = (ArrayList<ProductInfo>) adapter.getSelectedItems();

        //取消商品收藏
        boolean result = cancelCollect(selectedProducts);
        // cancelCollect fails only when the adapter is gone. When the list becomes empty under the
        // all-filter, a running pull-to-refresh is restarted from page one; otherwise the empty
        // message is shown. Under another filter, the no-filter layout is shown instead.
        if (result) {
            if (getProductCount() == 0) {
                if (isAllFilterSelected()) {
                    //当页商品数为0时，判断是否正在下拉刷新
                    if (template != null && template.isRefreshing()) {
                        loadPage(100);
                    } else {
                        showEmptyFavorites();
                    }
                } else {
                    showNoFilterInfo();
                }
            }

            setEditMode(false);

            if (selectedProducts.size() > 0) {
                AppUtil.makeToast(getActivity(), "已成功删除所选中商品", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean cancelCollect(ArrayList<ProductInfo> selectedProducts) {
        // Removal is local and immediate: the cancel request is sent with a null callback, and the
        // items leave the soldout list and the adapter without waiting for its result.
        removeSoldoutProducts(selectedProducts);

        ArrayList<String> ids = new ArrayList<>(selectedProducts.size());
        for (ProductInfo productInfo : selectedProducts) {
            ids.add(productInfo.itemID);
        }
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
        param.productIds = ids;
        // Items leave the adapter once the cancel is sent, while an adapter still exists.
        CommodityCollectControlCenter.getInstance().cancelCollectItem(param, null);
        if (adapter != null) {
            adapter.removeItems(selectedProducts);
            return true;
        }
        return false;
    }


    @Override
    public void onRefresh(Template template) {
        loadPage(100);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.deleteall) {

            showDeleteConfirm();

        } else if (id == R.id.cancel) {

            setEditMode(false);

        }

    }


    private void releaseAdapter() {
        if (adapter != null) {

            // Nulling the template here is what makes loadData, onLoadSuccess and onRequestFail
            // return early for responses that arrive after the view is gone. Both fields are
            // nulled only when an adapter exists.
            template.setAdapter((TemplateAdapter) null);

            adapter = null;
            template = null;
        }
    }

    public int getProductCount() {
        return (adapter == null) ? 0 : adapter.getCount();
    }

    private void addSoldoutProducts(List<ProductInfo> productList) {
        if (productList == null || productList.size() == 0) {
            return;
        }

        for (ProductInfo product : productList) {
            // Only products reporting isDown are tracked, and contains stops the same product from
            // being added twice across pages.
            if (product.isDown() && !soldoutProducts.contains(product)) {
                LOG.debug("add to soldoutProductsList, id=" + product.itemID);
                soldoutProducts.add(product);
            }
        }
    }

    private void removeSoldoutProducts(List<ProductInfo> selectedProducts) {
        if (selectedProducts == null || selectedProducts.size() == 0) {
            return;
        }

        for (ProductInfo product : selectedProducts) {
            if (soldoutProducts.contains(product)) {
                LOG.debug("delete from soldoutProductsList, id=" + product.itemID);
                soldoutProducts.remove(product);
            }
        }
    }


    @Override
    public void onRetry() {
        loadPage(100);
    }
}
