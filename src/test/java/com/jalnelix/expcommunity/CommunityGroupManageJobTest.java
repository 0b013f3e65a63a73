package com.jalnelix.expcommunity;

import static com.jalnelix.expcommunity.CommunityGroupJobTest.createGroup;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.groupId;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.join;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.next;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.publish;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.releasePage;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.rowOf;
import static com.jalnelix.expcommunity.CommunityGroupJobTest.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The group jobs from the group's pages: the topic check, the group messages, the header's member list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityGroupManageJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The group page's settings, opened from its header, once they show the group. */
    private static Activity settings(Activity detail, String name) throws Exception {
        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, name));
        return settings;
    }

    @Test
    public void leaderLetsAMembersTopicThroughTheCheck() throws Exception {
        Activity settings = settings(createGroup("13800007171", "书法小组"), "书法小组");
        settings.findViewById(R.id.new_topic_audit).performClick();
        JobRun.idle();
        signOut(settings);

        FragmentActivity member = (FragmentActivity) JobRun.open(AccountJobTest.signIn("13800007272"),
                "group_detail?groupId=" + groupId("书法小组"));
        join(member);
        Activity release = releasePage(member);
        ((EditText) release.findViewById(R.id.edit_text)).setText("今天练了一小时楷书");
        release.findViewById(R.id.release_text).performClick();
        assertEquals("发布成功", JobRun.waitForToast("发布成功"));
        signOut(release);

        Activity detail = JobRun.open(AccountJobTest.signIn("13800007171"), "group_detail?groupId=" + groupId("书法小组"));
        assertNotNull(JobRun.waitForText(detail, "2成员·0话题"));
        settings(detail, "书法小组").findViewById(R.id.group_check_topic).performClick();
        Activity check = next();
        rowOf(JobRun.waitForText(check, "今天练了一小时楷书")).performClick();
        Activity topic = next();
        assertNotNull(JobRun.waitForText(topic, "今天练了一小时楷书"));
        topic.findViewById(R.id.audit_layout).performClick();
        AccountJobTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "审核通过");
        Activity again = JobRun.open(topic, "group_detail?groupId=" + groupId("书法小组"));
        assertNotNull(JobRun.waitForText(again, "2成员·1话题"));
        assertNotNull(JobRun.waitForText(again, "今天练了一小时楷书"));
    }

    @Test
    public void anAuthorReadsAMembersCommentInTheGroupMessages() throws Exception {
        FragmentActivity detail = (FragmentActivity) createGroup("13800007373", "茶道小组");
        signOut(publish(detail, releasePage(detail), "今天泡了普洱"));

        Activity member = JobRun.open(AccountJobTest.signIn("13800007474"), "group_detail?groupId=" + groupId("茶道小组"));
        assertNotNull(JobRun.waitForText(member, "1成员·1话题"));
        JobRun.idle();
        member.findViewById(R.id.apply_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(JobRun.waitForText(member, "2成员·1话题"));
        rowOf(JobRun.waitForText(member, "今天泡了普洱")).performClick();
        Activity topic = next();
        assertNotNull(JobRun.waitForText(topic, "今天泡了普洱"));
        topic.findViewById(R.id.down_discussion_btn).performClick();
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) ((ViewGroup) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
                .setText("汤色真好");
        AccountJobTest.clickText(box, "发送");
        assertNotNull(JobRun.waitForText(topic, "汤色真好"));
        signOut(topic);

        Activity again = JobRun.open(AccountJobTest.signIn("13800007373"), "group_detail?groupId=" + groupId("茶道小组"));
        assertNotNull(JobRun.waitForText(again, "2成员·1话题"));
        again.findViewById(R.id.msg_area).performClick();
        Activity messages = next();
        assertNotNull(JobRun.waitForText(messages, "汤色真好"));
        assertNotNull(JobRun.waitForText(messages, "用户7474"));
    }

    @Test
    public void theHeadersMemberRowListsTheGroupsMembers() throws Exception {
        signOut(createGroup("13800007575", "篮球小组"));
        Activity detail = JobRun.open(AccountJobTest.signIn("13800007676"), "group_detail?groupId=" + groupId("篮球小组"));
        join(detail);
        detail.findViewById(R.id.member_layout).performClick();
        Activity members = next();
        assertNotNull(JobRun.waitForText(members, "篮球小组"));
        // The user scrolls past the group's header to its members.
        RecyclerView list = (RecyclerView) ((WdRecyclerView) members.findViewById(R.id.content)).getContentView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertNotNull(JobRun.waitForText(members, "用户7575"));
        assertNotNull(JobRun.waitForText(members, "用户7676"));
    }
}
