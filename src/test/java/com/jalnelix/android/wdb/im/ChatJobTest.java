package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvolin.lib.im.ui.IMChatActivity;
import com.fenvolin.lib.im.util.IMUtils;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: a chat with a shop, opened by its route, and its history, against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** A blank text is refused; two texts sent in the chat reach the server and show, then the chat's history (its more menu) shows them. */
    @Test
    public void textsSentInTheChatReachTheServerAndTheHistory() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800003333");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1002", "Shop Two");
        Activity chat = MessagesJobTest.chat(tabs, "key_to_userid=" + shop.uid + "&key_chat_type=0");
        // a blank message is not sent
        ((EditText) chat.findViewById(R.id.im_id_et_sendmessage)).setText("   ");
        chat.findViewById(R.id.im_id_btn_send).performClick();
        assertEquals("不能发送空白消息", JobRun.waitForToast("不能发送空白消息"));
        for (String text : new String[] {"is it in stock?", "and in blue?"}) {
            ((EditText) chat.findViewById(R.id.im_id_et_sendmessage)).setText(text);
            chat.findViewById(R.id.im_id_btn_send).performClick();
            assertNotNull(JobRun.waitForText(chat, text));
        }
        for (int i = 0; i < 20 && im.store.history(buyer.uid, shop.uid).size() < 2; i++) {
            JobRun.idle();
        }
        List<ImStore.Msg> stored = im.store.history(buyer.uid, shop.uid);
        assertEquals(2, stored.size());
        assertEquals(buyer.uid, stored.get(0).fromUid);
        assertTrue(stored.get(0).data.contains("is it in stock?"));

        moreMenu(chat, "聊天记录");
        Activity history = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(history, "is it in stock?"));
        assertNotNull(JobRun.waitForText(history, "and in blue?"));
    }

    /** Kicked out while a second chat is open over the first: the reconnect prompt shows on the chat in front. */
    @Test
    public void kickOutPromptShowsOnTheChatInFront() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800003334");
        Activity first = MessagesJobTest.chat(tabs, "key_to_userid=" + im.store.user("shop-1003", "Shop Three").uid + "&key_chat_type=0");
        Activity second = MessagesJobTest.chat(first, "key_to_userid=" + im.store.user("shop-1004", "Shop Four").uid + "&key_chat_type=0");
        // the pages beneath the second chat pause, as they do under it on a device
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);

        IMUtils.onKickout(second);
        JobRun.idle();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertSame(second, ((ContextWrapper) prompt.getContext()).getBaseContext());
    }

    /** Taps an entry of the chat's "more" menu (the toolbar's 更多). */
    static void moreMenu(Activity chat, String entry) {
        Toolbar bar = ((IMChatActivity) chat).getToolBar();
        MenuItem more = null;
        for (int i = 0; i < 30 && more == null; i++) {
            more = bar.getMenu().findItem(R.id.wdb_im_menu_item_more);
            JobRun.idle();
        }
        more.getActionView().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (entry.equals(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString())) {
                row.performClick();
            }
        }
    }
}
