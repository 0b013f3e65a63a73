/*
 * A row of group member avatars for a group detail header, rebuilt from scratch on each setMembers
 * call: up to four member items, then one item showing the total member count.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;

import java.util.List;

/**
 * 小组详情 headview 成员view
 *
 */
public class GroupDetailMemberView extends LinearLayout {

    LinearLayout memberContainer;
    Context context;

    public GroupDetailMemberView(Context context) {
        this(context, null);
    }

    public GroupDetailMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.group_detail_member_view, this);
        memberContainer = findViewById(R.id.member_view);

    }

    public void setMembers(List<GroupMemberDetailInfo> members, int memberAccount) {
        memberContainer.removeAllViews();
        // Null entries are skipped but still use up one of the four index slots; for example, with
        // six members where index 1 is null, items come from indexes 0, 2 and 3, plus the count
        // item.
        for (int i = 0; i < members.size() && i < 4; i++) {
            GroupMemberDetailInfo info = members.get(i);
            if (info != null) {
                GroupDetailMemberViewItem itemView = new GroupDetailMemberViewItem(context);
                itemView.setData(info);
                memberContainer.addView(itemView);
            }
        }
        //最后显示全部成员数
        GroupDetailMemberViewItem itemView = new GroupDetailMemberViewItem(context);
        // Added even when the member list is empty, so the row always ends with the total.
        itemView.setCount(memberAccount);
        memberContainer.addView(itemView);
    }
}
