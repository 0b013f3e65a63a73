/*
 * Shows a paged list of new friends with pull-down refresh and pull-up load-more, lets the user
 * delete a friend after a confirm dialog, and wires the invite entry to the invitation URL
 * returned with each list reply. onCreate finds and sets up the views, then sends the first
 * request from the loading layout's callback. Every load goes through loadFriendList, which
 * derives the page from refreshing. Its reply either replaces or appends the adapter data, or
 * switches to the empty state or the no-more-data footer. A successful delete removes the row
 * locally and posts the deleted IM id on the messager.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.fenvolin.qualator.buyer.model.DeleteRelationResponse;
import com.jalnelix.android.wdb.im.thor.model.NewFriendListResponse;
import com.fenvolin.qualator.buyer.model.ReqDeleteRelation;
import com.fenvolin.qualator.buyer.model.ReqNewFriendList;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import melrelor.chat.NewFriendAdapter;
import melrelor.chatutil.CommonUtils2;

@NavAuth
public class NewFriendActivity extends DefaultActivity {

    private WdRecyclerView recyclerView;
    private View inviteLayout;
    private WDLoadingLayout loadingLayout;
    private CommonTitlebar titleBar;

    /**
     * Holds the rows shown in the list; delete positions from the item listener index into its
     * getData().
     */
    private NewFriendAdapter adapter;

    /**
     * True means the next load requests page 1 and replaces the list; false means it appends. Each
     * request keeps the value it was sent with, so its reply is handled by the matching branch.
     */
    private boolean refreshing = true;
    /**
     * Inflated on first use by showNoMoreData and then reused as the same footer view.
     */
    protected TextView noMoreDataView;

    /**
     * Last page requested: reset to 1 on refresh, raised by one before each load-more and lowered
     * again when that load-more fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_im_activity_new_friend);

        findViews();
        setupViews();
        // Set before the first load so the first request asks for page 1 and replaces the list
        // instead of appending.
        refreshing = true;
        // The first request is sent from the loading callback, so the loading state is already on
        // screen while it runs.
        loadingLayout.showLoading(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onLoading() {
                loadFriendList();
            }
        });
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        inviteLayout = findViewById(R.id.layout_invite);
        loadingLayout = findViewById(R.id.loading_layout);
        titleBar = findViewById(R.id.titleBar);
    }

    private void setupViews() {
        titleBar.setTitleBarBg(getResources().getColor(R.color.wdb_im_white));
        titleBar.setDivider(8);
        // The right-hand icon opens the block list and records a click event for it.
        titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_im_ic_black_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBRoute.imBlockList(v.getContext());
                WDUT.commitClickEvent("message_new_screen");
            }
        });

        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new NewFriendAdapter();
        recyclerView.setAdapter(adapter);
        // BOTH enables pull-down and pull-up, which arrive as the two listener methods below.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
        decoration.setColor(Color.parseColor("#eeeeee"));
        decoration.setDivideHeight(1);
        // The default decoration is removed first so only the custom one-unit divider is drawn
        // between rows.
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Pull-down restarts from page 1 and replaces the current rows.
                refreshing = true;
                loadFriendList();
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up asks for the page after the last one and appends its rows.
                refreshing = false;
                loadFriendList();
            }
        });

        adapter.setListener(new NewFriendAdapter.OnFriendActionListener() {
            @Override
            public void onFriendDeleted(final int position, final String userId, final String imId) {
                // The delete request is only sent from the confirm button; the left button adds no
                // listener here.
                CommonDialog
                        .newInstance()
                        .setTitleText("确认删除该好友吗")
                        .setBodyText("删除之后你们的对话在临时消息内")
                        .setLeftButtonText("取消")
                        .setCommonButtonText("确定")
                        .setCommonButtonTextColor(getResources().getColor(R.color.wdb_im_red))
                        .setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReqDeleteRelation deleteRelation = new ReqDeleteRelation();
                                deleteRelation.userId = userId;
                                ThorManager.getInstance()
                                        .getService(AresService.class)
                                        .deleteFriend(deleteRelation, new ThorCallback<DeleteRelationResponse>() {
                                            @Override
                                            public void onSuccess(ThorStatus status, DeleteRelationResponse data) {
                                                handleDeleteResult(status, data);
                                            }

                                            public void handleDeleteResult(ThorStatus status, DeleteRelationResponse response) {
                                                // A null response or a false result shows nothing;
                                                // only onFailure shows the failure toast.
                                                if (response != null && response.result) {
                                                    // The position was captured when the row was tapped,
                                                    // and a refresh or load may have replaced the data
                                                    // since then. An out-of-range position skips the
                                                    // removal but still shows the toast and posts the
                                                    // event.
                                                    if (position < adapter.getData().size() && position >= 0) {
                                                        adapter.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功~");
                                                    // Posts the IM id of the removed friend under this
                                                    // key so subscribers of the messager can react to
                                                    // the deletion.
                                                    WDMessager.getInstance().post("im_delete_friend", imId);
                                                }
                                            }

                                            @Override
                                            public void onFailure(ThorException exception) {
                                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除失败~");
                                            }
                                        });
                            }
                        })
                        .showDialog(NewFriendActivity.this);
            }
        });
    }

    /**
     * Called on every non-null list reply; each call replaces the click listener, so the URL from
     * the latest reply is the one shared.
     */
    private void bindInviteLayout(final String invitationUrl) {
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("msg_newfriend");
                CommonUtils2.shareInvite(invitationUrl);
            }
        });
    }

    /**
     * Chooses the page from refreshing, then requests it. The result is handled by the branch that
     * matches refreshing at the time of the request.
     */
    private void loadFriendList() {
        ReqNewFriendList param = new ReqNewFriendList();
        // Example: after pages 1 to 3 are loaded, pull-up sends page 4, while pull-down sends page
        // 1 again.
        if (refreshing) {
            page = 1;
        } else {
            page += 1;
        }
        param.page = page;
        // Snapshot of the mode for this request, because another gesture can change refreshing
        // before the reply arrives.
        final boolean requestRefreshing = refreshing;
        ThorManager.getInstance()
                .getService(AresService.class)
                .newFriendList(param, new ThorLifecycleCallback<NewFriendListResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, NewFriendListResponse data) {
                        handleFriendListResult(status, data);
                    }

                    public void handleFriendListResult(ThorStatus status, NewFriendListResponse response) {
                        // The data view is shown on every successful reply before the list content
                        // is decided.
                        loadingLayout.showData();
                        // Stops whichever indicator this request started; the failure path
                        // does the same.
                        if (requestRefreshing) {
                            recyclerView.onRefreshComplete();
                        } else {
                            recyclerView.onAutoLoadingFinish();
                        }

                        // The invite entry is bound even when the reply holds no rows.
                        if (response != null) {
                            bindInviteLayout(response.invitationUrl);
                        }

                        if (response != null && !response.userRelList.isEmpty()) {
                            if (requestRefreshing) {
                                adapter.setNewData(response.userRelList);
                            } else {
                                adapter.addData(response.userRelList);
                            }
                        } else {
                            // An empty first page shows the empty state with its messages. An
                            // empty later page stops auto loading and shows the no-more-data
                            // footer instead.
                            if (requestRefreshing) {
                                loadingLayout.showTextMessage("你还没有朋友哦~快去邀请吧！");
                                loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorContent("暂时没联系过的人哦~"));
                            } else {
                                recyclerView.pauseAutoLoading();
                                showNoMoreData();
                            }
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        loadingLayout.showRetry();
                        if (requestRefreshing) {
                            recyclerView.onRefreshComplete();
                        } else {
                            recyclerView.onAutoLoadingFinish();
                            // Rolls back the increment so the next pull-up asks for the same page
                            // again; for example, a failed page 4 leaves page at 3.
                            page -= 1;
                        }
                    }
                });

    }

    private void showNoMoreData() {
        if (noMoreDataView == null) {
            noMoreDataView = (TextView) LayoutInflater.from(this).inflate(R.layout.wdb_im_view_no_more_data_footview, null);
        }
        // Removing before adding keeps the footer from being attached twice when several empty
        // pages arrive.
        recyclerView.removeFooterView(noMoreDataView);
        recyclerView.addFooterView(noMoreDataView);
    }

    @Override
    public void finish() {
        // The finish and start overrides report to ActivityStore around the framework calls;
        // finish reports before the activity closes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Reported before the call here, since the super call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
