/*
 * Binds a shop's giveaway-coupon row and the list of gift items that coupon brings.
 * `findPresentCoupon` picks the coupon discount out of the shop's discounts, and
 * `updateCouponView` fills the summary text and arrow from that discount's options. A tap logs a
 * click event and hands the choice back through the adapter callback. The gift items are then
 * rebuilt as inflated cards, the same way as the full-sending gift row.
 */
package com.jalnelix.transaction.order.holder;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.util.PriceFormatter;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 赠品券
 */
public class ViewHolderGiveawayCouponsView extends RecyclerView.ViewHolder {
    /**
     * Matched as a substring of `toolCode`, so any tool code containing this text counts as a
     * giveaway coupon.
     */
    public static final String PRESENT_COUPON_TOOL = "presentCoupon";

    public TextView presentNumText;
    public LinearLayout itemsLayout;
    public LinearLayout presentNumLayout;

    private OrderConfirmAdapter adapter;

    public ViewHolderGiveawayCouponsView(View itemView, OrderConfirmAdapter adapter) {
        super(itemView);
        itemsLayout = itemView.findViewById(R.id.full_sending_item_ll);
        presentNumText = itemView.findViewById(R.id.present_num_tv);
        presentNumLayout = itemView.findViewById(R.id.present_num_ll);
        this.adapter = adapter;
    }

    /**
     * Returns the first discount whose `toolCode` contains the marker, or null. It returns null
     * when `shopInfo` is null, when nothing matches, or when the loop throws, for example on a
     * null list or a null `toolCode`. The assignment only happens together with `break`, so an
     * exception always leaves the result null.
     */
    public static ShopDiscount findPresentCoupon(ShopInfo shopInfo) {
        ShopDiscount shopDiscount = null;
        if(shopInfo == null) {
            return shopDiscount;
        }
        try {
            for (ShopDiscount d : shopInfo.getDiscountList()) {
                if (d.toolCode.contains(PRESENT_COUPON_TOOL)) {
                    shopDiscount = d;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return shopDiscount;
    }

    /**
     * Here `posiontStr` is a single shop index such as "2", not the "shop,discount" pair used by
     * the gift-card row. A non-numeric value throws `NumberFormatException`.
     */
    public void bind(List<ItemOrderModel> presentItemOrderModels, List<ShopInfo> shops, final String posiontStr, final OrderConfirmAdapter.OrderConfirmCallback callback) {

        final int shopIndex = Integer.parseInt(posiontStr);
        final ShopInfo shopInfo = shops.get(shopIndex);
        final ShopDiscount shopDiscount = findPresentCoupon(shopInfo);
        if (shopDiscount != null) {
            // Same choosability rule as gift cards. Only when there are unavailable options or
            // more than one option is a click handler attached.
            if (CollectionUtil.isEmpty(shopDiscount.getUnOptionList()) && (CollectionUtil.isEmpty(shopDiscount.getOptionList()) || shopDiscount.getOptionList().size() <= 1)) {
                updateCouponView(shopDiscount);
                presentNumLayout.setClickable(false);
            } else {
                updateCouponView(shopDiscount);
                presentNumLayout.setClickable(true);
                presentNumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Click tracking runs before the callback, under event name "trade_coupon"
                        // with the shop id as its only parameter.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shop_id", shopInfo.getShopBase().getShopId());
                        TransactionUtil.commitClickEvent("trade_coupon", params);
                        // The adapter's callback decides what selecting the coupon does; this
                        // holder passes it the shop, the discount and the shop index.
                        callback.onShopDiscountSelected(shopInfo, shopDiscount, shopIndex);
                    }
                });
            }
        } else {
            // No coupon for this shop: the summary text and arrow are cleared so a recycled holder
            // does not show another shop's coupon.
            presentNumText.setText("");
            presentNumText.setCompoundDrawables(null, null, null, null);
            presentNumLayout.setClickable(false);
        }

        // Cleared on every bind because the holder is recycled; otherwise cards from earlier binds
        // would pile up.
        itemsLayout.removeAllViews();
        if (presentItemOrderModels != null && presentItemOrderModels.size() > 0) {
            itemsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < presentItemOrderModels.size(); i++) {
                View view = LayoutInflater.from(itemsLayout.getContext())
                        .inflate(R.layout.lib_transaction_send_item_view, itemsLayout, false);

                WDImageView commodityLogo = view.findViewById(R.id.commodity_logo);
                TextView commodityName = view.findViewById(R.id.commodity_name_tv);
                TextView skuName = view.findViewById(R.id.sku_name_tv);

                TextView price = view.findViewById(R.id.price_tv);
                TextView originalPrice = view.findViewById(R.id.original_price_tv);
                TextView commodityNum = view.findViewById(R.id.commodity_num_tv);

                ItemOrderModel itemOrderModel = presentItemOrderModels.get(i);

                commodityLogo.load(itemOrderModel.getItemHeadImg());
                commodityName.setText(itemOrderModel.itemName);

                if (!TextUtils.isEmpty(itemOrderModel.itemSkuTitle)) {
                    skuName.setVisibility(View.VISIBLE);
                    skuName.setText(itemOrderModel.itemSkuTitle);
                } else {
                    // INVISIBLE keeps the SKU line's space so cards stay the same height.
                    skuName.setVisibility(View.INVISIBLE);
                }
                price.setText("¥" + PriceFormatter.format(itemOrderModel.price));
                originalPrice.setText("¥" + PriceFormatter.format(itemOrderModel.oriPrice));
                // `setFlags` overwrites all paint flags, leaving only strike-through and
                // anti-aliasing.
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                commodityNum.setText("×" + itemOrderModel.quantity);

                itemsLayout.addView(view);
            }
        } else {
            itemsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the summary text and the trailing arrow. The text is the title of the first option
     * whose `isChecked` equals 1, or empty if none is checked.
     */
    private void updateCouponView(ShopDiscount shopDiscount) {
        String result = "";
        List<Option> options = shopDiscount.getOptionList();
        if (!CollectionUtil.isEmpty(options)) {
            for (Option option : options) {
                if (option.getIsChecked() == 1) {
                    result = option.getTitle();
                    break;
                }
            }
        }

        // With no usable options but some unusable ones, the text reads "暂无<logo>可用" (none of this
        // discount type available) instead of an option title.
        if (CollectionUtil.isEmpty(shopDiscount.getOptionList()) && !CollectionUtil.isEmpty(shopDiscount.getUnOptionList())) {
            presentNumText.setText("暂无" + shopDiscount.getLogo() + "可用");
        } else {
            presentNumText.setText(result);
        }

        // The arrow follows the same rule as the tap handler in `bind`, so it appears only when
        // the row can be tapped.
        if (CollectionUtil.isEmpty(shopDiscount.getUnOptionList()) && (CollectionUtil.isEmpty(shopDiscount.getOptionList()) || shopDiscount.getOptionList().size() <= 1)) {
            presentNumText.setCompoundDrawables(null, null, null, null);
        } else {
            // `setCompoundDrawables` draws with the drawable's own bounds, so the bounds must be
            // set to its minimum size first or it would draw with zero size.
            Drawable rightDrawable = itemView.getResources().getDrawable(R.drawable.lib_transaction_arrow_right_gray);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            //绘制复合图片
            presentNumText.setCompoundDrawables(null, null, rightDrawable, null);
        }
    }
}
