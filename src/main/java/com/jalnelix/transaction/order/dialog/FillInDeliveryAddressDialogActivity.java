/*
 * Collects a buyer name, a phone number with its area code, a region picked on a map and a door
 * number, then creates a new delivery address on the server and returns its id to the caller. The
 * map picker is a web page loaded into an overlay view on the decor view. Its result arrives as an
 * "event_update_address" message, which fills mAddress, addressDetailDTO and tmpLon/tmpLat. Saving
 * first asks the server whether the shop delivers to the chosen coordinates; if not, a
 * certification page opens, and a RESULT_OK from it under request 1000 resumes the save. Message
 * subscriptions last from construction until onDestroy.
 */
package com.jalnelix.transaction.order.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.activity.DeliveryCertifyActivity;
import com.jalnelix.transaction.address.CountrySelActivity;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressJs;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.SupportDeliveryReq;
import com.jalnelix.transaction.vap.buy.model.SupportDeliveryResp;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.MapAddressWebView;
import com.vidan.android.navtomain.ActivityStore;

public class FillInDeliveryAddressDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    private static final String logTag = "FillInDeliveryAddressDialogActivity";

    /**
     * Intent extra key for a phone number that initData copies into the phone field when it is
     * non-empty.
     */
    public static final String PHONE_NUMBER = "phone_number";

    /**
     * Request code for the country picker; onActivityResult reads the "country" extra only for
     * this code.
     */
    public static final int COUNTRY_REQ = 102;

    /**
     * 姓名
     */
    public ContentBoldEditTextView nameEdit;

    /**
     * 手机区号:国家
     */

    private TextView countryCodeText;

    /**
     * 手机号布局
     */

    private LinearLayout phoneNumLayout;

    /**
     * 手机号码
     */

    private ContentBoldEditTextView phoneEdit;

    /**
     * 手机清空图标
     */

    private ImageView phoneClearImg;

    /**
     * 收货地址布局
     */

    private LinearLayout addressLayout;

    /**
     * 收货地址详情
     */
    private TextView addressDetailEdit;

    /**
     * 门牌号
     */
    private ContentBoldEditTextView doorNumberEdit;

    /**
     * 保存
     */

    private TextView saveBtn;

    /**
     * 店铺id
     */
    private String shopId;

    /**
     * 地址
     */
    public Address mAddress;

    /**
     * 地址详情
     */
    private AddressDetailRespProxyDTO addressDetailDTO;

    /**
     * 手机国家
     */
    public TransactionCountryInfo mTransactionCountryInfo;

    /**
     * 临时经纬度，用于保存地址时
     */
    public String tmpLon, tmpLat;

    /**
     * Creates the DTO and the country holder before onCreate runs, because updateCountryCode and
     * the message handlers write into them. The registration sits in finally, so it happens even
     * if a constructor throws, and onDestroy balances it with unregister.
     */
    public FillInDeliveryAddressDialogActivity() {
        try {
            addressDetailDTO = new AddressDetailRespProxyDTO();
            mTransactionCountryInfo = new TransactionCountryInfo();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before listeners are attached and before initData writes the
        // prefilled phone and the country label into them.
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.address_layout) {
            // Hides the keyboard before the map overlay covers the form.
            TransactionUtil.hideSoftKeyboard(this);
            // The map page address comes from remote config; when it is empty no map opens, but
            // the click is still tracked.
            String newDeliveryMapUrl = ConfigAgent.getConfigParams("newDeliveryMapUrl");
            if (!TextUtils.isEmpty(newDeliveryMapUrl)) {

                Uri.Builder builder = Uri.parse(newDeliveryMapUrl).buildUpon();

                // Each coordinate is appended on its own. With tmpLon "120.1" and tmpLat empty,
                // only longitude is added, and because one coordinate is set, addressStr is not
                // sent either.
                if (!TextUtils.isEmpty(tmpLon)) {
                    builder.appendQueryParameter("longitude", tmpLon);
                }

                if (!TextUtils.isEmpty(tmpLat)) {
                    builder.appendQueryParameter("latitude", tmpLat);
                }

                // Falls back to a text address only when neither coordinate is known, as before
                // any map result has arrived.
                if (TextUtils.isEmpty(tmpLon) && TextUtils.isEmpty(tmpLat)) {
                    if (addressDetailDTO != null && !TextUtils.isEmpty(addressDetailDTO.getAddressStr())) {
                        builder.appendQueryParameter("addressStr", addressDetailDTO.getAddressStr());
                    }
                }

                loadMapUrl(builder.toString());
            }
            WDUT.commitClickEvent("selectLocation");
        } else if (id == R.id.country_code) {
            Intent intent = new Intent(this, CountrySelActivity.class);
            startActivityForResult(intent, COUNTRY_REQ);
        } else if (id == R.id.discount_close || id == android.R.id.content) {
            this.finish();
        } else if (id == R.id.save_btn) {
            // ClickUtils.isFastClick filters rapid repeats, so one tap starts at most one delivery
            // check.
            if (!ClickUtils.isFastClick()) {
                TransactionUtil.hideSoftKeyboard(this);
                submitDelivery();
                WDUT.commitClickEvent("saveAddress");
            }
        } else if (id == R.id.phone_clear_img) {
            // Clearing the text fires the watcher, which then hides this icon.
            phoneEdit.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COUNTRY_REQ) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK reads the extra; a cancelled picker keeps the previous country.
                mTransactionCountryInfo = (TransactionCountryInfo) data.getSerializableExtra("country");
                updateCountryCode(mTransactionCountryInfo);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            saveBtn.setEnabled(false);
            saveAddress();
            WDUT.commitClickEvent("save_address");
        }
    }

    /**
     * Receives the map page's pick. Region codes go into mAddress, and street, house number and
     * coordinates go into addressDetailDTO. The coordinates also go into tmpLon/tmpLat for
     * submitDelivery and the next map open. mAddress is created in initData, so this needs
     * onCreate to have run.
     */
    @WDSubscribe(route = "event_update_address")
    public void onRefreshCart(WDMessage message) {
        AddressJs addressJs = (AddressJs) message.getValue();
        mAddress.province = addressJs.province;
        mAddress.provinceName = addressJs.provinceName;
        mAddress.city = addressJs.city;
        mAddress.cityName = addressJs.cityName;
        mAddress.area = addressJs.area;
        mAddress.areaName = addressJs.areaName;
        mAddress.town = addressJs.town;
        mAddress.townName = addressJs.townName;
        mAddress.street = addressJs.street;
        mAddress.municipality = addressJs.municipality;

        if (addressDetailDTO != null) {
            addressDetailDTO.setHouseNum(addressJs.house_num);
            addressDetailDTO.setStreet(addressJs.street);
            addressDetailDTO.longitude = addressJs.longitude;
            addressDetailDTO.latitude = addressJs.latitude;
        }
        tmpLon = addressJs.longitude;
        tmpLat = addressJs.latitude;

        // Attaching mAddress lets fillAddressFields check the region through hasValidAddress
        // before it copies the street and house number into the form.
        if (addressDetailDTO != null) {
            addressDetailDTO.setAddress(mAddress);
        }

        fillAddressFields(addressDetailDTO);
    }

    /**
     * 消息通知手机号国家变更
     */
    @SuppressWarnings("unused")
    @WDSubscribe(route = "country_change")
    private void countryChange(WDMessage message) {
        // Does the same update as a picker result, but the country arrives as a message extra
        // rather than the message value.
        mTransactionCountryInfo = (TransactionCountryInfo) message.getExtra("country");
        updateCountryCode(mTransactionCountryInfo);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setContentView(R.layout.lib_transaction_activity_fill_in_delivery_address_dialog);
        nameEdit = findViewById(R.id.address_name_edit);
        countryCodeText = findViewById(R.id.country_code);
        phoneNumLayout = findViewById(R.id.phone_num_layout);
        phoneEdit = findViewById(R.id.phone_num_edit);
        phoneClearImg = findViewById(R.id.phone_clear_img);
        addressLayout = findViewById(R.id.address_layout);
        addressDetailEdit = findViewById(R.id.address_detail_edit);
        doorNumberEdit = findViewById(R.id.door_number_detail_edit);
        saveBtn = findViewById(R.id.save_btn);
    }

    private void bindListeners() {
        // android.R.id.content receives taps outside the form panel, and onClick closes the dialog
        // for them.
        findViewById(android.R.id.content).setOnClickListener(this);
        findViewById(R.id.parent).setOnClickListener(this);
        findViewById(R.id.discount_close).setOnClickListener(this);
        phoneNumLayout.setOnClickListener(this);
        phoneClearImg.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);

        // 对输入的手机号进行监听
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text, including after initData
                // prefills it.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClearImg.setVisibility(View.GONE);
                } else {
                    phoneClearImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化 Data
     */
    private void initData() {
        // A missing or empty extra leaves the phone field blank.
        String phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
        // The area code defaults to "86" with its country name until the picker or a
        // "country_change" message replaces mTransactionCountryInfo. validateInput applies its
        // stricter phone rule only for this code.
        mTransactionCountryInfo.countryCode = "86";
        mTransactionCountryInfo.countryName = "中国";
        shopId = getIntent().getStringExtra("shopId");

        // mAddress starts empty and is filled only by onRefreshCart; saveAddress reads its region
        // fields whether or not a map pick happened.
        mAddress = new Address();

        updateCountryCode(mTransactionCountryInfo);
    }

    /**
     * Keeps the DTO and the label in step; for example, code "86" is shown as "+86".
     */
    private void updateCountryCode(TransactionCountryInfo transactionCountryInfo) {
        if (addressDetailDTO != null) {
            addressDetailDTO.setPhoneAreaCode(transactionCountryInfo.countryCode);
            addressDetailDTO.setPhoneAreaName(transactionCountryInfo.countryName);
        }
        countryCodeText.setText("+" + transactionCountryInfo.countryCode);
    }

    /**
     * Copies the street and the house number into the form only when the region is valid, and each
     * one only when it is non-empty. A pick without a street therefore leaves the previous street
     * text in place.
     */
    private void fillAddressFields(AddressDetailRespProxyDTO address) {
        if (hasValidAddress(address.getAddress())) {
            if (!TextUtils.isEmpty(address.getStreet())) {
                addressDetailEdit.setText(address.getStreet());
            }
            if (!TextUtils.isEmpty(address.getHouseNum())) {
                doorNumberEdit.setText(address.getHouseNum());
            }
        }
    }

    /**
     * A region is valid when province or city is positive; with municipality 2, a positive area
     * alone also suffices. For example, province 0, city 0 and area 5 give true for municipality 2
     * but false for 1 or any other value. A null address is invalid.
     */
    private boolean hasValidAddress(Address address) {
        boolean hasValidAddress = false;

        if (address == null) {
            return hasValidAddress;
        } else if (address.municipality == 1) {
            if (address.province > 0 || address.city > 0) {
                hasValidAddress = true;
            }
        } else if (address.municipality == 2) {
            if (address.province > 0 || address.city > 0 || address.area > 0) {
                hasValidAddress = true;
            }
        } else {
            if (address.province > 0 || address.city > 0) {
                hasValidAddress = true;
            }
        }
        return hasValidAddress;
    }

    /**
     * Takes coordinates from addressDetailDTO first and then from tmpLon/tmpLat, and a pair is
     * used only when both halves are set. Without any pair, the delivery check is skipped and the
     * address is saved directly.
     */
    private void submitDelivery() {
        SupportDeliveryReq req = new SupportDeliveryReq();
        req.shopId = shopId;

        SupportDeliveryReq.AddressDTO addressDTO = new SupportDeliveryReq.AddressDTO();
        if (!TextUtils.isEmpty(addressDetailDTO.longitude) && !TextUtils.isEmpty(addressDetailDTO.latitude)) {
            addressDTO.lng = addressDetailDTO.longitude;
            addressDTO.lat = addressDetailDTO.latitude;
        } else if (!TextUtils.isEmpty(tmpLon) && !TextUtils.isEmpty(tmpLat)) {
            addressDTO.lng = tmpLon;
            addressDTO.lat = tmpLat;
        } else {
            // Disabling the button blocks a second save while the request runs; saveAddress
            // re-enables it when validation or the request fails.
            saveBtn.setEnabled(false);
            saveAddress();
            WDUT.commitClickEvent("save_address");
            return;
        }

        req.addressDTO = addressDTO;
        ThorService.getBuyThorServer().supportDelivery(req, new ThorLifecycleCallback<SupportDeliveryResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, SupportDeliveryResp resp) {
                handleSupportDelivery(status, resp);
            }

            public void handleSupportDelivery(ThorStatus status, SupportDeliveryResp resp) {
                // Only supportDelivery 1 saves at once. Any other value opens the certification
                // page, whose OK result resumes the save in onActivityResult.
                if (resp.supportDelivery == 1) {
                    saveBtn.setEnabled(false);
                    saveAddress();
                    WDUT.commitClickEvent("save_address");
                } else {
                    openDeliveryCertify();
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException thorException) {
                // A failed check does not stop the user: the address is saved as if delivery were
                // supported.
                saveBtn.setEnabled(false);
                saveAddress();
                WDUT.commitClickEvent("save_address");
            }
        });
    }

    /**
     * 打开发货收货凭证页
     */
    private void openDeliveryCertify() {
        // Request code 1000 must match the branch in onActivityResult.
        Intent intent = new Intent(this, DeliveryCertifyActivity.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * 验证输入
     *
     * @return boolean
     */
    private Boolean validateInput() {
        // Returns false at the first failing rule after showing a toast for it; the checks run in
        // the order name, phone, address.
        Boolean isValidate = false;

        String userName = nameEdit.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            TransactionUtil.showToast("请输入收货人姓名");
            return isValidate;
        }
        // Names of up to 20 characters pass; 21 characters fail.
        if (userName.length() > 20) {
            TransactionUtil.showToast("收货人姓名过长");
            return isValidate;
        }

        String cellPhone = phoneEdit.getText().toString();
        if ((cellPhone == null) || TextUtils.isEmpty(cellPhone)) {
            TransactionUtil.showToast("请输入手机号码");
            return isValidate;
        } else {
            // For area code "86", the number must start with "1" and have exactly 11 characters: a
            // 1 followed by ten digits passes, while any 10- or 12-character number fails. Other
            // codes only cap the length at 20.
            if (mTransactionCountryInfo.countryCode.equals("86")) {
                if (!cellPhone.startsWith("1") || (cellPhone.length() != 11)) {
                    TransactionUtil.showToast("请输入正确的手机号码");
                    return isValidate;
                }
            } else {
                if (cellPhone.length() > 20) {
                    TransactionUtil.showToast("输入的手机号码过长");
                    return isValidate;
                }
            }
        }
        // An empty street field stops the save; fillAddressFields fills this field from a map
        // pick.
        if (TextUtils.isEmpty(addressDetailEdit.getText())) {
            TransactionUtil.showToast("请输入所在地区");
            return isValidate;
        }
        if (TextUtils.isEmpty(addressDetailEdit.getText().toString())) {
            TransactionUtil.showToast("请输入详细收货地址");
            return isValidate;
        }
        isValidate = true;
        return isValidate;
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // Re-enables the button on invalid input, because every caller disables it before calling.
        if (!validateInput()) {
            saveBtn.setEnabled(true);
            return;
        }

        NewAddressReqProxyDTO newAddressReqProxyDTO = new NewAddressReqProxyDTO();
        newAddressReqProxyDTO.setIsDefault(0);// 默认新建地址为非默认地址
        if (!TextUtils.isEmpty(nameEdit.getText())) {
            newAddressReqProxyDTO.setBuyerName(nameEdit.getText().toString());
        }
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            newAddressReqProxyDTO.setBuyerPhone(phoneEdit.getText().toString());
        }
        // Region codes come from mAddress, the street from the form field, and the house number
        // from the door field, which is sent even when empty because only null is checked.
        if (mAddress != null) {
            newAddressReqProxyDTO.setBuyerProvince(mAddress.getProvince());
            newAddressReqProxyDTO.setBuyerCity(mAddress.getCity());
            newAddressReqProxyDTO.setBuyerArea(mAddress.getArea());
            newAddressReqProxyDTO.setBuyerTown(mAddress.getTown());
        }
        if (!TextUtils.isEmpty(addressDetailEdit.getText())) {
            newAddressReqProxyDTO.setBuyerStreet(addressDetailEdit.getText().toString());
        }
        if (mTransactionCountryInfo != null) {
            newAddressReqProxyDTO.setPhoneAreaCode(mTransactionCountryInfo.countryCode);
        }
        if (doorNumberEdit.getText() != null) {
            newAddressReqProxyDTO.setHouseNum(doorNumberEdit.getText().toString());
        }
        // Uses the same coordinate order as submitDelivery; without coordinates, both are sent as
        // empty strings rather than left unset.
        if (addressDetailDTO != null && !TextUtils.isEmpty(addressDetailDTO.longitude) && !TextUtils.isEmpty(addressDetailDTO.latitude)) {
            newAddressReqProxyDTO.setLongitude(addressDetailDTO.longitude);
            newAddressReqProxyDTO.setLatitude(addressDetailDTO.latitude);
        } else if (!TextUtils.isEmpty(tmpLon) && !TextUtils.isEmpty(tmpLat)) {
            newAddressReqProxyDTO.setLongitude(tmpLon);
            newAddressReqProxyDTO.setLatitude(tmpLat);
        } else {
            newAddressReqProxyDTO.setLongitude("");
            newAddressReqProxyDTO.setLatitude("");
        }

        ThorCallback<NewAddressRespProxyDTO> newAddressCall = new ThorCallback<NewAddressRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, NewAddressRespProxyDTO resp) {
                handleNewAddress(status, resp);
            }

            public void handleNewAddress(ThorStatus status, NewAddressRespProxyDTO resp) {
                // Reuses the launching intent as the result and adds NEW_ADDRESS_ID, which is ""
                // when the server returns no id, then closes the dialog.
                Intent intent = FillInDeliveryAddressDialogActivity.this.getIntent();
                intent.putExtra("NEW_ADDRESS_ID", resp.id != null ? String.valueOf(resp.id) : "");
                FillInDeliveryAddressDialogActivity.this.setResult(RESULT_OK, intent);
                FillInDeliveryAddressDialogActivity.this.finish();
            }

            @Override
            public void onFailure(ThorException thorException) {
                // Re-enables saving and shows the server's description, or a generic retry message
                // when the description is empty.
                saveBtn.setEnabled(true);
                TransactionUtil.showToast(TextUtils.isEmpty(thorException.getDescription()) ? "添加失败,请稍后重试" : thorException.getDescription());
            }
        };
        ThorService.getBuyThorServer().newAddress(newAddressReqProxyDTO, newAddressCall);
    }

    /**
     * Reuses an overlay already attached to the decor view. Otherwise it creates one and adds it
     * with the layout params of the window's first child, so the overlay covers the same area. If
     * the decor view is not a ViewGroup, no map is shown.
     */
    private void loadMapUrl(final String url) {

        MapAddressWebView mapAddressWebView = findMapAddressWebView();
        if (mapAddressWebView == null) {
            mapAddressWebView = new MapAddressWebView(this);
            View dectorView = getWindow() == null ? null : getWindow().getDecorView();
            if (dectorView == null || !(dectorView instanceof ViewGroup)) {
                return;
            }
            ViewGroup root = (ViewGroup) dectorView;
            ViewGroup.LayoutParams layoutParams = root.getChildAt(0).getLayoutParams();
            if (layoutParams != null) {
                root.addView(mapAddressWebView, layoutParams);
            } else {
                root.addView(mapAddressWebView);
            }
        }
        mapAddressWebView.setVisibility(View.VISIBLE);
        mapAddressWebView.loadUrl(url);
    }

    /**
     * Scans only the decor view's direct children, which is where loadMapUrl attaches the overlay.
     */
    private MapAddressWebView findMapAddressWebView() {
        ViewGroup dectorView = (ViewGroup) getWindow().getDecorView();
        for (int i = 0; i < dectorView.getChildCount(); i++) {
            if (dectorView.getChildAt(i) instanceof MapAddressWebView) {
                return (MapAddressWebView) dectorView.getChildAt(i);
            }
        }
        return null;
    }


    /**
     * Every finish path, including the save callback and close taps, reports to ActivityStore
     * before finishing.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();

    }

    @Override
    protected void onDestroy() {
        // Balances the registration done in the constructor.
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * These overrides record each start with ActivityStore. The two-argument
     * startActivityForResult calls in this class pass through the three-argument overload below.
     */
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
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record is made before the start, unlike the other two overrides.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
