/*
 * Drives the list of orders awaiting receipt. Cards of type 1000 get a WaitReceiveViewHolder, and
 * other card types go to BaseOrderAdapter. Confirming receipt shows a confirmation dialog and then
 * sends a confirmOrder request. On success the card is removed, an order-count message is posted,
 * an empty list is reported, and a comment URL from the response is opened when present.
 */
package com.jalnelix.android.wdb.order.adapter.center;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.adapter.viewholder.OrderViewHolder;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.request.BuyerConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.ConfirmOrderResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.util.ToastHelper;

public class WaitReceiveAdapter extends BaseOrderAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Every item is cast to CardTypeInterface, and bindCard chooses the holder path by card
        // type.
        this.bindCard(helper, (CardTypeInterface)item, position);
    }
    
    public WaitReceiveAdapter(WdRecyclerView recyclerView) {
        super(recyclerView);
        WDMessager.getInstance().register(this);
    }
    
    @Override
    protected BaseViewHolder onCreateDefViewHolder(final ViewGroup viewGroup, final int type) {
        // 1000: buyer order card
        if (type != 1000) {
            // Any type other than 1000 falls back to the base adapter's holders.
            return super.onCreateDefViewHolder(viewGroup, type);
        }
        return new WaitReceiveViewHolder(this.getItemView(R.layout.wdb_order_item_list_order, viewGroup));
    }
    
    @Override
    protected void bindCard(final BaseViewHolder helper, final CardTypeInterface item, final int position) {
        // The type is read from mData at position; the cast below holds because type 1000 always
        // got a WaitReceiveViewHolder in onCreateDefViewHolder.
        if (this.mData.get(position).getCardType() != 1000) {
            super.bindCard(helper, item, position);
        }
        else {
            ((WaitReceiveViewHolder)helper).bindOrder((BuyerOrderResponse)item, position, this);
        }
    }
    
    public class WaitReceiveViewHolder extends OrderViewHolder
    {
        public WaitReceiveViewHolder(final View view) {
            super(view);
        }
        
        @Override
        protected void showConfirmReceiptDialog(final View view, final BuyerOrderResponse order, final TextView contactSellerView, final BuyerOrderResponse.OrderButton orderButton, final String orderId, final boolean isMergeOrder, final int position) {
            // Logs the tap, then shows a dialog with the button's confirm_message and OK and
            // cancel buttons; only the OK listener sends the request.
            WDUT.commitClickEvent("order_confrim");
            CommonDialog.newInstance().isShowTitle(false).setBodyText(orderButton.getConfirm_message()).setCommonButtonTextById(WaitReceiveAdapter.this.mContext, R.string.wdb_order_ok).setLeftButtonTextById(WaitReceiveAdapter.this.mContext, R.string.wdb_order_cancel).setCommonListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    WDUT.commitClickEvent("order_confrim_confirm");
                    // Shown before the request and dismissed on both success and failure.
                    WaitReceiveViewHolder.this.loadingDialog.showMessage("");
                    final BuyerConfirmOrderRequest request = new BuyerConfirmOrderRequest();
                    request.setFrom("native");
                    request.setOrder_id(orderId);
                    OrderService.getService().confirmOrder(request, new ThorCallback<ConfirmOrderResponse>() {
                        @Override
                        public void onSuccess(final ThorStatus status, final ConfirmOrderResponse response) {
                            WaitReceiveViewHolder.this.loadingDialog.dismiss();
                            // The card is removed at the holder's layout position at callback
                            // time, so an earlier removal that shifted positions does not remove
                            // the wrong card.
                            WaitReceiveViewHolder.this.adapter.remove(WaitReceiveViewHolder.this.getLayoutPosition());
                            WDMessager.getInstance().post("notify_order_num_change");
                            // Checked after removal, so confirming the last order card reports an
                            // empty list to the action listener.
                            if (WaitReceiveViewHolder.this.adapter.getActionListener() != null && WaitReceiveViewHolder.this.adapter.isOrderCardsEmpty()) {
                                WaitReceiveViewHolder.this.adapter.getActionListener().onOrdersEmpty();
                            }
                            // TextUtils.isEmpty covers both null and an empty string, so the
                            // hybrid page opens only when the response carries a real comment URL.
                            if (!TextUtils.isEmpty(response.getComment_url())) {
                                HybridClient.request(v.getContext(), response.getComment_url());
                            }
                        }
                        
                        @Override
                        public void onFailure(final ThorException e) {
                            WaitReceiveViewHolder.this.loadingDialog.dismiss();
                            // On failure the card stays in the list and the server's description
                            // is shown as a toast.
                            ToastHelper.show(v.getContext(), e.getDescription());
                        }
                    });
                }
            }).showDialog(WaitReceiveAdapter.this.mContext);
        }
    }
}
