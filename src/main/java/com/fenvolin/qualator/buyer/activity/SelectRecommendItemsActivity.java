/*
 * Lets the user pick items from one shop's recommended list and hands the picks back to the
 * caller. Pages come from VapClient in pages of PAGE_LIMIT, for the shop id given in the launching
 * Intent, and each result switches the screen between loading, empty, error and content views.
 * checkedItems is shared by the adapter, the thumbnail strip in searchedImgsLayout and the next
 * button, whose enabled state changeOkBtn recomputes after every change. The select area opens an
 * in-shop search screen under request code 1003; its returned list replaces checkedItems and
 * reloads the first page, while next returns the adapter's checked list as "checkedList".
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.SelectItemsAdapter;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.search.ItemInShopResult;
import com.fenvolin.qualator.buyer.request.SelectItemsRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.FeedSearchImgsLayout;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NavAuth
public class SelectRecommendItemsActivity extends DefaultActivity implements View.OnClickListener,
        SelectItemsAdapter.OnItemCheckListener, LoadingInfoView.RefreshListener, OnRefreshListener {
    private WdRecyclerView recyclerView;
    private TextView nextButton;
    private ImageView backButton;
    private TextView titleView;
    private LoadingInfoView loadingView;
    private View selectItemLayout;
    /**
     * Upper bound on how many checks the next button demands; minCheckCount starts here and is
     * lowered by small pages.
     */
    public static final int MAX_SIZE = 3;
    /**
     * Mode values travel from loadPage into the network callback, so the result handlers know
     * whether to replace the list from page 1 or append the next page.
     */
    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH = 1;
    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE = 2;
    public static final int PAGE_LIMIT = 10;
    /**
     * Stays true from initViews until the first onResume, so the resume that follows onCreate does
     * not fire a second request on top of the one initViews already started.
     */
    private boolean firstLoad = false;
    private ArrayList<String> shopIdList = new ArrayList<String>();
    /**
     * Replaced, not merged, from the intent, the adapter or the search screen's result; it can be
     * null when the intent has no "checkList" extra.
     */
    private ArrayList<SearchItemDO> checkedItems = new ArrayList<SearchItemDO>();
    private String shopId;
    private int minCheckCount;
    private SelectItemsAdapter adapter;
    /**
     * Next page to request: reset to 1 on a refreshed result and incremented after every non-empty
     * page, so one full first page leaves it at 2.
     */
    private int page = 1;
    private FeedSearchImgsLayout searchedImgsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_select_items_layout);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        firstLoad = true;
        shopId = getIntent().getStringExtra("shopId");
        checkedItems = getIntent().getParcelableArrayListExtra("checkList");
        // Until a page arrives the next button needs MAX_SIZE checks.
        minCheckCount = MAX_SIZE;
        shopIdList.add(shopId);
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recyclerview);
        nextButton = findViewById(R.id.next);
        backButton = findViewById(R.id.back);
        selectItemLayout = findViewById(R.id.select_item_layout);
        titleView = findViewById(R.id.title);
        searchedImgsLayout = (FeedSearchImgsLayout) findView(R.id.searched_imgs);
        // addImage is called with the item id as its second argument, so value here is an item id;
        // the adapter unchecks that item and the button state is recomputed.
        searchedImgsLayout.setImgDelCallBack(new FeedSearchImgsLayout.ImgDeleteCallback() {
            @Override
            public void onImageDeleted(String imageUrl, String value) {
                if (adapter != null) {
                    adapter.removeCheckedItem(value);
                    checkedItems = adapter.getCheckedItems();
                    changeOkBtn();
                }

            }
        });
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (adapter == null) {
            adapter = new SelectItemsAdapter(this);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        loadingView.setRefreshListener(this);
        selectItemLayout.setOnClickListener(this);
        loadFirstPage();
        // The strip is built from the launch list before any page arrives, since the request is
        // answered later through the callback.
        showCheckedImgs();
    }

    private void showCheckedImgs() {
        // Only a list with entries clears and rebuilds the strip, so a null or empty list leaves
        // the current thumbnails as they are.
        if (checkedItems == null || checkedItems.size() == 0) {
            return;
        }
        searchedImgsLayout.clearImages();
        Iterator<SearchItemDO> iterator = checkedItems.iterator();
        while (iterator.hasNext()) {
            SearchItemDO item = iterator.next();
            searchedImgsLayout.addImage(item.getItemMainPic(), item.getItemId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on resume only when nothing is listed and this is not the resume straight after
        // onCreate.
        if (!firstLoad && (this.adapter == null || this.adapter.getContentCount() == 0)) {
            loadFirstPage();
        }
        firstLoad = false;
    }

    /**
     * Hides content but leaves the next button and title alone; the empty and error states hide
     * those themselves.
     */
    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        searchedImgsLayout.setVisibility(View.GONE);
        selectItemLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContentState() {
        loadingView.setVisibility(View.GONE);
        this.nextButton.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        searchedImgsLayout.setVisibility(View.VISIBLE);
        selectItemLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void loadFirstPage() {
        loadPage(SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH);
    }

    private void loadNextPage() {
        loadPage(SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE);
    }

    @Override
    public void onPullDownToRefresh() {
        loadFirstPage();
    }

    @Override
    public void onPullUpToRefresh() {
        loadNextPage();
    }

    private void loadPage(final int mode) {
        // Offline: toast always, full-screen error only when nothing is listed, and the list
        // widget is reset for the mode that was asked for.
        if (!AppUtil.hasNetWork(this)) {
            ToastManager.appDefaultToast(this, R.string.wdb_network_disable);
            if (this.adapter != null && this.adapter.getCount() == 0) {
                //如果本地为空
                showNetworkError();
            }
            // Posted so the widget reset runs on the view's message queue after the current call
            // returns: refresh mode ends the pull-down, load-more pauses auto loading.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                        recyclerView.onRefreshComplete();
                    } else if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE) {
                        recyclerView.pauseAutoLoading();
                    }
                }
            });
            return;
        }

        // The full-screen loader only replaces an empty list; with rows already shown the list
        // stays visible during the request.
        if (this.adapter == null || this.adapter.getContentCount() == 0) {
            showLoading();
        }
        // A local copy keeps the field unchanged until a result arrives; refresh always asks for
        // page 1.
        int page = this.page;
        if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
            page = 1;
        }
        SelectItemsRequest request = new SelectItemsRequest();
        request.setPage(page);
        request.setLimit(PAGE_LIMIT);
        request.setShopIdList(shopIdList);
        // The callback captures mode and routes the response to onItemsLoaded, or an error to
        // either the error page or onLoadFailed.
        VapClient.getInstance().selectRecommendItems(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object o) {
                handleResult((ItemInShopResult) o);
            }


            protected void handleResult(ItemInShopResult result) {
                onItemsLoaded(result, mode);
            }

            @Override
            protected void onActivityError(Status status) {
                if (adapter == null || adapter.getCount() == 0) {
                    showErrorState(status);
                } else {
                    onLoadFailed(status, mode);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("checkedList", adapter.getCheckedItems());
                // -1 equals Activity.RESULT_OK, the result the caller sees with the checked list.
                setResult(-1, intent);
                finish();
                break;
            case R.id.select_item_layout:
                Bundle bundle = new Bundle();
                bundle.putString("shopId", shopId);
                bundle.putInt("pageType", 1003);
                bundle.putParcelableArrayList("checkedList", adapter.getCheckedItems());
                // 1003 is the request code onActivityResult handles.
                WDBRoute.searchGoodsResultInShopResult(this, bundle, 1003);
                break;
        }
    }

    private void onItemsLoaded(ItemInShopResult result, int mode) {
        List<SearchItemDO> data = result.getItems();
        if (data == null) {
            data = new ArrayList<SearchItemDO>();
        }
        // The empty page is shown only when the adapter holds nothing and the new page is empty
        // too.
        if (adapter.getCount() == 0 && (data == null || data.size() == 0)) {
            showEmptyState();
        } else {
            // Done requires min(page size, MAX_SIZE) checks. For example, a page of 2 items lowers
            // the requirement to 2, and a page of 10 sets it to 3. Every non-empty loaded page
            // recomputes it, load-more pages included.
            if (data.size() > 0) {
                minCheckCount = data.size() > MAX_SIZE ? MAX_SIZE : data.size();
            }
            // A refreshed result replaces the list and resets page, so the increment below leaves
            // it at 2.
            if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                adapter.clearItems();
                page = 1;
            }
            // An empty page after a refresh leaves page at 1, shows the empty state and returns
            // before showContentState; an empty load-more page (page above 1) just pauses auto
            // loading.
            if (data != null && data.size() <= 0) {
                if (page > 1) {
                    recyclerView.pauseAutoLoading();
                } else {
                    recyclerView.onRefreshComplete();
                    showEmptyState();
                    return;
                }
            } else {
                // The current checked list goes in with each page, together with the check
                // listener that drives changeStatus.
                adapter.addItems(data, checkedItems);
                adapter.setOnItemCheckListener(this);
                if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                    recyclerView.onRefreshComplete();
                    // A refresh shorter than PAGE_LIMIT, such as 7 of 10 rows, is taken as the
                    // last page, so auto loading pauses.
                    if (data.size() < PAGE_LIMIT) {
                        recyclerView.pauseAutoLoading();
                    }
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
                page++;
            }
            showContentState();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void onLoadFailed(Status status, int mode) {
        // With rows listed, a failure only toasts and resets the widget for the mode, keeping what
        // is already shown.
        if (adapter == null || adapter.getContentCount() == 0) {
            showErrorState(status);
        } else {
            ToastManager.appDefaultToast(this, status);
            if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH) {
                recyclerView.onRefreshComplete();
                //刷新失败后滚动到顶部
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if (mode == SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE) {
                recyclerView.pauseAutoLoading();
            }
        }
    }

    private void showLoading() {
        showLoadingState();
        loadingView.showLoading();
    }

    private void showEmptyState() {
        showLoadingState();
        this.nextButton.setVisibility(View.GONE);
        this.titleView.setVisibility(View.GONE);
        loadingView.showMessage("没有相关数据");
    }

    private void showErrorState(Status status) {
        showLoadingState();
        this.nextButton.setVisibility(View.GONE);
        this.titleView.setVisibility(View.GONE);
        loadingView.showError(status);
    }

    private void showNetworkError() {
        showLoadingState();
        this.nextButton.setVisibility(View.GONE);
        this.titleView.setVisibility(View.GONE);
        // -1 is the code passed with the offline message.
        loadingView.showError(-1, getString(R.string.wdb_network_disable));
    }

    @Override
    public void onRefresh() {
        // Retry from the loading view goes through the list widget's own refresh.
        recyclerView.refresh();
    }

    /**
     * Returns whether the button was enabled; for example minCheckCount 3 with 2 checked disables
     * it and returns false.
     */
    public boolean changeOkBtn() {
        boolean flag = false;
        if (checkedItems.size() < minCheckCount) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
            flag = true;
        }
        return flag;
    }

    @Override
    public void changeStatus(boolean isSuccess, SearchItemDO mSearchItemDO) {
        // checkedItems is re-read from the adapter first; a true flag then removes the item's
        // thumbnail and false adds it.
        checkedItems = adapter.getCheckedItems();
        changeOkBtn();
        if (isSuccess) {
            searchedImgsLayout.removeImage(mSearchItemDO.getItemId());
        } else {
            searchedImgsLayout.addImage(mSearchItemDO.getItemMainPic(), mSearchItemDO.getItemId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1003 is used; its list replaces checkedItems, and the
        // first page reloads so new rows are built against it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    checkedItems = data.getParcelableArrayListExtra("checkedList");
                    loadFirstPage();
                    showCheckedImgs();
                    changeOkBtn();
                    break;
            }
        }
    }
}
