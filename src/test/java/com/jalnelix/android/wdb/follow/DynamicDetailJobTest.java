package com.jalnelix.android.wdb.follow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The dynamic detail from its route: the dynamic, its comments, and a like and a comment that the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void detailShowsTheDynamicAndKeepsALikeAndAComment() throws Exception {
        Activity from = AccountJobTest.signIn("13800007171");
        Activity detail = JobRun.open(from, "dynamic_detail?feedId=7001&authorId=1001");
        assertNotNull(JobRun.waitForText(detail, "今天的蓝莓到货了，颗颗饱满"));
        assertNotNull(JobRun.waitForText(detail, "赞 1"));
        detail.findViewById(R.id.dyn_bottom_comment).performClick();
        assertNotNull(JobRun.waitForText(detail, "上周买的很甜"));

        detail.findViewById(R.id.dyn_bottom_like).performClick();
        assertNotNull(JobRun.waitForText(detail, "已赞 2"));

        detail.findViewById(R.id.dyn_bottom_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_comment_input)).setText("蓝莓拿来做果酱正好");
        input.findViewById(R.id.tv_comment_send).performClick();
        assertNotNull(JobRun.waitForToast("评论成功"));
        assertNotNull(JobRun.waitForText(detail, "蓝莓拿来做果酱正好"));

        // Opened again, the page shows the like and the comment the server kept.
        Activity again = JobRun.open(from, "dynamic_detail?feedId=7001&authorId=1001");
        assertNotNull(JobRun.waitForText(again, "已赞 2"));
        again.findViewById(R.id.dyn_bottom_comment).performClick();
        assertNotNull(JobRun.waitForText(again, "蓝莓拿来做果酱正好"));
    }

    @Test
    public void videoDynamicShowsTheGuideOnAFirstStart() throws Exception {
        Activity detail = JobRun.open(JobRun.tabs(), "dynamic_detail?feedId=7003&authorId=1002");
        assertNotNull(JobRun.waitForText(detail, "看看普洱茶饼是怎么压成的"));
        // Three seconds on, a first-time buyer's video dynamic lays its guide over the page (laid out as the looper runs
        // on); the dynamic still shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        JobRun.idle();
        assertTrue(detail.findViewById(R.id.dync_guide_iv).isShown());
        assertNotNull(JobRun.waitForText(detail, "看看普洱茶饼是怎么压成的"));
    }
}
