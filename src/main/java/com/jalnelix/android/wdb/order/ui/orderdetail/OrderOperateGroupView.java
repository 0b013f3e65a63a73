package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.dialog.OrderDialogLauncher;
import com.jalnelix.android.wdb.order.model.request.BuyerCloseOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerDeleteOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerRemindDeliverRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.order.model.response.CloseOrderResponse;
import com.jalnelix.android.wdb.order.model.response.ConfirmOrderResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRemindDeliverResponse;
import com.jalnelix.android.wdb.order.model.response.detail.OrderButton;
import com.jalnelix.android.wdb.order.model.response.detail.OrderDetailInfo;
import com.jalnelix.android.wdb.order.thor.service.OrderService;

import java.util.ArrayList;
import java.util.List;

import melrelor.common.UiUtils;

/**
 * The operation bar of an order's detail: one button per server button (close, pay, remind,
 * confirm, delete, or a link). A finished operation asks the page to reload through the retry
 * listener.
 */
public class OrderOperateGroupView extends LinearLayout implements OrderDialogLauncher.MergePayCallback {
    // Type codes shared with the order list's buttons.
    static final int TYPE_CLOSE = 1;
    static final int TYPE_PAY = 2;
    static final int TYPE_REMIND_DELIVER = 3;
    static final int TYPE_CONFIRM_ORDER = 6;
    static final int TYPE_DELETE = 8;
    static final int TYPE_INSTALLMENT = 19;
    static final int TYPE_PAY_BUTTON = 25;

    private WDLoadingLayout.OnRetryListener retryListener;
    private ProcessDialog processDialog;
    private String orderId;

    public OrderOperateGroupView(Context context) {
        this(context, null);
    }

    public OrderOperateGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void setOnRetryListener(WDLoadingLayout.OnRetryListener listener) {
        this.retryListener = listener;
    }

