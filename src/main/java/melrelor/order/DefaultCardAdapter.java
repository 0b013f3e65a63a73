/*
 * Order card adapter that sends every card through the base OrderCardAdapter binding. The
 * constructor registers the adapter with the WDMessager instance.
 */
package melrelor.order;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.order2.OrderCardAdapter;

public class DefaultCardAdapter extends OrderCardAdapter {

    @Override
    protected void convert(BaseViewHolder holder, CardTypeInterface item, int position) {
        // Forwards the generic convert callback to bindItem, so any future change to per-card
        // binding belongs in one place.
        bindItem(holder, (CardTypeInterface) item, position);
    }

    public DefaultCardAdapter(WdRecyclerView woolrecyclerView) {
        super(woolrecyclerView);
        // Registration happens after super, once the adapter is attached to its recycler view.
        WDMessager.getInstance().register(DefaultCardAdapter.this);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, CardTypeInterface item, int position) {
        super.bindItem(holder, item, position);
    }
}
