/*
 * Shows a bottom sheet that explains the result of an order merge and can pay the merged orders.
 * The static show method stores the merge response, the merged order ids and a callback, then
 * starts the activity. onCreate builds the list, title, description and bottom button from that
 * stored response. When the merge succeeded, the bottom button sends a pay-URL request for the
 * merged orders. The callback gets the success result or the failure, and the sheet closes either
 * way. All three static fields are shared across instances and hold the values from the most
 * recent show call.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.vidan.android.navtomain.ActivityStore;

import java.util.List;

import melrelor.order.MergerOrderAdapter;

public class OrderMergePayActivity extends DefaultActivity {

    /**
     * Set only by show, which refuses a null response. Every reader still checks for null before
     * using it.
     */
    private static BuyerPayUrlResponse payUrlResponse;
    private static OrderDialogLauncher.MergePayCallback payCallback;
    private static List<String> mergedOrderIds;
    private TextView tvOrderTitle;
    private TextView tvOrderDesc;
    private TextView tvOrderBottom;
    private ProcessDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_order_activity_order_merge);

        tvOrderTitle = findViewById(R.id.tv_title);
        tvOrderDesc = findViewById(R.id.tv_desc);
        tvOrderBottom = findViewById(R.id.tv_bottom);

        findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list and the process dialog are set up before the title and button. Only the
        // button's later click handler uses the process dialog.
        setupList();
        processDialog = new ProcessDialog(this);
        animateContentIn();
        setupTitle();
        setupBottomButton();

    }

    private void setupList() {
        ListView orderList = findViewById(R.id.lv_order);
        MergerOrderAdapter orderAdapter = new MergerOrderAdapter(this);
        orderList.setAdapter(orderAdapter);
        if (payUrlResponse != null) {
            // The adapter receives the order list together with the merge flag, so it can show
            // rows differently when the merge failed.
            orderAdapter.setOrders(payUrlResponse.getOrder_list(), payUrlResponse.isMergerSuccess());
        }
    }

    private void setupBottomButton() {
        if (payUrlResponse != null && payUrlResponse.isMergerSuccess()) {
            // The label depends on the merge flag. A missing response is treated the same as a
            // failed merge.
            tvOrderBottom.setText("付款");
        }else {
            tvOrderBottom.setText("知道了");
        }
        if (payUrlResponse != null) {
            tvOrderBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only starts payment when the merge succeeded. Otherwise the button
                    // does nothing when tapped.
                    if (payUrlResponse.isMergerSuccess()) {
                        payMergedOrders(payUrlResponse);
                    }
                }
            });
        }
    }

    private void payMergedOrders(BuyerPayUrlResponse response) {
        BuyerPayUrlRequest orderIdsRequest = new BuyerPayUrlRequest();
        // The request's order ids come from the response, which is given the ids stored by show.
        orderIdsRequest.setOrder_ids(response.getMergerOrders(mergedOrderIds));
        // The progress dialog stays up until either callback below dismisses it.
        processDialog.showMessage("");
        // The callback is created with this activity, which the ThorLifecycleCallback uses for its
        // lifecycle-bound success and failure methods.
        OrderService.getService().payUrl(orderIdsRequest, new ThorLifecycleCallback<BuyerPayUrlResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, BuyerPayUrlResponse data) {
                handleSuccess(status, data);
            }

            public void handleSuccess(ThorStatus status, BuyerPayUrlResponse data) {
                processDialog.dismiss();
                // The caller's success hook runs only when the returned data is not itself
                // reported as a merger order. The sheet closes in both cases.
                if (!data.isMergerOrder() && payCallback != null) {
                    payCallback.onSuccess2(data, mergedOrderIds);
                }
                OrderMergePayActivity.this.finish();
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                processDialog.dismiss();
                // On failure the sheet is finished before the callback is told, and the callback
                // receives the exception as-is.
                OrderMergePayActivity.this.finish();
                if (payCallback != null) {
                    payCallback.onFailure2(e);
                }
            }
        });
    }

    //设置Title
    private void setupTitle() {
        if (payUrlResponse != null) {
            // The title wording is chosen by the merge flag, and the description always shows the
            // server-supplied message.
            String title = payUrlResponse.isMergerSuccess() ? "以下订单需一起付款" : "订单无法支付";
            tvOrderTitle.setText(title);
            tvOrderDesc.setText(payUrlResponse.getMessage());
        }
    }

    private void animateContentIn() {
        final View contentView = findViewById(R.id.layout_content);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int contentHeight = contentView.getHeight();
                // Offsetting by the content's own height starts it just out of view below its
                // final spot. It then slides up to 0 over 300 ms.
                contentView.setTranslationY(contentHeight);
                contentView.animate().translationYBy(contentHeight).translationY(0).setDuration(300).start();
            }
        });
    }

    public static void show(Context context, BuyerPayUrlResponse response, List<String> mergedOrders, OrderDialogLauncher.MergePayCallback callback) {
        // A null context, response or order-id list means nothing is stored and the activity is
        // not started. A null callback is allowed.
        if (context == null || response == null || mergedOrders == null) {
            return;
        }
        payUrlResponse = response;
        mergedOrderIds = mergedOrders;
        payCallback = callback;

        Intent intent = new Intent(context, OrderMergePayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        // The closing animation is suppressed after finishing, to match the suppressed opening in
        // onCreate.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // The next start is recorded before super is called here, while the other two start
        // overrides record it afterwards.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
