package com.jalnelix.android.wdb.melrelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.login.WdLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live: a signed-in buyer watches a shop's live room, opened by the room's app link, with its goods on screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The room's link, video_live?id=..., as the live card and the small live view send it. */
    private static Activity watch(MainTabsActivity tabs, String liveId) throws Exception {
        return JobRun.open(tabs, "video_live?id=" + liveId);
    }

    @Test
    public void buyerWatchesAShopsRoomWithItsGoods() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        // The start's own work settles before the buyer signs in.
        JobRun.idle();
        ACLoginInfo login = new ACLoginInfo();
        login.setUid("7001");
        login.setSid("7001");
        login.setLoginToken("token-7001");
        login.setCookie("wduss=token-7001");
        ACHelper.saveLoginInfo(login);
        JobRun.idle();
        assertTrue("signed in", WdLogin.getInstance().isLogin());

        Activity live = watch(tabs, "9001");
        assertNotNull(JobRun.waitForText(live, "山间果园"));
        assertNotNull("the goods on screen", JobRun.waitForText(live, "云南蓝莓 125g 4盒"));
        assertNotNull("the buyer's view is counted", JobRun.waitForText(live, "1观看"));
    }
}
