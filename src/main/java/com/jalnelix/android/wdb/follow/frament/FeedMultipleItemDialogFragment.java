/*
 * Shows a bottom dialog that lists the products for a set of item ids and opens a product's detail
 * page when a row is tapped. In onCreate the ids come from the arguments, either as the "itemIds"
 * string list or from a JSON "flutter" feed bean. createContentView inflates the layout once and
 * sizes the loading area from the number of ids. In onStart the loading layout's callback calls
 * onPullDownToRefresh, which sends one feed API request for all ids. The reply fills the adapter
 * and the title, or switches the loading layout to its empty or error state.
 */
package com.jalnelix.android.wdb.follow.frament;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.ListFeedItemsResult;
import com.jalnelix.android.wdb.follow.request.ListFeedItemsRequest;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.JsonUtil2;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.feedapi.FeedApi;
import melrelor.feedapi.FeedApiProvider;

/**
 * 跟拍卡片多个item对话框
 */
public class FeedMultipleItemDialogFragment extends FollowBaseBottomDialogFragment implements OnRefreshListener {

    private WdRecyclerView wdRecyclerView;
    private TextView tvTitle;
    private View closeView;
    private WDLoadingLayout loadingLayout;
    private CommodityAdapter adapter;
    /**
     * Caches the inflated view so that createContentView returns the same tree when the dialog's
     * view is created again.
     */
    private int page;
    private View rootView;
    private List<String> itemIds;
    /**
     * Starts as true, but initData always overwrites it with Bundle.getBoolean, which returns
     * false when the key is absent.
     */
    private boolean isFilterHiddenItem = true;

