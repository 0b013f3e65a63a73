/*
 * Shows the members of one group, identified by the intent extra groupId, in a pull-from-end
 * recycler list topped by a GroupDetailHeadView header. loadMembers sends paged requests through
 * VapClient, and LoadMembersCallback receives the result; a REFRESH restarts at page 1 with a new
 * timestamp, while LOAD_MORE keeps both. A login, an item refresh and the initial onCreate each
 * trigger a REFRESH. Quit and invite dialogs open only after GroupPermissionUtils approves them,
 * and showDialog skips any dialog whose class is already attached. Activity results pass picked
 * pictures and edited texts to the header and set CommunityGroupFragment.needsRefresh.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.MemberAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.dialog.InviteDialog;
import com.jalnelix.expcommunity.dialog.QuitGroupDialog;
import com.jalnelix.expcommunity.fragment.CommunityGroupFragment;
import com.jalnelix.expcommunity.listener.MemberListener;
import com.jalnelix.expcommunity.model.ShareBean;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.GroupPermissionUtils;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.vap.community.CommunityMemberApi;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupMemberInfo;
import com.jalnelix.expcommunity.view.messageGroup.GroupDetailHeadView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.LiveEnvProvider;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;

/**
 * Registered as the listener for the adapter, the header and the pull-to-refresh list, so all of
 * them call back into this activity.
 */
public class GroupMembersActivity extends BaseActivity implements MemberListener, OnRefreshListener {


    TextView titleView;
    private View loadingView;
    private View errorView;
    private View noDataView;
    private View loadTransparentView;

    private ImageView moreButton;
    WdRecyclerView recyclerView;
    MemberAdapter adapter;
    GroupDetailHeadView headView;

    /**
     * Falls back to 0 when the intent has no groupId extra; requests and dialog arguments receive
     * it as a string.
     */
    int groupId;

    String shareTitle, shareDesc, shareImageUrl, shareJumpUrl;
    String isAdmin;

    String memberText;
    int role;
    int count;
    /**
     * Updated only from a result with request code 2000; a missing isCheck extra gives 0.
     */
    int checked = 0;
    String groupName;

