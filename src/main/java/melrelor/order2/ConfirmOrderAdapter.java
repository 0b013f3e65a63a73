/*
 * Lets the user confirm an order from its row in the order-card list, asking in a dialog before
 * sending the request and removing the row once it succeeds. Order rows get a
 * ConfirmOrderViewHolder built on the list-order layout, and every other card type is created and
 * bound by OrderCardAdapter. After the removal it broadcasts an order-count change and calls the
 * empty listener if no order or evaluate-order cards remain. It then opens a comment page when the
 * response carries a URL. The progress dialog shown before the request is dismissed on both
 * success and failure.
 */
package melrelor.order2;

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
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.request.BuyerConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.ConfirmOrderResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.common.UiUtils;
import melrelor.order.holder.BuyerOrderViewHolder;

public class ConfirmOrderAdapter extends OrderCardAdapter {

    @Override
    protected void convert(BaseViewHolder helper, CardTypeInterface item, int position) {
        bindItem(helper,item, position);
    }

    /**
     * Registers this adapter with WDMessager after the base constructor has run, so the routes
     * subscribed in OrderCardAdapter reach it.
     */
    public ConfirmOrderAdapter(WdRecyclerView recyclerView) {
        super(recyclerView);
        WDMessager.getInstance().register(this);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Only the order view type gets the confirm-specific holder; every other type, recommend
        // types included, is built by the base factory.
        switch (viewType) {
            case TYPE_ORDER:
                return new ConfirmOrderAdapter.ConfirmOrderViewHolder(
                        getItemView(R.layout.wdb_order_item_list_order, parent)
                );
            default:
                return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    protected void bindItem(BaseViewHolder holder, CardTypeInterface item, int position) {
        // Branches on the card type stored in mData, so non-order cards go to the base bindItem;
        // the cast relies on onCreateDefViewHolder having built a ConfirmOrderViewHolder for
        // TYPE_ORDER.
        if (mData.get(position).getCardType() != TYPE_ORDER) {
            super.bindItem(holder, item, position);
        } else {
            ((ConfirmOrderViewHolder) holder).bind((BuyerOrderResponse) item, position, this);
        }
    }

    public class ConfirmOrderViewHolder extends BuyerOrderViewHolder {
        public ConfirmOrderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void showConfirmDialog(final View view, final BuyerOrderResponse buyerOrderResponse,
                                         final TextView textView,
                                         BuyerOrderResponse.OrderButton orderButton,
                                         final String orderId,
                                         final boolean clickable2grayEnable, final int orderStateInNet) {
            // The click event is logged before the dialog opens; only the OK button has a listener
            // here, and the cancel button just closes the dialog.
            WDUT.commitClickEvent("order_confrim");
            CommonDialog.newInstance().isShowTitle(false).setBodyText(orderButton.getConfirm_message()).setCommonButtonTextById(ConfirmOrderAdapter.this.mContext, R.string.wdb_order_ok).setLeftButtonTextById(ConfirmOrderAdapter.this.mContext, R.string.wdb_order_cancel).setCommonListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    WDUT.commitClickEvent("order_confrim_confirm");
                    // The progress dialog goes up before the network call, and each callback below
                    // dismisses it.
                    processDialog.showMessage("");
                    BuyerConfirmOrderRequest confirmReq = new BuyerConfirmOrderRequest();
                    confirmReq.setFrom("native");
                    confirmReq.setOrder_id(orderId);
                    OrderService.getService().confirmOrder(confirmReq, new ThorCallback<ConfirmOrderResponse>() {
                        @Override
                        public void onSuccess(ThorStatus status, ConfirmOrderResponse confirmOrderResponse) {
                            handleConfirmSuccess(status, confirmOrderResponse);
                        }

                        public void handleConfirmSuccess(ThorStatus status, ConfirmOrderResponse confirmOrderResponse) {
                            // The row removed is the one holding the confirmed order, found when
                            // the response arrives. The empty check runs after the count broadcast.
                            processDialog.dismiss();
                            // A result of -1, when the order object is no longer in mData, skips
                            // the removal but still runs the broadcast and empty check.
                            int index = ConfirmOrderAdapter.this.mData.indexOf(buyerOrderResponse);
                            if (index >= 0) {
                                adapter.remove(index);
                            }
                            WDMessager.getInstance().post("notify_order_num_change");
                            if (adapter.getEmptyListener() != null && adapter.hasNoOrders()) {
                                adapter.getEmptyListener().onEmpty();
                            }
                            // A null or empty comment URL opens nothing; otherwise HybridClient
                            // opens it using the dialog button's context.
                            if (!TextUtils.isEmpty(confirmOrderResponse.getComment_url())) {
                                HybridClient.request(v.getContext(), confirmOrderResponse.getComment_url());
                            }
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            // On failure the row stays and the error description from the
                            // exception is shown as a toast.
                            processDialog.dismiss();
                            UiUtils.showToast(v.getContext(), e.getDescription());
                        }
                    });
                }
            }).showDialog(ConfirmOrderAdapter.this.mContext);
        }
    }
}
