/*
 * Shows a paged two-column grid of recommended items for a shop promotion, with a banner
 * describing the promotion and a footer holding the combined price of the selected cart items.
 * onCreate turns the launch extras into fields, binds views and then sends two separate requests.
 * The shop-promotion query pages through recommendations using pageNum, and the merge-promotion
 * query fills the footer total and description. Pulling up at the list end loads the next page. A
 * local broadcast receiver watches add-to-cart results, marks the matching item as in the cart and
 * reruns the merge query so the footer total stays current.
 */
package com.jalnelix.transaction.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.MergePromotionReq;
import com.jalnelix.transaction.vap.cart.model.MergePromotionResp;
import com.jalnelix.transaction.vap.cart.model.QueryShopPromotionReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryShopPromotionRespDTO2;
import com.jalnelix.transaction.vap.cart.model.ReItemModel;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jalnelix.transaction.cart.adapter.AddOnItemAdapter;

public class AddOnItemActivity extends BaseActivity implements OnRefreshListener {
    /**
     * Intent extra keys, written by startAddOnItemActivity and read back in initData.
     */
    public static final String PARTITION_ID = "partition_id";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String TOOL_CODE_VIEW = "tool_code_view";
    public static final String CREATOR_ID = "creator_id";
    /**
     * The value under this key is one underscore-joined string, which initData splits into a list.
     */
    public static final String ITEM_IDS = "itemIds";//所有选中态商品itemID
    public static final String IDS = "ids";//所有选中态商品id
    public static final String SHOP_ID = "shopId";

    private String partitionId;
    private String activityId;
    private String toolCodeView;
    private String creatorId;
    private String shopId;
    /**
     * Stays null when the extra is absent or empty, and is sent as-is in the recommendation
     * request.
     */
    private List<String> selectedItemIds;//所有选中态商品itemID
    /**
     * Stays null when the extra is absent or empty, and is sent as selectedIds in every merge
     * request.
     */
    private List<String> selectedIds;//所有选中态商品id

    private TransactionLoadingView loadingView;
    private WdRecyclerView recyclerView;
    private AddOnItemAdapter adapter;
    private TextView sumPriceView;
    private TextView priceDesView;
    private TextView backCartView;
    private ImageView backTopView;
    private LinearLayout descriptionLayout;

    /**
     * Zero-based page index for the recommendation query. It advances only after a non-empty page,
     * so a failed or empty page is asked for again with the same index. A value of 0 also marks
     * the first load, the only one that may show the banner or the empty state.
     */
    private int pageNum = 0;

    /**
     * Handed to the adapter while still empty. showRecommendItems then points it at each newly
     * loaded page's list, and that is the list the cart receiver searches.
     */
    private List<ReItemModel> itemList = new ArrayList<>();
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private AddCartReceiver cartReceiver = new AddCartReceiver();

    /**
     * Epoch milliseconds as a string, fixed once in initData and sent unchanged with every merge
     * request.
     */
    private String addTimeFrom;

