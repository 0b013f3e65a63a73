package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class HomeGroupMessageView extends LinearLayout {

    private View rootView;
    private TextView unreadCountText;
    public ImageView msgIcon;
    private int pageType;

    public HomeGroupMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeGroupMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_home_group_unread_msg_view, this);
        unreadCountText = rootView.findViewById(R.id.wd_lib_exp_im_unread_count_group);
        msgIcon = rootView.findViewById(R.id.msg_icon);
    }

    public void setUnreadMsgCount(int msgCount) {
        if (msgCount == 0) {
            unreadCountText.setVisibility(View.GONE);
        } else {
            unreadCountText.setVisibility(View.VISIBLE);
            if (msgCount > 99) {
                unreadCountText.setText("99+");
            } else {
                unreadCountText.setText(msgCount + "");
            }
            setTag(msgCount);
        }
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

}
