/*
 * Shows a paged list of new friends with pull-down refresh and pull-up load-more. It lets the user
 * delete a friend after a confirmation dialog, and wires an invite row to a share sheet. onCreate
 * finds the views, then setupList installs the toolbar, adapter, refresh and delete handlers
 * before the first requestFriendList call. requestFriendList reads isRefreshing to reset or
 * advance page, and its callback uses that captured mode to replace or append the adapter data and
 * to end the matching pull animation. Each list response also rebinds the invite click to the URL
 * it carries.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FriendListAdapter;
import com.fenvolin.qualator.buyer.model.DeleteRelationResponse;
import com.fenvolin.qualator.buyer.model.NewFriendListResponse;
import com.fenvolin.qualator.buyer.model.ReqDeleteRelation;
import com.fenvolin.qualator.buyer.model.ReqNewFriendList;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.login.WdLogin;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.share.ShareJump;
import com.qualator.share.view.ShareDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 新朋友
 */
@NavAuth
public class NewFriendActivity extends DefaultActivity {

    private WdRecyclerView recyclerView;
    private View inviteView;
    private WDLoadingLayout loadingLayout;
    private WDToolbar toolbar;

    /**
     * Holds the rows shown in recyclerView; the list callbacks replace or append its data, and the
     * delete flow removes single rows by position.
     */
    private FriendListAdapter adapter;
    /**
     * Chooses whether the next response replaces the list (pull-down or first load) or is appended
     * to it (pull-up). Each request keeps the value it was sent with, and its callbacks use that.
     */
    private boolean isRefreshing = true;
    /**
     * 1-based number of the page most recently requested; requestFriendList sets it before
     * sending, and only the failure path of a load-more steps it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_new_friend);
        initViews();
        setupList();
        // Set again so the first request always starts at page 1 and replaces the list, whatever
        // the field held.
        isRefreshing = true;
        loadingLayout.setLoadingCallback(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onRetry() {
                // Retry reuses whatever mode the last request left in isRefreshing; after a failed
                // load-more the page was already stepped back, so the retry asks for that same
                // page again.
                requestFriendList();
            }
        });
        requestFriendList();
    }

    private void initViews() {
        recyclerView = (WdRecyclerView) findViewById(R.id.recycler_view);
        inviteView = findViewById(R.id.layout_invite);
        loadingLayout = (WDLoadingLayout) findViewById(R.id.loading_layout);
        toolbar = (WDToolbar) findViewById(R.id.tool_bar);
    }

    private void setupList() {
        // The toolbar's menu text opens the block list screen and logs a click event; the drawable
        // menu does nothing.
        toolbar.setCallback(new WDToolbar.Callback() {
            @Override
            public void onMenuTextClick(View v) {
                WDBRoute.imBlockList(v.getContext());
                WDUT.commitClickEvent("message_new_screen");
            }

            @Override
            public void onMenuDrawableClick(View v) {
            }
        });

        adapter = new FriendListAdapter();
        recyclerView.setAdapter(adapter);
        // BOTH enables pull-down and pull-up, which the listener below maps to a fresh first-page
        // load and a next-page load.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
        decoration.setColor(Color.parseColor("#eeeeee"));
        decoration.setDivideHeight(1);
        recyclerView.setItemDecoration(decoration);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                isRefreshing = true;
                requestFriendList();
            }

            @Override
            public void onPullUpToRefresh() {
                isRefreshing = false;
                requestFriendList();
            }
        });

        adapter.setOnDeleteListener(new FriendListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position, final String userId, final String name) {
                // Deletion runs only after the user confirms; the cancel button just dismisses the
                // dialog with no request.
                new AlertDialog.Builder(NewFriendActivity.this)
                        .setTitle("提醒")
                        .setMessage("确认删除该好友吗?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReqDeleteRelation request = new ReqDeleteRelation();
                                // Only the captured userId goes to the server; position and name
                                // are kept for the response handler.
                                request.userId = userId;
                                ClassifyService.getInstance().deleteFriend(request, new ThorCallback() {
                                    @Override
                                    public void onSuccess(@NonNull ThorStatus status, @Nullable Object data) {
                                        handleDeleteResponse(status, (DeleteRelationResponse) data);
                                    }

                                    public void handleDeleteResponse(@NonNull ThorStatus status, @Nullable DeleteRelationResponse response) {
                                        // A null response or a false result is a silent no-op,
                                        // with no removal and no toast, unlike a transport
                                        // failure, which shows the failure toast.
                                        if (response != null && response.result) {
                                            // The position was captured when the dialog opened,
                                            // and a refresh or load may have changed the data
                                            // since then, so the row is removed only if the index
                                            // is still in range.
                                            if (position < adapter.getData().size() && position >= 0) {
                                                adapter.remove(position);
                                                adapter.notifyDataSetChanged();
                                            }
                                            Toast.makeText(AppUtil.getAppContext(), "删除成功~", Toast.LENGTH_SHORT).show();
                                            // Posts the deleted friend's name under this key so
                                            // subscribers of the messenger can react; it is sent
                                            // even when the index was out of range.
                                            WDMessager.getInstance().post("im_delete_friend", name);
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull ThorException ex) {
                                        // The row stays in the list on failure.
                                        Toast.makeText(AppUtil.getAppContext(), "删除失败~", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).show();
            }
        });
    }

    private void bindInviteButton(final String inviteUrl) {
        // Replaces any earlier listener, so the button shares the URL from the latest list
        // response.
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("msg_newfriend");
                AppUtil.share(NewFriendActivity.this, new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int type) {
                        Map<String, String> params = new HashMap<>();
                        // Types 1, 2 and 3 each record a channel label and pass the same number to
                        // ShareJump, with identical title, text, current user's avatar and URL;
                        // any other type shares nothing, and the event below goes out with empty
                        // params.
                        switch (type) {
                            case 1:
                                params.put("channel", "wx");
                                ShareJump.share(NewFriendActivity.this, "我们做朋友吧", "这是一封邀请函,快来加入我的微店朋友圈吧!",
                                        WdLogin.getInstance().getUserInfo().info.headImgUrl, String.valueOf(inviteUrl), 1);
                                break;
                            case 2:
                                params.put("channel", "pengyouquan");
                                ShareJump.share(NewFriendActivity.this, "我们做朋友吧", "这是一封邀请函,快来加入我的微店朋友圈吧!",
                                        WdLogin.getInstance().getUserInfo().info.headImgUrl, String.valueOf(inviteUrl), 2);
                                break;
                            case 3:
                                params.put("channel", "qq");
                                ShareJump.share(NewFriendActivity.this, "我们做朋友吧", "这是一封邀请函,快来加入我的微店朋友圈吧!",
                                        WdLogin.getInstance().getUserInfo().info.headImgUrl, String.valueOf(inviteUrl), 3);
                                break;
                        }
                        WDUT.commitClickEvent("message_new_invite", params);
                    }
                }, false);

            }
        });
    }

    private void requestFriendList() {
        final ReqNewFriendList request = new ReqNewFriendList();
        // Example: after pages 1 and 2 have loaded, a pull-up sends page 3, while a pull-down
        // sends page 1 again.
        if (isRefreshing) {
            page = 1;
        } else {
            page++;
        }
        request.page = page;
        // Copied into a final local so the anonymous callback can read the mode this request was
        // sent with.
        final boolean requestRefreshing = isRefreshing;
        ClassifyService.getInstance().newFriendList(request, new ThorLifecycleCallback(NewFriendActivity.this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable Object data) {
                // A null data object stays null through the cast and is handled below.
                handleFriendList(status, (NewFriendListResponse) data);
            }

            public void handleFriendList(@NonNull ThorStatus status, @Nullable NewFriendListResponse response) {
                // Any response, even an empty one, first switches the loading layout to content
                // and stops the spinner of the gesture that started this request.
                loadingLayout.showContent();
                if (requestRefreshing) {
                    recyclerView.onRefreshComplete();
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
                if (response != null) {
                    bindInviteButton(response.invitationUrl);
                }
                // A non-empty list is shown; otherwise only a refresh shows the empty state, and
                // an empty load-more leaves the existing rows in place.
                if (response != null && !response.userRelList.isEmpty()) {
                    if (requestRefreshing) {
                        adapter.setNewData(response.userRelList);
                    } else {
                        adapter.addData(response.userRelList);
                    }
                    // A page shorter than the request's limit is taken as the last one, so auto
                    // loading is paused; for example, with a limit of 20, a page of 7 rows stops
                    // further pull-up loads.
                    if (response.userRelList.size() < request.limit) {
                        recyclerView.pauseAutoLoading();
                    }
                } else {
                    if (requestRefreshing) {
                        loadingLayout.showEmpty("你还没有朋友哦~快去邀请吧！");
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException ex) {
                // The error layout is shown for either mode; a failed load-more also undoes its
                // page increment so the next pull-up requests the same page.
                loadingLayout.showError();
                if (requestRefreshing) {
                    recyclerView.onRefreshComplete();
                } else {
                    recyclerView.onAutoLoadingFinish();
                    page--;
                }
            }
        });
    }


}