    /**
     * Boxed so that null can mean no timestamp yet; every LOAD_MORE request in one listing reuses
     * the value set by the last REFRESH.
     */
    Long timeStamp;
    /**
     * Reset to 1 on every REFRESH; loadMembers itself never increments it.
     */
    int page = 1;
    private int pageLimit = 50;

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        // Only a transition to the logged-in state reloads the list; other statuses reach only the
        // superclass.
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadMembers(LoadWhat.REFRESH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_lib_exp_activity_group_members);
        findViewById(R.id.back_img).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.reload_btn).setOnClickListener(new ReloadClickListener(this));
        moreButton = findViewById(R.id.more);
        titleView = findViewById(R.id.title_txt);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        noDataView = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.content);
        loadTransparentView = findViewById(R.id.load_transparent);
        groupId = getIntent().getIntExtra("groupId", 0);

        adapter = new MemberAdapter();
        recyclerView.setAdapter(adapter);
        // Only a pull at the end of the list fires, which arrives as onLoadMore and loads the next
        // page.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);

        headView = new GroupDetailHeadView(this);
        headView.setListener(this);
        recyclerView.addHeaderView(headView);
        recyclerView.refreshHeaderState();

        adapter.setListener(this);

        moreButton.setOnClickListener(new MoreClickListener(this));

        loadMembers(LoadWhat.REFRESH);

        // Shows the loading view and hides the list and the error view right after the first
        // REFRESH request is sent.
        setViewState(0);

        headView.setOnHeadClickListener(new HeadClickListener(this));
        headView.setHeadListener(new HeadListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> prop = new HashMap<>();
        // The group id is passed as a string page property on every resume, not only on creation.
        prop.put("groupId", groupId+"");
        WDUT.updatePageProperties(prop);
    }

    final void showQuitGroupDialog() {
        // When the check fails, no dialog is built or shown.
        if (GroupPermissionUtils.checkPermission(this, groupId + "", role, this)) {
            Bundle args = new Bundle();
            args.putString("groupId", groupId + "");
            // String concatenation never throws, so a null isAdmin reaches the dialog as the text
            // "null".
            args.putString("isAdmin", isAdmin + "");

            QuitGroupDialog dialog = new QuitGroupDialog();
            dialog.setOnQuitListener(new QuitGroupListener(this));
            dialog.setArguments(args);
            showDialog(dialog);
        }
    }

    final void showInviteDialog() {
        if (GroupPermissionUtils.checkPermission(this, groupId + "", role, this)) {
            Bundle args = new Bundle();

            ShareBean bean = new ShareBean();
            bean.jumpUrl = shareJumpUrl;
            bean.title = shareTitle;
            bean.desc = shareDesc;
            bean.imageUrl = shareImageUrl;

            // The share fields go into one ShareBean under the key wx_bean, beside the group id
            // and name as strings.
            args.putSerializable("wx_bean", bean);
            args.putString("groupId", groupId + "");
            args.putString("groupName", groupName + "");

            InviteDialog dialog = new InviteDialog();
            dialog.setArguments(args);
            showDialog(dialog);
        }
    }


    @Override
    public void onItemRefresh(int i) {
        // Sets the static flag that CommunityGroupFragment can read, then reloads the list from
        // page 1.
        CommunityGroupFragment.needsRefresh = true;
        loadMembers(LoadWhat.REFRESH);
    }

    /**
     * Header clicks are ignored here; the header's own listeners are set in onCreate.
     */
    @Override
    public void onHeadClick() {

    }

    @Override
    public void onRefreshHead() {

    }

    @Override
    public void onLoadMore() {
        loadMembers(LoadWhat.LOAD_MORE);
    }

    void loadMembers(final LoadWhat loadWhat) {
        ReqGroupMemberInfo reqGroupMemberInfo = new ReqGroupMemberInfo();

        // REFRESH clears the page and timestamp, so the next step stamps the current time; for
        // example, refreshing at time T sends page 1 with T, and later LOAD_MORE calls still send
        // T.
        if (LoadWhat.REFRESH.equals(loadWhat)) {
            page = 1;
            timeStamp = null;
        }

        // The null check lets a LOAD_MORE also create a timestamp if none exists yet.
        if (timeStamp == null) {
            timeStamp = System.currentTimeMillis();
        }

        reqGroupMemberInfo.setTimeStamp(timeStamp);
        reqGroupMemberInfo.setId(groupId + "");
        reqGroupMemberInfo.setPage(page);
        reqGroupMemberInfo.setLimit(pageLimit);

        // The callback receives the activity twice plus loadWhat, so it can tell a replacement
        // from an appended page.
        VapClient.getInstance().getService(CommunityMemberApi.class)
                .getGroupMembers(reqGroupMemberInfo, (LiveEnvProvider) new LoadMembersCallback(this, this, loadWhat));
    }

    /**
     * @param state -1 error; 0 loading; 1 data
     */
    void setViewState(int state) {
        // Values other than -1, 0 and 1 change nothing; the no-data and transparent loading views
        // are never touched here.
        switch (state) {
            case -1:
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;

            case 0:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;

            case 1:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    private void showDialog(DialogFragment dialogFragment) {
        // The class name serves as the fragment tag, so a second dialog of the same class is
        // skipped while one is attached, and an instance that is already added is not added again.
        if (!dialogFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(dialogFragment.getClass().toString()) == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(dialogFragment, dialogFragment.getClass().toString());
            // Allows committing after state has been saved without an IllegalStateException, at
            // the cost of the transaction possibly being lost on restore.
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 1000 passes a picked picture's path to the header, and 1001 passes a taken
            // picture's path.
            case 1000:
                if (resultCode == RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    }
                    // getPath returns only the path part of the URI; an empty result is dropped.
                    String path = imageUri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        headView.handleSelectedPicture(path);
                    }
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        return;
                    }
                    String path = imageUri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        headView.handleTakenPicture(path);
                    }
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK && data != null) {
                    String text = data.getStringExtra("textString");
                    if (TextUtils.isEmpty(text)) {
                        // An empty name becomes an empty string, so the header never receives
                        // null.
                        text = "";
                    }
                    headView.setGroupName(text);
                    CommunityGroupFragment.needsRefresh = true;
                }
                break;
            case 1003:
                if (resultCode == RESULT_OK && data != null) {
                    String text = data.getStringExtra("textString");
                    if (TextUtils.isEmpty(text)) {
                        // An empty intro is replaced by a fixed prompt text rather than left
                        // blank.
                        text = "给你的小组写点介绍吧";
                    }
                    headView.setGroupIntro(text);
                    CommunityGroupFragment.needsRefresh = true;
                }
                break;

            case 2000:
                if (resultCode == RESULT_OK && data != null) {
                    checked = data.getIntExtra("isCheck", 0);
                }

                break;
        }
    }
}
