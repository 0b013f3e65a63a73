/*
 * A full-width bottom sheet of IM actions built on IMBaseDialog. onViewCreated looks up six views
 * and hides the add-friend and friend-list entries. It shows the create-group entry only when the
 * config center returns a non-empty imGroupCreateUrl, and the talk entry only when
 * BPluginDebugUtil.isDebug() is true. All six views share one click handler, which passes the
 * clicked view to an optional BottomDialogListener and then dismisses the dialog.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.qualator.configcenter.ConfigCenter;

/**
 * 消息底部弹框
 *
 */
public class MessageBottomDialog extends IMBaseDialog implements View.OnClickListener {

    View otherView;
    View createGroupView;
    View talkView;
    View addFriendView;
    View friendListView;
    View cancelView;

    BottomDialogListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ratio of 1 makes configureWindow set the window width to the full screen width.
        widthRatio=1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_im_dialog_message_bottom,container);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        otherView=view.findViewById(R.id.wdb_im_other);
        createGroupView=view.findViewById(R.id.container_create_group);
        talkView=view.findViewById(R.id.tv_talk);
        addFriendView=view.findViewById(R.id.tv_add_friend);
        friendListView=view.findViewById(R.id.tv_friend_list);
        cancelView=view.findViewById(R.id.tv_cancel);

        // 默认隐藏
        addFriendView.setVisibility(View.GONE);
        friendListView.setVisibility(View.GONE);

        //未配置建群url时不显示建群入口
        String url = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(),"imGroupCreateUrl",String.class);
        if(!TextUtils.isEmpty(url)){
            createGroupView.setVisibility(View.VISIBLE);
        } else {
            createGroupView.setVisibility(View.GONE);
        }
        //在线聊天入口仅在debug环境下显示
        talkView.setVisibility(BPluginDebugUtil.isDebug() ? View.VISIBLE:View.GONE);


        otherView.setOnClickListener(this);
        createGroupView.setOnClickListener(this);
        talkView.setOnClickListener(this);
        addFriendView.setOnClickListener(this);
        friendListView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * The dialog dismisses on a click on any of the six views, cancel included, whether or not a
     * listener is set. The listener runs first, while the dialog is still showing, and tells the
     * entries apart by the view it receives.
     */
    @Override
    public void onClick(View v) {
        if(clickListener!=null){
            clickListener.onClick(v);
        }
        dismiss();
    }

    public BottomDialogListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(BottomDialogListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BottomDialogListener{
        void onClick(View v);
    }
}
