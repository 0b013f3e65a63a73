/*
 * Order card adapter that binds normal cards through OrderCardAdapter. It replaces the card whose
 * type marks the empty state with a fixed "no matching orders" message. The constructor registers
 * the adapter with the WDMessager instance.
 */
package melrelor.order;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.order.holder.EmptyViewHolder;
import melrelor.order2.OrderCardAdapter;

public class EmptyAwareCardAdapter extends OrderCardAdapter {

    @Override
    protected void convert(BaseViewHolder holder, CardTypeInterface item, int position) {
        bindItem(holder, (CardTypeInterface) item, position);
    }

    public EmptyAwareCardAdapter(WdRecyclerView recyclerView) {
        super(recyclerView);
        WDMessager.getInstance().register(EmptyAwareCardAdapter.this);
    }

    /**
     * The card type is read from mData at the given position, not from item. The holder for type
     * 1002 must be an EmptyViewHolder, or the cast fails.
     */
    @Override
    protected void bindItem(BaseViewHolder holder, CardTypeInterface item,
                            int position) {
        // 1002 为空状态卡片
        if (mData.get(position).getCardType() != 1002) {
            super.bindItem(holder, item, position);
        } else {
            ((EmptyViewHolder) holder).showEmpty("没有找到合适的订单");
        }
    }
}
