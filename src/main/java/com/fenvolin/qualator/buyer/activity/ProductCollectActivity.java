/*
 * Shows a paged list of collected products and lets the user remove them, either by selecting
 * several in an edit mode or by clearing the invalid ones in bulk. ProductCollectPresenter does
 * the loading and deleting, and reports back through onProductsLoaded, onLoadError, onLoadComplete
 * and onCancelResult, where action 100 means the first page and 101 the next one. The list's pull
 * mode acts as the "more pages" state: onLoadComplete sets it to DISABLED, and refreshFooters then
 * adds the footers. Each handler reaches the adapter by unwrapping the HeaderViewListAdapter that
 * the list view returns. Messages on the "goods_collect" route either reload the list or remove
 * items by id.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ProductCollectAdapter;
import com.fenvolin.qualator.buyer.event.CollectEvent;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.fenvolin.qualator.buyer.mvp.view.ProductCollectView;
import com.fenvolin.qualator.buyer.mvp.presenter.ProductCollectPresenter;
import com.fenvolin.qualator.buyer.ut.CollectUt;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.ListScrollDistanceCalculator;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for button taps, row clicks, scroll distance, retry on the loading
 * view and pull-to-load, and as the view the presenter reports to.
 */
@NavAuth
public class ProductCollectActivity extends BaseMVPActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ProductCollectView, ListScrollDistanceCalculator.OnScrollDistanceListener, LoadingInfoView.RefreshListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Its pull mode is PULL_FROM_END while further pages may follow and DISABLED once
     * onLoadComplete has run; refreshFooters reads it to decide whether footers belong.
     */
    protected PullAndAutoLoadListView listView;
    protected ImageView refreshButton;
    protected LoadingInfoView loadingView;
    protected ViewGroup countBar;
    protected WDToolbar toolbar;
    /**
     * Inflated once in addFooters and reused afterwards; it stays null until the list first has an
     * item with status 2 while in normal mode.
     */
    protected ViewGroup clearFooter;
    protected TextView noMoreFooter;
    /**
     * Set on the first toolbar menu click and null before then, which is why exitEditMode checks
     * it before resetting the label.
     */
    private TextView menuTextView;

    @Override
    public MvpPresenter createPresenter() {
        // Going through the public createCollectPresenter lets a subclass supply a different
        // presenter.
        return createCollectPresenter();
    }

    public ProductCollectActivity() {
        // Registers at construction, before onCreate, so that onCommodityCollectEvent receives
        // "goods_collect" messages until onDestroy unregisters it.
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_product_collect);
        initViews();
        loadData();
    }

    private void initViews() {
        listView = (PullAndAutoLoadListView) findViewById(R.id.listview_products);
        refreshButton = (ImageView) findViewById(R.id.wdb_refresh_btn);
        loadingView = (LoadingInfoView) findViewById(R.id.loading);
        countBar = (ViewGroup) findViewById(R.id.ll_count);
        toolbar = (WDToolbar) findViewById(R.id.titlebar);

        listView.setAdapter(new ProductCollectAdapter(listView.getRefreshableView()));
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(new ListScrollDistanceCalculator(this));
        listView.setOnItemClickListener(this);
        // Only pulling at the end of the list starts a load, and that load is handled by
        // onRefresh(PullToRefreshBase) as a next-page request.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        loadingView.setRefreshListener(this);
        refreshButton.setOnClickListener(this);
        countBar.findViewById(R.id.btn_delete).setOnClickListener(this);
        toolbar.setCallback(new WDToolbar.Callback() {
            @Override
            public void onMenuTextClick(View view) {
                TextView tv = (TextView) view;
                // Kept so that exits from edit mode that don't come from the menu (the back key,
                // an emptied list) can reset the label.
                menuTextView = tv;

                // The label text itself holds the state: "编辑" showing means the list is in normal
                // mode, so a click switches to edit mode and relabels the menu "完成".
                if (TextUtils.equals(tv.getText().toString(), "编辑")) {
                    tv.setText("完成");
                    enterEditMode();
                    WDUT.commitClickEvent("collect_item_edit");
                } else {
                    tv.setText("编辑");
                    exitEditMode();
                    WDUT.commitClickEvent("collect_item_edit_done");
                }
            }

            @Override
            public void onMenuDrawableClick(View view) {

            }
        });
    }

    public ProductCollectPresenter createCollectPresenter(){
        return new ProductCollectPresenter();
    }

    protected void loadData() {
        // Asks for the first page only when the presenter's refreshing flag is already set;
        // otherwise this call starts no load.
        if (getPresenter() != null && ((ProductCollectPresenter) getPresenter()).refreshing) {
            ((ProductCollectPresenter) getPresenter()).loadPage(100);
        }
    }

    @Override
    public void showLoading() {
        loadingView.showLoading();
    }

    @Override
    public void onProductsLoaded(int action, FavProductBean bean) {
        // Stops the pull indicator for both first-page and next-page results.
        listView.onRefreshComplete();

        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // 100 reloads from the first page
        if (action == 100) {
            adapter.clearItems();
            // A previous onLoadComplete may have set the mode to DISABLED, so a reload turns
            // paging back on; refreshFooters then only removes the old footers, because the mode
            // is no longer DISABLED.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            refreshFooters();
        }
        adapter.addItems(bean.item);
        // The loading view is hidden once there is anything to show; when nothing is shown it
        // stays visible, and onLoadComplete switches it to the empty view.
        if (adapter.getCount() != 0 || (bean.item != null && !bean.item.isEmpty())) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(int action, ThorException e) {
        listView.onRefreshComplete();
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // With nothing on screen the failure takes over the loading view; with items already
        // listed they stay, and only a toast reports the error.
        if (adapter.getCount() == 0) {
            loadingView.showError(1, e);
        } else {
            ToastManager.appDefaultToast(ProductCollectActivity.this, e);
        }
    }

    @Override
    public void onCancelResult(ArrayList<ProductInfo> sucProducts, CollectCommodityRecordBean resultInfo, int type) {
        // Code -1 means failure and nothing is removed. Any other result removes the items, but
        // the success toast appears only for a null result or code 0. Type 1 comes from
        // deleteSelected and type 2 from the clear-invalid dialog.
        if (resultInfo != null && resultInfo.code == -1) {
            ToastManager.appDefaultToast(ProductCollectActivity.this, (type == 1 ? "取消收藏失败" : "清除失效商品失败"));
        } else {
            if (resultInfo == null || resultInfo.code == 0) {
                ToastManager.appDefaultToast(ProductCollectActivity.this, (type == 1 ? "取消收藏成功" : "已清除失效商品"));
            }

            ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            adapter.removeItems(sucProducts);

            // Removal shifts the row positions, so the old checked positions would point at
            // different items; they are cleared and the count is reset to 0.
            listView.getRefreshableView().clearChoices();
            updateSelectionCount(0);
            if (adapter.getCount() == 0) {
                exitEditMode();
                showEmptyView();
            } else {
                ArrayList<ProductInfo> invalids = adapter.getInvalidItems();
                // Once no invalid items remain, the clear footer is taken off the list because it
                // has nothing left to clear.
                if (invalids == null || invalids.isEmpty()) {
                    listView.getRefreshableView().removeFooterView(clearFooter);
                }
            }
        }
    }

    @Override
    public void onError(ThorException e) {
        ToastManager.appDefaultToast(ProductCollectActivity.this, e);
    }

    @Override
    public void onLoadComplete() {
        // DISABLED marks that no further page follows, and refreshFooters needs this mode to add
        // the footers.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshFooters();
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void addFooters() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // The clear footer is offered only in normal mode and only when some item has status 2; in
        // edit mode just the "no more" footer is added.
        if (adapter.hasItemWithStatus2() && ProductCollectAdapter.Mode.NORMAL == getEditMode()) {
            if (clearFooter == null) {
                clearFooter = (ViewGroup) LayoutInflater.from(ProductCollectActivity.this).inflate(R.layout.view_clear_collect, null);
                clearFooter.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClearDialog();
                    }
                });
            }
            // Passing false makes the footer unselectable, so it can't take a checked state in
            // edit mode; it is added before the "no more" footer, so it sits above it.
            listView.addFooterView(clearFooter, null, false);
        }
        if (noMoreFooter == null) {
            noMoreFooter = (TextView) LayoutInflater.from(this).inflate(R.layout.view_no_more_data_footview, null);
            noMoreFooter.setText(getString(R.string.no_data));
        }
        listView.addFooterView(noMoreFooter, null, false);
    }

    private void showClearDialog() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // The invalid items are captured when the dialog opens, and the delete confirmed later
        // acts on this list.
        final ArrayList<ProductInfo> items = adapter.getInvalidItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        CommonDialog.newInstance().
                isShowLeftButton(true).
                setLeftButtonTextById(ProductCollectActivity.this, R.string.wdb_cancel).
                setBodyText("确任清除失效商品吗?").
                setCommonButtonTextById(ProductCollectActivity.this, R.string.wdb_delete).
                setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDelete(items, 2);
                    }
                }).showDialog(ProductCollectActivity.this);
        WDUT.commitClickEvent("collect_item_qingkong");
    }

    private void removeFooters() {
        if (noMoreFooter != null) {
            listView.getRefreshableView().removeFooterView(noMoreFooter);
        }
        // Both footers are removed before any re-adding, so calling refreshFooters again never
        // stacks duplicates.
        listView.getRefreshableView().removeFooterView(clearFooter);
    }

    private void showEmptyView() {
        Bundle bundle = new Bundle();
        // These keys configure what showNoData displays: an image, a message and a button label.
        bundle.putString("fromPlace", "BabyTabsFragment");
        bundle.putInt("drawableId", R.drawable.wdb_collect_nodata);
        bundle.putString("message", getString(R.string.wdb_collect_commodity_nodata));
        bundle.putString("buttontext", getString(R.string.wdb_go_home));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData(ProductCollectActivity.this, bundle);
    }

    @Override
    public void onRefresh() {
        ((ProductCollectPresenter) getPresenter()).refreshing = true;
        ((ProductCollectPresenter) getPresenter()).loadPage(100);
    }

    /**
     * 当ListView被点击时触发此方法
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        if (ProductCollectAdapter.Mode.NORMAL == adapter.getMode()) {
            // Positions count the header rows, so the header count is subtracted to get the
            // adapter index; for example, with one header, position 3 opens item 2.
            ProductInfo info = adapter.getItem(position - listView.getHeaderViewsCount());
            openProductDetail(info);
        } else {
            CheckBox check = (CheckBox) view.findViewById(R.id.checkbox);
            if (check != null) {
                // In multiple-choice mode ListView has already toggled the row's checked state
                // when this listener runs, so the checkbox copies that state rather than toggling
                // itself.
                check.setChecked(listView.getRefreshableView().isItemChecked(position));
            }
            updateSelectionCount(listView.getRefreshableView().getCheckedItemCount());
        }
    }

    private void openProductDetail(ProductInfo info) {
        if (info == null) {
            return;
        }

        // Items that are down, deleted or prevented are not opened, and no click event is logged
        // for them.
        if (info.isDown() || info.isItemDelete() || info.isPrevent()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("product_id", info.itemID);
        WDBRoute.goodsDetail(this, params);

        HashMap<String, String> utMap = new HashMap<>(2);
        utMap.put("itemId", info.itemID);
        utMap.put("itemStatus", CollectUt.getItemStatus(info));
        WDUT.commitClickEvent("collect_item_item", utMap);
    }

    @Override
    public void onScrolled(AbsListView view, int dy, int totalDy, ListScrollDistanceCalculator.ScrollOri scrollOri) {
        View child = view.getChildAt(0);
        // This estimates the scroll offset by assuming every row has the first child's height. For
        // example, with first position 5, a height of 200 and a top of -50, the offset is 50 +
        // 1000 = 1050.
        int firstVisibleItem = -child.getTop() + view.getFirstVisiblePosition() * child.getHeight();
        // The back-to-top button appears once the offset reaches one screen height and hides again
        // below it.
        if (firstVisibleItem >= AppUtil.getScreenHeight(this)) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStopped(ListScrollDistanceCalculator.ScrollOri scrollOri) {

    }

    private ProductCollectAdapter.Mode getEditMode() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        return adapter.getMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wdb_refresh_btn:
                // Jumps to the first row and hides the button at once, rather than waiting for the
                // next scroll callback.
                listView.setSelection(0);
                refreshButton.setVisibility(View.GONE);
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
        }
    }

    private void exitEditMode() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        adapter.setMode(ProductCollectAdapter.Mode.NORMAL);
        // Choices are cleared before the choice mode is set to none, so no checked positions carry
        // over into the next edit session.
        listView.getRefreshableView().clearChoices();
        listView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);

        countBar.setVisibility(View.GONE);
        if (menuTextView != null) {
            menuTextView.setText("编辑");
        }

        // The adapter is back in normal mode, so on the last page this can add the clear footer
        // again.
        refreshFooters();
    }

    private void enterEditMode() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Multiple-choice mode lets ListView track the checked rows that deleteSelected later
        // reads.
        adapter.setMode(ProductCollectAdapter.Mode.EDIT);
        listView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setSelection(0);

        countBar.setVisibility(View.VISIBLE);
        updateSelectionCount(0);

        // Removes the clear footer while editing; addFooters re-adds it only in normal mode.
        refreshFooters();
    }

    private void updateSelectionCount(int count) {
        TextView countView = (TextView) findViewById(R.id.text_count);
        // Shows the count in red through an HTML font tag; for example, 2 renders as "已选择2件商品"
        // with the 2 coloured.
        String html = "已选择<font color='#FE5A4C'>" + count + "</font>件商品";
        countView.setText(Html.fromHtml(html));
        // The delete button is enabled only when at least one row is checked.
        countBar.findViewById(R.id.btn_delete).setEnabled(count > 0);
    }

    private void refreshFooters() {
        removeFooters();
        // Footers appear only after the last page is loaded; while paging is still on, they stay
        // removed.
        if (PullToRefreshBase.Mode.DISABLED == listView.getMode()) {
            addFooters();
        }
    }

    private void deleteSelected() {
        SparseBooleanArray selectArray = listView.getRefreshableView().getCheckedItemPositions();
        // A SparseBooleanArray of checked positions can keep entries for rows that were unchecked
        // again, so the filtered list below is checked for emptiness as well.
        if (selectArray == null || selectArray.size() < 1) {
            ToastManager.appDefaultToast(ProductCollectActivity.this, "请先选中要删除的商品");
            return;
        }
        final ArrayList<ProductInfo> selections = new ArrayList<>(selectArray.size());
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // For example, checked positions 1 and 3 select adapter items 0 and 2.
        for (int i = 0, c = adapter.getCount(); i < c; ++i) {
            // checked positions of the list view are shifted by one header row
            if (selectArray.get(i + 1)) {
                selections.add(adapter.getItem(i));
            }
        }

        if (selections.isEmpty()) {
            ToastManager.appDefaultToast(ProductCollectActivity.this, "请先选中要删除的商品");
            return;
        }

        CommonDialog.newInstance().
                isShowLeftButton(true).
                setLeftButtonTextById(ProductCollectActivity.this, R.string.wdb_cancel).
                setBodyText("确定删除已选中的商品吗？该项操作不可恢复。").
                setCommonButtonTextById(ProductCollectActivity.this, R.string.wdb_delete).
                setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDelete(selections, 1);
                    }
                }).showDialog(ProductCollectActivity.this);
        WDUT.commitClickEvent("collect_item_edit_delete");
    }

    /**
     * Hands the items to the presenter with the type the caller passes: 1 for selected items, 2
     * for invalid ones. An empty or null list sends no request.
     */
    private void requestDelete(ArrayList<ProductInfo> selections, int type) {
        if (selections == null || selections.isEmpty()) {
            return;
        }

        ((ProductCollectPresenter) getPresenter()).deleteItems(type, selections);
    }

    @Override
    public void removeItems(List<String> items) {
        // This is called from "goods_collect" messages with item ids. A list that is already empty
        // is left alone, so it doesn't redraw the empty view.
        if (items == null || items.size() == 0) {
            return;
        }

        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        if (adapter.getCount() == 0) {
            return;
        }

        adapter.removeItemsById(items);
        // Removing the last item leaves nothing to show, so the empty view replaces the list.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            showEmptyView();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode a back press only leaves edit mode and is consumed; otherwise the activity
        // handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ProductCollectAdapter.Mode.EDIT == getEditMode()) {
            exitEditMode();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 101 loads the next page
        ((ProductCollectPresenter) getPresenter()).loadPage(101);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in the constructor, so no message reaches this activity
        // after it is destroyed.
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    @WDSubscribe(route = "goods_collect")
    public void onCommodityCollectEvent(WDMessage message) {
        Log.e("collect", "event_goods_collect");
        // The message value is cast straight to CollectEvent, so any message on this route must
        // carry one.
        CollectEvent collectEvent = (CollectEvent) message.getValue();

        // A refresh request reloads from the first page; otherwise only the listed ids are removed
        // from what is shown.
        if (collectEvent.refresh) {
            ((ProductCollectPresenter) getPresenter()).loadPage(100);
        } else {
            removeItems(collectEvent.itemIds);
        }
    }

}
