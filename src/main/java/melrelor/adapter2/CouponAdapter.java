/*
 * Shows claimable coupons, one row each, and passes taps on the claim button to a listener the
 * caller sets. convert casts each item and hands it to bindCoupon, which binds only rows made by
 * onCreateDefViewHolder. The holder sets the button's label, enabled state and background from the
 * coupon status, shows a follow tag for coupons that need a follow to claim, and builds the amount
 * and threshold texts. The label also reads the room's shared join state at bind time, so a change
 * to it shows only when rows are bound again.
 */
package melrelor.adapter2;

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

public class CouponAdapter extends BaseQuickAdapter {

    private RecyclerView recyclerView;

    /**
     * May be null; the click handler checks it, so taps made before setClickListener runs are
     * dropped.
     */
    private CouponClickListener clickListener;

    public interface CouponClickListener {
        void onCouponClick(LiveCouponBean couponBean, int pos);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int pos) {
        LiveCouponBean couponBean = (LiveCouponBean) item;
        bindCoupon(helper, couponBean, pos);
    }

    protected void bindCoupon(BaseViewHolder helper, LiveCouponBean couponBean, int pos) {
        if (helper instanceof CouponViewHolder) {
            CouponViewHolder viewHolder = (CouponViewHolder) helper;
            viewHolder.bind(couponBean, pos);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = getItemView(R.layout.wdb_live_couponcan_item, parent);
        return new CouponViewHolder(itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setClickListener(CouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class CouponViewHolder extends BaseViewHolder {

        private TextView moneyText;
        private TextView desc1Text;
        private TextView desc2Text;
        private TextView getButton;
        private TextView focusText;

        public CouponViewHolder(View itemView) {
            super(itemView);
            moneyText = itemView.findViewById(R.id.money);
            desc1Text = itemView.findViewById(R.id.desc1);
            desc2Text = itemView.findViewById(R.id.desc2);
            getButton = itemView.findViewById(R.id.coupon_get);
            focusText = itemView.findViewById(R.id.focus);
        }

        public void bind(final LiveCouponBean couponBean, final int pos) {
            if (couponBean == null) return;
            // Read once per bind, so the label reflects the join state at that moment.
            boolean joinStatus = LiveRoomState.getInstance().getJoinData().getValue();
            // Status 0 is claimable: the label asks the user to follow first when couponTake is 1
            // and the room is not joined, and otherwise offers a plain claim. Status 1 shows
            // claimed and status 2 shows none left, with the button disabled. Any other status
            // leaves the button as the recycled row had it.
            if (couponBean.getStatus() == 0) {
                getButton.setText(couponBean.getCouponTake() == 1&&!joinStatus ? "关注领取":"领取");
                getButton.setEnabled(true);
                getButton.setBackgroundResource(R.drawable.wdb_live_coupon_get_bg);

            } else if (couponBean.getStatus() == 1) {
                getButton.setText("已领取");
                getButton.setBackgroundResource(R.drawable.wdb_live_coupon_get_bg_dis);
                getButton.setEnabled(false);
            } else if (couponBean.getStatus() == 2) {
                getButton.setText("已领完");
                getButton.setEnabled(false);
                getButton.setBackgroundResource(R.drawable.wdb_live_coupon_get_bg_dis);

            }

            // Visibility depends on couponTake alone, not on the join state.
            if (couponBean.getCouponTake() == 1) {
                focusText.setVisibility(View.VISIBLE);
            } else {
                focusText.setVisibility(View.GONE);
            }

            // Set for every status, but a disabled button does not deliver taps, so only status 0
            // rows reach the listener.
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View view) {
                    if(clickListener!=null) clickListener.onCouponClick(couponBean,pos);
                }
            });


            desc1Text.setText(couponBean.getTypeName());

            String descStr;
            // Example: with nonThreshold other than 1 and a full format of 100, the text reads as
            // usable from 100; any special text is appended after " | ".
            if (couponBean.getNonThreshold() == 1) {
                descStr = "无门槛";
            }else {
                descStr="满" + couponBean.getFullFormat() + "可用";
            }
            if(!TextUtils.isEmpty(couponBean.getSpecialTxt())){
                desc2Text.setText(descStr+" | "+couponBean.getSpecialTxt());
            }else {
                desc2Text.setText(descStr);
            }

            // Concatenating with "" turns whatever getReduceFormat returns into a String for
            // setText.
            moneyText.setText("" + couponBean.getReduceFormat());
        }
    }

}
