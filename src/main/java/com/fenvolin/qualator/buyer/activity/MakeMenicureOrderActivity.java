/*
 * First step of the manicure order. It takes a service item and an addition from the intent, loads
 * fresh product details, then lets the buyer pick an address and a time before handing off to
 * MakeMenicureOrderStepTwoActivity. Time slots are fetched for the chosen address on the first tap
 * of the clock and kept in timeSlots until the address changes. buildOrderParams lays a fixed day
 * and time grid over that cache and enables only the slots that list staff. Replies come back to
 * onOrderResult and onOrderError under the what codes 1001 for slots and 1002 for product details.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.request.manicure.ProductDetailRequest;
import com.fenvolin.qualator.buyer.request.manicure.TimeSlotRequest;
import com.fenvolin.qualator.buyer.request.manicure.TimeSlotResult;
import com.fenvolin.qualator.buyer.timeslot.TimeSlot;
import com.fenvolin.qualator.buyer.timeslot.TimeSlotBuilder;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.view.OnRetryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class MakeMenicureOrderActivity extends BaseMakeOrderActivity
        implements OnRetryListener {
    @InjectView(R.id.btn_clock)
    TextView textClock;
    @InjectView(R.id.text_service_address)
    TextView textAddress;
    @InjectView(R.id.text_serve_name)
    TextView mTextServeName;
    @InjectView(R.id.text_form_value)
    TextView mTextFormValue;
    @InjectView(R.id.text_preferential_message)
    TextView mTextPreferentialMessage;
    @InjectView(R.id.text_pay_value)
    TextView mTextPayValue;

    /**
     * Replaced by the product detail reply whenever that reply is non-null; suit only ever comes
     * from the intent.
     */
    private BeautyServiceItem product;
    private ManicureAddition suit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menicure_order);
        ButterKnife.inject(this);
        readIntentExtras();
        // initViews runs before the null check, so the content is hidden and retry is wired even
        // when the screen then closes.
        initViews();
        if (product == null || suit == null) {
            finish();
        } else {
            // The first load takes the same path as the retry button: the loading view is shown,
            // then the product details are requested.
            onRetry();
        }

    }

    @Override
    protected void onOrderSuccess(PayInfo payInfo) {

    }

    private void initViews() {
        loadingInfoView.setOnRetryListener(this);
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRetry() {
        showLoadingView();
        requestProductDetail();
    }

    @OnClick(R.id.take_out_order_top_close)
    void onBack() {
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        product = (BeautyServiceItem) intent.getSerializableExtra("product");
        suit = (ManicureAddition) intent.getSerializableExtra("suit");
    }

    private void fillViews() {
        fillAddressLabel();
        fillClockLabel();
        mTextServeName
                .setText(getString(R.string.pay_preferential_message_hint,
                        product.getName()));

        // The suit price is added to both the list price and the discounted price: product 100,
        // discounted 80 and suit 20 give a form value of 120 and, when there is a preferential
        // message, a pay value of 100.
        double price = product.getPrice() + suit.getPrice();
        double discountedPrice = product.getDiscountedPrice() + suit.getPrice();
        boolean hasPreferential = !TextUtils.isEmpty(product
                .getPreferentialMessage());

        mTextFormValue.setText(getString(R.string.order_money_sign)
                + AppUtil.subZeroAndDot(String.valueOf(price)));

        // Without a preferential message the discounted price is ignored and the full price is
        // shown as the amount to pay.
        if (!hasPreferential) {
            mTextPreferentialMessage.setText("暂无优惠");
            mTextPayValue.setText(getString(R.string.order_money_sign)
                    + AppUtil.subZeroAndDot(String.valueOf(price)));
        } else {
            mTextPreferentialMessage.setText(product.getPreferentialMessage());
            mTextPayValue.setText(getString(R.string.order_money_sign)
                    + AppUtil.subZeroAndDot(String.valueOf(discountedPrice)));
        }
    }

    private void fillAddressLabel() {
        if (address != null) {
            textAddress.setText(address.getShortAddress());
            setTextPrimary(textAddress);
        } else {
            textAddress.setText(R.string.address_selecting);
            setTextSecondary(textAddress);
        }
    }

    private void fillClockLabel() {
        if (!TextUtils.isEmpty(getTimeText())) {
            textClock.setText(getTimeText());
            setTextPrimary(textClock);
        } else {
            textClock.setText(R.string.address_select_time);
            setTextSecondary(textClock);
        }
    }

    @Override
    protected void refreshSummary() {
        // Writes the time text as it is, in the primary style; fillClockLabel is the variant that
        // falls back to a prompt.
        textClock.setText(getTimeText());
        setTextPrimary(textClock);
    }

    private void requestTimeSlots() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // Reads the chosen address, so it must run only once one is set; showTimeDialog checks
        // this before calling.
        requestParams.put("longitude", String.valueOf(address.getLongitude()));
        requestParams.put("latitude", String.valueOf(address.getLatitude()));
        requestParams.put("productCode", product.getProductCode());
        // additionId is sent only for an addition with a non-empty id.
        if (!TextUtils.isEmpty(suit.getId())) {
            requestParams.put("additionId", suit.getId());
        }
        requestParams.put("queryDayNum", "6");
        // The message comes from the inherited handler, not from the handler field declared below,
        // which hides it.
        Message msg = super.handler.obtainMessage(1001);
        new TimeSlotRequest(this, requestParams, msg).execute();
        showLoading(null);
    }

    /**
     * Maps a day key to a map from time key to employee list, as fetched for the current address;
     * null means not fetched yet or cleared by an address change.
     */
    private LinkedHashMap timeSlots;

    @Override
    protected LinkedHashMap buildOrderParams() {
        // Without fetched slots no grid can be marked, so a toast is shown and null is returned.
        if (timeSlots == null) {
            AppUtil.makeToast(this, R.string.address_selecting, Toast.LENGTH_SHORT).show();
            return null;
        }
        // A fixed 10:00 to 20:30 grid is built first and then marked from the fetched data.
        LinkedHashMap outTimeSlots = TimeSlotBuilder.getInstance().build(0, 2, 0,
                "10:00", "20:30", 6,
                30, false);
        for (TimeSlot date : (Set<TimeSlot>) outTimeSlots.keySet()) {
            LinkedHashMap times = (LinkedHashMap) timeSlots
                    .get(date.getTime());
            // Days missing from the fetched map keep the builder's states. On listed days, each
            // slot is enabled only when its employee list is non-empty; an empty list or a missing
            // time disables it.
            if (times != null) {
                ArrayList<TimeSlot> innerTimeSlots = (ArrayList<TimeSlot>) outTimeSlots
                        .get(date);
                for (TimeSlot time : innerTimeSlots) {
                    ArrayList employees = (ArrayList) times.get(time.getTime());
                    if (employees == null || employees.size() == 0) {
                        time.setEnabled(false);
                    } else {
                        time.setEnabled(true);
                    }
                }
            }
        }
        return outTimeSlots;
    }

    @OnClick(R.id.text_service_address)
    void forwardAddress() {
        pickAddress();
    }

    @OnClick(R.id.btn_next)
    void forwardNextStep() {
        if (checkLogin(handler)) {
            if (address == null) {
                AppUtil.makeToast(this, R.string.address_select_address, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(getTimeText())) {
                AppUtil.makeToast(this, R.string.address_select_timeslot, Toast.LENGTH_SHORT).show();
                return;
            }
            // The step moves on only when the selected day and hour list at least one employee in
            // the fetched map; otherwise nothing happens.
            LinkedHashMap times = (LinkedHashMap) timeSlots
                    .get(selectedDay.getTime());
            if (times != null) {
                ArrayList employees = (ArrayList) times.get(selectedHour
                        .getTime());
                if (employees != null && employees.size() > 0) {
                    MakeMenicureOrderStepTwoActivity.start(this, employees,
                            selectedDay.getTime(), selectedHour.getTime(),
                            address, calcTotalPrice(), product, suit);
                }
            }

        }
    }

    private double calcTotalPrice() {
        // Undiscounted total of product price plus addition price, so 100 plus 20 gives 120.
        return product.getPrice() + suit.getPrice();
    }

    @Override
    public void makeOrder() {
        // do nothing
    }

    @Override
    protected void onAddressChanged(AddressInfo address) {
        fillAddressLabel();
        // The slots were fetched for the old address, so the cache and any selected day and hour
        // are dropped, and the clock label falls back to its prompt.
        this.timeSlots = null;
        selectedDay = null;
        selectedHour = null;
        fillClockLabel();
    }

    @OnClick(R.id.btn_clock)
    void showTimeDialog() {
        if (address == null) {
            AppUtil.makeToast(this, R.string.address_selecting, Toast.LENGTH_SHORT).show();
            return;
        }
        // The first tap fetches slots for the address; when they arrive, onOrderResult calls this
        // method again and the picker opens.
        if (timeSlots == null) {
            requestTimeSlots();
        } else {
            showTimePicker();
        }

    }

    /**
     * Hides the inherited handler: checkLogin in forwardNextStep receives this one, while the
     * requests explicitly use super.handler.
     */
    protected Handler handler = new MechanicProductClickHandler(this, Looper.getMainLooper());

    @Override
    protected void onOrderResult(int what, Object result) {
        super.onOrderResult(what, result);
        if (what == 1001) {
            dismissLoading();
            TimeSlotResult timeSlotResult = (TimeSlotResult) result;
            // A null slot reply leaves timeSlots null, so the next clock tap fetches again.
            if (timeSlotResult == null) {
                AppUtil.makeToast(this, R.string.hair_timeslot_failed, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            timeSlots = timeSlotResult.getTimeSlots();
            showTimeDialog();
        } else if (what == 1002) {
            hideLoadingView();
            BeautyServiceItem newProduct = (BeautyServiceItem) result;
            // A null detail reply keeps the product from the intent; the views are filled and
            // shown either way.
            if (newProduct != null) {
                product = newProduct;
            }
            fillViews();
            contentView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onOrderError(int what, NetError error) {
        super.onOrderError(what, error);
        // A slot fetch failure only shows a toast. A product detail failure shows the retry view,
        // and retry runs onRetry.
        if (what == 1001) {
            dismissLoading();
            AppUtil.makeToast(this, R.string.hair_timeslot_failed, Toast.LENGTH_SHORT)
                    .show();
        } else if (what == 1002) {
            showLoadingInfo();
        }

    }

    private void requestProductDetail() {
        Message msg = super.handler
                .obtainMessage(1002);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // The phone is sent as cellphone only for a logged-in user with a non-empty phone.
        if (UserManager.isLogin(this)) {
            UserInfo userInfo = UserManager.getUserInfo(this);
            if (!TextUtils.isEmpty(userInfo.phone)) {
                requestParams.put("cellphone", userInfo.phone);
            }
        }

        LocationInfo locationInfo = LocationHelper.getLocation();
        if (locationInfo != null) {
            requestParams.put("lat", String.valueOf(locationInfo.latitude));
            requestParams.put("lng", String.valueOf(locationInfo.longitude));
        }
        // productCode comes from the intent item, which onCreate has already checked is non-null.
        requestParams.put("productCode", product.getProductCode());
        new ProductDetailRequest(this, requestParams, msg).execute();

    }


    public static void launch(Activity activity, BeautyServiceItem item,
                              ManicureAddition suit) {
        // A logged-out user goes to MainAccountActivity with a MechanicProductListener on the main
        // looper, wrapped as a Messenger extra; otherwise the screen starts directly.
        if (!UserManager.isLogin(activity)) {
            Looper looper = Looper.getMainLooper();
            Handler handler = new MechanicProductListener(looper, activity, item,
                    suit);
            Intent intent = new Intent(activity, MainAccountActivity.class);
            intent.putExtra("handler", new Messenger(handler));
            activity.startActivity(intent);
        } else {
            startDirect(activity, item, suit);
        }
    }

    static void startDirect(Activity activity, BeautyServiceItem item,
                            ManicureAddition suit) {
        // product and suit are the keys readIntentExtras reads; if either is missing, onCreate
        // finishes the screen.
        Intent intent = new Intent(activity, MakeMenicureOrderActivity.class);
        intent.putExtra("product", item);
        intent.putExtra("suit", suit);
        activity.startActivity(intent);
    }


}
