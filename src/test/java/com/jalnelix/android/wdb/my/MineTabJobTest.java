package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TabHost;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: the Mine tab shows the signed-in buyer's name. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void mineTabShowsTheBuyer() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800009999");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        // Before the profile's name is read the buyer shows as the masked phone.
        assertNotNull(JobRun.waitForText(tabs, "138****9999"));
    }
}
