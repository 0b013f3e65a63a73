package com.jalnelix.android.wdb.business.common.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.business.common.remind.dialog.OrderRemindPayDialog;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.order.OrderJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** Pay reminders: the cart reminds of the newest unpaid order by a dialog that pays it, up to the day's count, then by a bar. */
@RunWith(RobolectricTestRunner.class)
public class RemindPayJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theCartRemindsOfTheUnpaidOrderOnceByDialogThenByBar() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        gateway.configs.put(8, "remindPayShowNum", 1);
        MainTabsActivity tabs = OrderJobTest.signedInWithOrders(gateway, new String[2]);
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        host.setCurrentTabByTag(MainTabsActivity.TAG_CART);
        Intent remind = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(OrderRemindPayDialog.class.getName(), remind.getComponent().getClassName());
        Activity dialog = JobRun.build(remind);
        assertNotNull(JobRun.waitForText(dialog, "Notebook"));
        assertNotNull(JobRun.waitForText(dialog, "¥9.90"));
        dialog.findViewById(R.id.pay_btn).performClick();
        Intent pay = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertTrue(pay.getDataString(), pay.getDataString().contains("wdb/pay?url="));

        // The day's one dialog is shown: opened again, the cart shows the bar instead.
        MainTabsActivity again = JobRun.tabs();
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_CART);
        assertNotNull(JobRun.waitForText(again, "Book Corner的订单待付款"));
    }
}
