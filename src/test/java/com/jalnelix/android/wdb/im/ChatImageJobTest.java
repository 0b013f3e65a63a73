package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.media.MediaRun;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: photos sent from the chat's "+" panel (one signed-in buyer a class). */
@RunWith(RobolectricTestRunner.class)
public class ChatImageJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void photosPickedFromThePlusPanelAreUploadedAndSent() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800009999");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1009", "Shop Nine");
        MediaRun.phoneWithPhotos(Color.RED, Color.BLUE);
        Application app = RuntimeEnvironment.getApplication();
        Activity chat = MessagesJobTest.chat(tabs, "key_to_userid=" + shop.uid + "&key_chat_type=0");
        chat.findViewById(R.id.im_id_btn_bulk).performClick();
        ViewGroup panel = chat.findViewById(R.id.im_id_bulk_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        JobRun.waitForText(chat, "照片").performClick();
        JobRun.idle();
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        for (View thumb : MediaRun.views(capture, "choose_item_check_layout")) {
            ((View) thumb.getParent()).performClick();
            JobRun.idle();
        }
        MediaRun.view(capture, "create_capture_done").performClick();
        JobRun.idle();
        for (int i = 0; i < 30 && im.store.history(buyer.uid, shop.uid).size() < 2; i++) {
            JobRun.idle();
        }
        List<ImStore.Msg> stored = im.store.history(buyer.uid, shop.uid);
        assertEquals("two photos, two image messages", 2, stored.size());
        for (ImStore.Msg msg : stored) {
            assertEquals(2, msg.mediaType);
            String url = msg.data;
            assertNotNull("the message carries the uploaded photo", JobRun.gateway().files.get(url.substring(url.lastIndexOf('/') + 1)));
        }
        assertEquals("the chat shows both", 2, MediaRun.views(chat, "im_id_picture").size());
    }
}
