/*
 * Turns the order-card list into a picker of orders to merge. Every order row shows a select icon,
 * and orders whose can-merge flag is 1 toggle a selected flag stored on their BuyerOrderResponse.
 * selectedCount tracks how many flags are on, and SelectionListener hears only the moves between
 * none selected and some selected. getSelectedOrderIds reads the flags back from mData, and
 * setNewData resets the counter. Closing an order from its row sends a close request with the
 * chosen reason. On success it adjusts the count, removes the row, reports emptiness and
 * broadcasts the order-count change.
 */
package melrelor.order2;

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
import com.jalnelix.android.wdb.order.dialog.OrderDialogLauncher;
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

import melrelor.common.UiUtils;
import melrelor.order.holder.BuyerOrderViewHolder;

public class MergeOrderAdapter extends OrderCardAdapter {
    /**
     * Number of selected orders. The select toggle changes it, and so does a successful close of a
     * selected order. Zero makes hasSelectedOrders false.
     */
    private int selectedCount = 0;
    /**
     * Called with true when the count goes from 0 to 1 and with false when it returns to 0; may be
     * null, and every call site checks.
     */
    SelectionListener listener;

    @Override
    protected void convert(BaseViewHolder helper, CardTypeInterface item, int position) {
        bindItem(helper,item, position);
    }

    public MergeOrderAdapter(WdRecyclerView recyclerView) {
        super(recyclerView);
        // The counter is reset inside try, and registration with WDMessager in finally runs after
        // it.
        try {
            selectedCount = 0;
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ORDER:
                return new MergeOrderViewHolder(
                        getItemView(R.layout.wdb_order_item_list_order, parent)
                );
            default:
                return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    protected void bindItem(BaseViewHolder holder, CardTypeInterface item, int position) {
        if (mData.get(position).getCardType() != TYPE_ORDER) {
            super.bindItem(holder, item, position);
        } else {
            ((MergeOrderViewHolder) holder).bind((BuyerOrderResponse) item, position, this);
        }
    }


    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }

    public SelectionListener getListener() {
        return listener;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setNewData(List<CardTypeInterface> newData) {
        // Every full replacement sets the counter to zero without reading the new items' selected
        // flags and without calling the listener.
        selectedCount = 0;
        super.setNewData(newData);
    }

    /**
     * Walks mData in order and collects the ids of BuyerOrderResponse items whose flag is on,
     * skipping other cards. Example: orders A selected, B not, C selected give [A, C]; with
     * nothing selected the list is empty.
     */
    public List<String> getSelectedOrderIds() {
        List<String> selectedOrderIds = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof BuyerOrderResponse) {
                if (((BuyerOrderResponse) mData.get(i)).selected) {
                    selectedOrderIds.add(((BuyerOrderResponse) mData.get(i)).getOrder_id());
                }
            }
        }

        return selectedOrderIds;
    }

    /**
     * Reads the counter rather than the flags. It agrees with getSelectedOrderIds as long as flags
     * change only through the toggle and close paths here.
     */
    public boolean hasSelectedOrders() {
        return selectedCount > 0;
    }

