/*
 * Runs the screen where a buyer creates or edits a delivery address: receiver name, phone with
 * country calling code, region, street detail, optional map coordinates and a default flag.
 * onCreate binds the views and looks for an address id. With an id it enters edit mode and fetches
 * the saved detail; without one it starts an empty form. The region picker, country picker and map
 * page report back through WDMessager subscriptions, which write into the shared mAddressDetail
 * and mTransactionCountryInfo. Free text can also be sent to an AI recognition call whose
 * converted result replaces mAddressDetail. Saving validates the form, sends an update or create
 * request, and finishes with a result for the caller.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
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
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.BuyerRecommendHelper;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressAIReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressAIRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressJs;
import com.jalnelix.transaction.vap.buy.model.DeleteAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoResp;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.UTAddress;
import com.jalnelix.transaction.vap.buy.model.UpdateAddressReqProxyDTO;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.MapAddressWebView;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址编辑页
 */
public class AddressEditActivityV1 extends DefaultActivity implements View.OnClickListener {
    private static final String TAG = "AddressEditActivityV1";
    /**
     * Upper bound on the trimmed AI input, checked before any request is made: 200 characters is
     * sent, 201 only shows a toast.
     */
    private static final int MAX_ADDRESS_INPUT_LENGTH = 200;

    // UI 控件
    private VIcon backIcon;
    private TextView titleText;
    private TextView cancelText;
    public ContentBoldEditTextView nameEdit;
    private TextView countryCodeText;
    private ContentBoldEditTextView phoneEdit;
    private ImageView phoneClearImg;
    private TextView areaSelectText;
    private TextView locationText;
    private ContentBoldEditTextView addressDetailEdit;
    private TransactionLoadingView aiLoadingView;
    private EditText aiEdit;
    private TextView aiTxtBtn;
    private TextView aiTxtClear;
    private TextView saveBtn;
    private ToggleButton defaultSelect;
    private VIcon noticeIcon;

    // 入参及页面状态
    private String addressId;
    /**
     * True when an address id was found at start-up. It picks the update or create request, the
     * page title, whether the delete text is shown, and which click event the AI button logs.
     */
    private boolean editMode;
    /**
     * Read from the "from_order" extra; it only changes the save button label.
     */
    private boolean fromOrder;
    /**
     * The last trimmed text sent for recognition, kept so the correction event on save can carry
     * the raw input.
     */
    private String aiText;
    // 收货人推荐弹层
    private ListPopupWindow popupWindow;

    // 当前的地址详情
    public AddressDetailRespProxyDTO mAddressDetail;
    // 国家信息
    public TransactionCountryInfo mTransactionCountryInfo;
    /**
     * Snapshot of the raw AI result, set only after a non-null recognition response. On save it is
     * compared with the final form to detect user corrections; a null response leaves the earlier
     * snapshot in place.
     */
    private UTAddress analyzedAddress;

