package com.jalnelix.expcommunity.activity;

import android.view.View;

import com.jalnelix.expcommunity.presenter.LoadWhat;

/**
 * The error view's retry loads the members again from the first page.
 */
class ReloadClickListener implements View.OnClickListener {

    private final GroupMembersActivity activity;

    ReloadClickListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMembers(LoadWhat.REFRESH);
    }
}
