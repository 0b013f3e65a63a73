/*
 * A delivery-address form that collects recipient name, phone with country code, region and street
 * detail. Pasted free text can go to the getAddressAI recognition service; its reply is converted
 * into a detail object that fills the widgets and replaces both address and detailDto. When
 * needLocation is on, typing in the street field queries getLocation within the current city,
 * lists suggestions and keeps coordinates from the first one. Region and country choices made in
 * other activities arrive through the "address_change" and "country_change" messenger routes, so
 * the view registers on construction and again on re-attach. validateForm checks the widgets
 * before getBuyAddress assembles the result.
 */
package com.jalnelix.transaction.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.AddressSelDialogActivity;
import com.jalnelix.transaction.address.CountrySelActivity;
import com.jalnelix.transaction.dialog.SelectLocationDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressAIReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressAIRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.BuyerAddress;
import com.jalnelix.transaction.vap.buy.model.LocationReq;
import com.jalnelix.transaction.vap.buy.model.LocationResp;
import com.jalnelix.transaction.vap.buy.model.LocationTip;
import com.jalnelix.transaction.vap.buy.model.UTAddress;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;

/**
 * 编辑收货地址
 */

public class EditAddressView extends LinearLayout implements View.OnClickListener {
    /**
     * Upper bound on the trimmed paste length, checked in onClick. Longer text only shows a toast
     * and sends no request.
     */
    private static final int MAX_AI_TEXT_LENGTH = 200;


    /**
     * Current region selection. Each converted recognition reply and each "address_change" message
     * replaces it. searchLocation reads its city name and getBuyAddress reads its ids.
     */
    public Address address;
    public ContentBoldEditTextView nameEdit;
    public ContentBoldEditTextView phoneEdit;

    public ContentBoldEditTextView detailEdit;


    /**
     * Last converted recognition reply, null until a recognition succeeds. Street edits blank its
     * coordinates, and showCountryCode writes the chosen phone area into it.
     */
    public AddressDetailRespProxyDTO detailDto;
    /**
     * Starts empty. fillAddressDetail fills it and "country_change" messages replace it, but the
     * country label is what the rest of the class reads.
     */
    public TransactionCountryInfo countryInfo = new TransactionCountryInfo();
    public TransactionLoadingView loadingView;//加载

    /**
     * Values for setPageSource. COPY shows the paste section, while any other value, including
     * PAGE_TYPE_MANUAL, hides it and hooks up street suggestions.
     */
    public static final int PAGE_TYPE_COPY = 1;
    public static final int PAGE_TYPE_MANUAL = 2;
    private TextView aiTxtBtn;
    private EditText aiEdit;
    private TextView aiTxtClear;
    private String aiText;
    /**
     * Tracking snapshot, rebuilt on every recognition reply. A failure leaves an empty one.
     */
    private UTAddress utAddress;
    private TextView countryCode;
    private TextView addressSel;
    private LinearLayout countryLayout;
    private LinearLayout copyAddressLl;
    private RelativeLayout aiEditLayout;
    private ImageView copy_address_arrow;
    private LinearLayout aiBtnLayout;
    /**
     * Whether the paste section is expanded. Each tap on copyAddressLl flips it.
     */
    private boolean isOpen = false;
    /**
     * Coordinates parsed from the first tip of a location reply: the first comma-separated part
     * becomes longitude and the second latitude. Nothing in this class clears them, so once they
     * are set the suggestion dialog in showLocationTips is no longer offered.
     */
    public String longitude;
    public String latitude;
    private LinearLayout similarLocationContent;
    /**
     * Gate for location searches, off by default. Until setNeedLocation(true) is called,
     * searchLocation returns at once.
     */
    private boolean needLocation = false;
    /**
     * Lets the location dialog open only on the first reply that reaches the coordinate check. It
     * is cleared after that check even when no dialog was shown.
     */
    private boolean isFirst = true;
    /**
     * Whether this view is currently registered with the messenger. The constructors register it.
     */
    private boolean isRegistered = true;

