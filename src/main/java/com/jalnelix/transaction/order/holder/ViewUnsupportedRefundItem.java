/*
 * Binds the row's TransactionProtocolView with agreement and payment data, plus protocol details
 * taken from the activity's shared ConfirmOrderViewModel. On each bind the holder removes its
 * previous observer from the view model's protocol extension and registers a new one, with the
 * activity as lifecycle owner. The observer copies the extension, its URL and its name into holder
 * fields. bindProtocols then receives whatever those fields hold at that moment.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.model.ConfirmOrderViewModel;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;
import com.jalnelix.transaction.widget.TransactionProtocolView;

import java.util.ArrayList;
import java.util.List;

public class ViewUnsupportedRefundItem extends RecyclerView.ViewHolder {
    private TransactionProtocolView protocolView;

    private String protocolName;
    private String protocolUrl;
    private GetPayListResponse.ProtocolExtension protocolExtension;
    private Observer protocolObserver;

    public ViewUnsupportedRefundItem(@NonNull View itemView) {
        super(itemView);
        protocolView = itemView.findViewById(R.id.ll_protocol_view);
    }

    public void bindRefundItem(ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfos, int[] state, List<PayOption> payOptions, String ptype,
                               String fshopId, String sellerId, String secondActivity, String schedulerTime) {
        // The context must be a FragmentActivity, otherwise the cast throws ClassCastException.
        // ViewModelProviders.of(activity) returns one instance per activity, so every holder
        // observes the same LiveData.
        FragmentActivity activity = (FragmentActivity) itemView.getContext();
        ConfirmOrderViewModel viewModel = ViewModelProviders.of(activity).get(ConfirmOrderViewModel.class);
        // The observer is tied to the activity, not to this row. Without this removal, each rebind
        // would leave another live observer on the same LiveData.
        if (protocolObserver != null) {
            viewModel.getProtocolExtension().removeObserver(protocolObserver);
        }
        protocolObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                updateProtocol((GetPayListResponse.ProtocolExtension) o);
            }

            public void updateProtocol(GetPayListResponse.ProtocolExtension extension) {
                // A null extension clears both fields, so a name or URL from an earlier value is
                // not passed on.
                if (extension == null) {
                    protocolUrl = null;
                    protocolName = null;
                } else {
                    protocolUrl = extension.wdfProtocolUrl;
                    protocolName = extension.protocolName;
                }
                protocolExtension = extension;
            }
        };
        viewModel.getProtocolExtension().observe(activity, protocolObserver);
        // The fields read here hold the latest values the observer has stored. Before any value
        // has arrived, they are null.
        protocolView.bindProtocols(agreementInfos, state, payOptions, ptype, fshopId, sellerId, secondActivity, protocolExtension,
                protocolName, protocolUrl);
    }
}
