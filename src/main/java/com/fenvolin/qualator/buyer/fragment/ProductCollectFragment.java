/*
 * Shows the user's favourited products in a pull-to-load list, with a normal browsing mode and an
 * edit mode for multi-selecting and deleting entries. Loading and removal go through
 * ProductCollectPresenter, which reports back through the ProductCollectView callbacks, and those
 * update the adapter, the footers and the loading view. Nearly every method reaches the
 * ProductCollectAdapter by unwrapping the list's HeaderViewListAdapter, and the adapter's mode
 * decides click, scroll and footer behaviour. The presenter's loader manager is attached in
 * onStart and detached in onStop. Scrolling hides or reveals the category bar and shows a
 * back-to-top button after one screen height.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.MineCollectActivity;
import com.fenvolin.qualator.buyer.adapter.ProductCollectAdapter;
import com.fenvolin.qualator.buyer.dialog.CommonDialog;
import com.fenvolin.qualator.buyer.router.FeedEventTracker;
import com.fenvolin.qualator.buyer.fragment.base.ViewPagerFragment;
import com.fenvolin.qualator.buyer.helper.CategoryResolver;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.fenvolin.qualator.buyer.mvp.presenter.ProductCollectPresenter;
import com.fenvolin.qualator.buyer.mvp.view.ProductCollectView;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.widget.ListScrollDistanceCalculator;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏商品页面
 */
