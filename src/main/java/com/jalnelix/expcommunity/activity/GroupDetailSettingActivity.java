/*
 * Shows and edits one community group's settings page. On create it reads the group id, binds the
 * views and sends a member-info request with LoadWhat.REFRESH. The response then fills the shared
 * fields (admin flag, member status, mold, verify settings, permit-update flag) that later click
 * handlers and setters read. Edits either start a child screen whose result comes back through
 * onActivityResult, or call updateGroupInfo directly: the two topic toggles, and logo or
 * background uploads done through UploadManager. A loading/error/normal state switch hides or
 * shows the overlay layouts while the detail request is pending or has failed.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.dialog.CommonDialog;
import com.jalnelix.expcommunity.dialog.InviteDialog;
import com.jalnelix.expcommunity.fragment.CommunityGroupFragment;
import com.jalnelix.expcommunity.navigation.LinkNavigator;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.model.ShareBean;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.PrefUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupDetailMemberInfos;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupShareBean;
import com.jalnelix.expcommunity.vap.community.model.request.QuitGroupRequest;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupMemberInfo;
import com.jalnelix.expcommunity.view.GroupDetailMemberView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the editable rows, and as the ApplyListener passed to
 * ToastUtils2.checkMemberStatus, so a successful join reloads the page.
 */
public class GroupDetailSettingActivity extends BaseActivity implements View.OnClickListener, ApplyListener {
    private String inviteContent;
    private String inviteImageUrl;
    private String inviteJumpUrl;
    private String checkQuestion;
    /**
     * Local join-review mode, set from the server's verify value or from the check-mode screen: 0
     * when verify is 0 and no question is set, 2 when verify is 0 with a question, 1 for any other
     * verify value.
     */
    private int checkMode = 0;
    private int mold;
    private String groupTitle;
    private View labelRedSpot;
    private View medalRedSpot;
    private View checkTopicRedSpot;
    private ImageView headArrow;
    private ImageView backgroundArrow;
    private ImageView nameArrow;
    private ImageView infoArrow;
    private ImageView addGroupArrow;
    private ImageView groupTypeIcon;
    private boolean warnMention;
    private String warnText;
    private boolean isAdmin;
    private LinearLayout labelLayout;
    private LinearLayout checkTopicLayout;
    private String businessUrl;
    private LinearLayout leaderCheckLayout;
    private LinearLayout issueLayout;
    private LinearLayout medalLayout;
    /**
     * Raw server verify value, passed with verifyQuestion into every membership check before an
     * action runs.
     */
    int verifyType;
    private TextView leaderCheckText;
    private TextView quitButton;
    private TextView ruleButton;
    private ToggleButton pushToggle;
    private ToggleButton auditToggle;
    private TextView groupDataText;
    private GroupDetailMemberView memberView;
    String verifyQuestion;
    public RelativeLayout businessGroupBtn;
    View headRow;
    View backgroundRow;
    View nameRow;
    View introRow;
    View inviteRow;
    View loadView;
    View divideInviteView;
    WdImageView avatarView;
    WdImageView backgroundView;
    TextView nameText;
    TextView introText;
    public RelativeLayout loginMemberView;
    TextView typeText;
    TextView yesterdayBrowseCountText;
    TextView loginMemberCountText;
    String groupName;
    String groupIntro;
    String groupId;
    int memberStatus;
    RelativeLayout typeRow;
    private View loadingLayout;
    private View errorLayout;
    /**
     * Request codes for the child screens; onActivityResult dispatches on them, so each must stay
     * distinct.
     */
    public static final int REQUEST_CODE_SELECT_HEAD_PHOTO = 1000;
    public static final int REQUEST_CODE_SELECT_BACKGROUND_PHOTO = 1001;
    public static final int REQUEST_CODE_EDIT_NICKNAME = 1002;
    public static final int REQUEST_CODE_EDIT_INTRODUCE = 1003;
    public static final int CHECK_MODE_CODE = 1008;
    /**
     * Values for showState, choosing which of the error and loading overlays is visible.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_NORMAL = 1;

    public RelativeLayout yesterdayBrowseView;
    /**
     * Server value that means "on" for the admin push switch; a toggle that is turned off sends 1
     * instead.
     */
    public static final int IS_TOPIC_PUSH = 0;
    /**
     * Server value that means "on" for the check-all-topics switch; it has the same value as
     * IS_TOPIC_PUSH, and off is sent as 1.
     */
    public static final int IS_TOPIC_AUDIT = 0;
    private String inviteTitle;
    /**
     * Starts as a fixed text and is replaced by setGroupType; setYesterdayBrowseCount compares it
     * with a literal to decide whether to show yesterday's statistics.
     */
    private String groupType = "私密小组";
    /**
     * Copied from the server by setUpdate; a value of 1 lets a non-admin edit the head,
     * background, name and intro rows in onClick.
     */
    private int permitUpdate = 0;

