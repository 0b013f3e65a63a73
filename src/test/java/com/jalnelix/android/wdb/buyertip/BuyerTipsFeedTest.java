package com.jalnelix.android.wdb.buyertip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Buyer tips: a good's item feed, opened by its link from the main tabs, shows what its buyers wrote. */
@RunWith(RobolectricTestRunner.class)
public class BuyerTipsFeedTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static MainTabsActivity tabs() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        View agree = tabs.findViewById(tabs.getResources().getIdentifier("privacy_button", "id", tabs.getPackageName()));
        if (agree != null) {
            agree.performClick();
            JobRun.idle();
        }
        return tabs;
    }

    @Test
    public void itemFeedShowsThreeTipsAndUnfoldsTheRest() throws Exception {
        Activity feed = JobRun.open(tabs(), "buyer_tips_feed?itemId=2001");
        assertNotNull(JobRun.waitForText(feed, "云南蓝莓 125g 4盒"));
        assertNotNull(JobRun.waitForText(feed, "小伙伴说"));
        assertNotNull(JobRun.waitForText(feed, "酸甜刚好"));
        assertNull(JobRun.waitForText(feed, "包装很用心"));

        View more = JobRun.waitForText(feed, "展开更多(1)");
        ((View) more.getParent()).performClick();
        assertNotNull(JobRun.waitForText(feed, "包装很用心"));
    }

    @Test
    public void goodWithoutTipsLeadsToItsDetailPage() throws Exception {
        Activity feed = JobRun.open(tabs(), "buyer_tips_feed?itemId=2002");
        JobRun.idle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals("2002", next.getData() != null ? next.getData().getQueryParameter("product_id") : next.getStringExtra("product_id"));
        assertEquals(true, feed.isFinishing());
    }
}