    /**
     * Shows the buttons of the detail; the bar hides when there are none.
     */
    public void bindData(OrderDetailInfo data, ProcessDialog processDialog) {
        this.processDialog = processDialog;
        removeAllViews();
        if (data == null || data.buttons == null || data.buttons.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        orderId = data.orderId;
        setVisibility(VISIBLE);
        for (OrderButton button : data.buttons) {
            if (button != null) {
                addView(createButton(button));
            }
        }
    }

    private TextView createButton(final OrderButton button) {
        TextView textView = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.wdb_order_footer_padding);
        params.leftMargin = margin;
        textView.setLayoutParams(params);
        textView.setPadding(margin, margin / 2, margin, margin / 2);
        textView.setText(button.getText());
        textView.setBackgroundResource(button.highLight == 1 ? R.drawable.wdb_order_shape_red_border : R.drawable.wdb_order_shape_gray_border);
        textView.setTextAppearance(getContext(), button.highLight == 1 ? R.style.wdb_order_btn_highlight_order_operation : R.style.wdb_order_btn_normal_order_operation);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(button);
            }
        });
        return textView;
    }

    private void onButtonClick(OrderButton button) {
        switch (button.getType()) {
            case TYPE_CLOSE:
                closeOrder(button);
                break;
            case TYPE_PAY:
            case TYPE_INSTALLMENT:
            case TYPE_PAY_BUTTON:
                payOrder(button.getType());
                break;
            case TYPE_REMIND_DELIVER:
                remindDeliver();
                break;
            case TYPE_CONFIRM_ORDER:
                confirmOrder();
                break;
            case TYPE_DELETE:
                deleteOrder();
                break;
            default:
                if (!TextUtils.isEmpty(button.getUrl())) {
                    HybridClient.request(getContext(), button.getUrl());
                }
                break;
        }
    }

    private void closeOrder(OrderButton button) {
        OrderDialogLauncher.openCloseOrder(getContext(), button.getSelect_list(), new OrderDialogLauncher.OptionClickListener() {
            @Override
            public void onClick(String value, String name) {
                processDialog.showMessage("");
                BuyerCloseOrderRequest request = new BuyerCloseOrderRequest();
                request.setFrom("native");
                request.setOrder_id(orderId);
                request.setReason(value);
                OrderService.getService().closeOrder(request, new ThorCallback<CloseOrderResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, CloseOrderResponse response) {
                        processDialog.dismiss();
                        reload();
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        processDialog.dismiss();
                        UiUtils.showToast(getContext(), e.getDescription());
                    }
                });
            }
        });
    }

    private void payOrder(int type) {
        final BuyerPayUrlRequest request = new BuyerPayUrlRequest();
        List<String> ids = new ArrayList<>();
        ids.add(orderId);
        request.setOrder_ids(ids);
        request.setUse_installment(type == TYPE_INSTALLMENT ? "1" : "0");
        processDialog.showMessage("");
        OrderService.getService().payUrl(request, new ThorCallback<BuyerPayUrlResponse>() {
            @Override
            public void onSuccess(ThorStatus status, BuyerPayUrlResponse response) {
                processDialog.dismiss();
                if (response.isMergerOrder()) {
                    OrderDialogLauncher.openMergePay(getContext(), response, request.getOrder_ids(), OrderOperateGroupView.this);
                } else {
                    onSuccess2(response, request.getOrder_ids());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                processDialog.dismiss();
                UiUtils.showToast(getContext(), e.getDescription());
            }
        });
    }

    /**
     * Opens the cashier, or shows why the orders cannot be paid.
     */
    @Override
    public void onSuccess2(BuyerPayUrlResponse response, List<String> orderIds) {
        if (response.getOperation_type() == BuyerPayUrlResponse.SUCCESS) {
            if (!Nav.from(Globals.getApplication())
                    .toUri(Uri.parse("weidianbuyer://wdb/pay?url=" + Uri.encode(response.getCashier_url())))) {
                HybridClient.request(getContext(), response.getCashier_url());
            }
        } else {
            UiUtils.showToast(getContext(), TextUtils.isEmpty(response.getMessage()) ? "订单无法支付" : response.getMessage());
        }
    }

    @Override
    public void onFailure2(ThorException e) {
        UiUtils.showToast(getContext(), e.getDescription());
    }

    private void remindDeliver() {
        BuyerRemindDeliverRequest request = new BuyerRemindDeliverRequest();
        request.setFrom("native");
        request.setOrder_id(orderId);
        OrderService.getService().remindDeliver(request, new ThorCallback<OrderRemindDeliverResponse>() {
            @Override
            public void onSuccess(ThorStatus status, OrderRemindDeliverResponse response) {
                UiUtils.showToast(getContext(), response == null ? null : response.message);
            }

            @Override
            public void onFailure(ThorException e) {
                UiUtils.showToast(getContext(), e.getDescription());
            }
        });
    }

    private void confirmOrder() {
        processDialog.showMessage("");
        BuyerConfirmOrderRequest request = new BuyerConfirmOrderRequest();
        request.setFrom("native");
        request.setOrder_id(orderId);
        OrderService.getService().confirmOrder(request, new ThorCallback<ConfirmOrderResponse>() {
            @Override
            public void onSuccess(ThorStatus status, ConfirmOrderResponse response) {
                processDialog.dismiss();
                reload();
            }

            @Override
            public void onFailure(ThorException e) {
                processDialog.dismiss();
                UiUtils.showToast(getContext(), e.getDescription());
            }
        });
    }

    private void deleteOrder() {
        processDialog.showMessage("");
        BuyerDeleteOrderRequest request = new BuyerDeleteOrderRequest();
        request.setFrom("native");
        request.setOrder_id(orderId);
        OrderService.getService().deleteOrder(request, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean deleted) {
                processDialog.dismiss();
                if (getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).finish();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                processDialog.dismiss();
                UiUtils.showToast(getContext(), e.getDescription());
            }
        });
    }

    private void reload() {
        if (retryListener != null) {
            retryListener.onRetry(null);
        }
    }
}