    /**
     * After a login event the page is fully reloaded, so the admin and member fields are rebuilt
     * for the new user.
     */
    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadGroupDetail(LoadWhat.REFRESH);
        }
    }

    /**
     * Views must be bound before any listener is attached or any response arrives, because the
     * callbacks write to those views without checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wd_lib_exp_activity_group_detail_setting);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupDetail(LoadWhat.REFRESH);
            }
        });
        loadingLayout = findViewById(R.id.loading);
        errorLayout = findViewById(R.id.error);
        // The int extra defaults to 0, so a missing extra gives the id string "0"; it is kept as a
        // String because every request takes the id as text.
        groupId = "" + getIntent().getIntExtra("groupId", 0);
        // Inherited route parameters take priority over the intent extra; if reading them throws,
        // the intent value stays.
        if (params != null) {
            try {
                groupId = params.get("groupId");
            } catch (Exception e) {
                // keep the id taken from the intent
            }
        }

        bindViews();
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putSpmIntoIntent();
            }
        });
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("group_detail_rule");
                LinkNavigator.openLink(GroupDetailSettingActivity.this, "https://short.example/747ySw7K");
            }
        });
        medalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("group_detail_medal");
                GroupNavigator.openMedalList(GroupDetailSettingActivity.this, groupId);
            }
        });
        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("group_detail_alluser");
                GroupNavigator.openMemberList(GroupDetailSettingActivity.this, groupId);
            }
        });
        // The request runs through a callback, so the loading state set next stays visible until
        // the response or error handler replaces it.
        loadGroupDetail(LoadWhat.REFRESH);
        showState(STATE_LOADING);
    }

    /**
     * Sends the group id as a page property for analytics every time the page comes to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> spmMap = new HashMap<>();
        spmMap.put("groupId", groupId);
        WDUT.updatePageProperties(spmMap);
    }

    /**
     * Runs from the quit button. The membership check comes first; after that, an admin only sees
     * a toast and never gets the quit dialog.
     */
    private void putSpmIntoIntent() {
        if (ToastUtils2.checkMemberStatus(this, "" + groupId, memberStatus, this, verifyQuestion, verifyType)) {
            if (isAdmin) {
                ToastUtils2.show(ToastUtils2.getContext(), "组长不可以退出小组哦", 1);
            } else {
                showQuitDialog();
            }
        }
    }

    /**
     * Builds a confirm dialog whose right button sends the quit request. The click event is logged
     * as soon as the dialog is shown, whether or not the user confirms.
     */
    private void showQuitDialog() {
        CommonDialog.newInstance().setRightClickListener(false)
                .setBody("退出小组后，你将不再收到小组的新消息，也不能查看历史消息。")
                .setRightButtonText("确定")
                .setLeftButtonText("取消")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuitGroupRequest request = new QuitGroupRequest();
                        request.setId(groupId);
                        VapClient.getInstance().getService(CommunityService.class).quitGroup(request, new ActivityVapCallback<Object>(GroupDetailSettingActivity.this) {
                            @Override
                            public void onActivityResponse(Object o) {
                                // The group id is stored on ToastUtils2 before the result is
                                // checked, so it is set even when the server returns false.
                                ToastUtils2.lastGroupId = groupId;
                                // The response is an untyped Object; only a non-null true closes
                                // the page with RESULT_OK. Any other value leaves the page open
                                // and shows nothing.
                                if (o != null && (boolean) o) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            @Override
                            public void onActivityError(Status status) {
                                ToastUtils2.show(ToastUtils2.getContext(), status.getDescription() + "", 0);
                            }
                        });
                    }
                })
                .showAlertDialog((Context) this);
        WDUT.commitClickEvent("group_detail_quit");
    }

    /**
     * Copies the share fields saved by the last detail response into a ShareBean for InviteDialog.
     * If the response had no invite share, these fields keep older values or stay null.
     */
    private void showInviteDialog() {
        if (ToastUtils2.checkMemberStatus(this, "" + groupId, memberStatus, this, verifyQuestion, verifyType)) {
            Bundle bundle = new Bundle();
            ShareBean wxShareBean = new ShareBean();
            wxShareBean.jumpUrl = inviteJumpUrl;
            wxShareBean.title = inviteTitle;
            wxShareBean.desc = inviteContent;
            wxShareBean.imageUrl = inviteImageUrl;
            bundle.putSerializable("wx_bean", wxShareBean);
            bundle.putString("groupId", groupId + "");
            // Appending an empty string turns a null title into the text "null" instead of passing
            // a null extra.
            bundle.putString("groupName", groupTitle + "");
            InviteDialog dialog = new InviteDialog();
            dialog.setArguments(bundle);

            // Goes through showDialog, so repeated taps cannot add a second InviteDialog.
            showDialog(dialog);
        }
    }

    /**
     * Sets the static refresh flag on the group list fragment so it reloads later, then reloads
     * this page to pick up the new member status.
     */
    @Override
    public void onApplySuccess(int groupId) {
        CommunityGroupFragment.needsRefresh = true;
        loadGroupDetail(LoadWhat.REFRESH);
    }

    @Override
    public void onApplyFailed() {

    }

    /**
     * Requests page 1 with a limit of 4, which is enough for the member preview; the total count
     * comes separately in the response. The timestamp is set fresh on every call. Only a
     * LoadWhat.REFRESH request rebuilds the page or shows the error state, and every caller in
     * this class passes REFRESH.
     */
    private void loadGroupDetail(final LoadWhat what) {
        ReqGroupMemberInfo request = new ReqGroupMemberInfo();
        request.setTimeStamp(System.currentTimeMillis());
        request.setId(groupId + "");
        request.setPage(1);
        request.setLimit(4);

        VapClient.getInstance().getService(CommunityService.class).getGroupMemberInfo(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object o) {
                handleMemberInfo((GroupDetailMemberInfos) o);
            }

            @Override
            protected void onActivityError(Status status) {
                ToastUtils2.show(GroupDetailSettingActivity.this, status.getDescription() + "", 0);
                // A failed refresh replaces the whole page with the error layout and its reload
                // button; the toast is shown in every case.
                if (LoadWhat.REFRESH.equals(what)) {
                    showState(STATE_ERROR);
                }
            }

            // Applies a detail response. A null response or an empty member list counts as a
            // failure for REFRESH, because the member preview cannot be drawn without members.
            protected void handleMemberInfo(GroupDetailMemberInfos info) {
                if (info == null || info.getGroupMemberInfos() == null
                        || info.getGroupMemberInfos().size() == 0) {
                    if (LoadWhat.REFRESH.equals(what)) {
                        showState(STATE_ERROR);
                        return;
                    }
                }

                // The order below matters: isAdmin and mold must be set before setParam,
                // setUpdate, setLabelInfo and the statistics setters read them, and the toggle
                // preferences must be written before setParam reads them back.
                if (LoadWhat.REFRESH.equals(what)) {
                    //管理员权限
                    isAdmin = info.isAdmin;
                    //成员状态
                    memberStatus = info.getMemberStatus();
                    //小组种类
                    mold = info.getGroup().getMold();

                    //进群审核
                    if (0 == info.getGroup().getVerify()) {
                        // Example: verify 0 with question "Why join?" gives mode 2; verify 0 with
                        // an empty question gives 0; verify 1 gives 1.
                        checkMode = TextUtils.isEmpty(info.getGroup().getVerifyQuestion())
                                ? 0 : 2;
                    } else {
                        checkMode = 1;
                    }

                    if (info.getUncheckTopicCount() > 0) {
                        checkTopicRedSpot.setVisibility(View.VISIBLE);
                    } else {
                        checkTopicRedSpot.setVisibility(View.GONE);
                    }
                    //全部成员
                    memberView.setMembers(info.getGroupMemberInfos(), info.getMemberTotalNum());

                    //设置
                    boolean topicPush = info.getGroup().getPushSwitchForAdmin() == IS_TOPIC_PUSH;
                    // A server value of 0 becomes true for both switches. The booleans are saved
                    // to preferences, and setParam turns them into the toggle states.
                    boolean topicAudit = info.getGroup().getCheckAllTopic() == IS_TOPIC_AUDIT;
                    PrefUtils.putBoolean(GroupDetailSettingActivity.this, "group_topic_push", topicPush);
                    PrefUtils.putBoolean(GroupDetailSettingActivity.this, "group_topic_audit", topicAudit);
                    verifyType = info.getGroup().getVerify();
                    verifyQuestion = info.getGroup().getVerifyQuestion();
                    // Stores the values the membership check needs before any click can use them.
                    setVerify(verifyType, verifyQuestion);

                    // Shows or hides the admin-only sections from the isAdmin value just set.
                    isShowSet();

                    //topic label data
                    setLabelInfo(info.getTopicTagTotal());
                    // Overwrites checkQuestion with the group's verify question, so the check-mode
                    // screen opens with the current question filled in.
                    setDescription(info.getGroup().getVerifyQuestion());
                    setGroupLogo(info.getGroup().getLogo());
                    setGroupBackground(info.getGroup().getBackground());
                    setGroupName(info.getGroup().getName());
                    // Makes the type row clickable for admins of a non-company group, sets the
                    // review text and applies the toggle states.
                    setParam(groupId + "", memberStatus, mold, checkMode);

                    groupTitle = info.getGroup().getName();
                    setGroupIntro(info.getGroup().getDescription());

                    // Mold 1 is treated as a company group whatever its privacy value; otherwise
                    // privacy 0 means public and any other value means private.
                    String groupTypeName = info.getGroup().getMold() == 1 ? getString(R.string.group_type_company)
                            : info.getGroup().getPrivacy() == 0 ? getString(R.string.group_type_public)
                            : getString(R.string.group_type_private);
                    //显示退出按钮
                    if (info.getGroup().getMold() == 1 || info.getMemberStatus() != 0) {
                        // The quit button is shown only when the group is not mold 1, member
                        // status is 0 and a user is logged in.
                        quitButton.setVisibility(View.GONE);
                    } else {
                        //用户已登录
                        if (WdLogin.getInstance().isLogin()) {
                            quitButton.setVisibility(View.VISIBLE);
                        } else {
                            quitButton.setVisibility(View.GONE);
                        }
                    }
                    // Must run before setYesterdayBrowseCount, which reads the groupType field
                    // that this call sets.
                    setGroupType(groupTypeName);
                    setMold(info.getGroup().getMold());
                    // Saves the black-user flag and its text; while the flag is set, onClick shows
                    // that text instead of opening any edit screen.
                    setWarnMention(info.isBlackUser(), info.getBlackUserDesc());
                    // Saves the business link for the click handler and shows that row only when
                    // the link is non-empty.
                    isShowTMH(info.getBusinessGroupUrl());
                    setUpdate(info.getGroup().getPermitUpdate());
                    // With statistics, each counter row shows only for admins. Without statistics,
                    // admins see placeholder dashes instead.
                    if (info.getGroupStatisticsVO() != null) {
                        setYesterdayBrowseCount(info.getGroupStatisticsVO().getPageViewNum(), info.getGroupStatisticsVO().getPageVisitorNum());
                        setLoginMemberCount(info.getGroupStatisticsVO().getLoginMembersNum());
                    }
                    if (info.getGroupStatisticsVO() == null && isAdmin) {
                        setYesterdayNoData();
                    }
                    // Privacy 1 hides the browse-count row even if setYesterdayNoData showed it
                    // just before.
                    if (info.getGroup().getPrivacy() == 1) {
                        yesterdayBrowseView.setVisibility(View.GONE);
                    }
                    // The page becomes visible before the invite fields below are copied; they are
                    // only read later, when the invite row is tapped.
                    showState(STATE_NORMAL);
                    if (info.getGroupInviteShare() != null) {
                        GroupShareBean inviteShare = info.getGroupInviteShare();
                        inviteTitle = inviteShare.getTitle();
                        inviteContent = inviteShare.getContent();
                        inviteImageUrl = inviteShare.getInviterLogo();
                        inviteJumpUrl = inviteShare.getInviterH5Url();
                    }
                }
            }

        });
    }

    /**
     * An unknown state value changes nothing; STATE_NORMAL hides both overlays so the content
     * under them shows.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_ERROR:
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                break;

            case STATE_LOADING:
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_NORMAL:
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The class name is used as the fragment tag, and the dialog is added only when no fragment
     * with that tag is present, so only one dialog of each class is shown at a time. Committing
     * with state loss allows showing it after state has been saved.
     */
    private void showDialog(DialogFragment fragment) {
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(fragment.getClass().toString()) == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, fragment.getClass().toString());
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * Each case acts only on RESULT_OK with non-null data, so a cancelled child screen changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_HEAD_PHOTO://选择头像
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The URI path is used as a local file path for the upload; an empty path
                        // skips the upload without telling the user.
                        String filePath = uri.getPath();
                        if (!TextUtils.isEmpty(filePath)) {
                            uploadAvatar(filePath);
                        }
                    }
                }
                break;
            case REQUEST_CODE_SELECT_BACKGROUND_PHOTO://选择背景
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String filePath = uri.getPath();
                        if (!TextUtils.isEmpty(filePath)) {
                            uploadBackground(filePath);
                        }
                    }
                }
                break;
            case REQUEST_CODE_EDIT_NICKNAME://修改小组名称
                if (resultCode == RESULT_OK && data != null) {
                    String text = data.getStringExtra("textString");
                    // A null or empty name is stored as an empty string; the list fragment is
                    // flagged to refresh because the name changed.
                    text = TextUtils.isEmpty(text) ? "" : text;
                    setGroupName(text);
                    CommunityGroupFragment.needsRefresh = true;
                }
                break;
            case REQUEST_CODE_EDIT_INTRODUCE://修改介绍
                if (resultCode == RESULT_OK && data != null) {
                    String intro = data.getStringExtra("textString");
                    // An empty intro is replaced by a prompt text; setGroupIntro then stores that
                    // prompt as groupIntro, so the next edit starts from the prompt.
                    intro = TextUtils.isEmpty(intro) ? "给你的小组写点介绍吧" : intro;
                    setGroupIntro(intro);
                    CommunityGroupFragment.needsRefresh = true;
                }
                break;
            // Takes the mode and question back from the check-mode screen, updates the shown text
            // and keeps both for the next time that screen opens.
            case CHECK_MODE_CODE://审核方式
                if (resultCode == RESULT_OK && data != null) {
                    checkMode = data.getIntExtra("isCheck", 0);
                    checkQuestion = data.getStringExtra("question");
                    leaderCheckSetTxt(checkMode);
                    setCheckMode(checkMode, checkQuestion);
                }
                break;
        }
    }

    /**
     * Finds every view field used by the setters and wires the edit rows to this class's onClick.
     * The type row is left out here because setParam attaches its listener only for admins of
     * non-company groups.
     */
    private void bindViews() {
        headRow = findViewById(R.id.rl_head);
        nameRow = findViewById(R.id.rl_name);
        introRow = findViewById(R.id.rl_dec);
        inviteRow = findViewById(R.id.rl_invite);
        businessGroupBtn = findViewById(R.id.rl_business_group_url);
        labelLayout = findViewById(R.id.group_label);
        labelRedSpot = findViewById(R.id.label_red_spot);
        checkTopicLayout = findViewById(R.id.group_check_topic);
        checkTopicRedSpot = findViewById(R.id.check_topic_red_spot);
        avatarView = findViewById(R.id.avatar);
        backgroundView = findViewById(R.id.background);
        backgroundRow = findViewById(R.id.rl_background);
        nameText = findViewById(R.id.tv_name_content);
        introText = findViewById(R.id.tv_dec_content);
        loadView = findViewById(R.id.load);
        divideInviteView = findViewById(R.id.divide_invite);
        typeRow = findViewById(R.id.rl_type);
        typeText = findViewById(R.id.tv_type_content);
        groupTypeIcon = findViewById(R.id.group_type_icon);
        headArrow = findViewById(R.id.head_arrow);
        backgroundArrow = findViewById(R.id.background_arrow);
        nameArrow = findViewById(R.id.name_arrow);
        infoArrow = findViewById(R.id.info_arrow);
        addGroupArrow = findViewById(R.id.add_group_arrow);
        yesterdayBrowseView = findViewById(R.id.yesterday_browse_view);
        yesterdayBrowseCountText = findViewById(R.id.yesterday_browse_count);
        loginMemberCountText = findViewById(R.id.login_member_count);
        loginMemberView = findViewById(R.id.login_member_view);
        leaderCheckLayout = findViewById(R.id.is_leader_check_layout);
        issueLayout = findViewById(R.id.issue_layout);
        groupDataText = findViewById(R.id.group_data_text);
        leaderCheckText = findViewById(R.id.leader_check_txt);
        pushToggle = findViewById(R.id.new_topic_notify);
        auditToggle = findViewById(R.id.new_topic_audit);
        memberView = findViewById(R.id.member_view);
        medalLayout = findViewById(R.id.group_medal_view);
        medalRedSpot = findViewById(R.id.medal_red_spot);
        quitButton = findViewById(R.id.group_quit_btn);
        ruleButton = findViewById(R.id.group_rule_btn);

        headRow.setOnClickListener(this);
        backgroundRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        introRow.setOnClickListener(this);
        introText.setOnClickListener(this);
        inviteRow.setOnClickListener(this);
        businessGroupBtn.setOnClickListener(this);
        labelLayout.setOnClickListener(this);
        checkTopicLayout.setOnClickListener(this);

        // Opens the check-mode screen with the current mode, question and group id; its result
        // comes back under CHECK_MODE_CODE.
        leaderCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailSettingActivity.this, SettingCheckModeActivity.class);
                intent.putExtra("isCheck", checkMode);
                intent.putExtra("question", checkQuestion);
                intent.putExtra("groupId", groupId);
                startActivityForResult(intent, CHECK_MODE_CODE);
            }
        });
        // The toggle has already switched when this runs, so isChecked is the new state: checked
        // sends 0, unchecked sends 1. The analytics event records the new state.
        pushToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePushSwitch(pushToggle.isChecked() ? IS_TOPIC_PUSH : 1);
                HashMap<String, String> spmMap = new HashMap<>();
                if (pushToggle.isChecked()) {
                    spmMap.put("type", "on");
                } else {
                    spmMap.put("type", "off");
                }
                WDUT.commitClickEvent("group_detail_manage_notice", spmMap);
            }
        });
        // Works like the push toggle but sends the audit switch: checked sends 0, unchecked sends
        // 1.
        auditToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAuditSwitch(auditToggle.isChecked() ? IS_TOPIC_AUDIT : 1);
                HashMap<String, String> spmMap = new HashMap<>();
                if (auditToggle.isChecked()) {
                    spmMap.put("type", "on");
                } else {
                    spmMap.put("type", "off");
                }
                WDUT.commitClickEvent("group_detail_manage_review", spmMap);
            }
        });
    }

    /**
     * Maps the review mode to its label: 0, 1 and 2 each have their own text, and any other value
     * leaves the previous text.
     */
    public void leaderCheckSetTxt(int isCheck) {
        if (isCheck == 0) {
            leaderCheckText.setText("需要组长审核");
        } else if (isCheck == 1) {
            leaderCheckText.setText("不需要组长审核");
        } else if (isCheck == 2) {
            leaderCheckText.setText("需要回答问题并审核");
        }
    }

    /**
     * Sends one field change for the push switch. On success it saves on==0 as the preference; on
     * failure it flips the toggle back to undo the change the user made.
     */
    private void updatePushSwitch(final int on) {
        Map<String, String> params = new HashMap<>();
        params.put("id", groupId);
        params.put("pushSwitchForAdmin", "" + on);

        VapClient.getInstance().getService(CommunityService.class).updateGroupInfo(params, new ActivityVapCallback<Object>(this) {
            @Override
            protected void onActivityResponse(Object o) {
                PrefUtils.putBoolean(GroupDetailSettingActivity.this, "group_topic_push", (on == 0));
            }

            @Override
            protected void onActivityError(Status status) {
                // Flipping the current state undoes the click, because the toggle had already
                // changed before the request was sent.
                pushToggle.setChecked(!pushToggle.isChecked());
                ToastUtils2.show(ToastUtils2.getContext(), status.getDescription(), 0);
            }
        });
    }

    /**
     * Same pattern as updatePushSwitch but for checkAllTopic and its own preference key; a failure
     * flips the audit toggle back.
     */
    private void updateAuditSwitch(final int on) {
        Map<String, String> params = new HashMap<>();
        params.put("id", groupId);
        params.put("checkAllTopic", "" + on);

        VapClient.getInstance().getService(CommunityService.class).updateGroupInfo(params, new ActivityVapCallback<Object>(this) {
            @Override
            protected void onActivityResponse(Object o) {
                PrefUtils.putBoolean(GroupDetailSettingActivity.this, "group_topic_audit", (on == 0));
            }

            @Override
            protected void onActivityError(Status status) {
                auditToggle.setChecked(!auditToggle.isChecked());
                ToastUtils2.show(ToastUtils2.getContext(), status.getDescription(), 0);
            }
        });
    }

    /**
     * Every action here first passes the membership check. The four edit rows also need admin
     * rights or permitUpdate 1, and while the black-user flag is set they show its warning
     * instead. The remaining rows open for any member who passes the check, but the type row only
     * gets this listener from setParam.
     */
    @Override
    public void onClick(View v) {
        if (ToastUtils2.checkMemberStatus(this, "" + groupId, memberStatus, this, verifyQuestion, verifyType)) {
            if (permitUpdate == 1 || isAdmin) {
                if (v.getId() == R.id.rl_head) { //修改头像
                    if (!warnMention) {
                        chooseAvatar();
                    }

                } else if (v.getId() == R.id.rl_background) { //修改背景
                    if (!warnMention) {
                        chooseBackground();
                    }
                } else if (v.getId() == R.id.rl_name) { //修改名字
                    if (!warnMention) {
                        modifyName();
                    }
                } else if (v.getId() == R.id.rl_dec || v.getId() == R.id.tv_dec_content) { //修改小组介绍
                    if (!warnMention) {
                        modifyIntro();
                    }
                }
                // Runs for any click that passed the permission gate, not only the four edit rows,
                // so a flagged user also sees the warning when tapping invite or label.
                if (warnMention) {
                    showIntroWarning();
                }
            }
            // Opens the business link saved by isShowTMH; the row is visible only when that link
            // is non-empty.
            if (v.getId() == R.id.rl_business_group_url) {
                WDUT.commitClickEvent("group_detail_kpi");
                LinkNavigator.openLink(this, businessUrl);
            }

            if (v.getId() == R.id.rl_invite) { //显示邀请好友对话框
                showInviteDialog();
            } else if (v.getId() == R.id.group_label) {//到topic标签
                openLabelPage();
            } else if (v.getId() == R.id.group_check_topic) {
                HashMap<String, String> spmMap = new HashMap<>();
                spmMap.put("groupId", groupId);
                WDUT.commitClickEvent("hgroup_me_group_check");
                GroupNavigator.openGroupCheck(this, groupId);
            }
            // Chooses the help link by comparing the shown type text with the private and public
            // string resources; the company type matches neither, so nothing opens.
            if (v.getId() == R.id.rl_type) { //点击小组类型
                if (TextUtils.equals(typeText.getText(), getString(R.string.group_type_private))) {
                    LinkNavigator.openLink(this, "https://survey.example/m/survey-schema/index.html?id=1685");
                } else if (TextUtils.equals(typeText.getText(), getString(R.string.group_type_public))) {
                    LinkNavigator.openLink(this, "https://short.example/HQgnjtLy");
                }
            }
        }
    }

    /**
     * Shows the text that came with the black-user flag in the last response.
     */
    private void showIntroWarning() {
        ToastUtils2.show(this, warnText, 0);
    }

    /**
     * Opens the text editor with the current intro; the edited text returns under
     * REQUEST_CODE_EDIT_INTRODUCE.
     */
    private void modifyIntro() {
        ModifyTextActivity.startActivityForResult(this, groupIntro, REQUEST_CODE_EDIT_INTRODUCE, groupId);
        WDUT.commitClickEvent("group_detail_intro");
    }

    private void modifyName() {
        ModifyTextActivity.startActivityForResult(this, groupName, REQUEST_CODE_EDIT_NICKNAME, groupId);
        WDUT.commitClickEvent("group_detail_name");
    }

    /**
     * Routes to the picture picker with changeAvatar false; the chosen image returns under
     * REQUEST_CODE_SELECT_BACKGROUND_PHOTO and is uploaded as the background.
     */
    private void chooseBackground() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("changeAvatar", false);
        Nav nav = Nav.from(this);
        nav.withExtras(bundle);
        nav.forResult(REQUEST_CODE_SELECT_BACKGROUND_PHOTO);
        nav.toUri(getRouteURL("weidianbuyer", "wdb", "select_pic"));
        WDUT.commitClickEvent("group_detail_background");
    }

    /**
     * Same picker route as chooseBackground but with changeAvatar true and the head-photo request
     * code, so the result goes to uploadAvatar.
     */
    private void chooseAvatar() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("changeAvatar", true);
        Nav nav = Nav.from(this);
        nav.withExtras(bundle);
        nav.forResult(REQUEST_CODE_SELECT_HEAD_PHOTO);
        nav.toUri(getRouteURL("weidianbuyer", "wdb", "select_pic"));
        WDUT.commitClickEvent("group_detail_icon");
    }

    public static String getRouteURL(String scheme, String host, String path) {
        return scheme + "://" + host + "/" + path;
    }

    /**
     * Uploads in two steps: the file goes to UploadManager, then the returned scheme URL is saved
     * as the group logo through updateGroupInfo. The small loading view stays up until the second
     * step ends or the upload fails.
     */
    public void uploadAvatar(String fileUrl) {
        showLoading();
        UploadManager.getInstance(this).upload(new File(fileUrl), new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                Map<String, String> params = new HashMap<>();
                params.put("id", groupId);
                params.put("logo", result.getSchemeUrl());
                // The new logo is shown and the list is flagged to refresh before the server
                // confirms the save, so the view keeps the new image even if saving fails.
                setGroupLogo(result.getSchemeUrl());
                CommunityGroupFragment.needsRefresh = true;
                VapClient.getInstance().getService(CommunityService.class).updateGroupInfo(params, new ActivityVapCallback<Object>(GroupDetailSettingActivity.this) {
                    @Override
                    protected void onActivityResponse(Object result) {
                        ToastUtils2.show(ToastUtils2.getContext(), "保存成功", 0);
                        hideLoading();
                    }

                    @Override
                    protected void onActivityError(Status status) {
                        ToastUtils2.show(ToastUtils2.getContext(), "保存失败", 0);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean done) {

            }

            // An upload failure ends the flow without calling updateGroupInfo; only the toast and
            // hideLoading run.
            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable tx) {
                ToastUtils2.show(ToastUtils2.getContext(), "上传失败，请重试", 0);
                hideLoading();
            }
        });
    }

    private void openLabelPage() {
        Intent intent = new Intent(this, LabelActivity.class);
        intent.putExtra("groupId", groupId);
        startActivity(intent);
        WDUT.commitClickEvent("group_detail_topic");
    }

    /**
     * Same two-step flow as uploadAvatar, but the returned URL is saved under the background field
     * and shown in the background view.
     */
    public void uploadBackground(String fileUrl) {
        showLoading();
        UploadManager.getInstance(this).upload(new File(fileUrl), new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                Map<String, String> params = new HashMap<>();
                params.put("id", groupId);
                params.put("background", result.getSchemeUrl());
                setGroupBackground(result.getSchemeUrl());
                CommunityGroupFragment.needsRefresh = true;
                VapClient.getInstance().getService(CommunityService.class).updateGroupInfo(params, new ActivityVapCallback<Object>(GroupDetailSettingActivity.this) {
                    @Override
                    protected void onActivityResponse(Object result) {
                        ToastUtils2.show(ToastUtils2.getContext(), "保存成功", 0);
                        hideLoading();
                    }

                    @Override
                    protected void onActivityError(Status status) {
                        ToastUtils2.show(ToastUtils2.getContext(), "保存失败", 0);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean done) {

            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable tx) {
                ToastUtils2.show(ToastUtils2.getContext(), "上传失败，请重试", 0);
                hideLoading();
            }
        });
    }

    /**
     * Stores the mode and question that the check-mode screen reads when it is opened again.
     */
    public void setCheckMode(int isCheckMode, String question) {
        this.checkMode = isCheckMode;
        this.checkQuestion = question;
    }

    /**
     * Only replaces checkQuestion; the mode stays the same.
     */
    public void setDescription(String question) {
        this.checkQuestion = question;
    }

    /**
     * Keeps the raw verify value and question for the membership checks in the click handlers.
     */
    public void setVerify(int verify, String verifyQuestion) {
        this.verifyType = verify;
        this.verifyQuestion = verifyQuestion;
    }

    /**
     * Stores the group fields, turns the type row listener on only for admins of non-mold-1
     * groups, and sets both toggles from preferences. A missing preference counts as true.
     */
    public void setParam(String groupId, int memberStatus, int mold, int isCheckMode) {
        this.mold = mold;
        this.groupId = groupId;
        this.memberStatus = memberStatus;
        this.checkMode = isCheckMode;
        // Setting the listener to null keeps non-admins and company groups from opening the type
        // link.
        if (mold == 1 || !isAdmin) {//公司不可修改类型
            typeRow.setOnClickListener(null);
        } else {
            typeRow.setOnClickListener(this);
        }
        leaderCheckSetTxt(checkMode);
        if (PrefUtils.getBoolean(GroupDetailSettingActivity.this, "group_topic_push", true)) {
            pushToggle.setChecked(true);
        } else {
            pushToggle.setChecked(false);
        }
        if (PrefUtils.getBoolean(GroupDetailSettingActivity.this, "group_topic_audit", true)) {
            auditToggle.setChecked(true);
        } else {
            auditToggle.setChecked(false);
        }
    }

    public void setGroupLogo(String logoUrl) {
        avatarView.showImgWithUri(logoUrl);
    }

    public void setGroupBackground(String backgroundUrl) {
        backgroundView.showImgWithUri(backgroundUrl);
    }

    /**
     * A non-null count shows the row only for admins, who also see the data heading; otherwise the
     * row is hidden.
     */
    public void setLoginMemberCount(Integer count) {
        if (count != null && isAdmin) {
            loginMemberView.setVisibility(View.VISIBLE);
            loginMemberCountText.setText(count + "人");
            groupDataText.setVisibility(View.VISIBLE);
        } else {
            loginMemberView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows visitors and page views, formatted as visitors, a slash and then views, only for
     * admins when both values are present and groupType equals the public-group literal.
     */
    public void setYesterdayBrowseCount(Integer pageView, Integer visitor) {
        if (pageView != null && visitor != null && isAdmin) {
            if (TextUtils.equals("公开小组", groupType)) {
                yesterdayBrowseView.setVisibility(View.VISIBLE);
                groupDataText.setVisibility(View.VISIBLE);
                yesterdayBrowseCountText.setText(visitor + "人／" + pageView + "次");
            } else {
                yesterdayBrowseView.setVisibility(View.GONE);
            }
        } else {
            yesterdayBrowseView.setVisibility(View.GONE);
        }
    }

    /**
     * Placeholder used when an admin's response has no statistics; both counter rows show dashes.
     */
    public void setYesterdayNoData() {
        yesterdayBrowseView.setVisibility(View.VISIBLE);
        yesterdayBrowseCountText.setText("--");

        loginMemberView.setVisibility(View.VISIBLE);
        loginMemberCountText.setText("--");
    }

    /**
     * Stores the name that the name editor opens with; an empty or null name shows as blank text.
     */
    public void setGroupName(String name) {
        this.groupName = name;
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        } else {
            nameText.setText("");
        }
    }

    /**
     * An empty or null type changes neither the field nor the text, so the previous type stays.
     */
    public void setGroupType(String type) {
        if (!TextUtils.isEmpty(type)) {
            this.groupType = type;
            typeText.setText(type);
        }
    }

    /**
     * Stores the raw intro for the editor, but shows a placeholder text when it is empty.
     */
    public void setGroupIntro(String intro) {
        this.groupIntro = intro;
        if (!TextUtils.isEmpty(intro)) {
            introText.setText(intro);
        } else {
            introText.setText("小组描述空空的~");
        }
    }

    /**
     * Shows the label and medal red spots once per install: only when an admin's group has zero
     * topic tags and the preference flag is still true. The flag is then cleared, so later loads
     * hide the spots.
     */
    public void setLabelInfo(int topicCount) {
        if (topicCount == 0 && isAdmin && PrefUtils.getBoolean(this, KeyboardUtils.labelRedSpotKey, true)) {
            labelRedSpot.setVisibility(View.VISIBLE);
            medalRedSpot.setVisibility(View.VISIBLE);
            PrefUtils.putBoolean(this, KeyboardUtils.labelRedSpotKey, false);
        } else {
            labelRedSpot.setVisibility(View.GONE);
            medalRedSpot.setVisibility(View.GONE);
        }
    }

    /**
     * The medal, label, review, issue and topic-check sections are visible only for admins.
     */
    public void isShowSet() {
        if (isAdmin) {
            medalLayout.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            leaderCheckLayout.setVisibility(View.VISIBLE);
            issueLayout.setVisibility(View.VISIBLE);
            checkTopicLayout.setVisibility(View.VISIBLE);
        } else {
            medalLayout.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
            leaderCheckLayout.setVisibility(View.GONE);
            issueLayout.setVisibility(View.GONE);
            checkTopicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the business link for the click handler; a non-empty link also shows the data
     * heading.
     */
    public void isShowTMH(String url) {
        this.businessUrl = url;
        if (!TextUtils.isEmpty(url)) {
            businessGroupBtn.setVisibility(View.VISIBLE);
            groupDataText.setVisibility(View.VISIBLE);
        } else {
            businessGroupBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Mold 1 groups hide the invite row; all other mold values show it.
     */
    public void setMold(int mold) {
        if (mold == 1) {
            inviteRow.setVisibility(View.GONE);
        } else {
            inviteRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both values come from the black-user fields of the latest response.
     */
    public void setWarnMention(boolean warnMention, String warnText) {
        this.warnMention = warnMention;
        this.warnText = warnText;
    }

    /**
     * The edit arrows and type icon are hidden only for a non-admin when permitUpdate is 0. For
     * mold 1 the type icon is hidden anyway and the review layout is removed, which overrides
     * isShowSet.
     */
    public void setUpdate(int permitUpdate) {
        this.permitUpdate = permitUpdate;
        if (permitUpdate == 0 && !isAdmin) {
            headArrow.setVisibility(View.INVISIBLE);
            backgroundArrow.setVisibility(View.INVISIBLE);
            nameArrow.setVisibility(View.INVISIBLE);
            infoArrow.setVisibility(View.INVISIBLE);
            addGroupArrow.setVisibility(View.INVISIBLE);
            groupTypeIcon.setVisibility(View.INVISIBLE);
        } else {
            headArrow.setVisibility(View.VISIBLE);
            infoArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.VISIBLE);
            backgroundArrow.setVisibility(View.VISIBLE);
            addGroupArrow.setVisibility(View.VISIBLE);
            groupTypeIcon.setVisibility(View.VISIBLE);
        }
        if (mold == 1) {
            groupTypeIcon.setVisibility(View.INVISIBLE);
            leaderCheckLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Controls only the small upload overlay; it is separate from the page-wide overlays set by
     * showState.
     */
    public void showLoading() {
        loadView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadView.setVisibility(View.GONE);
    }
}
