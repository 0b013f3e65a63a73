/*
 * Shows one parent comment with its paged replies in a screen that slides in from the bottom, with
 * an input for replying to the parent or to one chosen reply. The intent must carry the parent
 * comment, otherwise the screen toasts and finishes. It may also carry a reply target, feed and
 * shop ids, and a flag to open the input once the first page is shown. onResume hands the loading
 * layout a retry that loads page 1. loadComments rebuilds the list on page 1, with the parent
 * first and its replies after it, and appends later pages, advancing the page field after each
 * non-empty response. A submitted reply is posted under the parent, and under the target reply on
 * the first submit only, and then page 1 is reloaded.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedCommentAdapter;
import com.fenvolin.qualator.buyer.adapter.feed.FeedReplyAdapter;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.SubCommentsRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.feed.CommentInputManager;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

public class FeedCommentReplyActivity extends DefaultActivity implements OnRefreshListener {
    /**
     * Intent key for the serialized parent FeedOneCommentBean, which is required.
     */
    public static final String FEED_COMMENT = "feed_comment";
    /**
     * Intent key whose value must be exactly "true" for the input to open after the first page
     * loads.
     */
    public static final String CALL_KEYBROAD = "call_keybroad";
    /**
     * Intent key for an optional serialized reply being answered. It sets the hint and the replyId
     * of the first submit.
     */
    public static final String FEED_COMMENT_TWO = "feed_comment_two";
    private WdRecyclerView recyclerView;
    private FeedReplyAdapter adapter;
    private TextView replyView;
    private TextView replyNumView;
    private WDLoadingLayout loadingLayout;
    private View closeView;
    private View emptyView;
    //是否调起软键盘
    private boolean showKeyboard;
    private String replyHint;
    private long feedId;
    private String shopId;
    private FeedOneCommentBean parentComment;
    /**
     * Set to null after the first submit, so later replies go to the parent only.
     */
    private FeedOneCommentBean replyComment;
    /**
     * Next reply page to request, advanced after each non-empty response.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the enter animation slides up from the bottom. finish plays
        // the matching slide-out.
        overridePendingTransition(R.anim.dialog_slide_in_from_bottom, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_reply_comment);
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingLayout = findViewById(R.id.loading_layout);
        replyView = findViewById(R.id.tv_reply);
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReplyInput();
            }
        });
        replyNumView = findViewById(R.id.tv_reply_num);
        closeView = findViewById(R.id.close_view);
        // Hides the input and soft keyboard before finishing. The empty area delegates to this
        // same handler.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyView.clearFocus();
                CommentInputManager.getInstance().hideInput();
                WindowSoftInputManager.closeSoftInput(FeedCommentReplyActivity.this);
                finish();
            }
        });
        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView.performClick();
            }
        });
    }

    private void initData() {
        parentComment = (FeedOneCommentBean) getIntent().getSerializableExtra(FEED_COMMENT);
        replyComment = (FeedOneCommentBean) getIntent().getSerializableExtra(FEED_COMMENT_TWO);
        // Defaults to 0 when the extra is absent.
        feedId = getIntent().getLongExtra("feed_id", 0);
        shopId = getIntent().getStringExtra("shop_id");
        // The parent is needed by the adapter, every request and the draft key, so setup stops
        // here without it.
        if (parentComment == null) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论状态错误");
            finish();
            return;
        }
        adapter = new FeedReplyAdapter(this, feedId, parentComment.commentId, shopId);
        // A reply tap reloads page 1 instead of updating a single row. Load-more does nothing.
        adapter.setListener(new FeedCommentAdapter.CommentAdapterListener() {
            @Override
            public void onReply(long commentId, int position) {
                loadComments(1);
            }

            @Override
            public void onLoadMore() {
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // 打开预加载
        recyclerView.openPreLoading(10);
        recyclerView.removeDefaultItemDecoration();
        // Only pull-from-end is enabled, which drives paging through onPullUpToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // The hint names the reply target's author if one was passed, otherwise the parent's
        // author.
        if (replyComment != null && replyComment.authorInfo != null) {
            replyHint = "回复" + replyComment.authorInfo.authorName;
        } else {
            replyHint = "回复" + parentComment.authorInfo.authorName;
        }
        if (!TextUtils.isEmpty(replyHint)) {
            replyView.setHint(replyHint);
        }
        showKeyboard = "true".equals(getIntent().getStringExtra(CALL_KEYBROAD));
        replyNumView.setText(parentComment.subCommentNum + "条回复");
        // The adapter's close callback finishes the screen.
        adapter.setListener(new FeedReplyAdapter.ReplyAdapterListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The retry always reloads from page 1.
        loadingLayout.startLoading(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadComments(1);
            }
        });
        NullMap map = new NullMap();
        map.put("feedId", "" + feedId);
        map.put("shopId", shopId);
        if (parentComment != null) {
            map.put("commentId", parentComment.getCommentId());
        }
        WDUT.updatePageProperties(map);
    }

    private void loadComments(final int page) {
        this.page = page;
        SubCommentsRequest request = new SubCommentsRequest();
        request.commentId = parentComment.commentId;
        // The author id here comes from the parent's userId, while a posted reply uses shopId.
        request.feedAuthorId = parentComment.authorInfo.userId;
        request.setPage(this.page);
        request.setLimit(20);
        VapClient.getInstance().getSubComments(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object object) {
                FeedCommentsBean response = (FeedCommentsBean) object;
                handleComments(response);
            }

            protected void handleComments(FeedCommentsBean response) {
                if (response != null && response.comments != null && !response.comments.isEmpty()) {
                    loadingLayout.showContent();
                    // Page 1 replaces everything with the parent followed by the replies and
                    // redraws the whole list. Later pages append.
                    if (FeedCommentReplyActivity.this.page == 1) {
                        adapter.getData().clear();
                        adapter.getData().add(parentComment);
                        adapter.getData().addAll(response.comments);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.addData(response.comments);
                    }
                    recyclerView.onRefreshComplete();
                    // A first page with fewer than 10 replies pauses auto-loading. For example, 7
                    // replies leave no further paging.
                    if (FeedCommentReplyActivity.this.page == 1 && response.comments.size() < 10) {
                        recyclerView.pauseAutoLoading();
                    }
                    // The input opens after the first successful page 1, not before, so the
                    // replies are already visible.
                    if (showKeyboard && FeedCommentReplyActivity.this.page == 1) {
                        showKeyboard = false;
                        showReplyInput();
                    }
                    FeedCommentReplyActivity.this.page++;
                } else {
                    // An empty page 1 shows the error view. An empty later page pauses
                    // auto-loading. page is not advanced in either case.
                    if (FeedCommentReplyActivity.this.page == 1) {
                        loadingLayout.showError();
                    }
                    recyclerView.onRefreshComplete();
                    if (FeedCommentReplyActivity.this.page > 1) {
                        recyclerView.pauseAutoLoading();
                    }
                }
            }

            @Override
            protected void onActivityError(Status status) {
                recyclerView.onRefreshComplete();
                // Only a failed page 1 replaces the list with the error view. Later failures just
                // toast.
                if (FeedCommentReplyActivity.this.page == 1) {
                    loadingLayout.showError();
                }
                ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
            }
        });
    }

    private void showReplyInput() {
        // Drafts are keyed by the parent comment id, and the dialog hint falls back to an empty
        // string.
        CommentInputManager.getInstance().showInputDialog(FeedCommentReplyActivity.this, new CommentInputManager.CommentInputListener() {
            @Override
            public void onSubmit(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    AddFeedCommentRequest request = new AddFeedCommentRequest();
                    request.content = msg;
                    request.feedId = feedId;
                    request.feedAuthorId = shopId;
                    request.parentId = parentComment.commentId;
                    // The specific reply is targeted on the first submit only. After that,
                    // replyComment is null.
                    if (replyComment != null) {
                        request.replyId = replyComment.commentId;
                        replyComment = null;
                    }
                    VapClient.getInstance().addFeedComment(request, new VapCallback() {
                        @Override
                        public void onError(final Status status) {
                            CommentInputManager.getInstance().showError(status);
                        }

                        @Override
                        public void onResponse(final Object object) {
                            handleAddComment((AddFeedCommentBean) object);
                        }

                        public void handleAddComment(AddFeedCommentBean response) {
                            // A commentId of 0 counts as failure and only resets the input.
                            if (response != null && response.commentId != 0) {
                                // success
                                CommentInputManager.getInstance().clearDraft(parentComment.getCommentId());
                                loadComments(1);
                                replyHint = "回复" + parentComment.authorInfo.authorName;
                                replyView.setHint(replyHint);
                            } else {
                                CommentInputManager.getInstance().resetInput();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSaveDraft(String draft) {
                // Unlike the feed detail screen, this saves empty drafts too.
                CommentInputManager.getInstance().saveDraft(parentComment.getCommentId(), draft);
            }
        }, CommentInputManager.getInstance().getDraft(parentComment.getCommentId()), TextUtils.isEmpty(replyHint) ? "" : replyHint);
    }

    @Override
    public void onPullDownToRefresh() {
        loadComments(1);
    }

    @Override
    public void onPullUpToRefresh() {
        // Requests the page stored by the last successful load.
        loadComments(page);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        replyView.clearFocus();
        CommentInputManager.getInstance().hideInput();
        WindowSoftInputManager.closeSoftInput(this);
    }

    @Override
    public void finish() {
        // The exit animation is set right after finishing so the screen slides down.
        super.finish();
        overridePendingTransition(0, R.anim.dialog_slide_out_to_bottom);
    }
}
