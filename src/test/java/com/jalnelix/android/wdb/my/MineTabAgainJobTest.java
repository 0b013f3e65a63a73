package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My: the Mine tab shows again after the market tab. A class of its own: the market's video cards leave their network
 * observer in a static of this JVM, which a later test's start trips over.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabAgainJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void mineTabShowsAgainAfterTheMarket() throws Exception {
        Activity tabs = JobRun.tabs();
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        host.setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        assertNotNull(JobRun.waitForText(tabs, "大家都喜欢"));
        RecyclerView list = ((WdRecyclerView) tabs.findViewById(R.id.ptr_recycler_view)).getContentView();
        // Scrolled first: shown again, the list reopens its load-more before it is laid out anew.
        list.scrollBy(0, 3000);
        JobRun.idle();

        host.setCurrentTabByTag(MainTabsActivity.TAG_FEEDS);
        JobRun.idle();
        host.setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        JobRun.idle();

        assertEquals(MainTabsActivity.TAG_MYWDBUYER, host.getCurrentTabTag());
        assertTrue(list.isShown());
        assertTrue(list.getChildCount() > 0);
    }
}
