package com.jalnelix.android.wdb.follow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.flutter.hybridrouter.HybridRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

/**
 * From the follow feed (a Flutter page; the test speaks for its card): a dynamic's comments open the comment detail,
 * where a reply to a comment and a new comment are sent and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCommentDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static void send(Dialog input, String text) {
        ((EditText) input.findViewById(R.id.edt_comment_input)).setText(text);
        input.findViewById(R.id.tv_comment_send).performClick();
    }

    @Test
    public void aCardsCommentsOpenTheDetailWhereAReplyIsSentAndShown() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007272");
        // The follow feed is a Flutter page (the stand-in's config centre names none for the tab, so it opens here by
        // its link); the test speaks for its card, which asks the feed plugin to open the comments.
        assertTrue(Nav.from(tabs).toUri("https://h5.shop.example/follow?flutter-path=follow_feeds"));
        JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        HybridRouter.getInstance().getFlutterEngine().getDartExecutor().handlePlatformMessage("wdb_follow_feeds",
                JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("toFeedDetail",
                        new JSONObject().put("feedId", "7001").put("authorId", "1001"))), reply -> { });
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        assertNotNull(JobRun.waitForText(detail, "今天的蓝莓到货了，颗颗饱满"));
        TextView comment = JobRun.waitForText(detail, "上周买的很甜");
        ((View) comment.getParent()).performClick();
        send(ShadowDialog.getLatestDialog(), "是哪个产地的");
        assertNotNull(JobRun.waitForText(detail, "：是哪个产地的"));

        detail.findViewById(R.id.tv_reply).performClick();
        send(ShadowDialog.getLatestDialog(), "拿来做果酱正好");
        assertNotNull(JobRun.waitForText(detail, "拿来做果酱正好"));
        assertNotNull(JobRun.waitForText(detail, "：是哪个产地的"));
    }
}
