/*
 * Searches for goods inside one shop by keyword and returns the chosen goods to the calling
 * screen, in one of two modes chosen by the pageType extra. In recommend-shop mode, several
 * results can be checked; their pictures are kept in an image strip, and the finish button returns
 * the whole checked list. In publish mode, tapping a result runs a risk check and returns that
 * single item unless it is flagged. Searches go from submitSearch or the refresh listeners to
 * loadItems, which requests pages of 10. handleSearchResult and handleSearchError then update the
 * adapter, the list and the loading view. The fields page, checkedItems and the adapter's checked
 * state are shared across these callbacks.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.SearchItemInShopAdapter;
import com.fenvolin.qualator.buyer.dialog.FeedRiskDialog;
import com.fenvolin.qualator.buyer.model.feed.ItemRiskBean;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.search.ItemInShopResult;
import com.fenvolin.qualator.buyer.model.search.ReqItemInShopParam;
import com.fenvolin.qualator.buyer.request.feed.ItemRiskRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.FeedSearchImgsLayout;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.network.vap.core.VapCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NavAuth
public class FeedSearchItemInShopResultActivity extends DefaultActivity implements View.OnClickListener,
        SearchItemInShopAdapter.OnCheckStatusChangeListener, LoadingInfoView.RefreshListener, OnRefreshListener {
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingView;
    private SearchItemInShopAdapter adapter;
    private EditText keywordInput;
    private FeedSearchImgsLayout imagesLayout;
    private TextView actionButton;
    private View backButton;
    private View clearButton;
    /**
     * Next page for load-more. A refresh always requests page 1, and after it succeeds this
     * becomes 2.
     */
    private int page = 1;
    /**
     * Replaced in onCreate by the checkedList extra, and later by the adapter's checked list, so
     * it can be null when the caller passes no list.
     */
    private ArrayList<SearchItemDO> checkedItems = new ArrayList<SearchItemDO>();
    /**
     * Holds the single shopId extra. The risk check reads element 0, and the search request sends
     * the whole list.
     */
    private ArrayList<String> shopIds = new ArrayList<String>();
    private int pageType;
    public static final int TYPE_FROM_RECOMMOND_SHOP = 1003; //从推荐商品进入的
    public static final int TYPE_FROM_PUBLISH_FEED = 1004; //从发布官方帖进入的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_feed_search_item_in_shop_result_activity);
        initViews();
        findViewById(R.id.back).setOnClickListener(mBackListener);
        findViewById(R.id.ll_search_bar).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
        keywordInput.setOnClickListener(this);
        loadingView.setRefreshListener(this);
        recyclerView.setOnRefreshListener(this);
        // The screen opens in search mode with the passed keyword filled in. No request is made
        // until the user submits.
        keywordInput.setText(getIntent().getStringExtra("keyword"));
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Any other action falls through to
                // the default handling.
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    consumed = true;
                }
                return consumed;
            }
        });
        // A missing extra adds null as the only shop id.
        shopIds.add(getIntent().getStringExtra("shopId"));
        // A caller that sets no pageType gets publish mode.
        pageType = getIntent().getIntExtra("pageType", TYPE_FROM_PUBLISH_FEED);
        checkedItems = getIntent().getParcelableArrayListExtra("checkedList");
        adapter = new SearchItemInShopAdapter(this, pageType);
        recyclerView.setAdapter(adapter);

        if (pageType == TYPE_FROM_RECOMMOND_SHOP) {
            //店铺推荐商品
            imagesLayout.setVisibility(View.VISIBLE);
            // Removing a picture from the strip unchecks the matching item in the adapter by id
            // and then takes the adapter's checked list as the new selection.
            imagesLayout.setImgDelCallBack(new FeedSearchImgsLayout.ImgDeleteCallback() {
                @Override
                public void onImageDeleted(String imgPath, String id) {
                    if (adapter != null) {
                        adapter.uncheckItem(id);
                        checkedItems = adapter.getCheckedItems();
                    }
                }
            });
            // Shows pictures for any items the caller had already checked.
            restoreCheckedImages();
        } else {
            imagesLayout.setVisibility(View.GONE);
            imagesLayout.setImgDelCallBack(null);
            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Each tap first reports a click event tagged with type "search".
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "search");
                    WDUT.commitClickEvent("send_pic_additem_item", map);
                    final SearchItemDO item = (SearchItemDO) adapter.getItem(position);
                    ItemRiskRequest request = new ItemRiskRequest(item.getItemId(), shopIds.get(0));
                    VapClient.getInstance().checkItemRisk(request, new VapCallback() {
                        @Override
                        public void onResponse(Object dataInfo) {
                            handleRiskResult((ItemRiskBean)dataInfo);
                        }

                        public void handleRiskResult(ItemRiskBean bean) {
                            // Both a null reply and a request error return the item as selected.
                            // Only a reply with risk set keeps the user on this screen and shows
                            // the dialog.
                            if (bean == null) {
                                returnSelectedItem(item);
                            } else if (bean.risk) {
                                showRiskDialog();
                            } else {
                                returnSelectedItem(item);
                            }
                        }

                        @Override
                        public void onError(Status status) {
                            returnSelectedItem(item);
                        }
                    });
                }
            });
        }
        setSearchMode(true);
    }

    private void showRiskDialog() {
        FeedRiskDialog feedRiskDialog = new FeedRiskDialog();
        feedRiskDialog.show(getSupportFragmentManager(), "FeedRiskDialog");
    }

    /**
     * Returns the item's id, name, formatted price and main picture to the caller with RESULT_OK,
     * then closes the screen.
     */
    private void returnSelectedItem(SearchItemDO item) {
        Intent data = new Intent();
        data.putExtra("id", item.getItemId());
        data.putExtra("name", item.getItemName());
        data.putExtra("price", item.getItemPriceFormat());
        data.putExtra("img", item.getItemMainPic());
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadinginfoview);
        recyclerView = findViewById(R.id.recyclerview);
        keywordInput = findViewById(R.id.search_keywords);
        imagesLayout = findView(R.id.searched_imgs);
        actionButton = findView(R.id.finish);
        backButton = findView(R.id.back);
        clearButton = findView(R.id.search_x);
        // Draws a 1-unit divider line between result rows.
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
        decoration.setColor(getResources().getColor(R.color.wdb_line01));
        decoration.setDivideHeight(1);
        recyclerView.setItemDecoration(decoration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_bar:
            case R.id.search_keywords:
                // Tapping the bar or the input goes back to search mode, which hides the results
                // and clears the adapter's rows.
                setSearchMode(true);
                break;
            case R.id.search_x:
                keywordInput.setText("");
                setSearchMode(true);
                break;
            case R.id.finish:
                // The button's label tells which mode is active: "搜索" (search) submits the
                // keyword, and any other label returns the checked items.
                if ("搜索".equals(actionButton.getText().toString())) {
                    submitSearch();
                } else {
                    Intent data = new Intent();
                    // Falls back to the field when the adapter reports no checked list, so the
                    // caller can still get the list it passed in.
                    ArrayList<SearchItemDO> checkedItems = adapter.getCheckedItems() == null ? this.checkedItems :
                            adapter.getCheckedItems();
                    data.putParcelableArrayListExtra("checkedList", checkedItems);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    private void submitSearch() {
        keywordInput.clearFocus();
        setSearchMode(false);
        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        systemService.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
        // Type 0 means a fresh search from page 1, whatever page was reached before.
        loadItems(0);
    }

    /**
     * Adds one strip picture per checked item, keyed by item id. A null or empty list adds
     * nothing.
     */
    private void restoreCheckedImages() {
        if (checkedItems == null || checkedItems.size() == 0) {
            return;
        }
        for (SearchItemDO item : checkedItems) {
            imagesLayout.addImage(item.getItemMainPic(), item.getItemId());
        }
    }

    private void setSearchMode(boolean isSearchMode) {
        // The button is made visible before the checks below, and loadItems may hide it again in
        // publish mode. Search mode labels it "搜索" (search), and results mode labels it "完成"
        // (done).
        actionButton.setVisibility(View.VISIBLE);
        if (isSearchMode) {
            clearButton.setVisibility(View.GONE);
            if (actionButton.getVisibility() == View.VISIBLE) {
                actionButton.setText("搜索");
            }
            imagesLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            if (actionButton.getVisibility() == View.VISIBLE) {
                actionButton.setText("完成");
            }
            imagesLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Entering search mode throws away the current results, so the next search starts from an
        // empty adapter.
        if (isSearchMode && adapter != null) {
            adapter.clearData();
        }
    }

    // loadType: 0 refreshes from the first page, 1 loads the next page
    private void loadItems(final int loadType) {
        // Without a network connection, the full-screen network error appears only when the list
        // is empty. Otherwise a toast is enough and the current rows stay.
        if (!AppUtil.hasNetWork(this)) {
            ToastManager.appDefaultToast(this, R.string.wdb_network_disable);
            if (adapter != null && adapter.getCount() == 0) {
                showNetworkError();
            }
            // Posted to the view's message queue, so the refresh or load-more state is ended after
            // the current call returns; loadType decides which of the two is ended.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 0) {
                        recyclerView.onRefreshComplete();
                    } else if (loadType == 1) {
                        recyclerView.pauseAutoLoading();
                    }
                }
            });
            return;
        }

        // The full-screen loading view is used only when there is nothing to show yet. Later pages
        // load under the existing list.
        if (adapter == null || adapter.getContentCount() == 0) {
            showLoadingState();
        }

        int page = this.page;
        if (loadType == 0) {
            page = 1;
        }

        // Only recommend mode shows the image strip and finish button. In publish mode a tap
        // returns the item, so neither is needed.
        if (pageType == TYPE_FROM_RECOMMOND_SHOP) {
            imagesLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            imagesLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }

        ReqItemInShopParam reqItemInShopParam = new ReqItemInShopParam();
        if (pageType == TYPE_FROM_RECOMMOND_SHOP) {
            //店铺商品
            reqItemInShopParam.setType(1);
        }
        reqItemInShopParam.setPage(page);
        // The page size of 10 must match the size < 10 check in handleSearchResult, which treats a
        // short first page as the last one.
        reqItemInShopParam.setLimit(10);
        reqItemInShopParam.setShopIdList(shopIds);
        reqItemInShopParam.setKeyWord(keywordInput.getText().toString());
        VapClient.getInstance().searchItemInShop(reqItemInShopParam, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object dataInfo) {
                onSearchResult((ItemInShopResult) dataInfo);
            }

            protected void onSearchResult(ItemInShopResult dataInfo) {
                FeedSearchItemInShopResultActivity.this.handleSearchResult(dataInfo, loadType);
            }

            @Override
            protected void onActivityError(Status status) {
                // If rows are already shown, handleSearchError keeps them. Otherwise the
                // full-screen error replaces the list.
                if (adapter != null && adapter.getCount() != 0) {
                    FeedSearchItemInShopResultActivity.this.handleSearchError(status, loadType);
                } else {
                    FeedSearchItemInShopResultActivity.this.showError(status);
                }
            }
        });
    }

    private void handleSearchResult(ItemInShopResult data, int loadType) {
        List<SearchItemDO> items = data.getItems();
        // An empty first result on an empty list shows the "no goods found" message and changes
        // nothing else.
        if (adapter.getCount() == 0 && (items == null || items.size() == 0)) {
            showEmptyState();
            return;
        }

        // In recommend mode with an empty but non-null selection, the first results up to three
        // are pre-checked. With 2 results, items 0 and 1 are checked, and their pictures are added
        // to the strip.
        if (pageType == TYPE_FROM_RECOMMOND_SHOP && checkedItems != null &&
                checkedItems.size() == 0 && items != null && items.size() > 0) {
            //默认为选择前三个商品
            checkedItems.add(items.get(0));
            if (items.size() >= 2) {
                checkedItems.add(items.get(1));
                if (items.size() >= 3) {
                    checkedItems.add(items.get(2));
                }
            }
            restoreCheckedImages();
        }

        // A refresh drops the old rows only now that the new page has arrived, and it resets page
        // to 1 before the increment below.
        if (loadType == 0) {
            adapter.clearData();
            this.page = 1;
        }

        if (items == null || items.size() <= 0) {
            if (this.page > 1) {
                recyclerView.pauseAutoLoading();
            } else {
                showEmptyState();
            }
        } else {
            // The checked list is passed with each page, and the listener is set again so that
            // toggles reach changeStatus.
            adapter.addItems(items, checkedItems);
            adapter.setOnCheckStatusChangeListener(this);
            if (loadType == 0) {
                recyclerView.onRefreshComplete();
                // A refresh that returns fewer than 10 items is taken as the only page. For
                // example, 7 results leave page at 2 and auto-loading paused.
                if (items.size() < 10) {
                    recyclerView.pauseAutoLoading();
                }
            } else {
                recyclerView.onAutoLoadingFinish();
            }
            this.page++;
        }

        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void handleSearchError(Status status, int loadType) {
        // With no rows on screen, an error replaces the list with the full-screen error view.
        if (adapter == null || adapter.getContentCount() == 0) {
            showError(status);
            return;
        }
        ToastManager.appDefaultToast(this, status);
        if (loadType == 0) {
            recyclerView.onRefreshComplete();
            if (adapter != null && adapter.getContentCount() > 0) {
                // After a failed refresh, the list scrolls back to the top of the rows it still
                // holds.
                recyclerView.setSelection(0);
            }
        } else if (loadType == 1) {
            recyclerView.pauseAutoLoading();
        }
    }

    @Override
    public void onRefresh() {
        loadItems(0);
    }

    @Override
    public void onPullDownToRefresh() {
        loadItems(0);
    }

    @Override
    public void onPullUpToRefresh() {
        loadItems(1);
    }

    private void showLoadingState() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showEmptyState() {
        if (pageType == TYPE_FROM_RECOMMOND_SHOP) {
            imagesLayout.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessage("没有找到合适的商品\n换一个条件试试吧", R.drawable.no_search_result);
    }

    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Code -1 uses the loading view's default error display; any other code uses the no-result
        // picture.
        if (status.getCode() == -1) {
            loadingView.showError(status);
        } else {
            loadingView.showError(status, R.drawable.no_search_result);
        }
    }

    private void showNetworkError() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Uses code -1, the same code that showError sends to the default error display.
        loadingView.showError(-1, getString(R.string.wdb_network_disable));
    }


    @Override
    public void changeStatus(boolean isChecked, SearchItemDO model) {
        // Takes the adapter's checked list as the selection before updating the strip. The strip
        // is then changed by item id: the image is removed when isChecked is true and added when
        // it is false.
        checkedItems = adapter.getCheckedItems();
        if (isChecked) {
            imagesLayout.removeImage(model.getItemId());
        } else {
            imagesLayout.addImage(model.getItemMainPic(), model.getItemId());
        }
    }
}
