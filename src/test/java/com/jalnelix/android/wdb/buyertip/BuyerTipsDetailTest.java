package com.jalnelix.android.wdb.buyertip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.buyertip.activity.BuyerTipsHomeActivity;
import org.robolectric.RuntimeEnvironment;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.ApiError;

/** Buyer tips: a tip opened by its link (buyer_tips?id=..., as the feed cards send it) shows whole and can be praised. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BuyerTipsDetailTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void buyerReadsATipAndPraisesIt() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        JobRun.idle();
        ACLoginInfo login = new ACLoginInfo();
        login.setUid("7004");
        login.setSid("7004");
        login.setLoginToken("token-7004");
        login.setCookie("[{\"name\":\"wduss\",\"value\":\"token-7004\"}]");
        ACHelper.saveLoginInfo(login);
        JobRun.idle();

        Activity tip = JobRun.open(tabs, "buyer_tips?id=5002&itemId=2001");
        assertNotNull(JobRun.waitForText(tip, "酸甜刚好，孩子一次吃了半盒"));
        assertNotNull(JobRun.waitForText(tip, "阿青"));
        assertEquals("赞", JobRun.waitForText(tip, "赞").getText().toString());

        tip.findViewById(R.id.feed_tweet_layout).performClick();
        JobRun.idle();
        assertEquals("赞·1", ((android.widget.TextView) tip.findViewById(R.id.praise_text)).getText().toString());
        // The server kept it: the tip opened again counts the praise.
        Activity again = JobRun.open(tip, "buyer_tips?id=5002&itemId=2001");
        assertNotNull(JobRun.waitForText(again, "赞·1"));

        // A link whose id is no number is refused.
        Activity bad = JobRun.open(again, "buyer_tips?id=abc");
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    /** A praise that the server refuses is taken back, and its reason shows. */
    @Test
    public void aRefusedPraiseIsTakenBack() throws Exception {
        Activity from = AccountJobTest.signIn("13800007004");
        JobRun.gateway().register("community", "buyerExperience.praise", "1.0", call -> {
            throw new ApiError(500, "busy", "网络不给力");
        });
        Activity tip = JobRun.open(from, "buyer_tips?id=5002&itemId=2001");
        assertNotNull(JobRun.waitForText(tip, "赞"));
        String before = ((android.widget.TextView) tip.findViewById(R.id.praise_text)).getText().toString();

        tip.findViewById(R.id.feed_tweet_layout).performClick();
        assertEquals("网络不给力", JobRun.waitForToast("网络不给力"));
        assertEquals(before, ((android.widget.TextView) tip.findViewById(R.id.praise_text)).getText().toString());
        JobRun.gateway().buyerTips.registerWith(JobRun.gateway());
    }

    @Test
    public void aTipThatIsGoneLeadsToTheTipsHome() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        JobRun.idle();
        Activity gone = JobRun.open(tabs, "buyer_tips?id=5999");
        // The tip is not found: its page says so and offers the way to the tips home.
        View unavailable = (View) JobRun.waitForText(gone, "\u8be5\u5fc3\u5f97\u4e0d\u5b58\u5728").getParent();
        unavailable.findViewById(R.id.tips_error_goto_home).performClick();

        Activity tipsHome = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(BuyerTipsHomeActivity.class, tipsHome.getClass());
        // One tab a kind of goods that buyers wrote tips on.
        assertNotNull(JobRun.waitForText(tipsHome, "\u6d46\u679c"));
        assertNotNull(JobRun.waitForText(tipsHome, "\u666e\u6d31"));
        assertNotNull(JobRun.waitForText(tipsHome, "\u62a4\u624b"));
        // The first tab lays out its tips as cards.
        assertNotNull(JobRun.waitForText(tipsHome, "\u84dd\u8393\u9897\u9897\u9971\u6ee1"));
    }

}
