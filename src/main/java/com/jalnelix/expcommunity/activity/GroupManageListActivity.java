/*
 * Sets up the group management list screen with a transparent status bar, inflating its layout and
 * creating a GroupManageListFragment instance.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;

import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.fragment.GroupManageListFragment;

@ForbidMessagePage
public class GroupManageListActivity extends BaseActivity {

    private GroupManageListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_detail);
        listFragment = new GroupManageListFragment();
    }

    @Override
    protected boolean shouldUseTransparentStatusBar() {
        // Returning true asks the base activity for a transparent status bar.
        return true;
    }
}
