/*
 * Renders the header of a group's detail page and turns taps on its rows into edits, page opens
 * and server updates. Every tap first passes a permission check. The avatar, background, name and
 * intro rows open pickers or text editors for a result, with request codes 1000 to 1003, and the
 * check-mode row uses 1008. The host activity hands picked images back through
 * handleSelectedPicture or handleTakenPicture, which upload the file and then save its URL with
 * updateGroup. The two toggles send their setting to the server and copy a successful result into
 * preferences. Setters fill the rows, and setUpdate and setLoginMemberCount read isMember and
 * leaderCheckMode at the moment they are called.
 */
package com.jalnelix.expcommunity.view.messageGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.LabelActivity;
import com.jalnelix.expcommunity.activity.ModifyTextActivity;
import com.jalnelix.expcommunity.activity.SettingCheckModeActivity;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.listener.MemberListener;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.PrefUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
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
 * One onClick here serves the nine views registered with this in initViews; the check-mode row and
 * the two toggles have their own anonymous listeners.
 */
public class GroupDetailHeadView extends LinearLayout implements View.OnClickListener {

    View headView;
    View backgroundView;
    View nameView;
    View introView;
    View inviteView;
    View loadView;
    View divideInviteView;
    WdImageView avatarImage;
    WdImageView backgroundImage;
    TextView nameText;
    TextView introText;
    private String kpiUrl;
    /**
     * role, groupId, groupUrl and groupType are handed to the permission check that runs before
     * every tap in onClick.
     */
    int role;
    String groupId;
    String groupName;
    String groupIntro;
    private String description;
    String groupUrl;
    int groupType;
    public RelativeLayout businessGroupUrlView;
    public RelativeLayout yesterdayBrowseView;
    public RelativeLayout loginMemberView;
    TextView typeText;
    TextView yesterdayBrowseCount;
    TextView loginMemberCount;
    RelativeLayout typeView;

    private ImageView backgroundArrow;
    private ImageView headArrow;
    private ImageView nameArrow;
    private ImageView infoArrow;
    private ImageView addGroupArrow;
    private ImageView groupTypeIcon;

    private LinearLayout issueLayout;
    private TextView leaderCheckText;
    private ToggleButton newTopicNotifyToggle;
    private ToggleButton newTopicAuditToggle;

    private LinearLayout groupLabelLayout;
    private View labelRedSpotView;

    private LinearLayout leaderCheckLayout;
    private Context context;
    private String toastText;
    /**
     * While true, taps that would open an editor show toastText instead.
     */
    private boolean isEditing;
    private TextView groupDataText;

    InviteListener inviteListener;
    ApplyListener applyListener;

    @Override
    public void onClick(View view) {
        // A false result ends handling of the tap, so the link, invite, label and type rows are
        // blocked along with the edit rows.
        if (!ToastUtils2.checkGroupPermission(context, groupId + "", role, applyListener, groupUrl, groupType)) {
            return;
        }
        // Editors open only when updateState is exactly 1 or the viewer is a member. While
        // isEditing is set, any tap reaching the final else shows the toast, even on a non-edit
        // row such as invite. Handling then continues with the checks below.
        if (updateState == 1 || isMember) {
            if (view.getId() == R.id.rl_head && !isEditing) {
                changeAvatar();
            } else if (view.getId() == R.id.rl_background && !isEditing) {
                changeBackground();
            } else if (view.getId() == R.id.rl_name && !isEditing) {
                editName();
            } else if ((view.getId() == R.id.rl_dec || view.getId() == R.id.tv_dec_content) && !isEditing) {
                editIntro();
            } else {
                if (isEditing) {
                    showToast();
                }
            }
        }

        // The KPI row logs its click and opens kpiUrl, whatever the edit state.
        if (view.getId() == R.id.rl_business_group_url) {
            WDUT.commitClickEvent("group_detail_kpi");
            com.jalnelix.expcommunity.navigation.LinkNavigator.openLink(context, kpiUrl);
        }

        // The invite row forwards its view to inviteListener; with no listener set, the tap does
        // nothing further.
        if (view.getId() == R.id.rl_invite) {
            if (inviteListener != null) {
                inviteListener.onInviteClick(view);
            }
        } else if (view.getId() == R.id.group_label) {
            openLabelPage();
        }

        // The page to open is chosen by comparing the row's displayed text with the private and
        // public type strings. Text matching neither opens nothing.
        if (view.getId() == R.id.rl_type) {
            if (TextUtils.equals(typeText.getText(), context.getString(R.string.group_type_private))) {
                // 私有小组
                com.jalnelix.expcommunity.navigation.LinkNavigator.openLink(context,
                        "https://h5.shop.example/m/survey-schema/index.html?id=1685");
            } else if (TextUtils.equals(typeText.getText(), context.getString(R.string.group_type_public))) {
                com.jalnelix.expcommunity.navigation.LinkNavigator.openLink(context, "https://k.shop.example/HQgnjtLy");
            }
        }
    }

