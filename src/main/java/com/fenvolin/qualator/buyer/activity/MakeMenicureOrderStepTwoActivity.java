/*
 * Second step of a manicure order. It reads the chosen service, add-on, address, date, time, price
 * and step-one manicurist list from the intent, asks for fresh details of those manicurists and
 * shows them so the user can pick one. Submitting builds the order map from that data and the
 * picked manicurist and passes it to submitOrder. Given a pay URL, onOrderSuccess opens the
 * payment page; a successful return from it opens the order success screen. Network results arrive
 * in onOrderResult and onOrderError, keyed by request code.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.fenvolin.qualator.buyer.account.UserInfo;
import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.adapter.ManicuristAdapter;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;
import com.fenvolin.qualator.buyer.model.manicure.Manicurist;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.request.manicure.ManicuristListRequest;
import com.fenvolin.qualator.buyer.request.manicure.ManicuristListResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.H5UrlConfig;
import com.fenvolin.qualator.buyer.util.PriceFormatter;
import com.fenvolin.qualator.buyer.view.OnRetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 美甲订单配置页面第二步：选择美甲师
 */
public class MakeMenicureOrderStepTwoActivity extends BaseMakeOrderActivity implements OnRetryListener {

    /**
     * Manicurists chosen in step one. Their codes form the list query, and their extraInfo is
     * copied onto the fresh entries, so the list must be non-null whenever a 1001 result arrives.
     */
    private ArrayList manicuristList;//需要选择的美甲师列表
    @InjectView(R.id.list_manicurist) ListView listManicurist;

    /**
     * Created eagerly, so getSelectedWorkerId never sees a null adapter, even when the list was
     * never set up.
     */
    private ManicuristAdapter manicuristAdapter = new ManicuristAdapter();