    /**
     * Both DTOs exist before onCreate, so the subscribed message handlers and initIntentData can
     * write into them from the very first call.
     */
    public AddressEditActivityV1() {
        try {
            mAddressDetail = new AddressDetailRespProxyDTO();
            mTransactionCountryInfo = new TransactionCountryInfo();
        } finally {
            // Registration sits in finally so it happens even if a DTO constructor throws;
            // onDestroy undoes it.
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come first because every later step reads the view fields.
        // loadAddressFromIntent runs last, so in new mode a region passed by the caller lands on
        // the detail that is already in place.
        super.onCreate(savedInstanceState);
        initViews();
        initIntentData();
        setupAiTextWatcher();
        bindListeners();
        loadAddressFromIntent();
    }


    /**
     * 统一点击事件分发
     */
    @Override
    public void onClick(View v) {
        // All clicks registered in bindListeners and refreshForm come through this one dispatcher,
        // keyed on the view id.
        int id = v.getId();
        if (id == R.id.back_icon) {
            // 返回：直接 finish
            finish();
        } else if (id == R.id.cancel_tv) {
            // 删除地址 (编辑模式)
            confirmDelete();
        } else if (id == R.id.area_select_tv) {
            // 选择地区
            Intent intent = new Intent(AddressEditActivityV1.this, AddressSelDialogActivity.class);
            // The current region is passed only when one exists, so the picker gets no "address"
            // extra for a blank form. This method does not read the chosen region; addressChange
            // handles it through the "address_change" message.
            if (mAddressDetail != null && mAddressDetail.getAddress() != null) {
                intent.putExtra("address", mAddressDetail.getAddress());
            }
            startActivity(intent);
        } else if (id == R.id.country_code) {
            // 选择国家区号
            startActivity(new Intent(this, CountrySelActivity.class));
        } else if (id == R.id.phone_clear_img) {
            // 清空手机号
            phoneEdit.setText("");
            // Clearing the text already fires the phone TextWatcher. This call also fetches phone
            // suggestions anchored to the phone field.
            showPhoneRecommend(phoneEdit);
        } else if (id == R.id.ai_txt_clear) {
            // 清空 AI 文本
            aiEdit.setText("");
            // Disabling here matches what the AI TextWatcher does for empty text.
            aiTxtBtn.setEnabled(false);
            WDUT.commitClickEvent("clean_content");
        } else if (id == R.id.ai_txt_btn) {
            // 识别地址
            aiText = aiEdit.getText().toString().trim();
            // Length is measured after trimming, so surrounding spaces do not count toward the
            // limit.
            if (aiText.length() > MAX_ADDRESS_INPUT_LENGTH) {
                TransactionUtil.showToast("输入的信息过长，最多输入200字");
                return;
            }
            // Text that is empty or only whitespace returns before the keyboard is hidden, so
            // nothing visible changes.
            if (!TextUtils.isEmpty(aiText)) {
                recognizeAddress(aiText);
                // The same button logs a different event name in edit mode and in new mode.
                if (editMode) {
                    WDUT.commitClickEvent("identification");
                } else {
                    WDUT.commitClickEvent("auto_recognize");
                }
            } else {
                return;
            }
            //隐藏输入框
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only after a recognition request has actually been sent.
            imm.hideSoftInputFromWindow(aiEdit.getWindowToken(),
                    0);
        } else if (id == R.id.tv_location) {
            chooseLocation();
        } else if (id == R.id.save_btn) {
            // ClickUtils throttles repeated taps so a double tap cannot send two save requests.
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Correction tracking runs only after an AI recognition. The final address is
            // assembled from the current form and region fields, and sameWith decides whether it
            // differs from what the AI returned.
            if (analyzedAddress != null) {
                UTAddress finalAddress = new UTAddress();
                finalAddress.name = nameEdit.getText().toString();
                finalAddress.phone = phoneEdit.getText().toString();

                // The region comes from mAddressDetail, which the region picker, the map page or
                // the AI result may have replaced since the form was loaded.
                Address address = mAddressDetail.getAddress();
                if (address != null) {
                    finalAddress.provinceVal = address.provinceName;
                    finalAddress.province = address.province;
                    finalAddress.cityVal = address.cityName;
                    finalAddress.city = address.city;
                    finalAddress.areaVal = address.areaName;
                    finalAddress.area = address.area;
                }
                finalAddress.street = addressDetailEdit.getText().toString();
                if (!analyzedAddress.sameWith(finalAddress)) {
                    trackAddressCorrection(analyzedAddress, finalAddress, aiText);
                }
            }

            // 保存并提交
            saveBtn.setEnabled(false);
            submitAddress();
            // Runs even when validation fails, because submitAddress returns early without
            // affecting this line.
            WDUT.commitClickEvent("save_address");
        }
    }

    /**
     * Opens the map page whether location permission is granted or denied; permission only decides
     * whether the system prompt appears first.
     */
    private void chooseLocation() {
        GpsManager gpsMgr = new GpsManager(this, null);
        if (gpsMgr.checkLocationPermission(false)) {
            openMap();
        } else {
            GpsManager.IRequestPermissionListener listener = new GpsManager.IRequestPermissionListener() {
                @Override
                public void onGranted() {
                    openMap();
                }

                @Override
                public void onDenied() {
                    openMap();
                }
            };
            GpsManager gpsManager = new GpsManager(this, null);
            GpsManager.requestLocationPermission(listener, this);
        }
    }

    /**
     * Builds the map page URL from the remote config key "newDeliveryMapUrl". Stored coordinates
     * are appended as query parameters, and addressStr is added only when both coordinates are
     * empty. For example, longitude "120.1" with an empty latitude adds only longitude and no
     * addressStr. An empty config value shows nothing.
     */
    private void openMap() {
        String urlH5 = ConfigAgent.getConfigParams("newDeliveryMapUrl");
        if (!TextUtils.isEmpty(urlH5)) {
            Uri.Builder builder = Uri.parse(urlH5).buildUpon();
            if (mAddressDetail != null && !TextUtils.isEmpty(mAddressDetail.longitude)) {
                builder.appendQueryParameter("longitude", mAddressDetail.longitude);
            }

            if (mAddressDetail != null && !TextUtils.isEmpty(mAddressDetail.latitude)) {
                builder.appendQueryParameter("latitude", mAddressDetail.latitude);
            }

            // The text form of the address is sent only when there is no coordinate at all.
            if (mAddressDetail != null && TextUtils.isEmpty(mAddressDetail.longitude) && TextUtils.isEmpty(mAddressDetail.latitude)) {
                if (!TextUtils.isEmpty(mAddressDetail.getAddressStr())) {
                    builder.appendQueryParameter("addressStr", mAddressDetail.getAddressStr());
                }
            }

            showMapWebView(builder.toString());
        }
        // Logged even when no map URL is configured and nothing opens.
        WDUT.commitClickEvent("selectLocation");
    }

    /**
     * Asks for confirmation, then deletes the address identified by addressId on the server. On
     * failure a toast shows the server description, or a string resource when the description is
     * empty, and the screen stays open.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认删除收货地址?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteAddressReqProxyDTO req = new DeleteAddressReqProxyDTO();
                        req.setBuyerAddressId(addressId);

                        ThorCallback callback = new ThorCallback<Boolean>() {
                            @Override
                            public void onSuccess(ThorStatus status, Boolean obj) {
                                handleDeleteResult(status, obj);
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                String msg = TextUtils.isEmpty(e.getDescription())
                                        ? getResources().getString(R.string.lib_transaction_address_del_failed)
                                        : e.getDescription();
                                TransactionUtil.showToast(msg);
                            }

                            private void handleDeleteResult(ThorStatus status, Boolean result) {
                                // When the caller flagged the address as chosen via "is_chosen",
                                // the launch intent is returned with RESULT_OK and addressId is
                                // emptied. finish runs on every onSuccess, whatever the Boolean
                                // value.
                                if (getIntent().getBooleanExtra("is_chosen", false)) {
                                    addressId = "";
                                    setResult(RESULT_OK, getIntent());
                                }
                                finish();
                            }
                        };
                        ThorService.getBuyThorServer().deleteAddress(req, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; no request is made.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Receives the region chosen in the picker. It replaces the detail's address, refreshes the
     * region label and clears the coordinates, so a map point picked for the previous region is
     * not submitted with the new one.
     */
    @WDSubscribe(route = "address_change")
    private void addressChange(WDMessage message) {
        mAddressDetail.setAddress((Address) message.getExtra("address"));
        addressSet((Address) message.getExtra("address"));
        clearCoordinates();
    }

    /**
     * Replaces the whole country info object; showCountryCode then also copies the code and name
     * into mAddressDetail.
     */
    @WDSubscribe(route = "country_change")
    private void countryChange(WDMessage message) {
        mTransactionCountryInfo = (TransactionCountryInfo) message.getExtra("country");
        showCountryCode(mTransactionCountryInfo);
    }


    /**
     * Handles "event_update_address", whose value is an AddressJs from the map page. It copies
     * each region, town, street and house number field into the current Address, creating one when
     * the detail has none, then refreshes the region label, street and coordinates.
     */
    @WDSubscribe(route = "event_update_address")
    public void onRefreshCart(WDMessage wdMessage) {
        AddressJs addressJs = (AddressJs) wdMessage.getValue();
        Address address = mAddressDetail.getAddress();
        if (address == null) {
            address = new Address();
            mAddressDetail.setAddress(address);
        }
        address.province = addressJs.province;
        address.provinceName = addressJs.provinceName;
        address.city = addressJs.city;
        address.cityName = addressJs.cityName;
        address.area = addressJs.area;
        address.areaName = addressJs.areaName;
        address.town = addressJs.town;
        address.townName = addressJs.townName;
        address.street = addressJs.street;
        address.municipality = addressJs.municipality;
        // The street is assigned both as a field and through setStreet, and the house number only
        // through its setter.
        address.setHouseNum(addressJs.house_num);
        address.setStreet(addressJs.street);
        addressSet(address);
        // An empty street from the map keeps whatever the user already typed.
        if (!TextUtils.isEmpty(address.getStreet())) {
            addressDetailEdit.setText(address.getStreet());
        }
        if (mAddressDetail != null) {
            // The coordinates are written after the street text because that setText fires the
            // street TextWatcher, which clears them. Reversing the order would drop the map's
            // point.
            mAddressDetail.longitude = addressJs.longitude;
            mAddressDetail.latitude = addressJs.latitude;
        }
    }

    /**
     * 初始化View（findViewById、设置默认显示）
     */
    private void initViews() {
        // Inflates the layout and caches every view. It must run before anything that touches
        // these fields.
        setContentView(R.layout.lib_transaction_activity_address_edit_v1);

        backIcon = findViewById(R.id.back_icon);
        backIcon.setIconData("&#xe72e;");

        titleText = findViewById(R.id.title_tv);
        cancelText = findViewById(R.id.cancel_tv);

        nameEdit = findViewById(R.id.address_name_edit);
        countryCodeText = findViewById(R.id.country_code);
        phoneEdit = findViewById(R.id.phone_num_edit);
        phoneClearImg = findViewById(R.id.phone_clear_img);
        areaSelectText = findViewById(R.id.area_select_tv);
        locationText = findViewById(R.id.tv_location);
        addressDetailEdit = findViewById(R.id.address_detail_edit);
        aiLoadingView = findViewById(R.id.ai_loadingView);
        aiEdit = findViewById(R.id.ai_edit);
        aiTxtBtn = findViewById(R.id.ai_txt_btn);
        aiTxtClear = findViewById(R.id.ai_txt_clear);
        saveBtn = findViewById(R.id.save_btn);
        defaultSelect = findViewById(R.id.default_select);
        noticeIcon = findViewById(R.id.iv_notice);
        noticeIcon.setIconData("&#xe768;");
        noticeIcon.setColor(Color.parseColor("#E59E45"));
    }

    /**
     * 给 AI 识别输入框添加文本变化监听
     */
    private void setupAiTextWatcher() {
        // Keeps the AI button enabled only while the trimmed text is non-empty, so input made only
        // of spaces leaves it disabled.
        aiEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable eidtable) {
                String input = eidtable.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    aiTxtBtn.setEnabled(false);
                } else {
                    aiTxtBtn.setEnabled(true);
                }
            }
        });
    }


    /**
     * 绑定所有需要的点击事件
     */
    private void bindListeners() {
        // Every click goes to onClick. The watchers below drive the suggestion popups and the
        // coordinate reset.
        backIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // 选择国家
        countryCodeText.setOnClickListener(this);
        // AI 识别
        aiTxtBtn.setOnClickListener(this);
        // 清空 AI 输入
        aiTxtClear.setOnClickListener(this);
        areaSelectText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        // 清空手机号
        phoneClearImg.setOnClickListener(this);
        // 保存地址
        saveBtn.setOnClickListener(this);

        //手机输入框变化，判断是否显示清除文本按钮
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClearImg.setVisibility(View.GONE);
                } else {
                    phoneClearImg.setVisibility(View.VISIBLE);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Suggestions appear only when the field has just been emptied; typing digits
                // never opens a popup.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())
                            && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhoneRecommend(phoneEdit);
                    } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        popupWindow = showPhoneRecommend(phoneEdit);
                    }
                }
            }
        });

        // Gaining focus makes the same choice as emptying the field. A phone that already has text
        // opens nothing.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())
                            && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhoneRecommend(phoneEdit);
                    } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        popupWindow = showPhoneRecommend(phoneEdit);
                    }
                }
            }
        });

        //收货人姓名输入框变化，判断是否弹出推荐
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())
                            && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhoneRecommend(nameEdit);
                    } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameRecommend(nameEdit);
                    }
                }

            }
        });

        // Focus on the name field follows the same rule as the name watcher.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())
                            && TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameAndPhoneRecommend(nameEdit);
                    } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                        popupWindow = showNameRecommend(nameEdit);
                    }
                }

            }
        });

        // Any change to the street, including setText calls from AI results, refreshForm and the
        // map message, wipes the stored coordinates.
        addressDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearCoordinates();
            }
        });

    }

    /**
     * Logs the suggestion event, closes any open popup and fetches suggestions through a callback.
     * The callback itself stores the new popup in popupWindow; the value returned is whatever
     * holder[0] holds when fetchRecommendInfo returns. A null response, or one without phones,
     * shows nothing.
     */
    private ListPopupWindow showPhoneRecommend(View anchor) {
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setEventId(2201);
        builder.setArg1("selectAddressInfo");
        WDUT.trackEvent(builder.build());

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // A one-element array lets the click listener, which is built before the popup exists,
        // reach the popup created later. An anonymous class can only capture effectively final
        // locals.
        final ListPopupWindow[] holder = new ListPopupWindow[1];
        BuyerRecommendHelper.fetchRecommendInfo(AddressEditActivityV1.this, new BuyerRecommendHelper.RecommendInfoCallback() {
            @Override
            public void onRecommendInfo(final GetBuyerRecommendInfoResp resp) {
                if (resp != null && resp.phones != null) {
                    BuyerRecommendHelper.ItemClickCallback itemListener = new BuyerRecommendHelper.ItemClickCallback() {

                        @Override
                        public void onClick(int dataIndex) {
                            // The list shown is resp.phones itself, so dataIndex picks the same
                            // entry the user tapped.
                            phoneEdit.setText(resp.phones.get(dataIndex));
                            phoneEdit.clearFocus();
                            if (holder[0] != null) {
                                holder[0].dismiss();
                            }
                            WDUT.commitClickEvent("selectAddressInfo");
                        }
                    };
                    // Checked again because another popup may have opened while the suggestions
                    // were loading.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    holder[0] = BuyerRecommendHelper.showTipPopup(anchor, AddressEditActivityV1.this, resp.phones, itemListener, null);
                    popupWindow = holder[0];
                }
            }
        });
        return holder[0];
    }

    /**
     * Same flow as showPhoneRecommend but for names. Names longer than five characters are
     * shortened for display, so "ABCDEFG" shows as "ABCDE...". A tap fills the full name from
     * resp.names at the same index, which works because the display list keeps the order and size
     * of resp.names.
     */
    private ListPopupWindow showNameRecommend(View anchor) {
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setEventId(2201);
        builder.setArg1("selectAddressInfo");
        WDUT.trackEvent(builder.build());

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        final ListPopupWindow[] holder = new ListPopupWindow[1];
        BuyerRecommendHelper.fetchRecommendInfo(AddressEditActivityV1.this, new BuyerRecommendHelper.RecommendInfoCallback() {
            @Override
            public void onRecommendInfo(final GetBuyerRecommendInfoResp resp) {
                if (resp != null && resp.names != null) {
                    BuyerRecommendHelper.ItemClickCallback itemListener = new BuyerRecommendHelper.ItemClickCallback() {

                        @Override
                        public void onClick(int dataIndex) {
                            nameEdit.setText(resp.names.get(dataIndex));
                            nameEdit.clearFocus();
                            if (holder[0] != null) {
                                holder[0].dismiss();
                            }
                            WDUT.commitClickEvent("selectAddressInfo");
                        }
                    };
                    //收货人名字长度太长，显示...
                    List<String> names = new ArrayList<>();
                    // Builds a display list with one entry per name, keeping the indexes aligned
                    // with resp.names.
                    for (int i = 0; i < resp.names.size(); i++) {
                        if (resp.names.get(i).length() > 5) {
                            names.add(resp.names.get(i).substring(0, 5) + "...");
                        } else {
                            names.add(resp.names.get(i));
                        }
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    holder[0] = BuyerRecommendHelper.showTipPopup(anchor, AddressEditActivityV1.this, names, itemListener, null);
                    popupWindow = holder[0];
                }
            }
        });
        return holder[0];
    }

    /**
     * Needs both the name and phone lists. Each row reads "name phone", using the shortened name,
     * and the rows stop at the shorter list: three names with two phones give two rows. A tap
     * fills both fields from the same index.
     */
    private ListPopupWindow showNameAndPhoneRecommend(View anchor) {
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setEventId(2201);
        builder.setArg1("selectAddressInfo");
        WDUT.trackEvent(builder.build());

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        final ListPopupWindow[] holder = new ListPopupWindow[1];
        BuyerRecommendHelper.fetchRecommendInfo(AddressEditActivityV1.this, new BuyerRecommendHelper.RecommendInfoCallback() {
            @Override
            public void onRecommendInfo(final GetBuyerRecommendInfoResp resp) {
                if (resp != null && resp.phones != null && resp.names != null) {
                    BuyerRecommendHelper.ItemClickCallback itemListener = new BuyerRecommendHelper.ItemClickCallback() {

                        @Override
                        public void onClick(int dataIndex) {
                            nameEdit.setText(resp.names.get(dataIndex));
                            phoneEdit.setText(resp.phones.get(dataIndex));
                            nameEdit.clearFocus();
                            phoneEdit.clearFocus();
                            if (holder[0] != null) {
                                holder[0].dismiss();
                            }
                            WDUT.commitClickEvent("selectAddressInfo");
                        }
                    };
                    //收货人名字长度太长，显示...
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < resp.names.size(); i++) {
                        if (resp.names.get(i).length() > 5) {
                            names.add(resp.names.get(i).substring(0, 5) + "...");
                        } else {
                            names.add(resp.names.get(i));
                        }
                    }
                    List<String> namePhons = new ArrayList<>();
                    // The bound on both sizes keeps the phone lookup inside resp.phones when the
                    // lists differ in length.
                    for (int i = 0; i < names.size() && i < resp.phones.size(); i++) {
                        namePhons.add(names.get(i) + " " + resp.phones.get(i));
                    }
                    // Skips showing the popup when the response arrives while the activity is
                    // finishing.
                    if (!isFinishing()) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        holder[0] = BuyerRecommendHelper.showTipPopup(anchor, AddressEditActivityV1.this, namePhons, itemListener, null);
                        popupWindow = holder[0];
                    }

                }
            }
        });
        return holder[0];
    }

    /**
     * 初始化所有入参（addressId、fromOrder 等），并决定编辑模式还是新建模式
     */
    private void initIntentData() {
        // The id is taken from mParams first and from the "id" intent extra only when mParams has
        // none.
        if (mParams.containsKey("id")) {
            addressId = mParams.get("id");
        }
        // 国家号默认为 86/中国
        mTransactionCountryInfo.countryCode = "86";
        mTransactionCountryInfo.countryName = "中国";


        if (TextUtils.isEmpty(addressId)) {
            addressId = getIntent().getStringExtra("id");
        }

        fromOrder = getIntent().getBooleanExtra("from_order", false);
        if (fromOrder) {
            saveBtn.setText("保存并使用");

        } else {
            saveBtn.setText("保存");
        }
        showCountryCode(mTransactionCountryInfo);
        // A non-empty id means edit mode: the loading view stays up until loadAddressDetail
        // answers. Otherwise the form is set up right away for a new address.
        if (!TextUtils.isEmpty(addressId)) {
            // 编辑模式
            aiLoadingView.showLoading();
            editMode = true;
            loadAddressDetail();
        } else {
            // 新建模式
            aiLoadingView.setVisibility(View.GONE);
            editMode = false;
            refreshForm();
        }
    }

    // ========================== 3. 填充表单（refreshForm） ==========================

    /**
     * 根据 editMode 设置标题、按钮，编辑模式下用 mAddressDetail 填充表单字段。
     */
    private void refreshForm() {
        // In edit mode this fills the fields from mAddressDetail, shows the delete text and tags
        // the page with addressTag "1". New mode only sets the title, hides the delete text and
        // tags "0". It runs with editMode already decided by initIntentData.
        if (editMode) {
            // 编辑模式
            titleText.setText("编辑收货地址");
            nameEdit.setText(mAddressDetail.getName());
            phoneEdit.setText(mAddressDetail.getPhone());
            Address address = mAddressDetail.getAddress();
            addressSet(address);
            // The street field is filled only when the saved street is non-empty.
            if (!TextUtils.isEmpty(address.getStreet())) {
                addressDetailEdit.setText(address.getStreet());
            }
            // Only the value 1 checks the default toggle; any other value leaves it unchecked.
            if (mAddressDetail.getIsDefault() == 1) {
                defaultSelect.setChecked(true);
            } else {
                defaultSelect.setChecked(false);
            }
            if (mTransactionCountryInfo != null) {
                showCountryCode(mTransactionCountryInfo);
            }
            cancelText.setVisibility(View.VISIBLE);

            Map<String,String> customDimen = new HashMap<String,String>(1);
            customDimen.put("addressTag", "1");
            WDUT.appendPageProperty(this, customDimen);
        } else {
            // 新建模式
            titleText.setText("添加收货地址");
            cancelText.setVisibility(View.INVISIBLE);
            Map<String,String> customDimen = new HashMap<String,String>(1);
            customDimen.put("addressTag", "0");
            WDUT.appendPageProperty(this, customDimen);
        }
        // 保存按钮点击
        saveBtn.setOnClickListener(this);
    }

    // ========================== 4. 网络请求：加载地址详情（loadAddressDetail） ==========================

    /**
     * 通过 addressId，向后台拉取地址详情，并调用 applyAddressDetail 更新 UI。
     */
    private void loadAddressDetail() {
        AddressDetailReqProxyDTO req = new AddressDetailReqProxyDTO();
        req.setBuyerAddressId(addressId);

        ThorCallback callback = new ThorCallback<AddressDetailRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, AddressDetailRespProxyDTO obj) {
                handleDetailResult(status, obj);
            }

            @Override
            public void onFailure(ThorException e) {
                // 加载失败：展示失败状态
                aiLoadingView.showDefaultError();
            }

            private void handleDetailResult(ThorStatus status, AddressDetailRespProxyDTO result) {
                // A null result returns early inside applyAddressDetail, so the loading view stays
                // shown.
                applyAddressDetail(result);
            }
        };

        ThorService.getBuyThorServer().getAddressDetail(req, callback);
    }

    // ========================== 5. 应用地址详情到表单（applyAddressDetail） ==========================

    /**
     * 将接口返回的地址详情填充到表单字段中，然后调用 refreshForm() 刷新界面。
     *
     * @param addressDetail 地址详情对象
     */
    private void applyAddressDetail(AddressDetailRespProxyDTO addressDetail) {
        // Swaps in the server detail as the new mAddressDetail, sets the country info from its
        // area code and name, and redraws the form.
        if (addressDetail == null) return;
        aiLoadingView.setVisibility(View.GONE);
        mAddressDetail = addressDetail;
        if (addressDetail.getPhoneAreaCode() != null) {
            mTransactionCountryInfo.countryCode = addressDetail.getPhoneAreaCode();
        }
        if (addressDetail.getPhoneAreaName() != null) {
            mTransactionCountryInfo.countryName = addressDetail.getPhoneAreaName();
        }
        // Missing values fall back to the defaults: area code "852" with a null name gives code
        // "852" and name "中国".
        mTransactionCountryInfo.countryCode = addressDetail.getPhoneAreaCode() == null ? "86" : addressDetail.getPhoneAreaCode();
        mTransactionCountryInfo.countryName = addressDetail.getPhoneAreaName() == null ? "中国" : addressDetail.getPhoneAreaName();
        // refreshForm takes its edit branch here because editMode was set before the request was
        // sent.
        refreshForm();
    }

    // ========================== 6. 网络请求：AI 识别地址（recognizeAddress） ==========================

    /**
     * 向后台发送 AI 识别地址的请求。
     *
     * @param text 用户在 aiEdit 里输入的文本
     */
    private void recognizeAddress(String text) {
        // The loading view covers the form until either callback runs; a failure hides it and
        // shows the server's description.
        aiLoadingView.showLoading();
        AddressAIReqProxyDTO req = new AddressAIReqProxyDTO();
        req.address = text;

        ThorCallback callback = new ThorCallback<AddressAIRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, AddressAIRespProxyDTO obj) {
                handleAiResult(status, obj);
            }

            @Override
            public void onFailure(ThorException e) {
                aiLoadingView.setVisibility(View.GONE);
                ToastManager.appDefaultToast(AddressEditActivityV1.this, e.getDescription());
            }

            private void handleAiResult(ThorStatus status, AddressAIRespProxyDTO result) {
                // convertAiResponse replaces mAddressDetail before the form is filled. A null
                // result only hides the loading view.
                applyDetailToForm(result == null ? null : convertAiResponse(result));
                if (result == null) {
                    return;
                }
                analyzedAddress = new UTAddress();
                // The snapshot takes the raw AI fields, not a region carried over from the
                // previous detail, so the comparison on save is against what the AI itself
                // returned.
                fillUtAddress(analyzedAddress, result);
            }
        };

        ThorService.getBuyThorServer().getAddressAI(req, callback);
    }

    /**
     * 将 AI 接口返回的 AddressAIRespProxyDTO 转换为 AddressDetailRespProxyDTO，
     * 并作为当前的地址详情保存。
     *
     * @param aiResp AI 接口返回对象
     * @return 转换后的 AddressDetailRespProxyDTO
     */
    private AddressDetailRespProxyDTO convertAiResponse(AddressAIRespProxyDTO aiResp) {
        // The converted result becomes the new mAddressDetail. Coordinates and any other fields
        // from the previous detail are dropped, except a region kept when the AI returned none.
        // The coordinates are set to "" because recognized text carries none.
        AddressDetailRespProxyDTO detail = new AddressDetailRespProxyDTO();

        // 构造 Address 对象，并将 AI 返回的省市区街道等字段设置进去
        Address address = new Address();
        address.setProvince(aiResp.province);
        address.provinceName = aiResp.provinceVal;
        address.setCity(aiResp.city);
        address.cityName = aiResp.cityVal;
        address.setArea(aiResp.area);
        address.areaName = aiResp.areaVal;
        address.setTown(aiResp.town);
        address.townName = aiResp.townVal;
        address.municipality = aiResp.municipality;
        address.street = aiResp.street;
        Address previous = mAddressDetail == null ? null : mAddressDetail.getAddress();
        // The previous region survives only when the AI returned no usable one. For example, AI
        // ids of province 0 and city 0 with municipality 0 fail hasValidRegion; if the previous
        // address had province 5, every region field including municipality is copied over, while
        // the street still comes from the AI.
        if (!hasValidRegion(address) && hasValidRegion(previous)) {
            address.province = previous.province;
            address.provinceName = previous.provinceName;
            address.city = previous.city;
            address.cityName = previous.cityName;
            address.area = previous.area;
            address.areaName = previous.areaName;
            address.town = previous.town;
            address.townName = previous.townName;
            address.municipality = previous.municipality;
        }
        detail.setAddress(address);

        // 设置姓名和手机号
        detail.setName(aiResp.name);
        detail.setPhone(aiResp.phone);

        // 区号及提示文案一并保存
        detail.setPhoneAreaCode(aiResp.getPhoneAreaCode());
        detail.setPhoneAreaName(aiResp.getPhoneAreaName());
        // The no-match message is kept so applyDetailToForm can show it as a toast.
        detail.setNoMatchMsg(aiResp.getNoMatchMsg());
        detail.longitude = "";
        detail.latitude = "";
        mAddressDetail = detail;
        return detail;
    }

    /**
     * 将 AI 返回的 AddressDetailRespProxyDTO 填充到界面表单，并展示提示。
     *
     * @param detail AI 返回并转换后的 AddressDetailRespProxyDTO
     */
    private void applyDetailToForm(AddressDetailRespProxyDTO detail) {
        // The loading view is hidden before the null check, so a null result still ends the
        // loading state.
        aiLoadingView.setVisibility(View.GONE);
        if (detail == null) return;

        if (!TextUtils.isEmpty(detail.getName())) {
            nameEdit.setText(detail.getName());
        }
        if (!TextUtils.isEmpty(detail.getPhone())) {
            phoneEdit.setText(detail.getPhone());
        }
        // With no valid region, addressSet leaves an existing label untouched and shows the hint
        // only when the label is empty.
        addressSet(detail.getAddress());
        clearCoordinates();

        // getAddress cannot be null here because convertAiResponse always attaches an Address.
        if (!TextUtils.isEmpty(detail.getAddress().getStreet())) {
            addressDetailEdit.setText(detail.getAddress().getStreet());
        }
        // Unlike applyAddressDetail, a null area code or name keeps the current value instead of
        // falling back to "86".
        if (detail.getPhoneAreaCode() != null) {
            mTransactionCountryInfo.countryCode = detail.getPhoneAreaCode();
        }
        if (detail.getPhoneAreaName() != null) {
            mTransactionCountryInfo.countryName = detail.getPhoneAreaName();
        }
        if (mTransactionCountryInfo != null) {
            showCountryCode(mTransactionCountryInfo);
        }
        if (!TextUtils.isEmpty(detail.getNoMatchMsg())) {
            // The application context is used for this toast.
            ToastManager.appDefaultToast(Globals.getApplication(), detail.getNoMatchMsg());
        }
    }

    /**
     * 更新国家区号显示
     */
    private void showCountryCode(TransactionCountryInfo info) {
        // Also writes the code and name into mAddressDetail so the current detail matches the
        // label; code "1" shows as "+1".
        if (mAddressDetail != null) {
            mAddressDetail.setPhoneAreaCode(info.countryCode);
            mAddressDetail.setPhoneAreaName(info.countryName);
        }
        countryCodeText.setText("+" + info.countryCode);
    }

    /**
     * 将 Address 设置到所在地区 UI
     */
    public void addressSet(Address address) {
        // With no valid region, an existing label is kept and the hint is shown only when the
        // label is empty. With a valid region the formatted text replaces the label, unless
        // formatting yields nothing.
        if (!hasValidRegion(address)) {
            if (TextUtils.isEmpty(areaSelectText.getText().toString())) {
                areaSelectText.setHint(getString(R.string.lib_transaction_please_select));
                areaSelectText.setText("");
            }
        } else {
            String text = formatAddress(address);
            if (!TextUtils.isEmpty(text)) {
                areaSelectText.setText(text);
            }
        }
    }

    /**
     * 清除经纬度信息
     */
    private void clearCoordinates() {
        // Empty strings, not null, mark missing coordinates; the submit code and openMap test them
        // with TextUtils.isEmpty.
        if (mAddressDetail != null) {
            mAddressDetail.latitude = "";
            mAddressDetail.longitude = "";
        }
    }

    /**
     * 拼接省市区街道等地址字符串
     */
    private String formatAddress(Address address) {
        // Joins the names with no separator, each only when its id is above zero and its name is
        // non-empty. Province 5 "A", city 7 "B", area 0 gives "AB".
        if (!hasValidRegion(address)) return "";
        StringBuilder sb = new StringBuilder();
        if (address.province > 0 && !TextUtils.isEmpty(address.getProvinceVal())) {
            sb.append(address.getProvinceVal());
        }
        if (address.city > 0 && !TextUtils.isEmpty(address.getCityVal())) {
            sb.append(address.getCityVal());
        }
        if (address.area > 0 && !TextUtils.isEmpty(address.getAreaVal())) {
            sb.append(address.getAreaVal());
        }
        if (address.town > 0 && !TextUtils.isEmpty(address.getTownVal())) {
            sb.append(address.getTownVal());
        }
        return sb.toString();
    }

    /**
     * 判断 Address 是否包含有效的省/市/区信息
     */
    private boolean hasValidRegion(Address address) {
        // Municipality 2 also accepts an area id on its own; every other value needs a province or
        // city id. Area 9 with province and city 0 is valid under municipality 2 but not under 1.
        if (address == null) return false;
        if (address.municipality == 1) {
            return address.province > 0 || address.city > 0;
        } else if (address.municipality == 2) {
            return address.province > 0 || address.city > 0 || address.area > 0;
        } else {
            return address.province > 0 || address.city > 0;
        }
    }

    // ================= 表单校验 =================
    private Boolean validateInput() {
        // The checks run in order (name, phone, region, street) and the first failure shows a
        // toast and returns false. Names over 20 characters are rejected; the text is not trimmed,
        // so a name made only of spaces passes.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            TransactionUtil.showToast("请输入收货人姓名");
            return false;
        } else if (name.length() > 20) {
            TransactionUtil.showToast("收货人姓名过长");
            return false;
        }
        String phone = phoneEdit.getText().toString();
        if (phone == null || TextUtils.isEmpty(phone)) {
            TransactionUtil.showToast("请输入手机号码");
            return false;
        } else if (mTransactionCountryInfo.countryCode.equals("86") && (!phone.startsWith("1") || phone.length() != 11)) {
            TransactionUtil.showToast("请输入正确的手机号码");
            return false;
        } else if (!mTransactionCountryInfo.countryCode.equals("86") && phone.length() > 20) {
            TransactionUtil.showToast("输入的手机号码过长");
            return false;

        }
        // The region check reads the label text, not the region ids in mAddressDetail.
        if (TextUtils.isEmpty(areaSelectText.getText())) {
            TransactionUtil.showToast("请选择所在地区");
            return false;
        }
        if (TextUtils.isEmpty(addressDetailEdit.getText().toString())) {
            TransactionUtil.showToast("请选择详细收货地址");
            return false;
        }
        return true;
    }

    private void loadAddressFromIntent() {
        // A caller may pass a preselected Address under "selectAddressInfo"; any value there is
        // cast to Address.
        Serializable serializableExtra = getIntent().getSerializableExtra("selectAddressInfo");
        if (serializableExtra != null) {
            Address address = (Address) serializableExtra;
            mAddressDetail.setAddress(address);
            addressSet(address);
        }
    }
    // ========================== 7. 提交地址（submitAddress） ==========================

    /**
     * 校验输入并提交地址信息至后台，根据 editMode 决定调用 newAddress 还是 updateAddress。
     */
    private void submitAddress() {
        // On validation failure the button disabled by the save click is enabled again, since no
        // request follows.
        if (!validateInput()) {
            saveBtn.setEnabled(true);
            return;
        }
        if (editMode) {
            // 编辑模式
            Address address = mAddressDetail.getAddress();
            UpdateAddressReqProxyDTO req = new UpdateAddressReqProxyDTO();
            req.setBuyerAddressId(addressId);
            req.setIsDefault(defaultSelect.isChecked() ? 1 : 0);
            req.setBuyerName(nameEdit.getText().toString());
            req.setBuyerPhone(phoneEdit.getText().toString());
            if (address != null) {
                req.setBuyerProvince(address.getProvince());
                req.setBuyerCity(address.getCity());
                req.setBuyerArea(address.getArea());
                req.setBuyerTown(address.getTown());
            }
            req.setBuyerStreet(addressDetailEdit.getText().toString());
            req.setPhoneAreaCode(mTransactionCountryInfo.countryCode);

            // Coordinates go out only as a pair: longitude "120.1" with an empty latitude sends
            // both as "".
            if (!TextUtils.isEmpty(mAddressDetail.longitude) && !TextUtils.isEmpty(mAddressDetail.latitude)) {
                req.setLongitude(mAddressDetail.longitude);
                req.setLatitude(mAddressDetail.latitude);
            } else{
                req.setLongitude("");
                req.setLatitude("");
            }

            ThorCallback callback = new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus status, Boolean result) {
                    handleUpdateResult(status, result);
                }

                @Override
                public void onFailure(ThorException e) {
                    saveBtn.setEnabled(true);
                    String msg = TextUtils.isEmpty(e.getDescription())
                            ? "保存失败,请稍后重试"
                            : e.getDescription();
                    TransactionUtil.showToast(msg);
                }

                // With "is_chosen" set, the result carries NEW_ADDRESS_ID set to the edited id, in
                // a new intent aimed at AddressListActivity. The Boolean result is not read.
                private void handleUpdateResult(ThorStatus status, Boolean result) {
                    Intent intent = new Intent(AddressEditActivityV1.this, AddressListActivity.class);
                    if (getIntent().getBooleanExtra("is_chosen", false)) {
                        intent.putExtra("NEW_ADDRESS_ID", addressId);
                        setResult(RESULT_OK, intent);
                    }
                    saveBtn.setEnabled(true);
                    finish();
                }
            };

            ThorService.getBuyThorServer().updateAddress(req, callback);
        } else {
            // 新建模式
            NewAddressReqProxyDTO req = new NewAddressReqProxyDTO();
            // The create request has the same fields as the update request except the address id.
            req.setIsDefault(defaultSelect.isChecked() ? 1 : 0);
            req.setBuyerName(nameEdit.getText().toString());
            req.setBuyerPhone(phoneEdit.getText().toString());
            if (mAddressDetail.getAddress() != null) {
                Address address = mAddressDetail.getAddress();
                req.setBuyerProvince(address.getProvince());
                req.setBuyerCity(address.getCity());
                req.setBuyerArea(address.getArea());
                req.setBuyerTown(address.getTown());
            }
            req.setBuyerStreet(addressDetailEdit.getText().toString());
            req.setPhoneAreaCode(mTransactionCountryInfo.countryCode);
            // Same pair rule for coordinates as in edit mode.
            if (mAddressDetail != null && !TextUtils.isEmpty(mAddressDetail.longitude) && !TextUtils.isEmpty(mAddressDetail.latitude)) {
                req.setLongitude(mAddressDetail.longitude);
                req.setLatitude(mAddressDetail.latitude);
            } else{
                req.setLongitude("");
                req.setLatitude("");
            }

            ThorCallback callback = new ThorCallback<NewAddressRespProxyDTO>() {
                @Override
                public void onSuccess(ThorStatus status, NewAddressRespProxyDTO result) {
                    handleNewAddressResult(status, result);
                }

                @Override
                public void onFailure(ThorException e) {
                    saveBtn.setEnabled(true);
                    String msg = TextUtils.isEmpty(e.getDescription()) ? "添加失败,请稍后重试" : e.getDescription();
                    TransactionUtil.showToast(msg);
                }

                private void handleNewAddressResult(ThorStatus status, NewAddressRespProxyDTO result) {
                    // The new id is kept in addressId and returned as NEW_ADDRESS_ID on the
                    // original launch intent with RESULT_OK. The save button is not enabled again
                    // because the activity finishes.
                    addressId = String.valueOf(result.id);
                    Intent intent = getIntent();
                    if (!editMode) {
                        intent.putExtra("NEW_ADDRESS_ID", String.valueOf(result.id));
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            };

            ThorService.getBuyThorServer().newAddress(req, callback);
        }
    }

    private void showMapWebView(String url) {
        // Reuses an existing map web view, or creates one on top of the content using the layout
        // params of the decor view's first child. Without a window or a ViewGroup decor view
        // nothing is shown.
        MapAddressWebView mapAddressWebView = findMapWebView();
        if (mapAddressWebView == null) {
            mapAddressWebView = new MapAddressWebView(this);
            View decorView = getWindow() == null ? null : getWindow().getDecorView();
            if (decorView != null) {
                if (decorView instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) decorView;
                    // This reads the decor view's first child, so the decor view must already have
                    // content, which setContentView in initViews provides.
                    ViewGroup.LayoutParams layoutParams = vg.getChildAt(0).getLayoutParams();
                    if (layoutParams != null) {
                        vg.addView(mapAddressWebView, layoutParams);
                    } else {
                        vg.addView(mapAddressWebView);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // Each call makes the view visible and loads the new URL, even when the view was reused.
        mapAddressWebView.setVisibility(View.VISIBLE);
        mapAddressWebView.loadUrl(url);
    }

    private MapAddressWebView findMapWebView() {
        // Only direct children of the decor view are scanned, which matches where showMapWebView
        // adds the view.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        for (int i = 0; i < decorView.getChildCount(); i++) {
            if (decorView.getChildAt(i) instanceof MapAddressWebView) {
                return (MapAddressWebView) decorView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sends the AI result, the final form address and the raw input as JSON args of event 7100. A
     * JSONException is printed and the event is still sent with whatever keys were added.
     */
    private void trackAddressCorrection(UTAddress analyzeAddress, UTAddress finalAddress, String input) {
        JSONObject args = new JSONObject();
        try {
            args.put("analyzeAddress", new JSONObject(analyzeAddress.forMap()));
            args.put("finalAddress", new JSONObject(finalAddress.forMap()));
            args.put("input", input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(7100).setArgs(args).build());
    }

    /**
     * Copies name, phone, province, city and area with their display names, plus street. This is
     * the same set the save handler fills into finalAddress, so sameWith compares like with like.
     */
    private void fillUtAddress(UTAddress utAddress, AddressAIRespProxyDTO result) {
        utAddress.name = result.name;
        utAddress.phone = result.phone;
        utAddress.provinceVal = result.provinceVal;
        utAddress.province = result.province;
        utAddress.cityVal = result.cityVal;
        utAddress.city = result.city;
        utAddress.areaVal = result.areaVal;
        utAddress.area = result.area;
        utAddress.street = result.street;
    }


    @Override
    public void finish() {
        // ActivityStore is told about the finish before the platform finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in the constructor so message handlers stop once the
        // activity is gone.
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The launch is recorded with ActivityStore after the platform call returns.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // In the platform Activity, startActivity delegates to startActivityForResult, so the
        // picker launches in onClick also pass through here.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the launch is recorded before the platform call, whatever it returns.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
