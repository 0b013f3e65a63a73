package com.jalnelix.android.wdb.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.List;

import standin.link.LinkServer;

/**
 * Live: a signed-in buyer comments in a shop's room; the comment shows in the room, reaches the server and stays in the
 * room's history; another viewer's comment comes over the link.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCommentTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void buyerCommentsInARoom() throws Exception {
        // The room's messages go over the link (live im.initInfo signs the viewer in on it).
        LinkServer link = JobRun.link();
        MainTabsActivity tabs = JobRun.tabs();
        JobRun.idle();
        ACUserInfoResponse me = new ACUserInfoResponse();
        me.setNickname("茶友小林");
        ACHelper.saveUserInfo(me);
        ACLoginInfo login = new ACLoginInfo();
        login.setUid("7003");
        login.setSid("7003");
        login.setLoginToken("token-7003");
        login.setCookie("[{\"name\":\"wduss\",\"value\":\"token-7003\"}]");
        ACHelper.saveLoginInfo(login);
        // What the app's login does once signed in: the user's info read again.
        WdLogin.getInstance().fetchUserInfo();
        AuthorityManager.onLogin();
        JobRun.idle();
        Activity live = JobRun.open(tabs, "video_live?id=9002");
        assertNotNull(JobRun.waitForText(live, "普洱熟茶"));

        live.findViewById(R.id.tv_comment).performClick();
        JobRun.idle();
        Dialog composer = ShadowDialog.getLatestDialog();
        // Only blanks: the composer asks for a comment and sends nothing.
        ((EditText) composer.findViewById(R.id.edt_comment_input)).setText("  ");
        composer.findViewById(R.id.tv_comment_send).performClick();
        assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
        ((EditText) composer.findViewById(R.id.edt_comment_input)).setText("茶饼还有货吗");
        composer.findViewById(R.id.tv_comment_send).performClick();
        assertNotNull("the comment is not in the room", JobRun.waitForText(live, "茶友小林"));
        assertNotNull(JobRun.waitForText(live, "茶饼还有货吗"));
        // Another viewer's comment comes over the link to the room the buyer has subscribed to.
        for (int i = 0; i < 100 && !link.isSubscribed("9002"); i++) {
            JobRun.idle();
            Thread.sleep(50);
        }
        assertTrue("the room is not subscribed on the link", link.isSubscribed("9002"));
        JobRun.gateway().lives.comment("9002", "8123", "老茶客", "今年的普洱几时到");
        assertNotNull("another viewer's comment does not show", JobRun.waitForText(live, "今年的普洱几时到"));

        List<String> sent = JobRun.gateway().lives.messages("9002");
        // The room keeps the buyer's comment (with what else came in: the buyer's entry, the other viewer's comment).
        assertTrue(sent.toString(), URLDecoder.decode(sent.toString(), "UTF-8").contains("茶饼还有货吗"));

        // Who comes into the room later finds it in the room's history.
        live.finish();
        JobRun.idle();
        Activity later = JobRun.open(tabs, "video_live?id=9002");
        assertNotNull("the history lacks the comment", JobRun.waitForText(later, "茶饼还有货吗"));
    }
}
