package com.jalnelix.expcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.expcommunity.activity.GroupDetailActivity;
import com.jalnelix.expcommunity.dialog.ReleaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The group jobs its page opens: its settings, its members, publishing and reading a topic, finding groups. */
@RunWith(RobolectricTestRunner.class)
public class CommunityGroupJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The signed-in user creates a group on its route; its page is opened. */
    static Activity createGroup(String phone, String name) throws Exception {
        Activity create = JobRun.open(AccountJobTest.signIn(phone), "group_create");
        JobRun.idle();
        create.findViewById(R.id.create_group_btn).performClick();
        JobRun.idle();
        ((EditText) create.findViewById(R.id.group_name_edit)).setText(name);
        create.findViewById(R.id.create_finish_btn).performClick();
        assertNotNull(JobRun.waitForText(create, "1成员"));
        Activity detail = JobRun.open(create, "group_detail?groupId=" + groupId(name));
        assertNotNull(JobRun.waitForText(detail, "成员·"));
        return detail;
    }

    static int groupId(String name) throws Exception {
        return JobRun.gateway().community.group(name).getIntValue("id");
    }

    /** The signed-in user joins the group whose page is open. */
    static void join(Activity detail) {
        assertNotNull(JobRun.waitForText(detail, "1成员·0话题"));
        JobRun.idle();
        detail.findViewById(R.id.apply_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(JobRun.waitForText(detail, "2成员·0话题"));
    }

    /** Logs out from the settings page, as the next user of the phone would first. */
    static void signOut(Activity from) throws Exception {
        Activity settings = JobRun.open(from, "settings");
        settings.findViewById(com.fenvolin.qualator.buyer.R.id.logout).performClick();
        JobRun.idle();
        AccountJobTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        JobRun.idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The pages the logout opened are left aside.
        }
    }

    /** The list row that shows the text view. */
    static View rowOf(TextView text) {
        View row = text;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    static Activity next() throws Exception {
        return JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void leaderRenamesTheGroupInItsSettings() throws Exception {
        Activity detail = createGroup("13800006161", "茶友会");
        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, "茶友会"));

        settings.findViewById(R.id.rl_name).performClick();
        Activity rename = next();
        EditText name = (EditText) rename.findViewById(R.id.editor_nickname);
        name.setText("  ");
        rename.findViewById(R.id.finish_txt).performClick();
        assertEquals("输入错误，请重新输入", JobRun.waitForToast("输入错误，请重新输入"));

        name.setText("北京茶友会");
        rename.findViewById(R.id.finish_txt).performClick();
        assertEquals("保存成功", JobRun.waitForToast("保存成功"));
        assertNotNull(JobRun.gateway().community.group("北京茶友会"));
    }

    @Test
    public void memberPublishesATopicFromTheGroupPage() throws Exception {
        FragmentActivity detail = (FragmentActivity) createGroup("13800006262", "跑步小组");
        Activity release = releasePage(detail);
        release.findViewById(R.id.release_text).performClick();
        assertEquals("请填写内容或上传图片", JobRun.waitForToast("请填写内容或上传图片"));
        Activity again = publish(detail, release, "今早绕湖跑了十公里");
        assertNotNull(JobRun.waitForText(again, "1成员·1话题"));
    }

    /** Publishes a text topic from the release page the group page opened; the group page is opened again. */
    static Activity publish(FragmentActivity detail, Activity release, String text) throws Exception {
        ((EditText) release.findViewById(R.id.edit_text)).setText(text);
        release.findViewById(R.id.release_text).performClick();
        assertEquals("发布成功", JobRun.waitForToast("发布成功"));
        Activity again = JobRun.open(detail, "group_detail?groupId=" + detail.getIntent().getData().getQueryParameter("groupId"));
        assertNotNull(JobRun.waitForText(again, text));
        return again;
    }

    static Activity releasePage(FragmentActivity detail) throws Exception {
        detail.findViewById(R.id.group_detail_add_topic_btn).performClick();
        JobRun.idle();
        DialogFragment choose = (DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(ReleaseDialog.class.toString());
        choose.getDialog().findViewById(R.id.release_text).performClick();
        return next();
    }

    /** A link topic the gateway refuses leaves its page open and says so, not closed as if published. */
    @Test
    public void aLinkTopicTheGatewayRefusesKeepsItsPageOpen() throws Exception {
        FragmentActivity detail = (FragmentActivity) createGroup("13800006175", "书法小组");
        JobRun.gateway().register("community", "releaseTopic", "1.0", call -> false);
        detail.findViewById(R.id.group_detail_add_topic_btn).performClick();
        JobRun.idle();
        DialogFragment choose = (DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(ReleaseDialog.class.toString());
        choose.getDialog().findViewById(R.id.release_link).performClick();
        Activity release = next();
        ((EditText) release.findViewById(R.id.edit_text)).setText("临帖心得");
        release.findViewById(R.id.release_text).performClick();
        assertEquals("发布失败", JobRun.waitForToast("发布失败"));
        assertFalse(release.isFinishing());
    }

    @Test
    public void memberOpensATopicFromTheGroupPageAndComments() throws Exception {
        FragmentActivity detail = (FragmentActivity) createGroup("13800006868", "爬山小组");
        Activity again = publish(detail, releasePage(detail), "周末去香山");
        rowOf(JobRun.waitForText(again, "周末去香山")).performClick();
        Intent toTopic = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity topic = JobRun.build(toTopic);
        assertNotNull(JobRun.waitForText(topic, "周末去香山"));

        topic.findViewById(R.id.down_discussion_btn).performClick();
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup content = (ViewGroup) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText("我也去");
        AccountJobTest.clickText(box, "发送");
        assertNotNull(JobRun.waitForText(topic, "我也去"));
        // The store keeps it: the topic opened again shows it.
        assertNotNull(JobRun.waitForText(JobRun.build(toTopic), "我也去"));
    }

    @Test
    public void aJoinedMemberSeesTheGroupsMembersFromItsSettings() throws Exception {
        signOut(createGroup("13800006363", "读书会"));
        Activity detail = JobRun.open(AccountJobTest.signIn("13800006464"), "group_detail?groupId=" + groupId("读书会"));
        join(detail);

        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, "读书会"));
        settings.findViewById(R.id.member_view).performClick();
        Activity members = next();
        assertNotNull(JobRun.waitForText(members, "用户6363"));
        assertNotNull(JobRun.waitForText(members, "用户6464"));
    }

    @Test
    public void findGroupsListsTheHotGroupsAndOpensOne() throws Exception {
        Activity created = createGroup("13800006565", "摄影小组");
        Activity find = JobRun.open(created, "group_discover");
        JobRun.waitForText(find, "热门小组").performClick();
        rowOf(JobRun.waitForText(find, "摄影小组")).performClick();
        Intent opened = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(groupId("摄影小组")), opened.getData().getQueryParameter("groupId"));
    }

    /** The find-groups page opened for a tag marks that tag's tab, not the one before it. */
    @Test
    public void findGroupsOpenedForATagSelectsThatTagsTab() throws Exception {
        Activity find = JobRun.open(AccountJobTest.signIn("13800006182"), "group_discover?tagId=1");
        assertTrue(JobRun.waitForText(find, "热门小组").isSelected());
    }

    @Test
    public void leaderAddsATopicLabelThatBecomesAGroupTab() throws Exception {
        Activity detail = createGroup("13800006666", "花园小组");
        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, "花园小组"));
        settings.findViewById(R.id.group_label).performClick();
        Activity labels = next();
        labels.findViewById(R.id.create_tab_btn).performClick();
        Activity add = next();
        ((EditText) add.findViewById(R.id.edit_text_title)).setText("多肉");
        assertFalse(add.findViewById(R.id.ok_text).isClickable());
        ((EditText) add.findViewById(R.id.edit_text_content)).setText("多肉植物的养护");
        add.findViewById(R.id.ok_text).performClick();
        JobRun.idle();
        assertTrue(add.isFinishing());

        Activity again = JobRun.open(detail, "group_detail?groupId=" + groupId("花园小组"));
        assertNotNull(JobRun.waitForText(again, "多肉"));
    }

    @Test
    public void leaderCreatesAMedalAndAwardsIt() throws Exception {
        Activity detail = createGroup("13800006767", "围棋小组");
        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, "围棋小组"));
        settings.findViewById(R.id.group_medal_view).performClick();
        Activity members = next();
        rowOf(JobRun.waitForText(members, "用户6767")).performClick();
        Activity medals = next();

        medals.findViewById(R.id.add_medal_layout).performClick();
        Intent toAdd = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity add = JobRun.build(toAdd);
        ((EditText) add.findViewById(R.id.edit_text_content)).setText("棋艺精湛");
        add.findViewById(R.id.ok_text).performClick();
        JobRun.idle();
        shadowOf(medals).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ((View) JobRun.waitForText(medals, "棋艺精湛").getParent()).performClick();
        medals.findViewById(R.id.finish_medal).performClick();
        JobRun.idle();
        assertTrue(medals.isFinishing());
        assertNotNull(JobRun.waitForText(members, "棋艺精湛"));

        members.findViewById(R.id.search_layout).performClick();
        Activity search = next();
        ((EditText) search.findViewById(R.id.seach_keyword)).setText("6767");
        assertNotNull(JobRun.waitForText(search, "用户6767"));
        assertNotNull(JobRun.waitForText(search, "棋艺精湛"));
    }

    @Test
    public void leaderRemovesAMemberWhoMayNotJoinAgain() throws Exception {
        signOut(createGroup("13800006969", "钓鱼小组"));
        Activity asMember = JobRun.open(AccountJobTest.signIn("13800007070"), "group_detail?groupId=" + groupId("钓鱼小组"));
        join(asMember);
        signOut(asMember);

        Activity detail = JobRun.open(AccountJobTest.signIn("13800006969"), "group_detail?groupId=" + groupId("钓鱼小组"));
        assertNotNull(JobRun.waitForText(detail, "2成员·0话题"));
        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, "钓鱼小组"));
        settings.findViewById(R.id.member_view).performClick();
        FragmentActivity members = (FragmentActivity) next();
        rowOf(JobRun.waitForText(members, "用户7070")).performLongClick();
        JobRun.idle();
        DialogFragment remove = (DialogFragment) members.getSupportFragmentManager().findFragmentByTag("RemoveMemberDialog");
        ((CheckBox) remove.getView().findViewById(R.id.cb_forbid_join_again)).setChecked(true);
        remove.getView().findViewById(R.id.tv_submit).performClick();
        assertEquals("成功移除", JobRun.waitForToast("成功移除"));
        assertEquals(1, JobRun.gateway().community.group("钓鱼小组").getIntValue("groupMemberCount"));
        assertEquals(1, JobRun.gateway().community.group("钓鱼小组").getJSONArray("barred").size());
    }

    /** A member who cancels quitting stays in the group; one who confirms it leaves. */
    @Test
    public void aMemberWhoCancelsQuittingStaysAndOneWhoConfirmsLeaves() throws Exception {
        signOut(createGroup("13800006171", "羽毛球小组"));
        Activity detail = JobRun.open(AccountJobTest.signIn("13800006172"), "group_detail?groupId=" + groupId("羽毛球小组"));
        join(detail);
        detail.findViewById(R.id.view_head).performClick();
        Activity settings = next();
        assertNotNull(JobRun.waitForText(settings, "羽毛球小组"));

        settings.findViewById(R.id.group_quit_btn).performClick();
        JobRun.idle();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        AccountJobTest.clickText(ask.getWindow().getDecorView(), "取消");
        JobRun.idle();
        assertFalse(ask.isShowing());
        assertFalse(settings.isFinishing());
        assertEquals(2, JobRun.gateway().community.group("羽毛球小组").getIntValue("groupMemberCount"));

        settings.findViewById(R.id.group_quit_btn).performClick();
        JobRun.idle();
        AccountJobTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        JobRun.idle();
        assertEquals(1, JobRun.gateway().community.group("羽毛球小组").getIntValue("groupMemberCount"));
        assertTrue(settings.isFinishing());
    }

    /** A group link whose id is no number shows the error page, not a page that loads for ever. */
    @Test
    public void aGroupLinkWithABadIdShowsTheErrorPage() throws Exception {
        Activity detail = JobRun.open(AccountJobTest.signIn("13800006174"), "group_detail?groupId=abc");
        JobRun.idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());
    }
}
