/*
 * Massage order screen. It reads the product, worker id, total price and quantity from the
 * launching intent, then requests worker availability and the buyer's coupon together, and shows
 * the content only after both have answered. Replies arrive through onOrderResult and
 * onOrderError, which tell them apart by their what codes, and loadedFlags records which of the
 * two has succeeded. The worker reply shapes the time slots built in buildOrderParams, and the
 * coupon sets the payable amount that is shown and sent. makeOrder checks the address and time and
 * then submits; a returned pay URL opens a web payment page, and a successful return from that
 * page leads to the order success screen.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.fenvolin.qualator.buyer.account.UserInfo;
import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.model.massage.CouponInfo2;
import com.fenvolin.qualator.buyer.model.massage.CouponManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.request.massage.CouponRequest;
import com.fenvolin.qualator.buyer.request.massage.WorkerInfoResult;
import com.fenvolin.qualator.buyer.request.massage.WorkerRequest;
import com.fenvolin.qualator.buyer.timeslot.TimeSlot;
import com.fenvolin.qualator.buyer.timeslot.TimeSlotBuilder;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.H5UrlConfig;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.util.PriceFormatter;
import com.fenvolin.qualator.buyer.view.OnRetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 推拿 选时间页面
 *
 */
public class MakeMassageOrderActivity extends BaseMakeOrderActivity implements
        OnRetryListener {
    @InjectView(R.id.btn_clock)
    TextView btnClock;
    @InjectView(R.id.text_address)
    TextView textAddress;
    @InjectView(R.id.content_view)
    View contentView;
    @InjectView(R.id.text_serve_name)
    TextView mTextServeName;
    @InjectView(R.id.text_form_value)
    TextView mTextFormValue;
    @InjectView(R.id.text_preferential_message)
    TextView mTextPreferentialMessage;
    @InjectView(R.id.text_pay_value)
    TextView mTextPayValue;

    /**
     * Starts from CouponManager's stored coupon and is replaced by every coupon reply, which may
     * be null.
     */
    private CouponInfo2 coupon;
    /**
     * Bit flags for loadedFlags: coupon is 1 and worker is 2, so both loaded gives 3.
     */
    private static int FLAG_COUPON_LOADED = 1;
    private static int FLAG_WORKER_LOADED = 1 << 1;
    private static int FLAG_ALL_LOADED = FLAG_COUPON_LOADED
            | FLAG_WORKER_LOADED;
    /**
     * Quantity and totalPrice come from intent extras and default to 0 when missing; the order's
     * list_price and the success screen use totalPrice, not the product price.
     */
    private int quantity;
    private double totalPrice;
    private MassageProduct product;
    private String workerId;
    private WorkerInfoResult workerInfo;

    /**
     * Reset to 0 by reloadAll and ORed with one flag as each reply succeeds; the content shows
     * only when it equals FLAG_ALL_LOADED.
     */
    private int loadedFlags = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_order);
        // orderType is held by the base class and is later passed to OrderSuccessActivity.
        orderType = 3;
        ButterKnife.inject(this);
        readIntentExtras();
        // Without a product nothing can be requested or shown, so the screen closes before any
        // request is sent.
        if (product == null) {
            finish();
        } else {
            initLoadingView();
            reloadAll();
        }

    }

    private void initLoadingView() {
        // Tapping retry on the loading view calls onRetry, which reloads both requests.
        loadingInfoView.setOnRetryListener(this);
    }

    @Override
    public void onRetry() {
        reloadAll();
    }

    private void reloadAll() {
        showLoadingView();
        // Clearing the flags matters on retry: if the coupon had loaded but the worker request
        // failed, the flags would still be 1, and a bit left over from the earlier round must not
        // count toward the new one.
        loadedFlags = 0;
        requestWorkers();
        requestCoupon();
    }

    @OnClick(R.id.take_out_order_top_close)
    void onBack() {
        finish();
    }

    private void fillViews() {
        // An empty time text means no slot has been chosen yet, so a prompt is shown in the
        // secondary style.
        if (!TextUtils.isEmpty(getTimeText())) {
            btnClock.setText(getTimeText());
            setTextPrimary(btnClock);
        } else {
            btnClock.setText(R.string.address_select_time);
            setTextSecondary(btnClock);
        }

        if (address == null) {
            textAddress.setText(R.string.address_selecting);
            setTextSecondary(textAddress);
        } else {
            textAddress.setText(address.getShortAddress());
            setTextPrimary(textAddress);
        }

        mTextServeName.setText(product.getName());

        mTextFormValue.setText(getString(R.string.order_money_sign)
                + AppUtil.subZeroAndDot(String.valueOf(product.getPrice())));

        // 有优惠券
        if (coupon != null && !TextUtils.isEmpty(coupon.getDescription())) {
            // The pay value is the price minus the discount, floored at 0: a price of 98 with a
            // discount of 20 pays 78, and a discount of 120 pays 0. A coupon with an empty
            // description is treated as no coupon.
            mTextPreferentialMessage.setText(coupon.getDescription());
            mTextPayValue
                    .setText(getString(R.string.order_money_sign)
                            + AppUtil.subZeroAndDot(String.valueOf(Math.max(0,
                                    product.getPrice()
                                            - coupon.getDiscountAmount()))));
        } else {
            mTextPreferentialMessage.setText("暂无");
            mTextPayValue.setText(getString(R.string.order_money_sign)
                    + AppUtil.subZeroAndDot(String.valueOf(product.getPrice())));
        }

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        quantity = intent.getIntExtra("quantity", 0);
        totalPrice = intent.getDoubleExtra("total_price", 0);
        product = (MassageProduct) intent.getSerializableExtra("product");
        workerId = intent.getStringExtra("massage_worker_id");
        coupon = CouponManager.getInstance().getCoupon();
    }

    @Override
    protected void refreshSummary() {
        // Writes the time text as it is, in the primary style; unlike fillViews, it has no
        // fallback prompt for an empty time.
        btnClock.setText(getTimeText());
        setTextPrimary(btnClock);
    }

    @Override
    @OnClick(R.id.btn_commit)
    public void makeOrder() {
        // Nothing happens unless checkLogin finds the buyer signed in. The address and time checks
        // follow, each stopping with a toast.
        if (checkLogin(mainHandler)) {
            if (address == null) {
                AppUtil.makeToast(this, R.string.address_select_address,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String buyerAddress = address.getShortAddress();
            String buyerDetailAddress = address.getDetailAddress();
            String timeGaps = getTimeText();
            if (TextUtils.isEmpty(timeGaps)) {
                AppUtil.makeToast(this, R.string.address_select_timeslot,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            UserInfo userInfo = UserManager.getUserInfo(this);
            String cellphone = userInfo.phone;
            // The unit price text joins the formatted price and the duration, so a duration of 60
            // gives the formatted price followed by "/60分钟".
            String product_price = PriceFormatter.formatUnitPrice(product.getPrice()) + "/"
                    + product.getDuration() + "分钟";

            // 调用下单接口
            HashMap requestParams = new HashMap<String, String>();
            requestParams.put("buyer_id", userInfo.userId);
            requestParams.put("buyer_name", userInfo.userName);
            requestParams.put("buyer_telephone", cellphone);
            // 简短地址
            requestParams.put("short_address", buyerAddress);
            // 详细地址
            requestParams.put("buyer_address", buyerDetailAddress);
            // 服务时间
            requestParams.put("serve_datetime", timeGaps);
            // 产品id
            requestParams.put("product_id", String.valueOf(product.getId()));
            // 服务者id
            requestParams.put("worker_id", workerId);
            // 平台类型sp，推拿值是3
            requestParams.put("sp", String.valueOf(3));
            // 标题
            requestParams.put("title_head", product.getName());
            // 订单金额
            requestParams.put("list_price", String.valueOf(totalPrice));
            // 购买数量
            requestParams.put("quantity", String.valueOf(quantity));
            // 下单时候经纬度
            requestParams.put("latitude", String.valueOf(address.getLatitude()));
            requestParams.put("longitude",
                    String.valueOf(address.getLongitude()));
            // 商品名称
            requestParams.put("product_name", product.getName());
            // 商品单价
            requestParams.put("product_price", product_price);

            // 有优惠券
            if (coupon != null) {
                requestParams.put("coupon_notes", coupon.getDescription());
                // total_price is sent only when there is a coupon: totalPrice minus the discount,
                // floored at 0. For example, 120 and 30 give "90.0" through String.valueOf.
                // Without a coupon only list_price carries the amount.
                requestParams.put("total_price", String.valueOf(Math.max(0,
                        totalPrice - coupon.getDiscountAmount())));
            }
            
            submitOrder(requestParams);
        }
    }

    private void requestWorkers() {
        showLoadingView();
        // The content stays hidden until showContentIfReady sees both replies.
        contentView.setVisibility(View.INVISIBLE);
        HashMap params = new HashMap<String, String>();
        LocationInfo locationInfo = LocationHelper.getLocation();
        // When no location is known, lat and lng are left out rather than sent empty.
        if (locationInfo != null) {
            params.put("lat", String.valueOf(locationInfo.latitude));
            params.put("lng", String.valueOf(locationInfo.longitude));
        }
        params.put("product_id", String.valueOf(product.getId()));
        // worker_id is null when the intent carried none; HashMap accepts a null value.
        params.put("worker_id", workerId);

        logger.debug("request params:" + params.toString());
        // The what code 100001 is how onOrderResult and onOrderError recognise the worker reply.
        Message message = handler.obtainMessage(100001);
        new WorkerRequest(this, params, message).execute();

    }

    @Override
    protected void onOrderResult(int what, Object result) {
        super.onOrderResult(what, result);
        if (what == 100001) {
            workerInfo = (WorkerInfoResult) result;
            // A null worker reply is treated as a failure: the flag stays unset and the retry view
            // appears, so the content never shows without worker data.
            if (workerInfo != null) {
                loadedFlags = loadedFlags | FLAG_WORKER_LOADED;
                showContentIfReady();
            } else {
                showLoadingInfo();
            }
        } else if (what == 100002) {
            // Unlike the worker reply, a null coupon is accepted as no coupon: it is stored back
            // into CouponManager and still marks the coupon as loaded.
            coupon = (CouponInfo2) result;
            CouponManager.getInstance().setCoupon(coupon);
            loadedFlags = loadedFlags | FLAG_COUPON_LOADED;
            showContentIfReady();
        }
    }

    private void showContentIfReady() {
        // Both bits are needed. With only the worker loaded the flags are 2, not 3, so the coupon
        // reply is still awaited; the order in which the replies arrive does not matter.
        if (loadedFlags == FLAG_ALL_LOADED) {
            contentView.setVisibility(View.VISIBLE);
            hideLoadingView();
            fillViews();
        }
    }

    @Override
    protected void onOrderError(int what, NetError error) {
        super.onOrderError(what, error);
        // Either request failing shows the retry view. Retry goes through onRetry, which
        // resends both requests.
        if (what == 100001 || what == 100002) {
            showLoadingInfo();
        }
    }

    /**
     * 请求优惠券
     */
    private void requestCoupon() {
        HashMap requestParams = new HashMap<String, String>();
        // The what code 100002 marks the coupon reply.
        Message message = handler.obtainMessage(100002);
        UserInfo userInfo = UserManager.getUserInfo(this);
        requestParams.put("sp", String.valueOf(3));
        // sp is always 3; the phone is sent as ph only when user info exists and has a non-empty
        // phone.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.phone)) {
            requestParams.put("ph", userInfo.phone);
        }
        LocationInfo locationInfo = LocationHelper.getLocation();
        if (locationInfo != null) {
            requestParams.put("latitude", String.valueOf(locationInfo.latitude));
            requestParams
                    .put("longitude", String.valueOf(locationInfo.longitude));
        }
        new CouponRequest(this, requestParams, message).execute();

    }

    @Override
    protected void onOrderSuccess(PayInfo payInfo) {
        // Without a pay URL there is nothing to open, so a server error toast is shown and the
        // flow stops.
        if (payInfo == null || TextUtils.isEmpty(payInfo.getPayUrl())) {
            AppUtil.makeToast(this, R.string.address_server_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "支付");
        intent.putExtra("url", payInfo.getPayUrl());
        intent.putExtra("sp", 3);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra(
                "h5BackFilterUrl",
                H5UrlConfig.getUrl(this, "staticUrl",
                        "djPayUrl"));
        // onActivityResult matches request code 10002 to continue after payment.
        startActivityForResult(intent, 10002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the payment page moves on; any other result leaves the
        // buyer on this screen.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            double realTotalPrice;
            String couponStr = null;
            if (coupon != null) {

                double couponPrice;

                couponPrice = coupon.getDiscountAmount();
                couponStr = coupon.getDescription();
                // The same floor at 0 as in the order: a total of 100 with a coupon of 30 pays 70,
                // a coupon of 120 pays 0, and equal amounts also pay 0.
                if (totalPrice > couponPrice) {
                    realTotalPrice = totalPrice - couponPrice;
                } else {
                    realTotalPrice = 0;
                }
            } else {
                realTotalPrice = totalPrice;
            }

            // The time shown on the success screen is the clock button's current text, and the
            // address is the one chosen on this screen.
            OrderSuccessActivity.startOrderWithPayment(this, orderType, "",
                    product.getName(), btnClock.getText().toString(),
                    address.getShortAddress(), null, PriceFormatter.formatPrice(totalPrice),
                    PriceFormatter.formatPrice(realTotalPrice), couponStr, 3);
        }
    }

    @Override
    protected LinkedHashMap buildOrderParams() {
        LinkedHashMap timeSlots;
        // Before worker info exists, a fixed 7:00 to 19:00 grid is built with the last argument
        // false; with worker info, the worker's own start and end times are used and the last
        // argument is true.
        if (workerInfo == null) {
            timeSlots = TimeSlotBuilder.getInstance().build(0, 0, 0, "7:00",
                    "19:00", 7,
                    30, false);
        } else {
            timeSlots = TimeSlotBuilder.getInstance().build(0, 0, 0,
                    workerInfo.getStartTime(), workerInfo.getEndTime(),
                    7,
                    30, true);

            HashMap workerMap = workerInfo.getWorkerMap();
            // For each day present in the worker map, every slot whose time string appears in that
            // day's list is disabled; unlisted slots, and days not in the map, keep the state the
            // builder gave them.
            for (TimeSlot date : (Set<TimeSlot>) timeSlots.keySet()) {
                if (workerMap.containsKey(date.getTime())) {
                    ArrayList workerTimes = (ArrayList<String>) workerMap
                            .get(date.getTime());
                    ArrayList<TimeSlot> times = (ArrayList<TimeSlot>) timeSlots
                            .get(date);
                    for (TimeSlot time : times) {
                        if (workerTimes.contains(time.getTime())) {
                            time.setEnabled(false);
                        }
                    }
                }
            }

        }
        return timeSlots;
    }

    @OnClick(R.id.text_address)
    void onClickAddress() {
        pickAddress();
    }

    @Override
    protected void onAddressChanged(AddressInfo address) {
        // Only the label changes: the slots on this screen come from worker info, not from the
        // address, so nothing else is reset.
        textAddress.setText(address.getShortAddress());
        setTextPrimary(textAddress);
    }

    @OnClick(R.id.btn_clock)
    void showTimeDialog() {
        showTimePicker();
    }

    public static void launch(Activity activity, MassageProduct product,
            String workerId, double totalPrice, int quantity) {
        // A logged-out user goes to MainAccountActivity first; the order details travel inside a
        // MassageOrderHandler on the main looper, passed over as a Messenger extra.
        if (!UserManager.isLogin(activity)) {
            Looper looper = Looper.getMainLooper();
            MassageOrderHandler handler = new MassageOrderHandler(looper, activity,
                    product, workerId, totalPrice, quantity);
            Intent intent = new Intent(activity, MainAccountActivity.class);
            intent.putExtra("handler", new Messenger(handler));
            activity.startActivity(intent);
        } else {
            startDirect(activity, product, workerId, totalPrice, quantity);
        }
    }

    static void startDirect(Activity activity, MassageProduct product,
            String workerId, double totalPrice, int quantity) {
        // The extra keys must match those read in readIntentExtras: product, massage_worker_id,
        // total_price and quantity.
        Intent intent = new Intent(activity, MakeMassageOrderActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("massage_worker_id", workerId);
        intent.putExtra("total_price", totalPrice);
        intent.putExtra("quantity", quantity);
        activity.startActivity(intent);
    }
}
