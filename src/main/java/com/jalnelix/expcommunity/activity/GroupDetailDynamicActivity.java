/*
 * Shows one group topic with a header view and a paged comment list, and lets members post text,
 * picture and @-mention comments on it. onCreate resolves topicId and starts loadData(REFRESH).
 * handleGroupInfo then fills groupStateInfo, the header and the adapter, and appends later pages
 * both to the adapter and to groupStateInfo's own comment list. Posting runs through
 * putSpmIntoIntent, CommentInputDialog and sendComment (with uploadImage first for pictures) and
 * ends in onCommentSaved, and all of these need groupStateInfo already loaded. The paging state in
 * page, loadedCount and canLoadMore is shared by the scroll listener, the pull-up callback and
 * handleGroupInfo.
 */
package com.jalnelix.expcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.CommentAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.expcommunity.utils.FileUtils2;
import com.jalnelix.expcommunity.utils.MediaUtils;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.CommentInfo;
import com.jalnelix.expcommunity.vap.community.model.grouppage.CommentBean;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateComment;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupComment;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupInfo;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.expcommunity.view.GroupTopicHeadView;
import com.jalnelix.expcommunity.view.TopicDetailBottomView;
import com.jalnelix.expcommunity.widget.CommentInputDialog;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class GroupDetailDynamicActivity extends BaseActivity implements ApplyListener, OnRefreshListener {

    private WdRecyclerView recyclerView;
    private LinearLayout errorView;
    private View loadingView;

    private CommentAdapter commentAdapter;
    private TextView discussionButton;
    private GroupTopicHeadView headView;
    private GroupStateInfo groupStateInfo;
    private String replyPrefix = "";
    /**
     * -1 means no topic was given; loadData then sends no request at all.
     */
    private int topicId = -1;
    private String groupId;
    /**
     * Next page to request; reset to 1 on refresh and increased after every response
     * handleGroupInfo accepts, including an empty load-more page.
     */
    private int page = 1;
    private int pageSize = 50;

    /**
     * Number of comments received since the last refresh, summed over pages; the scroll listener
     * compares it with the visible position.
     */
    int loadedCount = 0;
    /**
     * Gate for scroll-triggered paging: cleared before each scroll-started request and set again
     * only when a page brings at least one comment, so after an empty page or a failed request the
     * scroll listener stops asking.
     */
    boolean canLoadMore = true;
    TopicDetailBottomView bottomView;

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        // Only a switch to the logged-in state reloads the topic, starting again from page 1.
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadData(LoadWhat.REFRESH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_group_detail_child);

        // The intent extra is the default; a parsable "topicId" in params replaces it below, and a
        // parse failure keeps the extra.
        topicId = getIntent().getIntExtra("topicId", -1);
        groupId = getIntent().getStringExtra("groupId");

        if (params != null) {
            try {
                topicId = Integer.parseInt(params.get("topicId"));
            } catch (Exception e) {
            }
        }
        errorView = findViewById(R.id.error);
        loadingView = findViewById(R.id.loading);
        discussionButton = findViewById(R.id.down_discussion_btn);
        recyclerView = findViewById(R.id.ptrRecycle);
        // Pulling is allowed only at the list end, so paging starts from pull-up or from the
        // scroll listener below.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        commentAdapter = new CommentAdapter();
        commentAdapter.setApplyListener(this);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.removeDefaultItemDecoration();
        // The loading view stays up until a response or an error switches it; with topicId -1 no
        // request is made and it stays up.
        showState(0);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showState(0);
                loadData(LoadWhat.REFRESH);
            }
        });
        discussionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the first successful load groupStateInfo is null and the tap does
                // nothing; blacklisted users get the server's description as a toast instead of
                // the input dialog.
                if (groupStateInfo != null) {
                    if (groupStateInfo.isBlackUser()) {
                        ToastUtils2.showToast(ToastUtils2.getContext(), groupStateInfo.getBlackUserDesc(), Toast.LENGTH_LONG);
                    } else {
                        HashMap<String, String> utParams = new HashMap<>();
                        setUT(utParams, groupStateInfo);
                        WDUT.commitClickEvent(KeyboardUtils.TrackEvent.DISCUSSION_BTN, utParams);
                        putSpmIntoIntent();
                    }
                }
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup parent, int scrollState) {

            }

            @Override
            public void onScroll(ViewGroup parent, int first, int visible) {
                try {
                    /** 已加载条数与当前位置相差20条时加载更多 */
                    int totalCount = loadedCount;
                    int current = visible;

                    // Fires once 20 or fewer loaded items lie past the visible position. For
                    // example, with 50 loaded it fires when visible reaches 30.
                    if ((totalCount - current) <= 20) {
                        // canLoadMore keeps repeated scroll events from starting a second request
                        // while a scroll-started page is still loading.
                        if (canLoadMore) {
                            canLoadMore = false;
                            loadData(LoadWhat.LOAD_MORE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        bottomView = new TopicDetailBottomView(GroupDetailDynamicActivity.this);
        // Removing first keeps a single footer on the list.
        recyclerView.removeAllFooterView();
        recyclerView.addFooterView(bottomView);

        loadData(LoadWhat.REFRESH);
        // Paired with the unregister in onDestroy; onRefreshLabel receives LabelEvent posts while
        // the activity lives.
        EventBus.getDefault().register(this);
    }

    /**
     * Applies one getGroupStateInfo response. A null response on refresh shows the error view.
     * Otherwise the content view is shown and page advances, and a non-empty page raises
     * loadedCount and reopens scroll paging. On refresh the response replaces groupStateInfo, the
     * header and the adapter state; on load-more its comments are appended.
     */
    private void handleGroupInfo(final GroupStateInfo groupStateInfo, final LoadWhat what) {
        if (groupStateInfo == null && LoadWhat.REFRESH.equals(what)) {
            showState(-1);
        } else {
            if (groupStateInfo != null && groupStateInfo.getGroupState() != null) {
                // The group id from the response overrides the intent extra, so later membership
                // checks and commenter picking use the server's group.
                groupId = "" + groupStateInfo.getGroupState().getGroupId();
            }
            showState(1);
            if (LoadWhat.REFRESH.equals(what)) {
                // Refresh starts over at page 1, so the count restarts and gets this page's size
                // at the bottom.
                loadedCount = 0;
                this.groupStateInfo = groupStateInfo;
                /** 设置动态详情的头部信息 */
                showHeader(groupStateInfo);
                commentAdapter.setGroupId("" + groupStateInfo.getGroupState().getGroupId());
                commentAdapter.setGroupInfo(groupStateInfo);
                commentAdapter.setBlackUserInfo(groupStateInfo.isBlackUser(), groupStateInfo.getBlackUserDesc());
                // An empty or missing list leaves the adapter's earlier rows in place.
                if (groupStateInfo.getCommentList() != null && groupStateInfo.getCommentList().size() > 0) {
                    commentAdapter.setNewData(groupStateInfo.getCommentList());
                }
                recyclerView.reopenPullUp();
                // A first page below 40 comments is taken as the whole list and stops
                // auto-loading; for example 30 comments on page 1 pause it, while a full page of
                // 50 leaves it running.
                if (groupStateInfo.getCommentList() != null && groupStateInfo.getCommentList().size() < 40) {
                    recyclerView.pauseAutoLoading();
                }
                HashMap<String, String> properties = new HashMap<>();
                properties.put("groupId", groupId);
                properties.put("id", String.valueOf(this.groupStateInfo.getGroupState().getId()));
                properties.put("topic", ToastUtils2.getTopicType(this.groupStateInfo.getGroupState().getType()));
                properties.put("jing", this.groupStateInfo.getGroupState().getStatus() + "");
                // Tracking "type" is "1" when memberStatus is 0 and "0" otherwise.
                if (this.groupStateInfo.getMemberStatus() != 0) {
                    properties.put("type", "0");
                } else {
                    properties.put("type", "1");
                }
                WDUT.updatePageProperties(properties);

            } else {
                if (groupStateInfo != null && groupStateInfo.getCommentList() != null && groupStateInfo.getCommentList().size() > 0) {
                    commentAdapter.addData(groupStateInfo.getCommentList());
                    // The stored list must grow too, because onCommentSaved rebuilds the adapter
                    // from groupStateInfo's list; without this, later pages would vanish after
                    // posting.
                    this.groupStateInfo.getCommentList().addAll(groupStateInfo.getCommentList());
                    recyclerView.onAutoLoadingFinish();
                } else {
                    // An empty or null load-more page pauses auto-loading; page still advances
                    // below.
                    recyclerView.pauseAutoLoading();
                }
            }
            if (groupStateInfo != null && groupStateInfo.getCommentList() != null && groupStateInfo.getCommentList().size() > 0) {
                // Example: a refresh with 50 comments, then a load-more of 12, makes loadedCount
                // 62.
                loadedCount += groupStateInfo.getCommentList().size();
                canLoadMore = true;
            }

            page++;
        }
    }

    /**
     * Fetches the topic at the current page with pageSize comments and passes the response with
     * the load kind to handleGroupInfo; a failure shows the error view and a toast with the status
     * description, for refresh and load-more alike.
     */
    private void loadData(final LoadWhat what) {
        if (topicId != -1) {
            if (LoadWhat.REFRESH.equals(what)) {
                page = 1;
            }

            ReqGroupInfo req = new ReqGroupInfo();
            req.setTopicId(topicId);
            req.setPage(page);
            req.setPageSize(pageSize);
            VapClient.getInstance().getService(CommunityService.class).getGroupStateInfo(req, new ActivityVapCallback(this) {
                @Override
                protected void onActivityResponse(Object result) {
                    // The result is cast to GroupStateInfo; the captured what tells
                    // handleGroupInfo whether to replace or append.
                    onGroupInfo((GroupStateInfo) result);
                }

                protected void onGroupInfo(GroupStateInfo info) {
                    handleGroupInfo(info, what);
                }

                @Override
                protected void onActivityError(Status status) {
                    showState(-1);
                    ToastUtils2.showToast(ToastUtils2.getContext(), "" + status.getDescription(), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Existing heads are removed first because this runs on each refresh and each label change;
     * the one headView instance is reused and refilled, so a single header stays on the list.
     */
    private void showHeader(final GroupStateInfo groupStateInfo) {
        recyclerView.removeAllHeadView();
        if (headView == null) {
            headView = new GroupTopicHeadView(GroupDetailDynamicActivity.this);
        }
        headView.setApplyListener(this);
        headView.setLabelList(groupStateInfo.getGroupStateTag());
        headView.setKeyBroadListener(new GroupTopicHeadView.KeyBroadListener() {
            @Override
            public void onKeyBroad() {
                putSpmIntoIntent();
            }
        });
        headView.setData(groupStateInfo);
        recyclerView.addHeaderView(headView);
    }

    /**
     * Posts a comment with text, a picture URL, or both; empty values are left out of the request.
     * Mentioned users come from the shared ToastUtils2.selectedUsers map. Needs groupStateInfo to
     * be loaded.
     */
    private void sendComment(final String pic, final String content) {
        ReqGroupComment req = new ReqGroupComment();
        final List<String> userIds = new ArrayList<>();
        // Every selected user becomes a mention; the shared map is cleared in onCommentSaved after
        // a successful post.
        if (ToastUtils2.selectedUsers != null && ToastUtils2.selectedUsers.size() > 0) {
            Collection<CommentInfo> values = ToastUtils2.selectedUsers.values();
            for (CommentInfo commentInfo : values) {
                userIds.add(commentInfo.getId());
            }
        }

        if (userIds != null && userIds.size() > 0) {
            req.setUserIds(userIds);
        }
        // The comment is attached to the loaded topic: its id is the biz id and its creator the
        // biz author.
        req.setBizId("" + groupStateInfo.getGroupState().getId());
        req.setBizAuthorId(groupStateInfo.getGroupState().getCreatorId());
        if (!TextUtils.isEmpty(content)) {
            req.setContent("" + content);
        }
        if (!TextUtils.isEmpty(pic)) {
            req.setPic("" + pic);
        }
        VapClient.getInstance().getService(CommunityService.class).addGroupComment(req, new ActivityVapCallback(this) {

            @Override
            protected void onActivityResponse(Object result) {
                onCommentResult((CommentBean) result);
            }

            protected void onCommentResult(CommentBean result) {
                // The sent pic and content are reused to build the local row.
                onCommentSaved(pic, content, result);
            }

            @Override
            protected void onActivityError(Status status) {
                ToastUtils2.showToast(GroupDetailDynamicActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Adds the posted comment to the list without reloading. A GroupStateComment is built from the
     * sent text and picture, the logged-in user's name, avatar and id, and the server's comment
     * id. It is appended to groupStateInfo's list and the adapter is reset from that list. Without
     * login info nothing is appended, but the draft and the mentions are still cleared, and
     * loadedCount never changes here.
     */
    private void onCommentSaved(final String pic, final String content, CommentBean result) {
        GroupStateComment info = new GroupStateComment();
        LoginResponse wdLoginInfo = WdLogin.getInstance().getUserInfo();
        if (wdLoginInfo != null && wdLoginInfo.info != null) {
            if (!TextUtils.isEmpty(pic)) {
                info.setCommentPic(pic);
            }
            info.setBizId("" + groupStateInfo.getGroupState().getId());
            info.setContent(content);
            info.setCreatorLogo(wdLoginInfo.info.headImgUrl);
            info.setCreatorName(wdLoginInfo.info.nickName);
            info.setCreatorId(wdLoginInfo.info.userId);
            info.setId(result.id);
            groupStateInfo.getCommentList().add(info);
        }
        replyPrefix = "";
        // Clearing the shared map means the next comment starts with no mentions.
        ToastUtils2.selectedUsers.clear();
        commentAdapter.setNewData(groupStateInfo.getCommentList());
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored here; super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            // 2: gallery, 3: select commenter, 1: camera
            if (requestCode == 2) {
                String filePath = data.getStringExtra("choose_image_url");
                if (!TextUtils.isEmpty(filePath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    uploadImage(bitmap);
                }
            } else if (requestCode == 3) {
                // Each non-null entry overwrites replyPrefix, so with several selected users the
                // prefix names only the last one the map yields.
                Collection<CommentInfo> values = ToastUtils2.selectedUsers.values();
                for (CommentInfo commentInfo : values) {
                    if (commentInfo != null) {
                        replyPrefix = "@" + commentInfo.getName() + " ";
                    }
                }
                CommentInputDialog.getInstance().setPrefix(replyPrefix);
            } else if (requestCode == 1) {
                // The photo path is taken from MediaUtils rather than from data.
                String cameraPath = MediaUtils.getCameraPath(MediaUtils.CAMERA_DIR);
                if (!TextUtils.isEmpty(cameraPath)) {
                    Bitmap bitmap = FileUtils2.decodeBitmap(this, Uri.fromFile(new File(cameraPath)).getPath());
                    uploadImage(bitmap);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the bitmap and, on success, posts a picture-only comment with the uploaded scheme
     * URL and empty text; a failure only shows a retry toast.
     */
    private void uploadImage(final Bitmap bitmap) {
        UploadManager.getInstance(this).upload(bitmap, new UploadCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult result) {
                String detailPicUrl = result.getSchemeUrl();
                sendComment(detailPicUrl, "");
            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable throwable) {
                ToastUtils2.showToast(GroupDetailDynamicActivity.this, "网络不佳，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onProgress(long uploaded, long total, boolean isComplete) {

            }
        });
    }

    /**
     * Opens the comment dialog only when ToastUtils2.checkMemberStatus returns true for this
     * group, member status and verify settings, and it needs groupStateInfo loaded. Submitting
     * posts valid text. The picker and the camera come back through onActivityResult with request
     * codes 2 and 1, and commenter selection comes back with code 3.
     */
    private void putSpmIntoIntent() {
        if (ToastUtils2.checkMemberStatus(this, groupId, groupStateInfo.getMemberStatus(), this, groupStateInfo.getVerifyQuestion(), groupStateInfo.getVerify())) {
            ToastUtils2.hideKeyboard(this);
            CommentInputDialog.getInstance().show(this, new CommentInputDialog.CommentInputListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onSubmit(String text) {
                    if (ToastUtils2.isValidText(text)) {
                        sendComment("", text);
                    }
                }

                @Override
                public void onTextChanged(String text) {
                    // Storing every change keeps the draft, which is passed back as replyPrefix
                    // when the dialog opens again.
                    replyPrefix = text;
                }

                @Override
                public void onPickImage() {
                    Intent intent = new Intent(GroupDetailDynamicActivity.this, GalleryActivity.class);
                    startActivityForResult(intent, 2);
                }

                @Override
                public void onTakePhoto() {
                    MediaUtils.takePhoto(GroupDetailDynamicActivity.this);
                }

                @Override
                public void onSelectCommenter() {
                    Intent intent = new Intent(GroupDetailDynamicActivity.this, GroupSelectCommenterActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, 3);
                }
            }, replyPrefix);
        }
    }

    /**
     * 显示状态
     *
     * @param type -1:错误 0:加载中 1：内容
     */

    private void showState(int type) {
        // Values other than -1, 0 and 1 leave every view as it is.
        switch (type) {
            case -1:
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            case 0:
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            case 1:
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onPullDownToRefresh() {
        // Pull-down restarts at page 1 through the same refresh path as the reload button.
        loadData(LoadWhat.REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up goes straight to load-more; canLoadMore gates only the scroll listener.
        loadData(LoadWhat.LOAD_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The EventBus unregister pairs with the register in onCreate.
        ToastUtils2.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onApplySuccess(int index) {
        // A successful apply reloads from page 1 so member status and the header reflect it.
        loadData(LoadWhat.REFRESH);
    }

    @Override
    public void onApplyFailed() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(LabelEvent event) {
        // Only type 1 events change the topic label; the header is rebuilt with the new tag id and
        // name, which needs groupStateInfo loaded.
        if (event.getType() == 1) {
            LabelBean newLabel = event.getLabelRefresh().getNewLabel();
            groupStateInfo.getGroupState().setTagId(newLabel.id);
            groupStateInfo.getGroupState().setTagName(newLabel.name);
            showHeader(groupStateInfo);
        }
    }


    /**
     * Fills click-tracking params from the topic: id, groupId, topic type text and status as
     * "jing". An exception stops the filling and leaves the map with the keys set so far.
     */
    public void setUT(Map<String, String> params, GroupStateInfo groupInfo) {
        try {
            params.put("id", "" + groupInfo.getGroupState().getId());
            params.put("groupId", "" + groupId);
            params.put("topic", ToastUtils2.getTopicType(groupInfo.getGroupState().getType()));
            params.put("jing", groupInfo.getGroupState().getStatus() + "");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
