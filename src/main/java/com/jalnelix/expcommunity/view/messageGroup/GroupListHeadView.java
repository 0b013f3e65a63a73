/*
 * Shows the top of a group page: logo, name, description, member and topic counts, the group
 * leader and a strip of member avatars, all filled by setData from one CommunityGroupAllData. Taps
 * open the group settings, a full-screen logo viewer, the leader's feed or the member list. The
 * settings and member taps need groupId from setGroupIdAndRole. The leader tap needs leaderId,
 * which is set only when the first member has role 0. updateCounts reads the data stored by
 * setData, so setData must come first.
 */
package com.jalnelix.expcommunity.view.messageGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.CommentImageActivity;
import com.jalnelix.expcommunity.activity.GroupDetailActivity;
import com.jalnelix.expcommunity.activity.GroupDetailSettingActivity;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.navigation.FeedNavigator;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupDO;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupMemberInfo;
import com.jalnelix.expcommunity.widget.GroupHeadPhotoView;
import com.qualator.wdimage.imagelib.fetch.WdImgUrlFormat;
import com.qualator.wdimage.imagelib.util.ImageUrlUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupListHeadView extends RelativeLayout {

    private TextView titleText;
    private TextView contentText;
    private TextView memberCountText;
    private TextView leaderNameText;
    private TextView darenIconText;

    private RelativeLayout leaderLayout;
    private LinearLayout memberLayout;
    private WdImageView headIconImage;
    private WdImageView leaderIconImage;
    private Drawable defaultAvatar;

    GroupHeadPhotoView headPhotoView;

    String groupId;

    int role;
    /**
     * Replaced only by a non-empty logo from setData; the logo viewer opens this value.
     */
    private String logoUrl ="";
    private CommunityGroupAllData groupData;
    String leaderId;

    public GroupListHeadView(Context context) {
        super(context);
        initViews(context);
    }

    public GroupListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GroupListHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_group_list_head_view, this);
        titleText = findViewById(R.id.title_head);
        contentText = findViewById(R.id.content_head);
        memberCountText = findViewById(R.id.member_count);
        leaderNameText = findViewById(R.id.group_leader_name);
        darenIconText = findViewById(R.id.daren_icon);
        headIconImage = findViewById(R.id.head_icon);
        leaderIconImage = findViewById(R.id.group_leader_icon);

        leaderLayout = findViewById(R.id.group_leader_layout);
        memberLayout = findViewById(R.id.member_layout);

        headPhotoView = findViewById(R.id.layout_head_photo);

        // Works only once groupId is set. The id is parsed as an int, and the cast requires the
        // host to be GroupDetailActivity, which receives the result under request code 10.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(groupId)) {
                    WDUT.commitClickEvent(KeyboardUtils.TrackEvent.OPEN_GROUP_SETTING);
                    Intent intent =
                            new Intent(context, GroupDetailSettingActivity.class);
                    intent.putExtra("groupId", Integer.parseInt(groupId));
                    ((GroupDetailActivity) context).startActivityForResult(intent, 10);
                }
            }
        });

        headIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.VIEW_GROUP_LOGO);
                List<String> uriList = new ArrayList<>();
                uriList.add(logoUrl);
                Intent intent = new Intent(context, CommentImageActivity.class);
                intent.putStringArrayListExtra("listUrl", (ArrayList<String>) uriList);
                // The resized URL is added only when the logo parses with a URI scheme. It is
                // sized for the head icon view, and the viewer gets it as "listLowUrl" next to the
                // full URL.
                if (UriUtil.getSchemeOrNull(Uri.parse(logoUrl)) != null) {
                    List<String> listLowUrl = new ArrayList<>();
                    listLowUrl.add(ImageUrlUtils.buildResizedUrlForView(headIconImage, Uri.parse(logoUrl),
                            new WdImgUrlFormat()));
                    intent.putStringArrayListExtra("listLowUrl", (ArrayList<String>) listLowUrl);
                }
                context.startActivity(intent);
                // Turns off the transition animation; this is skipped when the context is not an
                // Activity.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        });

        leaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leaderId is set only by setupHeadPhoto, so the leader row does nothing until a
                // leader has been found.
                if (!TextUtils.isEmpty(leaderId)) {
                    FeedNavigator.open(context, leaderId, "0");
                    WDUT.commitClickEvent("group_owner");
                }
            }
        });

        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(groupId)) {
                    GroupNavigator.openMembers(context, groupId);
                    WDUT.commitClickEvent("group_member");
                }
            }
        });

        // Placeholder for each image created in the member strip.
        defaultAvatar = getResources().getDrawable(R.drawable.wd_lib_exp_normal_avatar); // 默认的头像图片

    }

    /**
     * The stored groupId decides whether the settings and member-list taps do anything.
     */
    public void setGroupIdAndRole(String groupId, int role,
                                  ApplyListener applyListener) {
        this.groupId = groupId;
        this.role = role;
    }

    /**
     * Deltas adjust the server counts without refetching. Example: 20 members with delta 1 and 5
     * topics with delta -1 show 21 and the member suffix, a middle dot, then 4 and the topic
     * suffix.
     */
    public void updateCounts(int memberCountDelta, int issueCountDelta) {
        GroupDO groupInfo = groupData.getGroupInfo();
        int memberCount = groupInfo.getGroupMemberCount() + memberCountDelta;
        String counts = memberCount + "成员";
        // The topic part is added only when the group has a state count.
        if (groupInfo.getGroupStateCount() != null) {
            int issueCount = groupInfo.getGroupStateCount() + issueCountDelta;
            counts = counts + "·" + issueCount + "话题";
        }
        memberCountText.setText(counts);
    }

    /**
     * Empty logo, name or description leaves the earlier view content in place. Counts are
     * refreshed only when the member list is non-null, and the photo strip is set up even without
     * group info.
     */
    public void setData(CommunityGroupAllData data) {
        this.groupData = data;
        GroupDO groupInfo = data.getGroupInfo();

        if (groupInfo != null) {
            if (!TextUtils.isEmpty(groupInfo.getLogo())) {
                logoUrl = groupInfo.getLogo();
                headIconImage.showImgWithUri(groupInfo.getLogo());
            }

            if (!TextUtils.isEmpty(groupInfo.getName())) {
                titleText.setText(groupInfo.getName());
            }

            if (!TextUtils.isEmpty(groupInfo.getDescription())) {
                contentText.setText(groupInfo.getDescription());
            }

            if (data.getMembers() != null) {
                updateCounts(0, 0);
            }
        }

        setupHeadPhoto(data);
    }

    /**
     * A null or empty member list returns at once, leaving the leader row and the strip as they
     * were.
     */
    private void setupHeadPhoto(CommunityGroupAllData data) {
        List<GroupMemberInfo> photoList = data.getMembers();
        if (photoList == null || photoList.size() == 0) {
            return;
        }
        // The leader row is filled only when the first entry has role 0. The talent title appears
        // with a leading space, or its view is hidden when the title is empty.
        if (photoList.get(0) != null && photoList.get(0).getRole() == 0) {
            leaderId = photoList.get(0).getMemberId();
            leaderIconImage.showImgWithUri(photoList.get(0).getMemberLogo());
            leaderNameText.setText(photoList.get(0).getMemberName());
            if (!TextUtils.isEmpty(photoList.get(0).getShopTalentTitle())) {
                darenIconText.setVisibility(VISIBLE);
                darenIconText.setText(" " + photoList.get(0).getShopTalentTitle());
            } else {
                darenIconText.setVisibility(GONE);
            }
        }
        // The strip always gets the members after index 0, whether or not the first was the
        // leader. A one-member list gives it an empty sublist.
        headPhotoView.setMembers(photoList.subList(1, photoList.size()), new GroupHeadPhotoView.OnImageViewCreatedListener() {
            @Override
            public void onImageViewCreated(WdImageView image) {
                // Each created image is centred inside its bounds, uses the default avatar as
                // placeholder and is drawn as a circle with a white border one unit wide.
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setPlaceHolderImg(defaultAvatar);

                RoundingParams params = new RoundingParams();
                params.setBorder(Color.WHITE, 1.0F);
                params.setRoundAsCircle(true);
                image.getHierarchy().setRoundingParams(params);
            }
        });
    }

}
