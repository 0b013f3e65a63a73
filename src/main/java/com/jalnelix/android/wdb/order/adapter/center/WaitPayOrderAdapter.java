/*
 * Drives the list of orders awaiting payment. Cards of type 1000 get a WaitPayViewHolder with a
 * selection icon; every other card type is built and bound by BaseOrderAdapter. The adapter keeps
 * a count of the orders ticked for merged payment and tells a MergeSelectionListener only when
 * that count moves between zero and one. getSelectedOrderIds rebuilds the id list from the
 * selected flags on the order models. Closing an order goes through a reason dialog and a
 * closeOrder request; on success the count is adjusted, the card removed and an order-count
 * message posted.
 */
package com.jalnelix.android.wdb.order.adapter.center;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.adapter.viewholder.OrderViewHolder;
import com.jalnelix.android.wdb.order.dialog.OrderDialogs;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.request.BuyerCloseOrderRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.CloseOrderResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.util.ToastHelper;

public class WaitPayOrderAdapter extends BaseOrderAdapter {

    /**
     * Number of orders currently ticked for merged payment. setNewData resets it to 0, the select
     * toggle raises or lowers it, and a successful close of a selected order lowers it;
     * hasSelection reads it instead of rescanning the list.
     */
    private int selectedCount;
    /**
     * May be null; every use below checks for null before calling it.
     */
    MergeSelectionListener selectionListener;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Every item is cast to CardTypeInterface, and bindCard then picks the holder path by card
        // type.
        this.bindCard(helper, (CardTypeInterface)item, position);
    }
    
    public WaitPayOrderAdapter(WdRecyclerView recyclerView) {
        super(recyclerView);
        this.selectedCount = 0;
        WDMessager.getInstance().register(this);
    }
    
    @Override
    protected BaseViewHolder onCreateDefViewHolder(final ViewGroup viewGroup, final int type) {
        // 1000: buyer order card
        if (type != 1000) {
            // Any type other than 1000 falls back to the base adapter, so only buyer order cards
            // get the selectable holder.
            return super.onCreateDefViewHolder(viewGroup, type);
        }
        return new WaitPayViewHolder(this.getItemView(R.layout.wdb_order_item_list_order, viewGroup));
    }
    
    @Override
    protected void bindCard(final BaseViewHolder helper, final CardTypeInterface item, final int position) {
        // The type is read from mData at position; the cast below holds because
        // onCreateDefViewHolder built a WaitPayViewHolder for the same type 1000.
        if (this.mData.get(position).getCardType() != 1000) {
            super.bindCard(helper, item, position);
        }
        else {
            ((WaitPayViewHolder)helper).bindOrder((BuyerOrderResponse)item, position, this);
        }
    }
    
    public MergeSelectionListener getSelectionListener() {
        return this.selectionListener;
    }
    
    /**
     * Replaces any earlier listener; passing null stops selection notifications.
     */
    public void setActionListener(final MergeSelectionListener listener) {
        this.selectionListener = listener;
    }
    
    @Override
    public void setNewData(final List<CardTypeInterface> data) {
        // The count is reset before the base adapter swaps the list, because it counts toggles
        // made on the old cards.
        this.selectedCount = 0;
        super.setNewData(data);
    }
    
    public List<String> getSelectedOrderIds() {
        final List<String> ids = new ArrayList<String>();
        // Scans all cards in list order and skips anything that is not a BuyerOrderResponse,
        // returning an empty list when nothing is selected. For cards A (selected), a banner, B
        // (unselected) and C (selected), the result holds the ids of A and C in that order.
        for (int i = 0; i < this.mData.size(); ++i) {
            if (this.mData.get(i) instanceof BuyerOrderResponse && ((BuyerOrderResponse)this.mData.get(i)).selected) {
                ids.add(((BuyerOrderResponse)this.mData.get(i)).getOrder_id());
            }
        }
        return ids;
    }
    
    public boolean hasSelection() {
        return this.selectedCount > 0;
    }
    
    public interface MergeSelectionListener {
        /**
         * Receives true when the first order becomes selected and false when the last selection is
         * cleared.
         */
        void onMergeSelectionChanged(final boolean p0);
    }
    
    private class WaitPayViewHolder extends OrderViewHolder
    {
        public WaitPayViewHolder(final View view) {
            super(view);
        }
        
        @Override
        public void bindOrder(final BuyerOrderResponse order, final int position, final BaseOrderAdapter adapter) {
            super.bindOrder(order, position, adapter);
            // The icon is always visible; only its image and whether it reacts to taps depend on
            // can_merge_order.
            this.selectView.setVisibility(View.VISIBLE);
            // Only orders with can_merge_order equal to 1 can be toggled. Others get the disabled
            // icon and a null click listener, which clears any handler left from an earlier card
            // bound to this reused holder.
            if (order.getCan_merge_order() == 1) {
                this.setCheckIcon(this.selectView, order.selected);
                this.selectView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // The flag is stored on the order model, so it survives the holder being
                        // rebound. Selecting two orders takes the count 0 to 1 (listener gets
                        // true) then 1 to 2 (no call); unselecting both goes 2 to 1 (no call) then
                        // 1 to 0 (listener gets false).
                        final boolean isChecked = order.selected;
                        order.selected = !isChecked;
                        if (!isChecked) {
                            ++WaitPayOrderAdapter.this.selectedCount;
                            if (WaitPayOrderAdapter.this.selectedCount == 1 && WaitPayOrderAdapter.this.selectionListener != null) {
                                WaitPayOrderAdapter.this.selectionListener.onMergeSelectionChanged(true);
                            }
                        }
                        else {
                            --WaitPayOrderAdapter.this.selectedCount;
                            if (WaitPayOrderAdapter.this.selectedCount == 0 && WaitPayOrderAdapter.this.selectionListener != null) {
                                WaitPayOrderAdapter.this.selectionListener.onMergeSelectionChanged(false);
                            }
                        }
                        // The icon follows the new state, computed from the old value captured
                        // before the flip.
                        WaitPayViewHolder.this.setCheckIcon(WaitPayViewHolder.this.selectView, !isChecked);
                    }
                });
            }
            else {
                this.selectView.setImageResource(R.drawable.wdb_order_merger_pay_disable);
                this.selectView.setOnClickListener(null);
            }
        }
        
        private void setCheckIcon(final ImageView imageView, final boolean isChecked) {
            imageView.setImageResource(isChecked ? R.drawable.wdb_order_merger_pay_selected : R.drawable.wdb_order_merger_pay_unselected);
        }
        
        @Override
        protected void showCloseOrderDialog(final View view, final BuyerOrderResponse order, final TextView textView, final BuyerOrderResponse.OrderButton orderButton, final String orderId, final boolean mergePay, final int position) {
            // Logs the tap, then asks for a reason from the button's select_list; no request is
            // sent until a reason is chosen.
            WDUT.commitClickEvent("order_close");
            OrderDialogs.showReasonDialog(this.itemView.getContext(), orderButton.getSelect_list(), new OrderDialogs.ReasonSelectListener() {
                @Override
                public void onClick(final String reason, final String desc) {
                    final Map<String, String> para = new HashMap<String, String>();
                    // The description goes into the tracking event, while the reason value itself
                    // goes into the close request.
                    para.put("reason", desc);
                    WDUT.commitClickEvent("order_close_reason", para);
                    // The loading dialog is shown here and dismissed in both onSuccess and
                    // onFailure.
                    WaitPayViewHolder.this.loadingDialog.showMessage("");
                    final BuyerCloseOrderRequest request = new BuyerCloseOrderRequest();
                    request.setFrom("native");
                    request.setOrder_id(orderId);
                    request.setReason(reason);
                    OrderService.getService().closeOrder(request, new ThorCallback<CloseOrderResponse>() {
                        @Override
                        public void onSuccess(final ThorStatus status, final CloseOrderResponse response) {
                            // Evaluation order matters: the count is lowered only when this order
                            // was selected, and the listener fires only if that lowers it to 0.
                            // Closing the single selected order takes the count from 1 to 0 and
                            // reports false.
                            if (order.selected && --WaitPayOrderAdapter.this.selectedCount == 0 && WaitPayOrderAdapter.this.selectionListener != null) {
                                WaitPayOrderAdapter.this.selectionListener.onMergeSelectionChanged(false);
                            }
                            // Removal uses the holder's layout position at callback time, not the
                            // position captured when the card was bound.
                            WaitPayViewHolder.this.adapter.remove(WaitPayViewHolder.this.getLayoutPosition());
                            // Checked after removal, so closing the last order card reports the
                            // empty list to the adapter's action listener.
                            if (WaitPayViewHolder.this.adapter.getActionListener() != null && WaitPayViewHolder.this.adapter.isOrderCardsEmpty()) {
                                WaitPayViewHolder.this.adapter.getActionListener().onOrdersEmpty();
                            }
                            WDMessager.getInstance().post("notify_order_num_change");
                            WaitPayViewHolder.this.loadingDialog.dismiss();
                        }
                        
                        @Override
                        public void onFailure(final ThorException e) {
                            // On failure the card and the selection count stay unchanged, and the
                            // server's description is shown as a toast.
                            ToastHelper.show(view.getContext(), e.getDescription());
                            WaitPayViewHolder.this.loadingDialog.dismiss();
                        }
                    });
                }
            });
        }
    }
}
