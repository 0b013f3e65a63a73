package com.jalnelix.android.wdb.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.gateway.ApiError;
import standin.gateway.GatewayServer;
import standin.gateway.OrderStore;

@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {
    public static final String BUYER = "7001";

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** A later start of a buyer who signed in before and has orders in two shops: the tabs, after the privacy terms. */
    public static MainTabsActivity signedInWithOrders(GatewayServer gateway, String[] ids) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity init = Robolectric.buildActivity(WDInitActivity.class, new Intent(app, WDInitActivity.class)).setup().get();
        JobRun.idle();
        View agree = init.findViewById(init.getResources().getIdentifier("privacy_button", "id", app.getPackageName()));
        if (agree != null) {
            // The terms show until agreed to once in this process.
            agree.performClick();
        }
        StartTest.nextStarted(app);
        ACLoginInfo info = new ACLoginInfo();
        info.setUid(BUYER);
        info.setSid("");
        info.setLoginToken("token-" + BUYER);
        info.setCookie("");
        ACHelper.saveLoginInfo(info);
        ids[0] = gateway.orders.place(BUYER, "101", "Tea House", Collections.singletonList(
                new OrderStore.Item("2001", "Green Tea", "", "100g", 1250, 2)), 800, null);
        ids[1] = gateway.orders.place(BUYER, "102", "Book Corner", Collections.singletonList(
                new OrderStore.Item("2005", "Notebook", "", "A5", 990, 1)), 0, null);
        return JobRun.tabs();
    }

    /** The next activity the app starts, built; the cashier's calls may take a while. */
    public static Activity next() throws Exception {
        Intent next = null;
        for (int i = 0; i < 5 && next == null; i++) {
            next = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        }
        return JobRun.build(next);
    }

    /** The view drawn readable whose text is exactly the given one. */
    public static View exact(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                && JobRun.readable((TextView) view)) {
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

    @Test
    public void orderListShowsTheOrdersAndClosesOneForAReason() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        Activity orders = JobRun.open(signedInWithOrders(gateway, ids), "order_list");
        assertNotNull(JobRun.waitForText(orders, "Book Corner"));
        assertNotNull(JobRun.waitForText(orders, "Notebook"));

        JobRun.waitForText(orders, "取消订单").performClick();
        Activity close = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.waitForText(close, "不想买了").performClick();
        JobRun.idle();
        assertEquals(OrderStore.CLOSED, gateway.orders.status(ids[1]));
        assertEquals(OrderStore.UNPAID, gateway.orders.status(ids[0]));
        assertNotNull(JobRun.waitForText(orders, "交易关闭"));
    }

    /** After the order list fails to load, 重新加载 loads it. */
    @Test
    public void aFailedOrderListLoadsOnRetry() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        MainTabsActivity tabs = signedInWithOrders(gateway, new String[2]);
        gateway.register(OrderStore.SCOPE, "getBuyerOrderList", "1.0", call -> {
            throw new ApiError(500, "busy", "网络不给力");
        });
        Activity orders = JobRun.open(tabs, "order_list");
        TextView retry = JobRun.waitForText(orders, "重新加载");
        assertNotNull(retry);

        gateway.orders.registerWith(gateway);
        retry.performClick();
        assertNotNull(JobRun.waitForText(orders, "Book Corner"));
    }

    @Test
    public void orderDetailShowsTheOrdersGoodsStateAndPrice() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        Activity detail = JobRun.open(signedInWithOrders(gateway, ids), "order_detail?orderId=" + ids[0]);
        assertNotNull(JobRun.waitForText(detail, "Green Tea"));
        assertNotNull(JobRun.waitForText(detail, "待付款"));
        assertNotNull(JobRun.waitForText(detail, "33.00"));
    }

    @Test
    public void aPaidOrdersDetailShowsItsTimesAsDates() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        MainTabsActivity tabs = signedInWithOrders(gateway, ids);
        gateway.orders.markPaid(Collections.singletonList(ids[0]));
        Activity detail = JobRun.open(tabs, "order_detail?orderId=" + ids[0]);
        String date = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
        // The order's times stand below its goods and prices: the buyer scrolls down to them.
        String placed = String.valueOf(JobRun.scrollTo(detail, "下单时间：").getText());
        assertTrue(placed, placed.matches("下单时间：" + date));
        String paid = String.valueOf(JobRun.scrollTo(detail, "付款时间：").getText());
        assertTrue(paid, paid.matches("付款时间：" + date));
    }
}
