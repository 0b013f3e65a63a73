package com.jalnelix.expcommunity.activity;

import android.view.View;

import com.jalnelix.expcommunity.fragment.CommunityGroupFragment;

/**
 * Once the viewer has quit, the group lists reload and the member list closes.
 */
class QuitGroupListener implements View.OnClickListener {

    private final GroupMembersActivity activity;

    QuitGroupListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CommunityGroupFragment.needsRefresh = true;
        activity.finish();
    }
}
