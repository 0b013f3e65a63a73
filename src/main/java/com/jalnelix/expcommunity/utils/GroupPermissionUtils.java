package com.jalnelix.expcommunity.utils;

import android.content.Context;

import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.listener.MemberListener;

/**
 * Whether the viewer may act in a group: a member may (true); one who is not is asked to join
 * first, and the member list reloads once they have joined.
 */
public final class GroupPermissionUtils {

    private GroupPermissionUtils() {
    }

    public static boolean checkPermission(Context context, String groupId, int memberStatus, final MemberListener listener) {
        return ToastUtils2.checkMemberStatus(context, groupId, memberStatus, new ApplyListener() {
            @Override
            public void onApplySuccess(int value) {
                listener.onItemRefresh(value);
            }

            @Override
            public void onApplyFailed() {
            }
        }, null, 0);
    }
}
