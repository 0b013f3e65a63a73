/*
 * Dialog-styled activity that lists a shop's available coupons. onCreate reads shopId, itemIds and
 * source from the Intent, sets up the views and list, binds the close actions and starts loadData.
 * loadData switches to the loading state, queries the service through ThorManager, and then shows
 * the list, a "no coupons" text, or a blank view with a refresh button on failure. Each close path
 * goes through the overridden finish(), which returns RESULT_OK with the launching Intent and
 * informs ActivityStore. The start-activity overrides record each launch with ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.adapter.CouponAdapter;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopReqDTO;
import com.jalnelix.android.wdb.goods.bean.response.GetCouponListByShopRespDTO;
import com.vidan.android.navtomain.ActivityStore;

import java.util.List;

import melrelor.api2.GoodsThorApi;

public class CouponDetailDialogActivity extends BaseDialogActivity {
    public final static String GOODS_DETAIL = "itemDetail";
    public final static String ORDER_CONFIRM = "order_confirm";
    public final static String SHOPPING_CART = "cart";

    private RecyclerView couponRecycler;
    private LinearLayout blankView;
    private LinearLayout loadingView;
    private TextView cancelButton;
    private Button refreshButton;
    private TextView noCouponText;
    private ImageView closeBtn;

    private String shopId;
    private List<String> itemIds;
    private String source;

    private CouponAdapter couponAdapter;

    /**
     * The order matters: extras are read before loadData uses them, and the views must exist
     * before the recycler and click listeners touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustDialogLayout();
        initViews();
        initRecycler();
        bindClicks();
        loadData();
    }

    private void adjustDialogLayout() {
        shopId = getIntent().getStringExtra("shopId");
        itemIds = getIntent().getStringArrayListExtra("itemIds");
        source = getIntent().getStringExtra("source");

        // Calls super.finish() directly, so this path skips the overridden finish() and sets no
        // result or ActivityStore check.
        if (TextUtils.isEmpty(source)) {
            super.finish();
        }
    }

    private void initViews() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_coupon);
        couponRecycler = findViewById(R.id.coupon_recycler);
        blankView = findViewById(R.id.coupon_blank_listview);
        loadingView = findViewById(R.id.coupon_loading_listview);
        cancelButton = findViewById(R.id.cancel_button);
        refreshButton = findViewById(R.id.refresh_button);
        noCouponText = findViewById(R.id.no_coupon_txt);
        closeBtn = findViewById(R.id.close_btn);
    }

    private void initRecycler() {
        couponRecycler.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new CouponAdapter(this);
        couponRecycler.setAdapter(couponAdapter);
    }

    private void bindClicks() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDetailDialogActivity.this.finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // Taps on the content root close the dialog. Taps on child views that handle clicks
        // themselves do not reach this listener.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDetailDialogActivity.this.finish();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDetailDialogActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // The caller always gets RESULT_OK with its own Intent back, whichever close path was
        // taken.
        setResult(RESULT_OK, getIntent());
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    /**
     * Request failure state: the blank view holds the refresh button that calls loadData again.
     */
    private void showBlankView() {
        couponRecycler.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Leaves noCouponText untouched, so a "no coupons" text from an earlier load stays visible
     * while refreshing.
     */
    private void showLoadingView() {
        couponRecycler.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showCouponList() {
        noCouponText.setVisibility(View.GONE);
        couponRecycler.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showNoCouponView() {
        noCouponText.setVisibility(View.VISIBLE);
        couponRecycler.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs from onCreate and from the refresh button. Each call sends a new request and shows the
     * loading view.
     */
    public void loadData() {
        showLoadingView();
        GetCouponListByShopReqDTO reqDTO = new GetCouponListByShopReqDTO();
        // An item filter is sent only when the list is non-empty. Otherwise the query covers the
        // whole shop.
        if (itemIds != null && itemIds.size() > 0) {
            reqDTO.setItemIdList(itemIds);
        }
        reqDTO.setQuerySource(source);
        reqDTO.setShopId(shopId);
        ThorManager.getInstance().getService(GoodsThorApi.class).queryAvailableCouponsByShop(reqDTO,
                new ThorCallback<GetCouponListByShopRespDTO>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, GetCouponListByShopRespDTO data) {
                        // A successful response with null or empty lists counts as no coupons, not
                        // as a failure.
                        if (hasCoupons(data)) {
                            showCouponList();
                            // The adapter takes the unfetched list first, then the fetched list,
                            // plus shopId.
                            couponAdapter.setCouponData(data.getUnFetchedBuyerCouponList(), data.getAlreadyFetchedBuyerCouponList(), shopId);
                        } else {
                            showNoCouponView();
                        }
                    }

                    @Override
                    public void onFailure(ThorException thorError) {
                        showBlankView();
                    }
                });

    }

    private boolean hasCoupons(GetCouponListByShopRespDTO data) {
        // && binds tighter than ||, so this is true when data is non-null and either list has an
        // entry. For example, 0 fetched and 2 unfetched gives true.
        return data != null && (data.getAlreadyFetchedBuyerCouponList() != null && data.getAlreadyFetchedBuyerCouponList().size() > 0
                || data.getUnFetchedBuyerCouponList() != null && data.getUnFetchedBuyerCouponList().size() > 0);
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
        // Records before starting because the result of super is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
