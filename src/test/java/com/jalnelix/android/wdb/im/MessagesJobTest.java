package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.qualator.lib.connect.ipc.ConnectService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: the recent contacts, a chat and its history, against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The IM server, the app's long connection pointed at it, and its service bound as the system binds it. */
    static ImServer imServer() throws Exception {
        ImServer im = new ImServer();
        im.start();
        im.registerWith(JobRun.gateway());
        Application app = RuntimeEnvironment.getApplication();
        im.applySettings(app);
        Intent bind = new Intent(app, ConnectService.class);
        ConnectService service = Robolectric.setupService(ConnectService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ConnectService.class), service.onBind(bind));
        return im;
    }

    /** Pulls the list down, as the user does to load what came in. */
    static void pull(Activity list) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = list.findViewById(R.id.im_id_swipe_refresh_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void recentContactsShowAConversationTheServerHolds() throws Exception {
        ImServer im = imServer();
        Activity tabs = AccountJobTest.signIn("13800002222");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        ImStore.User shop = im.store.user("shop-1001", "Shop One");
        im.store.send(1, shop.uid, im.store.user(buyerId, null).uid, System.currentTimeMillis(), 1, "hello buyer", null);
        Activity list = JobRun.open(tabs, "chat_list");
        pull(list);
        assertNotNull(JobRun.waitForText(list, "Shop One"));
        assertNotNull(JobRun.waitForText(list, "hello buyer"));
    }

    @Test
    public void aTextSentInTheChatReachesTheServerAndShows() throws Exception {
        ImServer im = imServer();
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
}
