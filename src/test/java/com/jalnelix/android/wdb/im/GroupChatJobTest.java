package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.AbsContactCommonOperator;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: a group the buyer is in, in the recent contacts, opened and written to (one signed-in buyer a class). */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aGroupShowsInTheRecentContactsAndATextSentThereIsTheGroups() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800008888");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1008", "Shop Eight");
        ImStore.Group group = im.store.group("Mug Fans", buyer.uid, shop.uid);
        im.store.sendToGroup(1, shop.uid, group.gid, System.currentTimeMillis(), 1, "new mugs today", null);
        Activity list = JobRun.open(tabs, "chat_list");
        MessagesJobTest.pull(list);
        View row = JobRun.waitForText(list, "Mug Fans");
        assertNotNull(row);
        assertNotNull(JobRun.waitForText(list, "Shop Eight:new mugs today"));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity chat = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(chat, "new mugs today"));
        assertNotNull("the sender's name did not show", JobRun.waitForText(chat, "Shop Eight"));
        // a group message carries the sender's member card: the first one waits while it loads, none is lost
        for (String text : new String[] {"hello", "two blue ones please"}) {
            ((EditText) chat.findViewById(R.id.im_id_et_sendmessage)).setText(text);
            chat.findViewById(R.id.im_id_btn_send).performClick();
        }
        for (int i = 0; i < 30 && group.msgs.size() < 3; i++) {
            JobRun.idle();
        }
        assertEquals(3, group.msgs.size());
        assertEquals(buyer.uid, group.msgs.get(1).fromUid);
        assertTrue(group.msgs.get(1).data.contains("hello"));
        assertTrue(group.msgs.get(2).data.contains("two blue ones please"));
        // the group the list showed loads back from the buyer's message store by its id
        IMContact stored = AbsContactCommonOperator.loadContact(group.gid, 1);
        assertNotNull(stored);
        assertEquals("Mug Fans", stored.mName);
    }
}
