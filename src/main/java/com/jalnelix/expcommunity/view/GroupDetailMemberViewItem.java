/*
 * One cell of the member row, shown either as a member (avatar, name, optional leader badge)
 * through setData or as the total-count cell through setCount. Each cell fixes its own width to a
 * fifth of the screen, so four members and the count cell together span the display width.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 小组详情 headview 成员viewItem
 *
 */
public class GroupDetailMemberViewItem extends LinearLayout {

    private WdImageView icon;
    private TextView nameView;
    private TextView countView;
    private TextView leaderBadge;

    public GroupDetailMemberViewItem(Context context) {
        this(context, null);
    }

    public GroupDetailMemberViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Display.getWidth returns the screen width in pixels, so on a 1080 px screen each cell is
        // 216 px wide.
        int width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        int memberIconWidth = width * 1 / 5;
        setLayoutParams(new LayoutParams(memberIconWidth, LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.group_detail_member_item, this);
        icon = findViewById(R.id.icon);
        leaderBadge = findViewById(R.id.iv_group_leader);
        nameView = findViewById(R.id.name);
        countView = findViewById(R.id.count);
    }

    public void setData(GroupMemberDetailInfo info) {
        // Role 0 shows the leader badge. Any other role hides it, so a reused item does not keep
        // a previous leader's badge.
        if (info.getRole() == 0) {
            leaderBadge.setVisibility(View.VISIBLE);
        } else {
            leaderBadge.setVisibility(View.GONE);
        }
        // Both the count text and the icon have their visibility set on each call, so a cell can
        // switch between member and count modes.
        countView.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.showImgWithUri(info.getMemberLogo());
        nameView.setText(info.getMemberName());
    }

    public void setCount(int memberCount) {
        countView.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        // The number goes through ToastUtils2.formatCount instead of being shown raw, and the name
        // line becomes a fixed label in a fixed accent colour.
        countView.setText(ToastUtils2.formatCount(memberCount));
        nameView.setText("全部成员");
        nameView.setTextColor(Color.parseColor("#FE5A4C"));
    }
}
