package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.activity.MyBankCardActivity;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.order.OrderJobTest;
import com.jalnelix.android.wdb.route.WDBRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** Pay: the bank card page, opened by its route with the buyer's pay account, lists the bound cards. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The bank card page of a signed-in buyer with a pay password and two cards, opened by its route. */
    public static Activity bankCards(GatewayServer gateway) throws Exception {
        Activity tabs = OrderJobTest.signedInWithOrders(gateway, new String[2]);
        gateway.pays.setPassword(OrderJobTest.BUYER, "135790");
        gateway.pays.bindCard(OrderJobTest.BUYER, "Test Bank", "6222000011112222");
        gateway.pays.bindCard(OrderJobTest.BUYER, "Other Bank", "6222000033334444");
        Bundle user = new Bundle();
        user.putString("userId", OrderJobTest.BUYER);
        user.putString("uss", "token-" + OrderJobTest.BUYER);
        WDBRoute.myBankCard(tabs, user);
        Activity cards = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(MyBankCardActivity.class, cards.getClass());
        return cards;
    }

    @Test
    public void bankCardPageListsTheBuyersCards() throws Exception {
        Activity cards = bankCards(JobRun.gateway());
        assertNotNull(JobRun.waitForText(cards, "Test Bank"));
        assertNotNull(JobRun.waitForText(cards, "Other Bank"));
        int manage = cards.getResources().getIdentifier("manage_password_container", "id", cards.getPackageName());
        assertEquals("a buyer with a pay password manages it here", View.VISIBLE, cards.findViewById(manage).getVisibility());
    }
}
