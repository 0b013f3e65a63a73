package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.my.ui.activity.SettingActivity;
import com.jalnelix.android.wdb.order.OrderJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: the settings open from the Mine tab, and the buyer logs out there after confirming. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void logOutFromTheSettingsOfTheMineTab() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        assertNotNull(JobRun.waitForText(tabs, "138****7777"));
        tabs.findViewById(R.id.img_setting).performClick();
        Activity settings = JobRun.build(AccountJobTest.next());
        assertEquals(SettingActivity.class, settings.getClass());

        JobRun.scrollTo(settings, "退出登录").performClick();
        JobRun.idle();
        DialogFragment confirm = null;
        for (Fragment fragment : ((FragmentActivity) settings).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                confirm = (DialogFragment) fragment;
            }
        }
        assertTrue(ACHelper.isLogin());
        OrderJobTest.exact(confirm.getDialog().getWindow().getDecorView(), "确定").performClick();
        JobRun.idle();
        assertFalse(ACHelper.isLogin());
        assertTrue(settings.isFinishing());
    }
}
