/*
 * A horizontal row of three tappable entries for the community home page: it inflates the row's
 * layout, then routes each tap by the clicked view's ID. Two entries open in-app web pages whose
 * relative paths LinkNavigator.buildH5Url turns into full URLs. The third only shows a fixed long
 * toast, the same one showClosedTip shows when called directly.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.LinkNavigator;
import com.jalnelix.expcommunity.utils.ToastUtils2;

/**
 * 社区首页入口 行View
 *
 */
public class CommunityHomeJumpView extends LinearLayout implements View.OnClickListener {
    private RelativeLayout topManLayout;
    private RelativeLayout rankingLayout;
    private RelativeLayout sendTopicLayout;

    private Context context;

    public CommunityHomeJumpView(Context context) {
        this(context, null);
    }

    public CommunityHomeJumpView(Context context , AttributeSet attrs){
        this(context,attrs,0);
    }

    public CommunityHomeJumpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept so that click handling and showClosedTip can pass it to the navigator and toast
        // helpers.
        this.context=context;
        // Attaching to this view makes the layout's children part of it, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.community_home_jump_view, this, true);
        topManLayout = findViewById(R.id.topman);
        rankingLayout = findViewById(R.id.ranking);
        sendTopicLayout = findViewById(R.id.send_topic);

        topManLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        sendTopicLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.topman){
            LinkNavigator.openUrl(context, LinkNavigator.buildH5Url("community-ranking/master.html"));
        }else if(view.getId() == R.id.ranking){
            LinkNavigator.openUrl(context, LinkNavigator.buildH5Url("community-ranking/ranking.html"));
        }else if(view.getId() == R.id.send_topic){
            ToastUtils2.showToast(context,"社区玩法升级，话题征集入口暂时关闭，加入小组去发话题吧！",1);
        }

    }

    public void showClosedTip() {
        ToastUtils2.showToast(context,"社区玩法升级，话题征集入口暂时关闭，加入小组去发话题吧！",1);
    }
}
