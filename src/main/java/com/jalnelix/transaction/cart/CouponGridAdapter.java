/*
 * Shows a shop's coupons as grid cells and lets the user claim one by tapping it. Binding styles
 * each cell from the coupon's integer status: red with a status label for 0, grey with a stamp
 * image for 1 or 2. A tap on a status-0 cell sends a fetch request through ThorService. On
 * success, handleFetchResult may change that coupon's status in the shared list and calls
 * notifyDataSetChanged, so the cell is rebound with its new styling. The list is the same object
 * the caller passed in, so status changes made here are visible to the caller.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;
import com.jalnelix.transaction.vap.coupon.model.ShopCouponModel;

import java.util.List;

public class CouponGridAdapter extends RecyclerView.Adapter {

    private static final String TAG = "CouponGridAdapter";
    /**
     * The list passed to the constructor, used as is; a null list reports zero items, and binding
     * reads entries by position.
     */
    private List<ShopCouponModel> coupons;
    private Context context;
    private String shopId;
    /**
     * Binding and the fetch result compare getStatus() with STATUS_AVAILABLE, STATE_COLLECTED and
     * STATE_ALL_OVER, which hold 0, 1 and 2.
     */
    private static final int STATUS_AVAILABLE = 0;
    private static final int STATUS_GRABBING = 1;
    private static final int STATUS_UNKNOWN = 2;
    private static final int STATE_COLLECTED = 1;
    private static final int STATE_ALL_OVER = 2;


    /**
     * shopId is sent with every claim request made from this adapter, together with the tapped
     * coupon's id.
     */
    public CouponGridAdapter(Context context, List<ShopCouponModel> coupons, final String shopId) {
        this.context = context;
        this.coupons = coupons;
        this.shopId = shopId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * Inflates the grid item without attaching it to the parent; the holder finds its child views
     * in its own field initializers.
     */
    public CouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_coupon_grid_item, parent, false);
        return new CouponViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns a CouponViewHolder.
        onBindItemViewHolder((CouponViewHolder) viewHolder, position);
    }
    public void onBindItemViewHolder(final CouponViewHolder couponViewHolder, final int position) {
        final ShopCouponModel coupon = coupons.get(position);
        // Both amounts are divided by 100 before they go into the labels, e.g. a full value of
        // 10000 shows 100 in the threshold text.
        couponViewHolder.valueView.setText("￥"+coupon.getReduce()/100);
        couponViewHolder.limitView.setText("满"+coupon.getFull()/100+"元可用");
        // Only the type "item" selects the item-coupon label; a null, empty or any other type
        // falls back to the shop-coupon label.
        couponViewHolder.typeView.setText(!TextUtils.isEmpty(coupon.getType()) && coupon.getType().equals("item")
                ? context.getString(R.string.lib_transaction_coupon_type_item) : context.getString(R.string.lib_transaction_coupon_type_shop));
        // Each branch sets the colors, both status views, the divider and the background, because
        // a recycled holder keeps what the previous coupon set. A status outside 0 to 2 leaves
        // that earlier styling in place.
        if (coupon.getStatus() == STATUS_AVAILABLE) {   //可抢
            couponViewHolder.valueView.setTextColor(context.getResources().getColor(R.color.lib_transaction_coupon_divide_red));
            couponViewHolder.limitView.setTextColor(context.getResources().getColor(R.color.lib_transaction_coupon_divide_red));
            couponViewHolder.typeView.setTextColor(context.getResources().getColor(R.color.lib_transaction_coupon_divide_red));
            couponViewHolder.statusView.setVisibility(View.VISIBLE);
            couponViewHolder.statusLogo.setVisibility(View.GONE);
            couponViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lib_transaction_coupon_divide_red));
            couponViewHolder.couponLayout.setBackgroundResource(R.drawable.lib_transaction_coupon_collect_bg);
        } else if (coupon.getStatus() == STATE_COLLECTED) { //已抢
            // Collected and sold-out cells share grey text, divider and background and differ only
            // in the stamp image.
            couponViewHolder.valueView.setTextColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.limitView.setTextColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.typeView.setTextColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.statusView.setVisibility(View.GONE);
            couponViewHolder.statusLogo.setImageResource(R.drawable.lib_transaction_coupon_collected);
            couponViewHolder.statusLogo.setVisibility(View.VISIBLE);
            couponViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.couponLayout.setBackgroundResource(R.drawable.lib_transaction_coupon_collected_bg);
        } else if (coupon.getStatus() == STATE_ALL_OVER) {   //抢光了
            couponViewHolder.valueView.setTextColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.limitView.setTextColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.typeView.setTextColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.statusView.setVisibility(View.GONE);
            couponViewHolder.statusLogo.setImageResource(R.drawable.lib_transaction_coupon_all_over);
            couponViewHolder.statusLogo.setVisibility(View.VISIBLE);
            couponViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lib_transaction_grey));
            couponViewHolder.couponLayout.setBackgroundResource(R.drawable.lib_transaction_coupon_collected_bg);
        }
        // The listener reads the status of this same coupon object at click time. Once
        // handleFetchResult has changed it to 1 or 2, further taps send nothing, even before the
        // rebind.
        couponViewHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coupon.getStatus() == STATUS_AVAILABLE) {
                    // The id is turned into a string by concatenation; position lets the result
                    // update the same list entry.
                    fetchCoupon(coupon.getId() + "", shopId, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of failing.
        return coupons != null ? coupons.size() : 0;
    }

    /**
     * Field initializers run after super(itemView) has set itemView, so each findViewById here
     * searches the inflated item view.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        FrameLayout couponLayout = itemView.findViewById(R.id.coupon_item);
        TextView valueView = itemView.findViewById(R.id.coupon_value);
        TextView limitView = itemView.findViewById(R.id.coupon_limit);
        TextView statusView = itemView.findViewById(R.id.coupon_status);
        TextView typeView = itemView.findViewById(R.id.coupon_type);
        ImageView statusLogo = itemView.findViewById(R.id.coupon_status_logo);
        View divider = itemView.findViewById(R.id.divider);

        CouponViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Builds the request from the coupon and shop ids and hands an anonymous callback to the
     * coupon service. Success goes through onCouponFetched to handleFetchResult; failure shows the
     * exception message as a toast.
     */
    private void fetchCoupon(String couponId, String shopId, final int position) {
        FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
        req.setCouponId(couponId);
        req.setShopId(shopId);
        ThorCallback callback = new ThorCallback<FetchShopCouponRespDTO>() {
            // Carries the captured position from onSuccess to handleFetchResult; the status
            // argument is not used.
            public void onCouponFetched(ThorStatus status, FetchShopCouponRespDTO response) {
                handleFetchResult(response, position);
            }

            @Override
            public void onSuccess(ThorStatus status, FetchShopCouponRespDTO response) {
                onCouponFetched(status, response);
            }

            @Override
            public void onFailure(ThorException exp) {
                showError(exp);
            }
        };
        ThorService.getCouponThorServer().fetchShopCoupon(req, callback);
    }

    /**
     * The success toast appears for every successful response. The coupon's status changes only
     * when the response says no further claim is possible.
     */
    private void handleFetchResult(FetchShopCouponRespDTO response, int position) {
        TransactionUtil.showToast(context.getResources().getString(R.string.lib_transaction_get_coupon_success));

        // 更新领券状态
        if (!response.isCouldContinueFetch()) {
            // When fetching may continue, the coupon stays at status 0 and can be tapped again.
            ShopCouponModel coupon = coupons.get(position);
            // Buyer status 1 marks the coupon collected and 2 marks it sold out. Any other value
            // leaves the status unchanged but still rebinds every cell.
            if (response.getBuyerCouponStatus() == 1) {
                coupon.setStatus(STATE_COLLECTED);
            } else if (response.getBuyerCouponStatus() == 2) {
                coupon.setStatus(STATE_ALL_OVER);
            }
            // Rebinds the whole grid, not only the cell at position.
            notifyDataSetChanged();
        }
    }

    private void showError(ThorException exp) {
        TransactionUtil.showToast(exp.getMessage());
    }
}
