package com.jalnelix.android.wdb.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.gateway.GatewayServer;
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

    /** A long press on a received card opens its menu only; the card's link stays closed. */
    @Test
    public void aLongPressOnACardOpensOnlyItsMenu() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        SpaceGroupStore groups = gateway.spaceGroups;
        groups.serveOn(JobRun.link());
        Activity tabs = AccountJobTest.signIn("13800006666");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        String groupId = groups.group("Card Talk", "user-1", buyerId);
        JSONObject sender = new JSONObject();
        sender.put("userId", "user-1");
        sender.put("userName", "user-1");
        sender.put("identify", 0);
        JSONObject detail = new JSONObject();
        detail.put("title", "Tea Card");
        detail.put("subTitle", "¥25");
        detail.put("jumpUrl", JobRun.link("chat_list"));
        JSONObject card = new JSONObject();
        card.put("senderInfo", sender);
        card.put("serverMsgId", 9100L);
        card.put("clientMsgId", 9100L);
        card.put("msgTime", System.currentTimeMillis());
        card.put("msgType", 100);
        card.put("msgBody", "[card]");
        card.put("msgDetail", detail.toJSONString());
        card.put("msgScope", 0);
        // the group's history is the card alone; older pages are empty
        gateway.register("space", "spacemessage.historyMessage", "1.0", call -> {
            JSONArray page = new JSONArray();
            if (!call.param().containsKey("msgId")) {
                page.add(card);
            }
            JSONObject result = new JSONObject();
            result.put("spaceMessages", page);
            return result;
        });
        try {
            Activity chat = JobRun.open(tabs, "talk_chat?groupId=" + groupId + "&groupType=0");
            TextView shown = JobRun.waitForText(chat, "Tea Card");
            assertNotNull("the card is not shown", shown);
            View container = shown;
            while (container.getId() != R.id.wdb_talk_chat_item_view_container) {
                container = (View) container.getParent();
            }
            Application app = RuntimeEnvironment.getApplication();
            while (shadowOf(app).getNextStartedActivity() != null) {
                // what opening the chat started
            }
            int x = container.getWidth() / 2;
            int y = container.getHeight() / 2;
            long down = SystemClock.uptimeMillis();
            container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                    ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200));
            container.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull("the long press also opened the card's link", shadowOf(app).getNextStartedActivity());
        } finally {
            groups.registerWith(gateway);
        }
    }
}
