package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.group.HomeMyGroupBean;
import com.fenvolin.qualator.buyer.model.group.HomeMyGroupTopicVoBean;
import com.fenvolin.qualator.buyer.widget.EllipsizeText;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class HomeMineGroupItem extends LinearLayout {

    private TextView adminIcon;
    private EllipsizeText topicContentText;
    private EllipsizeText groupNameText;
    private TextView topicAuthorText;
    private TextView newTopicCountText;
    private TextView todayViewCountText;
    private WdImageView groupHeadIcon;
    private Context context;
    private View itemLine;
    private View grayLine;

    private LinearLayout checkTopicView;
    private TextView checkTopicBtn;


    public HomeMineGroupItem(Context context){
        this(context, null);
    }

    public HomeMineGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_home_group_mine_item, this);
        adminIcon = findViewById(R.id.mine_group_icon);
        groupNameText = findViewById(R.id.group_name);
        newTopicCountText = findViewById(R.id.new_topic_count);
        topicAuthorText = findViewById(R.id.topic_author);
        topicContentText = findViewById(R.id.content_topic);
        todayViewCountText = findViewById(R.id.today_ren_count);
        groupHeadIcon = findViewById(R.id.group_head_icon);
        itemLine = findViewById(R.id.item_line);
        grayLine = findViewById(R.id.gray_line);

        checkTopicView = findViewById(R.id.check_topic_view);
        checkTopicBtn = findViewById(R.id.check_topic_btn);
    }

    public void bindData(final HomeMyGroupBean groupBean, boolean isLast) {
        if (groupBean.getWhetherAdmin()&&groupBean.getUncheckTopicCount()>0) {
            checkTopicBtn.setText(groupBean.getUncheckTopicCount() + "个待审核话题");
            checkTopicView.setVisibility(View.VISIBLE);
            grayLine.setVisibility(View.VISIBLE);
            checkTopicView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.commitClickEvent("hgroup_me_group_check");
                    GroupNavigator.openTopicReview(context,groupBean.getGroupDO().getId().toString());
                }
            });

        } else {
            checkTopicView.setOnClickListener(null);
            checkTopicView.setVisibility(View.GONE);
            grayLine.setVisibility(View.GONE);
        }

        if (isLast) {
            itemLine.setVisibility(View.GONE);
        } else {
            itemLine.setVisibility(View.VISIBLE);
        }
        ImageFetcher.loadImage(groupHeadIcon, groupBean.getGroupDO().getLogo());
        groupNameText.setText(groupBean.getGroupDO().getName().replace("\n", ""));
        if (groupBean.getNewTopicNum() > 0) {

            if (groupBean.getNewTopicNum() > 99) {
                newTopicCountText.setText("99+条新话题");
            } else {
                newTopicCountText.setText(groupBean.getNewTopicNum() + "条新话题");
            }
            newTopicCountText.setVisibility(View.VISIBLE);
        } else {
            newTopicCountText.setVisibility(View.GONE);
        }
        String todayview = "";
        if (groupBean.getViewNumToday() == 0) {
            todayview = "今天还没有人来过";
        } else {
            todayview = groupBean.getViewNumToday() + "人今天来过";
        }


        todayViewCountText.setText(todayview);

        HomeMyGroupTopicVoBean topicBean = groupBean.getTopicVo();
        if (topicBean != null) {
            topicAuthorText.setVisibility(VISIBLE);
            topicAuthorText.setText(topicBean.getAuthorName() + "：");
            topicContentText.setText(topicBean.getTopicDesc().replace("\n", ""));
        } else {
            topicAuthorText.setVisibility(GONE);
            topicContentText.setText("还没有话题哦～");
        }

        if (groupBean.getWhetherAdmin()) {
            adminIcon.setVisibility(View.VISIBLE);
        } else {
            adminIcon.setVisibility(View.GONE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newTopicCountText.setVisibility(View.GONE);
                groupBean.setNewTopicNum(0);
                Map<String, String> kv = new HashMap<>();
                kv.put("groupId", "" + groupBean.getGroupDO().getId());
                WDUT.commitClickEvent("hgroup_me_group", kv);
                GroupNavigator.openGroup(context, groupBean.getGroupDO().getId());
            }
        });
    }
}
