package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.im.R;
import melrelor.chatutil.RecommendReporter;

import java.util.List;

public class RecentContactTopView extends RecentContactBaseTopView {

    private final long popularityId = 7200000000000000000L;
    private final long fansId = 7100000000000000000L;
    private final long commentId = 7000000000000000000L;

    private View popularityLayout;
    private View fansLayout;
    private View commentLayout;
    private TextView popularityBadge;
    private TextView fansBadge;
    private TextView commentBadge;

    public RecentContactTopView(Context context) {
        this(context, null);
    }

    public RecentContactTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentContactTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        refreshBadges();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_im_layout_recent_top_view, this);
        this.popularityLayout = this.findViewById(R.id.wdb_im_recent_top_popularity_ll);
        this.popularityBadge = this.findViewById(R.id.wdb_im_recent_top_popularity_tv);
        this.fansLayout = this.findViewById(R.id.wdb_im_recent_top_fans_ll);
        this.fansBadge = this.findViewById(R.id.wdb_im_recent_top_fans_tv);
        this.commentLayout = this.findViewById(R.id.wdb_im_recent_top_comment_ll);
        this.commentBadge = this.findViewById(R.id.wdb_im_recent_top_comment_tv);
        this.popularityLayout.setOnClickListener(clickListener);
        this.fansLayout.setOnClickListener(clickListener);
        this.commentLayout.setOnClickListener(clickListener);
    }

    private void refreshBadges() {
        this.popularityBadge.setVisibility(View.GONE);
        this.fansBadge.setVisibility(View.GONE);
        this.commentBadge.setVisibility(View.GONE);
        List<IMConversation> conversations = IMConversationManager.getAllConversation();
        for (IMConversation conversation : conversations) {
            if (conversation.getParticipant().getContactType() == 10030 && conversation.getUnreadCount() > 0) {
                popularityBadge.setVisibility(View.VISIBLE);
                popularityBadge.setText(String.valueOf(conversation.getUnreadCount()));
            }
            if (conversation.getParticipant().getContactType() == 10020 && conversation.getUnreadCount() > 0) {
                fansBadge.setVisibility(View.VISIBLE);
                fansBadge.setText(String.valueOf(conversation.getUnreadCount()));
            }
            if (conversation.getParticipant().getContactType() == 10010 && conversation.getUnreadCount() > 0) {
                commentBadge.setVisibility(View.VISIBLE);
                commentBadge.setText(String.valueOf(conversation.getUnreadCount()));
            }
        }
    }

    @Override
    public void refresh() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshBadges();
            }
        });
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.wdb_im_recent_top_popularity_ll) {
                Nav.from(getContext()).toUri("weidianbuyer://wdb/im_group_message?type=buytip&title=通知消息");
                IMChatManager.getInstance().clearUnreadCound(popularityId);
                RecommendReporter.reportClick("myPopularity", "au2a3g.c2evz9qt.0.0", null);
            } else if(view.getId() == R.id.wdb_im_recent_top_fans_ll) {
                Nav.from(getContext()).toUri("weidianbuyer://wdb/im_follow_message?title=新增粉丝");
                IMChatManager.getInstance().clearUnreadCound(fansId);
                RecommendReporter.reportClick("newFans", "au2a3g.c2evz9qt.0.0", null);
            } else if(view.getId() == R.id.wdb_im_recent_top_comment_ll) {
                Nav.from(getContext()).toUri("weidianbuyer://wdb/im_group_message?type=comment&title=评论与获赞");
                IMChatManager.getInstance().clearUnreadCound(commentId);
                RecommendReporter.reportClick("comment", "au2a3g.c2evz9qt.0.0", null);
            }
        }
    };
}
