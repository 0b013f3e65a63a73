package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TabHost;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: a new nickname saved on the profile edit page reaches the Mine tab through the part's event table (update_user_info). */
@RunWith(RobolectricTestRunner.class)
public class MineEventJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void renamedBuyerShowsOnTheMineTab() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800008888");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        assertNotNull(JobRun.waitForText(tabs, "138****8888"));

        Activity edit = JobRun.open(tabs, "edit_nickname?nickname=用户8888");
        ((EditText) edit.findViewById(R.id.editor_nickname)).setText("小红的店");
        edit.findViewById(R.id.save).performClick();
        JobRun.idle();
        assertNotNull(JobRun.waitForText(tabs, "小红的店"));
    }
}
