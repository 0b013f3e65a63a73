/*
 * Shows the user's collected products in a three-column pull-to-refresh grid, merging a count
 * feed, price-drop items, collected items and recommendations into one adapter list of typed
 * cards. loadData starts three presenter requests. The price-drop and first favorites callbacks
 * each set a flag in CollectLocalTmp, and showListIfReady builds the list only once both have
 * arrived; the count feed is inserted at index 0 whenever it lands. Pull-up loads further favorite
 * pages, then recommendation pages. Edit mode keeps only collected cards and snapshots the full
 * list so it can be restored on exit.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper;
import com.jalnelix.android.wdb.business.common.transformers.view.TransformerADView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.collect.CollectLocalTmp;
import com.jalnelix.android.wdb.my.thor.model.collect.CountItemFeedResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.DefaultProductCard;
import com.jalnelix.android.wdb.my.thor.model.collect.DownPriceProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.DownPriceProductInfo;
import com.jalnelix.android.wdb.my.thor.model.collect.FavProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductCard;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductInfo;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendRespV2;
import com.jalnelix.android.wdb.my.ui.adapter.ProductCollect2Adapter;
import com.jalnelix.android.wdb.my.ui.presenter.CollectItemsPresenter;
import com.jalnelix.android.wdb.my.ui.view.CollectItemsView;
import com.jalnelix.android.wdb.my.util.RecommendExposureUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import melrelor.griddecor.GridSpacingDecoration;

/**
 * Acts as its own presenter view, adapter item listener, retry listener and refresh listener, so
 * every network result and user action comes back into this class and changes the shared adapter
 * list.
 */
