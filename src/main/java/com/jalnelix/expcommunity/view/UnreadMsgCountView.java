package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class UnreadMsgCountView extends LinearLayout {

    public ImageView msgIcon;
    private TextView unreadCount;
    private TextView unreadCountGroup;
    private View rootView;
    private WdImageView unreadIcon;

    public UnreadMsgCountView(Context context) {
        super(context);
        initView();
    }

    public UnreadMsgCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UnreadMsgCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.wd_lib_exp_unread_msg_num, this);
        unreadCount = rootView.findViewById(R.id.wd_lib_exp_im_unread_count);
        unreadCountGroup = rootView.findViewById(R.id.wd_lib_exp_im_unread_count_group);
        unreadIcon = rootView.findViewById(R.id.wd_lib_exp_im_unread_icon);
        msgIcon = rootView.findViewById(R.id.msg_icon);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupNavigator.open(getContext());
            }
        });
    }

    public void updateUnreadCount(int unReadDot, int unReadMsg) {
        if (unReadMsg <= 0 && unReadDot <= 0) {
            unreadCount.setVisibility(View.GONE);
            unreadIcon.setVisibility(View.GONE);
            return;
        }
        if (unReadMsg > 0) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadIcon.setVisibility(View.GONE);
            if (unReadMsg > 99) {
                unreadCount.setText("99+");
            } else {
                unreadCount.setText(unReadMsg + "");
            }
        } else {
            unreadCount.setVisibility(View.GONE);
            unreadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置圈子的未读消息数。
     */
    public void setUnreadMsgCountGroup(int unReadMsg) {
        unreadIcon.setVisibility(View.GONE);
        if (unReadMsg == 0) {
            unreadCountGroup.setVisibility(View.GONE);
        } else {
            unreadCountGroup.setVisibility(View.VISIBLE);
            if (unReadMsg > 99) {
                unreadCountGroup.setText("99+");
            } else {
                unreadCountGroup.setText(unReadMsg + "");
            }
        }
    }
}
