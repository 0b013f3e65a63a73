package com.jalnelix.expcommunity.activity;

import android.view.View;

/**
 * The back button closes the member list.
 */
class BackClickListener implements View.OnClickListener {

    private final GroupMembersActivity activity;

    BackClickListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
