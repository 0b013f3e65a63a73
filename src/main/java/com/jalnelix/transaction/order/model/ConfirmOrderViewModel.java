/*
 * Keeps the confirm-order screen's selected pay option, protocol extension and buyer address as
 * observable values that an activity and its views can share. Each getter creates its
 * MutableLiveData on the first call and returns that same instance on later calls. Observers and
 * writers therefore meet on one object. obtain resolves the owning activity from a Context, so
 * each caller gets the instance scoped to that activity.
 */
package com.jalnelix.transaction.order.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.transaction.cart.SpeedSkuDialogActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;

public class ConfirmOrderViewModel extends ViewModel {

    private MutableLiveData<PayOption> payOptionData;
    private MutableLiveData<GetPayListResponse.ProtocolExtension> protocolExtensionData;
    private MutableLiveData<ConfirmOrderRespProxyDTO.BuyerAddress> buyerAddressData;

    /**
     * 默认数据存在性校验
     */
    public MutableLiveData<PayOption> getPayOption(){
        // Lazy creation means no LiveData exists until the first getter call. Every later call on
        // this ViewModel returns the same object.
        if (payOptionData == null){
            payOptionData = new MutableLiveData<>();
        }
        return payOptionData;
    }
    public MutableLiveData<GetPayListResponse.ProtocolExtension> getProtocolExtension(){
        if (protocolExtensionData == null){
            protocolExtensionData = new MutableLiveData<>();
        }
        return protocolExtensionData;
    }
    public MutableLiveData<ConfirmOrderRespProxyDTO.BuyerAddress> getBuyerAddress(){
        if (buyerAddressData == null){
            buyerAddressData = new MutableLiveData<>();
        }
        return buyerAddressData;
    }


    /**
     * 根据上下文获取ViewModel实例
     */
    public static ConfirmOrderViewModel obtain(Context context){
        // Each of the two activity types gets the ViewModel scoped to itself, and repeated calls
        // with the same activity return the same instance. Any other Context gets null, including
        // one that merely wraps an activity, so callers must check the result.
        if (context instanceof OrderConfirmActivity){
            return ViewModelProviders.of((OrderConfirmActivity) context).get(ConfirmOrderViewModel.class);
        } if (context instanceof SpeedSkuDialogActivity){
            return ViewModelProviders.of((SpeedSkuDialogActivity) context).get(ConfirmOrderViewModel.class);
        }
        return null;
    }

}
