/*
 * Binds one item row and writes quantity changes back into the shared shop list before reporting
 * them. The row is addressed by a string of two comma-separated indices, "shop,item", into
 * shopInfos. The holder resolves the ItemOrderModel from those indices and hands it to
 * OrderItemView. It then registers listeners that report changes to an OrderConfirmAdapter
 * callback.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.order.OrderItemView;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

public class ViewHolderShopItem extends RecyclerView.ViewHolder {
    public OrderItemView cartItemView;
    public View itemDividerLine;

    public ViewHolderShopItem(View itemView) {
        super(itemView);
        cartItemView = itemView.findViewById(R.id.cart_item);
        itemDividerLine = itemView.findViewById(R.id.item_divider_line);
    }

    public void bindShopItem(final List<ShopInfo> shopInfos, String shopItemPositions, boolean isEditable, final OrderConfirmAdapter.OrderConfirmCallback callback) {
        // For example, "2,0" gives shop 2 and item 0. A string with no comma splits into one part,
        // and the method returns without binding. Parts after the second are ignored, and
        // non-numeric parts throw NumberFormatException.
        final String[] positions = shopItemPositions.split(",");
        if (positions.length < 2) {
            return;
        }
        final int shopPosition = Integer.parseInt(positions[0]);
        final int itemPosition = Integer.parseInt(positions[1]);
        final ShopInfo shopInfo = shopInfos.get(shopPosition);
        final ItemOrderModel itemOrderModel;
        // itemOrderModel is null when the shop has no items or when itemPosition is past the end
        // of its list. OrderItemView then receives null.
        if (CollectionUtil.isEmpty(shopInfo.getItemInfoList()) || shopInfo.getItemInfoList().size() <= itemPosition) {
            itemOrderModel = null;
        } else {
            itemOrderModel = shopInfo.getItemInfoList().get(itemPosition);
        }
        this.cartItemView.setOrderItem(itemOrderModel, isEditable);
        this.cartItemView.setShowMode(0);
        cartItemView.setNumChangeListener(new OrderItemView.OnNumChangeListener() {
            @Override
            public void onNumChanged(int quantity) {
                /*
                    字段 quantity 为 long 类型
                    实际业务逻辑几乎用不到这么大的数，转型拿到int的数量
                 */
                int oldQuantity = (int)itemOrderModel.getQuantity();
                itemOrderModel.setQuantity(quantity);
                List<ItemOrderModel> newItemList = shopInfo.getItemInfoList();
                // The changed model is stored back at its item index, and the shop at its shop
                // index. The callback then receives the whole list, the model and the old
                // quantity.
                newItemList.set(itemPosition,itemOrderModel);
                shopInfo.setItemInfoList(newItemList);
                shopInfos.set(shopPosition,shopInfo);
                callback.onItemSelected(shopInfos, itemOrderModel, oldQuantity);
            }
        });
        cartItemView.setOnPriceTypeCLickListener(new OrderItemView.OnPriceTypeClickListener() {
            @Override
            public void onClick(View v) {
                // The indices are passed along with priceTypes, so the callback can find the same
                // item in its own list.
                callback.onPriceTypesChanged(shopPosition,itemPosition,itemOrderModel.priceTypes);
            }
        });
    }
}
