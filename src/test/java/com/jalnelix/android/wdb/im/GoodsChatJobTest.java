package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** Messages: the goods a chat was opened about, sent as a card (one signed-in buyer a class). */
@RunWith(RobolectricTestRunner.class)
public class GoodsChatJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theGoodsTheChatIsAboutAreSentAsACard() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800007777");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1006", "Shop Six");
        Activity chat = MessagesJobTest.chat(tabs, "key_to_userid=" + shop.uid
                + "&productID=2001&productName=Blue%20Mug&productPrice=12.00&productLink=https%3A%2F%2Fitem%3Fid%3D2001");
        assertNotNull(JobRun.waitForText(chat, "Blue Mug"));
        chat.findViewById(R.id.im_id_sendProduct).performClick();
        for (int i = 0; i < 20 && im.store.history(buyer.uid, shop.uid).isEmpty(); i++) {
            JobRun.idle();
        }
        List<ImStore.Msg> stored = im.store.history(buyer.uid, shop.uid);
        assertEquals(1, stored.size());
        assertEquals(8, stored.get(0).mediaType);
        assertTrue(stored.get(0).data.contains("Blue Mug"));
    }
}
