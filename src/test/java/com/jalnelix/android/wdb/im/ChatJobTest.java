package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: a chat with a shop, opened by its route, against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aTextSentInTheChatReachesTheServerAndShows() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800003333");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1002", "Shop Two");
        Activity chat = JobRun.open(tabs, "chat_view?key_to_userid=" + shop.uid + "&key_chat_type=0");
        ((EditText) chat.findViewById(R.id.im_id_et_sendmessage)).setText("is it in stock?");
        chat.findViewById(R.id.im_id_btn_send).performClick();
        assertNotNull(JobRun.waitForText(chat, "is it in stock?"));
        for (int i = 0; i < 20 && im.store.history(buyer.uid, shop.uid).isEmpty(); i++) {
            JobRun.idle();
        }
        List<ImStore.Msg> stored = im.store.history(buyer.uid, shop.uid);
        assertEquals(1, stored.size());
        assertEquals(buyer.uid, stored.get(0).fromUid);
        assertTrue(stored.get(0).data.contains("is it in stock?"));
    }
}
