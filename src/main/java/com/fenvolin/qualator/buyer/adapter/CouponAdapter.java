/*
 * Lists coupons of two kinds in one list. CouponModel rows show a value and a deadline, with a
 * name and background chosen by type. CouponInfo rows are a shop's coupons, bound by
 * bindShopCoupon with a status text and a tap that can pick a receivable one. Every constructor
 * except the empty one stores a CouponSelectListener, adapting either listener interface to it,
 * and that one field is what a tap reaches. setData and addData fill the list, and clear empties
 * it.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.fenvolin.qualator.buyer.model.user.CouponModel;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * Holds CouponModel and CouponInfo objects mixed together; getView checks each row's type.
     */
    private ArrayList coupons = new ArrayList();

    /**
     * Told which coupon of a shop's list the buyer taps.
     */
    public interface OnCouponClickListener {
        void onClick(CouponInfo couponInfo);
    }

    /**
     * Told which coupon of a shop's list the buyer picks.
     */
    public interface OnCouponSelectListener {
        void onCouponSelected(CouponInfo couponInfo);
    }

    /** Set only for a shop's coupons (CouponInfo rows), which the buyer may pick. */
    private CouponSelectListener selectListener;

    /**
     * Leaves selectListener null, so no shop coupon row reacts to taps.
     */
    public CouponAdapter() {
    }

    /** A shop's coupons, each tap handed to the listener. */
    public CouponAdapter(CouponSelectListener listener) {
        this.selectListener = listener;
    }

    public CouponAdapter(android.content.Context context, final OnCouponClickListener listener) {
        // Wraps the click listener so that a pick reaches it through selectListener, as with the
        // other constructors.
        this.selectListener = new CouponSelectListener() {
            @Override
            public void onCouponSelected(CouponInfo info) {
                listener.onClick(info);
            }
        };
    }

    public CouponAdapter(android.content.Context context, final OnCouponSelectListener listener) {
        // Same wrapping for the select listener, forwarding the picked CouponInfo unchanged.
        this.selectListener = new CouponSelectListener() {
            @Override
            public void onCouponSelected(CouponInfo info) {
                listener.onCouponSelected(info);
            }
        };
    }

    public void setData(List list) {
        // Clears first and lets addData append and notify, so a replacement triggers a single
        // notification.
        coupons.clear();
        addData(list);
    }

    public void addData(List list) {
        // A null list adds nothing, yet the list is still notified.
        if (list != null) {
            coupons.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        coupons.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return getCoupon(i);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    public CouponModel getCoupon(int i) {
        // The cast expects a CouponModel at that index.
        return (CouponModel) coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponAdapter$ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = AppUtil.getInflater();
            view = inflater.inflate(R.layout.list_item_coupon, viewGroup, false);
            viewHolder = new CouponAdapter$ViewHolder();
            ButterKnife.inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CouponAdapter$ViewHolder) view.getTag();
        }

        // Shop coupons are bound by bindShopCoupon and return early, skipping the type-based
        // binding below.
        if (coupons.get(i) instanceof CouponInfo) {
            bindShopCoupon(viewHolder, view, (CouponInfo) coupons.get(i));
            return view;
        }
        CouponModel item = (CouponModel) coupons.get(i);
        viewHolder.textCouponValue.setText(PriceFormatter.format(item.getValue()));
        viewHolder.textCouponDeadline.setText(AppUtil.getAppContext().getString(R.string.coupon_deadline_has_value, item.getDeadline()));
        viewHolder.textCouponName.setText(getCouponName(item.getType()));

        // Type 3 gets the coupon_buy background; type 2 and any other type get coupon_d2sp.
        switch (item.getType()) {
            case 2:
                viewHolder.couponView.setBackgroundResource(R.drawable.coupon_d2sp);
                break;
            case 3:
                viewHolder.couponView.setBackgroundResource(R.drawable.coupon_buy);
                break;
            default:
                viewHolder.couponView.setBackgroundResource(R.drawable.coupon_d2sp);
        }


        return view;
    }

    /**
     * A shop coupon: the amount off, its threshold and the buyer's status (0 receivable); a tap
     * on a receivable one picks it.
     */
    private void bindShopCoupon(CouponAdapter$ViewHolder viewHolder, View view, final CouponInfo info) {
        // The status labels come from a string array indexed by status.
        String[] status = AppUtil.getAppContext().getResources().getStringArray(R.array.coupon_status);
        viewHolder.textCouponValue.setText(info.getReduce());
        viewHolder.textCouponName.setText(AppUtil.getAppContext().getString(R.string.wdb_coupon_full_amount, info.getFull()));
        // A status outside the array falls back to label 0: with three labels, status 5 or -1
        // shows the first label.
        viewHolder.textCouponDeadline.setText(status[info.status >= 0 && info.status < status.length ? info.status : 0]);
        // Only status 0 uses the coupon_buy background.
        viewHolder.couponView.setBackgroundResource(info.status == 0 ? R.drawable.coupon_buy : R.drawable.coupon_d2sp);
        // A listener is set only for status 0 with a select listener present. Otherwise null is
        // set, which clears a listener that a recycled row may still carry from an earlier
        // receivable coupon.
        view.setOnClickListener(info.status != 0 || selectListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.onCouponSelected(info);
            }
        });
    }

    private String getCouponName(int couponType) {
        // Types 2 and 3 have names; any other type yields an empty string, so the name view is
        // blanked.
        String couponName = "";
        switch (couponType) {
            case 2:
                couponName = AppUtil.getAppContext().getString(R.string.d2sp);
                break;
            case 3:
                couponName = AppUtil.getAppContext().getString(R.string.wchat_buyer);
                break;
            default:
                couponName = "";
        }
        return couponName;
    }

}
