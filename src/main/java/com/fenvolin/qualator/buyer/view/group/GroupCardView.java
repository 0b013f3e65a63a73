package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupDO;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupMemberInfo;
import com.jalnelix.expcommunity.widget.GroupHeadPhotoLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCardView extends RelativeLayout implements View.OnClickListener {

    private WdImageView groupIcon;
    private TextView groupNameText;
    private GroupHeadPhotoLayout memberLayout;
    private TextView groupNumText;
    private TextView noticeText;
    private Button joinButton;

    private String groupId;
    private int memberStatus = 1;

    private CommunityGroupAllData groupData;
    private Context context;

    private OnJoinListener joinListener;

    public GroupCardView(Context context) {
        super(context);
        initView(context);
    }

    public GroupCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.wdb_group_card_view, this);
        groupIcon = findViewById(R.id.group_icon);
        groupNameText = findViewById(R.id.group_card_name);
        memberLayout = findViewById(R.id.group_member);
        groupNumText = findViewById(R.id.group_num);
        noticeText = findViewById(R.id.group_notice);
        joinButton = findViewById(R.id.go_to_group);
        findViewById(R.id.rootview).setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    public void bindData(CommunityGroupAllData groupData, OnJoinListener joinListener) {
        this.joinListener = joinListener;
        setGroupData(groupData);
    }

    public void setGroupData(CommunityGroupAllData group) {
        if (group != null) {
            this.groupData = group;
            memberStatus = groupData.getMemberStatus();
            GroupDO groupInfo = groupData.getGroupInfo();
            if (groupInfo != null) {
                groupId = String.valueOf(groupInfo.getId());
                ImageFetcher.loadImage(groupIcon, groupInfo.getLogo());
                if (!TextUtils.isEmpty(groupInfo.getName())) {
                    groupNameText.setText(groupInfo.getName());
                }
                if (!TextUtils.isEmpty(groupInfo.getDescription())) {
                    noticeText.setText(groupInfo.getDescription());
                    noticeText.setVisibility(View.VISIBLE);
                } else {
                    noticeText.setVisibility(View.GONE);
                }
                StringBuilder builder = new StringBuilder("");
                if (groupInfo.getGroupMemberCount() >= 0) {
                    builder.append(groupInfo.getGroupMemberCount() + "成员");
                }
                if (groupInfo.getGroupStateCount() >= 0) {
                    builder.append("·" + groupInfo.getGroupStateCount() + "话题");
                }
                groupNumText.setText(builder.toString());

                setGroupMember(groupData.getMembers());
                updateJoinButton(memberStatus,groupInfo.getVerify());
            }
        }
    }

    // status 0: already a member, 2: application under review, otherwise: may apply
    private void updateJoinButton(int status,int verify) {

        if (status == 0) {
            joinButton.setText("已加入");
            joinButton.setTextColor(getResources().getColor(R.color.wdb_gray05));
            joinButton.setBackgroundResource(R.drawable.wd_lib_exp_group_enterence_btn_appling_bg);
            joinButton.setEnabled(false);
        }else if (status == 2){
            joinButton.setText("审核中");
            joinButton.setTextColor(getResources().getColor(R.color.wdb_blue2));
            joinButton.setBackgroundResource(R.drawable.wdb_group_card_waiting_bg);
            joinButton.setEnabled(false);
        } else {
            joinButton.setText(verify == 0 ? "申请加入" : "加入");
            joinButton.setTextColor(getResources().getColor(R.color.wdb_red00));
            joinButton.setBackgroundResource(R.drawable.wd_lib_exp_group_enterence_btn_apply_bg);
            joinButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootview:
                if (!TextUtils.isEmpty(groupId)){
                    Map<String,String> map = new HashMap<>();
                    map.put("groupId",groupId);
                    WDBRoute.communicityGroupDetail(context,map);
                    WDUT.commitClickEvent("card_group",map);
                }
                break;
            case R.id.go_to_group:
                if (joinListener != null){
                    joinListener.onJoinClick();
                }
                boolean isLogin = AppUtil.checkLogin(context, null);
                if (isLogin){
                    applyToJoin();
                }
                Map<String,String> map = new HashMap<>();
                map.put("groupId",groupId);
                WDUT.commitClickEvent("card_group_join",map);
                break;
        }
    }

    public void applyToJoin(){
        int status = memberStatus;
        if (status == 1) {
            ToastUtils2.showJoinTip(context, groupId, status, "组长通过申请后，就能参与互动啦", new ApplyListener() {
                @Override
                public void onApplySuccess(int verify) {
                    if (verify == 1) {
                        memberStatus = 0;
                    } else {
                        memberStatus = 2;
                    }
                    updateJoinButton(memberStatus,verify);
                }

                @Override
                public void onApplyFailed() {

                }
            },groupData.getGroupInfo().getVerifyQuestion(),groupData.getGroupInfo().getVerify());
        }
    }

    public interface OnJoinListener{
        void onJoinClick();
    }
    private void setGroupMember(List<GroupMemberInfo> member) {
        if (member == null || member.size() == 0) {
            memberLayout.setVisibility(View.INVISIBLE);
            return;
        }
        memberLayout.setVisibility(View.VISIBLE);

        final Drawable placeholder = getResources().getDrawable(R.drawable.wdb_default_user_avatar);
        memberLayout.setMaxImg(6);
        memberLayout.setMembers(member, new GroupHeadPhotoLayout.OnImageViewCreatedListener() {
            @Override
            public void onImageViewCreated(WdImageView wdImageView) {
                wdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                wdImageView.setPlaceHolderImg(placeholder);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setBorder(Color.WHITE, 1f);
                roundingParams.setRoundAsCircle(true);
                wdImageView.getHierarchy().setRoundingParams(roundingParams);
            }
        });
    }
}
