package com.jalnelix.android.wdb.buyertip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Buyer tips: a good's item feed, opened by its link from the main tabs, shows what its buyers wrote. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BuyerTipsFeedTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void itemFeedShowsThreeTipsUnfoldsTheRestAndSendsAGoodWithoutTipsToItsPage() throws Exception {
        Activity feed = JobRun.open(JobRun.tabs(), "buyer_tips_feed?itemId=2001");
        assertNotNull(JobRun.waitForText(feed, "云南蓝莓 125g 4盒"));
        assertNotNull(JobRun.waitForText(feed, "小伙伴说"));
        assertNotNull(JobRun.waitForText(feed, "酸甜刚好"));
        assertNull(JobRun.waitForText(feed, "包装很用心"));

        View more = JobRun.waitForText(feed, "展开更多(1)");
        ((View) more.getParent()).performClick();
        assertNotNull(JobRun.waitForText(feed, "包装很用心"));
        // Every tip shows: 展开更多 goes.
        assertNull(JobRun.findText(feed.getWindow().getDecorView(), "展开更多"));

        // Sharing the feed opens the share panel with the good's tips.
        feed.findViewById(R.id.mp_feed_share).performClick();
        JobRun.idle();
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the share panel did not open", share);
        assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains("4位买家说云南蓝莓 125g 4盒"));

        // A good that no buyer has written about has no feed: its goods page opens instead.
        Activity none = JobRun.open(feed, "buyer_tips_feed?itemId=2002");
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertTrue(String.valueOf(next), String.valueOf(next.getData()).contains("2002") || String.valueOf(next.getExtras()).contains("2002"));
        assertTrue(none.isFinishing());
    }
}