    //订单
    private double money;
    /**
     * Filled by loadIntentExtras. buildOrderParams and onActivityResult use the product, add-on
     * and address without null checks, so the caller of start must supply them.
     */
    BeautyServiceItem manicureProduct;
    private ManicureAddition manicureAddition;
    AddressInfo address;
    String serveDate;
    String startTime;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_menicure_order_step_two);
        ButterKnife.inject(this);

        // Order type used by the base class; it is also passed to the success screen in
        // onActivityResult.
        orderType = 6;

        // Extras must be loaded before the check below, which decides whether anything is
        // requested at all.
        loadIntentExtras();

        // Without a step-one list there is nothing to query, so no adapter is attached and no
        // request is sent.
        if (manicuristList != null) {
            setupManicuristList();
            requestManicurists();
        }

    }

    @OnClick(R.id.image_back) void onBack() {
        this.finish();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();

        address = (AddressInfo) intent.getSerializableExtra("address");
        serveDate = intent.getStringExtra("serve_date");
        startTime = intent.getStringExtra("start_time");
        // A missing money extra falls back to 0, which is then sent as list_price "0.0".
        money = intent.getDoubleExtra("money", 0);

        manicureProduct = (BeautyServiceItem) intent.getSerializableExtra("manicure_product");
        manicureAddition = (ManicureAddition) intent.getSerializableExtra("manicure_addition");
        manicuristList = (ArrayList) intent.getSerializableExtra("manicurist_list");
    }

    private void setupManicuristList() {
        listManicurist.setAdapter(manicuristAdapter);

        // Selections go through ManicuristSelectListener, and retry taps on the loading view come
        // back to onRetry.
        manicuristAdapter.setListener(new ManicuristSelectListener(this));
        loadingInfoView.setOnRetryListener(this);
    }

    @Override void clearState() {
        //不用实现
    }

    /**
     * Without a pay URL only a failure toast is shown. Otherwise the payment page opens for result
     * 2101, which onActivityResult watches before it shows the success screen.
     */
    @Override protected void onOrderSuccess(PayInfo payInfo) {
        //支付
        if (payInfo == null || TextUtils.isEmpty(payInfo.getPayUrl())) {
            AppUtil.makeToast(MakeMenicureOrderStepTwoActivity.this, R.string.string_pay_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        String mPayUrl = payInfo.getPayUrl();

        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("url", mPayUrl);
        i.putExtra("title", "支付");
        i.putExtra("sp", 6);
        i.putExtra("isGetRequesst", true);
        i.putExtra("h5BackFilterUrl", H5UrlConfig.getUrl(this, "staticUrl", "djPayUrl"));
        startActivityForResult(i, 2101);
    }

    @Override protected LinkedHashMap buildOrderParams() {
        return null;
    }

    @Override protected void onAddressChanged(AddressInfo address) {
        //step two 不操作
    }

    /**
     * Stops early when checkLogin fails. Otherwise the order is submitted even with no manicurist
     * selected, and worker_id is then an empty string.
     */
    @Override
    @OnClick(R.id.btn_submit) public void makeOrder() {
        //判断参数
        if (!checkLogin(mainHandler))
            return;

        String workerId = getSelectedWorkerId();
        HashMap param = buildOrderParams(workerId);
        logger.debug(param.toString());
        submitOrder(param);
    }

    /**
     * Every value is a string. Doubles go through String.valueOf, so 99.5 gives "99.5" and 100
     * gives "100.0". User info is read without a null check, which relies on checkLogin having
     * passed.
     */
    final HashMap buildOrderParams(String workerId) {
        UserInfo userInfo = UserManager.getUserInfo(this);
        String tel = userInfo.phone;
        String lng = String.valueOf(address.getLongitude());
        String lat = String.valueOf(address.getLatitude());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("buyer_id", userInfo.userId);
        map.put("title_head", getString(R.string.string_manicure_title, manicureProduct.getName()));
        map.put("buyer_name", userInfo.userName);
        map.put("buyer_telephone", tel);
        map.put("list_price", String.valueOf(money)); //商品列表的总价
        // Coupon case only: total_price is the coupon price plus the add-on price, so 80 + 20
        // gives "100.0". Without coupon notes, neither total_price nor coupon_notes is sent.
        if (!TextUtils.isEmpty(manicureProduct.getCouponNotes())) {
            map.put("total_price", String.valueOf(manicureProduct.getCouponPrice() + manicureAddition.getPrice()));
            map.put("coupon_notes", manicureProduct.getCouponNotes()); //红包金额
        }
        map.put("quantity", String.valueOf(1));
        map.put("sp", String.valueOf(6));
        map.put("buyer_address", address.getAddress()); //收货地址
        map.put("longitude",lng); //下单经度
        map.put("latitude",lat); //下单纬度
        map.put("product_id", manicureProduct.getId());
        map.put("additionId", manicureAddition.getId());
        map.put("worker_id", workerId);
        map.put("date", serveDate); //服务日期
        map.put("startTime", startTime); //服务开始时间
        return map;
    }

    /**
     * Joins the step-one codes with commas, so codes A1 and B2 give "A1,B2". A null or empty list
     * gives an empty string.
     */
    private String getManicuristCodes() {
        String manicuristString = "";
        if (manicuristList != null && manicuristList.size() != 0) {
            StringBuilder builder = new StringBuilder();
            Iterator iterator = manicuristList.iterator();
            while (iterator.hasNext()) {
                Manicurist m = (Manicurist) iterator.next();
                builder.append(m.getCode());
                builder.append(",");
            }
            // The list is non-empty here, so there is always a trailing comma to drop.
            builder.deleteCharAt(builder.length() - 1);
            manicuristString = builder.toString();
        }
        return manicuristString;
    }

    private void requestManicurists() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("manicuristCodes", getManicuristCodes());
        // Coordinates are added only when an address was passed; the query still goes out without
        // them.
        if(address != null){
            param.put("latitude", String.valueOf(address.getLatitude()));
            param.put("longitude", String.valueOf(address.getLongitude()));
        }
        param.put("currentPage", "0");
        // Request code 1001 routes the response to the matching case in onOrderResult.
        Message msg = handler.obtainMessage(1001);
        ManicuristListRequest request = new ManicuristListRequest(this, param, msg);
        request.execute();
        showLoadingView();
        // Content stays hidden until onOrderResult finds at least one manicurist.
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override protected void onOrderResult(int requestCode, Object result) {
        super.onOrderResult(requestCode, result);

        switch (requestCode) {
            case 1001:
                hideLoadingView();
                ManicuristListResponse response = (ManicuristListResponse) result;
                if (response != null) {
                    ArrayList responseList = response.getList();
                    if (responseList != null) {
                        Iterator iterator = responseList.iterator();
                        // For each returned manicurist, copies extraInfo from the step-one entry
                        // with the same code. Every pair is compared, so the work grows with the
                        // product of the two list sizes.
                        while (iterator.hasNext()) {
                            Manicurist manicurist = (Manicurist) iterator.next();
                            Iterator stepOneIterator = manicuristList.iterator();
                            while (stepOneIterator.hasNext()) {
                                Manicurist m = (Manicurist) stepOneIterator.next();
                                if (manicurist.getCode().equals(m.getCode())) {
                                    manicurist.setExtraInfo(m.getExtraInfo());
                                }
                            }
                        }
                    }
                    // Items are set before the count check, so the choice between content and the
                    // no-data view follows what the adapter actually holds.
                    manicuristAdapter.setItems(responseList);

                    if (manicuristAdapter.getCount() > 0) {
                        contentView.setVisibility(View.VISIBLE);
                    }else{
                        loadingInfoView.showNoData();
                        loadingInfoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null response shows the error view with the same arguments onOrderError
                    // uses.
                    loadingInfoView.showError(true, new String[0]);
                    loadingInfoView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override protected void onOrderError(int requestCode, NetError error) {
        super.onOrderError(requestCode, error);

        // Applies to every request code, not only the manicurist query.
        loadingInfoView.showError(true, new String[0]);
        loadingInfoView.setVisibility(View.VISIBLE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only when the payment page opened in onOrderSuccess returns RESULT_OK.
        if (requestCode == 2101 && resultCode == RESULT_OK) {
            // Prices shown come from the product in the intent; the add-on price is not included
            // in them.
            BeautyServiceItem product = (BeautyServiceItem) getIntent().getSerializableExtra("manicure_product");
            double price = product.getPrice();
            String couponNotes = product.getCouponNotes();
            double payPrice;
            // With coupon notes, the paid price is the coupon price and the notes keep only their
            // digits, so "save 10" becomes "10". Without them, the list price is also the paid
            // price.
            if (!TextUtils.isEmpty(couponNotes)) {
                payPrice = product.getCouponPrice();
                couponNotes = couponNotes.replaceAll("\\D", "");
            } else {
                payPrice = price;
            }
            OrderSuccessActivity.startOrderWithPayment(MakeMenicureOrderStepTwoActivity.this, orderType, "",
                    getString(R.string.string_manicure_title, product.getName()),
                    serveDate + " " + startTime,
                    address.getAddress(), null, PriceFormatter.format(price), PriceFormatter.format(payPrice), couponNotes, 6);
        }
    }

    /**
     * Re-sends the same manicurist query; requestManicurists shows the loading view as well.
     */
    @Override public void onRetry() {
        showLoadingView();
        requestManicurists();
    }

    private String getSelectedWorkerId() {
        Manicurist selectedWorker = manicuristAdapter.getSelected();
        // An empty string, not null, marks no selection, so worker_id is always present in the
        // order map.
        return selectedWorker != null ? selectedWorker.getCode() : "";
    }

    /**
     * The extra keys here must match those read in loadIntentExtras. Without a manicurist list,
     * the new screen requests nothing.
     */
    public static void start(Activity context, ArrayList manicuristList
            , String serveDate, String startTime, AddressInfo address, double money
            , BeautyServiceItem product, ManicureAddition additionService) {

        Intent intent = new Intent(context, MakeMenicureOrderStepTwoActivity.class);
        intent.putExtra("manicurist_list", manicuristList);
        intent.putExtra("serve_date", serveDate);
        intent.putExtra("start_time", startTime);
        intent.putExtra("address", address);
        intent.putExtra("money", money);
        intent.putExtra("manicure_product", product);
        intent.putExtra("manicure_addition", additionService);
        context.startActivity(intent);
    }

}
