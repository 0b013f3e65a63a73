/*
 * Binds the row that shows order agreements and payment protocol text, with the activity-scoped
 * ConfirmViewModel as the source of the protocol extension. Each bind observes that LiveData,
 * caches the extension and its name and URL in fields, then passes those fields with the other
 * arguments to TransactionProtocolView.
 */
package melrelor.deliveryholder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;
import com.jalnelix.transaction.widget.TransactionProtocolView;

import java.util.ArrayList;
import java.util.List;

import melrelor.viewmodel.ConfirmViewModel;

public class ProtocolViewHolder extends RecyclerView.ViewHolder {

    private TransactionProtocolView protocolView;

    private String protocolName;
    private String protocolUrl;

    /**
     * protocolExtension, protocolName and protocolUrl are written only by the observer and read
     * only by bind.
     */
    private GetPayListResponse.ProtocolExtension protocolExtension;

    private Observer protocolObserver;

    public ProtocolViewHolder(View itemView) {
        super(itemView);
        protocolView = itemView.findViewById(R.id.ll_protocol_view);
    }

    /**
     * The item view's context must be a FragmentActivity or the cast throws. Each call replaces
     * the observer registered by the previous call on this holder.
     */
    public void bind(ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo> agreements, int[] checkedState, List<PayOption> payOptions, String payTypeDesc, String priceDesc, String rightPriceDesc, String rightPriceColorDesc, String payBtnDesc) {

        // Removing the previous observer keeps one observer per holder on the shared LiveData,
        // which is tied to the activity and outlives recycled rows.
        if (protocolObserver != null) {
            ViewModelProviders.of((FragmentActivity)itemView.getContext()).get(ConfirmViewModel.class).getProtocolExtensionLiveData().removeObserver(protocolObserver);
        }
        // If the activity is started and the LiveData already holds a value, LiveData delivers it
        // during observe, so the cached fields are current when bindProtocols runs; later
        // deliveries only update the fields, which the next bind uses.
        ViewModelProviders.of((FragmentActivity)itemView.getContext()).get(ConfirmViewModel.class).getProtocolExtensionLiveData().observe((FragmentActivity)itemView.getContext(), protocolObserver = new Observer() {
            public void updateProtocol(GetPayListResponse.ProtocolExtension extension) {
                 // A null extension clears the name and URL as well.
                 if (extension == null) {
                    protocolUrl = null;
                    protocolName = null;
                } else {
                    protocolUrl = extension.wdfProtocolUrl;
                    protocolName = extension.protocolName;
                }
                protocolExtension = extension;
            }
            @Override
            public void onChanged(Object data) {
                updateProtocol((GetPayListResponse.ProtocolExtension) data);
            }
        });

        protocolView.bindProtocols(agreements, checkedState, payOptions, payTypeDesc, priceDesc, rightPriceDesc, rightPriceColorDesc, protocolExtension, protocolName, protocolUrl);
    }
}
