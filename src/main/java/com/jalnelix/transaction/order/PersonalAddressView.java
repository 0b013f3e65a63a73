/*
 * Shows the buyer's delivery address on the order confirmation screen, or a create-address row
 * when the order's address has no id. setData first publishes the buyer address into the
 * ConfirmViewModel of the hosting FragmentActivity. It then fills either the create-address row,
 * or the address block with name, phone, a split street line, an optional tip and a default badge.
 * Tapping either row starts a dialog or edit activity for result with request code 100, so the
 * outcome returns to the host activity. hasDeliveryExpress decides which of the two create-address
 * dialogs opens by scanning each shop's express types.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.AddressEditForDeliveryActivityV1;
import com.jalnelix.transaction.order.dialog.FillInAddressDialogActivity;
import com.jalnelix.transaction.order.dialog.FillInDeliveryAddressDialogActivity;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import melrelor.viewmodel.ConfirmViewModel;

public class PersonalAddressView extends RelativeLayout {

    private static final int MAX_ADDRESS_LENGTH = 200;

    /**
     * Kept from the constructor; the create-address handler casts it to OrderConfirmActivity, so
     * this view must be built with that activity as its context.
     */
    private Context context;
    private TextView addressText, personNameText, phoneText, defaultText;
    private LinearLayout editAddressLayout;
    private RelativeLayout addressInfoLayout;
    private TextView streetText;
    private TextView tipText;

    public PersonalAddressView(Context context) {
        this(context, null);
    }

    public PersonalAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is attached to this view (attachToRoot true), so initViews can look up the
        // child views right after.
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_view_personal_address, this, true);
        initViews();
    }

    private void initViews() {
        addressInfoLayout = findViewById(R.id.address_info);
        editAddressLayout = findViewById(R.id.edit_address_view);
        personNameText = (TextView) findViewById(R.id.person_name);
        phoneText = (TextView) findViewById(R.id.person_phone);
        addressText = (TextView) findViewById(R.id.address_txt);
        streetText = findViewById(R.id.street_txt);
        defaultText = (TextView) findViewById(R.id.default_tv);
        tipText = findViewById(R.id.address_tip_txt);
    }

    /**
     * confirmOrder and its buyer_address are dereferenced before any check, so callers must pass
     * both non-null; the LiveData value is set on every call, including for an address without an
     * id.
     */
    public void setData(final ConfirmOrderRespProxyDTO confirmOrder) {
        final ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress = confirmOrder.buyer_address;
        // The ViewModel is scoped to the activity, so other components of the same activity get
        // this same instance and see this address; LiveData.setValue has to be called on the main
        // thread.
        ViewModelProviders.of((FragmentActivity) getContext()).get(ConfirmViewModel.class).getBuyerAddressLiveData().setValue(buyerAddress);
        // A null address_id is taken as "no saved address yet"; the click listener is replaced on
        // every call and captures the current confirmOrder.
        if (buyerAddress.address_id == null) {
            editAddressLayout.setVisibility(VISIBLE);
            addressInfoLayout.setVisibility(GONE);
            editAddressLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent ;
                    // Evaluated at click time against the order captured by this setData call;
                    // both dialogs receive the buyer's phone under "phone_number".
                    if(hasDeliveryExpress(confirmOrder)){
                        // 有配送方式时使用配送地址浮层
                        intent = new Intent(context, FillInDeliveryAddressDialogActivity.class);
                        intent.putExtra("phone_number", buyerAddress.phone);
                    }else{
                        intent = new Intent(context, FillInAddressDialogActivity.class);
                        intent.putExtra("phone_number", buyerAddress.phone);
                    }
                    ((OrderConfirmActivity) context).startActivityForResult(intent, 100);
                    //创建新地址
                    WDUT.commitClickEvent("createNewAddress");
                }
            });
            // An exposure event for the create-address row is tracked each time setData shows it,
            // separately from the click event sent on tap.
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(2201);
            builder.setArg1("createNewAddress");
            WDUT.trackEvent(builder.build());

        } else {
            editAddressLayout.setVisibility(GONE);
            addressInfoLayout.setVisibility(VISIBLE);

            personNameText.setText(buyerAddress.buyer_name);
            phoneText.setText(buyerAddress.phone);
            phoneText.setVisibility(VISIBLE);

            // Both lines are made visible even when their text may turn out empty.
            addressText.setVisibility(VISIBLE);
            streetText.setVisibility(VISIBLE);
            // The street is split out only when both strings are non-empty. Otherwise each view
            // shows its own string as given.
            if (!TextUtils.isEmpty(buyerAddress.address_str) && !TextUtils.isEmpty(buyerAddress.street_address)) {
                // 地址去掉街道部分，街道与门牌号单独显示
                addressText.setText(buyerAddress.address_str.replace(buyerAddress.street_address, ""));

                StringBuilder sb = new StringBuilder(buyerAddress.street_address);
                // The house number is appended with no separator.
                if (!TextUtils.isEmpty(buyerAddress.houseNum)) {
                    sb.append(buyerAddress.houseNum);
                }
                streetText.setText(sb);
            } else {
                addressText.setText(buyerAddress.address_str);
                streetText.setText(buyerAddress.street_address);
            }

            // The tip line appears only for a non-empty tips string; tapping it opens the address
            // editor for this address with the map shown.
            if (!TextUtils.isEmpty(buyerAddress.tips)) {
                tipText.setText(buyerAddress.tips);
                tipText.setVisibility(VISIBLE);
                tipText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AddressEditForDeliveryActivityV1.class);
                        // The "" + concatenation sends address_id as a String extra; it is
                        // non-null in this branch.
                        intent.putExtra("id", "" + buyerAddress.address_id);
                        intent.putExtra("showMap", true);
                        ((Activity)getContext()).startActivityForResult(intent, 100);
                    }
                });
            } else {
                tipText.setVisibility(GONE);
            }


            // Only the exact value 1 shows the default badge; any other value hides it.
            if (buyerAddress.is_default == 1) {
                defaultText.setVisibility(VISIBLE);
            } else {
                defaultText.setVisibility(GONE);
            }
        }

    }

    /**
     * Returns true as soon as any shop has an express type with can_select 1, selected 1 and type
     * 8. A null order, an empty shop list, or shops without a type list give false. It needs no
     * view instance.
     */
    public static boolean hasDeliveryExpress(ConfirmOrderRespProxyDTO confirmOrder) {
        if(confirmOrder == null || CollectionUtil.isEmpty(confirmOrder.getShopProxyDTOs())) return false;
        for(ShopInfo shopInfo : confirmOrder.getShopProxyDTOs()){
            // A shop with missing express_types or an empty list is skipped rather than ending the
            // scan.
            if(shopInfo.express_types == null || CollectionUtil.isEmpty(shopInfo.express_types.type_list)){continue;}
            for(ExpressTypeData.ExpressType type: shopInfo.express_types.type_list){
                if(type.can_select == 1 && type.selected == 1 && type.type == 8){
                    return true;
                }
            }
        }
        return false;
    }
}
