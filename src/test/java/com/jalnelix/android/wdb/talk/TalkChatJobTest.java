package com.jalnelix.android.wdb.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.gateway.SpaceGroupStore;

/** Messages: a talk group the buyer is in (talk_chat) shows its history; a text the buyer sends there shows, acked. */
@RunWith(RobolectricTestRunner.class)
public class TalkChatJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theGroupsHistoryShowsAndASentTextIsAcked() throws Exception {
        SpaceGroupStore groups = JobRun.gateway().spaceGroups;
        groups.serveOn(JobRun.link());
        Activity tabs = AccountJobTest.signIn("13800006666");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        String groupId = groups.group("Tea Talk", "user-1", buyerId);
        groups.message(groupId, "user-1", 0, "green tea came in today", 0);
        Activity chat = JobRun.open(tabs, "talk_chat?groupId=" + groupId + "&groupType=0");
        assertEquals(TalkChatActivity.class, chat.getClass());
        assertNotNull(JobRun.waitForText(chat, "Tea Talk"));
        assertNotNull(JobRun.waitForText(chat, "green tea came in today"));
        ((EditText) chat.findViewById(R.id.talkChatMessageET)).setText("two bags please");
        chat.findViewById(R.id.talkChatSendBtn).performClick();
        View sent = JobRun.waitForText(chat, "two bags please");
        assertNotNull(sent);
        // the send waits for its ack over the link; past its 10 s it is not marked failed
        Message message = ConversationManager.INSTANCE.getConversation(groupId).lastMessage();
        for (int i = 0; i < 40 && message.getStatus() < 2; i++) {
            JobRun.idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        JobRun.draw(chat);
        assertEquals("two bags please", message.getMessageData());
        assertEquals(2, message.getStatus());
        assertEquals(3, ConversationManager.INSTANCE.getConversation(groupId).getAllMessage().size());
        while (sent.findViewById(R.id.wdb_talk_fail_status) == null) {
            sent = (View) sent.getParent();
        }
        assertEquals(View.GONE, sent.findViewById(R.id.wdb_talk_fail_status).getVisibility());
    }
}
