/*
 * Screen where the user fills in and submits an order for one housework service item. start either
 * sends the user to sign in or opens this screen, passing the item and a quantity of 1 in the
 * intent; onCreate reads those extras and closes at once when there is no item. The base class
 * supplies the address, time picker, login check and submit, while this class fills the views from
 * the item and the chosen address and time. For category 7 items it also lets the user pick one
 * supplies and one suit option through PickExtraActivity. makeOrder gathers all of this into a
 * parameter map for submitOrder.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.lib.stat.StatParams;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.fenvolin.qualator.buyer.account.UserInfo;
import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.model.service.GoodsItem;
import com.fenvolin.qualator.buyer.model.service.OptionGroup;
import com.fenvolin.qualator.buyer.model.service.SelectionItem;
import com.fenvolin.qualator.buyer.request.PayInfo;
import com.fenvolin.qualator.buyer.timeslot.TimeSlotBuilder;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.HtmlUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeHouseworkOrderActivity extends BaseMakeOrderActivity {

    @InjectView(R.id.text_tips) TextView textTips;
    @InjectView(R.id.button_clock) TextView btnClock;
    @InjectView(R.id.text_address) TextView textAddress;
    @InjectView(R.id.text_supplies_option) TextView textSupplies;
    @InjectView(R.id.text_suit_option) TextView textSuit;
    @InjectView(R.id.layout_extra) View extraView;
    /**
     * Read from the "housework_item" extra; onCreate finishes the activity when it is null, so
     * later methods read it without checks.
     */
    private GoodsItem houseworkItem;
    /**
     * Default to 0 and 0.0 when the extras are absent; totalPrice is what getListPrice returns and
     * is sent as list_price.
     */
    private int quantity;
    private double totalPrice;
    /**
     * Empty until loadExtraOptions replaces them, so the size() checks on the indexes also hold
     * for items without option groups.
     */
    private ArrayList<SelectionItem> suppliesOptions = new ArrayList<>();
    private ArrayList<SelectionItem> suitOptions = new ArrayList<>();
    /**
     * -1 means nothing chosen; otherwise it is a position in the matching options list, taken from
     * PickExtraActivity's result.
     */
    private int suppliesIndex = -1;
    private int suitIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housework_make_order);
        ButterKnife.inject(this);
        // Set before anything else runs, because onOrderSuccess passes orderType on to
        // OrderSuccessActivity.
        orderType = 2;
        loadIntentExtras();
        // Without an item there is nothing to show, so the screen closes before any view refers to
        // it.
        if (houseworkItem == null) {
            finish();
        } else {
            refreshViews();
            StatParams params = new StatParams();
            params.setEventId("SERVICE_ITEMINFO");
            params.setCategory("house");
            params.setValue(houseworkItem != null ? String.valueOf(houseworkItem.getCategoryId()) : "");
            StatReporter.report(params);
        }
    }

    @OnClick(R.id.back_btn)
    void onBack() {
        finish();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        quantity = intent.getIntExtra("quantity", 0);
        totalPrice = intent.getDoubleExtra("total_price", 0.0);
        houseworkItem = (GoodsItem) intent.getSerializableExtra("housework_item");
    }

    private void refreshViews() {
        // The tip line joins the formatted integer price, the fraction and the unit; the address
        // and time views below show a hint in secondary style until the base class has a value for
        // them.
        textTips.setText(PriceFormatter.format(houseworkItem.getPriceInteger()) +
                houseworkItem.getPriceFraction() + " ，" + houseworkItem.getUnit());
        if (address != null) {
            textAddress.setText(address.getShortAddress());
            setTextPrimary(textAddress);
        } else {
            textAddress.setText(R.string.appoint_contact_snb_hint);
            setTextSecondary(textAddress);
        }
        if (TextUtils.isEmpty(getTimeText())) {
            btnClock.setText(R.string.appoint_time_hint);
            setTextSecondary(btnClock);
        } else {
            btnClock.setText(getTimeText());
            setTextPrimary(btnClock);
        }
        // Only category 7 items get the supplies and suit choices; any other category hides the
        // whole extra layout.
        if (houseworkItem.getCategoryId() == 7) {
            loadExtraOptions();
            refreshSupplies();
            refreshSuit();
        } else {
            extraView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAddressChanged(AddressInfo item) {
        // Updates only the label; makeOrder reads the inherited address field, not this view.
        textAddress.setText(item.getShortAddress());
        setTextPrimary(textAddress);
    }

    @OnClick(R.id.text_address)
    void onClickAddress() {
        pickAddress();
    }

    private void loadExtraOptions() {
        ArrayList<OptionGroup> groups = houseworkItem.getOptionGroups();
        // Needs at least two groups: group 0 feeds supplies and group 1 feeds suit, and with fewer
        // groups both lists stay empty, so the option views show their hints.
        if (groups != null && groups.size() > 1) {
            suppliesOptions = groups.get(0).getItems();
            suitOptions = groups.get(1).getItems();
        }
    }

    private void refreshSupplies() {
        // A -1 or out-of-range index maps to null, which bindExtraView shows as the unselected
        // hint; for example index 3 with two options shows the hint.
        SelectionItem item = suppliesIndex >= 0 && suppliesIndex < suppliesOptions.size() ?
                (SelectionItem) suppliesOptions.get(suppliesIndex) : null;
        bindExtraView(textSupplies, getString(R.string.housework_option_no_supplies), item);
    }

    private void refreshSuit() {
        SelectionItem item = suitIndex >= 0 && suitIndex < suitOptions.size() ?
                (SelectionItem) suitOptions.get(suitIndex) : null;
        bindExtraView(textSuit, getString(R.string.housework_option_no_suit), item);
    }

    private void bindExtraView(TextView textView, String hint, SelectionItem item) {
        int landscape = getResources().getDimensionPixelSize(R.dimen.housework_extra_landscape);
        int portrait = getResources().getDimensionPixelSize(R.dimen.housework_extra_portrait);
        if (item != null) {
            // With a subtitle the text becomes two lines, and the highlight starts at the first
            // place the subtitle occurs in it; for name "Mop" and subtitle "Own" the text is
            // "Mop\nOwn" and the highlight starts at 4, but a name that contains the subtitle
            // moves that start earlier.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                String text = item.getName() + "\n" + item.getSubtitle();
                textView.setText(HtmlUtil.highlight(text, text.indexOf(item.getSubtitle()),
                        R.color.widget_very_light_gray));
            } else {
                textView.setText(item.getName());
            }
            textView.setTextColor(getResources().getColor(R.color.deep_orange));
            textView.setBackgroundResource(R.drawable.housework_selected_bg);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.housework_selected_icon, 0, 0);
        } else {
            textView.setText(hint);
            textView.setTextColor(getResources().getColor(R.color.gray));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.housework_unselect_icon, 0, 0);
            textView.setBackgroundResource(R.drawable.housework_unselect_bg);
        }
        // Padding is set last because setting a background resource can replace the view's padding
        // with the drawable's own.
        textView.setPadding(landscape, portrait, landscape, 0);
    }

    @OnClick(R.id.text_tips)
    void goServiceIntro() {
        // Without a url the tap does nothing and no stat event is sent.
        if (!TextUtils.isEmpty(houseworkItem.getUrl())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", houseworkItem.getName());
            intent.putExtra("url", houseworkItem.getUrl());
            startActivity(intent);

            StatParams params = new StatParams();
            params.setEventId("HOUSE_ITEMINFO");
            params.setCategory("house");
            params.setValue(houseworkItem != null ? String.valueOf(houseworkItem.getCategoryId()) : "");
            StatReporter.report(params);
        }
    }

    @OnClick(R.id.text_supplies_option)
    void onClickSupplies() {
        // 1001 and 1002 are the request codes onActivityResult uses to send the picked index back
        // to supplies or suit; the current index is passed along too.
        PickExtraActivity.start(this, suppliesOptions, suppliesIndex,
                R.drawable.bg_housework_supplies_panel, 1001);
    }

    @OnClick(R.id.text_suit_option)
    void onClickSuit() {
        PickExtraActivity.start(this, suitOptions, suitIndex,
                R.drawable.bg_housework_suit_panel, 1002);
    }

    @Override
    protected void refreshSummary() {
        // Unlike refreshViews, this does not fall back to the hint when the time text is empty.
        btnClock.setText(getTimeText());
        setTextPrimary(btnClock);
    }

    @Override
    protected void onOrderSuccess(PayInfo payResp) {
        // The time shown on the success screen is the clock label's text, so it is whatever
        // refreshViews or refreshSummary last wrote there.
        OrderSuccessActivity.startOrder(this, orderType, payResp.getOrderId(), houseworkItem.getName(),
                btnClock.getText().toString(), this.address.getShortAddress(), null, 2);
    }

    @Override
    @OnClick(R.id.make_order_btn)
    public void makeOrder() {
        // The base class decides from the sign-in (checkLogin) whether a submit may proceed.
        if (!checkLogin(mainHandler)) {
            return;
        }
        // Checks run in the order sign-in, address, time; each failure shows a toast and returns
        // before any parameters are built.
        if (this.address == null) {
            AppUtil.makeToast(this, 2131362000, Toast.LENGTH_SHORT).show();
            return;
        }
        String address = this.address.getShortAddress();
        String detailAddress = this.address.getDetailAddress();
        String time = getTimeText();
        if (TextUtils.isEmpty(time)) {
            AppUtil.makeToast(this, 2131362009, Toast.LENGTH_SHORT).show();
            return;
        }

        UserInfo userInfo = UserManager.getUserInfo(this);
        String phone = userInfo.telephone;
        String uss = userInfo.uss;
        String buyer_name = userInfo.nickname;
        // The price comes from the item, while list_price comes from the intent's total_price.
        String default_price = houseworkItem.getPriceInteger() + houseworkItem.getPriceFraction();
        HashMap<String, String> params = new HashMap<>();
        params.put("buyer_name", buyer_name);
        params.put("buyer_id", userInfo.buyerId);
        params.put("uss", uss);
        params.put("buyer_telephone", phone);
        params.put("short_address", address);
        params.put("buyer_address", detailAddress);
        params.put("serve_datetime", time);
        params.put("sp", String.valueOf(2));
        params.put("title_head", houseworkItem.getName());
        params.put("list_price", String.valueOf(getListPrice()));
        params.put("price", default_price);
        params.put("quantity", String.valueOf(quantity));
        params.put("keyword", houseworkItem.getKeyword());
        LocationInfo info = LocationHelper.getLocation();
        // Coordinates are sent only when a location is known; otherwise lat and lng are left out
        // of the map.
        if (info != null) {
            params.put("lat", String.valueOf(info.latitude));
            params.put("lng", String.valueOf(info.longitude));
        }
        if (houseworkItem.getCategoryId() == 7) {
            ArrayList<SelectionItem> extras = getSelectedExtras();
            // ext_requirement is sent only when at least one option is chosen, with each choice as
            // an object holding its id, name and subtitle, supplies first and then suit. If
            // building an object throws, the loop stops and the entries already added are still
            // sent.
            if (extras != null && extras.size() > 0) {
                JSONArray array = new JSONArray();
                try {
                    for (SelectionItem it : extras) {
                        JSONObject object = new JSONObject();
                        object.put("service", String.valueOf(it.getId()));
                        object.put("opt1", it.getName());
                        object.put("opt2", it.getSubtitle());
                        array.put(object);
                    }
                } catch (Exception ignored) {
                }
                params.put("ext_requirement", array.toString());
            }
        }
        submitOrder(params);
    }

    private double getListPrice() {
        return totalPrice;
    }

    private ArrayList<SelectionItem> getSelectedExtras() {
        ArrayList<SelectionItem> extras = new ArrayList<>();
        // Uses the same range checks as refreshSupplies and refreshSuit, so what is sent matches
        // what the option views show.
        if (suppliesIndex >= 0 && suppliesIndex < suppliesOptions.size()) {
            extras.add((SelectionItem) suppliesOptions.get(suppliesIndex));
        }
        if (suitIndex >= 0 && suitIndex < suitOptions.size()) {
            extras.add((SelectionItem) suitOptions.get(suitIndex));
        }
        return extras;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only on RESULT_OK with data, and a missing "selected_item" extra
        // keeps the current index.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            suppliesIndex = data.getIntExtra("selected_item", suppliesIndex);
            refreshSupplies();
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            suitIndex = data.getIntExtra("selected_item", suitIndex);
            refreshSuit();
        }
    }

    @Override
    protected LinkedHashMap buildOrderParams() {
        // Builds the time slots from the item's date range and hour range; the remaining arguments
        // are passed as fixed values.
        return TimeSlotBuilder.getInstance().build(
                houseworkItem.getStartDate(),
                houseworkItem.getEndDate(),
                0,
                houseworkItem.getStartHour(),
                houseworkItem.getEndHour(),
                7, 30, true);
    }

    @OnClick(R.id.button_clock)
    void showTimeDialog() {
        showTimePicker();
    }

    public static void start(Activity activity, GoodsItem item) {
        // When the user is not signed in, this opens MainAccountActivity with a Messenger wrapping
        // a HouseworkHandler that runs on the main looper and holds the activity and item;
        // otherwise it opens the order screen straight away.
        if (!UserManager.isLoggedIn(activity)) {
            HouseworkHandler handler = new HouseworkHandler(Looper.getMainLooper(), activity, item);
            Intent intent = new Intent(activity, MainAccountActivity.class);
            intent.putExtra("handler", new Messenger(handler));
            activity.startActivity(intent);
        } else {
            launchDirect(activity, item);
        }
    }

    static void launchDirect(Activity activity, GoodsItem item) {
        Intent intent = new Intent(activity, MakeHouseworkOrderActivity.class);
        intent.putExtra("housework_item", item);
        // Quantity is always 1 on this path and total_price is not put, so onCreate reads 0.0 for
        // the list price.
        intent.putExtra("quantity", 1);
        activity.startActivity(intent);
    }

}
