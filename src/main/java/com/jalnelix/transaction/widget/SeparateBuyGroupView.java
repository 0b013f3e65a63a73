/*
 * Shows one group of cart items for split checkout: a horizontal strip of item pictures, a
 * quantity line, a price line and a settle button. bind fills these from the group and its
 * promotion data, falling back to built-in texts when those fields are empty. Tapping settle first
 * claims any unfetched shop coupons and then calls submitOrder whether or not that worked; without
 * such coupons it calls submitOrder at once. submitOrder closes the host dialog, encodes the
 * group's items and the selected gift items into one comma-separated string, sends a tracking
 * event and opens order confirmation with that string.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.dialog.SeparateBuyDialogFragment;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponReq;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponResp;
import com.jalnelix.transaction.vap.cart.model.ExtendDTo;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyResp;
import com.jalnelix.transaction.vap.cart.model.UnFetchedCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.adapter.SeparateBuyItemAdapter;

/**
 * 购物车拆分下单的商品分组展示
 */
public class SeparateBuyGroupView extends FrameLayout {

    private TextView itemNumView;
    private TextView priceView;
    private TextView settleButton;
    private RecyclerView picsView;
    private SeparateBuyItemAdapter itemAdapter;
    /**
     * Extra items appended to every order built here, each with quantity 1 and its activity id;
     * may be null.
     */
    private ArrayList<RefreshCartPromotionResp.SelectedItem> selectedItems;
    /**
     * Host dialog that is closed before the order page opens; may be null.
     */
    private SeparateBuyDialogFragment dialogFragment;

    public SeparateBuyGroupView(Context context) {
        super(context);
        initViews();
    }

