package com.jalnelix.expcommunity.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.expcommunity.R;

/**
 * Opens the community's group screens. Screens that read their parameters from the link
 * (group detail, topic check) get the app link as intent data; the others get extras.
 */
public final class GroupNavigator {

    private static final String SCREENS = "com.jalnelix.expcommunity.activity.";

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

    public static void openGroupDetail(Context context, String groupId) {
        toGroupDetail(context, groupId);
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
        start(context, withLink(context, "GroupDetailActivity", "group_detail?groupId=" + Uri.encode(groupId)));
    }

    /**
     * The group messages; the unread count opens them too.
     */
    public static void open(Context context) {
        openGroupMessage(context);
    }

    public static void openGroupMessage(Context context) {
        start(context, withLink(context, "GroupMessageListActivity", "group_message"));
    }

    public static void openGroupList(Context context) {
        openFindGroup(context);
    }

    public static void openFindGroup(Context context) {
        start(context, screen(context, "FindGroupActivity"));
    }

    /**
     * The find-groups page's title opens the full group finder.
     */
    public static void openTitlePage(Activity activity) {
        openFindGroup(activity);
    }

    public static void openCreateGroup(Context context) {
        start(context, screen(context, "CreateGroupPageActivity"));
    }

    public static void openGroupCheck(Context context, String groupId) {
        openTopicReview(context, groupId);
    }

    /**
     * The topics of a group waiting for the leader's check.
     */
    public static void openTopicReview(Context context, String groupId) {
        start(context, withLink(context, "GroupCheckTopicListActivity", "group_topic_check?groupId=" + Uri.encode(groupId)));
    }

    public static void openTopicDetail(Context context, int topicId, String groupId) {
        Intent intent = screen(context, "GroupDetailDynamicActivity");
        intent.putExtra("topicId", topicId);
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    public static void openMemberList(Context context, String groupId) {
        Intent intent = screen(context, "GroupMemberListActivity");
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    /**
     * The members of a group to pick from; the screen takes the group id as a number.
     */
    public static void openMembers(Context context, String groupId) {
        Intent intent = screen(context, "GroupMembersActivity");
        try {
            intent.putExtra("groupId", Integer.parseInt(groupId));
        } catch (NumberFormatException e) {
            return;
        }
        start(context, intent);
    }

    public static void openMedalList(Context context, String groupId) {
        Intent intent = screen(context, "GroupMemberListMedalActivity");
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    public static void openMemberSearch(Context context, String groupId) {
        Intent intent = screen(context, "GroupMemberListMedalSearchActivity");
        intent.putExtra("groupId", groupId);
        start(context, intent);
    }

    private static Intent withLink(Context context, String screen, String path) {
        Intent intent = screen(context, screen);
        intent.setData(Uri.parse(context.getString(R.string.route_scheme) + "://wdb/" + path));
        return intent;
    }

    /**
     * A screen of the community's activity package, named so that a screen does not need the others to be built.
     */
    private static Intent screen(Context context, String name) {
        return new Intent().setClassName(context, SCREENS + name);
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
