/*
 * Binds a shop header row on the order confirmation screen: shop name, an optional coupon button,
 * an optional threshold description and an optional member logo. Each optional view is shown only
 * when its data is present and set to GONE otherwise, so a recycled holder does not keep the
 * previous shop's state. The coupon button opens a coupon dialog through NavHelper with the shop
 * id, the shop's position and its item ids.
 */
package melrelor.deliveryholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoViewHolder extends RecyclerView.ViewHolder {


    public View shopHeaderView;
    public TextView titleView;
    public ImageView couponImageView;
    public TextView expressDescView;

    private WdImageView purpleVipSignView;

    public ShopInfoViewHolder(View itemView) {
        super(itemView);
        shopHeaderView = itemView.findViewById(R.id.shop_header);
        titleView = itemView.findViewById(R.id.dialog_title);
        couponImageView = itemView.findViewById(R.id.get_coupon_img);
        expressDescView = itemView.findViewById(R.id.tv_express_insurance_desc);
        purpleVipSignView = itemView.findViewById(R.id.purple_vip_sign);
    }

    /**
     * shopIndex must be a decimal integer string; it is parsed only when the coupon button is
     * tapped, where a non-numeric value throws NumberFormatException.
     */
    public void bind(final ShopInfo shopInfo, final String shopIndex) {
        titleView.setText(shopInfo.getShopBase().getShopName());

        if (shopInfo.isDisplayFetchCoupon()) {
            couponImageView.setVisibility(View.VISIBLE);
            // The listener is set again on every bind so it captures the current shop and index.
            couponImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // getFShopId is used when it is non-empty, otherwise getShopId is sent under
                    // the same key.
                    if (!TextUtils.isEmpty(shopInfo.getShopBase().getFShopId())) {
                        data.putString("shopId", shopInfo.getShopBase().getFShopId());
                    } else {
                        data.putString("shopId", shopInfo.getShopBase().getShopId());
                    }
                    data.putString("source", "order_confirm");
                    data.putInt("SHOP_INDEX", Integer.valueOf(shopIndex));
                    List<ItemOrderModel> items = shopInfo.getItemInfoList();
                    ArrayList<String> itemIds = new ArrayList<>();
                    // For a shop with items A and B the bundle gets itemIds [A, B]; with no items
                    // the itemIds key is left out entirely.
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            itemIds.add(items.get(i).itemId);
                        }
                    }
                    if (itemIds.size() > 0) {
                        data.putSerializable("itemIds", itemIds);
                    }
                    NavHelper.openCouponDialog(TransactionUtil.getContextFromView(v), data, true);
                    TransactionUtil.commitClickEvent("trade_get_coupon");
                }
            });

        } else {
            couponImageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(shopInfo.thresLimitDesc)) {
            expressDescView.setVisibility(View.VISIBLE);
            expressDescView.setText(shopInfo.thresLimitDesc);
        } else {
            expressDescView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(shopInfo.getShopBase().getPurpleLogo())) {
            purpleVipSignView.setVisibility(View.VISIBLE);
            purpleVipSignView.load(shopInfo.getShopBase().getPurpleLogo());
        } else {
            purpleVipSignView.setVisibility(View.GONE);
        }
    }
}
