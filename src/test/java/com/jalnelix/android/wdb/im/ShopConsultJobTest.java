package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.im.ui.activity.IMChatFilterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.im.ImServer;
import standin.im.ImStore;

/**
 * Messages: the goods page's consult link (chat_view with the shop id, sid) opens the chat with the shop's IM user,
 * through IMChatFilterActivity, which exchanges the id (the route's activity once the manifest names it there).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopConsultJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theConsultLinkWithAShopIdOpensTheChatWithTheShop() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800009999");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        Intent consult = new Intent(Intent.ACTION_VIEW, Uri.parse(JobRun.link("chat_view?sid=1003&productID=2005")))
                .setClass(tabs, IMChatFilterActivity.class);
        JobRun.build(consult);
        Intent started = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20 && started == null; i++) {
            JobRun.idle();
            started = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        }
        ImStore.User shop = im.store.byUserId("shop-1003");
        assertNotNull(shop);
        assertEquals(shop.uid, started.getLongExtra("key_to_userid", 0));
        Activity chat = JobRun.build(started);
        assertNotNull(JobRun.waitForText(chat, "花间美妆"));
        ((EditText) chat.findViewById(R.id.im_id_et_sendmessage)).setText("is 2005 in stock?");
        chat.findViewById(R.id.im_id_btn_send).performClick();
        for (int i = 0; i < 20 && im.store.history(buyer.uid, shop.uid).isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals("is 2005 in stock?", im.store.history(buyer.uid, shop.uid).get(0).data);
    }
}
