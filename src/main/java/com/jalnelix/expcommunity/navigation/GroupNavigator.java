package com.jalnelix.expcommunity.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.expcommunity.activity.CreateGroupPageActivity;
import com.jalnelix.expcommunity.activity.FindGroupActivity;
import com.jalnelix.expcommunity.activity.GroupCheckTopicListActivity;
import com.jalnelix.expcommunity.activity.GroupDetailActivity;
import com.jalnelix.expcommunity.activity.GroupDetailDynamicActivity;
import com.jalnelix.expcommunity.activity.GroupMemberListActivity;
import com.jalnelix.expcommunity.activity.GroupMemberListMedalActivity;
import com.jalnelix.expcommunity.activity.GroupMemberListMedalSearchActivity;
import com.jalnelix.expcommunity.activity.GroupMembersActivity;
import com.jalnelix.expcommunity.activity.GroupMessageListActivity;

/**
 * Opens the community's group screens. Screens that read their parameters from the link
 * (group detail, topic check) get the app link as intent data; the others get extras.
 */
public final class GroupNavigator {

    private static final String LINK_PREFIX = "weidianbuyer://wdb/";

    private GroupNavigator() {
    }

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Nav.from(context).toUri(url);
    }

    public static void openGroupDetail(Context context, int groupId) {
        toGroupDetail(context, String.valueOf(groupId));
    }

    public static void openGroup(Context context, Integer groupId) {
        if (groupId != null) {
            toGroupDetail(context, String.valueOf(groupId));
        }
    }

    public static void toGroupDetail(Context context, String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        start(context, withLink(context, GroupDetailActivity.class, "group_detail?groupId=" + Uri.encode(groupId)));
    }

    /**
     * The group messages; the unread count opens them too.
     */
    public static void open(Context context) {
        openGroupMessage(context);
    }

    public static void openGroupMessage(Context context) {
        start(context, withLink(context, GroupMessageListActivity.class, "group_message"));
    }

    public static void openGroupList(Context context) {
        openFindGroup(context);
    }

    public static void openFindGroup(Context context) {
        start(context, new Intent(context, FindGroupActivity.class));
    }

    /**
     * The find-groups page's title opens the full group finder.
     */
    public static void openTitlePage(Activity activity) {
        openFindGroup(activity);
    }

    public static void openCreateGroup(Context context) {
        start(context, new Intent(context, CreateGroupPageActivity.class));
    }

    public static void openGroupCheck(Context context, String groupId) {
        openTopicReview(context, groupId);
    }

    /**
     * The topics of a group waiting for the leader's check.
     */
    public static void openTopicReview(Context context, String groupId) {
        start(context, withLink(context, GroupCheckTopicListActivity.class, "group_topic_check?groupId=" + Uri.encode(groupId)));
    }

    public static void openTopicDetail(Context context, int topicId, String groupId) {
        Intent intent = new Intent(context, GroupDetailDynamicActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    public static void openMemberList(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    /**
     * The members of a group to pick from; the screen takes the group id as a number.
     */
    public static void openMembers(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        try {
            intent.putExtra("groupId", Integer.parseInt(groupId));
        } catch (NumberFormatException e) {
            return;
        }
        start(context, intent);
    }

    public static void openMedalList(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberListMedalActivity.class);
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    public static void openMemberSearch(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberListMedalSearchActivity.class);
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    private static Intent withLink(Context context, Class<?> screen, String path) {
        Intent intent = new Intent(context, screen);
        intent.setData(Uri.parse(LINK_PREFIX + path));
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
