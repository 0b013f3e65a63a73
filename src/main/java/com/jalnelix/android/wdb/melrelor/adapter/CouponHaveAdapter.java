/*
 * Binds each row in a list of coupons the viewer already holds. Taps on the row's detail view are
 * forwarded to a listener set from outside. The base adapter calls convert, which passes the item
 * to the holder made in onCreateDefViewHolder. bind fills in the threshold text, the amount and
 * the type label, and shows the detail view only for one usage type.
 */
package com.jalnelix.android.wdb.melrelor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class CouponHaveAdapter extends BaseQuickAdapter {

    private RecyclerView recyclerView;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindCoupon(helper, (LiveCouponBean) item, position);
    }

    protected void bindCoupon(BaseViewHolder viewHolder, LiveCouponBean bean, int position) {
        if (viewHolder instanceof HaveCouponViewHolder) {
            ((HaveCouponViewHolder) viewHolder).bind(bean, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new HaveCouponViewHolder(getItemView(R.layout.wdb_live_couponhave_item, parent));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    class HaveCouponViewHolder extends BaseViewHolder {

        private TextView moneyView, desc1View, desc2View, detailView;

        public HaveCouponViewHolder(View itemView) {
            super(itemView);
            moneyView = itemView.findViewById(R.id.money);
            desc1View = itemView.findViewById(R.id.desc1);
            desc2View = itemView.findViewById(R.id.desc2);
            detailView = itemView.findViewById(R.id.detail);
        }

        public void bind(final LiveCouponBean bean, final int position) {
            if (bean == null) {
                return;
            }

            // The threshold text goes into the first line here. The claimable-coupon list puts it
            // in the second line instead.
            String desc1 = bean.getNonThreshold() == 1 ? "无门槛" : ("满" + bean.getFullFormat() + "可用");
            if (TextUtils.isEmpty(bean.getSpecialTxt())) {
                desc1View.setText(desc1);
            } else {
                desc1View.setText(desc1 + " | " + bean.getSpecialTxt());
            }
            // The detail view is shown only when canUseType is 1. Since it is the only view given
            // a listener, any other coupon in this list cannot be tapped.
            detailView.setVisibility(bean.getCanUseType() == 1 ? View.VISIBLE : View.GONE);

            moneyView.setText("" + bean.getReduceFormat());
            // An app-only coupon (isAppOnly 1) shows the fixed "App专享券" label in place of its type
            // name.
            desc2View.setText(bean.getIsAppOnly() == 1 ? "App专享券" : ("" + bean.getTypeName()));

            // The listener is rebuilt per bind to capture this row's bean and position.
            // clickListener is looked up at tap time, not at bind time.
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCouponClick(bean, position);
                    }
                }
            });
        }
    }

    private OnHaveCouponClickListener clickListener;

    public void setClickListener(OnHaveCouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnHaveCouponClickListener {
        void onCouponClick(LiveCouponBean bean, int position);
    }
}
