package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.im.ui.IMChatActivity;
import com.fenvolin.qualator.buyer.StartTest;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void theHistoryShowsWhatWasSaid() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800004444");
        ImStore.User shop = im.store.user("shop-1003", "Shop Three");
        Activity chat = JobRun.open(tabs, "chat_view?key_to_userid=" + shop.uid + "&key_chat_type=0");
        for (String text : new String[] {"first question", "second question"}) {
            ((EditText) chat.findViewById(R.id.im_id_et_sendmessage)).setText(text);
            chat.findViewById(R.id.im_id_btn_send).performClick();
            assertNotNull(JobRun.waitForText(chat, text));
        }
        moreMenu(chat, "聊天记录");
        Activity history = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(history, "first question"));
        assertNotNull(JobRun.waitForText(history, "second question"));
    }

    @Test
    public void aShopBlockedFromTheChatIsInTheBlockList() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800005555");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1004", "Shop Four");
        Activity chat = JobRun.open(tabs, "chat_view?key_to_userid=" + shop.uid + "&key_chat_type=0");
        moreMenu(chat, "屏蔽对方消息");
        JobRun.idle();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("commonDialog");
        confirm.getDialog().findViewById(R.id.common_button).performClick();
        for (int i = 0; i < 20 && im.store.blocked(buyer.uid).isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals(java.util.Collections.singletonList(shop.uid), im.store.blocked(buyer.uid));
        Activity blockList = JobRun.open(chat, "im_block_list");
        assertNotNull(JobRun.waitForText(blockList, "Shop Four"));
    }
}
