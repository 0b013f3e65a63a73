package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.im.ui.activity.IMGroupMessageListActivity;
import com.jalnelix.android.wdb.im.ui.fragment.IMMessageFragment;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.GatewayServer;

/** The group messages page (im_group_message): the others' comments on the buyer's topics, and as "buytip" their likes. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessagesJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** Signs the buyer in; their topic in a group of theirs gets another user's comment and like. Returns the tabs. */
    static Activity commentedAndLiked(String phone, String otherPhone, String group) throws Exception {
        Activity tabs = AccountJobTest.signIn(phone);
        String buyer = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        GatewayServer gateway = JobRun.gateway();
        gateway.call(buyer, "community", "createGroup", "1.0", new JSONObject().fluentPut("name", group));
        int groupId = gateway.community.group(group).getIntValue("id");
        gateway.call(buyer, "community", "releaseTopic", "1.0", new JSONObject().fluentPut("groupId", groupId).fluentPut("content", "新买的紫砂壶"));
        long topicId = ((JSONObject) gateway.call(buyer, "community", "getGroupListAll", "1.0", new JSONObject().fluentPut("groupId", groupId)))
                .getJSONArray("groupStateList").getJSONObject(0).getJSONObject("groupState").getLongValue("id");
        gateway.call(null, "passport", "send.sms.code", "1.0", new JSONObject().fluentPut("phone", otherPhone));
        String other = ((JSONObject) gateway.call(null, "passport", "login.sms", "1.0", new JSONObject().fluentPut("phone", otherPhone)
                .fluentPut("smsCode", gateway.accounts.smsCode(otherPhone)))).getString("uid");
        gateway.call(other, "community", "applyGroup", "1.0", new JSONObject().fluentPut("targetId", groupId));
        gateway.call(other, "community", "addGroupComment", "1.0", new JSONObject().fluentPut("bizId", topicId).fluentPut("content", "壶型真好看"));
        gateway.call(other, "community", "likeTopic", "1.0", new JSONObject().fluentPut("topicId", topicId).fluentPut("likeStatus", 1));
        return tabs;
    }

    @Test
    public void theCommentsPageListsAnotherUsersCommentOnTheBuyersTopic() throws Exception {
        Activity tabs = commentedAndLiked("13800009211", "13800009212", "紫砂小组");
        Activity page = JobRun.open(tabs, "im_group_message?type=comment&title=评论与获赞");
        assertEquals(IMGroupMessageListActivity.class, page.getClass());
        assertNotNull(JobRun.waitForText(page, "壶型真好看"));
        assertNotNull(JobRun.waitForText(page, "用户9212"));
    }

    @Test
    public void theBuytipPageListsTheirLike() throws Exception {
        Activity tabs = commentedAndLiked("13800009213", "13800009214", "茶席小组");
        Activity page = JobRun.open(tabs, "im_group_message?type=buytip&title=通知消息");
        assertNotNull(JobRun.waitForText(page, "赞了你的话题"));
        assertNotNull(JobRun.waitForText(page, "用户9214"));
    }

    @Test
    public void aShortLastPageOfCommentsIsShownWhenTheBuyerLoadsMore() throws Exception {
        Activity tabs = commentedAndLiked("13800009215", "13800009216", "陶艺小组");
        GatewayServer gateway = JobRun.gateway();
        String buyer = AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId;
        int groupId = gateway.community.group("陶艺小组").getIntValue("id");
        long topicId = ((JSONObject) gateway.call(buyer, "community", "getGroupListAll", "1.0", new JSONObject().fluentPut("groupId", groupId)))
                .getJSONArray("groupStateList").getJSONObject(0).getJSONObject("groupState").getLongValue("id");
        gateway.call(null, "passport", "send.sms.code", "1.0", new JSONObject().fluentPut("phone", "13800009216"));
        String other = ((JSONObject) gateway.call(null, "passport", "login.sms", "1.0", new JSONObject().fluentPut("phone", "13800009216")
                .fluentPut("smsCode", gateway.accounts.smsCode("13800009216")))).getString("uid");
        for (int i = 2; i <= 21; i++) {
            gateway.call(other, "community", "addGroupComment", "1.0", new JSONObject().fluentPut("bizId", topicId).fluentPut("content", "第" + i + "条评论"));
        }
        // 21 comments: a first page of 20, then a load-more page of one.
        FragmentActivity page = JobRun.open(tabs, "im_group_message?type=comment&title=评论与获赞");
        assertNotNull(JobRun.waitForText(page, "条评论"));
        BaseQuickAdapter rows = (BaseQuickAdapter) findList(page.getWindow().getDecorView()).getAdapter();
        assertEquals(20, rows.getData().size());
        ((IMMessageFragment) page.getSupportFragmentManager().getFragments().get(0)).onPullUpToRefresh();
        JobRun.idle();
        assertEquals(21, rows.getData().size());
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
