package com.jalnelix.android.wdb.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.talk.notify.MessageBar;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.gateway.SpaceGroupStore;
import standin.link.LinkServer;

/** The talk space over the link: what another member sends to the buyer's group reaches the buyer. */
@RunWith(RobolectricTestRunner.class)
public class TalkLinkJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void anotherMembersMessageReachesTheBuyer() throws Exception {
        LinkServer link = JobRun.link();
        Activity tabs = AccountJobTest.signIn("13800003333");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        for (int i = 0; i < 30 && !link.isBound(buyerId); i++) {
            JobRun.idle();
        }
        assertTrue("the buyer is not bound on the link", link.isBound(buyerId));
        SpaceGroupStore groups = JobRun.gateway().spaceGroups;
        String group = groups.group("周末茶会", buyerId, "880900");

        // Another member writes while the buyer is on a page of the app (the cart): the in-app bar shows it for three
        // seconds.
        Activity page = JobRun.open(tabs, "cart");
        groups.send(group, "880900", "老周", "明早九点见");
        TextView shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            JobRun.draw(page);
            shown = JobRun.findText(page.getWindow().getDecorView(), "明早九点见");
        }
        assertNotNull("no in-app bar", shown);
        assertNotNull(JobRun.findText(page.getWindow().getDecorView(), "周末茶会"));
        View bar = shown;
        while (!(bar instanceof MessageBar)) {
            bar = (View) bar.getParent();
        }
        // A tap on the bar opens the group's chat.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent chat = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(TalkChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getStringExtra("groupId"));

        // The messages page's space row: the sender and the message (the page, opened, counts the space read).
        Activity list = JobRun.open(tabs, "chat_list");
        TextView last = JobRun.waitForText(list, "明早九点见");
        assertNotNull("the space row lacks the message", last);
        assertTrue(last.getText().toString(), last.getText().toString().startsWith("老周:"));
    }
}
