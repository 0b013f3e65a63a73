package com.jalnelix.expcommunity.activity;

import android.view.View;

/**
 * A tap on the group header's picture.
 */
class HeadClickListener implements View.OnClickListener {

    private final GroupMembersActivity activity;

    HeadClickListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onHeadClick();
    }
}
