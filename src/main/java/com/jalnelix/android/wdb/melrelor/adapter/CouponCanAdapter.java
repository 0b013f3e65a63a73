/*
 * Binds each coupon row in a list of coupons the viewer can still claim, and forwards taps on the
 * claim button to one listener set from outside. The base adapter calls convert, which hands the
 * item to the view holder built in onCreateDefViewHolder. bind sets the button from the coupon's
 * status, and for an unclaimed coupon also from the room's follow state. It then fills in the
 * amount and description texts.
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

import melrelor.admin.LiveRoomState;

public class CouponCanAdapter extends BaseQuickAdapter {

    private RecyclerView recyclerView;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindCoupon(helper, (LiveCouponBean) item, position);
    }

    /**
     * Only holders created by onCreateDefViewHolder are filled. Any other holder type is left as
     * it is.
     */
    protected void bindCoupon(BaseViewHolder viewHolder, LiveCouponBean bean, int position) {
        if (viewHolder instanceof CouponViewHolder) {
            ((CouponViewHolder) viewHolder).bind(bean, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(getItemView(R.layout.wdb_live_couponcan_item, parent));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    class CouponViewHolder extends BaseViewHolder {

        private TextView moneyView, desc1View, desc2View, actionView, focusView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            moneyView = itemView.findViewById(R.id.money);
            desc1View = itemView.findViewById(R.id.desc1);
            desc2View = itemView.findViewById(R.id.desc2);
            actionView = itemView.findViewById(R.id.coupon_get);
            focusView = itemView.findViewById(R.id.focus);
        }

        public void bind(final LiveCouponBean bean, final int position) {
            if (bean == null) {
                return;
            }

            // The room's follow state must already hold a Boolean, because the value is cast and
            // unboxed here.
            boolean isFocus = (Boolean) LiveRoomState.getInstance().getFollowState().getValue();

            // Status 0 leaves the button enabled, and statuses 1 and 2 disable it with the dimmed
            // background. Any other status leaves the button's text, background and enabled state
            // untouched.
            if (bean.getStatus() == 0) {
                // The "关注领取" label appears only when couponTake is 1 and the viewer is not
                // following. Take couponTake 1: while following, the label is "领取"; when not
                // following, it is "关注领取".
                actionView.setText(bean.getCouponTake() == 1 && !isFocus ? "关注领取" : "领取");
                actionView.setEnabled(true);
                actionView.setBackgroundResource(R.drawable.wdb_live_coupon_get_bg);
            } else if (bean.getStatus() == 1) {
                actionView.setText("已领取");
                actionView.setBackgroundResource(R.drawable.wdb_live_coupon_get_bg_dis);
                actionView.setEnabled(false);
            } else if (bean.getStatus() == 2) {
                actionView.setText("已领完");
                actionView.setEnabled(false);
                actionView.setBackgroundResource(R.drawable.wdb_live_coupon_get_bg_dis);
            }

            // Both branches set the visibility, so a recycled holder never keeps the marker from
            // an earlier row.
            if (bean.getCouponTake() == 1) {
                focusView.setVisibility(View.VISIBLE);
            } else {
                focusView.setVisibility(View.GONE);
            }

            // A new listener is made on every bind so it captures this row's bean and position.
            // clickListener is read at tap time, so a listener set after binding still gets the
            // tap.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCouponClick(bean, position);
                    }
                }
            });

            desc1View.setText(bean.getTypeName());
            // Example: nonThreshold 0 with fullFormat "100" gives "满100可用". With specialTxt "X"
            // the second line reads "满100可用 | X".
            String desc1 = bean.getNonThreshold() == 1 ? "无门槛" : ("满" + bean.getFullFormat() + "可用");
            if (TextUtils.isEmpty(bean.getSpecialTxt())) {
                desc2View.setText(desc1);
            } else {
                desc2View.setText(desc1 + " | " + bean.getSpecialTxt());
            }

            moneyView.setText("" + bean.getReduceFormat());
        }
    }

    private OnCouponClickListener clickListener;

    public void setClickListener(OnCouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnCouponClickListener {
        void onCouponClick(LiveCouponBean bean, int position);
    }
}
