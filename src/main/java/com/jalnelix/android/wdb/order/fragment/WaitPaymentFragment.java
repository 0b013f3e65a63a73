/*
 * Lists the buyer's unpaid orders and lets several of them be paid together. The MergeOrderAdapter
 * reports selection changes to onSelectionChanged, which shows or hides the merge-pay bar. Tapping
 * the bar's button sends the selected order ids to the pay-URL service while a progress dialog is
 * shown. A merged result goes through OrderDialogLauncher.openMergePay with this fragment as the
 * callback; otherwise onSuccess2 is called directly. onSuccess2 then either opens the cashier URL
 * or shows a dialog with the response message and an option to start an IM chat.
 */
package com.jalnelix.android.wdb.order.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.dialog.OrderDialogLauncher;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.UiUtils;
import melrelor.order2.MergeOrderAdapter;
import melrelor.order2.OrderCardAdapter;

public class WaitPaymentFragment extends BaseOrderFragment implements OrderDialogLauncher.MergePayCallback, MergeOrderAdapter.SelectionListener {
    private TextView mergerPayButton;
    private View mergerPayLayout;
    private ProcessDialog processDialog;

    public static WaitPaymentFragment newInstance() {
        return new WaitPaymentFragment();
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.inflaterView(inflater, container, savedInstanceState);
        mergerPayButton = view.findViewById(R.id.tv_merger_pay);
        mergerPayLayout = view.findViewById(R.id.rl_merger_pay);
        ((MergeOrderAdapter) getAdapter()).setListener(this);
        mergerPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayUrl();
            }
        });

        // One dialog is created per inflated view, reused by every pay request, and dismissed in
        // onDestroy.
        processDialog = new ProcessDialog(getContext());
        return view;
    }

    private void requestPayUrl() {
        // A tap with no selected order sends no request.
        if (!((MergeOrderAdapter) getAdapter()).hasSelectedOrders()) {
            return;
        }
        final BuyerPayUrlRequest request = new BuyerPayUrlRequest();
        request.setOrder_ids(((MergeOrderAdapter) getAdapter()).getSelectedOrderIds());

        processDialog.showMessage("");

        OrderService.getService().payUrl(request, new ThorLifecycleCallback<BuyerPayUrlResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, BuyerPayUrlResponse buyerPayUrlResponse) {
                handleResponse(status, buyerPayUrlResponse);
            }

            public void handleResponse(ThorStatus status, BuyerPayUrlResponse response) {
                // The dialog is dismissed first on both paths, so it does not stay up behind the
                // next dialog, page or toast.
                processDialog.dismiss();
                if (response.isMergerOrder()) {
                    // The request's order id list is passed along so a later contact dialog can
                    // refer to the first order.
                    OrderDialogLauncher.openMergePay(WaitPaymentFragment.this.getContext(), response, request.getOrder_ids(), WaitPaymentFragment.this);
                } else {
                    onSuccess2(response, request.getOrder_ids());
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                processDialog.dismiss();
                UiUtils.showToast(WaitPaymentFragment.this.getContext(), e.getDescription());
            }
        });
    }

    @Override
    public void onSuccess2(final BuyerPayUrlResponse response, final List<String> orderIds) {
        if (response.getOperation_type() == BuyerPayUrlResponse.SUCCESS) {
            // The cashier URL is encoded into the query of an app route; if Nav reports it could
            // not handle that URI, the URL is opened through HybridClient instead.
            if (!Nav.from(Globals.getApplication())
                    .toUri(Uri.parse("weidianbuyer://wdb/pay?url=" + Uri.encode(response.getCashier_url())))) {
                HybridClient.request(getContext(), response.getCashier_url());
            }
        } else {
            // Any other operation type shows a dialog with the response message and a button that
            // opens the IM chat.
            showContactDialog(response, orderIds);
        }
    }

    @Override
    public void onFailure2(ThorException e) {
        UiUtils.showToast(getContext(), e.getDescription());
    }

    private void showContactDialog(final BuyerPayUrlResponse response, final List<String> orderIds) {
        CommonDialog.newInstance()
                .isShowTitle(false)
                .setBodyText(response.getMessage())
                .setCommonButtonTextById(getContext(), R.string.wdb_order_connect_im)
                .setLeftButtonTextById(getContext(), R.string.wdb_order_cancel)
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getContext();
                        Map<String, String> imMsgParam = new HashMap<>();
                        imMsgParam.put("key_to_userid", response.getIm_id());
                        imMsgParam.put("message_source_type", "1");
                        // The first order id, if any, is attached as the message source; with a
                        // null or empty list that key is left out.
                        if (orderIds != null && !orderIds.isEmpty()) {
                            imMsgParam.put("message_source_id", orderIds.get(0) + "");
                        }
                        WDBRoute.imChatDetail(context, imMsgParam, null);
                    }
                })
                .showDialog(getContext());
    }

    @Override
    public void onSelectionChanged(boolean changed) {
        // The bar is visible while the flag is true and removed from the layout when it is false.
        mergerPayLayout.setVisibility(changed ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getOrderType() {
        return BuyerOrderRequest.UNPAID;
    }

    @Override
    protected OpenPushResponse createOpenPushCard() {
        return new OpenPushResponse("4_2", "第一时间接收订单物流消息！");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.wdb_order_fragment_wait_payment_order;
    }

    @Override
    protected OrderCardAdapter getAdapter() {
        // Created lazily, so every call returns the same MergeOrderAdapter bound to recyclerView.
        if (adapter == null) {
            adapter = new MergeOrderAdapter(recyclerView);
        }
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // processDialog is still null if inflaterView never ran; clearing it after dismissal makes
        // a second call do nothing.
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
    }
}
