/*
 * Renders the header of one group topic from a GroupStateInfo and wires its actions: opening the
 * author's or group's page, sharing, liking, approving or deleting a topic under audit, and owner
 * or admin moderation through a popup. initView inflates the layout and attaches every click
 * listener once, but the listeners read groupStateInfo, groupId and topicId only when tapped, so
 * setData must fill those fields before any interaction. Server calls go through CommunityService
 * from VapClient, and their callbacks update both the shared GroupStateInfo and the matching icons
 * so the model and the screen agree. Several delete paths cast the stored context to Activity and
 * finish it.
 */
package com.jalnelix.expcommunity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.ImageAdapter;
import com.jalnelix.expcommunity.activity.CommentImageActivity;
import com.jalnelix.expcommunity.dialog.CommonDialog;
import com.jalnelix.expcommunity.dialog.RemoveMemberDialog;
import com.jalnelix.expcommunity.dialog.ActionSheetDialog2;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.navigation.FeedNavigator;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.navigation.LinkNavigator;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupState;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.expcommunity.vap.community.model.grouppage.ZanInfo;
import com.jalnelix.expcommunity.vap.community.model.request.RemoveMember;
import com.jalnelix.expcommunity.vap.community.model.request.ReqDeleteGroupState;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGoodTxt;
import com.jalnelix.expcommunity.vap.community.model.request.TopicLikeRequest;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import com.jalnelix.expcommunity.widget.EllipsizeText;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;
import com.qualator.share.ShareHelper;
import com.qualator.share.link.CopyLinkShare;
import com.qualator.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.fetch.WdImgUrlFormat;
import com.qualator.wdimage.imagelib.util.ImageUrlUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTopicHeadView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView createTimeView;
    private TextView groupNameView;
    private WdImageView headIconView;
    private ImageView discussionBtn;
    private ImageView goodTextIcon;
    private ImageView topIcon;
    private NineImgView<String> nineImgView;
    private LinkTabView linkTabView;
    private VideoTabView videoTabView;
    /**
     * Supplied by setLabelList and only passed on to the owner popup in showOwnerPop.
     */
    private List<LabelBean> labelList;

    private LinearLayout cleanLayout;
    /**
     * Set by setData and read at click time by almost every listener, which call getGroupState()
     * on it directly, so it must be set before the user can tap.
     */
    private GroupStateInfo groupStateInfo;
    /**
     * String form of the group id, filled by setData; used for group navigation, the join check
     * before liking, member removal and the "groupId" tracking key.
     */
    private String groupId;
    /**
     * Copied from GroupStateInfo.isWhetherAdmin in setData; decides the audit bar, the moderation
     * entry and the "type" value logged on delete.
     */
    private boolean whetherAdmin;
    private TextView labelTextView;
    private ImageView groupLeaderIcon;
    private LinearLayout auditLayout;

    /**
     * Kept from the constructor; the delete and image paths cast it to Activity to finish the
     * screen or override its transition.
     */
    Context context;
    private KeyBroadListener keyBroadListener;
    private ImageView zanIcon;
    private GroupZanView zanPeopleView;
    private LinearLayout memberMedalView;
    private TextView medalIconView;
    private RelativeLayout applyGroupView;
    private RelativeLayout unapplyGroupView;
    private EllipsizeText unapplyGroupName;
    private WdImageView unapplyHeadIconView;
    private EllipsizeText unapplyContentGroup;
    /**
     * Stays -1 until setData sees a group state; sent as a string to both share calls.
     */
    private long topicId = -1;
    private ImageView shareBtn;
    private TextView memberTopicNum;
    /**
     * Handed to ToastUtils2.checkJoinGroup when a non-member tries to like.
     */
    private ApplyListener applyListener;

    /**
     * Delegates with null attributes so code and XML construction share one path.
     */
    public GroupTopicHeadView(Context context) {
        this(context, null);
    }

    /**
     * The context is stored before initView because the listeners created there capture it.
     */
    public GroupTopicHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Inflates the layout into this LinearLayout, looks up every child view, and attaches the
     * listeners that do not depend on the topic type; type-specific listeners are attached later
     * in setData.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.group_topic_head_view, this);
        titleView = findViewById(R.id.title_head);
        contentView = findViewById(R.id.content_head);
        labelTextView = findViewById(R.id.label_text);
        createTimeView = findViewById(R.id.create_time);
        groupNameView = findViewById(R.id.group_name);
        headIconView = findViewById(R.id.head_icon);
        discussionBtn = findViewById(R.id.discussion_btn);
        goodTextIcon = findViewById(R.id.good_text_icon);
        topIcon = findViewById(R.id.top_icon);
        cleanLayout = findViewById(R.id.clean_ll);
        auditLayout = findViewById(R.id.audit_layout);
        nineImgView = findViewById(R.id.nine_img_view);
        linkTabView = findViewById(R.id.link_tab_view);
        videoTabView = findViewById(R.id.video_tab_view);
        groupLeaderIcon =  findViewById(R.id.group_leader);
        shareBtn = findViewById(R.id.iv_share);
        zanIcon = findViewById(R.id.iv_zan);
        zanPeopleView = findViewById(R.id.tv_zan_people);
        memberMedalView = findViewById(R.id.member_medal_view);
        medalIconView =  findViewById(R.id.member_medal_icon);
        applyGroupView = findViewById(R.id.apply_group_view);
        unapplyGroupView = findViewById(R.id.unapply_group_view);
        unapplyHeadIconView = findViewById(R.id.unapply_group_head_icon);
        unapplyGroupName = findViewById(R.id.unapply_group_name);
        unapplyContentGroup = findViewById(R.id.unapply_content_group);
        memberTopicNum = findViewById(R.id.member_topic_num);
        // One map shared by the audit sheet and all three of its buttons for the life of the view;
        // addTrackParams overwrites the same keys on each audit tap instead of starting a new map.
        final Map<String, String>trackParams=new HashMap<>();



        //审核操作
        auditLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Topic fields are added to the map only when data is present; the button events
                // below still log with whatever the map holds.
                if(groupStateInfo!=null ){
                    addTrackParams(trackParams,groupStateInfo);
                    WDUT.commitClickEvent(KeyboardUtils.TrackEvent.TOPIC_AUDIT,trackParams);
                }

                // Sheet offering delete, pass and ignore for a topic that setData flagged for
                // audit.
                new ActionSheetDialog2(context)
                        .setConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.TOPIC_AUDIT_PASS,trackParams);
                                // The pass request reuses ReqGoodTxt and carries only the topic
                                // id.
                                ReqGoodTxt reqGoodTxt = new ReqGoodTxt();
                                reqGoodTxt.id= groupStateInfo.getGroupState().getId();
                                VapClient.getInstance().getService(CommunityService.class).passAudit(reqGoodTxt, new VapCallback() {
                                    @Override
                                    public void onResponse(final Object data) {

                                        // The response is cast to Boolean and passed on. onResult
                                        // hides the bar only when the value is true.
                                        onResult((Boolean) data);
                                    }

                                    public void onResult(Boolean data) {
                                        if (!data) {
                                            return;
                                        }
                                        //审核通过
                                        ToastUtils2.auditChanged = true;

                                        auditLayout.setVisibility(View.GONE);
                                        // Status 1 takes the topic out of the status-3 case that
                                        // setData needs to show the audit bar, and changes the
                                        // "jing" value addTrackParams reports.
                                        groupStateInfo.getGroupState().setStatus(1);
                                    }

                                    @Override
                                    public void onError(final Status status) {

                                        // On failure the bar stays visible and the server's
                                        // description is shown through the application context.
                                        ToastUtils2.showToast(ToastUtils2.getAppContext(), status.getDescription(), Toast.LENGTH_SHORT);
                                    }
                                });

                            }
                        }).setDeleteListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        WDUT.commitClickEvent(KeyboardUtils.TrackEvent.TOPIC_AUDIT_DELETE,trackParams);
                        // Deletion is not sent directly; the user must first confirm in
                        // showDeleteDialog.
                        showDeleteDialog();
                    }
                })
                        .setCancelListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ignoring only logs the event; nothing changes on the server or
                                // the screen.
                                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.TOPIC_AUDIT_IGNORE,trackParams);
                            }
                        })
                        .setTexts("该话题需要审核", "当前仅组长和话题发布者可见", "删除", "审核通过", "暂不处理").show();
            }
        });
        // Opens the creator's home page, passing "0" as the third argument, and logs the creator
        // id together with the topic fields.
        headIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                //跳转到用户主页
                HashMap<String, String> trackParams = new HashMap<>();
                trackParams.put("userId", groupStateInfo.getGroupState().getCreatorId() + "");
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.USER_HOME, trackParams);
                FeedNavigator.toUserHome(view.getContext(), groupStateInfo.getGroupState().getCreatorId(), "0");
            }
        });
        //跳转到用户主页
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到用户主页
                HashMap<String, String> trackParams = new HashMap<>();
                trackParams.put("userId", groupStateInfo.getGroupState().getCreatorId() + "");
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.USER_HOME, trackParams);
                FeedNavigator.toUserHome(view.getContext(), groupStateInfo.getGroupState().getCreatorId(), "0");
            }
        });
        //跳转到群详情
         groupNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> trackParams = new HashMap<>();
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.GROUP_DETAIL, trackParams);
                GroupNavigator.toGroupDetail(context, groupId);
            }
        });
        //跳转到群详情
        unapplyGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupNavigator.toGroupDetail(context, groupId);
            }
        });
        // setData makes this entry visible only to the creator or an admin; the popup is anchored
        // at the tapped view.
        cleanLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                showOwnerPop(view);
            }
        });

        discussionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> trackParams = new HashMap<>();
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.DISCUSSION, trackParams);

                // Blacklisted users get the server's blacklist text as a long toast and the
                // listener is not told.
                if (groupStateInfo.isBlackUser()) {
                    ToastUtils2.showToast(context, groupStateInfo.getBlackUserDesc(), Toast.LENGTH_LONG);
                } else {
                    notifyKeyBroad();
                }

            }
        });
        // Logs first, then either blocks sharing or opens the share dialog.
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> trackParams = new HashMap<>();
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.SHARE, trackParams);

                // A topic whose isRisk flag is set cannot be shared; a fixed string resource is
                // shown instead.
                if (groupStateInfo.getGroupState().isRisk) {
                    ToastUtils2.showToast(context, getResources().getString(R.string.community_group_share_toast), Toast.LENGTH_LONG);
                } else {
                    ToastUtils2.showShareDialog(context, new ShareDialog.ShareListener() {
                        @Override
                        public void onShare(int shareChannel) {

                            // The dialog reports the chosen channel; 7 copies the topic link and
                            // every other channel goes through ShareHelper.
                            switch (shareChannel) {
                                // 复制链接
                                case 7:
                                    CopyLinkShare.copyLink(ToastUtils2.getAppContext(), groupStateInfo.getGroupState().getGroupStateShareUrl(), "groupTopic", null, "" + topicId, "copylink");
                                    break;
                                default:
                                    // Title is the creator's name followed by "的话题"; the
                                    // description is the content, or a fixed invitation text when
                                    // it is empty; the image is the first picture when one exists
                                    // and is non-empty, otherwise a fixed default icon; topicId is
                                    // passed as a string.
                                    ShareHelper.share(ToastUtils2.getAppContext(),
                                            groupStateInfo.getGroupState().getCreatorName() + "的话题",
                                            TextUtils.isEmpty(groupStateInfo.getGroupState().getContent()) ? "邀你一起来参与讨论" : groupStateInfo.getGroupState().getContent(),
                                            groupStateInfo.getGroupState().getPics() != null && groupStateInfo.getGroupState().getPics().size() > 0 && !TextUtils.isEmpty((CharSequence) groupStateInfo.getGroupState().getPics().get(0))
                                                    ? (String) groupStateInfo.getGroupState().getPics().get(0) : "https://cdn.example/default_share_icon.png",
                                            groupStateInfo.getGroupState().getGroupStateShareUrl(),
                                            shareChannel, "groupTopic", null, "" + topicId);
                                    break;

                            }

                        }
                    }, true, false, false, false);
                }

            }
        });

    }
    /**
     * Needed before liking, because the join check passes it on.
     */
    public void setApplyListener(ApplyListener listener){
        this.applyListener =listener;
    }
    /**
     * Must be set before the discussion button is tapped, since notifyKeyBroad calls it without a
     * check.
     */
    public void setKeyBroadListener(KeyBroadListener listener) {

        this.keyBroadListener = listener;
    }

    public void setLabelList(List<LabelBean> labelList) {
        this.labelList = labelList;
    }

    /**
     * Forwards the discussion tap to the host.
     */
    private void notifyKeyBroad() {
        keyBroadListener.onKeyBroad();

    }

    /**
     * Confirmation dialog with cancel and delete buttons; only the delete button sends the
     * request.
     */
    private void showDeleteDialog() {


        CommonDialog.newInstance().setShowLeftButton(true).setBody("确认删除")
                .setLeftButtonText("取消")
                .setRightButtonText("删除").setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ReqDeleteGroupState param = new ReqDeleteGroupState();
                // The comment id is set only for a non-zero topic id; otherwise the request is
                // sent without one.
                if (groupStateInfo != null && groupStateInfo.getGroupState() != null && groupStateInfo.getGroupState().getId() != 0) {
                    param.setCommentId(groupStateInfo.getGroupState().getId());
                }

                // 做删除操作
                VapClient.getInstance().getService(CommunityService.class).deleteGroupState(param, new BaseVapCallback() {
                    @Override
                    public void onResponse(final Object data) {
                        onResult((Boolean) data);
                    }

                    // On true it logs TOPIC_DELETE with type "me", shows a toast, raises
                    // KeyboardUtils.needRefresh, raises auditChanged when the deleted topic had
                    // status 3 (the value that shows the audit bar), and finishes the Activity. On
                    // false it only shows a retry message.
                    public void onResult(Boolean data) {
                        if (data) {
                            HashMap<String, String> trackParams = new HashMap<>();
                            trackParams.put("type", "me");
                            addTrackParams(trackParams, groupStateInfo);
                            WDUT.commitClickEvent(KeyboardUtils.TrackEvent.TOPIC_DELETE, trackParams);
                            ToastUtils2.showToast(context, "已删除", Toast.LENGTH_SHORT);
                            KeyboardUtils.needRefresh = true;
                            if(groupStateInfo.getGroupState().getStatus()==3){ToastUtils2.auditChanged=true;}
                            ((Activity) context).finish();
                        } else {
                            ToastUtils2.showToast(context, "删除失败，请稍后重试", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(final Status status) {
                        // Network or server errors show the description and leave the screen open.
                        ToastUtils2.showToast(context, status.getDescription(), Toast.LENGTH_SHORT);
                    }
                });
            }
        }).showDialog(context);


    }

    /**
     * Builds the moderation popup from the current state: mold, admin flag, labels and whether the
     * topic has status 2, plus fixed values for the remaining arguments.
     */
    private void showOwnerPop(final View view) {
        final GroupOwnerPopView groupOwnerPopView = new GroupOwnerPopView(context);

        groupOwnerPopView.setTagEventType(1);

        // The status-2 flag tells the popup whether the topic is currently marked good, matching
        // the icon rule in setData.
        groupOwnerPopView.setGroupParams(groupStateInfo.getMold(), whetherAdmin, labelList, groupStateInfo.getGroupState().getStatus() == 2, 0, groupId, 1);

        groupOwnerPopView.setOnListener(new GroupOwnerPopView.OwnerActionListener() {
            // The popup performs the deletion itself; here the code only logs it, with type
            // "group" for admins and "me" otherwise, and closes the screen.
            @Override
            public void onDeleted() {

                HashMap<String, String> trackParams = new HashMap<>();
                if (whetherAdmin) {
                    trackParams.put("type", "group");
                } else {
                    trackParams.put("type", "me");
                }
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent(KeyboardUtils.TrackEvent.TOPIC_DELETE, trackParams);
                ((Activity) context).finish();
            }

            @Override
            public void onRemoveOwner() {
                //移除成员点击场景
                showRemoveMemberDialog();
            }

            // Sends the top or cancel-top request through setRankState; the icon changes only when
            // the server confirms.
            @Override
            public void setTop(boolean top) {
                setRankState(top, groupStateInfo);
                HashMap<String, String> trackParams = new HashMap<>();
                trackParams.put("id", "" + groupStateInfo.getGroupState().getId());
            }

            @Override
            public void setGood(boolean good) {
                // Updates only local state: status becomes 2 with the icon shown, or 1 with it
                // hidden, and a like or cancel event is logged.
                if (good) {
                    goodTextIcon.setVisibility(View.VISIBLE);
                    groupStateInfo.getGroupState().setStatus(2);
                    HashMap<String, String> trackParams = new HashMap<>();
                    addTrackParams(trackParams, groupStateInfo);
                    WDUT.commitClickEvent("group_feed_essential", trackParams);
                } else {
                    goodTextIcon.setVisibility(View.GONE);
                    groupStateInfo.getGroupState().setStatus(1);
                    HashMap<String, String> trackParams = new HashMap<>();
                    addTrackParams(trackParams, groupStateInfo);
                    WDUT.commitClickEvent("group_feed_essential_cancel", trackParams);
                }

            }
        });

        groupOwnerPopView.showPopup(groupStateInfo, view, -1);
    }

    //移除成员
    private void showRemoveMemberDialog() {

        RemoveMemberDialog removeMemberDialog = RemoveMemberDialog.newInstance();
        removeMemberDialog.setConfirmListener(new RemoveMemberDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean selectOne, boolean selectTwo) {
                // The two checkboxes combine like bits, the first worth 1 and the second worth 2:
                // only the first gives 1, only the second gives 2, both give 3, neither gives 0.
                int type;
                if (selectOne) {
                    if (selectTwo) {
                        type = 3;
                    } else {
                        type = 1;
                    }
                } else {
                    if (selectTwo) {
                        type = 2;
                    } else {
                        type = 0;
                    }
                }
                // Logs the removed user's id and the option type along with the topic fields.
                HashMap<String, String> trackParams = new HashMap<>();
                trackParams.put("userId", groupStateInfo.getGroupState().getCreatorId());
                trackParams.put("type", type + "");
                addTrackParams(trackParams, groupStateInfo);
                WDUT.commitClickEvent("group_feed_delete_member", trackParams);

                // The request names the group, the creator's user id and the option type.
                RemoveMember param = new RemoveMember();
                param.setId(groupId);
                param.setUserId(groupStateInfo.getGroupState().getCreatorId());
                param.setType(type);
                VapClient.getInstance().getService(CommunityService.class).removeMember(param, new BaseVapCallback<Object>() {
                    @Override
                    public void onResponse(final Object data) {

                        // On success the shared refresh flag is raised and a toast is shown; the
                        // screen stays open and no view changes.
                        KeyboardUtils.needRefresh = true;
                        ToastUtils2.showToast(context, "成功移除", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(final Status status) {
                        ToastUtils2.showToast(context, status.getDescription() + "", Toast.LENGTH_SHORT);
                    }
                });
            }
        }).setMemberName(groupStateInfo.getGroupState().getCreatorName()).showDialog(context);
    }

    /**
     * The parameter shadows the field. The request id comes from the parameter, while success
     * writes the rank through GroupTopicHeadView.this; showOwnerPop passes the field, so both
     * refer to the same object.
     */
    private void setRankState(final boolean top, final GroupStateInfo groupStateInfo) {

        ReqGoodTxt param = new ReqGoodTxt();
        param.id = groupStateInfo.getGroupState().getId();
        // true sends setTop and false sends cancelTop; both parse a Boolean reply.
        if (top) {
            VapClient.getInstance().getService(CommunityService.class).setTop(param, new VapCallback() {
                @Override
                public void onResponse(final Object data) {

                    onResult((Boolean) data);
                }

                public void onResult(Boolean data) {
                    // On true the rank becomes 1 and the top icon appears, matching the rule in
                    // setData; a false reply changes nothing and shows nothing.
                    if (data) {

                        GroupTopicHeadView.this.groupStateInfo.getGroupState().setRank(1);
                        ToastUtils2.showToast(context, "置顶成功", Toast.LENGTH_SHORT);
                        topIcon.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(final Status status) {
                    ToastUtils2.showToast(context, status.getDescription(), Toast.LENGTH_SHORT);
                }
            });
        } else {

            VapClient.getInstance().getService(CommunityService.class).cancelTop(param, new VapCallback() {
                @Override
                public void onResponse(final Object data) {

                    onResult((Boolean) data);
                }

                public void onResult(Boolean data) {
                    if (data) {
                        // On true the rank becomes 0 and the top icon is hidden.
                        GroupTopicHeadView.this.groupStateInfo.getGroupState().setRank(0);
                        ToastUtils2.showToast(context, "已取消置顶", Toast.LENGTH_SHORT);
                        topIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(final Status status) {
                    ToastUtils2.showToast(context, status.getDescription(), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Stores the info and binds every sub-view from it; call it before the user interacts and
     * again whenever the topic changes, since each call resets visibilities and replaces the
     * type-specific listeners.
     */
    public void setData(final GroupStateInfo groupStateInfo) {
        this.groupStateInfo = groupStateInfo;
        // The member count, formatted by ToastUtils2.formatCount, is followed by "成员"; when the
        // topic count is above zero, " · ", the formatted topic count and "话题" are appended. A
        // count of zero leaves only the member part.
        String memberTopicText = ToastUtils2.formatCount(groupStateInfo.getGroupState().getGroupMemberCount());
        memberTopicText = memberTopicText + "成员";
        if (groupStateInfo.getGroupState().getGroupStateCount() > 0) {
            String topicPart = " · " + ToastUtils2.formatCount(groupStateInfo.getGroupState().getGroupStateCount());
            memberTopicText = memberTopicText + topicPart + "话题";
        }
        memberTopicNum.setText(memberTopicText);
        whetherAdmin = groupStateInfo.isWhetherAdmin();
        // groupId and topicId change only when a group state is present, so the previous values
        // stay otherwise.
        if (groupStateInfo.getGroupState() != null) {
            groupId = groupStateInfo.getGroupState().getGroupId() + "";
            topicId = groupStateInfo.getGroupState().getId();
        }
        // Only the first medal's name is shown; a null or empty list hides the medal row.
        if(groupStateInfo.getMedalDOS()!=null&&groupStateInfo.getMedalDOS().size()>0){
            memberMedalView.setVisibility(VISIBLE);
                medalIconView.setText(((MedalBean) groupStateInfo.getMedalDOS().get(0)).getName() + "");
        }else{
            memberMedalView.setVisibility(GONE);
        }

        // Status 2 shows the good icon, the same value setGood writes.
        if (this.groupStateInfo.getGroupState().getStatus() == 2) {
            goodTextIcon.setVisibility(View.VISIBLE);
        } else {
            goodTextIcon.setVisibility(View.GONE);
        }
        // Rank 1 shows the top icon, the same value setRankState writes on success.
        if (this.groupStateInfo.getGroupState().getRank() == 1) {
            topIcon.setVisibility(View.VISIBLE);
        } else {
            topIcon.setVisibility(View.GONE);
        }
        LoginResponse loginResponse =  WdLogin.getInstance().getUserInfo();
        // The audit bar needs all of: a logged-in user who is not the creator, admin rights, and
        // status 3.
        if(loginResponse!=null && !loginResponse.userId.equals(groupStateInfo.getGroupState().getCreatorId()) && whetherAdmin&& groupStateInfo.getGroupState().getStatus()==3){
            auditLayout.setVisibility(View.VISIBLE);
        }else {
            auditLayout.setVisibility(View.GONE);
        }

        // Sharing is offered only when a share URL exists, because both share paths use it.
        if (! TextUtils.isEmpty(groupStateInfo.getGroupState().getGroupStateShareUrl())){
            shareBtn.setVisibility(View.VISIBLE);
        }else{
            shareBtn.setVisibility(View.GONE);
        }
        if(groupStateInfo.getGroupState().isWhetherLeader()){
            groupLeaderIcon.setVisibility(View.VISIBLE);
        }else{
            groupLeaderIcon.setVisibility(View.GONE);
        }
        final GroupState groupState = groupStateInfo.getGroupState();
        if (null != groupState) {

            // The moderation entry is shown to the topic's creator or to any admin, and hidden for
            // everyone else.
            if ((groupStateInfo!=null  &&groupStateInfo.getGroupState()!=null &&  groupStateInfo.getGroupState().getCreatorId() != null && WdLogin.getInstance().getUserInfo()!=null &&groupStateInfo.getGroupState().getCreatorId().equals(WdLogin.getInstance().getUserInfo().userId)) || whetherAdmin) {
                cleanLayout.setVisibility(View.VISIBLE);
            } else {
                cleanLayout.setVisibility(View.GONE);
            }
            // When there is no creator logo, a default drawable is set as the avatar's background
            // instead.
            if (!TextUtils.isEmpty(groupState.getCreatorLogo())) {
                headIconView.showImgWithUri(groupState.getCreatorLogo());
            } else {
                headIconView.setBackgroundResource(R.drawable.community_title_bar_head);
            }
            // Member status 0 shows the apply layout with "#" before the group name; any other
            // value shows the group card with name, description and the logo if one is present.
            if (groupStateInfo.getMemberStatus() == 0) {
                applyGroupView.setVisibility(VISIBLE);
                unapplyGroupView.setVisibility(GONE);
                groupNameView.setText("#" + groupState.getGroupName());
            } else {
                applyGroupView.setVisibility(GONE);
                unapplyGroupView.setVisibility(VISIBLE);
                unapplyGroupName.setText(groupState.getGroupName());
                unapplyContentGroup.setText(groupState.getGroupDescription());
                if (!TextUtils.isEmpty(groupState.getGroupLogo())) {
                    unapplyHeadIconView.showImgWithUri(groupState.getGroupLogo());
                }
            }

            titleView.setText(groupState.getCreatorName());

            // Content made only of whitespace is hidden like empty content; otherwise the trimmed
            // text is shown and then styled by ToastUtils2.formatContentText.
            if (TextUtils.isEmpty(groupState.getContent()) || TextUtils.isEmpty(groupState.getContent().trim())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(groupState.getContent().trim());
                contentView.setVisibility(View.VISIBLE);

                ToastUtils2.formatContentText(context, contentView, R.color.wd_group_detail_message_item_name, 1,true);
            }


            // A tag name is shown wrapped in "#" on both sides, for example "#news#".
            if (TextUtils.isEmpty(groupState.getTagName())) {
                labelTextView.setVisibility(View.GONE);
            } else {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText("#" + groupState.getTagName() + "#");
            }

            // The time is formatted relative to the current clock by ToastUtils2.formatTime; a
            // null date hides the view and clears its text.
            if (groupState.getCreateDate() == null) {
                createTimeView.setVisibility(View.GONE);
                createTimeView.setText("");
            } else {
                String timeStamp = ToastUtils2.formatTime(System.currentTimeMillis(), groupState.getCreateDate());
                createTimeView.setText(timeStamp);
                createTimeView.setVisibility(View.VISIBLE);
            }

            // The type chooses the media block: 0 shows pictures, 1 a link card, 2 a video, and
            // any other case, or a missing URL, shows the default link card.
            if (groupState.getType() == 0 && groupState.getPics() != null) {

                final List<String> listUrl = groupState.getPics();
                if (listUrl.size() > 0) {
                    // Each thumbnail is requested at 300 by 300.
                    ImageAdapter imageAdapter = new ImageAdapter<String>() {

                        @Override
                        public void loadImage(Context context, WdImageView iv, String resource) {
                            iv.showImgWithUri(resource, 300, 300);
                        }

                        @Override
                        public void onImageClick(Context context, WdImageView imageView, int pos, String resource) {
                            HashMap<String, String> trackParams = new HashMap<>();
                            addTrackParams(trackParams, groupStateInfo);
                            WDUT.commitClickEvent(KeyboardUtils.TrackEvent.IMAGE_CLICK, trackParams);
                            Intent intent = new Intent(context, CommentImageActivity.class);
                            intent.putStringArrayListExtra("listUrl", (ArrayList<String>) listUrl);

                            ArrayList<String> listLowUrl = new ArrayList<>();
                            // Each URL is rebuilt as a 300 by 300 variant sized for the tapped
                            // view, keeping the same order so index pos refers to the same image
                            // in both lists.
                            for (String url : listUrl) {
                                Uri uri = Uri.parse(url);

                                WdImgUrlFormat options = new WdImgUrlFormat();
                                options.setWidth(300);
                                options.setHeight(300);
                                listLowUrl.add(ImageUrlUtils.buildResizedUrlForView(imageView, uri, options));
                            }

                            intent.putStringArrayListExtra("listLowUrl", listLowUrl);
                            intent.putExtra("position", pos);
                            intent.putExtra("width", imageView.getWidth());
                            intent.putExtra("height", imageView.getHeight());
                            intent.putExtra("showAnimator", true);
                            // getLocationOnScreen fills the array as x then y, read below as left
                            // and top.
                            int[] screenLocation = new int[2];
                            imageView.getLocationOnScreen(screenLocation);
                            int left = screenLocation[0];
                            int top = screenLocation[1];
                            intent.putExtra("left", left);
                            intent.putExtra("top", top);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);

                        }
                    };
                    nineImgView.setAdapter(imageAdapter);
                    nineImgView.setImgData(groupState.getPics());
                    nineImgView.setVisibility(View.VISIBLE);
                } else {
                    nineImgView.setVisibility(View.GONE);
                }
                linkTabView.setVisibility(View.GONE);
                videoTabView.setVisibility(View.GONE);
            } else if (groupState.getType() == 1 && !TextUtils.isEmpty(groupState.getUrl())) {
                // The card gets its image and title only when both exist; otherwise its visibility
                // is not set in this branch.
                linkTabView.hideCancelButton();
                if (!TextUtils.isEmpty(groupState.getUrlImage())
                        && !TextUtils.isEmpty(groupState.getUrlTitle())) {
                    linkTabView.showImageAndText(groupState.getUrlImage(), groupState.getUrlTitle());
                    linkTabView.setVisibility(View.VISIBLE);
                }
                linkTabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The condition is checked again at tap time against the same groupState;
                        // the default link is used when it no longer holds.
                        if (groupState.getType() == 1 && !TextUtils.isEmpty(groupState.getUrl())) {
                            LinkNavigator.openUrl(context, groupState.getUrl());
                        } else {
                            LinkNavigator.openUrl(context, KeyboardUtils.defaultLinkUrl);
                        }
                    }
                });
                nineImgView.setVisibility(View.GONE);
                videoTabView.setVisibility(View.GONE);
            } else if (groupState.getType() == 2 && !TextUtils.isEmpty(groupState.getUrl())) {
                // The video card shows no cancel button, and each play tap logs VIDEO_PLAY.
                videoTabView.setCancelVisible(false);
                videoTabView.setPlayVideoListener(new VideoTabView.PlayVideoListener() {
                    @Override
                    public void onPlay() {
                        HashMap<String, String> trackParams = new HashMap<>();
                        addTrackParams(trackParams, groupStateInfo);
                        WDUT.commitClickEvent(KeyboardUtils.TrackEvent.VIDEO_PLAY, trackParams);
                    }
                });
                videoTabView.setVideoData(groupState.getUrl(), groupState.getUrlImage(), true);
                videoTabView.setVisibility(View.VISIBLE);
                nineImgView.setVisibility(View.GONE);
                linkTabView.setVisibility(View.GONE);
            } else {
                // Fallback card with a default image and a fixed text resource.
                linkTabView.showDefaultImage();
                linkTabView.setTextContent(context.getString(R.string.exp_lib_default_topic_txt));
                linkTabView.setVisibility(View.VISIBLE);

            }

        }
        // The like controls are bound last, after groupStateInfo has been stored.
        setZan(groupStateInfo);
    }

    /**
     * Attaches the like toggle to the icon, then shows the current like state and likers.
     */
    private void setZan(final GroupStateInfo groupStateInfo) {
        zanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blacklisted users only see the server's blacklist text.
                if (groupStateInfo.isBlackUser()) {
                    ToastUtils2.showToast(context, groupStateInfo.getBlackUserDesc(), Toast.LENGTH_LONG);
                } else {

                    // When ToastUtils2.checkJoinGroup returns false, given the member status,
                    // applyListener and the verify data, the tap ends without any change.
                    if (!ToastUtils2.checkJoinGroup(context, groupId, groupStateInfo.getMemberStatus(),applyListener,groupStateInfo.getVerifyQuestion(),groupStateInfo.getVerify())) {

                        return;
                    }

                    // Read before the toggle so the error callback can undo the change for the
                    // same user.
                    final String userId = WdLogin.getInstance().getUserId();
                    final String headImg = WdLogin.getInstance().getUserInfo().info.headImgUrl;
                    // A selected icon means the user already likes the topic, so this branch is
                    // the unlike path.
                    if (zanIcon.isSelected()) {

                        HashMap<String, String> trackParams = new HashMap<>();
                        addTrackParams(trackParams, groupStateInfo);
                        WDUT.commitClickEvent("group_feed_group_unlike"  , trackParams);

                        zanIcon.setSelected(false);
                        groupStateInfo.setHasLikeTopic(false);

                        // The count is lowered before the server replies; only the first entry
                        // with the user's id is removed.
                        groupStateInfo.setTopicLikeNum(groupStateInfo.getTopicLikeNum() - 1);
                        if (groupStateInfo.getLikedUserNames() != null)
                            for (int i = 0; i < groupStateInfo.getLikedUserNames().size(); i++) {
                                if (userId.equals(((ZanInfo) groupStateInfo.getLikedUserNames().get(i)).getUserId())) {
                                    groupStateInfo.getLikedUserNames().remove(i);
                                    break;
                                }
                            }


                    } else {

                        HashMap<String, String> trackParams = new HashMap<>();
                        addTrackParams(trackParams, groupStateInfo);
                        WDUT.commitClickEvent("group_feed_group_like"  , trackParams);

                        // Like path: the count goes up and the user is added at the front of the
                        // likers list, creating the list when it is null.
                        zanIcon.setSelected(true);
                        groupStateInfo.setHasLikeTopic(true);

                        groupStateInfo.setTopicLikeNum(groupStateInfo.getTopicLikeNum() + 1);
                        if (groupStateInfo.getLikedUserNames() == null)
                            groupStateInfo.setLikedUserNames(new ArrayList<ZanInfo>());
                        ZanInfo zanInfo = new ZanInfo();
                        zanInfo.setUserId(userId);
                        zanInfo.setHeadImg(headImg);
                        groupStateInfo.getLikedUserNames().add(0, zanInfo);

                    }

                    // Redraws the icon and likers from the updated model.
                    setZanPeople(groupStateInfo);


                    TopicLikeRequest requestItem = new TopicLikeRequest();
                    // The status is taken from the icon after the toggle: 1 for a like, -1 for an
                    // unlike.
                    requestItem.setLikeStatus(zanIcon.isSelected() ? 1 : -1);
                    requestItem.setTopicId(groupStateInfo.getGroupState().getId());

                    // Success needs no work because the model and view were already updated.
                    VapClient.getInstance().getService(CommunityService.class).likeTopic(requestItem, new BaseVapCallback<Object>() {
                        @Override
                        public void onResponse(Object data) {

                        }

                        @Override
                        public void onError(Status status) {

                            ToastUtils2.showToast(ToastUtils2.getAppContext(), status.getDescription() + "", Toast.LENGTH_SHORT);
                            // Rollback inverts whatever the icon shows when the error arrives: a
                            // selected icon means a like failed, so the count drops and the user's
                            // entry is removed; otherwise an unlike failed, so the count rises and
                            // the user is added back at the end of the list.
                            groupStateInfo.setHasLikeTopic(!zanIcon.isSelected());

                            // 请求失败，回滚点赞状态
                            if (zanIcon.isSelected()) {

                                groupStateInfo.setTopicLikeNum(groupStateInfo.getTopicLikeNum() - 1);
                                if (groupStateInfo.getLikedUserNames() != null)
                                    for (int i = 0; i < groupStateInfo.getLikedUserNames().size(); i++) {
                                        if (userId.equals(((ZanInfo) groupStateInfo.getLikedUserNames().get(i)).getUserId())) {
                                            groupStateInfo.getLikedUserNames().remove(i);
                                            break;
                                        }
                                    }


                            } else {
                                groupStateInfo.setTopicLikeNum(groupStateInfo.getTopicLikeNum() + 1);
                                if (groupStateInfo.getLikedUserNames() == null)
                                    groupStateInfo.setLikedUserNames(new ArrayList<ZanInfo>());
                                groupStateInfo.getLikedUserNames().add(new ZanInfo(headImg, userId));
                            }

                            // The icon is flipped last, then setZanPeople redraws from the
                            // rolled-back model.
                            zanIcon.setSelected(!zanIcon.isSelected());
                            setZanPeople(groupStateInfo);
                        }
                    });
                }
            }
        });
        setZanPeople(groupStateInfo);
    }

    /**
     * Takes the icon's selected state from the model, so the model is the source of truth whenever
     * this runs.
     */
    private void setZanPeople(final GroupStateInfo groupStateInfo) {
        zanIcon.setSelected(groupStateInfo.isHasLikeTopic());
        zanPeopleView.setZanData(groupStateInfo.getLikedUserNames(), groupStateInfo.getTopicLikeNum());

    }
    /**
     * Adds id, groupId, topic (the type mapped by ToastUtils2.getTopicType) and jing (the status)
     * to the map. Any exception is swallowed, so a missing group state leaves only the keys
     * written before it failed; groupId comes from the field, not from the argument.
     */
    public void addTrackParams(Map<String, String> map, GroupStateInfo groupStateInfo) {
        try {
            map.put("id", groupStateInfo.getGroupState().getId() + "");
            map.put("groupId", groupId + "");
            map.put("topic", ToastUtils2.getTopicType(groupStateInfo.getGroupState().getType()));
            map.put("jing", groupStateInfo.getGroupState().getStatus() + "");
        } catch (Exception e) {
        }

    }

    /**
     * Implemented by the host to react when the discussion button is tapped by a user who is not
     * blacklisted.
     */
    public interface KeyBroadListener {

        void onKeyBroad();
    }
}
