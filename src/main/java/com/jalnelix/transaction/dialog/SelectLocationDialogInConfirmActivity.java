/*
 * Given a ConfirmOrderRespProxyDTO, checks whether an order with a selected express type 8 has a
 * buyer address lacking coordinates, fetches location tips for that address, and shows them in a
 * dialog so the buyer can pick one whose coordinates are saved to the address. A caller arms the
 * check with setNeedPopDialog; popAddressSelectedDialog then runs it once, requesting tips and
 * starting this activity with the address and tips as extras. Tapping a tip sends an address
 * update; a true result closes the dialog and posts CONFIRM_ORDER_REFRESH. finish and the three
 * start overrides also call ActivityStore.
 */
package com.jalnelix.transaction.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.BuyerSelectiveUpdateAddressRequest;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import com.jalnelix.transaction.vap.buy.model.LocationReq;
import com.jalnelix.transaction.vap.buy.model.LocationResp;
import com.jalnelix.transaction.vap.buy.model.LocationTip;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 地图Tip列表弹窗。确认订单可以更新用户信息
 */
public class SelectLocationDialogInConfirmActivity extends BaseDialogActivity {
    /**
     * Extra keys for the buyer address and the tip response, plus the message name posted after a
     * saved update.
     */
    public static final String ADDRESS_KEY = "address";
    public static final String LOCATION_RESP = "location_resp";
    public static final String CONFIRM_ORDER_REFRESH = "CONFIRM_ORDER_REFRESH";
    private ImageView closeButton;
    private WdRecyclerView recyclerView;
    private ConfirmLocationAdapter adapter;
    private TextView localLocationText;
    private ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;

