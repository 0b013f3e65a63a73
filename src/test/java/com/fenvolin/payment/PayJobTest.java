package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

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

    @Test
    public void payButtonOfAnOrderOpensThePaymentCenterWithItsAmountAndTheBuyersCard() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        Activity orders = JobRun.open(OrderJobTest.signedInWithOrders(gateway, ids), "order_list");
        gateway.pays.setPassword(OrderJobTest.BUYER, "135790");
        gateway.pays.bindCard(OrderJobTest.BUYER, "Test Bank", "6222000011112222");
        assertNotNull(JobRun.waitForText(orders, "Book Corner"));
        OrderJobTest.exact(orders.getWindow().getDecorView(), "付款").performClick();

        OrderJobTest.next();
        OrderJobTest.next();
        Activity center = OrderJobTest.next();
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
