package com.jalnelix.android.wdb.melrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.login.WdLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Live: in a shop's paid (purple V) room a signed-in buyer opens the gift panel and sends a gift paid from the V-electric balance. */
@RunWith(RobolectricTestRunner.class)
public class LiveGiftTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The buyer signs in (as the app's login leaves things) on the tabs the start opened. */
    private static MainTabsActivity signIn(String uid, String nickname) throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        JobRun.idle();
        ACUserInfoResponse me = new ACUserInfoResponse();
        me.setNickname(nickname);
        ACHelper.saveUserInfo(me);
        ACLoginInfo login = new ACLoginInfo();
        login.setUid(uid);
        login.setSid(uid);
        login.setLoginToken("token-" + uid);
        login.setCookie("[{\"name\":\"wduss\",\"value\":\"token-" + uid + "\"}]");
        ACHelper.saveLoginInfo(login);
        WdLogin.getInstance().fetchUserInfo();
        AuthorityManager.onLogin();
        JobRun.idle();
        return tabs;
    }

    /** The paid room 9101 by its link, once its gift entry shows. */
    private static FragmentActivity paidRoom(MainTabsActivity tabs) throws Exception {
        FragmentActivity live = JobRun.open(tabs, "video_live?id=9101");
        assertNotNull(JobRun.waitForText(live, "山间果园"));
        View entry = live.findViewById(R.id.live_purple_gift);
        for (int i = 0; i < 20 && entry.getVisibility() != View.VISIBLE; i++) {
            JobRun.idle();
        }
        assertEquals("the gift entry", View.VISIBLE, entry.getVisibility());
        return live;
    }

    @Test
    public void buyerSendsAGiftInAPaidRoom() throws Exception {
        MainTabsActivity tabs = signIn("7004", "果粉阿宁");
        // The buyer's own purchase: 15 V-electric (a glow stick costs 10).
        JobRun.gateway().lives.credit("7004", 0, 15);
        FragmentActivity live = paidRoom(tabs);
        View entry = live.findViewById(R.id.live_purple_gift);
        sendGlowStick(live, entry);
        assertNotNull("the gift's comment", JobRun.waitForText(live, "荧光棒"));
        assertEquals(Arrays.asList("7004:8101"), JobRun.gateway().lives.gifts("9101"));
        assertArrayEquals(new long[] {0, 5}, JobRun.gateway().lives.balanceOf("7004"));

        // The panel opened again holds the balance left (5): a second glow stick is refused, nothing is sent.
        sendGlowStick(live, entry);
        assertEquals("V电不足", JobRun.waitForToast("V电不足"));
        assertEquals(1, JobRun.gateway().lives.gifts("9101").size());
    }

    /** Members' free gift: a buyer who is no member has none left; once a member, the day's three count down as sent. */
    @Test
    public void membersFreeGiftCountsDown() throws Exception {
        MainTabsActivity tabs = signIn("7005", "茶客老周");
        FragmentActivity live = paidRoom(tabs);
        View entry = live.findViewById(R.id.live_purple_gift);
        View heart = pick(live, entry, "会员爱心");
        assertEquals("剩余 0 次", ((TextView) heart.findViewById(R.id.purple_gift_status)).getText().toString());
        assertFalse("a non-member can't send it", heart.findViewById(R.id.purple_gift_send).isEnabled());
        ((DialogFragment) live.getSupportFragmentManager().findFragmentByTag("PurpleVGiftPanelDialog")).dismiss();
        JobRun.idle();

        // The buyer's own purchase of the shop's membership; the panel opened again knows it.
        JobRun.gateway().lives.join("1001", "7005");
        heart = pick(live, entry, "会员爱心");
        assertEquals("剩余 3 次", ((TextView) heart.findViewById(R.id.purple_gift_status)).getText().toString());
        heart.findViewById(R.id.purple_gift_send).performClick();
        for (int i = 0; i < 10 && JobRun.gateway().lives.gifts("9101").isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals(Arrays.asList("7005:8102"), JobRun.gateway().lives.gifts("9101"));
        JobRun.idle();
        heart = pick(live, entry, "会员爱心");
        assertEquals("剩余 2 次", ((TextView) heart.findViewById(R.id.purple_gift_status)).getText().toString());
    }

    private static void sendGlowStick(FragmentActivity live, View entry) {
        pick(live, entry, "荧光棒").findViewById(R.id.purple_gift_send).performClick();
    }

    /** Opens the gift panel and selects the gift; returns its row. */
    private static View pick(FragmentActivity live, View entry, String name) {
        entry.performClick();
        JobRun.idle();
        DialogFragment panel = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("PurpleVGiftPanelDialog");
        assertNotNull("the gift panel", panel);
        View gift = row(panel.getDialog().getWindow().getDecorView(), name);
        assertNotNull(name + " in the panel", gift);
        gift.performClick();
        JobRun.idle();
        return row(panel.getDialog().getWindow().getDecorView(), name);
    }

    /** The panel row whose name reads the text. */
    private static View row(View view, String name) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            TextView text = group.findViewById(R.id.purple_gift_name);
            if (text != null && name.contentEquals(text.getText()) && group.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