    public static FeedMultipleItemDialogFragment newIntance(Bundle args) {
        FeedMultipleItemDialogFragment feedMultipleItemDialogFragment = new FeedMultipleItemDialogFragment();
        feedMultipleItemDialogFragment.setArguments(args);
        return feedMultipleItemDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the ids are ready before createContentView sizes the list by their
        // count.
        initData();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        if (rootView == null) {
            // On the first call only, this inflates the layout and wires it with init. Later calls
            // return the cached view and skip the wiring.
            rootView = inflater.inflate(R.layout.wdb_follow_feed_muti_dialog_layout, container, false);
            init();
        }
        return rootView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This is set before super.onCreateView, which sets up the bottom window and then calls
        // createContentView.
        setCancelable(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        // Touching outside the dialog closes it, and so does the back key, because cancelable is
        // set true.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void initData() {
        if (getArguments() == null) {
            this.dismiss();
        }
        Bundle arguments = getArguments();
        // The "itemIds" list takes priority. The "flutter" JSON is parsed only when that list is
        // missing.
        itemIds = arguments.getStringArrayList("itemIds");
        isFilterHiddenItem = arguments.getBoolean("isFilterHiddenItem");
        if (itemIds == null) {
            String flutter = arguments.getString("flutter");
            if (!TextUtils.isEmpty(flutter)) {
                BaseFollowCardFeedBean baseFollowCardFeedBean = JsonUtil2.fromJson(flutter, BaseFollowCardFeedBean.class);
                if (baseFollowCardFeedBean != null) {
                    // If the JSON is empty or fails to parse, itemIds stays null and the list is
                    // sized for zero items.
                    itemIds = baseFollowCardFeedBean.getFeed().getItemIds();
                }
            }
        }
    }


    private void init() {
        tvTitle = rootView.findViewById(R.id.all_items_tv);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        wdRecyclerView = rootView.findViewById(R.id.recycler_view);
        closeView = rootView.findViewById(R.id.close);
        closeView.setOnClickListener(v -> dismiss());
        // A tap on the root area closes the dialog. Row taps are handled by each row's own
        // listener.
        rootView.findViewById(R.id.root_layout).setOnClickListener(view -> {
            dismiss();
        });
        adapter = new CommodityAdapter();
        wdRecyclerView.setAdapter(adapter);

        wdRecyclerView.removeDefaultItemDecoration();
        wdRecyclerView.setOnRefreshListener(this);
        // Only pull-down refresh is enabled, so onPullUpToRefresh is not triggered by this list.
        wdRecyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);

        int screenHeight = AppUtil.getScreenHeight(AppUtil.getAppContext());
        int oneItemHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 117f);
        int title_height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 50f);
        // The height is clamped between half and 70% of the screen. Example with a 2000px screen
        // and density 3: one item is 351px, the title is 150px, the minimum is 1000px and the
        // maximum is 1400px. Two items give 852px, so the height stays 1000. Three items give
        // 1203px, which is used as is. Four items give 1554px, which is capped at 1400.
        int minHeight = (int) (0.5f * screenHeight);
        int maxHeight = (int) (0.7f * screenHeight);
        int realHeight = oneItemHeight * (itemIds == null ? 0 : itemIds.size()) + title_height;
        if (realHeight >= minHeight) {
            if (realHeight > maxHeight) {
                minHeight = maxHeight;
            } else {
                minHeight = realHeight;
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        // If the loading layout has no params yet, new ones are made with full width and the
        // computed height.
        if (layoutParams == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
            layoutParams = params;
        } else {
            layoutParams.height = minHeight;
        }
        loadingLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onLoading() {
                // The first load goes through the same path as a pull-down refresh, which is
                // loadData(1).
                FeedMultipleItemDialogFragment.this.onPullDownToRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(1);
    }

    public void show(Context context) {
        if (context ==null){
            return;
        }
        // The context must be a FragmentActivity because it is cast directly.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // Showing is skipped once state is saved or the manager is destroyed. Committing the
        // fragment transaction at that point would throw IllegalStateException.
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        super.show(fragmentManager, "mutiDialog");
    }

    public void show(FragmentManager manager) {
        super.show(manager, "mutiDialog");
    }

    private class CommodityAdapter extends BaseQuickAdapter<FollowCommodityBean> {
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View itemView = getItemView(R.layout.wdb_follow_muti_item_layout, parent);
            return new CommodityViewHolder(itemView);
        }

        @Override
        protected void convert(BaseViewHolder dataholder, FollowCommodityBean data, int position) {
            CommodityViewHolder commodityViewHolder = (CommodityViewHolder) dataholder;
            commodityViewHolder.bind(data, position);
        }
    }

    /**
     * Row holder. It keeps the last bound bean so that the click listener, attached once in the
     * constructor, always acts on the row's current data after recycling.
     */
    private class CommodityViewHolder extends BaseViewHolder {

        private final WdImageView picView;
        private final TextView nameView;
        private final WDPriceTextView priceView;
        private final RelativeLayout layout;
        /**
         * Set on every bind. It stays null until the first bind, and the click handler ignores
         * taps while it is null.
         */
        private FollowCommodityBean commodity;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.wdb_commodity_pic);
            nameView = itemView.findViewById(R.id.item_name);
            priceView = itemView.findViewById(R.id.wdb_price);

            layout = itemView.findViewById(R.id.commodity_layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commodity == null || TextUtils.isEmpty(commodity.itemId)) {
                        return;
                    }
                    // Builds the tracking parameters from the bean, adds the item, seller, adsk
                    // and spoor values, and commits the "allitem_item" click event before
                    // navigating.
                    NullMap<String, String> baseTrackParams = FeedTrackParams.buildFeedParams(commodity);
                    baseTrackParams.put("itemId", commodity.itemId);
                    baseTrackParams.put("shopId", commodity.getSellerId());
                    baseTrackParams.put("adsk", commodity.adsk);
                    baseTrackParams.put("spoor", commodity.spoor);
                    WDUT.commitClickEvent("allitem_item", baseTrackParams);
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("product_id", commodity.itemId);
                    // Opens the product detail page with the item id passed as "product_id".
                    WDBRoute.goodsDetail(itemView.getContext(), paramMap);
                }
            });
        }

        public void bind(FollowCommodityBean data, int position) {
            this.commodity = data;
            picView.load(data.getImgUrl());
            nameView.setText(data.getItemName());
            // The price is divided by 100 as a double before formatting, so a stored 1999 becomes
            // 19.99.
            priceView.showPriceText(PriceUtil.getPriceString(data.itemPrice / 100d));
        }
    }

    private void loadData(int page) {
        ListFeedItemsRequest request = new ListFeedItemsRequest();
        // Every id is sent in a single request. The page argument is not placed on the request.
        request.itemIdList = itemIds;
        request.isFilterHiddenItem = isFilterHiddenItem;
        FeedApi feedApi = FeedApiProvider.getFeedApi();
        feedApi.listFeedItems(request, new ThorCallback<ListFeedItemsResult>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, ListFeedItemsResult listFeedItemsResult) {
                handleResult(thorStatus, listFeedItemsResult);
            }

            public void handleResult(ThorStatus thorStatus, ListFeedItemsResult listFeedItemsResult) {
                // A null result or an empty item list shows the empty state. The refresh indicator
                // is still completed in this case.
                if (FollowCommonUtil.isNull(listFeedItemsResult) || FollowCommonUtil.isCollectionEmpty(listFeedItemsResult.getItems())) {
                    loadingLayout.showEmpty();
                    wdRecyclerView.onRefreshComplete();
                    return;
                }

                loadingLayout.showNormal();
                wdRecyclerView.onRefreshComplete();
                // The title shows the number of items returned, for example "3件商品" for three
                // items. This count can differ from the number of ids requested.
                tvTitle.setText(listFeedItemsResult.getItems().size() + "件商品");
                // Replaces the adapter's data with the new list, so a refresh does not append
                // rows.
                adapter.setNewData(listFeedItemsResult.getItems());
            }

            @Override
            public void onFailure(ThorException e) {
                // Shows the exception's description in the loading layout and ends the refresh
                // indicator.
                loadingLayout.showError(e.getDescription());
                wdRecyclerView.onRefreshComplete();
            }
        });

    }


    // 加载更多
    @Override
    public void onPullUpToRefresh() {

    }
}
