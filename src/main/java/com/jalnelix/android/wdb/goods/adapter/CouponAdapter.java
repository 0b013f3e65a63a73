package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.bean.response.ShopCouponModel;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;

import java.util.ArrayList;
import java.util.List;

import melrelor.api2.GoodsThorApi;

/**
 * Coupons of a shop in the coupon dialog of the goods page: the coupons the buyer can fetch
 * under their title, then those already fetched under theirs. A coupon not yet fetched has a
 * button that fetches it; the answer says whether it can be fetched again (buyerFetchStatus 1,
 * "继续领取") or not (2, the button goes).
 */
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<ShopCouponModel> rows = new ArrayList<>();
    private String shopId;

    public CouponAdapter(Context context) {
        this.context = context;
    }

    /** Null lists count as empty; a list that is empty adds no title. */
    public void setCouponData(List<ShopCouponModel> unFetched, List<ShopCouponModel> alreadyFetched, String shopId) {
        this.shopId = shopId;
        rows.clear();
        addSection(unFetched, ShopCouponModel.UNFETCHED_BUYER_COUPON_TITLE);
        addSection(alreadyFetched, ShopCouponModel.ALREADY_FETCHED_BUYER_COUPON_TITLE);
        notifyDataSetChanged();
    }

    private void addSection(List<ShopCouponModel> coupons, int titleType) {
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        ShopCouponModel title = new ShopCouponModel();
        title.itemType = titleType;
        rows.add(title);
        for (ShopCouponModel coupon : coupons) {
            coupon.itemType = ShopCouponModel.COUPON_ITEM;
            rows.add(coupon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ShopCouponModel.COUPON_ITEM) {
            return new CouponHolder(context);
        }
        TextView title = new TextView(context);
        title.setTextColor(Color.parseColor("#FF999999"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = dp(12);
        title.setPadding(pad, pad, pad, dp(4));
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShopCouponModel row = rows.get(position);
        if (holder instanceof CouponHolder) {
            ((CouponHolder) holder).bind(row);
        } else {
            ((TextView) holder.itemView).setText(row.itemType == ShopCouponModel.UNFETCHED_BUYER_COUPON_TITLE
                    ? "可领取优惠券" : "已领取优惠券");
        }
    }

    private void fetch(final ShopCouponModel coupon) {
        FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
        req.setCouponId(String.valueOf(coupon.couponId));
        req.setShopId(TextUtils.isEmpty(coupon.shopId) ? shopId : coupon.shopId);
        if (coupon.bizType != null && coupon.bizType == 2) {
            req.setRetailId(coupon.retailId);
        }
        ThorManager.getInstance().getService(GoodsThorApi.class).fetchShopCoupon(req, new ThorCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, FetchShopCouponRespDTO resp) {
                coupon.buyerFetchStatus = resp != null && resp.isCouldContinueFetch() ? 1 : 2;
                notifyDataSetChanged();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取成功");
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(),
                        e == null || TextUtils.isEmpty(e.getDescription()) ? "领券失败，请重试" : e.getDescription());
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private class CouponHolder extends RecyclerView.ViewHolder {
        private final TextView priceText;
        private final TextView descText;
        private final TextView fetchButton;

        CouponHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(12);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            priceText = new TextView(context);
            priceText.setTextColor(Color.parseColor("#FFFF1F50"));
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            row.addView(priceText, new LinearLayout.LayoutParams(dp(90), ViewGroup.LayoutParams.WRAP_CONTENT));
            descText = new TextView(context);
            descText.setTextColor(Color.parseColor("#FF333333"));
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(descText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            fetchButton = new TextView(context);
            fetchButton.setTextColor(Color.WHITE);
            fetchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            fetchButton.setBackgroundColor(Color.parseColor("#FFFF1F50"));
            fetchButton.setPadding(dp(10), dp(4), dp(10), dp(4));
            row.addView(fetchButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(final ShopCouponModel coupon) {
            priceText.setText(TextUtils.isEmpty(coupon.reduceText) ? String.valueOf(coupon.reduce) : coupon.reduceText);
            StringBuilder desc = new StringBuilder();
            if (!TextUtils.isEmpty(coupon.thresholdText)) {
                desc.append(coupon.thresholdText);
            }
            if (!TextUtils.isEmpty(coupon.startTimeStr) || !TextUtils.isEmpty(coupon.endTimeStr)) {
                desc.append('\n').append(coupon.startTimeStr == null ? "" : coupon.startTimeStr)
                        .append(" - ").append(coupon.endTimeStr == null ? "" : coupon.endTimeStr);
            }
            descText.setText(desc.toString());
            if (coupon.buyerFetchStatus == 2) {
                fetchButton.setVisibility(View.GONE);
            } else {
                fetchButton.setVisibility(View.VISIBLE);
                fetchButton.setText(coupon.buyerFetchStatus == 1 ? "继续领取" : "领取");
                fetchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetch(coupon);
                    }
                });
            }
        }
    }
}