public class ProductCollectFragment extends ViewPagerFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ProductCollectView, LoadingInfoView.OnReloadListener,
        ListScrollDistanceCalculator.OnScrollDistanceListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Shows the loading, error and empty states; it is hidden once data arrives and shown again
     * for the empty state.
     */
    protected LoadingInfoView loadingView;
    /**
     * Back-to-top button; shown by onScrolled once the list has scrolled at least one screen
     * height.
     */
    protected ImageView refreshButton;
    protected PullAndAutoLoadListView listView;
    /**
     * Edit-mode bar holding the selected count and the delete button; visible only in edit mode.
     */
    protected ViewGroup countLayout;
    /**
     * Category bar with the total count and the edit button. Its tag holds the last visibility set
     * by toggleCategory.
     */
    protected ViewGroup categoryLayout;
    protected ViewGroup titleBar;
    /**
     * Footer offering to clear invalid items. It is inflated lazily on first need and reused
     * afterwards.
     */
    protected ViewGroup clearFooter;
    /**
     * Footer shown in edit mode once no more data remains. It is inflated lazily and reused.
     */
    protected TextView noDataFooter;

    static {
        // Never executes; only keeps a reference to Predicate in this class.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    /**
     * Separate from providePresenter so the concrete presenter type is available without a cast.
     */
    public ProductCollectPresenter createPresenter() {
        return new ProductCollectPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own root layout parameters are not applied; the container
        // supplies them when the view is attached.
        return inflater.inflate(R.layout.wdb_fragment_product_collect, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.listview_products);
        refreshButton = view.findViewById(R.id.wdb_refresh_btn);
        loadingView = view.findViewById(R.id.loading);
        categoryLayout = view.findViewById(R.id.ll_category);
        countLayout = view.findViewById(R.id.ll_count);
        titleBar = view.findViewById(R.id.rl_titlebar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is given the inner ListView, not the pull-to-refresh wrapper.
        ProductCollectAdapter adapter = new ProductCollectAdapter(listView.getRefreshableView());

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(new ListScrollDistanceCalculator(this));
        listView.setOnItemClickListener(this);
        // Only pulling up at the end of the list triggers onRefresh, which loads more with type
        // 101. onNoMoreData later disables pulling, and a type 100 success restores this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        loadingView.setOnReloadListener(this);
        refreshButton.setOnClickListener(this);
        categoryLayout.findViewById(R.id.btn_edit).setOnClickListener(this);
        titleBar.findViewById(R.id.btn_finish).setOnClickListener(this);
        countLayout.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    @Override
    protected void onFragmentVisible() {
        // Loads only when the presenter's needRefresh flag is set, so showing the page again does
        // not reload it every time.
        if (getPresenter() != null && ((ProductCollectPresenter) getPresenter()).needRefresh) {
            ((ProductCollectPresenter) getPresenter()).loadData(100);
        }
    }

    @Override
    public void onStart() {
        // Pairs with detachLoaderManager in onStop, so the presenter holds the loader manager only
        // while the fragment is started.
        super.onStart();
        ((ProductCollectPresenter) getPresenter()).attachLoaderManager(getLoaderManager());
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ProductCollectPresenter) getPresenter()).detachLoaderManager(getLoaderManager());
    }

    @Override
    public void showLoading() {
        loadingView.showLoading();
    }

    @Override
    public void onLoadSuccess(int updateType, FavProductBean favProductBean) {
        listView.onRefreshComplete();
        // The list wraps the adapter in a HeaderViewListAdapter because it has header and footer
        // views, so the wrapped adapter must be unwrapped before use.
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Type 100 is handled as a full reload: old items, both footers and a disabled pull mode
        // are reset before the new page is added. Any other type appends.
        if (updateType == 100) {
            adapter.clearItems();
            removeFooters();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        adapter.addItems(favProductBean.item);

        // If the list is still empty and this page brought nothing, the method returns early, so
        // the loading view and category bar are left untouched.
        if (adapter.getCount() == 0 && (favProductBean.item == null || favProductBean.item.isEmpty())) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        // The category bar stays hidden while in edit mode, where the edit bar takes its place.
        categoryLayout.setVisibility(ProductCollectAdapter.Mode.NORMAL == this.getMode() ? View.VISIBLE : View.GONE);

        TextView countText = categoryLayout.findViewById(R.id.text_all_num);
        countText.setText(getString(R.string.wdb_all_collect_products, favProductBean.collectItemCount));
    }

    @Override
    public void onLoadFailed(int action, Status status) {
        listView.onRefreshComplete();
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // A full error page appears only when nothing is listed; otherwise a toast reports the
        // failure and the loaded items stay visible.
        if (adapter.getCount() == 0) {
            showError(status);
        } else {
            AppUtil.appDefaultToast(status);
        }
    }

    @Override
    public void onRemoveSuccess(ArrayList<ProductInfo> infos, CollectCommodityRecordBean record, int action) {
        // A code of -1 means failure: a toast shows and nothing is removed locally. A null record
        // or code 0 shows a success toast. Any other code shows no toast but still removes the
        // items. Action 1 is worded as un-favouriting and any other action as clearing invalid
        // items.
        if (record != null && record.code == -1) {
            AppUtil.makeToast(getActivity(), action == 1 ? "取消收藏失败" : "清除失效商品失败", Toast.LENGTH_SHORT).show();
            return;
        } else if (record == null || record.code == 0) {
            AppUtil.makeToast(getActivity(), action == 1 ? "取消收藏成功" : "已清除失效商品", Toast.LENGTH_SHORT).show();
        }

        // The category bar is made visible again after action 2.
        if (action == 2) {
            categoryLayout.setVisibility(View.VISIBLE);
        }

        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();
        adapter.removeItems(infos);

        // Positions change once rows are removed, so the old checked positions are cleared and the
        // selected count is reset to 0.
        listView.getRefreshableView().clearChoices();

        updateSelectedCount(0);
        if (adapter.getCount() == 0) {
            exitEditMode();
            showEmptyView();
        } else {
            ArrayList<ProductInfo> infoList = adapter.getInvalidItems();
            // When no invalid items remain, the clear footer and the adapter's invalid placeholder
            // are removed as well.
            if (infoList == null || infoList.isEmpty()) {
                listView.getRefreshableView().removeFooterView(clearFooter);
                adapter.removeInvalidPlaceholder();
            }
        }
    }

    @Override
    public void onRemoveFailed(Status status) {
        AppUtil.appDefaultToast(status);
    }

    @Override
    public void onNoMoreData() {
        // Pulling is disabled first, because resetFooter checks for DISABLED to decide whether
        // footers belong on the list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        updateFooter();

        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // An empty result at the end of paging shows the empty page; otherwise a toast says there
        // is nothing more to load.
        if (adapter.getCount() == 0) {
            showEmptyView();
        } else {
            AppUtil.makeToast(getActivity(), R.string.wdb_no_more_collected_goods, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新Footer
     */
    private void updateFooter() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();

        // Edit mode always gets the no-data footer. In normal mode the clear footer is added only
        // when the adapter holds invalid items. Footers are added as non-selectable.
        if (ProductCollectAdapter.Mode.EDIT == getMode()) {
            if (noDataFooter == null) {
                noDataFooter = (TextView) LayoutInflater.from(getContext()).
                        inflate(R.layout.view_no_more_data_footview, null);
                noDataFooter.setText(getString(R.string.no_data));
            }
            listView.addFooterView(noDataFooter, null, false);
        } else if (!adapter.getInvalidItems().isEmpty()) {
            if (clearFooter == null) {
                clearFooter = (ViewGroup) LayoutInflater.from(getContext()).
                        inflate(R.layout.view_clear_collect, null);
                clearFooter.findViewById(R.id.btn_clear).setOnClickListener(new ClearButtonClickListener(this));
            }
            listView.addFooterView(clearFooter, null, false);
        }
    }

    /**
     * 显示清除失效商品确认对话框
     */
    final void showClearInvalidDialog() {
        // Returns without showing a dialog when there are no invalid items. Otherwise the dialog
        // callback receives this fragment and the list of invalid items.
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();
        ArrayList<ProductInfo> productInfos = adapter.getInvalidItems();
        if (productInfos == null || productInfos.isEmpty()) {
            return;
        }
        CommonDialog.newBuilder().setCancelable(true).setNegativeButton(this.getActivity(), R.string.wdb_cancel).setMessage("确任清除失效商品吗?").setPositiveButton(this.getActivity(), R.string.wdb_delete).setListener(new ClearInvalidCallback(this, productInfos)).show(this.getActivity());
        HashMap<String, String> map = new HashMap<>(1);
        map.put("shu", String.valueOf(productInfos.size()));
        // Logs the click event together with the number of invalid items, under the key "shu".
        WDUT.commitClickEvent("WD_scitem_qingkong", map);
    }

    /**
     * 移除所有Footer
     */
    private void removeFooters() {
        // The no-data footer is removed only if it was ever inflated.
        if (noDataFooter != null) {
            listView.getRefreshableView().removeFooterView(noDataFooter);
        }
        listView.getRefreshableView().removeFooterView(clearFooter);
    }

    /**
     * 展示错误页面
     */
    private void showError(Status status) {
        loadingView.showErrorStatus(1, status);
    }

    /**
     * 展示空页面
     */
    private void showEmptyView() {
        // The bundle keys set the empty page's image, message and button text for LoadingInfoView.
        Bundle bundle = new Bundle();
        bundle.putString("fromPlace", "BabyTabsFragment");
        bundle.putInt("drawableId", R.drawable.wdb_collect_nodata);
        bundle.putString("message", getString(R.string.wdb_collect_commodity_nodata));
        bundle.putString("buttontext", getString(R.string.wdb_go_home));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoDataFromBundle(getActivity(), bundle);
    }

    @Override
    public void onReload() {
        ((ProductCollectPresenter) getPresenter()).needRefresh = true;
        ((ProductCollectPresenter) getPresenter()).loadData(100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();

        // In normal mode the click is tracked as a product open. The header offset turns the list
        // position into an adapter index: with one header, position 3 is item 2.
        if (ProductCollectAdapter.Mode.NORMAL == adapter.getMode()) {
            trackItemClick(adapter.getItem(position - listView.getHeaderViewsCount()));
        } else {
            // In edit mode the ListView has already toggled the row's checked state before calling
            // this listener. The checkbox is set to match that state, and the count is read back
            // from the list.
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            if (checkBox != null) {
                checkBox.setChecked(listView.getRefreshableView().isItemChecked(position));
            }
            int selectedCount = listView.getRefreshableView().getCheckedItemCount();
            updateSelectedCount(selectedCount);
        }
    }

    private void trackItemClick(ProductInfo info) {
        // Only products that are not down, not deleted and not flagged by isPrevent are opened and
        // logged; other clicks are ignored.
        if (info != null && !info.isDown() && !info.isItemDelete() && !info.isPrevent()) {
            Map<String, String> map = new HashMap<>();
            map.put("product_id", info.itemID);
            map.put("reqID", "FAVORITE");
            map.put("enter_from", "COLLECT");
            FeedEventTracker.openProduct(getContext(), map);

            HashMap<String, String> utMap = new HashMap<>(2);
            utMap.put("itemId", info.itemID);
            // The item's category comes from CategoryResolver and is sent with the item id in the
            // click event.
            utMap.put("itemLei", CategoryResolver.resolve(info));
            WDUT.commitClickEvent("WD_scitem_item", utMap);
        }
    }

    @Override
    public void onScrolled(AbsListView view, int position, int dy, ListScrollDistanceCalculator.ScrollOri ori) {
        // Scroll distance is estimated by assuming every row matches the first visible row's
        // height. For example, a 300 px row at first position 4 with a top of -120 gives 300 × 4 +
        // 120 = 1320 px. On a 1920 px screen that hides the button.
        View firstVisibleItemView = view.getChildAt(0);
        int top = -firstVisibleItemView.getTop();
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int scrollHeight = firstVisibleItemView.getHeight() * firstVisiblePosition + top;

        if (scrollHeight >= AppUtil.getScreenHeight(getContext())) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }

        // A single scroll step must cover at least a twelfth of the screen to toggle the category
        // bar, which is 160 px on a 1920 px screen. Edit mode leaves the bar alone.
        if (Math.abs(dy) >= AppUtil.getScreenHeight(this.getContext()) / 12
                && ProductCollectAdapter.Mode.EDIT != this.getMode()) {
            if (ListScrollDistanceCalculator.ScrollOri.SCROLL_DOWN.equals(ori)) {
                this.toggleCategory(true);
            } else if (ListScrollDistanceCalculator.ScrollOri.SCROLL_UP.equals(ori)) {
                this.toggleCategory(false);
            }
        }
    }

    @Override
    public void onScrollStopped(ListScrollDistanceCalculator.ScrollOri ori) {
        // A null direction means no direction was recorded, so the bar keeps its current state.
        if (ori != null) {
            if (ListScrollDistanceCalculator.ScrollOri.SCROLL_DOWN.equals(ori)) {
                this.toggleCategory(true);
            } else if (ListScrollDistanceCalculator.ScrollOri.SCROLL_UP.equals(ori)) {
                this.toggleCategory(false);
            }
        }
    }

    private void toggleCategory(boolean visible) {
        // A missing tag counts as visible, so the first call that asks to show the bar does
        // nothing.
        boolean isVisible = true;

        Object tag = categoryLayout.getTag();
        if (tag != null) {
            isVisible = (Boolean) tag;
        }

        if (isVisible == visible) {
            return;
        }
        // The tag is stored before animating, so repeated scroll events asking for the same state
        // return early.
        categoryLayout.setTag(visible);

        Animation animation = AnimationUtils.loadAnimation(this.getActivity(), visible ?
                R.anim.push_down_in : R.anim.push_down_out);
        animation.setAnimationListener(new CategoryAnimationListener(this));

        // Any running animation is cleared so the new one starts from a known state.
        categoryLayout.clearAnimation();
        categoryLayout.startAnimation(animation);
        // The cast assumes the list sits inside a FrameLayout. The top margin keeps the list below
        // the bar while the bar is shown and drops to 0 when it is hidden.
        FrameLayout.LayoutParams maginParams = (FrameLayout.LayoutParams)listView.getLayoutParams();
        if(visible){
            maginParams.topMargin = getResources().getDimensionPixelSize(R.dimen.wdb_collect_category_min_height);
        }else{
            maginParams.topMargin = 0;
        }
        listView.setLayoutParams(maginParams);
    }

    private ProductCollectAdapter.Mode getMode() {
        return ((ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter()).getMode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                this.enterEditMode();
                WDUT.commitClickEvent("WD_scitem_bianji");
                break;
            case R.id.btn_finish:
                this.exitEditMode();
                WDUT.commitClickEvent("WD_scitem_bianji_wancheng");
                break;
            case R.id.wdb_refresh_btn:
                // Jumps straight to the first row without animating, then hides the button until
                // the next scroll past one screen.
                listView.setSelection(0);
                refreshButton.setVisibility(View.GONE);
                break;
            case R.id.btn_delete:
                this.deleteSelected();
                break;
            default:
                break;
        }
    }

    private void exitEditMode() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();
        adapter.setMode(ProductCollectAdapter.Mode.NORMAL);
        // Choices are cleared while multi-choice is still active, then choice mode is switched off
        // so normal clicks do not check rows.
        listView.getRefreshableView().clearChoices();
        listView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        countLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.VISIBLE);

        titleBar.setVisibility(View.GONE);
        // The cast assumes the host is a MineCollectActivity; the null check covers a fragment
        // that is no longer attached.
        MineCollectActivity activity = (MineCollectActivity) getActivity();
        if (activity != null) {
            activity.applyIntentParams();
        }
        // Footers depend on the mode, so they are rebuilt after the mode changes.
        resetFooter();
    }

    private void updateSelectedCount(int selectedCount) {
        ((TextView) getView().findViewById(R.id.text_count)).setText
                (Html.fromHtml("已选择<font color='#FE5A4C'>" + selectedCount + "</font>件商品"));
        // Delete is enabled only while at least one item is selected.
        countLayout.findViewById(R.id.btn_delete).setEnabled(selectedCount > 0);
    }

    private void enterEditMode() {
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();
        adapter.setMode(ProductCollectAdapter.Mode.EDIT);
        listView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The list is scrolled back to the top when edit mode starts.
        listView.setSelection(0);
        countLayout.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        MineCollectActivity activity = (MineCollectActivity) getActivity();
        if (activity != null) {
            activity.hideTitlebar();
        }
        updateSelectedCount(0);
        resetFooter();
    }

    private void resetFooter() {
        removeFooters();
        // Footers are re-added only when paging is finished, which onNoMoreData marks by disabling
        // the pull mode.
        if (listView.getMode() == PullToRefreshBase.Mode.DISABLED) {
            updateFooter();
        }
    }

    private void deleteSelected() {
        SparseBooleanArray checkedPositions = listView.getRefreshableView().getCheckedItemPositions();
        // The checked-position array can also keep entries that are false. The loop below
        // therefore collects only true entries, and the second empty check covers a selection
        // whose entries are all unchecked.
        if(checkedPositions == null || checkedPositions.size() < 1){
            AppUtil.makeToast(this.getActivity(), "请先选中要删除的商品", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<ProductInfo> infoList = new ArrayList<>(checkedPositions.size());
        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();

        int count = adapter.getCount();
        // checked positions are offset by one for the list header
        for (int i = 0; i < count; ++i) {
            // For example, checked positions 1 and 3 pick adapter items 0 and 2.
            if (checkedPositions.get(i + 1)) {
                infoList.add((ProductInfo) adapter.getItem(i));
            }
        }

        if(infoList.isEmpty()){
            AppUtil.makeToast(this.getActivity(), "请先选中要删除的商品", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is deleted here; the dialog callback receives the collected products.
        CommonDialog.newBuilder().setCancelable(true).setNegativeButton(this.getActivity(), R.string.wdb_cancel).setMessage("确定删除已选中的商品吗？该项操作不可恢复。").setPositiveButton(this.getActivity(), R.string.wdb_delete).setListener(new DeleteProductsCallback(this, infoList)).show(this.getActivity());

        HashMap<String, String> map = new HashMap<>(1);
        map.put("shu", String.valueOf(infoList.size()));
        WDUT.commitClickEvent("WD_scitem_bianji_delete", map);
    }


    /**
     * 删除商品
     */
    void submitProducts(ArrayList<ProductInfo> products, int action) {
        // Ignores null or empty lists. Otherwise the action code is passed to the presenter
        // unchanged.
        if (products != null && !products.isEmpty()) {
            ((ProductCollectPresenter) getPresenter()).removeProducts(action, products);
        }
    }

    @Override
    public void onItemsDeleted(List<String> deleteItemIDList) {
        // Removes items by id after the presenter reports them deleted, and ignores null or empty
        // id lists.
        if (deleteItemIDList == null || deleteItemIDList.size() == 0) return;

        ProductCollectAdapter adapter = (ProductCollectAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter();

        // An empty adapter has nothing to remove, and returning here also avoids showing the empty
        // page a second time.
        if (adapter.getCount() == 0) {
            return;
        }

        adapter.removeItemsById(deleteItemIDList);

        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            showEmptyView();
        }
    }

    /**
     * Returns true only when a back key press ends edit mode. Otherwise it returns false, so the
     * back press is left to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ProductCollectAdapter.Mode.EDIT == this.getMode()) {
                this.exitEditMode();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        ((ProductCollectPresenter) getPresenter()).loadData(101);
    }


}
