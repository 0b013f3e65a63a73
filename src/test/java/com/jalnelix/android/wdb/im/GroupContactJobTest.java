package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.lib.im.AbsContactCommonOperator;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: a group kept in the buyer's message store loads back by its id (one signed-in buyer a class). */
@RunWith(RobolectricTestRunner.class)
public class GroupContactJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aStoredGroupLoadsBackWithItsName() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800008899");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1009", "Shop Nine");
        ImStore.Group group = im.store.group("Tea Club", buyer.uid, shop.uid);
        im.store.sendToGroup(1, shop.uid, group.gid, System.currentTimeMillis(), 1, "green tea today", null);
        Activity list = JobRun.open(tabs, "chat_list");
        MessagesJobTest.pull(list);
        assertNotNull(JobRun.waitForText(list, "Tea Club"));
        IMChatGroupInfo saved = new IMChatGroupInfo(group.gid);
        saved.mName = "Tea Club";
        AbsContactCommonOperator.saveContact(saved, 1);
        IMContact loaded = null;
        for (int i = 0; i < 20 && loaded == null; i++) {
            JobRun.idle();
            loaded = AbsContactCommonOperator.loadContact(group.gid, 1);
        }
        assertNotNull(loaded);
        assertEquals("Tea Club", loaded.mName);
    }
}
