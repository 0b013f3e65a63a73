/*
 * Fetches the banks a buyer can use and shows them in an ExpandableListView that stays fully
 * expanded. onCreate reads the buyer id and uss value from the intent, binds the views and
 * adapter, and starts one request. On status code 0 the loading view is hidden, the adapter gets
 * the response map, every group is expanded, and the close button and title appear. Failures and
 * non-zero codes only show a toast and leave the loading view in place. The pending request is
 * cancelled in onDestroy.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.api.PayAPIFactory;
import com.fenvolin.payment.model.GetSupportBanksBean;
import com.fenvolin.payment.util.ToastUtils2;
import com.fenvolin.payment.view.LoadingInfoView;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import melrelor.adapter.SupportBankAdapter;

public class SupportBankCardsActivity extends BaseActivity {

    public static final String KEY_BUYER_ID = "buyerId";
    public static final String KEY_USS = "uss";

    private SupportBankAdapter adapter;
    private Cancellable request;
    private LoadingInfoView loadingView;

    private ExpandableListView banksList;
    private ImageView closeButton;
    private TextView titleView;

    private String buyerId;
    private String ussValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_support_bank_cards);

        // The order matters: the request needs buyerId and ussValue, and its callback uses the
        // views and adapter set in initResourceRefs.
        readIntentArgs();
        initResourceRefs();
        loadSupportBanks();
    }

    private void readIntentArgs() {
        Intent startIntent = getIntent();
        // Missing extras leave these null, and they are passed to the request as they are.
        buyerId = startIntent.getStringExtra(KEY_BUYER_ID);
        ussValue = startIntent.getStringExtra(KEY_USS);
    }

    public void initResourceRefs() {
        setTitle(R.id.text_top_bar_title, R.string.support_bank);
        loadingView = findViewById(R.id.support_banks_loading);
        banksList = findViewById(R.id.support_banks_list);

        adapter = new SupportBankAdapter(this);
        banksList.setAdapter(adapter);
        // Returning true consumes the group click, so a tap cannot collapse a group that
        // expandAllGroups opened.
        banksList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                // 始终展开的组不响应单击事件
                return true;
            }
        });
        closeButton = findViewById(R.id.support_banks_close);
        // The close button and title are not made visible here; the success path shows them.
        titleView = findViewById(R.id.support_banks_title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes with no enter animation and a fade-out looked up by name; if no anim has
                // that name, getIdentifier returns 0, which means no exit animation.
                overridePendingTransition(0, getResources().getIdentifier("pay_fade_out_anim", "anim", getPackageName()));
            }
        });
    }

    private void loadSupportBanks() {
        // The returned Cancellable is kept so that onDestroy can cancel the call.
        request = PayAPIFactory.createAPI(this).requestSupportBanks(buyerId, ussValue,
                new ThorCallback<GetSupportBanksBean>() {
                    @Override
                    public void onSuccess(ThorStatus status, GetSupportBanksBean respData) {
                        handleResponse(status, respData);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // The exception's message is shown to the user exactly as it is.
                        ToastUtils2.showToast(SupportBankCardsActivity.this, e.getMessage());
                    }

                    public void handleResponse(ThorStatus status, GetSupportBanksBean respData) {
                        // Only code 0 counts as success; any other code shows the status message
                        // and keeps the list hidden.
                        if (status.getCode() == 0) {
                            loadingView.setVisibility(View.GONE);
                            adapter.setData(respData.map);
                            expandAllGroups();

                            closeButton.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils2.showToast(SupportBankCardsActivity.this, status.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    /*
     * 展开所有组
     */
    private void expandAllGroups() {
        // The list first becomes visible here, on a successful load.
        banksList.setVisibility(View.VISIBLE);
        // Groups that are already open are skipped, and getGroupCount is read from the adapter's
        // new data.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (!banksList.isGroupExpanded(i)) {
                banksList.expandGroup(i);
            }
        }
    }
}
