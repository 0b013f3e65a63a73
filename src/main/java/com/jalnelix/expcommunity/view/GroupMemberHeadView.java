/*
 * A header label for a member list that inflates its layout and writes the given member count into
 * a fixed caption, all from its only constructor.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

/**
 * 成员头部 headview view
 *
 */

public class GroupMemberHeadView extends LinearLayout {
    public GroupMemberHeadView(Context context, int memberCount) {
        super(context);
        setMemberCount(memberCount);
    }

    private void setMemberCount(int memberCount) {
        View.inflate(getContext(), R.layout.lib_group_member_headview, this);
        TextView memberView = findViewById(R.id.member_count);
        // The count is inserted as a plain number with no formatting.
        memberView.setText("全部组员(" + memberCount + "人)");
    }
}