    /**
     * Static one-shot flag shared by all callers: setNeedPopDialog sets it and
     * popAddressSelectedDialog clears it on every path past its first check, so each arming allows
     * at most one tip request.
     */
    private static boolean needPopDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_dialog_select_location_in_confirm);
        localLocationText = findViewById(R.id.local_location_tv);
        recyclerView = findViewById(R.id.recycler_view);
        ((ReportRecycleView)recyclerView.getContentView()).setPadding(0, AppUtil.DensityUtil.dip2px(this, 5.0F), 0, 0);
        recyclerView.getContentView().setClipToPadding(false);
        closeButton = findViewById(R.id.close_dialog);
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        adapter = new ConfirmLocationAdapter();
        recyclerView.setAdapter(adapter);
        // Only the close button closes this dialog; no tap handler is set on the content root.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buyerAddress = ((ConfirmOrderRespProxyDTO.BuyerAddress) getIntent().getSerializableExtra(ADDRESS_KEY));
        LocationResp locationResp = (LocationResp) getIntent().getSerializableExtra(LOCATION_RESP);
        // Both extras are required; popAddressSelectedDialog always sets them together.
        if (buyerAddress == null || locationResp == null) {
            finish();
            return;
        }
        // The house number, when present, is appended with no separator; new StringBuilder throws
        // a NullPointerException if address_str is null.
        StringBuilder addressBuilder = new StringBuilder(buyerAddress.address_str);
        if (!TextUtils.isEmpty(buyerAddress.houseNum)) {
            addressBuilder.append(buyerAddress.houseNum);
        }
        localLocationText.setText(addressBuilder);
        // The tips list is not checked here; popAddressSelectedDialog only launches with a
        // non-empty list.
        adapter.setNewData(locationResp.tips);
    }


    public static void setNeedPopDialog() {
        needPopDialog = true;
    }


    /**
     * Runs only when armed and only when isCityDeliverType is true. The buyer address must have
     * id, text and city name and lack both coordinates; otherwise the flag is cleared and nothing
     * is requested.
     */
    public static void popAddressSelectedDialog(final Context context, final ConfirmOrderRespProxyDTO confirmOrderRespProxyDTO) {
        if (!needPopDialog) return;
        if (!isCityDeliverType(confirmOrderRespProxyDTO)) {
            needPopDialog = false;
            return;
        }
        // Example: longitude "120.1" with an empty latitude makes the inner AND false and its
        // negation true, so the method returns; only both coordinates empty passes.
        if (confirmOrderRespProxyDTO.buyer_address == null
                || TextUtils.isEmpty(confirmOrderRespProxyDTO.buyer_address.address_id)
                || TextUtils.isEmpty(confirmOrderRespProxyDTO.buyer_address.address_str)
                || TextUtils.isEmpty(confirmOrderRespProxyDTO.buyer_address.city_name)
                || !(TextUtils.isEmpty(confirmOrderRespProxyDTO.buyer_address.longitude)
                && TextUtils.isEmpty(confirmOrderRespProxyDTO.buyer_address.latitude))) {
            // 无地址 || 地址信息不齐全 || 已有经纬度信息
            needPopDialog = false;
            return;
        }
        // The search uses the address text as keywords within the address's city.
        LocationReq locationReq = new LocationReq();
        locationReq.keywords = confirmOrderRespProxyDTO.buyer_address.address_str;
        locationReq.city = confirmOrderRespProxyDTO.buyer_address.city_name;
        ThorCallback<LocationResp> callback = new ThorCallback<LocationResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, LocationResp locationTips) {
                handleLocationResult(thorStatus, locationTips);
            }

            // Missing or empty tips show a toast instead of the dialog; otherwise the dialog is
            // started from the given context with the address and tips as extras.
            public void handleLocationResult(ThorStatus thorStatus, LocationResp locationResp) {
                if (locationResp == null || CollectionUtil.isEmpty(locationResp.tips)) {
                    ToastManager.appDefaultToast(context, "地址不精确，无法获取经纬度信息");
                } else {
                    Intent intent = new Intent(context, SelectLocationDialogInConfirmActivity.class);
                    intent.putExtra(SelectLocationDialogInConfirmActivity.ADDRESS_KEY, confirmOrderRespProxyDTO.buyer_address);
                    intent.putExtra(SelectLocationDialogInConfirmActivity.LOCATION_RESP, locationResp);
                    context.startActivity(intent);
                }
            }

            // A failed tip request is ignored; the flag is already cleared, so nothing is retried
            // until setNeedPopDialog is called again.
            @Override
            public void onFailure(ThorException e) {

            }
        };
        ThorService.getBuyThorServer().getLocation(locationReq, callback);
        // The flag is cleared as soon as the request is sent, not when it answers, so a second
        // call during the request returns at once.
        needPopDialog = false;
    }

    /**
     * Posts CONFIRM_ORDER_REFRESH with no payload, the same message a saved address update sends.
     */
    public static void postConfirmOrderRefersh() {
        WDMessager.getInstance().post(CONFIRM_ORDER_REFRESH);
    }

    /**
     * Returns true as soon as any shop has an express type that is selectable, selected and of
     * type 8; a null response, no shops, shops without express data or no such entry give false.
     */
    public static boolean isCityDeliverType(ConfirmOrderRespProxyDTO confirmOrderRespProxyDTO) {
        if (confirmOrderRespProxyDTO == null
                || CollectionUtil.isEmpty(confirmOrderRespProxyDTO.getShopProxyDTOs())) {
            return false;
        }
        for (ShopInfo shopInfo : confirmOrderRespProxyDTO.getShopProxyDTOs()) {
            if (shopInfo.express_types != null && !CollectionUtil.isEmpty(shopInfo.express_types.type_list)) {
                for (ExpressTypeData.ExpressType expressType : shopInfo.express_types.type_list) {
                    if (expressType.can_select == 1 && expressType.selected == 1) {
                        if (expressType.type == 8) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public class ConfirmLocationAdapter extends BaseQuickAdapter<LocationTip> {
        @Override
        protected void convert(BaseViewHolder viewHolder, LocationTip item, int position) {
            bindTip(viewHolder, item, position);
        }

        /**
         * The cast holds because onCreateDefViewHolder here creates only ConfirmLocationViewHolder
         * instances.
         */
        protected void bindTip(BaseViewHolder viewHolder, LocationTip item, int position) {
            ((ConfirmLocationViewHolder) viewHolder).bind(item);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new ConfirmLocationViewHolder(getItemView(R.layout.lib_transaction_view_similar_tip, parent));
        }
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int resultCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, resultCode, options);
    }


    public class ConfirmLocationViewHolder extends BaseViewHolder {
        public TextView nameText;
        public TextView addressText;
        /**
         * Kept as a field because the click handler swaps its image and restores it on failure.
         */
        public ImageView arrowIcon;

        public ConfirmLocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_address);
            addressText = itemView.findViewById(R.id.tv_address_detail);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
        }

        public void bind(final LocationTip item) {
            this.nameText.setText(item.name);
            this.addressText.setText(item.district +item.address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // request thor
                    BuyerSelectiveUpdateAddressRequest request = new BuyerSelectiveUpdateAddressRequest();
                    // The arrow switches to the selected icon at tap time, before the update
                    // request answers, and switches back if the update is not saved.
                    final Drawable previousIcon = arrowIcon.getDrawable();
                    arrowIcon.setImageResource(R.drawable.lib_transaction_select_selected_address_icon);
                    // location is split as longitude,latitude; for example "116.4,39.9" gives
                    // longitude "116.4" and latitude "39.9". Any other part count leaves both
                    // unset, and the request carries only the address id.
                    String[] locationAry = item.location.split(",");
                    if (locationAry.length == 2) {
                        request.longitude = locationAry[0];
                        request.latitude = locationAry[1];
                    }
                    // The address id comes from the activity's buyerAddress, which onCreate has
                    // checked is not null before any row exists.
                    request.addressId = buyerAddress.address_id;
                    ThorCallback<Boolean> callback = new ThorCallback<Boolean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Boolean result) {
                            handleUpdateResult(thorStatus, result);
                        }
                        public void handleUpdateResult(ThorStatus thorStatus, Boolean result) {
                            // A true result closes the dialog and posts CONFIRM_ORDER_REFRESH for
                            // subscribers; otherwise the dialog stays open.
                            if (result == null || !result) {
                                arrowIcon.setImageDrawable(previousIcon);
                                ToastManager.appDefaultToast(SelectLocationDialogInConfirmActivity.this, "地址更新失败");
                                return;
                            }
                            SelectLocationDialogInConfirmActivity.this.finish();
                            WDMessager.getInstance().post(CONFIRM_ORDER_REFRESH);
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            // A failed call restores the previous icon and shows the error
                            // description; the dialog stays open for another pick.
                            arrowIcon.setImageDrawable(previousIcon);
                            ToastManager.appDefaultToast(SelectLocationDialogInConfirmActivity.this,e.getDescription());
                        }
                    };
                    ThorService.getBuyThorServer().updateAddress(request,callback);
                }
            });
        }
    }
}
