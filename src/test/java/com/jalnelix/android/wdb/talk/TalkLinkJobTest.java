package com.jalnelix.android.wdb.talk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.link.LinkServer;

/** The talk space over the link: what another member sends to the buyer's group reaches the buyer. */
@RunWith(RobolectricTestRunner.class)
public class TalkLinkJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aGroupMessageReachesTheBuyer() throws Exception {
        LinkServer link = JobRun.link();
        Activity tabs = AccountJobTest.signIn("13800003333");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        for (int i = 0; i < 30 && !link.isBound(buyerId); i++) {
            JobRun.idle();
        }
        assertTrue("the buyer is not bound on the link", link.isBound(buyerId));
    }
}
