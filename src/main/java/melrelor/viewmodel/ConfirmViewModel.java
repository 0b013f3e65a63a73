/*
 * Holds state shared by the order confirmation screens: the chosen pay option, the protocol
 * extension and the buyer address, each as LiveData. Each getter creates its LiveData on first
 * use, so all callers of a getter on the same instance get the same object, and observers
 * registered through one caller see values posted through another.
 */
package melrelor.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.transaction.cart.SpeedSkuDialogActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;

public class ConfirmViewModel extends ViewModel {

    private MutableLiveData<PayOption> payOptionLiveData;
    private MutableLiveData<GetPayListResponse.ProtocolExtension> protocolExtensionLiveData;
    private MutableLiveData<ConfirmOrderRespProxyDTO.BuyerAddress> buyerAddressLiveData;

    public MutableLiveData<PayOption> getPayOptionLiveData(){
        if(payOptionLiveData == null) {
            payOptionLiveData = new MutableLiveData<>();
        }
        return payOptionLiveData;
    }

    public MutableLiveData<GetPayListResponse.ProtocolExtension> getProtocolExtensionLiveData() {
        if (protocolExtensionLiveData == null) {
            protocolExtensionLiveData = new MutableLiveData<>();
        }
        return protocolExtensionLiveData;
    }

    public MutableLiveData<ConfirmOrderRespProxyDTO.BuyerAddress> getBuyerAddressLiveData(){
        if(buyerAddressLiveData == null){
            buyerAddressLiveData = new MutableLiveData<>();
        }
        return buyerAddressLiveData;
    }
    /**
     * Returns the ViewModel scoped to the activity, so views inside OrderConfirmActivity or
     * SpeedSkuDialogActivity share one instance per activity; any other context, including null,
     * returns null.
     */
    public static ConfirmViewModel obtain(Context context) {
        if (context instanceof OrderConfirmActivity) {
            return ViewModelProviders.of((OrderConfirmActivity) context).get(ConfirmViewModel.class);
        } else if (context instanceof SpeedSkuDialogActivity) {
            return ViewModelProviders.of((SpeedSkuDialogActivity) context).get(ConfirmViewModel.class);
        }
        return null;
    }

}
