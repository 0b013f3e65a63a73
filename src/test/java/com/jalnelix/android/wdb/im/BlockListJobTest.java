package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: a shop blocked from its chat's more menu, in the block list and unblocked there (one signed-in buyer a class). */
@RunWith(RobolectricTestRunner.class)
public class BlockListJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aShopBlockedFromTheChatIsInTheBlockListTillUnblocked() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800005555");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1004", "Shop Four");
        Activity chat = MessagesJobTest.chat(tabs, "key_to_userid=" + shop.uid + "&key_chat_type=0");
        ChatJobTest.moreMenu(chat, "屏蔽对方消息");
        JobRun.idle();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("commonDialog");
        confirm.getDialog().findViewById(R.id.common_button).performClick();
        for (int i = 0; i < 20 && im.store.blocked(buyer.uid).isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals(Collections.singletonList(shop.uid), im.store.blocked(buyer.uid));
        Activity blockList = JobRun.open(chat, "im_block_list");
        assertNotNull(JobRun.waitForText(blockList, "Shop Four"));
        // The rows are split by the page's own inset divider.
        WdRecyclerView rows = blockList.findViewById(R.id.recyclerview);
        assertEquals(1, rows.getContentView().getItemDecorationCount());

        blockList.findViewById(R.id.wdb_btn_un_block).performClick();
        JobRun.idle();
        ((DialogFragment) ((FragmentActivity) blockList).getSupportFragmentManager().findFragmentByTag("commonDialog"))
                .getDialog().findViewById(R.id.common_button).performClick();
        assertNotNull(JobRun.waitForText(blockList, "暂无屏蔽的联系人"));
        assertEquals(Collections.emptyList(), im.store.blocked(buyer.uid));
    }
}