    /**
     * All five views are dispatched by id in onClick. showAiEdit binds the clear and recognise
     * buttons again, which just replaces the same listener.
     */
    private void bindClick() {
        aiTxtBtn.setOnClickListener(this);
        aiTxtClear.setOnClickListener(this);
        addressSel.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        copyAddressLl.setOnClickListener(this);
    }

    public EditAddressView(Context context) {
        super(context);

        // Registration sits in finally, so the subscription happens even if inflation throws.
        // isRegistered starts true to match it.
        try {
            initView();
            bindClick();
        } finally {
            WDMessager.getInstance().register(this);
        }

    }


    public EditAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same setup as the one-argument constructor, including registration in finally.
        try {
            initView();
            bindClick();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * 设置粘贴或者手动
     */
    public void setPageSource(int type) {
        // Only the non-copy branch installs the street watchers. Calling it again with a non-copy
        // type therefore adds another set of listeners.
        if (type == PAGE_TYPE_COPY) {
            similarLocationContent.setVisibility(GONE);
            copyAddressLl.setVisibility(VISIBLE);
        } else {
            initDetailShow();
            copyAddressLl.setVisibility(GONE);
        }
    }

    private void initView() {
        // Inflation attaches to this view, so the following find calls resolve inside this layout.
        // setAiEditEnable(true) only touches AI views, so it is safe to run before
        // similarLocationContent is looked up.
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_view_edit_address, this, true);
        aiTxtBtn = findViewById(R.id.ai_txt_btn);
        aiEdit = findViewById(R.id.ai_edit);
        aiTxtClear = findViewById(R.id.ai_txt_clear);
        nameEdit = findViewById(R.id.address_name_edit);
        phoneEdit = findViewById(R.id.address_num_edit);
        countryCode = (TextView) findViewById(R.id.country_code);
        countryLayout = findViewById(R.id.country_layout);
        addressSel = findViewById(R.id.address_select);
        detailEdit = findViewById(R.id.address_detail_edit);
        loadingView = findViewById(R.id.loadingView);
        copyAddressLl = findViewById(R.id.copy_address_ll);
        copy_address_arrow = findViewById(R.id.copy_address_arrow);
        aiBtnLayout = findViewById(R.id.ai_btn_layout);
        aiEditLayout = findViewById(R.id.ai_edit_layout);
        setAiEditEnable(true);
        similarLocationContent = findViewById(R.id.similar_location_content);

    }

    /**
     * 识别地址
     */
    private void recogniseAddress(String aiText) {
        // Shows loading and sends the pasted text for recognition. On success the reply is
        // converted with blank coordinates and filled with isClear true, so name and phone are
        // overwritten too. On failure the spinner is hidden and the error description shown.
        loadingView.showLoading();
        AddressAIReqProxyDTO requestDTO = new AddressAIReqProxyDTO();
        requestDTO.address = aiText;

        ThorCallback<AddressAIRespProxyDTO> thorCallback = new ThorCallback<AddressAIRespProxyDTO>() {

            @Override
            public void onSuccess(ThorStatus status, AddressAIRespProxyDTO result) {
                AddressDetailRespProxyDTO addressDetail = convertToDetail(result);
                fillAddressDetail(addressDetail, true);

                utAddress = new UTAddress();
                copyAiResultTo(utAddress, result);
            }

            @Override
            public void onFailure(ThorException error) {
                loadingView.setVisibility(View.GONE);
                ToastManager.appDefaultToast(getContext(), error.getDescription());
                utAddress = new UTAddress();
            }
        };

        ThorService.getBuyThorServer().getAddressAI(requestDTO, thorCallback);
    }

