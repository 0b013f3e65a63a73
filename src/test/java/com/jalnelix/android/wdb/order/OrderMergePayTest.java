package com.jalnelix.android.wdb.order;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.gateway.GatewayServer;
import standin.gateway.OrderStore;

/** Merge pay: the orders of one checkout are paid together (a class of its own: the app's start state is per process). */
@RunWith(RobolectricTestRunner.class)
public class OrderMergePayTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void ordersPlacedTogetherArePaidTogether() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        MainTabsActivity tabs = OrderJobTest.signedInWithOrders(gateway, new String[2]);
        gateway.orders.place(OrderJobTest.BUYER, "103", "Cup Shop", Collections.singletonList(
                new OrderStore.Item("2003", "Mug", "", "white", 1500, 1)), 0, "checkout-9");
        gateway.orders.place(OrderJobTest.BUYER, "104", "Pen Shop", Collections.singletonList(
                new OrderStore.Item("2004", "Pen", "", "blue", 300, 2)), 0, "checkout-9");
        gateway.pays.bindCard(OrderJobTest.BUYER, "Test Bank", "6222000011112222");
        Activity orders = JobRun.open(tabs, "order_list?type=1");
        assertNotNull(JobRun.waitForText(orders, "Pen Shop"));
        OrderJobTest.exact(orders.getWindow().getDecorView(), "付款").performClick();

        Activity merge = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(merge, "以下订单需一起付款"));
        assertNotNull(JobRun.waitForText(merge, "Cup Shop"));
        assertNotNull(JobRun.waitForText(merge, "Pen Shop"));
        OrderJobTest.exact(merge.getWindow().getDecorView(), "付款").performClick();
        OrderJobTest.next();
        OrderJobTest.next();
        Activity cashier = OrderJobTest.next();
        assertNotNull(JobRun.waitForText(cashier, "2笔订单"));
        assertNotNull(JobRun.waitForText(cashier, "¥21.00"));
    }
}
