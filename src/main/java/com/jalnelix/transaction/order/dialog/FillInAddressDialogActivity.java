/*
 * A dialog-style activity where a buyer enters a new delivery address: name, phone with country
 * calling code, region, street detail, and optionally free text that a remote recognition call
 * turns into filled fields. Region and country choices made on other screens come back through
 * messenger routes subscribed here, and a map web page laid over the window can push a located
 * address back the same way. The state these paths share is mAddress (region ids and names),
 * mAddressDetail, mTransactionCountryInfo (calling code) and tmpLat/tmpLon from the map. Saving
 * validates the form, builds a request from that state and, on success, returns the new address id
 * as the activity result. The constructor registers with the messenger and onDestroy unregisters,
 * so subscriptions last as long as the activity.
 */
package com.jalnelix.transaction.order.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.AddressSelDialogActivity;
import com.jalnelix.transaction.address.CountrySelActivity;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressAIReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressAIRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressJs;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.UTAddress;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.MapAddressWebView;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建地址
 */
public class FillInAddressDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    private static final String TAG = "FillInAddressDialogActivity";
    /**
     * Intent extra key read in initData; a non-empty value prefills the phone field.
     */
    public final static String PHONE_NUMBER = "phone_number";
    /**
     * Recognition text longer than this after trimming is refused with a toast before any request,
     * e.g. 201 characters shows the toast and sends nothing.
     */
    private static final int MAX_INPUT_LENGTH = 200;

    // 收货人姓名
    public ContentBoldEditTextView nameEdit;
    // 国家码
    private TextView countryCodeText;
    // 手机号
    private ContentBoldEditTextView phoneEdit;
    // 清除手机号
    private ImageView phoneClearImg;
    // 所在地区
    private TextView areaSelectText;
    /**
     * Opens the map page through the tv_location branch of onClick.
     */
    private TextView locationText;
    // 详细地址
    private ContentBoldEditTextView addressDetailEdit;
    /**
     * Shown when recognition starts and hidden either in fillAddressDetail on success or in the
     * failure callback.
     */
    private TransactionLoadingView aiLoadingView;
    // 智能识别输入框
    private EditText aiEdit;
    // 智能识别按钮
    private TextView aiRecognizeBtn;
    // 智能识别清空按钮
    private TextView aiClearBtn;
    // 保存地址按钮
    private TextView saveBtn;

    // 地址
    public Address mAddress;
    /**
     * Replaced by convertAiResponse after a recognition; its coordinates win at save time when
     * both are non-empty, and its addressStr seeds the map page when no coordinates are known.
     */
    public AddressDetailRespProxyDTO mAddressDetail;
    /**
     * Starts as calling code 86 in initData and is replaced whole by the country_change route; its
     * countryCode picks the phone validation rule.
     */
    public TransactionCountryInfo mTransactionCountryInfo;

    /**
     * Used only to prefill the phone field.
     */
    private String initialPhone; //传递进来的手机号
    /**
     * Last text sent for recognition, kept so the correction event at save time can include it.
     */
    private String aiInputText; // AI识别输入内容

    // 经纬度
    public String tmpLat;
    /**
     * Set together with tmpLat only by the event_update_address route; both go into the map URL
     * and serve as fallback coordinates at save.
     */
    public String tmpLon;

    // 智能识别结果
    private UTAddress analyzedAddress;

    /**
     * Both holders exist before onCreate so initData and setCountryInfo can write into them; the
     * messenger registration here pairs with the unregister in onDestroy.
     */
    public FillInAddressDialogActivity() {
        try {
            mAddressDetail = new AddressDetailRespProxyDTO();
            mTransactionCountryInfo = new TransactionCountryInfo();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }


    /**
     * initViews must run first because every later step uses the view fields; initData runs last
     * so setCountryInfo finds the country label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initAiTextWatcher();
        initListeners();
        initData();
    }


    @Override
    public void onClick(View v) {
        // Dispatches every registered click by view id; the parent panel has no branch, so taps on
        // it do nothing.
        int id = v.getId();
        if (id == R.id.area_select) { // 区域选择
            // The current region travels to the selector, and the chosen one comes back through
            // the address_change route rather than an activity result.
            Intent intent = new Intent(this, AddressSelDialogActivity.class);
            if (mAddress != null) {
                intent.putExtra("address", mAddress);
            }

            startActivity(intent);
        } else if (id == R.id.country_code) { // 切换国家
            // The chosen country comes back through the country_change route.
            Intent intent = new Intent(this, CountrySelActivity.class);
            startActivity(intent);
        } else if (id == R.id.ai_txt_clear) { // 清空输入框
            aiEdit.setText("");
            aiRecognizeBtn.setEnabled(false);
            WDUT.commitClickEvent("clean_content");
        } else if (id == R.id.ai_txt_btn) { // AI识别地址
            // Trimmed text is stored in the field for later tracking; the length check comes
            // before the empty check, and empty text is ignored silently.
            aiInputText = aiEdit.getText().toString().trim();
            if (aiInputText.length() > MAX_INPUT_LENGTH) {
                TransactionUtil.showToast("输入的信息过长，最多输入200字");
                return;
            }

            if (TextUtils.isEmpty(aiInputText)) {
                return;
            }

            recognizeAddress(aiInputText);
            WDUT.commitClickEvent("auto_recognize");
            // hide soft input
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden after the request has been started; the result arrives later
            // through the callback.
            imm.hideSoftInputFromWindow(aiEdit.getWindowToken(), 0);
        } else if (id == R.id.tv_location) { // 修改定位
            // The map URL comes from remote config; when it is empty nothing opens, but the click
            // is still tracked.
            String mapUrl = ConfigAgent.getConfigParams("newDeliveryMapUrl");
            if (!TextUtils.isEmpty(mapUrl)) {

                Uri.Builder uri = Uri.parse(mapUrl).buildUpon();

                // Each coordinate is appended on its own, so with longitude "120.1" and an empty
                // latitude only longitude is added.
                if (!TextUtils.isEmpty(tmpLon)) {
                    uri.appendQueryParameter("longitude", tmpLon);
                }

                if (!TextUtils.isEmpty(tmpLat)) {
                    uri.appendQueryParameter("latitude", tmpLat);
                }

                // The address string is sent only when neither coordinate is known; one coordinate
                // alone suppresses it.
                if (TextUtils.isEmpty(tmpLon) && TextUtils.isEmpty(tmpLat)) {
                    if (mAddressDetail != null && !TextUtils.isEmpty(mAddressDetail.getAddressStr())) { // 从地址库定位地图
                        uri.appendQueryParameter("addressStr", mAddressDetail.getAddressStr());
                    }
                }

                loadMapUrl(uri.toString());
            }
            WDUT.commitClickEvent("selectLocation");
        } else if (id == R.id.discount_close || id == android.R.id.content) {
            // Tapping outside the panel or the close button ends the dialog without setting a
            // result.
            finish();
        } else if (id == R.id.save_btn) { // 保存地址
            // Fast repeat taps are dropped here, and the button is also disabled until validation
            // fails or the request answers.
            if (!ClickUtils.isFastClick()) {
                // 埋点：检查智能识别结果是否有改动
                if (analyzedAddress != null) {
                    // Rebuilds the form as it stands, in the same shape as the recognition
                    // snapshot, taking region from mAddress and text from the fields; the
                    // correction event is sent only when the two differ.
                    UTAddress finalAddress = new UTAddress();
                    finalAddress.name = nameEdit.getText().toString();
                    finalAddress.phone = phoneEdit.getText().toString();
                    finalAddress.provinceVal = mAddress.provinceName;
                    finalAddress.province = mAddress.province;
                    finalAddress.cityVal = mAddress.cityName;
                    finalAddress.city = mAddress.city;
                    finalAddress.areaVal = mAddress.areaName;
                    finalAddress.area = mAddress.area;
                    finalAddress.street = addressDetailEdit.getText().toString();

                    if (!analyzedAddress.sameWith(finalAddress)) {
                        trackAddressCorrection(analyzedAddress, finalAddress, aiInputText);
                    }
                }

                // submitNewAddress re-enables the button on validation failure or request failure;
                // success finishes the activity instead.
                saveBtn.setEnabled(false);
                submitNewAddress();
                WDUT.commitClickEvent("saveAddress");
            }
        } else if (id == R.id.phone_clear_img) { // 清除手机号
            phoneEdit.setText("");
        }
    }

    /**
     * Replaces mAddress with the message extra as is and redraws the region label; the map
     * coordinates in tmpLat/tmpLon stay untouched.
     */
    @WDSubscribe(route = "address_change")
    private void addressChange(WDMessage message) {
        Address address = (Address) message.getExtra("address");
        mAddress = address;
        addressSet(mAddress);
    }

    /**
     * Replaces the country holder, then setCountryInfo copies its code and name into
     * mAddressDetail and the label.
     */
    @WDSubscribe(route = "country_change")
    private void countryChange(WDMessage message) {
        TransactionCountryInfo transactionCountryInfo = (TransactionCountryInfo) message.getExtra("country");
        mTransactionCountryInfo = transactionCountryInfo;
        setCountryInfo(mTransactionCountryInfo);
    }


    /**
     * Copies a map-located address into the existing mAddress, created in initData or set later,
     * instead of replacing it, then stores the coordinates for save time and the next map open.
     */
    @WDSubscribe(route = "event_update_address")
    public void onRefreshCart(WDMessage message) {
        // LBS 定位
        AddressJs lbsAddress = (AddressJs) message.getValue();
        mAddress.province = lbsAddress.province;
        mAddress.provinceName = lbsAddress.provinceName;
        mAddress.city = lbsAddress.city;
        mAddress.cityName = lbsAddress.cityName;
        mAddress.area = lbsAddress.area;
        mAddress.areaName = lbsAddress.areaName;
        mAddress.town = lbsAddress.town;
        mAddress.townName = lbsAddress.townName;
        mAddress.street = lbsAddress.street;
        mAddress.municipality = lbsAddress.municipality;
        if (mAddress != null) {
            mAddress.setHouseNum(lbsAddress.house_num);
            mAddress.setStreet(lbsAddress.street);
        }
        // These coordinates are used at save only when mAddressDetail has no complete pair of its
        // own.
        tmpLon = lbsAddress.longitude;
        tmpLat = lbsAddress.latitude;

        addressSet(mAddress);

        // A located street overwrites the detail field only when it is non-empty, so typed text
        // survives an empty one.
        if (!TextUtils.isEmpty(mAddress.getStreet())) {
            addressDetailEdit.setText(mAddress.getStreet());
        }
    }


    /**
     * 初始化View
     */
    private void initViews() {
        // The layout must be set before any findViewById lookup below.
        setContentView(R.layout.lib_transaction_activity_fill_in_address_dialog);

        nameEdit = findViewById(R.id.address_name_edit);
        countryCodeText = findViewById(R.id.country_code);
        phoneEdit = findViewById(R.id.phone_num_edit);
        phoneClearImg = findViewById(R.id.phone_clear_img);
        areaSelectText = findViewById(R.id.area_select);
        locationText = findViewById(R.id.tv_location);
        addressDetailEdit = findViewById(R.id.address_detail_edit);
        aiLoadingView = findViewById(R.id.ai_loadingView);
        aiEdit = findViewById(R.id.ai_edit);
        aiRecognizeBtn = findViewById(R.id.ai_txt_btn);
        aiClearBtn = findViewById(R.id.ai_txt_clear);
        saveBtn = findViewById(R.id.save_btn);
    }

    /**
     * 初始化AI部分文本框的TextWatcher
     */
    private void initAiTextWatcher() {
        // Enables recognition only while the trimmed text is non-empty, so whitespace-only input
        // keeps the button disabled.
        aiEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trimmedText = s.toString().trim();
                if (TextUtils.isEmpty(trimmedText)) {
                    aiRecognizeBtn.setEnabled(false);
                } else {
                    aiRecognizeBtn.setEnabled(true);
                }
            }
        });
    }


    /**
     * 初始化监听器
     */
    private void initListeners() {
        // The content root closes the dialog, while the panel's own listener makes it consume taps
        // so they never reach the root.
        findViewById(android.R.id.content).setOnClickListener(this);
        findViewById(R.id.parent).setOnClickListener(this);
        findViewById(R.id.discount_close).setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        aiRecognizeBtn.setOnClickListener(this);
        aiClearBtn.setOnClickListener(this);
        areaSelectText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        phoneClearImg.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        // 手机号输入框监听器
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text; programmatic setText from prefill
                // or recognition also triggers this.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClearImg.setVisibility(View.GONE);
                } else {
                    phoneClearImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 从上一页面传递进来的数据
        initialPhone = getIntent().getStringExtra(PHONE_NUMBER);
        // Empty or missing extras leave the field as laid out.
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneEdit.setText(initialPhone);
        }

        // Each new screen starts with calling code 86, so the 11-digit rule applies until another
        // country is chosen; mAddress starts as an empty Address so map updates and save have an
        // object to use.
        mTransactionCountryInfo.countryCode = "86";
        mTransactionCountryInfo.countryName = "中国";
        mAddress = new Address();
        setCountryInfo(mTransactionCountryInfo);
    }


    /*
   调用智能识别接口识别地址文本
    */
    private void recognizeAddress(String address) {
        // Success fills the form and records a snapshot for tracking; a null response only hides
        // the loading view; failure hides it and toasts the error description.
        aiLoadingView.showLoading();

        AddressAIReqProxyDTO proxyDTO = new AddressAIReqProxyDTO();
        proxyDTO.address = address;

        ThorCallback thorCallback = new ThorCallback<AddressAIRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, AddressAIRespProxyDTO addressAIRespProxyDTO) {
                // 将智能识别的结果填充到地址详情对象中
                fillAddressDetail(addressAIRespProxyDTO == null ? null : convertAiResponse(addressAIRespProxyDTO));
                // With no response there is nothing to snapshot, and analyzedAddress keeps
                // whatever an earlier recognition left.
                if (addressAIRespProxyDTO == null) {
                    return;
                }

                // 埋点：生成智能识别结果对象
                analyzedAddress = new UTAddress();
                // The snapshot is later compared with the saved form to detect user edits.
                copyAiResponse(analyzedAddress, addressAIRespProxyDTO);
            }

            @Override
            public void onFailure(ThorException e) {
                aiLoadingView.setVisibility(View.GONE);
                ToastManager.appDefaultToast(FillInAddressDialogActivity.this, e.getDescription());
            }
        };

        ThorService.getBuyThorServer().getAddressAI(proxyDTO, thorCallback);
    }

    /**
     * Builds a detail object from the recognition response and, as a side effect, replaces
     * mAddressDetail and mAddress, so a later save uses the recognized region and phone area code.
     */
    private AddressDetailRespProxyDTO convertAiResponse(AddressAIRespProxyDTO aiAddress) {
        AddressDetailRespProxyDTO respData = new AddressDetailRespProxyDTO();

        Address address = new Address();
        address.setProvince(aiAddress.province);
        address.provinceName = aiAddress.provinceVal;
        address.setCity(aiAddress.city);
        address.cityName = aiAddress.cityVal;
        address.setArea(aiAddress.area);
        address.areaName = aiAddress.areaVal;
        address.setTown(aiAddress.town);
        address.townName = aiAddress.townVal;
        address.municipality = aiAddress.municipality;
        address.street = aiAddress.street;
        // A region the user already chose is kept when the AI returned none.
        if (!isAddressValid(address) && isAddressValid(mAddress)) {
            // Example: a response with province, city and area all 0 and municipality 0 fails the
            // check; if mAddress has province above 0, every region field including municipality
            // comes from it, while the street stays the recognized one.
            address.province = mAddress.province;
            address.provinceName = mAddress.provinceName;
            address.city = mAddress.city;
            address.cityName = mAddress.cityName;
            address.area = mAddress.area;
            address.areaName = mAddress.areaName;
            address.town = mAddress.town;
            address.townName = mAddress.townName;
            address.municipality = mAddress.municipality;
        }

        respData.setAddress(address);
        respData.setName(aiAddress.name);
        respData.setPhone(aiAddress.phone);
        respData.setPhoneAreaCode(aiAddress.getPhoneAreaCode());
        respData.setPhoneAreaName(aiAddress.getPhoneAreaName());
        respData.setNoMatchMsg(aiAddress.getNoMatchMsg());
        // Coordinates are emptied so save falls back to tmpLon/tmpLat for a recognized address.
        respData.longitude = "";
        respData.latitude = "";

        // 同时覆盖原本的mAddressDetail对象
        mAddressDetail = respData;
        // 同时覆盖原本的mAddress对象
        mAddress = mAddressDetail.getAddress();

        return respData;
    }

    /**
     * Scans only the decor view's direct children, where loadMapUrl adds the web view, so later
     * opens reuse one instance; returns null when none is there.
     */
    private MapAddressWebView findMapWebView() {
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            if (contentView.getChildAt(i) instanceof MapAddressWebView) {
                return (MapAddressWebView) contentView.getChildAt(i);
            }
        }

        return null;
    }

    /*
    加载地图页面
     */
    private void loadMapUrl(String url) {
        // The web view is created and attached only on the first open; later opens just reload it.
        MapAddressWebView mapWebView = findMapWebView();
        if (mapWebView == null) {
            mapWebView = new MapAddressWebView(this);
            View decorView = null;
            if (getWindow() != null) {
                decorView = getWindow().getDecorView();
            }
            if (!(decorView instanceof ViewGroup)) {
                return;
            }
            ViewGroup parentView = (ViewGroup) decorView;
            // Reuses the layout params of the decor's first child so the web view covers the same
            // area; without params the default addView is used.
            ViewGroup.LayoutParams params = parentView.getChildAt(0).getLayoutParams();
            if (params != null) {
                parentView.addView(mapWebView, params);
            } else {
                parentView.addView(mapWebView);
            }
        }

        // Made visible on every load so it covers the form while the page is shown.
        mapWebView.setVisibility(View.VISIBLE);
        mapWebView.loadUrl(url);
    }

    /**
     * 将对象信息转换展示
     */
    private void fillAddressDetail(AddressDetailRespProxyDTO data) {
        // The loading view is hidden before the null check so even an empty result clears it.
        aiLoadingView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }

        // 收货人姓名
        if (!TextUtils.isEmpty(data.getName())) {
            nameEdit.setText(data.getName());
        }

        // 手机号码
        if (!TextUtils.isEmpty(data.getPhone())) {
            phoneEdit.setText(data.getPhone());
        }

        // 所属地区
        addressSet(data.getAddress());

        // 具体地址
        if (!TextUtils.isEmpty(data.getAddress().getStreet())) {
            addressDetailEdit.setText(data.getAddress().getStreet());
        }

        // Country code and name are taken only when non-null; after convertAiResponse
        // mAddressDetail is this same data, so setCountryInfo writes the values back into it and
        // updates the label.
        if (data.getPhoneAreaCode() != null) {
            mTransactionCountryInfo.countryCode = data.getPhoneAreaCode();
        }

        if (data.getPhoneAreaName() != null) {
            mTransactionCountryInfo.countryName = data.getPhoneAreaName();
        }

        /**
         * 如果国家信息不为空
         */
        if (null != mTransactionCountryInfo) {
            setCountryInfo(mTransactionCountryInfo);
        }

        // 提示未匹配信息
        if (!TextUtils.isEmpty(data.getNoMatchMsg())) {
            // Shown with the application context as a notice about text that could not be matched.
            ToastManager.appDefaultToast(Globals.getApplication(), data.getNoMatchMsg());
        }
    }


    /**
     * Mirrors the code and name into mAddressDetail and shows the code with a plus sign, e.g. "86"
     * becomes "+86"; info must not be null.
     */
    private void setCountryInfo(TransactionCountryInfo info) {
        if (mAddressDetail != null) {
            mAddressDetail.setPhoneAreaCode(info.countryCode);
            mAddressDetail.setPhoneAreaName(info.countryName);
        }
        countryCodeText.setText("+" + info.countryCode);
    }


    /**
     * 设置地址显示
     *
     * @param address
     */
    public void addressSet(Address address) {

        // An invalid region never clears shown text: the hint appears only when the label is
        // already empty.
        if (!isAddressValid(address)) {
            if (TextUtils.isEmpty(areaSelectText.getText().toString())) {
                areaSelectText.setHint(getString(R.string.lib_transaction_please_select));
                areaSelectText.setText("");
            }
            return;
        }
        String formatStr = formatAddress(address);
        // 所在地区
        if (!TextUtils.isEmpty(formatStr)) {
            // An empty formatted string also leaves the previous label unchanged.
            areaSelectText.setText(formatStr);
        }
    }

    /**
     * Joins the display value of each level whose id is above 0 and whose value is non-empty, with
     * no separator; province "A" and city "B" with area 0 give "AB".
     */
    private String formatAddress(Address address) {
        if (!isAddressValid(address)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (address.province > 0 && !TextUtils.isEmpty(address.getProvinceVal())) {
            stringBuilder.append(address.getProvinceVal());
        }
        if (address.city > 0 && !TextUtils.isEmpty(address.getCityVal())) {
            stringBuilder.append(address.getCityVal());
        }
        if (address.area > 0 && !TextUtils.isEmpty(address.getAreaVal())) {
            stringBuilder.append(address.getAreaVal());
        }
        if (address.town > 0 && !TextUtils.isEmpty(address.getTownVal())) {
            stringBuilder.append(address.getTownVal());
        }

        return stringBuilder.toString();
    }

    /**
     * Returns false for null. With municipality 2, an area id alone is enough, so only area above
     * 0 is valid; with any other municipality value that same address is invalid, since only
     * province or city count.
     */
    private boolean isAddressValid(Address address) {
        if (address == null) {
            return false;
        }
        boolean isAddressValid = false;

        if (address.municipality == 1) {
            if (address.province > 0 || address.city > 0) {//一二级
                isAddressValid = true;
            }
        } else if (address.municipality == 2) {
            if (address.province > 0 || address.city > 0 || address.area > 0) {//一二三级
                isAddressValid = true;
            }
        } else if (address.province > 0 || address.city > 0) {//一二级
            isAddressValid = true;
        }

        return isAddressValid;
    }

    /*
    输入内容校验
     */
    private Boolean validateInput() {
        // 校验收货人内容；姓名长度在20个字以内
        String name = nameEdit.getText().toString();
        // Checks run in order and stop at the first failure with a toast; the name must be 1 to 20
        // characters.
        if (TextUtils.isEmpty(name)) {
            TransactionUtil.showToast("请输入收货人姓名");
            return false;
        } else if (name.length() > 20) {
            TransactionUtil.showToast("收货人姓名过长");
            return false;
        }


        // 校验手机号；国内国际区分处理
        String phoneNo = phoneEdit.getText().toString();
        if (null == phoneNo || TextUtils.isEmpty(phoneNo)) {
            TransactionUtil.showToast("请输入手机号码");
            return false;
        } else {
            // For code "86" the number must start with 1 and have exactly 11 characters, so
            // "13800000000" passes and "2380000000" fails; other codes only cap the length at 20.
            if (mTransactionCountryInfo.countryCode.equals("86")) { // 国内地址
                if (!phoneNo.startsWith("1") || phoneNo.length() != 11) {
                    TransactionUtil.showToast("请输入正确的手机号码");
                    return false;
                }
            } else {
                if (phoneNo.length() > 20) {
                    TransactionUtil.showToast("输入的手机号码过长");
                    return false;
                }
            }
        }

        // 校验所在地区
        if (TextUtils.isEmpty(areaSelectText.getText())) {
            TransactionUtil.showToast("请输入所在地区");
            return false;
        }

        // 校验详细地址
        if (TextUtils.isEmpty(addressDetailEdit.getText().toString())) {
            TransactionUtil.showToast("请输入详细收货地址");
            return false;
        }

        return true;
    }


    /**
     * 保存地址 API
     */
    private void submitNewAddress() {
        // Validation failure re-enables the save button that onClick disabled.
        if (!validateInput()) {
            saveBtn.setEnabled(true); // 恢复点击状态
            return;
        }

        NewAddressReqProxyDTO reqData = new NewAddressReqProxyDTO();

        // 序列化内容
        reqData.setIsDefault(0);

        if (!TextUtils.isEmpty(nameEdit.getText())) {
            reqData.setBuyerName(nameEdit.getText().toString());
        }

        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            reqData.setBuyerPhone(phoneEdit.getText().toString());
        }

        // Region ids come from mAddress, which recognition, the selector or the map may have
        // replaced or updated.
        if (mAddress != null) {
            reqData.setBuyerProvince(mAddress.getProvince());
            reqData.setBuyerCity(mAddress.getCity());
            reqData.setBuyerArea(mAddress.getArea());
            reqData.setBuyerTown(mAddress.getTown());
        }

        if (!TextUtils.isEmpty(addressDetailEdit.getText())) {
            reqData.setBuyerStreet(addressDetailEdit.getText().toString());
        }

        if (mTransactionCountryInfo != null) {
            reqData.setPhoneAreaCode(mTransactionCountryInfo.countryCode);
        }

        // Coordinates sent are mAddressDetail's pair when both are set, else the map pair when
        // both are set, else empty strings; tmpLon set with tmpLat empty sends both empty.
        if (mAddressDetail != null
                && !TextUtils.isEmpty(mAddressDetail.longitude)
                && !TextUtils.isEmpty(mAddressDetail.latitude)) {
            reqData.setLongitude(mAddressDetail.longitude);
            reqData.setLatitude(mAddressDetail.latitude);
        } else if (!TextUtils.isEmpty(tmpLon) && !TextUtils.isEmpty(tmpLat)) {
            reqData.setLongitude(tmpLon);
            reqData.setLatitude(tmpLat);
        } else {
            reqData.setLongitude("");
            reqData.setLatitude("");
        }

        ThorCallback<NewAddressRespProxyDTO> thorCallback = new ThorCallback<NewAddressRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, NewAddressRespProxyDTO respProxyDTO) {
                onNewAddressResponse(thorStatus, respProxyDTO);
            }

            // Returns the launching intent with the new id added, as an empty string when the id
            // is null, so the extras it came with go back too.
            void onNewAddressResponse(ThorStatus thorStatus, NewAddressRespProxyDTO newAddressResp) {
                Intent intent = getIntent();
                intent.putExtra("NEW_ADDRESS_ID", newAddressResp.id != null ? String.valueOf(newAddressResp.id) : "");
                setResult(RESULT_OK, intent);
                finish();
            }


            @Override
            public void onFailure(ThorException e) {
                // Re-enables saving and shows the server description, or a default message when
                // that is empty.
                saveBtn.setEnabled(true);
                TransactionUtil.showToast(
                        TextUtils.isEmpty(e.getDescription()) ? "添加失败,请稍后重试" : e.getDescription());
            }
        };

        // The button stays disabled until one of the callbacks runs.
        ThorService.getBuyThorServer().newAddress(reqData, thorCallback);
    }


    /*
    生成智能识别结果对象
     */
    private void copyAiResponse(UTAddress utAddress, AddressAIRespProxyDTO aiAddress) {
        // Copies the same fields the save handler fills into finalAddress, so the comparison
        // covers matching fields.
        utAddress.name = aiAddress.name;
        utAddress.phone = aiAddress.phone;
        utAddress.provinceVal = aiAddress.provinceVal;
        utAddress.province = aiAddress.province;
        utAddress.cityVal = aiAddress.cityVal;
        utAddress.city = aiAddress.city;
        utAddress.areaVal = aiAddress.areaVal;
        utAddress.area = aiAddress.area;
        utAddress.street = aiAddress.street;
    }

    /*
    埋点：检查智能识别结果是否有改动
     */
    private void trackAddressCorrection(UTAddress analyzeAddress, UTAddress finalAddress, String input) {
        // A JSONException is only printed, and the event is still sent with whatever arguments
        // were added before it.
        JSONObject args = new JSONObject();

        try {
            args.put("analyzeAddress", new JSONObject(analyzeAddress.forMap()));
            args.put("finalAddress", new JSONObject(finalAddress.forMap()));
            args.put("input", input);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with a fixed event id, together with both address maps and the raw input.
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(7100)
                .setArgs(args)
                .build());
    }


    @Override
    public void finish() {
        // Every close path, including the result return after saving, passes through ActivityStore
        // before the normal finish.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in the constructor so no route reaches a destroyed activity.
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each way of starting another activity reports it to ActivityStore; these two overrides
        // report after the framework call.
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
        // This one reports before calling the framework, unlike the other two overrides.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
