package com.jalnelix.expcommunity.activity;

import android.view.View;

import com.jalnelix.expcommunity.view.messageGroup.GroupDetailHeadView;

/**
 * The group header's invite row opens the invite dialog.
 */
class HeadListener implements GroupDetailHeadView.InviteListener {

    private final GroupMembersActivity activity;

    HeadListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInviteClick(View view) {
        activity.showInviteDialog();
    }
}