    private class MergeOrderViewHolder extends BuyerOrderViewHolder {
        public MergeOrderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final BuyerOrderResponse buyerOrderResponse, int position, OrderCardAdapter orderCardAdapter) {
            super.bind(buyerOrderResponse, position, orderCardAdapter);
            // The select icon is visible on every order row; only its image and click handler
            // depend on the merge flag.
            selectView.setVisibility(View.VISIBLE);
            if (buyerOrderResponse.getCan_merge_order() == 1) {
                setSelectIcon(selectView, buyerOrderResponse.selected);
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old flag decides the direction. Example: at count 0, tapping an
                        // unselected order sets its flag, raises the count to 1 and calls the
                        // listener with true. Tapping a second order moves 1 to 2 and calls
                        // nothing, and unselecting both returns to 0 and calls it with false.
                        boolean selected = buyerOrderResponse.selected;
                        buyerOrderResponse.selected = !selected;
                        if (!selected) {
                            MergeOrderAdapter.this.selectedCount++;
                            if (MergeOrderAdapter.this.selectedCount == 1 && MergeOrderAdapter.this.listener != null) {
                                MergeOrderAdapter.this.listener.onSelectionChanged(true);
                            }
                        } else {
                            MergeOrderAdapter.this.selectedCount--;
                            if (MergeOrderAdapter.this.selectedCount == 0 && MergeOrderAdapter.this.listener != null) {
                                MergeOrderAdapter.this.listener.onSelectionChanged(false);
                            }
                        }
                        setSelectIcon(selectView, !selected);
                    }
                });
            } else {
                // Orders that cannot merge get the disabled image and a null click handler, so a
                // recycled holder does not keep the toggle from a mergeable row.
                selectView.setImageResource(R.drawable.wdb_order_merger_pay_disable);
                selectView.setOnClickListener(null);
            }
        }

        private void setSelectIcon(ImageView button, boolean selected) {
            button.setImageResource(selected ? R.drawable.wdb_order_merger_pay_selected
                    : R.drawable.wdb_order_merger_pay_unselected);
        }

        @Override
        protected void showCloseDialog(final View view, final BuyerOrderResponse orderResponse,
                                       final TextView textView,
                                       BuyerOrderResponse.OrderButton orderButton,
                                       final String orderId,
                                       final boolean clickable2grayEnable,
                                       final int orderStateInNet) {
            WDUT.commitClickEvent("order_close");
            // Opens the close-reason chooser with the button's option list. The chosen key becomes
            // the request reason, and its value goes into the analytics event.
            OrderDialogLauncher.openCloseOrder(
                    itemView.getContext(),
                    orderButton.getSelect_list(),
                    new OrderDialogLauncher.OptionClickListener() {
                        @Override
                        public void onClick(String key, String value) {
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("reason", value);
                            WDUT.commitClickEvent("order_close_reason", dataMap);
                            processDialog.showMessage("");
                            BuyerCloseOrderRequest closeReq = new BuyerCloseOrderRequest();
                            closeReq.setFrom("native");
                            closeReq.setOrder_id(orderId);
                            closeReq.setReason(key);
                            OrderService.getService().closeOrder(closeReq, new ThorCallback<CloseOrderResponse>() {
                                @Override
                                public void onSuccess(ThorStatus status, CloseOrderResponse closeOrderResponse) {
                                    handleCloseSuccess(status, closeOrderResponse);
                                }

                                public void handleCloseSuccess(ThorStatus status, CloseOrderResponse closeOrderResponse) {
                                    // Short-circuiting means the count drops only when the closed
                                    // order was selected, and the listener fires only if that drop
                                    // reaches zero. Example: with two selected orders, closing one
                                    // leaves 1 and calls nothing.
                                    if (orderResponse.selected && --MergeOrderAdapter.this.selectedCount == 0 && MergeOrderAdapter.this.listener != null) {
                                        MergeOrderAdapter.this.listener.onSelectionChanged(false);
                                    }
                                    // Removes the closed order's row if it is still in the list.
                                    // Then the page is told if no order or evaluate-order
                                    // cards remain, and the order-count change is broadcast.
                                    int index = MergeOrderAdapter.this.mData.indexOf(orderResponse);
                                    if (index >= 0) {
                                        adapter.remove(index);
                                    }
                                    if (adapter.getEmptyListener() != null && adapter.hasNoOrders()) {
                                        adapter.getEmptyListener().onEmpty();
                                    }
                                    WDMessager.getInstance().post("notify_order_num_change");
                                    // Here the progress dialog is dismissed last, after the list,
                                    // the counter and the broadcast have been handled.
                                    processDialog.dismiss();
                                }

                                @Override
                                public void onFailure(ThorException e) {
                                    // On failure the row, flag and count are unchanged; only a
                                    // toast with the error description is shown.
                                    UiUtils.showToast(view.getContext(), e.getDescription());
                                    processDialog.dismiss();
                                }
                            });
                        }
                    });
        }
    }
}
