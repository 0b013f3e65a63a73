package com.jalnelix.android.wdb.business.common.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.recommend.filter.RecommendFilterActivity;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Recommendations: the Mine tab's "guess you like" brings a filter card; a word of it lists the goods of that word. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class RecommendFilterJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aFilterWordListsItsGoods() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        TextView word = JobRun.waitForText(tabs, "柑橘");
        assertNotNull(word);
        ((View) word.getParent()).performClick();
        Intent started = AccountJobTest.next();
        assertEquals(RecommendFilterActivity.class.getName(), started.getComponent().getClassName());
        Activity filtered = JobRun.build(started);
        assertNotNull(JobRun.waitForText(filtered, "丑橘 5斤装"));
        assertNotNull(JobRun.waitForText(filtered, "褚橙 礼盒 10斤"));
        assertNull(JobRun.waitForText(filtered, "滇红"));
    }
}
