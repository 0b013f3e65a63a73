/*
 * Binds one shop's header row: shop name, an optional coupon button, a threshold description line
 * and an optional purple logo image. The constructor looks up the child views once, and
 * bindShopInfo fills them from a ShopInfo each time the holder is reused. Every optional view is
 * set either to VISIBLE or to GONE, so a recycled row never shows state left over from another
 * shop. Tapping the coupon button builds a Bundle describing the shop and its items, passes it to
 * ItemNavigator, and then records a "trade_get_coupon" click event.
 */
package com.jalnelix.transaction.order.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.ItemNavigator;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderShopHeader extends RecyclerView.ViewHolder {
    public View shopHeaderView;
    public TextView titleView;
    public ImageView couponImageView;

    private WdImageView purpleVipSignView;

    public TextView expressInsuranceDescView;

    public ViewHolderShopHeader(View itemView) {
        super(itemView);
        shopHeaderView = itemView.findViewById(R.id.shop_header);
        titleView = itemView.findViewById(R.id.dialog_title);
        couponImageView = itemView.findViewById(R.id.get_coupon_img);
        expressInsuranceDescView = itemView.findViewById(R.id.tv_express_insurance_desc);
        purpleVipSignView = itemView.findViewById(R.id.purple_vip_sign);
    }


    /**
     * shopIndex must be a decimal integer string such as "3". It is parsed only inside the click
     * handler, so a bad value throws NumberFormatException when the button is tapped, not when the
     * row is bound.
     */
    public void bindShopInfo(final ShopInfo shopInfo,final String shopIndex){
        titleView.setText(shopInfo.getShopBase().getShopName());
        if(shopInfo.isDisplayFetchCoupon()){
            couponImageView.setVisibility(View.VISIBLE);
            // The listener captures this bind's shopInfo and shopIndex. Each rebind installs a new
            // listener, so a tap always uses the shop most recently bound.
            couponImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // getFShopId() is used when it is non-empty; otherwise the bundle falls back
                    // to getShopId().
                    if(!TextUtils.isEmpty(shopInfo.getShopBase().getFShopId())){
                        bundle.putString("shopId", shopInfo.getShopBase().getFShopId());
                    }else{
                        bundle.putString("shopId", shopInfo.getShopBase().getShopId());
                    }
                    bundle.putString("source", "order_confirm");
                    bundle.putInt("SHOP_INDEX",Integer.valueOf(shopIndex));
                    // For example, a shop with items "a" and "b" gives itemIds ["a","b"]. With a
                    // null or empty list, the "itemIds" key is left out of the bundle rather than
                    // stored as an empty list.
                    List<ItemOrderModel> list = shopInfo.getItemInfoList();
                    ArrayList<String> itemIds = new ArrayList<>();
                    if(list != null && list.size() > 0){
                        for(int i=0;i < list.size();i++){
                            itemIds.add(list.get(i).itemId);
                        }
                    }
                    if(!(itemIds.size() <= 0)){
                        bundle.putSerializable("itemIds",itemIds);
                    }
                    ItemNavigator.navigate(TransactionUtil.getContextFromView(v), bundle,true);
                    TransactionUtil.commitClickEvent("trade_get_coupon");
                }
            });
        } else {
            // A GONE view receives no clicks, so a listener left from an earlier bind does no
            // harm.
            couponImageView.setVisibility(View.GONE);
        }

        // thresLimitDesc is shown in the express-insurance text view only when it is non-empty.
        if (!TextUtils.isEmpty(shopInfo.thresLimitDesc)) {
            expressInsuranceDescView.setVisibility(View.VISIBLE);
            expressInsuranceDescView.setText(shopInfo.thresLimitDesc);
        } else {
            expressInsuranceDescView.setVisibility(View.GONE);
        }

        // The same logo string decides visibility and is passed to load as the image source.
        if (!TextUtils.isEmpty(shopInfo.getShopBase().getPurpleLogo())) {

            purpleVipSignView.setVisibility(View.VISIBLE);
            purpleVipSignView.load(shopInfo.getShopBase().getPurpleLogo());
        } else {
            purpleVipSignView.setVisibility(View.GONE);
        }
    }

}
