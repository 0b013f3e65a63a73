/*
 * Shows one saying, picked by the "sayingId" route parameter. onCreate starts two requests, one
 * for the detail and one for the first page of comments. bindDetail stores the detail response and
 * sets up the praise bar, the share button and the comment listeners; later clicks and
 * permissionHandler read those fields. The praise, comment and reply actions update the shared
 * fields favourNum, hasFavoured, favours and the adapter only inside their success callbacks,
 * while deleting a comment removes the row before its request is sent. permissionHandler, which is
 * handed to AppUtil.checkLogin, replaces the two permission flags once the detail has loaded.
 */
package com.fenvolin.qualator.buyer.backuser;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.qualator.buyer.R;
import melrelor.backuser.CommentAdapter;
import com.fenvolin.qualator.buyer.backuser.event.BackUserPraiseEvent;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.view.BackUserCommentDialog;
import com.fenvolin.qualator.buyer.backuser.view.BackUserDeleteDialog;
import com.fenvolin.qualator.buyer.backuser.view.BackUserDetailHeadView;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.network.vap.core.VapClient;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.share.ShareHelper;
import com.qualator.share.copy.CopyLinkShare;
import com.qualator.share.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackUserDetailActivity extends DefaultActivity implements View.OnClickListener {

    private CommonTitlebar titleBar;
    private TextView writeCommentText;
    private WDLoadingLayout loadingLayout;
    private WdRecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private BackUserDetailHeadView headView;
    private LinearLayout praiseLayout;
    private ImageView praiseIcon;
    private TextView praiseCountText;

    /**
     * Parsed once in onCreate; it is sent with every detail, comment, praise and comment-add
     * request and is reported in the page properties and praise events.
     */
    private long sayingId;
    /**
     * Null until bindDetail runs; permissionHandler checks for that, and the click handlers read
     * its saying author and share text.
     */
    private BackUserDetailResponse detailResponse;
    private String shareUrl;
    private boolean hasFavoured; //是否已经点赞

    /**
     * Local copy of the count, changed by one after each praise or cancel instead of being fetched
     * again; a value of 0 or less shows the label "赞同" in place of a number.
     */
    private int favourNum; //点赞数量
    /**
     * Survives between openings of the input dialog through onDraftChanged and is cleared only
     * after a comment is accepted; while it is non-empty it replaces the prompt text.
     */
    private String commentDraft;

    /**
     * Both flags are first taken from the detail response, then overwritten by the permission
     * request in permissionHandler; the click handlers read whichever value was set last.
     */
    private boolean canAddComment; //是回头客
    private boolean canAddFavour; //是点赞权限

    /**
     * Replaced by the response list in bindDetail, then changed in place: addPraise inserts at
     * index 0, so the newest praiser comes first, and cancelPraise removes the current user's
     * entry.
     */
    private List<BackUserFavourInfo> favours = new ArrayList<>();
    /**
     * One-based number of the last page requested: mode 0 resets it to 1, load-more moves it
     * forward, and a failed load-more moves it back.
     */
    private int commentPage;
    /**
     * Taken from the saying in bindDetail, so it stays null until the detail has loaded.
     */
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_user_detail);
        String sayingIdString = mParams.get("sayingId");
        // With no id, the screen closes before any view or request is set up; a non-empty id that
        // is not numeric makes Long.parseLong throw.
        if (TextUtils.isEmpty(sayingIdString)) {
            finish();
            return;
        }
        sayingId = Long.parseLong(sayingIdString);
        // Views must exist before the two loads start, because their callbacks touch
        // loadingLayout, recyclerView and commentAdapter.
        initViews();
        loadDetail();
        loadComments(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NullMap map = new NullMap<>();
        map.put("backtalkId", sayingId + "");
        // shopId is still null on the first resume, since the detail request has not returned yet.
        map.put("shopId", shopId);
        WDUT.updatePageProperties(map);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        praiseIcon = findViewById(R.id.praise_icon);
        praiseCountText = findViewById(R.id.praise_count);

        titleBar = findViewById(R.id.titlebar);
        writeCommentText = findViewById(R.id.write_comment_text);
        loadingLayout = findViewById(R.id.loading_layout);
        praiseLayout = findViewById(R.id.click_praise_layout);
        recyclerView = findViewById(R.id.recycler_view);
        writeCommentText.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);

        //初始化评论列表
        commentAdapter = new CommentAdapter();
        recyclerView.setAdapter(commentAdapter);
        recyclerView.removeDefaultItemDecoration();
        // Pulling from the end only, so onPullUpToRefresh is the single trigger for loading more.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.openPreLoading(10); //预加载
        // A 50-pixel blank footer that leaves space below the last comment.
        View bottomView = new View(this);
        bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        recyclerView.addFooterView(bottomView);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                //nothing to do
            }

            @Override
            public void onPullUpToRefresh() {
                // load list
                loadComments(1);
            }
        });
    }

    /**
     * 加载说说详情
     */
    private void loadDetail() {
        BackUserDetailRequest request = new BackUserDetailRequest();
        request.sayingId = sayingId;

        VapClient.getInstance().getService(AresService.class).getBackUserDetail(request, new VapCallback<BackUserDetailResponse>() {
            @Override
            public void onResponse(BackUserDetailResponse backUserDetailResponse) {
                // The content layout is shown before binding, so the head view and praise bar fill
                // in while already visible.
                loadingLayout.showContent();
                bindDetail(backUserDetailResponse);
            }

            @Override
            public void onError(Status status) {
                // Status code 8004 shows the empty layout with the server's description; every
                // other error shows the generic error layout.
                if (status.getCode() == 8004) {
                    loadingLayout.showEmpty(status.getDescription(), R.drawable.wdb_repursay_empty);
                } else {
                    loadingLayout.showError();
                }
            }
        });
    }

    /**
     * 绑定详情
     *
     * @param response 详情返回
     */
    private void bindDetail(BackUserDetailResponse response) {
        // Must be assigned before addHeadView, because addHeadView reads
        // detailResponse.saying.favours instead of its own parameter.
        detailResponse = response;
        shopId = response.saying.shopId;
        //添加head details
        addHeadView(response);
        hasFavoured = response.saying.hasFavoured;
        canAddComment = response.canAddComment;
        canAddFavour = response.canAddFavour;

        // Red text with the pressed icon marks an existing praise; grey text with the plain icon
        // marks none. addPraise and cancelPraise repeat the same pairs.
        if (hasFavoured) {
            praiseIcon.setImageResource(R.drawable.backuser_praise_press_icon);
            praiseCountText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setImageResource(R.drawable.backuser_praise_icon);
            praiseCountText.setTextColor(Color.parseColor("#333333"));
        }
        favourNum = response.saying.favourNum;
        if (favourNum <= 0) {
            praiseCountText.setText("赞同");
        } else {
            praiseCountText.setText(AppUtil.getTweetNum(favourNum));
        }
        hasFavoured = detailResponse.saying.hasFavoured;

        favours = response.saying.favours;

        shareUrl = detailResponse.shareUrl;

        // The share button is added only when the server sends a share URL. loadDetail runs only
        // from onCreate, so the button is added once.
        if (!TextUtils.isEmpty(shareUrl)) {
            titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_backuser_share_icon, 18, 18, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.share(v.getContext(), new ShareDialog.ShareListener() {
                        @Override
                        public void onShare(int platform) {
                            WDUT.commitClickEvent("shop_back_share");
                            // 7: 复制链接
                            if (platform == 7) {
                                CopyLinkShare.copyLink(BackUserDetailActivity.this, shareUrl);
                            } else {
                                // Any platform other than copy-link gets a fixed title, the saying
                                // text, a fixed icon and the share URL.
                                ShareHelper.share(BackUserDetailActivity.this, "微店回头客·说", detailResponse.saying.text, "https://img.example/share_icon.png", shareUrl, platform);
                            }
                        }
                    }, true, false, false);
                }
            });
        }

        //评论回复点击事件
        commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onCommentClick(String replyUserId, long commentId, String replyUserName) {
                // Only logged-in users can reply, and not to their own comment; tapping your own
                // comment does nothing.
                if (WdLogin.getInstance().isLogin() && !WdLogin.getInstance().getUserId().equals("" + replyUserId)) {
                    // Uses the canAddComment field, which permissionHandler may have refreshed.
                    if (canAddComment) {
                        showCommentInput(commentId, replyUserName);
                        HashMap<String, String> params = new HashMap<>();
                        // Event type 0 means the current user wrote the saying, 1 means any other
                        // allowed user, and 2 below means a user without permission.
                        if (WdLogin.getInstance().getUserId().equals(detailResponse.saying.authorInfo.userId)) {
                            params.put("type", "0");
                        } else {
                            params.put("type", "1");
                        }
                        WDUT.commitClickEvent("shop_back_reply", params);
                    } else {
                        ToastUtils2.show(BackUserDetailActivity.this, "目前只有回头客才能回复哦", Toast.LENGTH_SHORT);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "2");
                        WDUT.commitClickEvent("shop_back_reply", params);
                    }
                }
            }

            @Override
            public void onCommentLongPress(final int position, final long commentId, View view, boolean isAuth) {
                //show delete dialog
                BackUserDeleteDialog.show(BackUserDetailActivity.this, view, isAuth, new BackUserDeleteDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        WDUT.commitClickEvent("comment_delete");
                        //删除
                        commentAdapter.remove(position);
                        commentAdapter.notifyDataSetChanged();
                        //VAP
                        BackUserCancelCommentRequest cancelCommentRequest = new BackUserCancelCommentRequest();
                        cancelCommentRequest.commentId = commentId;
                        VapClient.getInstance().getService(AresService.class).cancelBackUserComment(cancelCommentRequest, new VapCallback<BackUserCancelCommentResponse>() {
                            @Override
                            public void onResponse(BackUserCancelCommentResponse backUserCancelCommentResponse) {
                                Log.e("BackUserDetail", "cancel ok");
                            }

                            @Override
                            public void onError(Status status) {
                                ToastUtils2.show(BackUserDetailActivity.this, "网络异常", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param mode load评论的方式
     */
    private void loadComments(final int mode) {

        // Worked example: the first load uses page 1 and the first pull-up asks for page 2; if
        // that fails, commentPage drops back to 1, so the next pull-up asks for page 2 again.
        if (mode == 0) {
            commentPage = 1;
        } else {
            commentPage++;
        }

        BackUserCommentRequest request = new BackUserCommentRequest();
        request.page = commentPage;
        request.limit = 20;
        request.sayingId = sayingId;

        VapClient.getInstance().getService(AresService.class).getBackUserComments(request, new VapCallback<BackUserCommentResponse>() {
            @Override
            public void onResponse(BackUserCommentResponse backUserCommentResponse) {
                // A null response or comment list leaves both the data and the refresh state
                // unchanged.
                if (backUserCommentResponse != null && backUserCommentResponse.comments != null) {
                    if (mode == 0) {
                        //刷新评论数据
                        commentAdapter.setNewData(backUserCommentResponse.comments);
                    } else {
                        //加载更多
                        commentAdapter.addData(backUserCommentResponse.comments);
                    }
                    // Fewer than 10 items stops automatic loading. A full page of 20 keeps it
                    // going, and so does a page of 15, since the threshold is 10 and not the limit
                    // of 20.
                    if (backUserCommentResponse.comments.size() < 10) {
                        recyclerView.pauseAutoLoading(); //停止预加载
                    } else {
                        recyclerView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onError(Status status) {
                if (mode != 0) {
                    commentPage--;
                }
                recyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 添加head view
     *
     * @param detail 详情信息
     */
    private void addHeadView(BackUserDetailResponse detail) {
        // Clearing the headers first keeps a repeated bind from stacking copies, and the same head
        // view instance is reused.
        recyclerView.removeAllHeadView();
        if (headView == null) {
            headView = new BackUserDetailHeadView(this);
        }
        headView.setData(detail);
        headView.setPraiseList(detailResponse.saying.favours, detailResponse.saying.favourNum);
        headView.setOnDelectSayingListener(new BackUserDetailHeadView.SayingDeleteListener() {
            @Override
            public void onSayingDeleted() {
                // A deleted saying switches the whole screen to the empty layout.
                loadingLayout.showEmpty("说说已被删除", R.drawable.wdb_repursay_empty);
            }
        });
        recyclerView.addHeaderView(headView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.write_comment_text) {
            // The action runs only when AppUtil.checkLogin returns true; permissionHandler is
            // passed along to it.
            if (AppUtil.checkLogin(this, permissionHandler)) {
                if (canAddComment) {
                    // A replyId of -1 marks a top-level comment rather than a reply.
                    showCommentInput(-1, "");
                    HashMap<String, String> params = new HashMap<>();
                    if (WdLogin.getInstance().getUserId().equals(detailResponse.saying.authorInfo.userId)) {
                        params.put("type", "0");
                    } else {
                        params.put("type", "1");
                    }
                    WDUT.commitClickEvent("shop_back_reply", params);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "2");
                    WDUT.commitClickEvent("shop_back_reply", params);
                    ToastUtils2.show(BackUserDetailActivity.this, "目前只有回头客才能评论哦", Toast.LENGTH_SHORT);
                }
            }
        } else if (v.getId() == R.id.click_praise_layout) {
            if (AppUtil.checkLogin(this, permissionHandler)) {
                // Without praise permission the tap does nothing, not even a toast; with it, the
                // tap toggles between add and cancel based on hasFavoured.
                if (canAddFavour) {
                    if (hasFavoured) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "1");
                        WDUT.commitClickEvent("shop_back_zan", params);
                        cancelPraise();
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "0");
                        WDUT.commitClickEvent("shop_back_zan", params);
                        addPraise();
                    }
                }
            }
        }
    }

    /**
     * 显示评论输入框
     *
     * @param replyId       若有replyId 就是回复 否则就是要评论
     * @param replyUserName 回复谁
     */
    private void showCommentInput(final long replyId, String replyUserName) {
        // A saved draft is shown as is; otherwise the prompt is "请输入评论内容: " for a top-level
        // comment or "回复" plus the name for a reply. The second argument is true only when there
        // is no draft. The draft is shared, so a draft typed for a reply reappears when a
        // top-level comment is opened, and it is submitted with the new replyId.
        BackUserCommentDialog.getInstance().show(this, TextUtils.isEmpty(commentDraft) ? (replyId < 0 ? "请输入评论内容: " : "回复" + replyUserName + ":") : commentDraft, TextUtils.isEmpty(commentDraft), new BackUserCommentDialog.InputCallback() {
            @Override
            public void onSubmit(String content) {
                addComment(replyId, content);
            }

            @Override
            public void onDraftChanged(String draft) {
                commentDraft = draft;
            }
        });
    }

    /**
     * 添加赞
     */
    private void addPraise() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = sayingId;
        VapClient.getInstance().getService(AresService.class).addBackUserFavour(request, new VapCallback<BackUserPraiseResponse>() {
            @Override
            public void onResponse(BackUserPraiseResponse backUserPraiseResponse) {
                // The state is updated locally from the response instead of reloading the detail;
                // the returned favour goes first in favours, and the head view is redrawn from
                // that list.
                hasFavoured = true;
                praiseIcon.setImageResource(R.drawable.backuser_praise_press_icon);
                favourNum += 1;
                praiseCountText.setText(AppUtil.getTweetNum(favourNum));
                praiseCountText.setTextColor(Color.parseColor("#FE5A4C"));
                favours.add(0, backUserPraiseResponse.favour);
                headView.setPraiseList(favours, favourNum);

                // 通知回头客说的列表刷新
                BackUserPraiseEvent event = new BackUserPraiseEvent();
                event.praised = true;
                event.sayingId = sayingId;
                event.favourInfo = backUserPraiseResponse.favour;
                // Tells other screens that this saying was praised, passing the new favour entry.
                MessageBus.getInstance().post("backuser_praise_finish", event);
            }

            @Override
            public void onError(Status status) {
                // Code 8006 is treated as already praised: the pressed look is set, but favourNum
                // and favours stay unchanged.
                if (status.getCode() == 8006) {
                    //已经点赞
                    hasFavoured = true;
                    praiseIcon.setImageResource(R.drawable.backuser_praise_press_icon);
                    praiseCountText.setTextColor(Color.parseColor("#FE5A4C"));
                } else {
                    ToastUtils.show(BackUserDetailActivity.this, status.getDescription());
                }
            }
        });
    }


    /**
     * 取消赞
     */
    private void cancelPraise() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = sayingId;
        VapClient.getInstance().getService(AresService.class).cancelBackUserFavour(request, new VapCallback<BackUserCancelPraiseResponse>() {
            @Override
            public void onResponse(BackUserCancelPraiseResponse backUserCancelPraiseResponse) {
                hasFavoured = false;
                praiseIcon.setImageResource(R.drawable.backuser_praise_icon);
                // Worked example: a count of 1 becomes 0 and shows "赞同" instead of "0".
                favourNum -= 1;
                if (favourNum <= 0) {
                    praiseCountText.setText("赞同");
                } else {
                    praiseCountText.setText(AppUtil.getTweetNum(favourNum));
                }
                praiseCountText.setTextColor(Color.parseColor("#333333"));

                //更新用户head模块
                BackUserFavourInfo canceledItem = null;
                // Removes the first entry whose author id matches the current user. The break
                // right after remove keeps the for-each from going on over a changed list, which
                // would throw ConcurrentModificationException. If nothing matches, the event
                // carries a null favourInfo.
                for (BackUserFavourInfo favourInfo : favours) {
                    if (WdLogin.getInstance().getUserId().equals("" + favourInfo.authorInfo.userId)) {
                        canceledItem = favourInfo;
                        favours.remove(favourInfo);
                        break;
                    }
                }
                headView.setPraiseList(favours, favourNum);

                BackUserPraiseEvent event = new BackUserPraiseEvent();
                event.praised = false;
                event.sayingId = sayingId;
                event.favourInfo = canceledItem;
                MessageBus.getInstance().post("backuser_praise_finish", event);
            }

            @Override
            public void onError(Status status) {
                ToastUtils.show(BackUserDetailActivity.this, status.getDescription());
            }
        });
    }

    /**
     * 添加评论
     *
     * @param replyId 回复id
     * @param content 内容
     */
    private void addComment(long replyId, String content) {
        final BackUserAddCommentRequest request = new BackUserAddCommentRequest();
        request.sayingId = sayingId;
        request.content = content;

        // Only a positive id makes a reply; -1 from the comment button, and also 0, send a null
        // replyId, which makes a top-level comment.
        if (replyId > 0) {
            request.replyId = replyId;
        } else {
            request.replyId = null;
        }
        VapClient.getInstance().getService(AresService.class).addBackUserComment(request, new VapCallback<BackUserAddCommentResponse>() {
            @Override
            public void onResponse(BackUserAddCommentResponse backUserAddCommentResponse) {

                // New comments are appended at the end, after the pages already loaded, and the
                // list then scrolls to the end.
                commentAdapter.add(commentAdapter.getData().size(), backUserAddCommentResponse.comment);
                commentAdapter.notifyDataSetChanged();
                commentDraft = "";

                recyclerView.smoothScrollToPosition(commentAdapter.getData().size());
                // The null replyId set above decides between the comment and reply toasts.
                if (request.replyId == null) {
                    ToastUtils2.show(AppUtil.getAppContext(), "评论成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils2.show(AppUtil.getAppContext(), "回复成功", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Status status) {
                // Falls back to a fixed message when the server gives no description.
                if (TextUtils.isEmpty(status.getDescription())) {
                    ToastUtils2.show(AppUtil.getAppContext(), "评论失败", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils2.show(AppUtil.getAppContext(), status.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 是否有权限
     */
    private Handler permissionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Does nothing until the detail has loaded. Long.parseLong throws if shopId is not
            // numeric.
            if (detailResponse == null || detailResponse.saying == null) {
                // Returning true marks the message as handled, even when nothing was requested.
                return true;
            }
            BackUserPermissionRequest request = new BackUserPermissionRequest();
            request.shopId = Long.parseLong(detailResponse.saying.shopId);
            VapClient.getInstance().getBackUserPermission(request, new VapCallback<BackUserPermissionResponse>() {
                @Override
                public void onResponse(BackUserPermissionResponse backUserPremissionResponse) {
                    handlePermission(backUserPremissionResponse);
                }

                private void handlePermission(BackUserPermissionResponse backUserPremissionResponse) {
                    // These values overwrite the flags taken from the detail, so the next tap on
                    // comment, reply or praise uses them.
                    canAddComment = backUserPremissionResponse.canAddComment;
                    canAddFavour = backUserPremissionResponse.canAddFavour;
                }

                // On failure the flags keep their earlier values.
                @Override
                public void onError(Status status) {

                }
            });
            return true;
        }
    });

}
