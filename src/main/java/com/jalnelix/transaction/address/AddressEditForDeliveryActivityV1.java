/*
 * An Android screen for adding, editing or deleting a buyer's delivery address. initData picks
 * edit mode when an address id is passed, fetches the detail and fills the form through
 * fillFormFields; otherwise it starts from an empty detail object. Region, street and coordinates
 * are picked on a web map page opened over the window, and come back as an "event_update_address"
 * message. Saving validates the form, may first ask the server whether the coordinates can be
 * delivered to, and then sends an update or a create request. Name and phone fields offer
 * suggestion popups built from fetched recommendations.
 */
package com.jalnelix.transaction.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.activity.DeliveryCertifyActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.BuyerRecommendHelper;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressDetailReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressJs;
import com.jalnelix.transaction.vap.buy.model.DeleteAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoResp;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.SupportDeliveryReq;
import com.jalnelix.transaction.vap.buy.model.SupportDeliveryResp;
import com.jalnelix.transaction.vap.buy.model.UpdateAddressReqProxyDTO;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.MapAddressWebView;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

public class AddressEditForDeliveryActivityV1 extends DefaultActivity implements View.OnClickListener {

    private VIcon backIcon;
    private TextView titleText, cancelText;
    private ContentBoldEditTextView nameEdit;
    private LinearLayout phoneLayout;
    private TextView countryCodeText;
    private ContentBoldEditTextView phoneEdit;
    private ImageView phoneClearImg;
    private TextView addressDetailText;
    private ContentBoldEditTextView doorNumberEdit;
    private ToggleButton defaultToggle;
    private VIcon noticeIcon;
    private TransactionLoadingView loadingView;
    private ListPopupWindow popupWindow;
    private TextView locationText;
    private LinearLayout addressLayout;
    private TextView saveButton;

    /**
     * Working copy of the address shown in the form. It holds the coordinates, street, house
     * number and phone area. It starts as an empty instance so that the add flow and the save path
     * can read it before any server detail exists.
     */
    private AddressDetailRespProxyDTO detailResp;
    /**
     * Server id of the address being edited. A non-empty value selects edit mode in initData and
     * the update request in saveAddress; empty means a new address.
     */
    private String addressId;
    private String shopId;
    /**
     * Region codes and names used in the save request. Map messages overwrite them, and they are
     * replaced by the loaded detail's address when one is present.
     */
    public Address mAddress;
    /**
     * Phone country code and name shown as "+code" and sent with the save. It defaults to "86" in
     * initData, and validateForm applies the strict mobile rule only for that code.
     */
    public TransactionCountryInfo mTransactionCountryInfo;
    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    public static final int COUNTRY_REQ = 102;
    /**
     * Set from the "from_order" extra; it changes only the save button label.
     */
    private boolean fromOrder;
    /**
     * Set from the "showMap" extra; it opens the map as soon as the form is set up and adds a
     * "cityTips" flag to the map URL.
     */
    private boolean showMap;

    private static final String activityName = "FillInDeliveryAddressDialogActivity";