    private MemberListener memberListener;

    /** Told when the header's group changed (a new picture saved), so that the page shows it again. */
    public void setListener(MemberListener memberListener) {
        this.memberListener = memberListener;
    }

    /** A tap on the group's picture itself. */
    public void setOnHeadClickListener(OnClickListener listener) {
        avatarImage.setOnClickListener(listener);
    }

    /** The invite row's listener. */
    public void setHeadListener(InviteListener listener) {
        setInviteListener(listener);
    }

    /** The avatar picked (request 1000) is uploaded and saved as the group's logo. */
    public void handleSelectedPicture(String path) {
        uploadPicture(path, "logo");
    }

    /** The background picked (request 1001) is uploaded and saved as the group's background. */
    public void handleTakenPicture(String path) {
        uploadPicture(path, "background");
    }

    /**
     * field serves both as the local branch choice and as the key sent to updateGroup. Any value
     * other than "logo" updates the background image on screen but is still sent under its own
     * name.
     */
    private void uploadPicture(String path, final String field) {
        // The spinner covers the upload and the save together. It is hidden on upload failure, on
        // save success and on save error.
        loadView.setVisibility(VISIBLE);
        UploadManager.getInstance(context).upload(new File(path), new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                if ("logo".equals(field)) {
                    // The new picture is shown as soon as the upload succeeds, before the save
                    // request returns.
                    setGroupLogo(result.getSchemeUrl());
                } else {
                    setGroupBackground(result.getSchemeUrl());
                }
                Map<String, Object> param = new HashMap<>();
                param.put("id", groupId + "");
                param.put(field, result.getSchemeUrl());
                VapClient.getInstance().getService(com.jalnelix.expcommunity.vap.community.CommunityService.class)
                        .updateGroup(param, new BaseVapCallback<Object>() {
                            @Override public void onResponse(Object response) {
                                loadView.setVisibility(GONE);
                                ToastUtils2.show(context, "保存成功", Toast.LENGTH_SHORT);
                                if (memberListener != null) {
                                    // Only a successful save asks the listener to refresh the
                                    // header.
                                    memberListener.onRefreshHead();
                                }
                            }

                            @Override public void onError(Status error) {
                                loadView.setVisibility(GONE);
                                ToastUtils2.show(context, "保存失败", Toast.LENGTH_SHORT);
                            }
                        });
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean done) {
            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable tx) {
                loadView.setVisibility(GONE);
                ToastUtils2.show(context, "上传失败，请重试", Toast.LENGTH_SHORT);
            }
        });
    }

    public void setInviteListener(InviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    private SettingListener settingListener;

    public void setSettingListener(SettingListener settingListener) {
        this.settingListener = settingListener;
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Set by setUpdate. onClick opens editors only for the value 1, while setUpdate shows the
     * arrows for any nonzero value.
     */
    int updateState = 0;
    boolean isMember = false;
    private String defaultGroupType = "私密小组";
    /**
     * Sent to the check-mode screen as its "isCheck" extra.
     */
    int checkMode = 0;
    /**
     * When 1, setUpdate hides the type icon and the check-mode row after its other visibility
     * changes.
     */
    private int leaderCheckMode;

    public GroupDetailHeadView(Context context) {
        this(context, null);
    }

    public GroupDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every setter uses views found here, so this must run first; all three constructors call it.
     */
    private void initViews() {
        context = getContext();
        // Inflating into this view makes the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.wd_lib_exp_view_group_detail_head, this);

        headView = findViewById(R.id.rl_head);
        nameView = findViewById(R.id.rl_name);
        introView = findViewById(R.id.rl_dec);
        inviteView = findViewById(R.id.rl_invite);
        businessGroupUrlView = findViewById(R.id.rl_business_group_url);
        groupLabelLayout = findViewById(R.id.group_label);
        labelRedSpotView = findViewById(R.id.label_red_spot);
        avatarImage = findViewById(R.id.avatar);
        backgroundImage = findViewById(R.id.background);
        backgroundView = findViewById(R.id.rl_background);
        nameText = findViewById(R.id.tv_name_content);
        introText = findViewById(R.id.tv_dec_content);
        loadView = findViewById(R.id.load);
        divideInviteView = findViewById(R.id.divide_invite);
        typeView = findViewById(R.id.rl_type);
        typeText = findViewById(R.id.tv_type_content);
        groupTypeIcon = findViewById(R.id.group_type_icon);

        headArrow = findViewById(R.id.head_arrow);
        backgroundArrow = findViewById(R.id.background_arrow);
        nameArrow = findViewById(R.id.name_arrow);
        infoArrow = findViewById(R.id.info_arrow);
        addGroupArrow = findViewById(R.id.add_group_arrow);

        yesterdayBrowseView = findViewById(R.id.yesterday_browse_view);
        yesterdayBrowseCount = findViewById(R.id.yesterday_browse_count);
        loginMemberCount = findViewById(R.id.login_member_count);
        loginMemberView = findViewById(R.id.login_member_view);
        leaderCheckLayout = findViewById(R.id.is_leader_check_layout);
        issueLayout = findViewById(R.id.issue_layout);
        groupDataText = findViewById(R.id.group_data_text);
        leaderCheckText = findViewById(R.id.leader_check_txt);
        newTopicNotifyToggle = findViewById(R.id.new_topic_notify);
        newTopicAuditToggle = findViewById(R.id.new_topic_audit);
        headView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        introView.setOnClickListener(this);
        introText.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        businessGroupUrlView.setOnClickListener(this);
        groupLabelLayout.setOnClickListener(this);
        typeView.setOnClickListener(this);
        // Casting context to Activity requires the view to be created with an Activity context;
        // the result for 1008 goes to that activity.
        leaderCheckLayout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(context, SettingCheckModeActivity.class);
                intent.putExtra("isCheck", checkMode);
                intent.putExtra("question", description);
                intent.putExtra("groupId", groupId);
                ((Activity) context).startActivityForResult(intent, 1008);
            }
        });

        newTopicNotifyToggle.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // By the time the listener runs the ToggleButton has already flipped, so isChecked
                // is the new state. Example: switching it on gives isChecked true, sends 0, logs
                // "on", and stores true on success.
                updatePushSwitch(newTopicNotifyToggle.isChecked() ? 0 : 1);
                HashMap<String, String> map = new HashMap<>();
                if (newTopicNotifyToggle.isChecked()) {
                    map.put("type", "on");
                } else {
                    map.put("type", "off");
                }
                WDUT.commitClickEvent("group_detail_manage_notice", map);
            }
        });

        newTopicAuditToggle.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Same encoding as the notify toggle: checked sends 0 and unchecked sends 1, and
                // the logged "on" or "off" follows the new state.
                updateAuditSwitch(newTopicAuditToggle.isChecked() ? 0 : 1);
                HashMap<String, String> map = new HashMap<>();
                if (newTopicAuditToggle.isChecked()) {
                    map.put("type", "on");
                } else {
                    map.put("type", "off");
                }
                WDUT.commitClickEvent("group_detail_manage_review", map);
            }
        });
    }

    /**
     * 群组推送设置
     */
    private void updatePushSwitch(final int pushSwitch) {
        // Sends the group id and the switch value under pushSwitchForAdmin. Only after success is
        // the preference set: 0 stores true and 1 stores false.
        Map<String, Object> param = new HashMap<>();
        param.put("id", groupId + "");
        param.put("pushSwitchForAdmin", pushSwitch + "");
        VapClient.getInstance()
                .getService(com.jalnelix.expcommunity.vap.community.CommunityService.class)
                .updateGroup(param, new BaseVapCallback<Object>() {
                    @Override public void onResponse(Object response) {
                        PrefUtils.putBoolean(context, "group_topic_push", pushSwitch == 0 ? true : false);
                    }

                    @Override public void onError(Status error) {
                        // On failure the preference stays as it was. The toggle's checked state
                        // is flipped back and the server's error description is shown.
                        newTopicNotifyToggle.setChecked(!newTopicNotifyToggle.isChecked());
                        ToastUtils2.show(ToastUtils2.getAppContext(), error.getDescription(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 群组审核设置
     */
    private void updateAuditSwitch(final int auditSwitch) {
        // Sends the group id and the switch value under checkAllTopic. Success stores true for 0
        // and false for 1.
        Map<String, Object> param = new HashMap<>();
        param.put("id", groupId + "");
        param.put("checkAllTopic", auditSwitch + "");
        VapClient.getInstance()
                .getService(com.jalnelix.expcommunity.vap.community.CommunityService.class)
                .updateGroup(param, new BaseVapCallback<Object>() {
                    @Override public void onResponse(Object response) {
                        PrefUtils.putBoolean(context, "group_topic_audit", auditSwitch == 0 ? true : false);
                    }

                    @Override public void onError(Status error) {
                        // On failure the preference is untouched. The checked state is flipped
                        // back and the error text is shown.
                        newTopicAuditToggle.setChecked(!newTopicAuditToggle.isChecked());
                        ToastUtils2.show(ToastUtils2.getAppContext(), error.getDescription(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * toast
     */
    private void showToast() {
        // Uses whatever toastText holds at the moment of the tap.
        ToastUtils2.show(context, toastText, Toast.LENGTH_SHORT);
    }

    /**
     * edit intro
     */
    private void editIntro() {
        // The current intro is passed so the editor starts filled. Request code 1003, unlike 1002
        // for the name, lets the host activity tell the two results apart.
        ModifyTextActivity.startActivityForResult((Activity) getContext(), groupIntro, 1003, groupId);
        WDUT.commitClickEvent("group_detail_intro");
    }

    /**
     * edit name
     */
    private void editName() {
        // The stored groupName, not the displayed text, is what the editor starts with.
        ModifyTextActivity.startActivityForResult((Activity) getContext(), groupName, 1002, groupId);
        WDUT.commitClickEvent("group_detail_name");
    }

    /**
     * change background
     */
    private void changeBackground() {
        // The false flag marks the picker as choosing a background. Extras and the request code
        // 1001 are set on the Nav before toUri starts the navigation.
        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("changeAvatar", false);
        Nav nav = Nav.from(getContext());
        nav.withExtras(extrasBundle);
        nav.forResult(1001);
        nav.toUri(buildUri("shopbuyer", "buyer.example", "select_pic"));
        WDUT.commitClickEvent("group_detail_background");
   }

    /**
     * change avatar
     */
    private void changeAvatar() {
        // The true flag and request code 1000 route the picked image to handleSelectedPicture, as
        // described above it.
        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("changeAvatar", true);
        Nav nav = Nav.from(getContext());
        nav.withExtras(extrasBundle);
        nav.forResult(1000);
        nav.toUri(buildUri("shopbuyer", "buyer.example", "select_pic"));
        WDUT.commitClickEvent("group_detail_icon");
    }

    public static String buildUri(String urlScheme, String host, String path) {
        return urlScheme + "://" + host + "/" + path;
    }

    /**
     * Opened with startActivity, so no result comes back to the host.
     */
    private void openLabelPage() {
        Intent intent = new Intent(context, LabelActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
        WDUT.commitClickEvent("group_detail_topic");
    }

    /**
     * Passed to the check-mode screen as its "question" extra.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupLogo(String groupLogoPath) {
        avatarImage.showImgWithUri(groupLogoPath);
    }

    public void setGroupBackground(String backgroundPath) {
        backgroundImage.showImgWithUri(backgroundPath);
    }

    /**
     * The count is shown with a suffix only when it is non-null and the viewer is a member. The
     * group data heading is made visible in that case and left as it is otherwise.
     */
    public void setLoginMemberCount(Integer loginMemberCount) {
        if (null != loginMemberCount && isMember) {
            loginMemberView.setVisibility(VISIBLE);
            this.loginMemberCount.setText(loginMemberCount + "人");
            groupDataText.setVisibility(VISIBLE);
        } else {
            loginMemberView.setVisibility(GONE);
        }
    }

    /**
     * A null or empty name clears the text, but the field still keeps the given value for
     * editName.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
        if (!TextUtils.isEmpty(groupName)) {
            nameText.setText(groupName);
        } else {
            nameText.setText("");
        }
    }

    /**
     * Empty input is ignored and the previous text stays. The text shown here later decides which
     * page the type row opens.
     */
    public void setGroupType(String groupTypeStr) {
        if (!TextUtils.isEmpty(groupTypeStr)) {
            defaultGroupType = groupTypeStr;
            typeText.setText(groupTypeStr);
        }

    }

    /**
     * An empty intro shows placeholder text on screen, while groupIntro keeps the empty value, so
     * the editor opens blank.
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
     * The red spot appears at most once per preference key. For example, with the preference at
     * its default true and labelCount 0 for a member, the spot shows and the preference becomes
     * false, so the next call hides it.
     */
    public void setLabelInfo(int labelCount) {
        if (labelCount == 0 && isMember && PrefUtils.getBoolean(context, KeyboardUtils.LABEL_RED_SPOT_KEY, true)) {
            labelRedSpotView.setVisibility(VISIBLE);
            PrefUtils.putBoolean(context, KeyboardUtils.LABEL_RED_SPOT_KEY, false);
        } else {
            labelRedSpotView.setVisibility(GONE);
        }
    }

    /**
     * Only mold 1 hides the invite row; every other value shows it.
     */
    public void setMold(int mold) {
        if (mold == 1) {
            inviteView.setVisibility(GONE);
        } else {
            inviteView.setVisibility(VISIBLE);
        }
    }

    /**
     * The arrows and the type icon are hidden only when isUpdate is 0 and the viewer is not a
     * member. The leaderCheckMode block runs last, so it overrides the type icon set just above.
     */
    public void setUpdate(int isUpdate) {
        updateState = isUpdate;
        if (isUpdate == 0 && !isMember) {
            headArrow.setVisibility(INVISIBLE);
            backgroundArrow.setVisibility(INVISIBLE);
            nameArrow.setVisibility(INVISIBLE);
            infoArrow.setVisibility(INVISIBLE);
            addGroupArrow.setVisibility(INVISIBLE);
            groupTypeIcon.setVisibility(INVISIBLE);
        } else {
            headArrow.setVisibility(VISIBLE);
            infoArrow.setVisibility(VISIBLE);
            nameArrow.setVisibility(VISIBLE);
            backgroundArrow.setVisibility(VISIBLE);
            addGroupArrow.setVisibility(VISIBLE);
            groupTypeIcon.setVisibility(VISIBLE);
        }
        if (leaderCheckMode == 1) {
            groupTypeIcon.setVisibility(INVISIBLE);
            leaderCheckLayout.setVisibility(GONE);
        }
    }

    /**
     * Declares no methods; setSettingListener only stores the instance.
     */
    public interface SettingListener {
    }

    /**
     * Called with the tapped invite row, after the permission check in onClick has passed.
     */
    public interface InviteListener {
        void onInviteClick(View view);
    }
}
