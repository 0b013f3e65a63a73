package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.payment.activity.PayCenterActivity;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.order.OrderJobTest;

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

    /** The shown view whose text is exactly the given one. */
    static View exact(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = exact(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Activity nextActivity() throws Exception {
        android.content.Intent next = null;
        for (int i = 0; i < 5 && next == null; i++) {
            next = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        }
        return JobRun.build(next);
    }

    @Test
    public void payButtonOfAnOrderOpensThePaymentCenterWithItsAmountAndTheBuyersCard() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        Activity orders = JobRun.open(OrderJobTest.signedInWithOrders(gateway, ids), "order_list");
        gateway.pays.setPassword(OrderJobTest.BUYER, "135790");
        gateway.pays.bindCard(OrderJobTest.BUYER, "Test Bank", "6222000011112222");
        assertNotNull(JobRun.waitForText(orders, "Book Corner"));
        exact(orders.getWindow().getDecorView(), "付款").performClick();

        nextActivity();
        nextActivity();
        Activity center = nextActivity();
        assertTrue(center instanceof PayCenterActivity);
        assertNotNull(JobRun.waitForText(center, "¥9.90"));
        View pay = center.findViewById(center.getResources().getIdentifier("btn_pay", "id", center.getPackageName()));
        assertFalse("no pay type is chosen yet", pay.isEnabled());
        ListView types = center.findViewById(center.getResources().getIdentifier("list_pay_types", "id", center.getPackageName()));
        assertNotNull(JobRun.waitForText(center, "Test Bank"));
        types.performItemClick(types.getChildAt(0), 0, 0);
        assertTrue(pay.isEnabled());
        assertEquals(OrderStore.UNPAID, gateway.orders.status(ids[1]));
    }
}
