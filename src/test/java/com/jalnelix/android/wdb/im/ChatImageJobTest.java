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

/** Messages: a photo sent from the chat's "+" panel (one signed-in buyer a class). */
@RunWith(RobolectricTestRunner.class)
public class ChatImageJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aPhotoPickedFromThePlusPanelIsUploadedAndSent() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        Activity tabs = AccountJobTest.signIn("13800009999");
        ImStore.User buyer = im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User shop = im.store.user("shop-1009", "Shop Nine");
        MediaRun.phoneWithPhotos(Color.RED);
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
        for (int i = 0; i < 30 && im.store.history(buyer.uid, shop.uid).isEmpty(); i++) {
            JobRun.idle();
        }
        List<ImStore.Msg> stored = im.store.history(buyer.uid, shop.uid);
        assertEquals("one photo, one image message", 1, stored.size());
        assertEquals(2, stored.get(0).mediaType);
        String url = stored.get(0).data;
        assertNotNull("the message carries the uploaded photo", JobRun.gateway().files.get(url.substring(url.lastIndexOf('/') + 1)));
    }
}
