/*
 * Shows one shop discount code in a DiscountItemView, located by the "shop,discount" index pair
 * packed into shopId. Tapping it logs a click event and passes the discount and the shop index to
 * ConfirmOrderCallback.
 */
package melrelor.deliveryholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.HashMap;
import java.util.List;

public class SaleCodeHolder extends RecyclerView.ViewHolder {
    public DiscountItemView discountView;

    public SaleCodeHolder(View itemView) {
        super(itemView);
        discountView = itemView.findViewById(R.id.discount_item);
    }

    public void bind(String shopId, List<ShopInfo> shopInfoList, ConfirmOrderAdapter.ConfirmOrderCallback callback) {
        // shopId carries two comma-separated indexes, not a real id: "1,3" means shop 1 in
        // shopInfoList and discount 3 in that shop's list. Fewer than two parts leaves the view
        // unbound, extra parts are ignored, and a non-numeric part makes parseInt throw.
        String[] ids = shopId.split(",");
        if (ids.length < 2) {
            return;
        }
        final int shopPosition = Integer.parseInt(ids[0]);
        int posititon = Integer.parseInt(ids[1]);
        final ShopInfo shop = shopInfoList.get(shopPosition);
        // The entry at that index must be a ShopDiscount, or the cast fails.
        final ShopDiscount shopDiscount = (ShopDiscount) shop.getDiscountList().get(posititon);
        discountView.setDataCode(shopDiscount);
        discountView.setClickable(true);
        discountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trade_salecode 点击商家优惠券
                HashMap<String, String> argsMap = new HashMap<>();
                // The event carries the shop's real id from its base info rather than the index.
                argsMap.put("shop_id", shop.getShopBase().getShopId());
                TransactionUtil.commitClickEvent("trade_salecode", argsMap);
                callback.onDiscountSelected(shopDiscount, shopPosition);
            }
        });
    }
}
