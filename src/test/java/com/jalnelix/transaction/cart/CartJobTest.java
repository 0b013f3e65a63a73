package com.jalnelix.transaction.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.AddressJobTest;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.NewAddressReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.NewAddressRespProxyDTO;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyReqDTO;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyRespDTO;

import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.gateway.GatewayServer;

/** The cart as a signed-in buyer uses it: its goods listed, a count changed, a line deleted, the rest checked out to another address and paid. */
@RunWith(RobolectricTestRunner.class)
public class CartJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The main tabs of a buyer who agreed to the privacy terms and signed in. */
    public static MainTabsActivity signedInTabs() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        // The privacy terms show over the tabs until the buyer agrees (once a process).
        View agree = tabs.findViewById(tabs.getResources().getIdentifier("privacy_button", "id", tabs.getPackageName()));
        if (agree != null) {
            agree.performClick();
            JobRun.idle();
        }
        signIn();
        // The start work that the agreement lets run (the gateway client among it) finishes first.
        JobRun.idle();
        JobRun.idle();
        return tabs;
    }

    /** Stores the buyer's login as a login does. */
    public static void signIn() {
        ACLoginInfo login = new ACLoginInfo();
        login.setUid("7001");
        login.setSid("7001");
        login.setLoginToken("token-7001");
        login.setCookie("[]");
        ACHelper.saveLoginInfo(login);
        // What a login then does: the cached user is read again and the post-processors run.
        WdLogin.getInstance().fetchUserInfo();
        AuthorityManager.onLogin();
    }

    /** Puts a good in the cart as the goods page does. */
    public static void addToCart(String itemId, int count) {
        AddCartProxyReqDTO req = new AddCartProxyReqDTO();
        req.itemId = itemId;
        req.count = String.valueOf(count);
        final Object[] outcome = new Object[1];
        ThorService.getCartThorServer().addCart(req, new ThorCallback<AddCartProxyRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, AddCartProxyRespDTO result) {
                outcome[0] = result;
            }

            @Override
            public void onFailure(ThorException e) {
                outcome[0] = e;
            }
        });
        for (int i = 0; i < 20 && outcome[0] == null; i++) {
            JobRun.idle();
        }
        if (!(outcome[0] instanceof AddCartProxyRespDTO)) {
            throw new AssertionError("not added: " + outcome[0]);
        }
    }

    /** Stores a delivery address of the buyer as the address editor does; the first one is the default. */
    public static void addAddress(String name, String street) {
        NewAddressReqProxyDTO req = new NewAddressReqProxyDTO();
        req.setBuyerName(name);
        req.setBuyerPhone("13800001111");
        req.setBuyerProvince(53);
        req.setBuyerCity(5301);
        req.setBuyerArea(530102);
        req.setBuyerStreet(street);
        final Object[] outcome = new Object[1];
        ThorService.getBuyThorServer().newAddress(req, new ThorCallback<NewAddressRespProxyDTO>() {
            @Override
            public void onSuccess(ThorStatus status, NewAddressRespProxyDTO result) {
                outcome[0] = result;
            }

            @Override
            public void onFailure(ThorException e) {
                outcome[0] = e;
            }
        });
        for (int i = 0; i < 20 && outcome[0] == null; i++) {
            JobRun.idle();
        }
        if (!(outcome[0] instanceof NewAddressRespProxyDTO)) {
            throw new AssertionError("not added: " + outcome[0]);
        }
    }

    /** The finished page's result handed to the page that started it. */
    static void back(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        JobRun.idle();
    }

    /** The cart line that shows the good's name, scrolled to as the buyer would; null when the cart has none. */
    public static ShoppingItemView line(Activity cart, String name) {
        RecyclerView list = cart.findViewById(R.id.cart_recycler_view);
        for (int tries = 0; tries < 5; tries++) {
            JobRun.idle();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                // A frame passes, as on the phone, so the list lays the row out where it scrolled to.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                View shown = holder == null ? null : holder.itemView.findViewById(R.id.item_des);
                if (shown instanceof TextView && ((TextView) shown).getText().toString().contains(name)) {
                    View view = shown;
                    while (!(view instanceof ShoppingItemView)) {
                        view = (View) view.getParent();
                    }
                    return (ShoppingItemView) view;
                }
            }
        }
        return null;
    }

    @Test
    public void cartChangesACountDeletesALineAndChecksOut() throws Exception {
        MainTabsActivity tabs = signedInTabs();
        addToCart("2001", 2);
        addToCart("2002", 1);
        addAddress("张三", "翠湖路1号");
        addAddress("李四", "建国路8号");
        Activity cart = JobRun.open(tabs, "cart");
        assertNotNull("the cart did not list the goods", line(cart, "云南蓝莓"));
        assertNotNull(line(cart, "丑橘"));
        assertNotNull("the cart did not show its tabs", JobRun.waitForText(cart, "全部 2"));

        line(cart, "云南蓝莓").findViewById(R.id.btn_add).performClick();
        JobRun.idle();
        assertEquals("3", ((TextView) line(cart, "云南蓝莓").findViewById(R.id.txt_amount)).getText().toString());

        line(cart, "丑橘").performLongClick();
        JobRun.idle();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content);
        for (View button : dialog.getTouchables()) {
            if (button instanceof Button && "删除".contentEquals(((Button) button).getText())) {
                button.performClick();
            }
        }
        JobRun.idle();
        assertNull("the deleted line stayed", line(cart, "丑橘"));

        // Nothing chosen: paying only asks for a choice.
        cart.findViewById(R.id.pay).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        line(cart, "云南蓝莓").findViewById(R.id.item_select_area).performClick();
        JobRun.idle();
        cart.findViewById(R.id.pay).performClick();
        JobRun.idle();
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("checking out opened nothing", confirm);
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("2001_3", confirm.getStringExtra("items").replaceAll("_+$", ""));

        // The order confirm ships to the default address until the buyer chooses another.
        Activity order = JobRun.build(confirm);
        assertNotNull(JobRun.waitForText(order, "¥179.70"));
        AddressJobTest.tap(order, "张三");
        Intent toChoose = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity choose = JobRun.build(toChoose);
        AddressJobTest.row((RecyclerView) choose.findViewById(R.id.address_content_rcy), "李四").findViewById(R.id.address).performClick();
        back(order, toChoose, choose);
        assertNotNull("the chosen address is not shown", JobRun.waitForText(order, "建国路8号"));

        // Placing the order opens its payment, unpaid; the payment's success opens the pay success page.
        order.findViewById(R.id.order_confirm_submit).performClick();
        JobRun.idle();
        Activity pay = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        Intent toPayment = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        String token = toPayment.getStringExtra("token");
        assertNull("paid before any payment", JobRun.gateway().pays.state(token));
        WDPayResult paid = new WDPayResult(pay, WDPayResult.RESULT_SUCCESS, "weidianbuyer://wdb/order_list?type=2&out_trade_no=" + token);
        shadowOf(pay).receiveResult(toPayment, Activity.RESULT_OK, new Intent().putExtra("result", paid));
        Intent toSuccess = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertTrue(toSuccess.getData().toString().contains(token));
        assertNotNull(JobRun.waitForText(JobRun.build(toSuccess), "支付成功"));
    }

    /** A line with a purchase limit whose stock comes back empty is still listed, not a crash. */
    @Test
    public void aLimitedLineWithEmptyStockIsListed() throws Exception {
        MainTabsActivity tabs = signedInTabs();
        addToCart("2001", 1);
        GatewayServer gateway = JobRun.gateway();
        JSONObject answer = (JSONObject) gateway.call("7001", "vcart", "queryCart", "1.0", new JSONObject());
        JSONObject item = answer.getJSONArray("shops").getJSONObject(0).getJSONArray("partitions")
                .getJSONObject(0).getJSONArray("itemList").getJSONObject(0);
        item.put("stock", "");
        item.put("limitCount", "5");
        gateway.register("vcart", "queryCart", "1.0", call -> answer);

        Activity cart = JobRun.open(tabs, "cart");
        assertNotNull("the limited line without stock was not listed", line(cart, "云南蓝莓"));
    }

    /** A points good whose discount answer gives only the total price is totalled with its discount, not a crash. */
    @Test
    public void aPointsLineDiscountedWithoutAPromotionPriceShowsTheDiscount() throws Exception {
        MainTabsActivity tabs = signedInTabs();
        addToCart("2001", 1);
        GatewayServer gateway = JobRun.gateway();
        JSONObject answer = (JSONObject) gateway.call("7001", "vcart", "queryCart", "1.0", new JSONObject());
        JSONObject item = answer.getJSONArray("shops").getJSONObject(0).getJSONArray("partitions")
                .getJSONObject(0).getJSONArray("itemList").getJSONObject(0);
        item.put("payType", "2");
        item.put("point", "100");
        gateway.register("vcart", "queryCart", "1.0", call -> answer);
        JSONObject detail = new JSONObject();
        detail.put("totalPrice", "59.90");
        detail.put("totalDiscountFee", "5.00");
        JSONObject promotion = new JSONObject();
        promotion.put("cartSettlementDetail", detail);
        promotion.put("settlementDesc", "已优惠");
        promotion.put("settlementButtonText", "结算");
        JSONArray promotions = new JSONArray();
        promotions.add(promotion);
        gateway.register("vcart", "refreshCartPromotion", "1.0", call -> promotions);

        Activity cart = JobRun.open(tabs, "cart");
        line(cart, "云南蓝莓").findViewById(R.id.item_select_area).performClick();
        JobRun.idle();
        assertNotNull("the discount was not shown", JobRun.waitForText(cart, "已优惠5.00"));
    }

    @Test
    public void anOrderWithoutAnAddressAsksForOneAndShipsToTheOneFilledIn() throws Exception {
        MainTabsActivity tabs = signedInTabs();
        addToCart("2002", 1);
        Activity cart = JobRun.open(tabs, "cart");
        line(cart, "丑橘").findViewById(R.id.item_select_area).performClick();
        JobRun.idle();
        cart.findViewById(R.id.pay).performClick();
        Activity order = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        order.findViewById(R.id.order_confirm_submit).performClick();
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        AddressJobTest.tap(order, "填写收货地址");
        Intent toFill = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity fill = JobRun.build(toFill);
        fill.findViewById(R.id.area_select).performClick();
        Activity regions = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        for (String region : new String[]{"云南省", "昆明市", "五华区"}) {
            AddressJobTest.row((RecyclerView) regions.findViewById(R.id.address_sel_list), region).performClick();
            JobRun.idle();
        }
        ((TextView) fill.findViewById(R.id.address_name_edit)).setText("王五");
        ((TextView) fill.findViewById(R.id.phone_num_edit)).setText("13800003333");
        ((TextView) fill.findViewById(R.id.address_detail_edit)).setText("青年路5号");
        fill.findViewById(R.id.save_btn).performClick();
        JobRun.idle();
        back(order, toFill, fill);
        assertNotNull("the filled-in address is not shown", JobRun.waitForText(order, "青年路5号"));
    }
}