    public AddressEditForDeliveryActivityV1() {
        try {
            detailResp = new AddressDetailRespProxyDTO();
            mTransactionCountryInfo = new TransactionCountryInfo();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the views wired in bindListeners. Both the location text and the
        // address rows lead to the same map flow.
        int id = view.getId();
        if (id == R.id.back_icon) {
            finish();
        } else if (id == R.id.cancel_tv) {
            showDeleteDialog();
        } else if (id == R.id.tv_location || id == R.id.area_layout || id == R.id.address_layout) {
            ensureLocationPermission();
        } else if (id == R.id.discount_close) {
            finish();
        } else if (id == R.id.country_code) {
            Intent intent = new Intent(this, CountrySelActivity.class);
            startActivityForResult(intent, COUNTRY_REQ);
        } else if (id == R.id.save_btn) {
            // ClickUtils.isFastClick filters rapid repeat taps so one press does not start several
            // delivery checks or saves.
            if (!ClickUtils.isFastClick()) {
                checkDeliveryAndSave();
            }
        } else if (id == R.id.phone_clear_img) {
            // Clearing the phone number also opens the phone suggestion list at once, without
            // waiting for focus.
            phoneEdit.setText("");
            showPhonePopup(phoneEdit);
        }
    }

    /**
     * The map opens whether permission is already held, granted or denied; the request only gives
     * the user a chance to allow location before the page loads.
     */
    private void ensureLocationPermission() {
        GpsManager gpsManager = new GpsManager(this, null);
        if (!gpsManager.checkLocationPermission(false)) {
            new GpsManager(this, null);
            GpsManager.requestLocationPermission(new GpsManager.IRequestPermissionListener() {
                @Override
                public void onGranted() {
                    openMapUrl();
                }

                @Override
                public void onDenied() {
                    openMapUrl();
                }
            }, this);
        } else {
            openMapUrl();
        }
    }

    /**
     * Builds the map page URL from the "newDeliveryMapUrl" config value and appends the known
     * location. Coordinates are sent when present. The plain address string is sent only when both
     * coordinates are empty. Example: empty longitude and latitude with address "X" gives
     * "?addressStr=X". If the config value is empty no page opens, but the click event is still
     * reported.
     */
    private void openMapUrl() {
        String mapUrl = ConfigAgent.getConfigParams("newDeliveryMapUrl");
        if (!TextUtils.isEmpty(mapUrl)) {
            Uri uri = Uri.parse(mapUrl);
            Uri.Builder builder = uri.buildUpon();
            if (detailResp != null && !TextUtils.isEmpty(detailResp.longitude)) {
                builder.appendQueryParameter("longitude", detailResp.longitude);
            }
            if (detailResp != null && !TextUtils.isEmpty(detailResp.latitude)) {
                builder.appendQueryParameter("latitude", detailResp.latitude);
            }
            if (detailResp != null && TextUtils.isEmpty(detailResp.longitude) && TextUtils.isEmpty(detailResp.latitude) && !TextUtils.isEmpty(detailResp.getAddressStr())) {
                builder.appendQueryParameter("addressStr", detailResp.getAddressStr());
            }
            if (showMap) {
                builder.appendQueryParameter("cityTips", "1");
            }
            showMapWebView(builder.toString());
        }
        WDUT.commitClickEvent("selectLocation");
    }

    /**
     * COUNTRY_REQ returns the picked country in the "country" extra. Request 1000 is the delivery
     * certification screen started by startDeliveryCertify; a RESULT_OK there continues the save
     * that was held back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COUNTRY_REQ) {
            if (resultCode == RESULT_OK) {
                mTransactionCountryInfo = (TransactionCountryInfo) data.getSerializableExtra("country");
                applyCountry(mTransactionCountryInfo);
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // The button stays disabled until saveAddress fails validation or the request
                // fails, which blocks duplicate submissions.
                saveButton.setEnabled(false);
                saveAddress();
                WDUT.commitClickEvent("save_address");
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the address with the current addressId.
     */
    private void showDeleteDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认删除收货地址?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteAddressReqProxyDTO requestDto = new DeleteAddressReqProxyDTO();
                        requestDto.setBuyerAddressId(addressId);
                        ThorCallback<Boolean> ret = new ThorCallback<Boolean>() {
                            public void onSuccess(ThorStatus status, Boolean result) {
                                handleDeleteResult(status, result);
                            }

                            // Only when the caller marked this address as the chosen one
                            // ("is_chosen") does the screen return RESULT_OK with the original
                            // intent. Otherwise it closes with no result set.
                            public void handleDeleteResult(ThorStatus status, Boolean result) {
                                //如果删除的是已选好的地址,这里把id重置.
                                if (getIntent().getBooleanExtra("is_chosen", false)) {
                                    addressId = "";
                                    setResult(RESULT_OK, getIntent());
                                }
                                finish();
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                // Shows the server's description when it has one, else the local
                                // "delete failed" string.
                                TransactionUtil.showToast(TextUtils.isEmpty(e.getDescription()) ? getResources().getString(R.string.lib_transaction_address_del_failed) : e.getDescription());
                            }
                        };
                        ThorService.getBuyThorServer().deleteAddress(requestDto, ret);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Receives the location chosen on the map page. It copies the region fields into mAddress,
     * which initData and onDetailLoaded keep non-null. It then copies house number, street and
     * coordinates into detailResp and refreshes the displayed address.
     */
    @WDSubscribe(route = "event_update_address")
    public void onRefreshCart(WDMessage message) {
        AddressJs mAddressJs = ((AddressJs) message.getValue());
        mAddress.province = mAddressJs.province;
        mAddress.provinceName = mAddressJs.provinceName;
        mAddress.city = mAddressJs.city;
        mAddress.cityName = mAddressJs.cityName;
        mAddress.area = mAddressJs.area;
        mAddress.areaName = mAddressJs.areaName;
        mAddress.town = mAddressJs.town;
        mAddress.townName = mAddressJs.townName;
        mAddress.street = mAddressJs.street;
        mAddress.municipality = mAddressJs.municipality;

        if (detailResp != null) {
            detailResp.setHouseNum(mAddressJs.house_num);
            detailResp.setStreet(mAddressJs.street);
            detailResp.longitude = mAddressJs.longitude;
            detailResp.latitude = mAddressJs.latitude;
            // Links the updated region back into detailResp so that showAddressDetail reads the
            // new values.
            detailResp.setAddress(mAddress);
        }
        showAddressDetail(detailResp);
    }

    @WDSubscribe(route = "country_change")
    private void countryChange(WDMessage message) {
        mTransactionCountryInfo = (TransactionCountryInfo) message.getExtra("country");
        applyCountry(mTransactionCountryInfo);
    }

    /**
     * Inflates the layout and caches every view the other methods use. It must run before
     * bindListeners and initData, which touch these fields.
     */
    private void initViews() {
        setContentView(R.layout.lib_transaction_activity_delivery_address_edit_v1);
        backIcon = findViewById(R.id.back_icon);
        backIcon.setIconData("&#xe72e;");
        titleText = findViewById(R.id.title_tv);
        cancelText = findViewById(R.id.cancel_tv);
        nameEdit = findViewById(R.id.address_name_edit);
        countryCodeText = findViewById(R.id.country_code);
        phoneLayout = findViewById(R.id.phone_num_layout);
        phoneEdit = findViewById(R.id.phone_num_edit);
        phoneClearImg = findViewById(R.id.phone_clear_img);
        locationText = findViewById(R.id.tv_location);
        addressLayout = findViewById(R.id.address_layout);
        addressDetailText = findViewById(R.id.address_detail_edit);
        doorNumberEdit = findViewById(R.id.door_number_detail_edit);
        defaultToggle = findViewById(R.id.default_select);
        loadingView = findViewById(R.id.loadingView);
        saveButton = findViewById(R.id.save_btn);
        noticeIcon = findViewById(R.id.iv_notice);
        noticeIcon.setIconData("&#xe768;");
        noticeIcon.setColor(Color.parseColor("#E59E45"));
    }

    /**
     * Routes clicks to onClick and sets up the suggestion popups for name and phone.
     */
    private void bindListeners() {
        backIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneClearImg.setOnClickListener(this);
        locationText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClearImg.setVisibility(View.GONE);
                } else {
                    phoneClearImg.setVisibility(View.VISIBLE);
                }
                if (!phoneEdit.isFocused()) {
                    return;
                }
                // Any text change closes the current popup. A new one opens only when the field
                // has just become empty.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    // Both fields empty gives the combined name-and-phone list; only the phone
                    // empty gives the phone list.
                    if (TextUtils.isEmpty(phoneEdit.getText().toString()) && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhonePopup(phoneEdit);
                    } else {
                        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                            popupWindow = showPhonePopup(phoneEdit);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Gaining focus on an empty phone field opens the same popups as emptying it.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString()) && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhonePopup(phoneEdit);
                    } else {
                        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                            popupWindow = showPhonePopup(phoneEdit);
                        }
                    }
                }
            }
        });

        // Same rules as the phone watcher, using the name list when only the name is empty. There
        // is no clear icon to toggle here.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!nameEdit.isFocused()) {
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString()) && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhonePopup(nameEdit);
                    } else {
                        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                            popupWindow = showNamePopup(nameEdit);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString()) && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhonePopup(nameEdit);
                    } else {
                        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                            popupWindow = showNamePopup(nameEdit);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the launch extras and chooses between edit and add mode. The country defaults are set
     * before applyCountry so the code label is filled even while the detail is still loading.
     */
    private void initData() {
        mTransactionCountryInfo.countryCode = "86";
        mTransactionCountryInfo.countryName = "中国";
        addressId = getIntent().getStringExtra("id");
        shopId = getIntent().getStringExtra("shopId");
        showMap = getIntent().getBooleanExtra("showMap", false);
        mAddress = new Address();

        applyCountry(mTransactionCountryInfo);
        if (!TextUtils.isEmpty(addressId)) {
            titleText.setText("编辑收货地址");
            cancelText.setVisibility(View.VISIBLE);
            // Edit mode shows the loading view and the delete action until loadAddressDetail
            // answers.
            loadingView.showLoading();
            loadAddressDetail();
        } else {
            titleText.setText("添加收货地址");
            cancelText.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            mAddress = new Address();
            // Add mode fills the form from the empty detailResp made in the constructor.
            fillFormFields();
        }
        fromOrder = getIntent().getBooleanExtra("from_order", false);
        if (fromOrder) {
            saveButton.setText("保存并使用");
        } else {
            saveButton.setText("保存");
        }

        if (showMap) {
            // Simulates a tap on the location text, which goes through onClick to the permission
            // check and the map.
            locationText.performClick();
        }
    }

    /**
     * Fetches the stored address by id. Success passes the result to onDetailLoaded; failure shows
     * the loading view's default error and leaves the form unfilled.
     */
    private void loadAddressDetail() {
        AddressDetailReqProxyDTO requestDTO = new AddressDetailReqProxyDTO();
        requestDTO.setBuyerAddressId(addressId);
        ThorCallback<AddressDetailRespProxyDTO> responseCallback = new ThorCallback<AddressDetailRespProxyDTO>() {
            @Override
            public void onFailure(ThorException e) {
                hideLoadingView();
            }

            public void handleDetailResult(ThorStatus status, AddressDetailRespProxyDTO result) {
                onDetailLoaded(result);
            }

            @Override
            public void onSuccess(ThorStatus status, AddressDetailRespProxyDTO result) {
                handleDetailResult(status, result);
            }
        };
        ThorService.getBuyThorServer().getAddressDetail(requestDTO, responseCallback);
    }

    /**
     * A null detail leaves the loading view on screen and the form empty. Otherwise the detail
     * becomes the working copy. The phone area falls back to "86" and "中国" when the server sends
     * none, and a missing address is replaced by an empty one so later code can dereference
     * mAddress.
     */
    private void onDetailLoaded(AddressDetailRespProxyDTO detail) {
        if (detail == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        this.detailResp = detail;
        this.mAddress = detail.getAddress();
        if (detail.getPhoneAreaCode() != null) {
            mTransactionCountryInfo.countryCode = detail.getPhoneAreaCode();
        }
        if (detail.getPhoneAreaName() != null) {
            mTransactionCountryInfo.countryName = detail.getPhoneAreaName();
        }
        mTransactionCountryInfo.countryCode = detail.getPhoneAreaCode() == null ? "86" : detail.getPhoneAreaCode();
        mTransactionCountryInfo.countryName = detail.getPhoneAreaName() == null ? "中国" : detail.getPhoneAreaName();
        if (this.mAddress == null) {
            this.mAddress = new Address();
        }
        fillFormFields();
    }

    /**
     * Despite its name, it switches the loading view to its default error state.
     */
    private void hideLoadingView() {
        loadingView.showDefaultError();
    }

    /**
     * Copies name, phone, default flag and address into the views. The default toggle is checked
     * only for an isDefault value of exactly 1. The country is reapplied so that detailResp's
     * phone area matches the label.
     */
    private void fillFormFields() {
        if (detailResp != null) {
            nameEdit.setText(detailResp.getName());
            phoneEdit.setText(detailResp.getPhone());

            if (detailResp.getIsDefault() == 1) {
                defaultToggle.setChecked(true);
            } else {
                defaultToggle.setChecked(false);
            }
            showAddressDetail(detailResp);
        }

        if (mTransactionCountryInfo != null) {
            applyCountry(mTransactionCountryInfo);
        }
    }

    /**
     * Writes the country into both detailResp and the label, so the phone area stays in step with
     * the picked country.
     */
    private void applyCountry(TransactionCountryInfo country) {
        if (detailResp != null) {
            detailResp.setPhoneAreaCode(country.countryCode);
            detailResp.setPhoneAreaName(country.countryName);
        }
        countryCodeText.setText("+" + country.countryCode);
    }

    /**
     * Shows region plus street as the address line and the house number in its own field. Nothing
     * changes unless hasRegion accepts the address. Empty parts leave the previous view text in
     * place.
     */
    private void showAddressDetail(AddressDetailRespProxyDTO address) {
        if (hasRegion(address.getAddress())) {
            String regionText = formatRegion(address.getAddress());
            StringBuilder finalAddress = new StringBuilder();
            if (!TextUtils.isEmpty(regionText)) {
                finalAddress.append(regionText);
            }
            if (!TextUtils.isEmpty(address.getStreet())) {
                finalAddress.append(address.getStreet());
            }
            if (finalAddress.length() > 0) {
                addressDetailText.setText(finalAddress);
            }
            if (!TextUtils.isEmpty(address.getHouseNum())) {
                doorNumberEdit.setText(address.getHouseNum());
            }
        }
    }

    /**
     * Joins the names of the region levels whose code is above zero and whose name is not empty,
     * with no separator. Example: province 5 named "A", city 0, area 7 named "C" gives "AC".
     */
    private String formatRegion(Address addr) {
        if (!hasRegion(addr)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        if (addr.province > 0 && !TextUtils.isEmpty(addr.getProvinceVal())) {
            buffer.append(addr.getProvinceVal());
        }
        if (addr.city > 0 && !TextUtils.isEmpty(addr.getCityVal())) {
            buffer.append(addr.getCityVal());
        }
        if (addr.area > 0 && !TextUtils.isEmpty(addr.getAreaVal())) {
            buffer.append(addr.getAreaVal());
        }
        if (addr.town > 0 && !TextUtils.isEmpty(addr.getTownVal())) {
            buffer.append(addr.getTownVal());
        }
        return buffer.toString();
    }

    /**
     * Decides whether an address has enough region data to display. A municipality value of 2 also
     * accepts an area code alone. Every other value needs a province or city code above zero.
     */
    private boolean hasRegion(Address addr) {
        if (addr == null) {
            return false;
        }
        if (addr.municipality == 1) {
            return addr.province > 0 || addr.city > 0;
        } else if (addr.municipality == 2) {
            return addr.province > 0 || addr.city > 0 || addr.area > 0;
        } else {
            return addr.province > 0 || addr.city > 0;
        }
    }

    /**
     * Validates, then decides whether the delivery check is needed. Without both coordinates it
     * saves at once. With them it asks the server: supportDelivery 1 saves, any other value opens
     * certification first, and a failed check still saves.
     */
    private void checkDeliveryAndSave() {
        if (!validateForm()) return;
        SupportDeliveryReq request = new SupportDeliveryReq();
        request.shopId = shopId;
        SupportDeliveryReq.AddressDTO addressDTO = new SupportDeliveryReq.AddressDTO();
        if (TextUtils.isEmpty(detailResp.longitude) || TextUtils.isEmpty(detailResp.latitude)) {
            saveButton.setEnabled(false);
            saveAddress();
            WDUT.commitClickEvent("save_address");
        } else {
            addressDTO.lng = detailResp.longitude;
            addressDTO.lat = detailResp.latitude;
            request.addressDTO = addressDTO;
            ThorService.getBuyThorServer().supportDelivery(request, new ThorLifecycleCallback<SupportDeliveryResp>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus status, SupportDeliveryResp result) {
                    handleDeliveryResult(status, result);
                }

                public void handleDeliveryResult(ThorStatus status, SupportDeliveryResp result) {
                    if (result.supportDelivery == 1) {
                        saveButton.setEnabled(false);
                        saveAddress();
                        WDUT.commitClickEvent("save_address");
                    } else {
                        startDeliveryCertify();
                    }
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    saveButton.setEnabled(false);
                    saveAddress();
                    WDUT.commitClickEvent("save_address");
                }
            });
        }
    }

    /**
     * Result code 1000 is handled in onActivityResult, which resumes the save on RESULT_OK.
     */
    private void startDeliveryCertify() {
        Intent certifyIntent = new Intent(this, DeliveryCertifyActivity.class);
        startActivityForResult(certifyIntent, 1000);
    }

    /**
     * Shows a toast and returns false at the first failing rule. The name must be 1 to 20
     * characters. For code "86" the phone must be 11 characters starting with "1" ("13800000000"
     * passes, "2380000000" fails). Other codes allow up to 20 characters. The address line must
     * not be empty.
     */
    private Boolean validateForm() {
        String mName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            TransactionUtil.showToast("请输入收货人姓名");
            return false;
        }
        if (mName.length() > 20) {
            TransactionUtil.showToast("收货人姓名过长");
            return false;
        }

        String mPhoneNumText = phoneEdit.getText().toString();
        if (mPhoneNumText == null || TextUtils.isEmpty(mPhoneNumText)) {
            TransactionUtil.showToast("请输入手机号码");
            return false;
        } else if (mTransactionCountryInfo.countryCode.equals("86")) {
            if (!mPhoneNumText.startsWith("1") || mPhoneNumText.length() != 11) {
                TransactionUtil.showToast("请输入正确的手机号码");
                return false;
            }
        } else {
            if (mPhoneNumText.length() > 20) {
                TransactionUtil.showToast("输入的手机号码过长");
                return false;
            }
        }

        if (TextUtils.isEmpty(addressDetailText.getText())) {
            TransactionUtil.showToast("请选择所在地区");
            return false;
        }
        if (TextUtils.isEmpty(addressDetailText.getText().toString())) {
            TransactionUtil.showToast("请选择详细收货地址");
            return false;
        }

        return true;
    }

    /**
     * Validates again because the save can be reached later from the certification result. A
     * failure re-enables the button that callers disabled. A non-empty addressId sends an update,
     * otherwise a create, both with the same field rules.
     */
    private void saveAddress() {
        if (!validateForm()) {
            saveButton.setEnabled(true);
            return;
        }
        if (!TextUtils.isEmpty(addressId)) {
            UpdateAddressReqProxyDTO requestDTO = new UpdateAddressReqProxyDTO();
            requestDTO.setBuyerAddressId(addressId);
            requestDTO.setIsDefault(defaultToggle.isChecked() ? 1 : 0);
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                requestDTO.setBuyerName(nameEdit.getText().toString());
            }
            if (!TextUtils.isEmpty(phoneEdit.getText())) {
                requestDTO.setBuyerPhone(phoneEdit.getText().toString());
            }
            if (mAddress != null) {
                requestDTO.setBuyerProvince(mAddress.getProvince());
                requestDTO.setBuyerCity(mAddress.getCity());
                requestDTO.setBuyerArea(mAddress.getArea());
                requestDTO.setBuyerTown(mAddress.getTown());
            }
            // Street comes from detailResp, which the map message updates, not from a view.
            if (!TextUtils.isEmpty(detailResp.getStreet())) {
                requestDTO.setBuyerStreet(detailResp.getStreet());
            }
            if (mTransactionCountryInfo != null) {
                requestDTO.setPhoneAreaCode(mTransactionCountryInfo.countryCode);
            }
            if (doorNumberEdit.getText() != null) {
                requestDTO.setHouseNum(doorNumberEdit.getText().toString());
            }
            // Coordinates are sent only as a pair; if either is missing both are sent as empty
            // strings.
            if (detailResp != null && !TextUtils.isEmpty(detailResp.longitude) && !TextUtils.isEmpty(detailResp.latitude)) {
                requestDTO.setLongitude(detailResp.longitude);
                requestDTO.setLatitude(detailResp.latitude);
            } else {
                requestDTO.setLongitude("");
                requestDTO.setLatitude("");
            }
            ThorCallback updateRet = new ThorCallback<Boolean>() {
                public void onSuccess(ThorStatus status, Boolean result) {
                    handleUpdateResult(status, result);
                }

                // Returns the edited id as "mAddressId" so the caller can refresh or select it.
                public void handleUpdateResult(ThorStatus status, Boolean result) {
                    Intent intent = getIntent();
                    intent.putExtra("mAddressId", addressId);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                // Re-enables saving so the user can retry after the server error is shown.
                @Override
                public void onFailure(ThorException e) {
                    saveButton.setEnabled(true);
                    TransactionUtil.showToast(TextUtils.isEmpty(e.getDescription()) ? "保存失败,请稍后重试" : e.getDescription());
                }
            };
            ThorService.getBuyThorServer().updateAddress(requestDTO, updateRet);
        } else {
            NewAddressReqProxyDTO requestDTO = new NewAddressReqProxyDTO();
            requestDTO.setIsDefault(defaultToggle.isChecked() ? 1 : 0);
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                requestDTO.setBuyerName(nameEdit.getText().toString());
            }
            if (!TextUtils.isEmpty(phoneEdit.getText())) {
                requestDTO.setBuyerPhone(phoneEdit.getText().toString());
            }
            if (mAddress != null) {
                requestDTO.setBuyerProvince(mAddress.getProvince());
                requestDTO.setBuyerCity(mAddress.getCity());
                requestDTO.setBuyerArea(mAddress.getArea());
                requestDTO.setBuyerTown(mAddress.getTown());
            }
            if (!TextUtils.isEmpty(detailResp.getStreet())) {
                requestDTO.setBuyerStreet(detailResp.getStreet());
            }
            if (mTransactionCountryInfo != null) {
                requestDTO.setPhoneAreaCode(mTransactionCountryInfo.countryCode);
            }
            if (doorNumberEdit.getText() != null) {
                requestDTO.setHouseNum(doorNumberEdit.getText().toString());
            }
            if (detailResp != null && !TextUtils.isEmpty(detailResp.longitude) && !TextUtils.isEmpty(detailResp.latitude)) {
                requestDTO.setLongitude(detailResp.longitude);
                requestDTO.setLatitude(detailResp.latitude);
            } else {
                requestDTO.setLongitude("");
                requestDTO.setLatitude("");
            }
            ThorCallback<NewAddressRespProxyDTO> updateRet = new ThorCallback<NewAddressRespProxyDTO>() {
                public void onSuccess(ThorStatus status, NewAddressRespProxyDTO result) {
                    handleNewAddressResult(status, result);
                }

                // Returns the created id as "NEW_ADDRESS_ID", or an empty string when the response
                // has no id.
                public void handleNewAddressResult(ThorStatus status, NewAddressRespProxyDTO result) {
                    Intent intent = getIntent();
                    intent.putExtra("NEW_ADDRESS_ID", result.id != null ? String.valueOf(result.id) : "");
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(ThorException e) {
                    saveButton.setEnabled(true);
                    TransactionUtil.showToast(TextUtils.isEmpty(e.getDescription()) ? "添加失败,请稍后重试" : e.getDescription());
                }
            };
            ThorService.getBuyThorServer().newAddress(requestDTO, updateRet);
        }
    }

    /**
     * Logs the exposure event, closes any open popup and fetches recommendations. The list is
     * shown from the callback, which stores it in both the local holder and popupWindow. The
     * returned value is whatever the holder contains when fetchRecommendInfo returns, and null if
     * the callback has not run yet.
     */
    private ListPopupWindow showPhonePopup(View targetView) {
        UTEventInfo.Builder eventInfoBuilder = UTEventInfo.newBuilder();
        eventInfoBuilder.setEventId(2201);
        eventInfoBuilder.setArg1("selectAddressInfo");
        WDUT.trackEvent(eventInfoBuilder.build());
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ListPopupWindow[] listpopup = new ListPopupWindow[1];
        BuyerRecommendHelper.fetchRecommendInfo(this, new BuyerRecommendHelper.RecommendInfoCallback() {
            @Override
            public void onRecommendInfo(GetBuyerRecommendInfoResp info) {
                BuyerRecommendHelper.ItemClickCallback eventCallback = new BuyerRecommendHelper.ItemClickCallback() {
                    @Override
                    public void onClick(int position) {
                        // Picking an entry fills the full phone number and drops focus, so the
                        // watcher opens no new popup.
                        phoneEdit.setText(info.phones.get(position));
                        phoneEdit.clearFocus();
                        listpopup[0].dismiss();
                        if (listpopup[0] != null) {
                            listpopup[0].dismiss();
                        }
                        WDUT.commitClickEvent("selectAddressInfo");
                    }
                };
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                listpopup[0] = BuyerRecommendHelper.showTipPopup(targetView, AddressEditForDeliveryActivityV1.this, info.phones, eventCallback, null);
                popupWindow = listpopup[0];
            }
        });
        return listpopup[0];
    }

    /**
     * Same flow as showPhonePopup for names. The list shows each name cut to 5 characters plus
     * "..." ("abcdefg" becomes "abcde..."), while a pick fills the untruncated name by position.
     */
    private ListPopupWindow showNamePopup(View targetView) {
        UTEventInfo.Builder eventInfoBuilder = UTEventInfo.newBuilder();
        eventInfoBuilder.setEventId(2201);
        eventInfoBuilder.setArg1("selectAddressInfo");
        WDUT.trackEvent(eventInfoBuilder.build());
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ListPopupWindow[] listpopup = new ListPopupWindow[1];
        BuyerRecommendHelper.fetchRecommendInfo(this, new BuyerRecommendHelper.RecommendInfoCallback() {
            @Override
            public void onRecommendInfo(GetBuyerRecommendInfoResp info) {
                BuyerRecommendHelper.ItemClickCallback eventCallback = new BuyerRecommendHelper.ItemClickCallback() {
                    @Override
                    public void onClick(int position) {
                        nameEdit.setText(info.names.get(position));
                        nameEdit.clearFocus();
                        if (listpopup[0] != null) {
                            listpopup[0].dismiss();
                        }
                        WDUT.commitClickEvent("selectAddressInfo");
                    }
                };
                List<String> nameList = new ArrayList<>();
                for (int i = 0; i < info.names.size(); i++) {
                    if (info.names.get(i).length() > 5) {
                        nameList.add(info.names.get(i).substring(0, 5) + "...");
                    } else {
                        nameList.add(info.names.get(i));
                    }
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                listpopup[0] = BuyerRecommendHelper.showTipPopup(targetView, AddressEditForDeliveryActivityV1.this, nameList, eventCallback, null);
                popupWindow = listpopup[0];
            }
        });
        return listpopup[0];
    }

    /**
     * Shows "name phone" pairs from the recommendations and fills both fields on a pick. Names are
     * truncated as in showNamePopup. Pairing stops at the shorter list, so 3 names and 2 phones
     * give 2 entries.
     */
    private ListPopupWindow showNameAndPhonePopup(View targetView) {
        UTEventInfo.Builder eventInfoBuilder = UTEventInfo.newBuilder();
        eventInfoBuilder.setEventId(2201);
        eventInfoBuilder.setArg1("selectAddressInfo");
        WDUT.trackEvent(eventInfoBuilder.build());
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ListPopupWindow[] listpopup = new ListPopupWindow[1];
        BuyerRecommendHelper.fetchRecommendInfo(this, new BuyerRecommendHelper.RecommendInfoCallback() {
            @Override
            public void onRecommendInfo(GetBuyerRecommendInfoResp info) {
                BuyerRecommendHelper.ItemClickCallback eventCallback = new BuyerRecommendHelper.ItemClickCallback() {
                    @Override
                    public void onClick(int position) {
                        nameEdit.setText(info.names.get(position));
                        phoneEdit.setText(info.phones.get(position));
                        nameEdit.clearFocus();
                        phoneEdit.clearFocus();
                        if (listpopup[0] != null) {
                            listpopup[0].dismiss();
                        }
                        WDUT.commitClickEvent("selectAddressInfo");
                    }
                };
                List<String> nameList = new ArrayList<>();
                for (int i = 0; i < info.names.size(); i++) {
                    if (info.names.get(i).length() > 5) {
                        nameList.add(info.names.get(i).substring(0, 5) + "...");
                    } else {
                        nameList.add(info.names.get(i));
                    }
                }
                List<String> nameAndPhoneList = new ArrayList<>();
                for (int i = 0; i < nameList.size(); i++) {
                    if (i < info.phones.size()) {
                        nameAndPhoneList.add(nameList.get(i) + " " + info.phones.get(i));
                    } else {
                        break;
                    }
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                listpopup[0] = BuyerRecommendHelper.showTipPopup(targetView, AddressEditForDeliveryActivityV1.this, nameAndPhoneList, eventCallback, null);
                popupWindow = listpopup[0];
            }
        });
        return listpopup[0];
    }

    /**
     * Reuses a map view already attached to the window, or creates one and adds it to the decor
     * view with the first child's layout params so it covers the screen. If the window has no
     * decor view group, nothing is shown.
     */
    private void showMapWebView(String url) {
        MapAddressWebView webView = findMapWebView();
        if (webView == null) {
            webView = new MapAddressWebView(this);
            View decorView = getWindow() == null ? null : getWindow().getDecorView();
            if (decorView == null || !(decorView instanceof ViewGroup)) {
                return;
            }
            ViewGroup viewContent = (ViewGroup) decorView;
            ViewGroup.LayoutParams params = viewContent.getChildAt(0).getLayoutParams();
            if (params != null) {
                viewContent.addView(webView, params);
            } else {
                viewContent.addView(webView);
            }
        }
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Looks only at the direct children of the decor view, which is where showMapWebView attaches
     * the map.
     */
    private MapAddressWebView findMapWebView() {
        ViewGroup viewContent = (ViewGroup) getWindow().getDecorView();
        for (int i = 0; i < viewContent.getChildCount(); i++) {
            if (viewContent.getChildAt(i) instanceof MapAddressWebView) {
                return (MapAddressWebView) viewContent.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reports to ActivityStore before the screen closes.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The start overrides notify ActivityStore after the launch, except startActivityIfNeeded,
     * which notifies before calling super.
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
