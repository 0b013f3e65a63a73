package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.ui.IMChatActivity;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.StartTest;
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

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: the recent contacts, against the stand-in IM server (one signed-in buyer a class, as the account tests do). */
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

    /** Opens a chat by its route (chat_view?...); the route's handler, where it is one, hands on to the chat. */
    static Activity chat(Activity from, String query) throws Exception {
        Activity opened = JobRun.open(from, "chat_view?" + query);
        if (opened instanceof IMChatActivity) {
            return opened;
        }
        Intent next = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20 && next == null; i++) {
            JobRun.idle();
            next = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        }
        return JobRun.build(next);
    }

    /** Pulls the list down, as the user does to load what came in. */
    static void pull(Activity list) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = list.findViewById(R.id.im_id_swipe_refresh_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void aConversationTheServerHoldsShowsAndOpensItsChat() throws Exception {
        ImServer im = imServer();
        Activity tabs = AccountJobTest.signIn("13800002222");
        String buyerId = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        ImStore.User shop = im.store.user("shop-1001", "Shop One");
        im.store.send(1, shop.uid, im.store.user(buyerId, null).uid, System.currentTimeMillis(), 1, "hello buyer", null);
        Activity list = JobRun.open(tabs, "chat_list");
        pull(list);
        assertNotNull(JobRun.waitForText(list, "Shop One"));
        assertNotNull(JobRun.waitForText(list, "hello buyer"));
        View row = JobRun.waitForText(list, "Shop One");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity chat = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(IMChatActivity.class, chat.getClass());
        assertNotNull(JobRun.waitForText(chat, "hello buyer"));
    }
}
