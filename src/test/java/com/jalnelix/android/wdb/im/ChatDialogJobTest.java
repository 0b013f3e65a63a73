package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.lib.im.ui.IMChatDialogActivity;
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

/** Messages: the chat dialog with a seller, opened by its route, against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The dialog opened by its route shows the seller's title and the seller's message. */
    @Test
    public void theChatDialogShowsTheConversationWithTheSeller() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800008585");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        ImStore.User shop = im.store.user("shop-1005", "Shop Five");
        im.store.send(1, shop.uid, im.store.user(buyerId, null).uid, System.currentTimeMillis(), 1, "your parcel is on its way", null);
        // the seller's message comes in with the recent contacts
        Activity list = JobRun.open(tabs, "chat_list");
        MessagesJobTest.pull(list);
        assertNotNull(JobRun.waitForText(list, "your parcel is on its way"));
        Activity dialog = JobRun.open(list, "chat_dialog?key_to_userid=" + shop.uid + "&key_title=Shop%20Five");
        assertEquals(IMChatDialogActivity.class, dialog.getClass());
        assertNotNull(JobRun.waitForText(dialog, "Shop Five"));
        assertNotNull(JobRun.waitForText(dialog, "your parcel is on its way"));
    }
}
