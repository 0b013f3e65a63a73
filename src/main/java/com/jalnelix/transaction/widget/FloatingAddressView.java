/*
 * Shows the buyer's delivery address as a tappable row and opens an address picker when it is
 * tapped. At construction it inflates its layout and subscribes to the activity-scoped
 * ConfirmViewModel's buyer address LiveData, so every new address is stored and rendered through
 * setAddressData. The click handler reads the stored address and the order data given through
 * setConfirmOrderData, logs a click event, and starts ChooseAddressDialogActivity for a result.
 * isLocationExpressSelected reads the same order data to decide both the displayed text and the
 * picker's location flag, so the order data has to be set before an address is rendered for that
 * choice to apply. The context is cast to FragmentActivity at construction and to
 * OrderConfirmActivity on click, so the view expects to live in such an activity.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.ChooseAddressDialogActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO.BuyerAddress;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import melrelor.viewmodel.ConfirmViewModel;

import java.util.HashMap;

public class FloatingAddressView extends FrameLayout {

    private TextView addressTv;
    private TextView personalInfoTv;
    /**
     * Latest address pushed by the LiveData observer; the click handler reads its address_id.
     */
    private BuyerAddress buyerAddress;
    /**
     * Order response set through setConfirmOrderData; while it is null, isLocationExpressSelected
     * returns false.
     */
    private ConfirmOrderRespProxyDTO confirmOrderData;

    public FloatingAddressView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FloatingAddressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_floating_address_view, this);
        addressTv = findViewById(R.id.address_tv);
        personalInfoTv = findViewById(R.id.personal_info_tv);
        VIcon vIcon = findViewById(R.id.right_arrow_vicon);
        vIcon.setIconData("&#xe739;");
        // The ViewModel is scoped to the hosting activity, so this view shares one instance with
        // the activity and every other view that asks for it.
        ConfirmViewModel confirmViewModel = ViewModelProviders.of((FragmentActivity) getContext())
                .get(ConfirmViewModel.class);
        // The observation is bound to the activity's lifecycle; the Observer is raw, so each value
        // is cast to BuyerAddress.
        confirmViewModel.getBuyerAddressLiveData().observe((FragmentActivity) getContext(), new Observer() {
            @Override
            public void onChanged(Object it) {
                updateAddress((BuyerAddress)it);
            }
            public void updateAddress(BuyerAddress buyerAddress) {
                // Stored before rendering so that a later tap sends the address that is currently
                // shown.
                FloatingAddressView.this.buyerAddress = buyerAddress;
                setAddressData(buyerAddress);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address id is turned into a string by concatenation before being logged.
                HashMap args = new HashMap<>();
                args.put("addressId", "" + buyerAddress.address_id);
                TransactionUtil.commitClickEvent("trade_address", args);
                Intent intent = new Intent(getContext(), ChooseAddressDialogActivity.class);
                // A shop id is sent only for a single-shop order; with two shops, or a null list,
                // no ORDER_SHOP_ID extra is added.
                if (confirmOrderData.getShopProxyDTOs() != null && confirmOrderData.getShopProxyDTOs().size() == 1) {
                  intent.putExtra("ORDER_SHOP_ID", confirmOrderData.getShopProxyDTOs().get(0).getShopBase().curShopId);
                }
                intent.putExtra("OLD_ADDRESS_ID", buyerAddress.address_id);
                // The picker is told whether location is needed from the same check that picks the
                // displayed address text.
                intent.putExtra("NEED_LOCATION", isLocationExpressSelected());
                ((OrderConfirmActivity) getContext()).startActivityForResult(intent, 100);

            }
        });

    }


    /**
     * Scans type_list for the first entry with can_select 1, selected 1 and type 8 and stops
     * there; missing order data, missing express types or an empty list all give false.
     */
    private boolean isLocationExpressSelected() {
        boolean result = false;
        if (confirmOrderData != null && confirmOrderData.express_types != null && !CollectionUtil.isEmpty(confirmOrderData.express_types.type_list)) {
            for (ExpressTypeData.ExpressType express : confirmOrderData.express_types.type_list) {
                if (express.can_select == 1 && express.selected == 1 && express.type == 8) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only stores the data and does not redraw, so the text choice in setAddressData changes only
     * on the next address delivered.
     */
    public void setConfirmOrderData(ConfirmOrderRespProxyDTO confirmOrderData) {
        this.confirmOrderData = confirmOrderData;
    }

    /**
     * This method shows the view for a usable address. A null address or an empty
     * street_address hides it.
     */
    public void setAddressData(BuyerAddress buyerAddress) {
        if (null == buyerAddress || TextUtils.isEmpty(buyerAddress.street_address)) {
            setVisibility(GONE);
        } else {
            // With the location express type selected, the full address_str is shown; otherwise
            // only street_address is shown.
            if (isLocationExpressSelected()) {
                addressTv.setText(buyerAddress.address_str);
            } else {
                addressTv.setText(buyerAddress.street_address);
            }
            // Name and phone are joined with a single space, for example "Li 138..." for
            // buyer_name "Li".
            personalInfoTv.setText(buyerAddress.buyer_name + " " + buyerAddress.phone);
            setVisibility(VISIBLE);
        }
    }
}
