/*
 * Screen for creating or editing a buyer's delivery address: a non-empty address id, from the
 * route query or the intent extra "id", puts it into edit mode, which loads the stored address
 * before filling the form. Region and phone-country choices come back from two picker activities
 * through onActivityResult, and the shared fields address and countryInfo feed both the form and
 * the save request. Save validates the inputs, then sends an update or a create request; delete
 * asks for confirmation in a dialog first. Results go back to the caller only when the is_chosen
 * or ADD_ADDRESS_FLAG extras ask for them.
 */
package com.jalnelix.transaction.address;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.collection.SimpleArrayMap;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.util.TransactionUtils;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.vap.buy.BuyService;
import com.jalnelix.transaction.vap.buy.model.Address;
import com.jalnelix.transaction.vap.buy.model.AddressDetailReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressDetailRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.DeleteAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.UpdateAddressReqProxyDTO;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.network.vap.core.VapClient;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes that let onActivityResult tell the region picker's result from the country
     * picker's.
     */
    public static final int ADDRESS_REQ = 101;
    public static final int COUNTRY_REQ = 102;

    private static final String IS_CHOSEN = "is_chosen";

    private Context context;

    /**
     * 是否编辑地址，true-编辑，false-新增
     */
    private boolean editMode;
    /**
     * Server copy of the address in edit mode; fillViews reads the name, phone and default flag
     * from it, so it must be set before fillViews runs with editMode true.
     */
    private AddressDetailRespProxyDTO addressDetail;
    /**
     * Region being edited; its province, city, area and town codes go into save requests, and
     * their display values are shown in addressSelectView.
     */
    private Address address;

    private EditText nameEdit, phoneEdit, detailEdit;
    private ToggleButton defaultToggle;
    private TextView addressSelectView, cancelView, saveView;
    private RelativeLayout deleteLayout;
    private TransactionLoadingView loadingView;
    private TextView countryCodeText, countryNameText;
    private LinearLayout countryLayout;

    /**
     * Phone area code and name shown beside the phone field; initData sets them to 86 and 中国, and
     * the loaded detail or the country picker can overwrite them later.
     */
    private TransactionCountryInfo countryInfo = new TransactionCountryInfo();
    /**
     * Id of the address being edited; empty or null means a new address is being added.
     */
    private String addressId;
    /**
     * When true, a successful create returns the new address id to the caller.
     */
    private boolean addAddressFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Route parameters are read before initData, so an id from the route takes precedence over
        // the intent's "id" extra, which initData reads only while addressId is still empty.
        parseRouteParams();
        setContentView(R.layout.lib_transaction_activity_address_edit);
        loadingView = findViewById(R.id.loadingView);
        nameEdit = (EditText)findViewById(R.id.address_name_edit);
        countryLayout = findViewById(R.id.country_layout);
        countryCodeText = (TextView)findViewById(R.id.country_code);
        countryNameText = (TextView)findViewById(R.id.country_name);
        phoneEdit = (EditText)findViewById(R.id.address_num_edit);
        addressSelectView = (TextView)findViewById(R.id.address_select);
        detailEdit = (EditText)findViewById(R.id.address_detail_edit);
        defaultToggle = findViewById(R.id.default_select);
        deleteLayout = findViewById(R.id.delete_layout);
        cancelView = (TextView)findViewById(R.id.cancel);
        saveView = (TextView)findViewById(R.id.save);

        // initData must run after the views are found because it touches loadingView and may call
        // fillViews; initTitle must follow it because it reads editMode.
        initData();
        initTitle();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a back press in the picker, leaves the current
        // address unchanged.
        if(requestCode == ADDRESS_REQ ){    //地址选择回传
            if(resultCode == Activity.RESULT_OK){
                address = (Address)data.getSerializableExtra("address");
                showAddress(address);
            }
        }else if(requestCode == COUNTRY_REQ ){    //国家选择回传
            if(resultCode == Activity.RESULT_OK){
                // The returned country replaces the whole countryInfo object, and its code then
                // decides which phone rules validateInput applies.
                countryInfo = (TransactionCountryInfo)data.getSerializableExtra("country");
                showCountry(countryInfo);
            }
        }

    }

    /**
     *  页面数据初始化
     */
    private void initData(){
        context = this;
        // These defaults are set before the mode is chosen, so a new address starts with +86 and
        // the China phone rules.
        countryInfo.countryCode = "86";
        countryInfo.countryName = "中国";
        if(TextUtils.isEmpty(addressId)){
            addressId = getIntent().getStringExtra("id");
        }
        addAddressFlag = getIntent().getBooleanExtra("ADD_ADDRESS_FLAG", false);
        if(!TextUtils.isEmpty(addressId)){  //编辑模式
            loadingView.showLoading();
            editMode = true;
            // Click listeners are attached only in fillViews, so in edit mode the form stays
            // unresponsive until the detail arrives; if loading fails, they are never attached.
            loadAddressDetail();
        }else{  //新增模式
            loadingView.setVisibility(View.GONE);
            editMode = false;
            // A blank Address gives saveAddress and the region picker a non-null object to read
            // from.
            address = new Address();
            fillViews();
        }
    }

    /**
     *  页面标题设置
     */
    private void initTitle(){
        if(editMode){
            setTitle("编辑收货地址");
        }else{
            setTitle("添加收货地址");
        }
    }

    /**
     *  获取地址详情接口
     */
    private void loadAddressDetail(){
        AddressDetailReqProxyDTO request = new AddressDetailReqProxyDTO();
        request.setBuyerAddressId(addressId);
        ThorCallback callback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object result) {
                AddressDetailRespProxyDTO detail = (AddressDetailRespProxyDTO)result;
                onAddressDetailLoaded(detail);
            }

            @Override
            public void onFailure(ThorException status) {
                // On failure the spinner is replaced by the loading view's default error, and the
                // form is left unfilled.
                hideLoading();
            }
        };
        VapClient.getInstance().getService(BuyService.class).getAddressDetail(request, callback);
    }

    /**
     *  地址详情拉取成功
     */
    private void onAddressDetailLoaded(AddressDetailRespProxyDTO detail){
        loadingView.setVisibility(View.GONE);
        addressDetail = detail;
        address = detail.getAddress();
        if(detail.getPhoneAreaCode()!=null){
            countryInfo.countryCode = detail.getPhoneAreaCode();
        }
        if(detail.getPhoneAreaName()!=null){
            countryInfo.countryName = detail.getPhoneAreaName();
        }
        // A null area code falls back to 86 and a null area name to 中国, so a stored address
        // without country data keeps the China phone rules.
        countryInfo.countryCode = detail.getPhoneAreaCode()==null ? "86" : detail.getPhoneAreaCode();
        countryInfo.countryName = detail.getPhoneAreaName()==null ? "中国" : detail.getPhoneAreaName();
        // The detail may arrive without an Address; a blank one keeps fillViews and saveAddress
        // from reading null.
        if(address ==null){
            address = new Address();
        }
        fillViews();
    }

    /**
     *  地址详情拉取失败
     */
    private void hideLoading() {
        loadingView.showDefaultError();
    }

    /**
     *  设置地址详情，地址信息填充
     */
    private void fillViews(){
        if(editMode){   //编辑模式，填充地址内容
            nameEdit.setText(addressDetail.getName());
            phoneEdit.setText(addressDetail.getPhone());
            showAddress(address);
            if(!TextUtils.isEmpty(address.getStreet())){
                detailEdit.setText(address.getStreet());
            }

            // Only the value 1 counts as the default address; any other value leaves the toggle
            // off.
            if(addressDetail.getIsDefault() == 1){
                defaultToggle.setChecked(true);
            }else{
                defaultToggle.setChecked(false);
            }
            if(countryInfo!=null){
                showCountry(countryInfo);
            }
            deleteLayout.setVisibility(View.VISIBLE);
        }else{
            deleteLayout.setVisibility(View.GONE);
        }

        // Click handlers are attached here rather than in onCreate, so they exist only once the
        // form holds its data.
        addressSelectView.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        countryLayout.setOnClickListener(this);
    }

    /**
     *  地址展示
     */
    private void showAddress(Address address){
        // Null shows the grey placeholder. Otherwise the province, city, area and town display
        // values are joined with no separator and empty parts are skipped; for example, 浙江省, 杭州市
        // and two empty parts give 浙江省杭州市.
        if(address==null){
            addressSelectView.setText(getString(R.string.lib_transaction_please_select));
            addressSelectView.setTextColor(getResources().getColor(R.color.lib_transaction_grey));
        }else{
            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(address.getProvinceVal())){
                sb.append(address.getProvinceVal());
            }
            if(!TextUtils.isEmpty(address.getCityVal())){
                sb.append(address.getCityVal());
            }
            if(!TextUtils.isEmpty(address.getAreaVal())){
                sb.append(address.getAreaVal());
            }
            if(!TextUtils.isEmpty(address.getTownVal())){
                sb.append(address.getTownVal());
            }
            addressSelectView.setText(sb.toString());
            addressSelectView.setTextColor(getResources().getColor(R.color.lib_transaction_light_dark));
        }

    }

    /**
     *  国家区号展示
     */
    private void showCountry(TransactionCountryInfo country){
        countryCodeText.setText("+" + country.countryCode);
        countryNameText.setText(country.countryName);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.delete_layout){   //删除地址
            showDeleteConfirm();
        }else if(id == R.id.cancel){    //取消保存
            finish();
        }else if(id == R.id.save){  //保存
            // Disabling save blocks a second submit while a request is in flight; saveAddress and
            // its callbacks enable it again when validation fails and on every server reply.
            saveView.setEnabled(false);
            saveAddress();
        }else if(id == R.id.address_select){    //地址选择
            Intent data = new Intent(context, AddressSelDialogActivity.class);
            // The current address is passed so the picker can start from it; in new mode it is a
            // blank Address.
            if(address!=null){
                data.putExtra("address", address);
            }
            startActivityForResult(data, ADDRESS_REQ);
        }else if(id == R.id.country_layout){    //国家区号选择
            selectCountry();
        }

    }

    /**
     *  删除地址确认对话框
     */
    private void showDeleteConfirm(){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认删除收货地址?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    DeleteAddressReqProxyDTO request = new DeleteAddressReqProxyDTO();
                    request.setBuyerAddressId(addressId);
                    ThorCallback callback = new ThorCallback() {

                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object result) {
                            // The deletion is reported back only when the caller set is_chosen;
                            // that result intent carries no extras, and the screen finishes either
                            // way.
                            Boolean isChosen = getIntent().getBooleanExtra(IS_CHOSEN, false);
                            if (isChosen) {
                                Intent selectedDataIntent = new Intent(AddressEditActivity.this,AddressListActivity.class);
                                setResult(Activity.RESULT_OK, selectedDataIntent);
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(ThorException status) {

                            String errorMsg = status.getDescription();
                            // An empty server description falls back to a generic delete-failed
                            // string resource.
                            errorMsg = TextUtils.isEmpty(errorMsg) ? context.getResources().getString(R.string.lib_transaction_address_del_failed) : errorMsg;
                            TransactionUtils.showMessage(errorMsg);
                        }
                    };
                    VapClient.getInstance().getService(BuyService.class).deleteAddress(request, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     *  保存地址信息
     */
    private void saveAddress(){
        if(!validateInput()){
            saveView.setEnabled(true);
            return;
        }
        if(editMode){   //编辑模式
            UpdateAddressReqProxyDTO request = new UpdateAddressReqProxyDTO();
            request.setBuyerAddressId(addressId);
            // The update request takes the default flag as the string "1" or "0", while the create
            // request below takes the int 1 or 0.
            request.setIsDefault(defaultToggle.isChecked() ? "1" : "0");
            request.setBuyerName(nameEdit.getText().toString());
            request.setBuyerPhone(phoneEdit.getText().toString());
            // Region codes, not display values, are sent; they come from the loaded detail or from
            // the last picker result.
            request.setBuyerProvince(address.getProvince());
            request.setBuyerCity(address.getCity());
            request.setBuyerArea(address.getArea());
            request.setBuyerTown(address.getTown());
            request.setBuyerStreet(detailEdit.getText().toString());
            request.setPhoneAreaCode(countryInfo.countryCode);
            ThorCallback callback = new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object result) {
                    saveView.setEnabled(true);
                    Boolean isChosen = getIntent().getBooleanExtra(IS_CHOSEN, false);
                    if (isChosen) {
                        Intent selectedDataIntent = new Intent(AddressEditActivity.this,AddressListActivity.class);
                        // Callers that set is_chosen get the edited address id back under
                        // mAddressId.
                        selectedDataIntent.putExtra("mAddressId",addressId);
                        setResult(Activity.RESULT_OK, selectedDataIntent);
                    }
                    finish();
                }

                @Override
                public void onFailure(ThorException status) {
                    saveView.setEnabled(true);
                    String errorMsg = status.getDescription();
                    errorMsg = TextUtils.isEmpty(errorMsg)? "保存失败,请稍后重试":errorMsg;
                    TransactionUtils.showMessage(errorMsg);
                }
            };
            VapClient.getInstance().getService(BuyService.class).updateAddress(request, callback);
        }else{  //新增地址模式
            NewAddressReqProxyDTO request = new NewAddressReqProxyDTO();
            request.setIsDefault(defaultToggle.isChecked() ? 1 : 0);
            request.setBuyerName(nameEdit.getText().toString());
            request.setBuyerPhone(phoneEdit.getText().toString());
            request.setBuyerProvince(address.getProvince());
            request.setBuyerCity(address.getCity());
            request.setBuyerArea(address.getArea());
            request.setBuyerTown(address.getTown());
            request.setBuyerStreet(detailEdit.getText().toString());
            request.setPhoneAreaCode(countryInfo.countryCode);
            ThorCallback callback = new ThorCallback() {

                @Override
                public void onSuccess(ThorStatus thorStatus, Object result) {
                    NewAddressRespProxyDTO respProxyDTO = (NewAddressRespProxyDTO)result;
                    saveView.setEnabled(true);
                    // With ADD_ADDRESS_FLAG set, the new address id from the response goes back to
                    // the caller under mAddressId before the screen closes.
                    if(addAddressFlag ){
                        Intent selectedDataIntent = new Intent(AddressEditActivity.this,OrderConfirmActivity.class);
                        selectedDataIntent.putExtra("mAddressId",respProxyDTO.getBuyerAddressId());
                        setResult(Activity.RESULT_OK, selectedDataIntent);
                        finish();
                    }
                    finish();
                }

                @Override
                public void onFailure(ThorException status) {
                    saveView.setEnabled(true);
                    String errorMsg = status.getDescription();
                    errorMsg = TextUtils.isEmpty(errorMsg)? "添加失败,请稍后重试":errorMsg;
                    TransactionUtils.showMessage(errorMsg);
                }
            };
            VapClient.getInstance().getService(BuyService.class).newAddress(request, callback);
        }
    }

    /**
     *  选择国家
     */
    private void selectCountry(){
        Intent data = new Intent(context, CountrySelActivity.class);
        startActivityForResult(data, COUNTRY_REQ);
    }

    /**
     *  输入验证
     */
    private Boolean validateInput(){
        // 姓名验证
        String name = nameEdit.getText().toString();
        // Checks run in order and stop at the first failure, each showing its own message; a name
        // must be 1 to 20 characters long.
        if(TextUtils.isEmpty(name)){
            TransactionUtils.showMessage("请输入收货人姓名");
            return false;
        }else if(name.length()>20){
            TransactionUtils.showMessage("收货人姓名过长");
            return false;
        }else{
            // 手机号码验证
            String phone = phoneEdit.getText().toString();
            if(phone == null || TextUtils.isEmpty(phone)){
                TransactionUtils.showMessage("请输入手机号码");
                return false;
            }else{
                // Code 86 requires exactly 11 characters starting with 1, so a 10-character number
                // that begins with 1 is rejected; any other code only caps the length at 20.
                if(countryInfo.countryCode.equals("86")){   //中国
                    if(!phone.startsWith("1") || phone.length() != 11){
                        TransactionUtils.showMessage("请输入正确的手机号码");
                        return false;
                    }
                }else{
                    if(phone.length()>20){
                        TransactionUtils.showMessage("输入的手机号码过长");
                        return false;
                    }
                }
            }
            // 省市地区验证
            if(TextUtils.isEmpty(addressSelectView.getText()) || addressSelectView.getText().equals("请选择")){
                TransactionUtils.showMessage("请选择所在地区");
                return false;
            }
            // 详细地址
            String detail = detailEdit.getText().toString();
            // The street detail must be 1 to 40 characters long.
            if(TextUtils.isEmpty(detail)){
                TransactionUtils.showMessage("请输入详细收货地址");
                return false;
            }else if(detail.length()> 40){
                TransactionUtils.showMessage("输入的详细地址过长");
                return false;
            }
            return true;
        }
    }


    private void parseRouteParams() {
        // A null route, or a query without "id", leaves addressId untouched, so initData then
        // falls back to the intent extra.
        NavLink appRoute = this.getRoute();
        if (appRoute != null) {
            SimpleArrayMap<String, String> paramsBundle = appRoute.getQueryParams();
            if (paramsBundle != null && paramsBundle.containsKey("id")) {
                addressId = paramsBundle.get("id");
            }
        }
    }
}
