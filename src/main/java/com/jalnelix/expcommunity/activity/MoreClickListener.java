package com.jalnelix.expcommunity.activity;

import android.view.View;

/**
 * The title bar's more button offers to quit the group.
 */
class MoreClickListener implements View.OnClickListener {

    private final GroupMembersActivity activity;

    MoreClickListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showQuitGroupDialog();
    }
}