    /**
     * itemList and idList are underscore-separated id strings; for example "11_22" becomes ["11",
     * "22"] in initData.
     */
    public static void startAddOnItemActivity(Context context, String partitionId, String activityId, String toolCodeView, String creatorId, String shopId, String itemList, String idList) {
        Intent intent = new Intent(context, AddOnItemActivity.class);
        intent.putExtra(PARTITION_ID, partitionId);
        intent.putExtra(ACTIVITY_ID, activityId);
        intent.putExtra(TOOL_CODE_VIEW, toolCodeView);
        intent.putExtra(CREATOR_ID, creatorId);
        intent.putExtra(ITEM_IDS, itemList);
        intent.putExtra(IDS, idList);
        intent.putExtra(SHOP_ID, shopId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_add_on_item);

        initData();
        bindViews();
        setListeners();
        loadRecommendItems();
        loadMergePromotion();
        registerCartReceiver();
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the split array; for example "a_b" gives
     * ["a", "b"].
     */
    private void initData() {
        Intent intent = getIntent();
        String itemIds = intent.getStringExtra(ITEM_IDS);
        if (!TextUtils.isEmpty(itemIds)) {
            String[] array = itemIds.split("_");
            selectedItemIds = Arrays.asList(array);
        }

        String ids = intent.getStringExtra(IDS);
        if (!TextUtils.isEmpty(ids)) {
            String[] array = ids.split("_");
            selectedIds = Arrays.asList(array);
        }

        shopId = intent.getStringExtra(SHOP_ID);

        partitionId = intent.getStringExtra(PARTITION_ID);
        activityId = intent.getStringExtra(ACTIVITY_ID);
        toolCodeView = intent.getStringExtra(TOOL_CODE_VIEW);
        creatorId = intent.getStringExtra(CREATOR_ID);
        // Taken once at creation, so every later total reload in this screen reports the same
        // start time.
        addTimeFrom = String.valueOf(System.currentTimeMillis());
    }

    private void bindViews() {
        loadingView = findViewById(R.id.loadingView);

        descriptionLayout = findViewById(R.id.add_on_item_des);
        recyclerView = findViewById(R.id.recycler_view);

        backCartView = findViewById(R.id.back_cart);
        backTopView = findViewById(R.id.back_top);

        sumPriceView = findViewById(R.id.sum_price_tv);
        priceDesView = findViewById(R.id.price_des_tv);
    }

    /**
     * Clears the title, then builds the grid. Both buttons log a click event first; "back to cart"
     * just finishes, and "back to top" jumps to position 0 without smooth scrolling.
     */
    private void setListeners() {
        setTitle("");

        setupRecyclerView();

        backCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionUtil.commitClickEvent("together_tocart");
                finish();
            }
        });

        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionUtil.commitClickEvent("cart_backtop");
                recyclerView.getContentView().scrollToPosition(0);
            }
        });
    }

    private void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Only pull-up loading is enabled, which matches the empty onPullDownToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new AddOnItemAdapter(itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The callback's parameter shadows the field, so the outer wrapper is reached
                // through AddOnItemActivity.this. The cast to LinearLayoutManager holds because
                // GridLayoutManager extends it.
                ReportRecycleView reRecycleView = (ReportRecycleView) (AddOnItemActivity.this.recyclerView.getContentView());
                LinearLayoutManager manager = (LinearLayoutManager) reRecycleView.getLayoutManager();
                int lastItem = manager.findLastVisibleItemPosition();

                // The back-to-top button shows once the last visible position reaches 10 and hides
                // below that. Checking the current visibility keeps each animation from restarting
                // on every scroll event. For example, when position 12 becomes visible while the
                // button is GONE, it becomes VISIBLE and fades to alpha 1 over 500 ms.
                if (lastItem >= 10 && backTopView.getVisibility() == View.GONE) {
                    backTopView.setVisibility(View.VISIBLE);
                    backTopView.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopView.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (lastItem < 10 && backTopView.getVisibility() == View.VISIBLE) {
                    // Visibility switches to GONE only when the fade-out ends, so during the 500
                    // ms fade the button still counts as VISIBLE for these checks.
                    backTopView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopView.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }
        });
        recyclerView.setOnRefreshListener(this);
    }

    /**
     * Rebuilds the banner from scratch: earlier children are removed, one promotion row is
     * inflated, the name line is hidden when actName is empty, and actDesc is always set. A null
     * response hides the whole area.
     */
    private void showPromotionBanner(QueryShopPromotionRespDTO2 respDTO) {
        if (respDTO == null) {
            descriptionLayout.setVisibility(View.GONE);
            return;
        }

        descriptionLayout.setVisibility(View.VISIBLE);
        descriptionLayout.removeAllViews();

        View view = getLayoutInflater().inflate(R.layout.lib_transaction_cart_shop_promotion_inadd, descriptionLayout, false);
        TextView promotionNameView = view.findViewById(R.id.txt_acname);
        TextView descriptionView = view.findViewById(R.id.txt_acdesc);

        if (!TextUtils.isEmpty(respDTO.actName)) {
            promotionNameView.setVisibility(View.VISIBLE);
            promotionNameView.setText(respDTO.actName);
        } else {
            promotionNameView.setVisibility(View.GONE);
        }

        descriptionView.setText(respDTO.actDesc);

        descriptionLayout.addView(view);
    }

    /**
     * Serves the first load, each pull-up page and the error retry, always sending the current
     * pageNum with a fixed page size of 20.
     */
    private void loadRecommendItems() {
        QueryShopPromotionReqDTO2 requestDTO = new QueryShopPromotionReqDTO2();
        requestDTO.partitionId = partitionId;
        requestDTO.activityId = activityId;
        requestDTO.toolCodeView = toolCodeView;
        requestDTO.shopId = shopId;
        requestDTO.creatorId = creatorId;
        requestDTO.selectedItemIds = this.selectedItemIds;

        requestDTO.pageNum = pageNum;
        requestDTO.pageSize = 20;

        ThorLifecycleCallback<QueryShopPromotionRespDTO2> callback = new ThorLifecycleCallback<QueryShopPromotionRespDTO2>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, QueryShopPromotionRespDTO2 response) {
                handleResult(status, response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Only the error view is updated on failure; pageNum stays the same, so a retry
                // asks for the same page.
                showError(e.getDescription());
            }

            public void handleResult(ThorStatus status, QueryShopPromotionRespDTO2 response) {
                // Ends the pull-up indicator for every successful response, whether or not it
                // holds items.
                recyclerView.onRefreshComplete();
                // An empty first page shows the empty view. An empty later page means there is no
                // more data, so auto-loading is paused; for example, an empty result at pageNum 2
                // pauses loading and leaves pageNum at 2.
                if (response == null || CollectionUtil.isEmpty(response.recommendItemRespList)) {
                    if (pageNum == 0) {
                        showEmptyState();
                    } else {
                        recyclerView.pauseAutoLoading();
                    }
                    return;
                }

                showRecommendItems(response);
                // The banner comes from the first page only. pageNum advances after the page is
                // shown, so the next pull asks for page 1.
                if (pageNum == 0) {
                    showPromotionBanner(response);
                }
                pageNum++;
            }
        };
        ThorService.getCartThorServer().shopPromotion(requestDTO, callback);
    }

    /**
     * Appends the page to the adapter rather than replacing it, and hides the loading view once
     * items exist.
     */
    private void showRecommendItems(QueryShopPromotionRespDTO2 respDTO) {
        this.itemList = respDTO.recommendItemRespList;
        adapter.addData(itemList);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * When the server sends a message, it is shown with refresh turned off. Without one, the
     * default error appears with a retry that calls loadRecommendItems again at the unchanged
     * pageNum.
     */
    private void showError(String error) {
        descriptionLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(error)) {
            loadingView.showError(error);
            loadingView.setSupportRefresh(false);
        } else {
            loadingView.showDefaultError();
            loadingView.setSupportRefresh(true);
            loadingView.setRefreshListener(new TransactionLoadingView.RefreshListener() {
                @Override
                public void onRefresh() {
                    loadRecommendItems();
                }
            });
        }
    }

    /**
     * Hides the banner and shows the no-data view, whose button opens this shop's detail page.
     */
    private void showEmptyState() {
        descriptionLayout.setVisibility(View.GONE);
        loadingView.setNoDataGoListener(new TransactionLoadingView.NoDataGoListener() {
            @Override
            public void onGoClick() {
                NavHelper.openShopDetail(shopId);
            }
        });
        loadingView.showNoData(R.drawable.lib_transaction_shopping_cart, getResources().getString(R.string.lib_transaction_no_data_add_on));
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadRecommendItems();
    }

    /**
     * Asks for the combined total of the selected ids, tagged with source "native" and the fixed
     * addTimeFrom. It runs at creation and again after each successful add-to-cart broadcast.
     */
    private void loadMergePromotion() {
        MergePromotionReq requestDTO = new MergePromotionReq();
        requestDTO.source = "native";
        requestDTO.shopId = shopId;
        requestDTO.partitionId = partitionId;
        requestDTO.selectedIds = selectedIds;
        requestDTO.creatorId = creatorId;
        requestDTO.addTimeFrom = addTimeFrom;


        ThorLifecycleCallback<MergePromotionResp> callback = new ThorLifecycleCallback<MergePromotionResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, MergePromotionResp response) {
                handleMergeResult(status, response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {

            }

            public void handleMergeResult(ThorStatus status, MergePromotionResp response) {
                if (response == null) {
                    return;
                }
                // The total is PriceUtil's price string, followed by "+" and the point count when
                // the points are nonzero; for example, totalVpoint 50 gives the price string
                // followed by "+50".
                String sumText = PriceUtil.getPriceString(response.totalPrice) + "";
                if (response.totalVpoint != 0) {
                    sumText += "+" + response.totalVpoint + "";
                }
                sumPriceView.setText(sumText);
                priceDesView.setText(response.cartAct);
            }
        };
        ThorService.getCartThorServer().mergePromotion(requestDTO, callback);
    }

    /**
     * Registers through the app's local broadcast manager for action "action_add_cart", so only
     * broadcasts sent through that manager arrive.
     */
    private void registerCartReceiver() {
        IntentFilter cartFilter = new IntentFilter();
        cartFilter.addAction("action_add_cart");
        cartFilter.addCategory(Intent.CATEGORY_DEFAULT);
        TransactionUtil.getLocalBroadcastManager().registerReceiver(cartReceiver, cartFilter);
    }

    /**
     * Updates the in-cart state of a shown item after another screen adds it to the cart, then
     * refreshes the footer total.
     */
    private class AddCartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing result extra counts as success because the default is true.
            boolean success = intent.getBooleanExtra("action_add_cart_result", true);
            if (action.equals("action_add_cart") && success) {
                Bundle bundle = intent.getExtras();
                // Only the first item in itemList whose itemId matches is marked and the adapter
                // re-bound. The merge total reloads even when nothing matched.
                String itemId = bundle.getString("action_add_cart_item_id");
                for (ReItemModel item : itemList) {
                    if (!TextUtils.isEmpty(item.itemId) && item.itemId.equals(itemId)) {
                        item.inCart = true;
                        adapter.setNewData(itemList);
                        break;
                    }
                }
                loadMergePromotion();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerCartReceiver; without this the local manager keeps holding the
        // receiver after the activity is gone.
        TransactionUtil.getLocalBroadcastManager().unregisterReceiver(cartReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before the normal finish.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