    private void initDetailShow() {
        similarLocationContent.setVisibility(GONE);
        // A one-element array so the anonymous watcher can write the text as it was before each
        // change.
        final String[] keywords = {""};
        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                keywords[0] = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    similarLocationContent.setVisibility(GONE);
                } else {
                    // Searches only while the field has focus. Programmatic setText from
                    // fillAddressDetail after focus is cleared therefore triggers no request.
                    if (detailEdit.hasFocus()) {
                        searchLocation(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (detailEdit.hasFocus()) {
                    // Coordinates are blanked only for real user edits while focused, so detailDto
                    // never keeps coordinates that belong to older street text.
                    if (!keywords[0].equals(s.toString())) {
                        clearCoordinates();
                    }
                }
            }
        });
        detailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus searches with the current text even when it is empty, because
                // searchLocation does not check for emptiness.
                if (hasFocus) {
                    searchLocation(detailEdit.getText().toString());
                }
            }
        });

    }

    /**
     * Each call issues its own request, and replies are handled in arrival order by
     * showLocationTips. It returns early without a request when needLocation is off or no address
     * is set.
     */
    public void searchLocation(String input) {
        if (!needLocation) {
            return;
        }
        LocationReq locationReq = new LocationReq();
        locationReq.keywords = input;
        // Without an address no search runs. It comes from a conversion, from "address_change",
        // or from outside, since the field is public.
        if (address == null) {
            return;
        }
        // The search is scoped to the selected city's display name.
        locationReq.city = address.cityName;
        ThorCallback<LocationResp> thorCallback = new ThorCallback<LocationResp>() {
            @Override
            public void onSuccess(ThorStatus status, LocationResp locationResp) {
                showLocationTips(locationResp);
            }

            @Override
            public void onFailure(ThorException error) {
                // Failure passes null, so the list is emptied as for a reply with no tips.
                showLocationTips(null);
            }
        };
        ThorService.getBuyThorServer().getLocation(locationReq, thorCallback);
    }

    private void clearCoordinates() {
        if (detailDto != null) {
            detailDto.latitude = "";
            detailDto.longitude = "";
        }
    }

    private void showLocationTips(LocationResp locationResp) {
        // The list is rebuilt only while the street field is focused, otherwise it is hidden.
        // removeAllViews comes first so successive replies do not pile up, and a null or empty
        // reply leaves a visible but empty container.
        if (detailEdit.isFocused()) {
            similarLocationContent.setVisibility(VISIBLE);
            similarLocationContent.removeAllViews();
            if (locationResp != null && !CollectionUtil.isEmpty(locationResp.tips)) {
                // Capped at ten rows: a reply with 15 tips shows the first 10.
                for (int i = 0; i < locationResp.tips.size() && i < 10; i++) {
                    final LocationTip tip = locationResp.tips.get(i);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_view_similar_tip, similarLocationContent, false);
                    ((TextView) view.findViewById(R.id.tv_address)).setText(tip.name);
                    ((TextView) view.findViewById(R.id.tv_address_detail)).setText(tip.district + tip.address);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyLocationTip(tip);
                        }
                    });
                    similarLocationContent.addView(view);
                }
            }
        } else {
            similarLocationContent.setVisibility(GONE);
        }

        // The selection dialog opens only when all of these hold: the view has no coordinates yet,
        // needLocation is on, detailDto exists with blank coordinates, the reply has tips, and it
        // is the first such check. address is non-null here because searchLocation returned early
        // otherwise.
        if (TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)) {

            if (needLocation) {
                if (detailDto != null) {
                    if (TextUtils.isEmpty(detailDto.longitude) && TextUtils.isEmpty(detailDto.latitude)) {
                        // 表示没有查询地址
                        if (locationResp != null && !CollectionUtil.isEmpty(locationResp.tips) && isFirst) { //表示找到地址了
                            Intent intent = new Intent(getContext(), SelectLocationDialogActivity.class);
                            intent.putExtra("locationText", detailEdit.getText().toString());
                            intent.putExtra("city", address.cityName);
                            intent.putExtra("locationResp", locationResp);
                            getContext().startActivity(intent);
                        }
                    }
                }
            }
            isFirst = false;
        }

        // Coordinates are taken after the dialog check, so the reply that opens the dialog also
        // fills the fields. "a,b" gives longitude a and latitude b, while a value with one or
        // three parts leaves both unchanged.
        if (locationResp != null && !CollectionUtil.isEmpty(locationResp.tips) && !TextUtils.isEmpty(locationResp.tips.get(0).location)) {
            String[] splits = locationResp.tips.get(0).location.split(",");
            if (splits.length == 2) {
                longitude = splits[0];
                latitude = splits[1];
            }
        }
    }

    /**
     * Builds district + address + name as recognition text and re-runs recognition with the tip's
     * coordinates. isClear is false, so name and phone stay as typed. getContext() must be an
     * Activity because of the cast below.
     */
    public void applyLocationTip(LocationTip tip) {

        String fullAddress = tip.district + tip.address + tip.name;
        String longitude = "";
        String latitude = "";
        if (!TextUtils.isEmpty(tip.location)) {
            String[] splits = tip.location.split(",");
            if (splits.length == 2) {
                longitude = splits[0];
                latitude = splits[1];
            }
        }
        recognizeAddressWithLocation(fullAddress, longitude, latitude, false);

        // The list is hidden and focus cleared before the reply arrives, so the street setText in
        // fillAddressDetail passes the watchers' focus checks without searching or clearing
        // coordinates.
        similarLocationContent.setVisibility(GONE);
        WindowSoftInputManager.closeSoftInput((Activity) getContext());
        detailEdit.clearFocus();
    }

    /**
     * false hides both AI layouts. true shows them and adds another TextWatcher on every call.
     */
    public void setAiEditEnable(boolean flag) {
        if (flag) {
            showAiEdit();
        } else {
            aiBtnLayout.setVisibility(View.GONE);
            aiEditLayout.setVisibility(View.GONE);
        }
    }

    private void showAiEdit() {
        aiBtnLayout.setVisibility(View.VISIBLE);
        aiEditLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.ai_txt_clear).setOnClickListener(this);
        aiTxtBtn.setOnClickListener(this);
        aiEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for non-blank trimmed text, so whitespace alone keeps
                // it disabled.
                String result = s.toString().trim();
                if (TextUtils.isEmpty(result)) {
                    aiTxtBtn.setEnabled(false);
                } else {
                    aiTxtBtn.setEnabled(true);
                }
            }
        });
    }


    /**
     * Works like recogniseAddress but stores the given coordinates in detailDto and fills with the
     * caller's isClear. If the tip had no usable location, the coordinates stay blank and
     * searchLocationIfNoCoordinates runs a fresh search with the newly filled street text.
     */
    private void recognizeAddressWithLocation(String aiText, final String longitude, final String latitude, final boolean isClear) {
        loadingView.showLoading();
        AddressAIReqProxyDTO requestDTO = new AddressAIReqProxyDTO();
        requestDTO.address = aiText;
        ThorCallback<AddressAIRespProxyDTO> thorCallback = new ThorCallback<AddressAIRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, AddressAIRespProxyDTO result) {
                AddressDetailRespProxyDTO addressDetail = convertToDetailWithLocation(result, longitude, latitude);
                fillAddressDetail(addressDetail, isClear);

                utAddress = new UTAddress();
                copyAiResultTo(utAddress, result);
                searchLocationIfNoCoordinates();
            }

            @Override
            public void onFailure(ThorException error) {
                loadingView.setVisibility(View.GONE);
                ToastManager.appDefaultToast(getContext(), error.getDescription());
                utAddress = new UTAddress();
            }
        };
        ThorService.getBuyThorServer().getAddressAI(requestDTO, thorCallback);
    }

    /**
     * Searches only when both the view fields and detailDto carry no coordinates. A null detailDto
     * means no search.
     */
    public void searchLocationIfNoCoordinates() {
        if (TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)) {
            if (detailDto != null) {
                if (TextUtils.isEmpty(detailDto.longitude) && TextUtils.isEmpty(detailDto.latitude)) {
                    // 表示没有查询地址。再次搜索一下
                    searchLocation(detailEdit.getText().toString());
                }
            }
        }
    }

    /**
     * Copies names, phone, province, city, area and street. Town and municipality are not copied.
     */
    private void copyAiResultTo(UTAddress dto, AddressAIRespProxyDTO result) {
        dto.name = result.name;
        dto.phone = result.phone;
        dto.provinceVal = result.provinceVal;
        dto.province = result.province;
        dto.cityVal = result.cityVal;
        dto.city = result.city;
        dto.areaVal = result.areaVal;
        dto.area = result.area;
        dto.street = result.street;
    }


    private void fillAddressDetail(AddressDetailRespProxyDTO result, boolean isClear) {
        // Loading is hidden before the null check, so even a null result stops the spinner. Empty
        // name or phone never overwrite the widgets, and isClear false keeps them in any case.
        loadingView.setVisibility(View.GONE);
        if (null == result) {
            return;
        }
        if (!TextUtils.isEmpty(result.getName()) && isClear) {
            nameEdit.setText(result.getName());
        }
        if (!TextUtils.isEmpty(result.getPhone()) && isClear) {
            phoneEdit.setText(result.getPhone());
        }

        showAddress(result.getAddress());

        // getAddress is non-null here because both conversions always set a new Address. Only a
        // non-empty street replaces the detail text.
        if (!TextUtils.isEmpty(result.getAddress().getStreet())) {
            detailEdit.setText(result.getAddress().getStreet());
        }

        if (result.getPhoneAreaCode() != null) {
            countryInfo.countryCode = result.getPhoneAreaCode();
        }

        if (result.getPhoneAreaName() != null) {
            countryInfo.countryName = result.getPhoneAreaName();
        }
        // These two lines decide the final values: a missing area code falls back to 86 and a
        // missing name to the paired default name. showCountryCode then writes them into detailDto
        // and the label.
        countryInfo.countryCode = result.getPhoneAreaCode() == null ? "86" : result.getPhoneAreaCode();
        countryInfo.countryName = result.getPhoneAreaName() == null ? "中国" : result.getPhoneAreaName();
        if (countryInfo != null) {
            showCountryCode(countryInfo);
        }

        if (!TextUtils.isEmpty(result.getNoMatchMsg())) {
            // The application context is used here, so the toast does not depend on this view's
            // context.
            ToastManager.appDefaultToast(Globals.getApplication(), result.getNoMatchMsg());
        }
    }

    /**
     * Besides converting, this replaces detailDto and address with the new objects. Later searches
     * then use the recognised city, and any earlier "address_change" selection is dropped.
     * Coordinates start blank.
     */
    private AddressDetailRespProxyDTO convertToDetail(AddressAIRespProxyDTO s) {
        AddressDetailRespProxyDTO result = new AddressDetailRespProxyDTO();
        Address address = new Address();
        address.setProvince(s.province);
        address.provinceName = s.provinceVal;
        address.setCity(s.city);
        address.cityName = s.cityVal;
        address.setArea(s.area);
        address.areaName = s.areaVal;
        address.setTown(s.town);
        address.townName = s.townVal;
        address.municipality = s.municipality;
        address.street = s.street;
        result.setAddress(address);
        result.setName(s.name);
        result.setPhone(s.phone);
        result.setPhoneAreaCode(s.getPhoneAreaCode());
        result.setPhoneAreaName(s.getPhoneAreaName());
        result.setNoMatchMsg(s.getNoMatchMsg());
        result.longitude = "";
        result.latitude = "";

        detailDto = result;
        this.address = detailDto.getAddress();
        return result;
    }

    /**
     * Same mapping as convertToDetail, but the caller's coordinates are stored instead of blanks.
     */
    private AddressDetailRespProxyDTO convertToDetailWithLocation(AddressAIRespProxyDTO s, String longitude, String latitude) {
        AddressDetailRespProxyDTO result = new AddressDetailRespProxyDTO();
        Address address = new Address();
        address.setProvince(s.province);
        address.provinceName = s.provinceVal;
        address.setCity(s.city);
        address.cityName = s.cityVal;
        address.setArea(s.area);
        address.areaName = s.areaVal;
        address.setTown(s.town);
        address.townName = s.townVal;
        address.municipality = s.municipality;
        address.street = s.street;
        result.setAddress(address);
        result.setName(s.name);
        result.setPhone(s.phone);
        result.setPhoneAreaCode(s.getPhoneAreaCode());
        result.setPhoneAreaName(s.getPhoneAreaName());
        result.setNoMatchMsg(s.getNoMatchMsg());
        result.longitude = longitude;
        result.latitude = latitude;

        detailDto = result;
        this.address = detailDto.getAddress();
        return result;
    }


    public void showAddress(Address address) {
        // When unfilled, the placeholder is set only if the label is empty, so earlier text stays
        // but turns grey. When filled, non-empty formatted text replaces the label and the darker
        // colour is used.
        if (!isAddressFilled(address)) {
            if (TextUtils.isEmpty(addressSel.getText().toString())) {
                addressSel.setText(getContext().getString(R.string.lib_transaction_please_select));
            }
            addressSel.setTextColor(getResources().getColor(R.color.lib_transaction_grey));
        } else {
            String selectedAddress = formatAddress(address);
            if (!TextUtils.isEmpty(selectedAddress)) {
                addressSel.setText(selectedAddress);
            }
            addressSel.setTextColor(getResources().getColor(R.color.lib_transaction_light_dark));
        }
    }

    /**
     * 判断地址是否填充
     */
    private boolean isAddressFilled(Address address) {
        // A positive id counts as filled. With municipality 2 the area also counts: province 0,
        // city 0, area 5 is filled there, but not with municipality 1 or any other value.
        if (address == null) {
            return false;
        }

        if (address.municipality == 1) {
            return (address.province > 0) || (address.city > 0);
        } else if (address.municipality == 2) {
            return (address.province > 0) || (address.city > 0) || (address.area > 0);
        } else {
            return (address.province > 0) || (address.city > 0);
        }
    }

    /**
     * 显示格式化的单行地址
     */
    private String formatAddress(Address address) {
        // Joins, without separators, the names of the parts whose id is positive and whose name is
        // non-empty. Province and city set with area 0 yields just the two names.
        if (!isAddressFilled(address)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        if (address.province > 0 && !TextUtils.isEmpty(address.getProvinceVal())) {
            builder.append(address.getProvinceVal());
        }
        if (address.city > 0 && !TextUtils.isEmpty(address.getCityVal())) {
            builder.append(address.getCityVal());
        }
        if (address.area > 0 && !TextUtils.isEmpty(address.getAreaVal())) {
            builder.append(address.getAreaVal());
        }
        if (address.town > 0 && !TextUtils.isEmpty(address.getTownVal())) {
            builder.append(address.getTownVal());
        }

        return builder.toString();
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. The name must be
     * 1 to 20 characters and the phone non-empty. The region label must be non-empty and differ
     * from the placeholder literal, and the street must be non-empty.
     */
    public Boolean validateForm() {
        String shrName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(shrName)) {
            TransactionUtil.showToast("请输入收货人姓名");
            return false;
        }

        if (shrName.length() > 20) {
            TransactionUtil.showToast("收货人姓名过长");
            return false;
        }

        String shrNum = phoneEdit.getText().toString();
        if (shrNum == null || TextUtils.isEmpty(shrNum)) {
            TransactionUtil.showToast("请输入手机号码");
            return false;
        }

        // The country comes from the label with "+" removed. For 86 the phone must start with 1
        // and be exactly 11 characters, as in 13800000000. Any other code allows up to 20
        // characters.
        String countryCode = this.countryCode.getText().toString().replace("+", "");
        if (countryCode.equals("86")) {
            if (!shrNum.startsWith("1") || shrNum.length() != 11) {
                TransactionUtil.showToast("请输入正确的手机号码");
                return false;
            }
        } else {
            if (shrNum.length() > 20) {
                TransactionUtil.showToast("输入的手机号码过长");
                return false;
            }
        }


        if (TextUtils.isEmpty(this.addressSel.getText()) || this.addressSel.getText().equals("请选择")) {
            TransactionUtil.showToast("请选择所在地区");
            return false;
        }

        if (TextUtils.isEmpty(detailEdit.getText().toString())) {
            TransactionUtil.showToast("请输入详细收货地址");
            return false;
        }

        return true;
    }


    public void showCountryCode(TransactionCountryInfo transactionCountryInfo) {
        // The label written here is what validateForm and getBuyAddress read.
        if (null != detailDto) {
            detailDto.setPhoneAreaCode(transactionCountryInfo.countryCode);
            detailDto.setPhoneAreaName(transactionCountryInfo.countryName);
        }
        this.countryCode.setText("+" + transactionCountryInfo.countryCode);
    }


    @WDSubscribe(route = "address_change")
    private void addressChange(WDMessage message) {
        this.address = (Address) message.getExtra("address");
        showAddress(this.address);
    }

    @WDSubscribe(route = "country_change")
    private void countryChange(WDMessage wdMessage) {
        countryInfo = (TransactionCountryInfo) wdMessage.getExtra("country");
        showCountryCode(countryInfo);
    }

    /**
     * 获取填写的收货地址
     */
    public BuyerAddress getBuyAddress() {
        // Name, phone and country come from the widgets. Region ids, street and coordinates are
        // set only when an address exists. Coordinates come from GpsManager's last known location,
        // not from longitude, latitude or detailDto, and are empty strings when no location is
        // known.
        BuyerAddress buyerAddress = new BuyerAddress();
        buyerAddress.setBuyerName(nameEdit.getText().toString());
        buyerAddress.setBuyerPhone(phoneEdit.getText().toString());
        buyerAddress.setCountry(countryCode.getText().toString().replace("+", ""));
        if (null != address) {
            buyerAddress.setProvinceId(address.province);
            buyerAddress.setCityId(address.city);
            buyerAddress.setAreaId(address.area);
            buyerAddress.setTownId(address.town);
            buyerAddress.setStreet(detailEdit.getText().toString());

            GpsManager.LastKnownLocation location = GpsManager.getLastKnownLocation();
            if (location != null) {
                buyerAddress.setLatitude(String.valueOf(location.latitude));
                buyerAddress.setLongitude(String.valueOf(location.longitude));
            } else {
                buyerAddress.setLatitude("");
                buyerAddress.setLongitude("");
            }

        }
        return buyerAddress;
    }


    @Override
    public void onClick(View v) {
        // Region and country pickers start new activities, and their choices come back through the
        // messenger routes. The current address is passed along when present.
        int id = v.getId();
        if (id == R.id.address_select) {
            Intent intent = new Intent(getContext(), AddressSelDialogActivity.class);
            if (address != null) {
                intent.putExtra("address", address);
            }
            getContext().startActivity(intent);
        } else if (id == R.id.country_layout) {
            Intent selectCountryIntent = new Intent(getContext(), CountrySelActivity.class);
            getContext().startActivity(selectCountryIntent);
        } else if (id == R.id.ai_txt_clear) {
            aiEdit.setText("");
            aiTxtBtn.setEnabled(false);
            WDUT.commitClickEvent("clean_content");
        } else if (id == R.id.ai_txt_btn) {
            // The text is trimmed before the length check, so a 201-character paste is rejected
            // with a toast, while blank text is silently ignored.
            aiText = aiEdit.getText().toString().trim();
            if (aiText.length() > MAX_AI_TEXT_LENGTH) {
                TransactionUtil.showToast("输入的信息过长，最多输入" + MAX_AI_TEXT_LENGTH + "字");
                return;
            }
            if (TextUtils.isEmpty(aiText)) {
                return;
            }

            recogniseAddress(aiText);
            WDUT.commitClickEvent("auto_recognize");
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aiEdit.getWindowToken(), 0);

        } else if (id == R.id.copy_address_ll) {
            // Collapsing hides both AI layouts with 21dp bottom padding, and expanding shows them
            // with 15dp. The top padding stays 15dp either way.
            if (isOpen) {
                aiEditLayout.setVisibility(View.GONE);
                aiBtnLayout.setVisibility(View.GONE);
                copy_address_arrow.setImageResource(R.drawable.lib_transaction_gray_arrow_down);
                copyAddressLl.setPadding(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15.0F), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 21.0F));
            } else {
                aiEditLayout.setVisibility(View.VISIBLE);
                aiBtnLayout.setVisibility(View.VISIBLE);
                copy_address_arrow.setImageResource(R.drawable.lib_transaction_gray_arrow_up);
                copyAddressLl.setPadding(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15.0F), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15.0F));
            }
            isOpen = !isOpen;
        }
    }

    public TextView getAddressSel() {
        return addressSel;
    }

    public void setNeedLocation(boolean needLocation) {
        this.needLocation = needLocation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only after a detach has unregistered, so the first attach after construction
        // does not register twice.
        if (!isRegistered) {
            WDMessager.getInstance().register(this);
            isRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super so no further routes reach a detached view.
        if (isRegistered) {
            WDMessager.getInstance().unregister(this);
            isRegistered = false;
        }
        super.onDetachedFromWindow();
    }
}
