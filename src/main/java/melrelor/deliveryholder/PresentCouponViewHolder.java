/*
 * Renders a shop's present-coupon row and the list of free items sent with the order. bind finds
 * the shop's discount whose tool code contains "presentCoupon" and shows the checked option's
 * title, with an arrow when there is a choice. On tap it logs a click event and hands the shop,
 * coupon and index to the callback. The free items are rebuilt on each bind by inflating one view
 * per ItemOrderModel into fullSendingLayout.
 */
package melrelor.deliveryholder;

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
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PresentCouponViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout fullSendingLayout;
    public TextView presentNumText;
    public LinearLayout presentNumLayout;
    private ConfirmOrderAdapter callback;

    public static final String TOOL_CODE_PRESENT_COUPON = "presentCoupon";

    public PresentCouponViewHolder(View itemView, ConfirmOrderAdapter callback) {
        super(itemView);
        fullSendingLayout = itemView.findViewById(R.id.full_sending_item_ll);
        presentNumText = itemView.findViewById(R.id.present_num_tv);
        presentNumLayout = itemView.findViewById(R.id.present_num_ll);
        this.callback = callback;
    }

    /**
     * Returns the first discount whose tool code contains the present coupon code. It returns null
     * when shopInfo is null, when nothing matches, or when the loop throws, as on a null discount
     * list or tool code.
     */
    public static ShopDiscount findPresentCoupon(ShopInfo shopInfo) {
        if (shopInfo == null) {
            return null;
        }

        try {
            for (ShopDiscount shopDiscount : shopInfo.getDiscountList()) {
                if (shopDiscount.toolCode.contains(TOOL_CODE_PRESENT_COUPON)) {
                    return shopDiscount;
                }
            }
        } catch (Exception ignore) { }
        return null;
    }

    public void bind(List<ItemOrderModel> itemFreeModelList, List<ShopInfo> shopInfos, String index, final ConfirmOrderAdapter.ConfirmOrderCallback callback) {
        // index is the shop's position as a decimal string, so "2" selects the third shop.
        final int indexFinal = Integer.parseInt(index);
        final ShopInfo shopInfo = shopInfos.get(indexFinal);
        final ShopDiscount presentCoupon = findPresentCoupon(shopInfo);
        if (presentCoupon != null) {
            // Text and arrow are refreshed on every bind so a recycled holder never keeps them.
            updateCouponText(presentCoupon);
            // Same rule as the arrow in updateCouponText: the row is tappable only when some
            // options are unavailable or more than one is available.
            if (CollectionUtil.isEmpty(presentCoupon.getUnOptionList()) && (CollectionUtil.isEmpty(presentCoupon.getOptionList()) || presentCoupon.getOptionList().size() <= 1)) {
                presentNumLayout.setClickable(false);
            } else {
                presentNumLayout.setClickable(true);
                presentNumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> kv = new HashMap<>();
                        kv.put("shop_id", shopInfo.getShopBase().getShopId());
                        TransactionUtil.commitClickEvent("trade_coupon", kv);
                        callback.onShopDiscountSelected(shopInfo, presentCoupon, indexFinal);
                    }
                });
            }
        } else {
            // Without a present coupon the row is made unclickable and its text and arrow are
            // emptied.
            presentNumLayout.setClickable(false);
            presentNumText.setText("");
            presentNumText.setCompoundDrawables(null, null, null, null);
        }

        // Old free-item views are removed first so repeated binds do not stack copies; two items
        // bound twice still leaves two rows.
        fullSendingLayout.removeAllViews();
        if (itemFreeModelList != null && itemFreeModelList.size() > 0) {
            fullSendingLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemFreeModelList.size(); i++) {
                View sendItemView = LayoutInflater.from(fullSendingLayout.getContext()).inflate(R.layout.lib_transaction_send_item_view, fullSendingLayout, false);
                WDImageView commodityImg = sendItemView.findViewById(R.id.commodity_logo);
                TextView commodityTitle = sendItemView.findViewById(R.id.commodity_name_tv);
                TextView sku_title = sendItemView.findViewById(R.id.sku_name_tv);
                TextView priceText = sendItemView.findViewById(R.id.price_tv);
                TextView oldPriceText = sendItemView.findViewById(R.id.original_price_tv);
                TextView numText = sendItemView.findViewById(R.id.commodity_num_tv);

                ItemOrderModel itemOrderModel = itemFreeModelList.get(i);
                commodityImg.load(itemOrderModel.getItemHeadImg());
                commodityTitle.setText(itemOrderModel.itemName);
                if (!TextUtils.isEmpty(itemOrderModel.itemSkuTitle)) {
                    sku_title.setVisibility(View.VISIBLE);
                    sku_title.setText(itemOrderModel.itemSkuTitle);
                } else {
                    // INVISIBLE rather than GONE keeps the space of the SKU line, so the row keeps
                    // its spacing when there is no SKU title.
                    sku_title.setVisibility(View.INVISIBLE);
                }
                priceText.setText("¥" + PriceUtil2.formatPriceString(itemOrderModel.price));
                oldPriceText.setText("¥" + PriceUtil2.formatPriceString(itemOrderModel.oriPrice));
                // setFlags replaces all paint flags with strike-through plus anti-alias, so the
                // original price is drawn crossed out.
                oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                numText.setText("×" + itemOrderModel.quantity);

                fullSendingLayout.addView(sendItemView);
            }
        } else {
            fullSendingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the title of the first option whose isChecked equals 1, or an empty string if none is
     * checked. When there are no available options but some unavailable ones, it shows "no <logo>
     * available" instead.
     */
    private void updateCouponText(ShopDiscount discount) {
        String text = "";
        List<Option> options = discount.getOptionList();
        if (!CollectionUtil.isEmpty(options)) {
            for (Option option : options) {
                if (option.getIsChecked() == 1) {
                    text = option.getTitle();
                    break;
                }
            }
        }

        // Zero available options and three unavailable ones with logo X gives "暂无X可用".
        if (CollectionUtil.isEmpty(discount.getOptionList()) && !CollectionUtil.isEmpty(discount.getUnOptionList())) {
            presentNumText.setText("暂无" + discount.getLogo() + "可用");
        } else {
            presentNumText.setText(text);
        }
        if (CollectionUtil.isEmpty(discount.getUnOptionList()) && (CollectionUtil.isEmpty(discount.getOptionList()) || discount.getOptionList().size() <= 1)) {
            presentNumText.setCompoundDrawables(null, null, null, null);
        } else {
            // Bounds must be set here because setCompoundDrawables, unlike its WithIntrinsicBounds
            // variant, draws a drawable at the bounds it already has; these bounds are the
            // drawable's minimum size.
            Drawable arrowRight = itemView.getResources().getDrawable(R.drawable.lib_transaction_arrow_right_gray);
            arrowRight.setBounds(0, 0, arrowRight.getMinimumWidth(), arrowRight.getMinimumHeight());
            presentNumText.setCompoundDrawables(null, null, arrowRight, null);
        }
    }
}
