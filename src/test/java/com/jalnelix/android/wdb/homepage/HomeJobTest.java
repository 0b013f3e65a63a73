package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.search.SearchJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home feed in the main tabs: it loads the goods cards, newest first, and a card opens its good. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void homeFeedLoadsAndOpensAGood() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_FEEDS);

        TextView newest = JobRun.waitForText(tabs, "褚橙 礼盒 10斤");
        assertNotNull(newest);
        assertNotNull(JobRun.waitForText(tabs, "¥128"));
        assertNotNull(JobRun.waitForText(tabs, "滇红 功夫红茶 250g"));
        ((View) newest.getParent()).performClick();

        Intent detail = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals("com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity", detail.getComponent().getClassName());
        assertEquals("2003", detail.getData().getQueryParameter("product_id"));
    }
}
