/*
 * Binds one product line of the order confirmation list, located by a shop index and an item index
 * packed into one string. The item is looked up in the shared shop list and shown in
 * OrderItemView. Quantity and price-type changes are reported to ConfirmOrderAdapter's callback
 * together with those indices.
 */
package melrelor.deliveryholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.order.OrderItemView;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

public class OrderItemViewHolder extends RecyclerView.ViewHolder {

    public OrderItemView cartItemView;
    public View itemDividerLine;

    public OrderItemViewHolder(View itemView) {
        super(itemView);
        cartItemView = itemView.findViewById(R.id.cart_item);
        itemDividerLine = itemView.findViewById(R.id.item_divider_line);
    }

    public void bind(final List<ShopInfo> shopInfoList, String positions, boolean isLast, ConfirmOrderAdapter.ConfirmOrderCallback callback) {
        // positions has the form "shopIndex,itemIndex"
        String[] temp = positions.split(",");
        if (temp.length < 2) {
            return;
        }
        // Non-numeric parts make parseInt throw. For "1,3" this reads shop 1 and item 3; an
        // out-of-range shop index makes get throw, while an out-of-range item index leaves the
        // item null.
        int position1 = Integer.parseInt(temp[0]);
        int position2 = Integer.parseInt(temp[1]);
        final ShopInfo shopInfo = shopInfoList.get(position1);
        final ItemOrderModel item;
        if (!CollectionUtil.isEmpty(shopInfo.getItemInfoList()) && shopInfo.getItemInfoList().size() > position2) {
            item = shopInfo.getItemInfoList().get(position2);
        } else {
            item = null;
        }
        // Effectively final copies so the anonymous listeners can capture the indices.
        final int shopPos = position1;
        final int itemPos = position2;
        cartItemView.setOrderItem(item, isLast);
        cartItemView.setShowMode(0);

        cartItemView.setNumChangeListener(new OrderItemView.OnNumChangeListener() {
            @Override
            public void onNumChanged(int num) {
                // The old quantity is read before the update so the callback receives both the
                // changed list and the previous count; the item and the shop are written back into
                // their lists at the same indices before calling out.
                int currentNum = (int) item.getQuantity();
                item.setQuantity(num);
                List<ItemOrderModel> sameItemList = shopInfo.getItemInfoList();
                sameItemList.set(itemPos, item);
                shopInfo.setItemInfoList(sameItemList);
                shopInfoList.set(shopPos, shopInfo);
                callback.onItemsSelected(shopInfoList, item, currentNum);
            }
        });

        cartItemView.setOnPriceTypeCLickListener(new OrderItemView.OnPriceTypeClickListener() {
            @Override
            public void onClick(View view) {
                callback.onPriceTypeChanged(shopPos, itemPos, item.priceTypes);
            }
        });
    }
}
