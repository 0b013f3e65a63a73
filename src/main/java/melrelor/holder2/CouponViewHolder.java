package melrelor.holder2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionCouponBean;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;

import melrelor.api2.GoodsThorApi;

/**
 * Coupon of the description (type 7). Status 0 can be fetched; a tap before login records action 9,
 * and GoodsDetailActivity calls onLoginSuccess after the login so the fetch goes on.
 */
public class CouponViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder, GoodsDetailActivity.LoginSuccessListener {
    private final String shopId;
    private final GoodsUtTracker tracker;
    private final TextView title;
    private final TextView desc;
    private final TextView fetchButton;
    private DescriptionCouponBean.Coupon coupon;
    private boolean fetchAfterLogin;

    public CouponViewHolder(View itemView, String shopId, GoodsUtTracker tracker) {
        super(itemView);
        this.shopId = shopId;
        this.tracker = tracker;
        title = itemView.findViewById(R.id.coupon_title);
        desc = itemView.findViewById(R.id.coupon_desc);
        fetchButton = itemView.findViewById(R.id.coupon_fetch);
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coupon == null || coupon.status != 0) {
                    return;
                }
                if (tracker != null) {
                    tracker.trackClick(9);
                }
                if (LoginHelper.checkLogin(v.getContext(), null)) {
                    fetch();
                } else {
                    fetchAfterLogin = true;
                }
            }
        });
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        coupon = bean instanceof DescriptionCouponBean ? ((DescriptionCouponBean) bean).coupon : null;
        itemView.setVisibility(coupon == null ? View.GONE : View.VISIBLE);
        if (coupon != null) {
            title.setText(coupon.title);
            desc.setText(coupon.desc);
            showStatus();
        }
    }

    @Override
    public void onLoginSuccess() {
        if (fetchAfterLogin) {
            fetchAfterLogin = false;
            fetch();
        }
    }

    private void showStatus() {
        fetchButton.setEnabled(coupon.status == 0);
        fetchButton.setText(coupon.status == 0 ? R.string.wdb_goods_coupon_fetch : R.string.wdb_goods_coupon_fetched);
    }

    private void fetch() {
        final DescriptionCouponBean.Coupon target = coupon;
        if (target == null) {
            return;
        }
        FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
        req.setCouponId(target.couponId);
        req.setShopId(shopId);
        ThorManager.getInstance().getService(GoodsThorApi.class).fetchShopCoupon(req, new ThorCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, FetchShopCouponRespDTO resp) {
                // A coupon that may be fetched again stays open; otherwise it shows as fetched.
                target.status = resp != null && resp.isCouldContinueFetch() ? 0 : 2;
                if (target == coupon) {
                    showStatus();
                }
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取成功");
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(),
                        e == null || TextUtils.isEmpty(e.getDescription()) ? "领券失败，请重试" : e.getDescription());
            }
        });
    }
}