@NavAuth
public class ProductCollectActivity extends BaseMVPActivity<CollectItemsView, CollectItemsPresenter>
        implements View.OnClickListener, WDLoadingLayout.OnRetryListener, ProductCollect2Adapter.ItemActionListener<ProductCard>, CollectItemsView, OnRefreshListener {
    protected WdRecyclerView recyclerView;
    protected ProductCollect2Adapter adapter;
    protected WDLoadingLayout loadingLayout;
    protected ViewGroup countLayout;
    protected WDBTitleBar titleBar;
    protected TextView editButton;
    protected ImageView refreshButton;
    /**
     * Per-load state: readiness flags, the first favorites page, price-drop data and the edit-mode
     * snapshot. loadData replaces it, so anything stored here is dropped on every full reload.
     */
    private CollectLocalTmp localTmp;
    private View emptyView;
    /**
     * Kept so that showCollectList, which clears the adapter, can put the count card back at index
     * 0 when the count response arrived before the list was built.
     */
    private CountItemFeedResponse countFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_my_activity_product_collect);

        // Views and the adapter must exist before loadData, because the presenter callbacks it
        // triggers write straight into them.
        initViews();
        loadData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingLayout = findViewById(R.id.loading);
        countLayout = findViewById(R.id.ll_count);
        titleBar = findViewById(R.id.titlebar);

        titleBar.setTitle("收藏的商品");
        editButton = new TextView(this);
        editButton.setText("编辑");
        titleBar.addRightTextView(editButton);
        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductCollectActivity.this.onBackPressed();
            }
        });
        adapter = new ProductCollect2Adapter();
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // Only pull-up is enabled; onPullDownToRefresh is empty, and onPullUpToRefresh drives
        // paging.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 3));
        WdGridLayoutManager layoutManager = new WdGridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Called with an inclusive range of positions that became visible. Each position is looked
        // up in the adapter data and reported as either a collected or price-drop product or a
        // recommendation.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int position, int pos) {
                if (adapter == null) {
                    return;
                }
                // The try sits inside the loop, so a bad index or JSON failure skips only that
                // position and the rest of the range is still reported.
                for (int i = position; i <= pos; i++) {
                    try {
                        Object item = adapter.getData().get(i);
                        if (item != null && item instanceof ProductInfo) {
                            ProductInfo productInfo = (ProductInfo) item;
                            JSONObject param = new JSONObject();
                            param.put("shopId", productInfo.shopId);
                            param.put("itemId", productInfo.itemId);
                            // invalidTag is 1 when the product is down, deleted or blocked by
                            // isPrevent, otherwise 0.
                            param.put("invalidTag", productInfo.isDown() || productInfo.isItemDelete() || productInfo.isPrevent() ? 1 : 0);
                            param.put("adsk", productInfo.adsk);
                            param.put("positionIndex", i);
                            // moduleType is 1 for type 0 cards and 0 for every other product card;
                            // openProductDetail uses the same rule.
                            param.put("moduleType", productInfo.getCardType() == 0 ? 1 : 0);
                            param.put("spoor", productInfo.spoor);
                            param.put("adContent", productInfo.isAdItem ? "1" : "0");
                            WDUT.trackExposure(param, WDUT.getCurPage(), "collect_item");
                        }
                        if (item != null && item instanceof RecommendItemModelV2) {
                            RecommendItemModelV2 model = (RecommendItemModelV2) item;
                            RecommendExposureUtil.trackExposure(model, i);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        });
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading(8);
        // Every scroll step re-checks whether the back-to-top button should show.
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateRefreshButton(recyclerView);
            }
        });
        loadingLayout.setOnRetryListener(this);

        countLayout.findViewById(R.id.btn_delete).setOnClickListener(this);
        // Edit state is kept only in the button text: "编辑" means normal mode and "完成" means edit
        // mode. onKeyDown and onBackPressed rely on this when they call performClick.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                if (TextUtils.equals(textView.getText().toString(), "编辑")) {
                    // Edit mode is refused with a toast when there is nothing collected to select,
                    // so the button text never flips in that case.
                    boolean hasCollected = hasCollectedItems();
                    if (!hasCollected) {
                        ToastManager.appDefaultToast(ProductCollectActivity.this, "暂无需要编辑的已收藏商品");
                        return;
                    }
                    textView.setText("完成");
                    enterEditMode();
                    WDUT.trackClickEvent("collect_item_edit");
                } else {
                    textView.setText("编辑");
                    exitEditMode();
                    WDUT.trackClickEvent("collect_item_edit_done");
                }
            }
        });
        refreshButton = findViewById(R.id.wdb_refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to the first position; the scroll listener then hides this button
                // again.
                recyclerView.setSelection(0);
            }
        });
    }

    /**
     * True only when the first favorites page had items and the adapter still holds at least one
     * type 0 card. After deletions this goes false even though the first page was non-empty.
     */
    private boolean hasCollectedItems() {
        if (localTmp.firstPageData == null
                || localTmp.firstPageData.item == null
                || localTmp.firstPageData.item.isEmpty()) {
            return false;
        }

        if (adapter.getCount() <= 0) {
            return false;
        }
        List<ProductCard> allData = adapter.getData();
        for (ProductCard productCard : allData) {
            if (productCard.getCardType() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estimates the scrolled distance as first visible position times the first child's height,
     * minus that child's top. For example, position 20, height 300 and top -100 give 6100, which
     * is at least 3 × a 1920 screen height (5760), so the button shows.
     */
    private void updateRefreshButton(RecyclerView recyclerView) {
        View firstVisibilityView = recyclerView.getChildAt(0);
        if (null == firstVisibilityView) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibilityPosition = layoutManager.findFirstVisibleItemPosition();
        int scrollHeight = (firstVisibilityPosition) * firstVisibilityView.getHeight() - firstVisibilityView.getTop();
        if (scrollHeight >= AppUtil.getScreenHeight(this) * 3) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing on an empty list. Otherwise it drops header views and keeps only type 0 and
     * type 2 cards, so price-drop, count, invalid-header and recommendation cards are hidden
     * during editing.
     */
    private void enterEditMode() {
        if (adapter.getCount() <= 0) {
            return;
        }
        adapter.setEditMode(ProductCollect2Adapter.EditMode.EDIT);

        recyclerView.removeAllHeadView();
        List<ProductCard> cards = new ArrayList<>();
        List<ProductCard> data = adapter.getData();
        for (ProductCard item : data) {
            if (item.getCardType() == 0 || item.getCardType() == 2) {
                cards.add(item);
            }
        }

        // The copy is taken before setNewData replaces the list. exitEditMode restores from it,
        // and paging in edit mode appends to it.
        localTmp.allData = new ArrayList<>(adapter.getData());
        adapter.setNewData(cards);
        recyclerView.setSelection(0);
        countLayout.setVisibility(View.VISIBLE);
        updateSelectedCount(0);
    }

    /**
     * Checked items are cleared so that they don't carry into the next edit session.
     */
    private void exitEditMode() {
        adapter.setEditMode(ProductCollect2Adapter.EditMode.NORMAL);
        countLayout.setVisibility(View.GONE);
        adapter.clearCheckedItems();

        // allData is null after deleteRecords, so the list is reloaded from the server rather than
        // restoring a snapshot that still holds deleted items.
        if (localTmp.allData == null) {
            loadData();
        } else {
            // enterEditMode removed all header views, so the ad header is added again before the
            // full data returns.
            addAdHeader();
            adapter.setNewData(localTmp.allData);
        }
        // Pull-up can have been paused by noMoreData while editing. Reopening it lets normal-mode
        // paging continue, including the switch to recommendations.
        recyclerView.reopenPullUp();
    }

    /**
     * Renders the count in red through Html.fromHtml and enables the bottom delete button only for
     * a count above zero.
     */
    private void updateSelectedCount(int count) {
        TextView textView = findViewById(R.id.text_count);
        String html = "已选中<font color='#F2263F'>" + count + "</font>件商品";
        textView.setText(Html.fromHtml(html));
        countLayout.findViewById(R.id.btn_delete).setEnabled(count > 0);
    }

    @Override
    public CollectItemsPresenter createPresenter() {
        return new CollectItemsPresenter();
    }

    /**
     * Starts a fresh load: new local state, no count feed, the presenter's first-load flag set and
     * its recommendation page reset to 1. Then it fires the price-drop, first favorites page (type
     * 100) and count requests. Nothing is requested if the presenter is not attached yet.
     */
    protected void loadData() {
        localTmp = new CollectLocalTmp();
        countFeed = null;
        if (getPresenter() != null) {
            getPresenter().firstLoad = true;
            getPresenter().guessPage = 1;
            showLoading();
            getPresenter().loadPriceReduceItems();
            getPresenter().loadFavItems(100);
            getPresenter().loadCountItemFeed();
        }
    }

    /**
     * Rebuilds the list from scratch in this order: count card, ad header, price-drop block, then
     * the collected block. An empty first page shows the empty view instead. A null first page
     * adds nothing after the price-drop block.
     */
    private void showCollectList() {
        loadingLayout.showNormal();
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        if (countFeed != null) {
            adapter.add(0, countFeed);
        }
        recyclerView.removeAllHeadView();
        addAdHeader();
        addDownPriceItems();
        FavProductBean data = localTmp.firstPageData;
        if (data != null) {
            List<ProductInfo> items = data.item;
            if (items != null && !items.isEmpty()) {
                List<ProductCard> list = new ArrayList<>();
                list.addAll(items);
                // The type 6 header goes after the collected items, and the type 2 header is then
                // placed first, giving [2, items…, 6].
                if (hasInvalidItems()) {
                    // card type 6: header of the invalid items
                    DefaultProductCard invalidHeader = new DefaultProductCard();
                    invalidHeader.setCardType(6);
                    list.add(invalidHeader);
                }
                // card type 2: header of the collected items
                DefaultProductCard collectHeader = new DefaultProductCard();
                collectHeader.setCardType(2);
                list.add(0, collectHeader);
                adapter.addData(list);
                setEditButtonVisible(View.VISIBLE);
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * The empty view is inflated once and reused; it is attached as a header only while it has no
     * parent, so repeated calls don't add it twice. It also starts loading recommendations and
     * hides the edit button.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.wdb_my_view_collection_product_item_empty, recyclerView.getContentView(), false);
        }
        ImageView imageView = emptyView.findViewById(R.id.iv_collect_empty);
        imageView.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data));

        if (emptyView.getParent() == null) {
            adapter.addHeaderView(emptyView);
        }
        emptyView.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBRoute.home(v.getContext(), "follow");
            }
        });
        getPresenter().loadGuessULike();
        setEditButtonVisible(View.GONE);
    }

    /**
     * At most three price-drop items are shown, followed by a type 4 "show more" card. For
     * example, 5 items give [1, a, b, c, 4] with topHiddenCount 2. With 3 or fewer, all are shown
     * and no more card is added.
     */
    private void addDownPriceItems() {
        if (localTmp.downPriceData != null) {
            List<DownPriceProductInfo> items = localTmp.downPriceData.item;
            if (items != null && !items.isEmpty()) {
                List<ProductCard> list = new ArrayList<>();
                if (items.size() > 3) {
                    list.addAll(items.subList(0, 3));
                    // card type 4: "show more" card for the hidden price-drop items
                    DefaultProductCard moreCard = new DefaultProductCard();
                    moreCard.setCardType(4);
                    list.add(moreCard);
                    adapter.topHiddenCount = items.size() - 3;
                } else {
                    list.addAll(items);
                }
                // card type 1: header of the price-drop items
                DefaultProductCard dropHeader = new DefaultProductCard();
                dropHeader.setCardType(1);
                list.add(0, dropHeader);
                adapter.addData(list);
            }
        }
    }

    /**
     * Each call creates and registers a new ad view under a fixed slot name.
     */
    private void addAdHeader() {
        TransformerADView topAdView = new TransformerADView(this);
        topAdView.setCodeName("item_collect_cybertron_space");
        TransformerADHelper.getInstance().registerADView(this, topAdView);
        recyclerView.addHeaderView(topAdView);
    }

    public void showLoading() {
        loadingLayout.showLoading();
    }

    @Override
    public void onLoadDownPriceFail(ThorException e) {
        localTmp.fetchedDowns = true;
        showListIfReady();
    }

    /**
     * type 100 is the first page from loadData, and any other value (101 from pull-up) is a later
     * page. Either page marks favorites as fully fetched when the bean is null, flagged lastPage,
     * or has no item list.
     */
    @Override
    public void onLoadSuccess(int type, FavProductBean bean) {
        localTmp.fetchedNormalAll = bean == null || bean.lastPage || bean.item == null;

        if (type == 100) { // 首次加载
            localTmp.firstPageData = bean;
            localTmp.fetchedNormal = true;
            showListIfReady();
        } else { // 翻页数据
            // Later pages end the pull-up spinner and append. In edit mode they are also added to
            // the snapshot, so exitEditMode restores them.
            recyclerView.onRefreshComplete();
            if (bean != null && bean.item != null) {
                adapter.addData2(bean.item);
                if (ProductCollect2Adapter.EditMode.EDIT == adapter.getEditMode() && localTmp.allData != null) {
                    localTmp.allData.addAll(bean.item);
                }
            }
        }

        // Once every favorites page is in, a type 6 header is appended if any invalid items exist.
        // Edit mode then stops paging, and normal mode goes on to recommendations.
        if (localTmp.fetchedNormalAll) {
            if (hasInvalidItems()) {
                DefaultProductCard productCard = new DefaultProductCard();
                productCard.setCardType(6);
                ArrayList<ProductCard> list = new ArrayList<>();
                list.add(productCard);
                adapter.addData2(list);
                if (ProductCollect2Adapter.EditMode.EDIT == adapter.getEditMode() && localTmp.allData != null) {
                    localTmp.allData.add(productCard);
                }
            }
            if (ProductCollect2Adapter.EditMode.EDIT == adapter.getEditMode()) {
                noMoreData();
            } else {
                getPresenter().loadGuessULike();
            }
        }
    }

    /**
     * Decided by the adapter's current set of invalid item ids, so it reflects removals already
     * applied.
     */
    private boolean hasInvalidItems() {
        HashSet<String> invalidIds = adapter.getInvalidItemIds();
        return invalidIds.size() > 0;
    }

    /**
     * Both the price-drop result (success or failure) and the first favorites page must have
     * arrived, in either order, before the list is built.
     */
    private void showListIfReady() {
        if (localTmp.fetchedDowns && localTmp.fetchedNormal) {
            showCollectList();
        }
    }

    @Override
    public void onLoadDownPriceSuccess(DownPriceProductBean bean) {
        localTmp.downPriceData = bean;
        localTmp.fetchedDowns = true;
        showListIfReady();
    }

    @Override
    public void loadCountItemFeedError(ThorException e) {

    }

    @Override
    public void onLoadFail(int page, ThorException e) {
        if (adapter.getCount() > 0) {
            recyclerView.onRefreshComplete();
        } else {
            loadingLayout.showError();
            setEditButtonVisible(View.GONE);
        }
    }

    private void setEditButtonVisible(int visibility) {
        editButton.setVisibility(visibility);
    }

    @Override
    public void onCancelSuccess(HashSet<String> ids, CollectCommodityRecordBean bean, int cancelType) {
        if (bean != null && bean.code == -1) {
            ToastManager.appDefaultToast(this, cancelType == 1 ? "取消收藏失败" : "清除失效商品失败");
            return;
        }
        if (bean == null || bean.code == 0) {
            ToastManager.appDefaultToast(this, cancelType == 1 ? "取消收藏成功" : "已清除失效商品");
        }
        List<String> removeIds = new ArrayList<>(ids);
        removeRecords(removeIds);
    }

    @Override
    public void onCancelFail(ThorException e) {
        ToastManager.appDefaultToast(this, e);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        if (adapter.getEditMode() != ProductCollect2Adapter.EditMode.EDIT) {
            if (localTmp.fetchedNormalAll) {
                getPresenter().loadGuessULike();
            } else {
                getPresenter().loadFavItems(101);
            }
        } else {
            getPresenter().loadFavItems(101);
        }
    }

    /**
     * Stops automatic loading at the list end; exitEditMode's reopenPullUp enables it again.
     */
    public void noMoreData() {
        recyclerView.pauseAutoLoading();
    }

    @Override
    public void removeRecords(List<String> removedIds) {
        if (removedIds == null || removedIds.size() == 0) {
            return;
        }
        adapter.removeItems(removedIds);

        HashSet<String> invalidIds = adapter.getInvalidItemIds();
        if (invalidIds.isEmpty()) {
            // A new card of the header's type is the search key, so the match depends on
            // DefaultProductCard's equals; a -1 result removes nothing.
            DefaultProductCard invalidHeader = new DefaultProductCard();
            invalidHeader.setCardType(6);
            int pos = adapter.getData().indexOf(invalidHeader);
            if (pos > -1) {
                adapter.remove(pos);
            }
        }

        boolean hasCollected = hasCollectedItems();
        if (!hasCollected) {
            DefaultProductCard collectHeader = new DefaultProductCard();
            collectHeader.setCardType(2);
            int pos = adapter.getData().indexOf(collectHeader);
            if (pos > -1) {
                adapter.remove(pos);
            }
            showEmptyView();
        }
        updateSelectedCount(adapter.getCheckedItemIds().size());
    }

    @Override
    public void onLoadGussSuccess(RecommendRespV2 recommendRespV2) {
        recyclerView.onRefreshComplete();
        if (recommendRespV2 != null && recommendRespV2.items != null && !recommendRespV2.items.isEmpty()) {
            if (localTmp.fetchedGuess) {
                adapter.addData2(recommendRespV2.items);
            } else {
                localTmp.fetchedGuess = true;

                // card type 3: header of the recommended items
                DefaultProductCard recommendHeader = new DefaultProductCard();
                recommendHeader.setCardType(3);
                List<ProductCard> list = new ArrayList<>(recommendRespV2.items.size() + 1);
                list.add(recommendHeader);
                list.addAll(recommendRespV2.items);
                adapter.addData(list);
            }
            if (recommendRespV2.lastPage) {
                noMoreData();
            }
        } else {
            noMoreData();
        }
    }

    @Override
    public void onLoadGussError(ThorException e) {
        recyclerView.onRefreshComplete();
    }

    @Override
    public void loadCountItemFeedSuccess(CountItemFeedResponse result) {
        if (result != null) {
            if (result.itemList != null) {
                countFeed = result;
                adapter.add(0, result);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRetry(Object obj) {
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            final HashSet<String> ids = adapter.getCheckedItemIds();
            if (ids.isEmpty()) {
                ToastManager.appDefaultToast(this, "请先选中要删除的商品");
                return;
            }
            confirmDelete(ids);
        }
    }

    /**
     * Deletion runs only from the dialog's confirm button, with cancel type 1.
     */
    private void confirmDelete(final HashSet<String> ids) {
        CommonDialog.newInstance()
                .isShowLeftButton(true)
                .setLeftButtonTextById(this, R.string.wdb_my_cancel)
                .setBodyText("确定删除已选中的商品吗？该项操作不可恢复。")
                .setCommonButtonTextById(this, R.string.wdb_my_delete)
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteRecords(ids, 1);
                    }
                })
                .showDialog(this);
        WDUT.trackClickEvent("collect_item_edit_delete");
    }

    /**
     * Dropping the snapshot makes the next exitEditMode reload from the server. Empty or null id
     * sets send no request.
     */
    private void deleteRecords(HashSet<String> ids, int code) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        localTmp.allData = null;
        getPresenter().cancelCollect(code, ids);
    }

    /**
     * Opens the goods detail page and logs a click with the card's current index in the adapter
     * data. The event name depends on whether the adapter is in grid or list view.
     */
    private void openProductDetail(ProductInfo productInfo) {
        if (productInfo == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("product_id", productInfo.itemId);
        map.put("adsk", productInfo.adsk);
        WDBRoute.goodsDetail(this, map);

        HashMap<String, Object> actionMap = new HashMap<>(9);
        actionMap.put("itemId", productInfo.itemId);
        actionMap.put("shopId", productInfo.shopId);
        actionMap.put("moduleType", (productInfo.getCardType() == 0) ? 1 : 0);
        actionMap.put("itemStatus", ProductCollect2Adapter.getItemStatus(productInfo));
        actionMap.put("adsk", productInfo.adsk);
        actionMap.put("adContent", productInfo.isAdItem ? "1" : "0");
        actionMap.put("spoor", productInfo.spoor);
        actionMap.put("positionIndex", adapter.getData().indexOf(productInfo));

        if (adapter.getViewMode() == ProductCollect2Adapter.ViewMode.GRID) {
            actionMap.put("actionName", "go_item");
            WDUT.trackClickEvent("click_item", actionMap);
        } else {
            WDUT.trackClickEvent("collect_item_item", actionMap);
        }
    }

    /**
     * Opens the goods detail page for a recommendation, passing spoor as well, and logs the click
     * with the seller id as shopId.
     */
    private void openRecommendDetail(RecommendItemModelV2 item) {
        if (item == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(3);
        map.put("product_id", item.itemId);
        map.put("adsk", item.adsk);
        map.put("spoor", item.spoor);
        WDBRoute.goodsDetail(this, map);

        HashMap<String, Object> actionMap = new HashMap<>(5);
        actionMap.put("shopId", item.sellerId);
        actionMap.put("itemId", item.itemId);
        actionMap.put("adsk", item.adsk);
        actionMap.put("spoor", item.spoor);
        actionMap.put("cardType", "guesslike");
        WDUT.trackClickEvent("recitem_item", actionMap);
    }

    /**
     * Only offers the dialog when invalid ids exist; confirming deletes them with cancel type 2.
     */
    private void confirmClearInvalid() {
        final HashSet<String> ids = adapter.getInvalidItemIds();
        if (ids != null && !ids.isEmpty()) {
            CommonDialog.newInstance()
                    .isShowLeftButton(true)
                    .setLeftButtonTextById(this, R.string.wdb_my_cancel)
                    .setBodyText("确任清除失效商品吗?")
                    .setCommonButtonTextById(this, R.string.wdb_my_delete)
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRecords(ids, 2);
                        }
                    })
                    .showDialog(this);
            WDUT.trackClickEvent("collect_item_qingkong");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && this.adapter != null
                && ProductCollect2Adapter.EditMode.EDIT == this.adapter.getEditMode()) {
            this.editButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (this.adapter != null && ProductCollect2Adapter.EditMode.EDIT == this.adapter.getEditMode()) {
            this.editButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(ProductCard item, View view) {
        int cardType = item.getCardType();
        if (cardType == 0 || cardType == 12) {
            openProductDetail((ProductInfo) item);
        } else if (cardType == 4) {
            // expand the price-drop items hidden behind the "show more" card
            int pos = adapter.getData().indexOf(item);
            if (pos >= 0 && pos < adapter.getData().size()) {
                // The card just before the more card is the last shown price-drop item; its index
                // in the full list marks where the hidden ones begin. For example, with 5 items
                // and c at index 2, subList(3, 5) inserts d and e where the more card was.
                ProductCard prevPriceItem = (ProductCard) adapter.getData().get(pos - 1);
                adapter.remove(pos);
                int idx = localTmp.downPriceData.item.indexOf(prevPriceItem);
                List<DownPriceProductInfo> list = localTmp.downPriceData.item.subList(idx + 1, localTmp.downPriceData.item.size());
                adapter.getData().addAll(pos, list);
                // Every position from pos onward shifts when the hidden items are inserted, so the
                // whole data set is refreshed, not just the inserted range.
                adapter.notifyDataSetChanged();
            }

            HashMap<String, Object> actionMap = new HashMap<>(1);
            actionMap.put("moduleType", 0);
            WDUT.trackClickEvent("view_more", actionMap);
        } else if (cardType == 7) {
            openRecommendDetail((RecommendItemModelV2) item);
        } else if (cardType == 6) {
            confirmClearInvalid();
        }
    }

    @Override
    public void onItemCheck(ProductCard item, View view, int count) {
        if (count == 51) {
            ToastManager.appDefaultToast(view.getContext(), "单次操作建议不要超过50件");
        }
        updateSelectedCount(count);
    }

    @Override
    public void onItemMenuClick(ProductCard item, View view) {
        int id = view.getId();
        // Single-item delete from the item menu goes straight to deleteRecords without the
        // confirmation dialog.
        if (id == R.id.btn_delete) {
            HashSet<String> ids = new HashSet<>(1);
            ids.add(((ProductInfo) item).itemId);
            deleteRecords(ids, 1);
            WDUT.trackClickEvent("delete");
        }

        if (id == R.id.menu) {
            // A null view mode is treated as List, so the first toggle always switches to GRID.
            ProductCollect2Adapter.ViewMode viewMode = adapter.getViewMode();
            if (viewMode == null || viewMode == ProductCollect2Adapter.ViewMode.List) {
                adapter.setViewMode(ProductCollect2Adapter.ViewMode.GRID);
            } else if (viewMode == ProductCollect2Adapter.ViewMode.GRID) {
                adapter.setViewMode(ProductCollect2Adapter.ViewMode.List);
            }
        }
    }

    @Override
    public void startActivities(Intent[] intent, Bundle option) {
        super.startActivities(intent, option);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here ActivityStore is notified before calling super, unlike the other two start
        // overrides.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }
}
