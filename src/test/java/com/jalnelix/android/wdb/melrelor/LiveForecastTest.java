package com.jalnelix.android.wdb.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.login.WdLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Live forecast: on a good's page the shop's coming live shows; a signed-in buyer asks to be reminded of it. */
@RunWith(RobolectricTestRunner.class)
public class LiveForecastTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void buyerBooksAShopsComingLive() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        JobRun.idle();
        ACLoginInfo login = new ACLoginInfo();
        login.setUid("7006");
        login.setSid("7006");
        login.setLoginToken("token-7006");
        login.setCookie("wduss=token-7006");
        ACHelper.saveLoginInfo(login);
        JobRun.idle();
        assertTrue("signed in", WdLogin.getInstance().isLogin());

        // The hand cream's shop goes on air tomorrow at 20:00.
        Activity goods = JobRun.open(tabs, "goods_detail?product_id=2007");
        assertNotNull(JobRun.waitForText(goods, "玫瑰精油 护手霜"));
        TextView booking = (TextView) goods.findViewById(R.id.tv_living_description);
        for (int i = 0; i < 10 && !"预约".contentEquals(booking.getText()); i++) {
            JobRun.idle();
        }
        assertEquals("预约", booking.getText().toString());

        goods.findViewById(R.id.subscribe_view_ll).performClick();
        Intent asked = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity dialog = JobRun.build(asked);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_start_time)).getText().toString().contains("20:00"));
        dialog.findViewById(R.id.subscribe_btn).performClick();
        assertEquals("预约成功，将在直播开始时提醒你 ", JobRun.waitForToast("预约成功，将在直播开始时提醒你 "));
        assertEquals(Collections.singleton("7006"), JobRun.gateway().lives.subscribers("9003"));

        // The page hears the answer and shows the live booked.
        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        shadowOf(goods).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("已预约", booking.getText().toString());

        // A later visit to a good of the shop finds it booked still.
        Activity again = JobRun.open(tabs, "goods_detail?product_id=2008");
        assertNotNull(JobRun.waitForText(again, "已预约"));
    }
}
