package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fenvolin.payment.activity.PayCenterActivity;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.widget.PasswordInputEditText;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.order.OrderJobTest;
import com.jalnelix.transaction.order.PaySuccessActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;
import standin.gateway.OrderStore;

@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * The pay button of an order opens the cashier with its amount and the buyer's card; a wrong password pays
     * nothing, the right one leaves the payment with the bank, and only once it settles is the order paid.
     */
    @Test
    public void payButtonOfAnOrderPaysByPasswordOnceTheBankSettles() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        Activity orders = JobRun.open(OrderJobTest.signedInWithOrders(gateway, ids), "order_list");
        gateway.pays.setPassword(OrderJobTest.BUYER, "135790");
        gateway.pays.bindCard(OrderJobTest.BUYER, "Test Bank", "6222000011112222");
        assertNotNull(JobRun.waitForText(orders, "Book Corner"));
        OrderJobTest.exact(orders.getWindow().getDecorView(), "付款").performClick();
        Activity pay = OrderJobTest.next();
        Intent toPayment = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity payment = JobRun.build(toPayment);
        Intent toCenter = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity center = JobRun.build(toCenter);
        assertTrue(center instanceof PayCenterActivity);
        assertNotNull(JobRun.waitForText(center, "¥9.90"));
        assertNotNull(JobRun.waitForText(center, "Test Bank"));
        View button = center.findViewById(id(center, "btn_pay"));
        assertFalse("no pay type is chosen yet", button.isEnabled());
        ListView types = center.findViewById(id(center, "list_pay_types"));
        types.performItemClick(types.getChildAt(0), 0, 0);
        button.performClick();

        Intent toPassword = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity password = JobRun.build(toPassword);
        PasswordInputEditText input = password.findViewById(id(password, "edit_password_input"));
        type(input, "135791");
        assertEquals("typed: " + input.getText(), "支付密码错误，请重新输入", JobRun.waitForToast("支付密码错误，请重新输入"));
        assertEquals("", input.getText().toString());
        type(input, "135790");
        Intent toWait = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity wait = JobRun.build(toWait);
        assertEquals(OrderStore.UNPAID, gateway.orders.status(ids[1]));

        gateway.pays.settle(toWait.getStringExtra("token"));
        wait.findViewById(id(wait, "pay_result_refresh")).performClick();
        // A poll still in flight carries the refresh along (same request), so the settled answer may come a poll later.
        for (int i = 0; i < 30 && !wait.isFinishing(); i++) {
            JobRun.idle();
        }
        back(password, toWait, wait);
        back(center, toPassword, password);
        back(payment, toCenter, center);
        back(pay, toPayment, payment);
        Intent result = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(OrderStore.UNDELIVERED, gateway.orders.status(ids[1]));

        // The success page shows the paid amount, offers to follow the order's shop and leads to the order.
        Activity success = JobRun.build(result);
        assertNotNull(JobRun.waitForText(success, "9.90"));
        assertTrue(((CompoundButton) success.findViewById(id(success, "checkbox_collect_shop"))).isChecked());
        success.findViewById(id(success, "pay_complete")).performClick();
        Intent detail = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(ids[1], detail.getData().getQueryParameter("orderId"));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(PasswordInputEditText input, String digits) {
        for (char digit : digits.toCharArray()) {
            input.onKeyClick(String.valueOf(digit));
        }
        JobRun.idle();
    }

    /** The finished page's result handed to the page that started it. */
    private static void back(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        JobRun.idle();
    }

    /** A paid result keeps the merchant's whole return url when returnCode=000 is added, even past a second '?'. */
    @Test
    public void aPaidResultKeepsTheWholeMerchantReturnUrl() throws Exception {
        WDPayResult result = new WDPayResult(RuntimeEnvironment.getApplication(), WDPayResult.RESULT_SUCCESS,
                "https://shop.example/pay/back?out_trade_no=42&redirect=https://shop.example/order?id=42");
        assertEquals("https://shop.example/pay/back?returnCode=000&out_trade_no=42&redirect=https://shop.example/order?id=42",
                new JSONObject(result.extra).getString(WDPayResult.KEY_URL));
    }
}
