/*
 * Shows a shop's coupons in a two-column grid inside a dialog-style activity. onCreate reads the
 * shop id from the "COUPON_SHOP_ID" extra, builds the grid and adapter around the shared coupons
 * list, and then requests the coupon list. On success that same list is refilled in place and the
 * adapter is notified. A null response, an empty list or a failure only shows a "no coupons"
 * toast. Tapping the content area or the close button finishes with RESULT_OK.
 */
package com.jalnelix.transaction.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopReqDTO;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopRespDTO;
import com.jalnelix.transaction.vap.coupon.model.ShopCouponModel;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

public class CouponDialogActivity extends BaseDialogActivity {

    private final static String TAG = "CouponDialogActivity";

    private RecyclerView couponGrid;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private CouponGridAdapter couponAdapter;

    /**
     * Replaced in onCreate by the extra, which is null when the extra is absent.
     */
    private String shopId = "";
    private String emptyText = "";

    /**
     * The same list instance is given to the adapter. showCoupons changes it in place rather than
     * reassigning it, so the adapter sees the new data.
     */
    List<ShopCouponModel> coupons = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_transaction_activity_coupon_dialog);
        rootLayout = this.findViewById(R.id.parent);
        closeButton = this.findViewById(R.id.close_dialog);
        Intent intent = this.getIntent();
        // Must be read before setupGrid, because the adapter receives shopId when it is built.
        this.shopId = intent.getStringExtra("COUPON_SHOP_ID");

        setupGrid();
        loadCoupons();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // A tap on the root content view closes the dialog, just like the close button.
        findViewById(android.R.id.content).setOnClickListener(v -> finish());
        closeButton.setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK with the launching intent as the result data, whatever happened
        // in the dialog.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    /**
     * 初始化Grid列表
     */
    private void setupGrid() {
        couponGrid = this.findViewById(R.id.coupon_grid);
        couponGrid.setHasFixedSize(true);
        couponGrid.setLayoutManager(new GridLayoutManager(this, 2));
        // Raw pixel values: 20 at the outer edges, 30 between items, and 2 spans to match the
        // layout manager.
        SpacingItemDecoration decoration = new SpacingItemDecoration(
                20, 30, 2);
        couponGrid.addItemDecoration(decoration);

        couponAdapter = new CouponGridAdapter(this, coupons, shopId);
        couponGrid.setAdapter(couponAdapter);

    }

    /**
     * 向服务端请求优惠券信息
     */
    private void loadCoupons() {
        GetCouponListByShopReqDTO request = new GetCouponListByShopReqDTO();
        request.setShopId(shopId);

        ThorLifecycleCallback<GetCouponListByShopRespDTO> callback = new ThorLifecycleCallback<GetCouponListByShopRespDTO>(CouponDialogActivity.this) {
            @Override
            public void onFailureWithLifecycle(ThorException e) {
                showNoCouponToast();
            }

            @Override
            public void onSuccessWithLifecycle(ThorStatus status,
                                               GetCouponListByShopRespDTO response) {
                handleResult(status, response);
            }

            // A null response and a failed call both end in the same toast.
            public void handleResult(ThorStatus status, GetCouponListByShopRespDTO response) {
                if (response == null) {
                    showNoCouponToast();
                } else {
                    showCoupons(response);
                }
            }

        };
        ThorService.getCouponThorServer().getCouponListByShop(request, callback);
    }



    private void showCoupons(GetCouponListByShopRespDTO response) {
        List<ShopCouponModel> shopCouponModels = response.getCouponList();
        // When the list is null or empty, the toast shows and any coupons already displayed stay
        // as they were.
        if (shopCouponModels == null || shopCouponModels.size() <= 0) {
            showNoCouponToast();
        } else {
            coupons.clear();
            coupons.addAll(shopCouponModels);
            couponAdapter.notifyDataSetChanged();
        }

    }

    private void showNoCouponToast() {
        TransactionUtil.showToast(getResources().getString(R.string.lib_transaction_shop_coupon_no));
    }

    /**
     * Item spacing for a two-column grid. The first row gets a full gap on top and later rows
     * half, and every item has a half-gap bottom, so two rows meeting share one full gap. The left
     * column takes the edge spacing on its left, and the right column takes it on its right. For
     * example, with 20 and 30, position 3 gets top 15, bottom 15, left 15 and right 20.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int edgeSpacing;
        private int gapSpacing;

        public SpacingItemDecoration(int edgeSpacing, int gapSpacing, int spanCount) {
            this.edgeSpacing = edgeSpacing;
            this.gapSpacing = gapSpacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // Positions 0 and 1 form the first row only when spanCount is 2, as set up in
            // setupGrid.
            if (itemPosition == 0 || itemPosition == 1) {
                outRect.top = gapSpacing;
            } else {
                outRect.top = gapSpacing / 2;
            }
            outRect.bottom = gapSpacing / 2;

            // left is nearer edge than right
            if (itemPosition % spanCount == 0) {
                outRect.left = edgeSpacing;
                outRect.right = gapSpacing / 2;
            } else {
                outRect.left = gapSpacing / 2;
                outRect.right = edgeSpacing;
            }
        }
    }

    /**
     * Each start path also calls ActivityStore.recordStartNext; in startActivityIfNeeded it is
     * called before super so the boolean result can be returned directly.
     */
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
