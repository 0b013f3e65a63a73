/*
 * Shows a shopping area as an expandable list that holds a short shop-preview group followed by a
 * paged list of items. Loads start in refresh, onRefresh and onLoadMore, and each sends up to two
 * network tasks that report back through the shared handler, tagged TASK_AREA_LIST or
 * TASK_ITEM_LIST. onTaskResult and onTaskFailed record each task's outcome in loadState. Together
 * the two outcomes decide whether the loading view shows progress, empty or error, or gives way to
 * the list. The adapter's page counter selects which item page to request and tells the first page
 * apart from later ones.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.fenvolin.net.RequestHandle;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShoppingAreaAdapter;
import com.fenvolin.qualator.buyer.request.ShopListResult;
import com.fenvolin.qualator.buyer.request.ItemListResult;
import com.fenvolin.qualator.buyer.request.ShopListTask;
import com.fenvolin.qualator.buyer.request.ItemListTask;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.fenvolin.qualator.buyer.model.trading.AreaGroup;
import com.fenvolin.qualator.buyer.model.trading.ItemGroup;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.GeoLocation;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.RetryListener;
import com.fenvolin.qualator.buyer.widget.pulltozoom.LoadMoreExpandableListView;
import com.fenvolin.qualator.buyer.widget.pulltozoom.OnLoadMoreListener;

import java.util.HashMap;
import java.util.Map;

public class ShoppingAreaFragment extends TabFragment implements RetryListener,
        OnLoadMoreListener {
    /**
     * Message codes that tell the two request kinds apart when a result or failure comes back;
     * onTaskResult and onTaskFailed branch on them.
     */
    private static final int TASK_ITEM_LIST = 1;
    private static final int TASK_AREA_LIST = 2;

    private LoadMoreExpandableListView listView;
    private LoadingInfoView loadingView;

    private ShoppingAreaAdapter adapter;
    /**
     * Set in readArguments, so it is non-null from then on, though its id may be null when the
     * fragment has no arguments.
     */
    ItemCategory category;
    String areaId;

    /**
     * Holds the most recent shop preview group; onRefresh clears it before loading again.
     */
    AreaGroup areaData;

    /**
     * The handles of in-flight requests are kept so a newer request or cancelPendingRequests can
     * cancel them; each is set back to null once its result is handled.
     */
    private RequestHandle areaRequest;
    private RequestHandle listRequest;
    /**
     * Tracks the preview and item requests separately, as NONE, SUCCESS, NO_DATA or FAILED, so the
     * view changes only once both have an outcome.
     */
    private LoadStateTracker loadState = new LoadStateTracker();

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        Bundle args = getArguments();
        category = new ItemCategory();
        if (args != null) {
            category.id = args.getString("category_id");
            areaId = args.getString("area_id");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedState) {
        View layout = inflater.inflate(R.layout.f_shopping_area, parent,
                false);
        listView = (LoadMoreExpandableListView) layout
                .findViewById(R.id.lveShoppingArea);
        loadingView = (LoadingInfoView) layout
                .findViewById(R.id.loadingInfoView);
        listView.setPadding(0, 0, 0, 0);
        // Dereferences category.id, so readArguments must run before the view is created.
        adapter = new ShoppingAreaAdapter(getActivity(), areaId, category.id);
        loadingView.setRetryListener(this);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(this);

        // Groups stay expanded, so group clicks are consumed
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the group cannot collapse.
                return true;
            }
        });

        return layout;
    }

    @Override
    protected void onPageRefresh() {
    }

    /**
     * Does nothing when data is already present. This keeps a revisited tab from reloading and
     * replacing its list.
     */
    @Override
    protected void refresh() {
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            AppUtil.makeToast(AppUtil.getAppContext(),
                    R.string.common_no_network, 0).show();
            showError();
        } else {
            // Both states go back to NONE so that neither outcome from an earlier load can trigger
            // showContent before the new results arrive.
            if (adapter != null && adapter.getGroupCount() <= 0) {
                loadState.setItemState(LoadState.NONE);
                loadState.setAreaState(LoadState.NONE);
                // Start the first load after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestGroupPreview(areaId, category);
                        requestItemList(areaId, category);
                    }
                }, 500);
                // Turns load-more back on, because an empty item page turns it off in
                // onTaskResult.
                listView.setLoadMoreEnable(true);
                showLoading();
            }

        }
    }

    /**
     * Only one item request runs at a time: any unfinished one is cancelled and replaced. The page
     * number comes from the adapter, which advances only after a non-empty result, so a failed
     * page is asked for again on the next call.
     */
    private void requestItemList(String areaId, ItemCategory category) {
        if (this.listRequest != null && !this.listRequest.isFinished()) {
            this.listRequest.cancel();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("area_id", areaId);
        if (category != null) {
            params.put("category", category.id);
        }
        // Coordinates are sent only when a location is known; otherwise the request goes out
        // without lng and lat.
        GeoLocation location = LocationHelper.getLocation();
        if (location != null) {
            params.put("lng",
                    String.valueOf(location.longitude));
            params.put("lat",
                    String.valueOf(location.latitude));
        }
        if (this.adapter != null) {
            params.put("page",
                    String.valueOf(this.adapter.getPage()));
        }
        params.put("limit", "20");
        Message msg = this.handler
                .obtainMessage(TASK_ITEM_LIST);
        this.listRequest = new ItemListTask(this.getActivity(),
                params, msg).execute();
        this.listView.startLoading();
    }

    /**
     * Always asks for page 1 with a limit of 4. onTaskResult treats more than 3 shops as a sign
     * that further shops exist.
     */
    private void requestGroupPreview(String areaId, ItemCategory category) {
        if (this.areaRequest != null && !this.areaRequest.isFinished()) {
            this.areaRequest.cancel();
        }

        Message msg = this.handler
                .obtainMessage(TASK_AREA_LIST);

        Map<String, String> params = new HashMap<String, String>();
        params.put("area_id", areaId);
        if (category != null) {
            params.put("category", category.id);
        }
        GeoLocation location = LocationHelper.getLocation();
        if (location != null) {
            params.put("lng",
                    String.valueOf(location.longitude));
            params.put("lat",
                    String.valueOf(location.latitude));
        }
        params.put("page", String.valueOf(1));
        params.put("limit", "4");
        this.areaRequest = new ShopListTask(this.getActivity(),
                params, msg).execute();
    }

    @Override
    public void cancelPendingRequests() {
        super.cancelPendingRequests();
        if (this.listRequest != null && !this.listRequest.isFinished()) {
            this.listRequest.cancel();
        }
        if (this.areaRequest != null && !this.areaRequest.isFinished()) {
            this.areaRequest.cancel();
        }
    }

    /**
     * The result code tells which request finished. Each branch updates the adapter and loadState,
     * and the shared steps after them expand the groups and choose the visible view.
     */
    @Override
    protected void onTaskResult(int result, Object obj) {
        super.onTaskResult(result, obj);

        if (result == TASK_AREA_LIST) {
            if (obj instanceof ShopListResult) {

                ShopListResult data = (ShopListResult) obj;
                // Drops a preview whose category does not match the current one. TextUtils.equals
                // treats two nulls as equal. The early return also skips the expand and view
                // updates below.
                if (this.category != null) {
                    if(!TextUtils.equals(this.category.id, data.category)){
                        return;
                    }
                }
                // A null or empty shop list marks the preview as NO_DATA and adds no group.
                if (this.adapter != null && data.shops != null
                        && data.shops.size() > 0) {
                    areaData = new AreaGroup();
                    if (!TextUtils.isEmpty(data.title)) {
                        areaData.showTitle = true;
                        areaData.title = data.title;
                    } else {
                        areaData.showTitle = false;
                    }
                    areaData.shops.addAll(data.shops);
                    // With the limit of 4, a result of 4 shops sets hasMore and a result of 3
                    // leaves it false.
                    if (data.shops.size() > 3) {
                        areaData.hasMore = true;
                    }
                    this.adapter.setAreaGroup(areaData);
                    loadState.setAreaState(LoadState.SUCCESS);
                } else {
                    loadState.setAreaState(LoadState.NO_DATA);
                }
                this.areaRequest = null;
            }
        }

        if (result == TASK_ITEM_LIST) {
            if (obj instanceof ItemListResult) {
                ItemListResult data = (ItemListResult) obj;
                if (this.adapter != null && data.items != null
                        && data.items.size() > 0) {
                    // The first non-empty page creates a new titled group. Later pages append to
                    // the existing items instead.
                    if (this.adapter.getPage() == 1) {
                        ItemGroup category = new ItemGroup();
                        category.title = "热销商品";
                        category.showTitle = true;
                        category.items.addAll(data.items);
                        this.adapter.addItemGroup(category);
                    } else {
                        this.adapter.addItems(data.items);
                    }
                    this.listView.finishLoading();
                    // The page advances only after a non-empty result, so a failed or empty
                    // request does not skip a page.
                    this.adapter.nextPage();
                    this.loadState.setItemState(LoadState.SUCCESS);
                }
                // An empty page ends paging. It counts as NO_DATA only while nothing has been
                // loaded, meaning the page is still 1. A null item list sets no state at all.
                if (data.items != null && data.items.size() <= 0) {
                    this.listView.disableLoadMore();
                    if(adapter != null && adapter.getPage() ==1){
                        this.loadState.setItemState(LoadState.NO_DATA);
                    }
                }
                this.listRequest = null;
            }
        }
        // Expands every group after each result, in keeping with the group click handler that
        // prevents collapsing.
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (!listView.isGroupExpanded(i)) {
                    listView.expandGroup(i);
                }
            }
        }
        // Shows empty only when both requests returned nothing on the first page. Otherwise the
        // list appears once both have any outcome: for example, area SUCCESS with items NO_DATA
        // shows content.
        if (loadState.getAreaState() == LoadState.NO_DATA
                && loadState.getItemState() == LoadState.NO_DATA
                && adapter != null && adapter.getPage() == 1) {
            showEmpty();
        } else if (loadState.getAreaState() != LoadState.NONE
                && loadState.getItemState() != LoadState.NONE) {
            showContent();
        }
    }

    /**
     * Records the failure, stops the list's loading footer for item failures, and then picks a
     * view from the combined state. Two failures, or an area failure with empty items, show the
     * error only before any page has loaded. An empty preview with failed items always shows it.
     * Any other settled pair shows the list, and while one request is still NONE the view is left
     * unchanged.
     */
    @Override
    protected void onTaskFailed(int result, NetError data) {
        super.onTaskFailed(result, data);

        if (result == TASK_AREA_LIST) {
            this.loadState.setAreaState(LoadState.FAILED);
        } else if (result == TASK_ITEM_LIST) {
            this.loadState.setItemState(LoadState.FAILED);
            this.listView.finishLoading();
        }

        if (this.loadState.getAreaState() == LoadState.FAILED
                && this.loadState.getItemState() == LoadState.FAILED) {
            if(adapter == null || adapter.getPage() ==1){
                showError();
            }
        }
        else if (this.loadState.getAreaState() == LoadState.NO_DATA
                && this.loadState.getItemState() == LoadState.FAILED) {
            showError();
        }
        else if (this.loadState.getAreaState() == LoadState.FAILED
                && this.loadState.getItemState() == LoadState.NO_DATA) {
            if(adapter != null && adapter.getPage() ==1){
                showError();
            }
        }
        else if (this.loadState.getAreaState() != LoadState.NONE
                && this.loadState.getItemState() != LoadState.NONE) {
            showContent();
        }
    }

    /**
     * The preview is requested again only if it has no recorded outcome yet. Items are always
     * requested for the adapter's current page.
     */
    @Override
    public void onLoadMore(AbsListView listView) {
        if (this.loadState.getAreaState() == LoadState.NONE) {
            requestGroupPreview(areaId, category);
        }
        requestItemList(areaId, category);
    }

    @Override
    public void onRefresh() {
        // The network check uses the activity, while the toast uses the application context.
        if(!AppUtil.hasNetWork(getActivity())){
            AppUtil.makeToast(AppUtil.getAppContext(),
                    R.string.common_no_network, 0).show();
            return;
        }
        // Resetting both states keeps the view from switching until both new requests report. The
        // loading view covers the screen only when there is nothing to show meanwhile.
        this.loadState.setItemState(LoadState.NONE);
        this.loadState.setAreaState(LoadState.NONE);
        if(adapter != null && adapter.getGroupCount() == 0){
            showLoading();
        }
        areaData = null;
        requestItemList(areaId, category);
        requestGroupPreview(areaId, category);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        listView = view.findViewById(R.id.lveShoppingArea);
        loadingView = view.findViewById(R.id.loadingInfoView);
    }

    private void showLoading() {
        this.listView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showLoading();
    }

    private void showEmpty() {
        this.listView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showNoData();
    }

    private void showError() {
        this.listView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showError(true);
    }

    private void showContent() {
        // Checks visibility before setting it, so an already visible list is not set again.
        if (this.listView.getVisibility() != View.VISIBLE) {
            this.listView.setVisibility(View.VISIBLE);
        }
        if (this.loadingView.getVisibility() != View.GONE) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

}
