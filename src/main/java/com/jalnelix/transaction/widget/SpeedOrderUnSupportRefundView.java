/*
 * Shows the protocol agreement block for orders that do not support refunds and leaves the drawing
 * to TransactionProtocolView. bindProtocol binds it at once with the protocol name and URL held in
 * this view's fields. It also subscribes to the ConfirmViewModel shared with the host activity, so
 * a newer protocol extension refreshes the name and URL and rebinds. The host context must be a
 * FragmentActivity, both for the view model lookup and as the observer's lifecycle owner.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;

import java.util.ArrayList;
import java.util.List;

import melrelor.viewmodel.ConfirmViewModel;

public class SpeedOrderUnSupportRefundView extends FrameLayout {
    private TransactionProtocolView protocolView;

    /**
     * Protocol name and URL from the latest LiveData value; both are null before any value arrives
     * or when that value is null.
     */
    private String protocolName;
    private String protocolUrl;

    public SpeedOrderUnSupportRefundView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedOrderUnSupportRefundView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_speed_unsupport_refund_view, this);
        protocolView = findViewById(R.id.ll_protocol_view);
    }

    public void bindProtocol(
            ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo> agreements,
            int[] checkedAgreementIds,
            List<PayOption> payOptions,
            String navTitle,
            String navSubTitle,
            String protocolTips,
            String quitContent,
            GetPayListResponse.ProtocolExtension protocolExtension) {
        // The view model is scoped to the activity, so every view in it shares the same protocol
        // extension LiveData.
        ConfirmViewModel viewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(ConfirmViewModel.class);
        // Each call adds another observer bound to the activity's lifecycle. The observer stores
        // the name and URL and rebinds protocolView with them.
        viewModel.getProtocolExtensionLiveData().observe((FragmentActivity) getContext(), new Observer() {
            @Override
            public void onChanged(Object data) {
                updateProtocolInfo((GetPayListResponse.ProtocolExtension) data);
                // Apart from the name and URL, the rebind passes the arguments captured from this
                // bindProtocol call, including the protocolExtension parameter rather than the
                // delivered value.
                protocolView.bindProtocols(
                        agreements,
                        checkedAgreementIds,
                        payOptions,
                        navTitle,
                        navSubTitle,
                        protocolTips,
                        quitContent,
                        protocolExtension,
                        protocolName,
                        protocolUrl);
            }

            public void updateProtocolInfo(GetPayListResponse.ProtocolExtension extension) {
                // A null extension clears both fields, so the rebind shows no protocol name or
                // URL.
                if (extension == null) {
                    protocolUrl = null;
                    protocolName = null;
                } else {
                    protocolUrl = extension.wdfProtocolUrl;
                    protocolName = extension.protocolName;
                }
            }
        });
        // Binds at once without waiting for the LiveData, using whatever the fields hold at this
        // point.
        protocolView.bindProtocols(
                agreements,
                checkedAgreementIds,
                payOptions,
                navTitle,
                navSubTitle,
                protocolTips,
                quitContent,
                protocolExtension,
                protocolName,
                protocolUrl);
    }
}