    public SeparateBuyGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SeparateBuyGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_balance_single_sort_layout, this, true);
        picsView = findViewById(R.id.item_pics_rlv);
        itemNumView = findViewById(R.id.item_num_tv);
        priceView = findViewById(R.id.price_tv);
        settleButton = findViewById(R.id.settle_balance_tv);

        initAdapter();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal so the item pictures sit in one scrolling row.
        recyclerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picsView.setLayoutManager(recyclerLayoutManager);
        itemAdapter = new SeparateBuyItemAdapter();
        picsView.setAdapter(itemAdapter);
    }

    /**
     * The click listener reads selectedItems and dialogFragment from the fields at click time, so
     * a later bind changes what an earlier listener uses.
     */
    public void bind(final SeperateBuyResp.Group group, ArrayList<RefreshCartPromotionResp.SelectedItem> selectedItems, SeparateBuyDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
        this.selectedItems = selectedItems;
        itemAdapter.setData(group.items);
        String settlementTitle = "合计";
        String settlementButtonText = "结算";

        if (null != group.refreshCartPromotionResp) {
            if (!TextUtils.isEmpty(group.refreshCartPromotionResp.settlementTitle)) {
                settlementTitle = group.refreshCartPromotionResp.settlementTitle;
            }
            if (!TextUtils.isEmpty(group.refreshCartPromotionResp.settlementButtonText)) {
                settlementButtonText = group.refreshCartPromotionResp.settlementButtonText;
            }
            // Only set when promotion data is present; otherwise the button keeps the text from
            // its layout.
            settleButton.setText(settlementButtonText);
        }
        // With totalQuantity 3 and the default title this reads "共计3件，合计". The title is passed
        // as an argument, not as part of the format pattern.
        itemNumView.setText(String.format("共计%s件，%s", group.totalQuantity, settlementTitle));

        // Builds e.g. "¥99.00+50积分" for totalPrice 99.00 and totalPoint 50; with no points it
        // stays "¥99.00".
        StringBuilder pricesBuilder = new StringBuilder("¥");
        pricesBuilder.append(group.totalPrice);
        if (!TextUtils.isEmpty(group.totalPoint)) {
            pricesBuilder.append("+").append(group.totalPoint).append("积分");
        }
        // Discount text is added only when a settlement detail exists and PriceUtil2 finds its fee
        // non-empty and non-zero, e.g. "¥99.00    优惠减¥10" for a fee of 10 and the default
        // description.
        if (null != group.refreshCartPromotionResp && null != group.refreshCartPromotionResp.cartSettlementDetail && !PriceUtil2.isEmptyOrZero(group.refreshCartPromotionResp.cartSettlementDetail.totalDiscountFee)) {
            String settlementDesc = "优惠减";
            if (!TextUtils.isEmpty(group.refreshCartPromotionResp.settlementDesc)) {
                settlementDesc = group.refreshCartPromotionResp.settlementDesc;
            }
            priceView.setText(pricesBuilder.toString() + "    " + settlementDesc + "¥" + group.refreshCartPromotionResp.cartSettlementDetail.totalDiscountFee);
        } else {
            priceView.setText(pricesBuilder.toString());
        }

        settleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming coupons is asynchronous, so in this branch the dialog closes and the
                // order page opens only after the callback runs.
                if (group.refreshCartPromotionResp != null && group.refreshCartPromotionResp.cartSettlementDetail != null && !CollectionUtil.isEmpty(group.refreshCartPromotionResp.cartSettlementDetail.unfetchedCoupons)) {
                    //先领取未领的优惠券，再进入下单页
                    fetchCoupons(group.refreshCartPromotionResp.cartSettlementDetail.unfetchedCoupons, new ThorCallback<BatchFetchShopCouponResp>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, BatchFetchShopCouponResp batchFetchShopCouponResp) {
                            handleFetchResult(thorStatus, batchFetchShopCouponResp);
                        }

                        public void handleFetchResult(ThorStatus thorStatus, BatchFetchShopCouponResp batchFetchShopCouponResp) {
                            // A null response shows no toast but still goes on to the order; a
                            // non-empty error string is shown instead of the success string.
                            if (batchFetchShopCouponResp != null) {
                                if (!TextUtils.isEmpty(batchFetchShopCouponResp.getErrorString())) {
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), batchFetchShopCouponResp.getErrorString());
                                } else {
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), batchFetchShopCouponResp.getSuccessString());
                                }
                            }
                            submitOrder(group);
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "领券失败，请在下单页重新领取");
                            // A failed coupon claim never blocks checkout.
                            submitOrder(group);
                        }
                    });
                } else {
                    submitOrder(group);
                }
            }

            /**
             * 领取优惠券
             */
            private void fetchCoupons(List<UnFetchedCoupon> unfetchedCoupons, ThorCallback<BatchFetchShopCouponResp> fetchCouponCallback) {
                BatchFetchShopCouponReq batchFetchShopCouponReq = new BatchFetchShopCouponReq();
                batchFetchShopCouponReq.couponQueryList = new ArrayList<>();
                for (UnFetchedCoupon unFetchedCoupon : unfetchedCoupons) {
                    BatchFetchShopCouponReq.Coupon coupon = new BatchFetchShopCouponReq.Coupon();
                    coupon.couponId = unFetchedCoupon.couponId;
                    coupon.shopId = unFetchedCoupon.shopId;
                    // A zero retailId counts as absent, so the request keeps its own default for
                    // that field.
                    if (unFetchedCoupon.retailId != 0L) {
                        coupon.retailId = unFetchedCoupon.retailId;
                    }
                    batchFetchShopCouponReq.couponQueryList.add(coupon);
                }
                ThorService.getCartThorServer().batchFetchShopCoupon(batchFetchShopCouponReq, fetchCouponCallback);
            }
        });

    }

    /**
     * 组装数据进行下单页跳转
     */
    private void submitOrder(SeperateBuyResp.Group group) {
        // Closed first, so the dialog is gone before the order page is shown.
        if (null != dialogFragment) {
            dialogFragment.dismissDialog();
        }
        List<SeperateBuyResp.Item> items = group.items;
        StringBuilder sb = new StringBuilder();
        StringBuilder secretBuilder = new StringBuilder();
        if (!CollectionUtil.isEmpty(group.items)) {
            for (int i = 0; i < items.size(); i++) {
                SeperateBuyResp.Item item = items.get(i);
                // Only items that carry a secret_discount_id add an entry, each
                // itemId_skuId:discountId and joined with "|", e.g. "100_0:d9|200_s2:d3" when the
                // first item has no SKU.
                if (item.ext != null && item.ext.containsKey("secret_discount_id")) {
                    String secretDiscountId = (String) item.ext.get("secret_discount_id");
                    if (!TextUtils.isEmpty(secretBuilder.toString())) {
                        secretBuilder.append("|");
                    }
                    //商品id_商品skuId:优惠id
                    secretBuilder.append(item.itemId).append("_");
                    if (!TextUtils.isEmpty(item.itemSkuId)) {
                        secretBuilder.append(item.itemSkuId);
                    } else {
                        secretBuilder.append("0");
                    }
                    secretBuilder.append(":").append(secretDiscountId);
                }
                // Each item becomes itemId_quantity_sku_priceType__ with empty slots for missing
                // values: id 100, quantity 2, SKU s1 and price type 3 give "100_2_s1_3__", while
                // no SKU and price type 0 give "100_2____".
                sb.append(item.itemId).append("_").append(item.quantity).append("_");

                if (!TextUtils.isEmpty(item.itemSkuId)) {
                    sb.append(item.itemSkuId).append("_");
                } else {
                    sb.append("_");
                }
                // A price type of "0" is written as empty, the same as a missing one.
                if (!TextUtils.isEmpty(item.priceType) && !TextUtils.equals(item.priceType, "0")) {
                    sb.append(item.priceType).append("_");
                } else {
                    sb.append("_");
                }
                sb.append("_");

                // Commas go only between items, never after the last one.
                if (i != items.size() - 1) {
                    sb.append(",");
                }
            }
        }
        if (null != selectedItems && selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                // One comma joins the gift items to the cart items, and only when cart items were
                // written.
                if (i == 0 && !TextUtils.isEmpty(sb)) {
                    sb.append(",");
                }
                RefreshCartPromotionResp.SelectedItem selectedItem = selectedItems.get(i);
                // Gift entries always carry quantity 1 and put the activity id in the last slot,
                // e.g. id 200 with no SKU and activity 7 give "200_1____7".
                sb.append(selectedItem.itemId).append("_").append(1).append("_");
                if (!TextUtils.isEmpty(selectedItem.skuId)) {
                    sb.append(selectedItem.skuId).append("_");
                } else {
                    sb.append("_");
                }

                sb.append("_").append("_").append(selectedItem.activityId);

                if (i != selectedItems.size() - 1) {
                    sb.append(",");
                }
            }
        }
        HashMap<String, String> params = new HashMap<>(1);
        // Commas become full-width ones only in this tracked copy; the order call below still gets
        // the plain string.
        params.put("itemId", sb.toString().replaceAll(",", "，"));
        TransactionUtil.commitClickEvent("cart_split_to_order", params);

        // Stays empty when no item had a secret discount; otherwise it is the JSON of an ExtendDTo
        // whose extend.secret_discount holds the joined entries.
        String secretInfo = "";
        if (!TextUtils.isEmpty(secretBuilder.toString())) {
            ExtendDTo extendDTo = new ExtendDTo();
            extendDTo.extend = new ExtendDTo.Extend();
            extendDTo.extend.secret_discount = secretBuilder.toString();
            secretInfo = FastJsonUtil.toJson(extendDTo);
        }
        WdTransaction.getInstance().showOrderConfirmation(sb.toString(), "", secretInfo, "57a58df800dd358467c08c27b8c1a0f8", "");
    }
}
