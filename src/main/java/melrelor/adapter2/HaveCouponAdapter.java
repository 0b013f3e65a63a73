/*
 * Shows coupons the user already holds, one row each, and passes taps on a row's detail button to
 * a listener the caller sets. convert casts each item and hands it to bindCoupon, which binds only
 * the holder made in onCreateDefViewHolder. Each bind rewrites the threshold text, amount, type
 * line and detail button visibility, so a recycled row shows only the current coupon.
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

public class HaveCouponAdapter extends BaseQuickAdapter {

    private RecyclerView recyclerView;

    /**
     * May be null; the click handler checks it, so taps made before setClickListener runs are
     * dropped.
     */
    private HaveCouponClickListener clickListener;

    public interface HaveCouponClickListener {
        void onCouponClick(LiveCouponBean couponBean, int pos);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int pos) {
        LiveCouponBean couponBean = (LiveCouponBean) item;
        bindCoupon(helper, couponBean, pos);
    }

    protected void bindCoupon(BaseViewHolder helper, LiveCouponBean couponBean, int pos) {
        if (helper instanceof HaveCouponViewHolder) {
            HaveCouponViewHolder viewHolder = (HaveCouponViewHolder) helper;
            viewHolder.bind(couponBean, pos);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = getItemView(R.layout.wdb_live_couponhave_item, parent);
        return new HaveCouponViewHolder(itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setClickListener(HaveCouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class HaveCouponViewHolder extends BaseViewHolder {

        private TextView moneyText;
        private TextView desc1Text;
        private TextView desc2Text;
        private TextView detailButton;

        public HaveCouponViewHolder(View itemView) {
            super(itemView);
            moneyText = itemView.findViewById(R.id.money);
            desc1Text = itemView.findViewById(R.id.desc1);
            desc2Text = itemView.findViewById(R.id.desc2);
            detailButton = itemView.findViewById(R.id.detail);
        }

        public void bind(final LiveCouponBean couponBean, final int pos) {
            if (couponBean == null) return;

            // Builds the same threshold text as CouponAdapter, but it goes on the first
            // description line here, not the second.
            String descStr;
            if (couponBean.getNonThreshold() == 1) {
                descStr = "无门槛";
            }else {
                descStr="满" + couponBean.getFullFormat() + "可用";
            }
            if(!TextUtils.isEmpty(couponBean.getSpecialTxt())){
                desc1Text.setText(descStr+" | "+couponBean.getSpecialTxt());
            }else {
                desc1Text.setText(descStr);
            }

            // Only coupons with canUseType 1 show the detail button. For the others it is gone, so
            // the listener set below cannot be reached.
            if(couponBean.getCanUseType() == 1){
                detailButton.setVisibility(View.VISIBLE);
            }else {
                detailButton.setVisibility(View.GONE);
            }

            moneyText.setText("" + couponBean.getReduceFormat());
            // An isAppOnly of 1 replaces the type name with the app-only label; the + "" makes the
            // type name a String.
            desc2Text.setText(couponBean.getIsAppOnly() == 1 ? "App专享券" : couponBean.getTypeName()+"");

            // pos is captured at bind time and is not refreshed if rows shift without a rebind.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View view) {
                    if(clickListener!=null) clickListener.onCouponClick(couponBean,pos);
                }
            });
        }
    }

}
