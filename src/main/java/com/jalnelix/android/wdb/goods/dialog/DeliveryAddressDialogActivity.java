/*
 * Shows a dialog-styled screen where the user picks a delivery address, either from saved
 * addresses fetched through GoodsThorApi or from a region selector, and hands the pick back to the
 * caller. onCreate builds the views, reads the caller's current address from the "buyer_address"
 * extra, wires the click handlers and then starts adjustDialogLayout. The four show* methods
 * switch one shared set of views between loading, saved-list, selector and error modes. The result
 * always leaves through finishActivity as a BuyerAddress under the "address" extra with RESULT_OK,
 * and finish, startActivities, startActivityForResult and startActivityIfNeeded also report to
 * ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.adapter.DeliveryAddressAdapter;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.view.AddressSelView;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

import melrelor.api2.GoodsThorApi;

public class DeliveryAddressDialogActivity extends BaseDialogActivity {

    /**
     * Address the caller passed in, or null when the extra is absent; only its id is used, as
     * buyerAddressId in the address-list request.
     */
    private ItemInfoResponse.ChosedAddress chosedAddress;
    private RecyclerView addressContentRV;
    private AddressSelView addressSelectRV;
    private TextView selectAddressTV;
    private ImageView closeBtn, backArrow, errorImageView, loadProgressImg;
    private LinearLayout errorLL;
    private TextView retryTV;
    private DeliveryAddressAdapter myAddressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs first because setContentView creates every view the later steps touch,
        // and getIntentInfo must run before adjustDialogLayout, which reads chosedAddress when it
        // builds the request.
        initViews();
        getIntentInfo();
        setListener();
        adjustDialogLayout();
    }

    /**
     * A logged-in user sees the spinner while the saved list loads asynchronously; a logged-out
     * user goes straight to the selector with the back arrow hidden, since there is no fetched
     * list to go back to.
     */
    private void adjustDialogLayout() {
        if (WdLogin.getInstance().isLogin()) {
            showLoading();
            final AddressReqProxyDTO req = new AddressReqProxyDTO();
            if (chosedAddress != null) {
                // Without a caller address, buyerAddressId is left unset on the request.
                req.setBuyerAddressId(chosedAddress.id);
            }
            GoodsThorApi proxy = ThorManager.getInstance().getService(GoodsThorApi.class);
            ThorCallback<List<AddressRespProxyDTO>> callback = new ThorCallback<List<AddressRespProxyDTO>>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, List<AddressRespProxyDTO> result) {
                    handleAddresses(thorStatus, result);
                }

                public void handleAddresses(ThorStatus thorStatus, List<AddressRespProxyDTO> result) {
                    // A null or empty list is treated like being logged out, so the user lands on
                    // the selector with no way back to an empty list.
                    if (result == null || result.size() == 0) {
                        showSelector(false);
                        backArrow.setVisibility(View.GONE);
                    } else {
                        showAddresses(result);
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    // Any failure shows the error panel, whose retry button runs this method
                    // again.
                    showError(e.getDescription());
                }
            };
            // The callback fires later, so the spinner stays visible until onSuccess or onFailure
            // switches the mode.
            proxy.getAddressList(req, callback);
        } else {
            showSelector(false);
        }
    }

    private void showAddresses(List<AddressRespProxyDTO> result) {
        showAddressList();
        ArrayList<ItemInfoResponse.BuyerAddress> buyerAddressList = toBuyerAddresses(result);
        myAddressAdapter.setAddresses(buyerAddressList);
    }

    /**
     * Builds one BuyerAddress per DTO, in the same order, copying the region codes from the nested
     * address; null input gives an empty list. isSelect is treated as a flag, so any nonzero value
     * such as 1 gives defaultChoosed true and 0 gives false.
     */
    private ArrayList<ItemInfoResponse.BuyerAddress> toBuyerAddresses(List<AddressRespProxyDTO> result) {
        ArrayList<ItemInfoResponse.BuyerAddress> buyerAddressArrayList = new ArrayList<>();
        if (result == null) {
            return buyerAddressArrayList;
        }
        for (int i = 0; i < result.size(); i++) {
            ItemInfoResponse.BuyerAddress buyerAddress = new ItemInfoResponse.BuyerAddress();
            AddressRespProxyDTO respProxyDTO = result.get(i);
            AddressRespProxyDTO.Address address = respProxyDTO.address;
            buyerAddress.id = respProxyDTO.id;
            buyerAddress.area = address.area;
            buyerAddress.country = address.country;
            buyerAddress.town = address.town;
            buyerAddress.city = address.city;
            buyerAddress.province = address.province;
            buyerAddress.addressStr = respProxyDTO.addressStr;
            buyerAddress.defaultChoosed = respProxyDTO.isSelect != 0;
            buyerAddressArrayList.add(buyerAddress);
        }

        return buyerAddressArrayList;
    }

    /**
     * Hides every other mode, then creates a new loading animation, binds it to the progress
     * image, and restarts it from its first frame.
     */
    private void showLoading() {
        addressSelectRV.setVisibility(View.GONE);
        addressContentRV.setVisibility(View.GONE);
        selectAddressTV.setVisibility(View.GONE);
        loadProgressImg.setVisibility(View.VISIBLE);
        errorLL.setVisibility(View.GONE);
        ILoadingAnimation animation = new DefaultLoadingAnimation(AppUtil.getAppContext());
        animation.bind(loadProgressImg);
        animation.reset();
        animation.start();
    }

    /**
     * Saved-list mode; selectAddressTV stays visible so the user can switch to the selector from
     * here.
     */
    private void showAddressList() {
        addressSelectRV.setVisibility(View.GONE);
        addressContentRV.setVisibility(View.VISIBLE);
        selectAddressTV.setVisibility(View.VISIBLE);
        loadProgressImg.setVisibility(View.GONE);
        errorLL.setVisibility(View.GONE);
    }

    /**
     * showBackArrow is true only when the user came from the saved list through selectAddressTV,
     * so the arrow can return to that list.
     */
    private void showSelector(boolean showBackArrow) {
        addressSelectRV.setVisibility(View.VISIBLE);
        addressContentRV.setVisibility(View.GONE);
        selectAddressTV.setVisibility(View.GONE);
        loadProgressImg.setVisibility(View.GONE);
        errorLL.setVisibility(View.GONE);
        backArrow.setVisibility(showBackArrow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the error panel, which holds the retry button, and hides the list, the selector and
     * the spinner.
     */
    private void showError(String msg) {
        addressSelectRV.setVisibility(View.GONE);
        addressContentRV.setVisibility(View.GONE);
        loadProgressImg.setVisibility(View.GONE);
        errorLL.setVisibility(View.VISIBLE);
    }


    private void initViews() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_delivery_address);
        addressContentRV = findViewById(R.id.address_content_rv);
        addressContentRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached here, before any request, so showAddresses always has an adapter
        // to fill.
        myAddressAdapter = new DeliveryAddressAdapter(this);
        addressContentRV.setAdapter(myAddressAdapter);

        addressSelectRV = findViewById(R.id.address_select_rv);
        // A region picked in the selector closes the dialog at once: the BuyerAddress it returns
        // has no id, country is fixed to 1, and addressStr is built by formatAddress.
        addressSelectRV.setResBackListener(new AddressSelView.AddressSelectListener() {
            @Override
            public void onAddressSelected(Address addr) {
                backArrow.setVisibility(View.GONE);
                ItemInfoResponse.BuyerAddress buyerAddress = new ItemInfoResponse.BuyerAddress();
                buyerAddress.area = addr.area;
                buyerAddress.country = 1;
                buyerAddress.province = addr.province;
                buyerAddress.city = addr.city;
                buyerAddress.town = addr.town;
                buyerAddress.addressStr = formatAddress(addr);
                finishActivity(buyerAddress);
            }
        });
        selectAddressTV = findViewById(R.id.select_address_tv);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        loadProgressImg = (ImageView) findViewById(R.id.load_progress);
        errorLL = findViewById(R.id.error_ll);
        errorImageView = (ImageView) findViewById(R.id.wdb_error_img);
        // The error image comes from a resource class in another package, not from this module's
        // R.
        errorImageView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
        retryTV = findViewById(R.id.retry_tv);
    }

    private void getIntentInfo() {
        // Null when the caller passed no "buyer_address" extra.
        chosedAddress = (ItemInfoResponse.ChosedAddress) getIntent().getSerializableExtra("buyer_address");
    }

    private void setListener() {
        selectAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering the selector from the list shows the back arrow so the user can return
                // to the list.
                showSelector(true);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not cancel the dialog: it returns whatever the adapter reports as
                // selected, with RESULT_OK.
                ItemInfoResponse.BuyerAddress selectedAddress = myAddressAdapter.getSelectedAddress();
                finishActivity(selectedAddress);
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only ever leads back to the saved list, and it hides itself once
                // there.
                showAddressList();
                backArrow.setVisibility(View.GONE);
            }
        });
        retryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                adjustDialogLayout();
            }
        });
    }

    /**
     * Every pick ends here: the address goes under the "address" extra with RESULT_OK, and then
     * the overridden finish runs.
     */
    public void finishActivity(ItemInfoResponse.BuyerAddress address) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Joins the province, city, area and town names with no separator, adding each only when its
     * code is above 0 and its name is non-empty; an address that fails isAddressValid yields "".
     * For example, with province and city set and area and town 0, the result is the province name
     * followed directly by the city name.
     */
    private String formatAddress(Address address) {
        StringBuilder result = new StringBuilder();
        if (isAddressValid(address)) {
            if (address.province > 0 && !TextUtils.isEmpty(address.getProvinceVal())) {
                result.append(address.getProvinceVal());
            }
            if (address.city > 0 && !TextUtils.isEmpty(address.getCityVal())) {
                result.append(address.getCityVal());
            }
            if (address.area > 0 && !TextUtils.isEmpty(address.getAreaVal())) {
                result.append(address.getAreaVal());
            }
            if (address.town > 0 && !TextUtils.isEmpty(address.getTownVal())) {
                result.append(address.getTownVal());
            }
        }
        return result.toString();
    }

    private boolean isAddressValid(Address address) {
        if (address == null) { return false; }

        // A province or a city makes any address valid, and municipality 2 also accepts an area
        // alone. For example, province 0, city 0 and area 5 is valid with municipality 2 but
        // invalid with municipality 1 or 0.
        if (address.municipality == 1) {
            return address.province > 0 || address.city > 0;
        } else if (address.municipality == 2) {
            return address.province > 0 || address.city > 0 || address.area > 0;
        } else {
            return address.province > 0 || address.city > 0;
        }
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the launch call returns.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the call, because the call's return value is passed straight back.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
