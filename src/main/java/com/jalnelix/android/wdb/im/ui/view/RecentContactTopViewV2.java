package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.im.R;
import melrelor.chatutil.RecommendReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentContactTopViewV2 extends RecentContactBaseTopView {

    private final long popularityId = 7200000000000000000L; // 人气榜
    private final long legacyCommentId = 7000000000000000000L;  // 评论、获赞旧id
    private final long fansId = 7100000000000000000L; // 新粉
    private final long buyerId = 7010000000000000000L; // 买家
    private final long zanId = 7020000000000000000L; // 获赞
    private final long commentId = 7030000000000000000L; // 评论
    View topItem0;
    View topItem1;
    View topItem2;
    View topItem3;

    static class TopViewItemData implements Comparable<TopViewItemData> {
        public String title;
        public int icon;
        public String badge;
        public String url;
        public String spm;
        public long id;
        public Integer level;  // 等级，越小越靠前

        @Override
        public int compareTo(TopViewItemData o) {
            if (level == null) {
                return -1;
            }

            if (o.level == null) {
                return 1;
            }

            return level.compareTo(o.level);
        }
    }

    public RecentContactTopViewV2(Context context) {
        this(context, null);
    }

    public RecentContactTopViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentContactTopViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItemViews();
        refreshItems();
    }

    private void initItemViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_im_layout_recent_top_view2, this);

        this.topItem0 = findViewById(R.id.top_item_0);
        this.topItem1 = findViewById(R.id.top_item_1);
        this.topItem2 = findViewById(R.id.top_item_2);
        this.topItem3 = findViewById(R.id.top_item_3);
    }

    private void refreshItems() {
        // 先全部隐藏，再按数据逐个显示
        this.topItem0.setVisibility(View.GONE);
        this.topItem1.setVisibility(View.GONE);
        this.topItem2.setVisibility(View.GONE);
        this.topItem3.setVisibility(View.GONE);

        // 固定数据
        TopViewItemData fansData = new TopViewItemData();
        fansData.title = getResources().getString(R.string.wdb_im_fan);
        fansData.icon = R.drawable.wdb_im_ic_recent_top_fans;
        fansData.url = "weidianbuyer://wdb/dynamic/message_fans";
        fansData.spm = "msg_follow";
        fansData.id = fansId;
        fansData.level = 1;

        TopViewItemData commentData = new TopViewItemData();
        commentData.title = getResources().getString(R.string.wdb_im_comment);
        commentData.icon = R.drawable.wdb_im_ic_recent_top_comment;
        commentData.url = "weidianbuyer://wdb/dynamic/message_comment";
        commentData.spm = "comment";
        commentData.id = commentId;
        commentData.level = 4;

        TopViewItemData zanData = new TopViewItemData();
        zanData.title = getResources().getString(R.string.wdb_im_receiver_zan);
        zanData.icon = R.drawable.wdb_im_ic_recent_top_reveiver_zan;
        zanData.url = "weidianbuyer://wdb/dynamic/message_zan";
        zanData.id = zanId;
        zanData.spm = "likeList";
        zanData.level = 3;

        List<IMConversation> conversations = IMConversationManager.getAllConversation();
        List<TopViewItemData> componentList = new ArrayList<>();
        for (IMConversation conversation : conversations) {
            if (conversation.getParticipant().getContactType() == 10093) {
                TopViewItemData buyerData = new TopViewItemData();
                buyerData.title = getResources().getString(R.string.wdb_im_buyer);
                buyerData.icon = R.drawable.wdb_im_ic_recent_top_buyer;
                buyerData.badge = String.valueOf(conversation.getUnreadCount());
                buyerData.id = buyerId;
                buyerData.url = "weidianbuyer://wdb/dynamic/message_buyer";
                buyerData.level = 2;

                buyerData.spm = "buyerExperience";

                // 只有存在买家会话时才显示买家入口
                componentList.add(buyerData);
            } else if (conversation.getParticipant().getContactType() == 10020) {
                fansData.badge = String.valueOf(conversation.getUnreadCount());
            } else if (conversation.getParticipant().getContactType() == 10095) {
                commentData.badge = String.valueOf(conversation.getUnreadCount());
            } else if (conversation.getParticipant().getContactType() == 10094) {
                zanData.badge = String.valueOf(conversation.getUnreadCount());
            }
        }
        componentList.add(zanData);
        componentList.add(commentData);
        componentList.add(fansData);

        // 按定义的顺序排序
        Collections.sort(componentList);
        for (int i = 0; i < componentList.size(); i++) {
            TopViewItemData data = componentList.get(i);
            if (i == 0) {
                this.topItem0.setVisibility(View.VISIBLE);
                bindItem(this.topItem0, data);
            }
            if (i == 1) {
                this.topItem1.setVisibility(View.VISIBLE);
                bindItem(this.topItem1, data);
            }
            if (i == 2) {
                this.topItem2.setVisibility(View.VISIBLE);
                bindItem(this.topItem2, data);
            }
            if (i == 3) {
                this.topItem3.setVisibility(View.VISIBLE);
                bindItem(this.topItem3, data);
            }
        }
    }

    private void bindItem(View itemView, TopViewItemData data) {
        ImageView icon = itemView.findViewById(R.id.iv_top_view_icon);
        TextView badge = itemView.findViewById(R.id.tv_top_view_badge);
        TextView title = itemView.findViewById(R.id.tv_top_view_title);

        icon.setImageResource(data.icon);
        if (NumberUtils.isDigits(data.badge) && Integer.parseInt(data.badge) > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(data.badge);
        } else {
            badge.setVisibility(View.GONE);
        }
        title.setText(data.title);

        itemView.setTag(data);
        itemView.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof TopViewItemData) {
                TopViewItemData item = (TopViewItemData) view.getTag();
                Nav.from(getContext()).toUri(item.url);
                IMChatManager.getInstance().clearUnreadCound(item.id);
                IMContactManager.getContact(item.id, 0, null, true);
                RecommendReporter.reportClick(item.spm, "au2a3g.c2evz9qt.0.0", null);
            }
        }
    };

    @Override
    public void refresh() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        });
    }
}
