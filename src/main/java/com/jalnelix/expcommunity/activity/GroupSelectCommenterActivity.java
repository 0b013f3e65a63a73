/*
 * Shows the member list of one group, picked by the "groupId" extra, in an adapter that also gets
 * the "position" extra. onCreate first asks ToastUtils2.getGroupMembers for members stored under
 * that id, and only when it returns null does putSpmIntoIntent fetch them from CommunityService. A
 * non-empty reply is handed to ToastUtils2.putGroupMembers under the same id before it is shown.
 * showState switches among the loading, error and content views, and the reload button reruns the
 * same request.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.GroupMemberAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.GroupDetailMemberComment;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupMemberInfo;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

public class GroupSelectCommenterActivity extends BaseActivity {

    private View loadingView;
    private View errorView;
    private View noDataView;
    private WdRecyclerView contentView;
    private View loadTransparentView;

    private TextView titleText;

    private GroupMemberAdapter adapter;
    private int position;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_lib_exp_activity_group_select_members);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupSelectCommenterActivity.this.finish();
            }
        });
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putSpmIntoIntent();
            }
        });


        titleText = findViewById(R.id.title_txt);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        noDataView = findViewById(R.id.no_data);
        contentView = findViewById(R.id.content);
        loadTransparentView = findViewById(R.id.load_transparent);


        // Both extras are read once here; a missing "position" extra falls back to -10, which goes
        // straight to the adapter.
        groupId = getIntent().getStringExtra("groupId");
        position = getIntent().getIntExtra("position", -10);

        adapter = new GroupMemberAdapter();

        adapter.setPosition(position);

        contentView.setAdapter(adapter);
        contentView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        contentView.removeDefaultItemDecoration();

        // The lookup runs twice on a hit. Any non-null result, even an empty list, is shown
        // directly with no request and no showState call, so the views keep the visibility the
        // layout gives them.
        if (ToastUtils2.getGroupMembers(groupId) == null) {
            putSpmIntoIntent();
        } else {
            adapter.setNewData(ToastUtils2.getGroupMembers(groupId));
        }
    }

    /**
     * Puts the screen in the loading state, asks the server for the group's members, and moves to
     * content or error from the callback. The reload button calls this too, so every retry takes
     * the same path.
     */
    private void putSpmIntoIntent() {
        showState(0);

        ReqGroupMemberInfo reqGroupMemberInfo = new ReqGroupMemberInfo();
        reqGroupMemberInfo.setId(groupId);

        VapClient.getInstance().getService(CommunityService.class).getGroupMemberInfo(reqGroupMemberInfo, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object response) {
                showMembers((GroupDetailMemberComment)response);
            }

            protected void showMembers(GroupDetailMemberComment response) {
                // A null reply, a null member list and an empty list all end in the error state,
                // the same as a failed call. Nothing is stored in these cases.
                if (response != null && response.getGroupMemberInfos() != null && response.getGroupMemberInfos().size() != 0) {
                    showState(1);
                    ToastUtils2.putGroupMembers(groupId, response.getGroupMemberInfos());
                    adapter.setNewData(response.getGroupMemberInfos());
                } else {
                    showState(-1);
                }
            }

            @Override
            protected void onActivityError(Status status) {
                // Appending "" makes the text a String, so a null description is shown as the text
                // "null".
                ToastUtils2.showToast(GroupSelectCommenterActivity.this
                        , status.getDescription() + "", 0);
                showState(-1);
            }
        });
    }

    // -1: error, 0: loading, 1: content
    private void showState(int state) {
        // A value other than -1, 0 or 1 matches no case and leaves every view as it was.
        switch (state) {
            case 0:
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case -1:
                errorView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case 1:
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
