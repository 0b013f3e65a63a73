/*
 * Feeds a comment section into a vlayout DelegateAdapter as one block of rows: a header at
 * position 0 with the total count and sort buttons, one row per top-level comment, and a trailing
 * footer while more comments may still be fetched. The caller must call bindRecyclerView, then
 * bindComments and later appendComments, and the shared fields totalCount, comments and
 * noMoreComments decide the row count and the view types. Each comment row owns a
 * SubCommentAdapter for its replies, which are fetched page by page when the user expands them.
 * Likes, replies, deletes and new comments go through Thor request callbacks, which change the
 * shared count and then refresh the header, the row or the whole list.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.activity.DynamicDetailActivity;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.SubCommentsRequest;
import com.jalnelix.android.wdb.follow.util.CommentDialogHelper;
import com.jalnelix.android.wdb.follow.util.FollowUtil;
import com.jalnelix.android.wdb.follow.view.CommonOperationDialog;
import com.jalnelix.android.wdb.follow.viewModel.DyncDetailViewModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.api.FavourService;
import melrelor.api.ThorRequestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row layout is header, then comments, then an optional footer, so the comment at adapter position
 * p is comments.get(p - 1).
 */
public class CommentAdapter extends DelegateAdapter.Adapter {

    /**
     * View type of position 0, which shows the total count and the sort buttons.
     */
    public static final int TYPE_HEADER = 0;

    /**
     * View type of every row between the header and the footer; it also serves as the fallback in
     * onCreateViewHolder.
     */
    public static final int TYPE_CONTENT = 1;

    /**
     * View type of the last row, used only while hasMoreComments() is true.
     */
    public static final int TYPE_FOOTER = 2;

    /**
     * Fallback report page, used when the remote config gives no URL; ReportAction appends extra
     * query parameters to it with "&".
     */
    private static final String REPORT_URL = "https://h5.shop.example/m/report-center/index.html#/?businessId=11";

    /**
     * Message key posted through WDMessager with the feedId after a delete or a successful reply.
     */
    public static final String COMMENT_UPDATE_ACTION = "dynamic_comment_update";

    /**
     * Top-level comments in display order; replies stay inside each bean's subCommentList and are
     * counted by its subCommentNum.
     */
    private final List<FeedOneCommentBean> comments = new ArrayList<>();

    /**
     * Set by bindComments; while it or feedId is empty the adapter reports zero rows.
     */
    private String feedAuthorId;

    /**
     * Id of the feed whose comments are shown; it is parsed to a long for requests and also keys
     * the top-level input draft.
     */
    private String feedId;
    // 评论总数（含回复）
    private long totalCount;

    /**
     * Holds the sort type and highlight id, and reloads comments after a new post;
     * HeaderViewHolder reads it without a null check, so bindRecyclerView must run first.
     */
    private DyncDetailViewModel viewModel;

    /**
     * Host list, used for scrolling and as the context for dialogs and the activity lookup.
     */
    private WdRecyclerView recyclerView;

    /**
     * Called when the footer's load-more area is tapped.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * Kept in a field so the dialog's own cancel listener can dismiss it.
     */
    private CommonDialog commonDialog;

    /**
     * Handed to the header holder when it is created, so it must be set before the header row is
     * first built.
     */
    private CommentSortListener sortListener;

    /**
     * Page size for every reply request sent by loadSubComments.
     */
    public static final int SUB_COMMENT_LIMIT = 5;

    /**
     * 9dp converted to pixels once, used on every side to enlarge the touch area of the expand
     * control.
     */
    private final int itemSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9f);

    /**
     * Set when a bind or append brings no comments, and forces hasMoreComments() to false whatever
     * the counts say.
     */
    private boolean noMoreComments = false;

    /**
     * Must be called before any row binds, because scrolling, the header and new comment holders
     * all use these references.
     */
    public void bindRecyclerView(WdRecyclerView refView, DyncDetailViewModel feedDetailViewModel) {
        this.viewModel = feedDetailViewModel;
        this.recyclerView = refView;
    }

    /**
     * Returns the marker subclass so that scrollToComments can find this adapter's block among the
     * layout manager's helpers.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new CommentLayoutHelper();
    }

    /**
     * Each type inflates its own layout; an unknown type falls back to a comment row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_head, parent, false), sortListener);
            return headerViewHolder;
        } else if (viewType == TYPE_CONTENT) {
            CommentViewHolder viewHolder = new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_content, parent, false));
            return viewHolder;
        } else if (viewType == TYPE_FOOTER) {
            FooterViewHolder footerViewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_foot, parent, false));
            return footerViewHolder;
        } else {
            CommentViewHolder holder = new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_content, parent, false));
            return holder;
        }
    }

    /**
     * The footer is chosen only for the last position and only while more comments may exist;
     * without it, the last position is a plain comment row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }

        if (position == getItemCount() - 1 && hasMoreComments()) {
            return TYPE_FOOTER;
        }

        return TYPE_CONTENT;
    }

    /**
     * Comment rows are hidden instead of bound when the list is empty; this covers the single row
     * shown after the header when nothing is loaded.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindHeader(totalCount);
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder contentHolder = (CommentViewHolder) holder;
            if (comments.size() > 0) {
                contentHolder.itemView.setVisibility(View.VISIBLE);
                contentHolder.bind(comments.get(position - 1), position - 1);
            } else {
                contentHolder.itemView.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.updateFooter();
        }
    }

    /**
     * Zero rows until both feed ids are bound, so the section stays empty before bindComments.
     */
    @Override
    public int getItemCount() {
        if (TextUtils.isEmpty(feedAuthorId) || TextUtils.isEmpty(feedId)) {
            return 0;
        }

        if (comments.size() == 0) {
            return TYPE_FOOTER;
        }

        // With comments loaded, the count is comments plus the header, plus one footer when more
        // exist; for example, 4 comments with more pending give 6 rows. With no comments the count
        // is 2: the header and one row that is the footer, or a hidden comment row.
        return comments.size() + (hasMoreComments() ? 2 : 1);
    }

    /**
     * 当前item 是否显示，评论总数大于 已显示评论+回复
     */
    private boolean hasMoreComments() {
        // Counts each non-null comment as 1 plus its reply count. For example, 3 comments with 1,
        // 2 and 0 replies give 6, which is below a total of 10, so the footer stays. A total of 0
        // also counts as more unless noMoreComments is set.
        int loadedCount = 0;
        for (FeedOneCommentBean comment : comments) {
            if (comment != null) {
                loadedCount += 1;
                loadedCount += comment.subCommentNum;
            }
        }
        return (((totalCount == 0) || (loadedCount < totalCount)) && (!noMoreComments));
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setSortListener(CommentSortListener listener) {
        this.sortListener = listener;
    }

    /**
     * -1 is the value RecyclerView gives for an unplaced holder, so it is ignored here.
     */
    private void scrollToPosition(int position) {
        if (position == -1) {
            return;
        }
        // A cast to VirtualLayoutManager is needed because the host list is laid out by vlayout.
        VirtualLayoutManager layoutManager = (VirtualLayoutManager)recyclerView.getContentView().getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Leaves 40dp plus the status bar height above the target item after the scroll.
        int top = AppUtil.DensityUtil.dip2px(recyclerView.getContext(), 40) + WDBStatusBarUtils.getStatusBarHeight(recyclerView.getContext());
        layoutManager.scrollToPositionWithOffset(position, top);
    }

    /**
     * Finds the global position of this adapter's first row in the combined vlayout list and
     * scrolls it near the top.
     */
    public void scrollToComments() {
        VirtualLayoutManager layoutManager = (VirtualLayoutManager)recyclerView.getContentView().getLayoutManager();

        // Sums the item counts of every helper before the first CommentLayoutHelper; the result is
        // the global index of this adapter's header.
        int position = 0;
        for (LayoutHelper layoutHelper : layoutManager.getLayoutHelpers()) {
            if (layoutHelper instanceof CommentAdapter.CommentLayoutHelper) {
                break;
            } else {
                position += layoutHelper.getItemCount();
            }
        }

        // A sum of 0 means nothing comes before the comments, so no scroll is made.
        if (position > 0) {
            scrollToPosition(position);
        }
    }

    /**
     * Opens the shared input dialog for a top-level comment, preloaded with the draft stored under
     * feedId.
     */
    public void showCommentInput() {
            CommentDialogHelper.getInstance().showInputDialog(FollowUtil.getActivity(recyclerView), new CommentDialogHelper.CommentInputCallback() {
                @Override
                public void onSubmit(String content) {
                    // Blank input sends nothing.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    AddFeedCommentRequest request =
                            new AddFeedCommentRequest();
                    request.content = content;
                    request.feedAuthorId = feedAuthorId;
                    try {
                        // A feedId that is not numeric is only logged, and the request is sent
                        // with feedId left unset.
                        request.feedId = Long.parseLong(feedId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ThorRequestClient.getInstance().addComment(request, new ThorCallback() {

                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object data) {
                            handleAddComment(thorStatus, (AddFeedCommentBean) data);
                        }

                        public void handleAddComment(ThorStatus thorStatus,  AddFeedCommentBean result) {
                            // A missing result or a comment id of 0 counts as a failed send, and
                            // the dialog helper is told so.
                            if (result == null || result.commentId == 0) {
                                CommentDialogHelper.getInstance().onSendFailed();
                            } else {
                                CommentDialogHelper.getInstance().clearDraft(feedId);
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                                // Reloads comments with the current sort and passes the new
                                // comment's id along with it.
                                if (viewModel != null) {
                                    viewModel.refreshComments(viewModel.getSortType(), String.valueOf(result.commentId));
                                }
                                scrollToComments();
                            }
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            // Network errors go to the dialog helper, which gets the feedId to
                            // identify the draft.
                            CommentDialogHelper.getInstance().handleSendError(e, recyclerView.getContext(), feedId);
                        }

                    });
                }
            }, CommentDialogHelper.getInstance().getDraft(feedId), "说点什么吧，我都想听",
                    feedId);

    }

    /**
     * Sends the delete request; the list and the count change only once the server confirms.
     */
    private void deleteComment(final int index, long commentId, String authotId) {
        DelFeedCommentRequest request =
                new DelFeedCommentRequest();
        request.commentId = commentId;
        request.feedAuthorId = authotId;
        ThorRequestClient.getInstance().deleteComment(request, new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object data) {
                // Looked up by id, as the list may have shifted since the long-press menu was
                // built. The total drops by the comment and all its replies. For example, a total
                // of 10 minus a comment with 3 replies gives 6.
                int current = indexOfComment(commentId);
                // The comment may already be gone from the list, for example after a reload, and
                // then only the refresh and the broadcast run.
                if (current >= 0) {
                    removeCommentCount(comments.remove(current));
                }
                // A full refresh, since the row count and possibly the footer both change.
                notifyDataSetChanged();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                WDMessager.getInstance().post(COMMENT_UPDATE_ACTION, feedId);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }
        });

    }

    /**
     * Confirmation step before deleteComment; tapping outside the dialog also closes it.
     */
    private void showDeleteDialog(final Context context, final int position, final long commentId, final String authotId) {
        commonDialog = CommonDialog.newInstance()
                .isShowLeftButton(true)
                .isShowTitle(true)
                .setTitleText("提示")
                .setBodyText("确认要删除这条评论吗？")
                .setLeftButtonText("取消")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                })
                .setCommonButtonText("确认")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm tap is tracked before the delete request goes out.
                        WDUT.commitClickEvent("commentDele");
                        deleteComment(position, commentId, authotId);
                    }
                })
                .setCanQuitClickOut(true);
        commonDialog.showDialog(context);
    }

    /**
     * Takes one reply off the total when a sub adapter reports a removal.
     */
    private void decrementTotalCount() {
        totalCount--;
    }

    /**
     * Linear search that skips null entries; it returns the first match or -1.
     */
    private int indexOfComment(long commentId) {
        for (int i = 0; i < comments.size(); i++) {
            FeedOneCommentBean bean = comments.get(i);
            if (bean != null && bean.commentId == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null comment takes only 1 off the total; otherwise its reply count is also subtracted.
     */
    private void removeCommentCount(FeedOneCommentBean comment) {
        totalCount--;
        if (comment != null && comment.subCommentNum > 0) {
            totalCount -= comment.subCommentNum;
        }
    }

    // 所有评论已经被加载完，即评论全部被删除
    private boolean isAllLoaded() {
        return totalCount == 0 && getItemViewType(getItemCount() - 1) != TYPE_FOOTER;
    }

    /**
     * 首次使用绑定数据
     * @param comments 评论数据
     */
    public void bindComments(FeedCommentsBean comments, String feedAuthorId, String feedId) {
        // A null page marks the end but keeps the current list and ids, so what was shown stays
        // and only the footer goes away.
        if (comments == null) {
            noMoreComments = true;
            notifyDataSetChanged();
            return;
        }
        // Replaces the whole state, list, ids and total, with the first page.
        noMoreComments = false;
        this.comments.clear();
        this.feedAuthorId = feedAuthorId;
        this.feedId = feedId;
        this.totalCount = comments.totalNum;
        this.comments.addAll(comments.comments);
        // A full refresh is used because the number of rows may change.
        notifyDataSetChanged();
    }

    public void appendComments(FeedCommentsBean comments) {
        // An empty or missing page marks the end; totalCount is left as it is, so the footer goes
        // away through noMoreComments.
        if (comments == null || comments.comments == null || comments.comments.size() == 0) {
            //评论已经全部加载完毕
            noMoreComments = true;
        } else {
            this.comments.addAll(comments.comments);
        }
        // 可能有 hasMore 状态变化
        notifyDataSetChanged();
    }

    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        ((View)view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the parent so the hit rect is read after layout; grows the view's
                // bounds by the given pixels on each side.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // Sets one TouchDelegate on the parent, which replaces any delegate set there
                // before.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Empty linear helper used only as a type marker for scrollToComments.
     */
    private class CommentLayoutHelper extends LinearLayoutHelper {

    }

    /**
     * Binds one top-level comment: author, text, time, likes, the long-press menu and a nested
     * list of replies with an expand/collapse control.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private final WdImageView avatar;

        private final TextView nameView;

        private final TextView timeView;

        private final TextView contentView;

        private final RecyclerView subCommentRecycler;

        private final SubCommentAdapter subCommentAdapter;

        private final LinearLayout expandLayout;

        private final TextView expandText;

        private final ImageView expandIcon;

        private final TextView topLine;

        private final View likeLayout;

        private final TextView likeCountView;

        private final View mainLayout;

        /**
         * Local copy of the bean's favourNum, changed right away when the like button is tapped.
         */
        private long likeCount;

        /**
         * Local copy of currentUserFavour that decides whether the next tap likes or unlikes.
         */
        private boolean liked;

        /**
         * Bean currently bound; changes made here are written back into it, so they remain after
         * the row is rebound.
         */
        private FeedOneCommentBean comment;

        public FeedOneCommentBean getComment() {
            return comment;
        }

        // 判定 回复内容 是否是当前用户
        public boolean isAuthorSelf(FeedOneCommentBean.FeedCommentAuthInfo authorInfo) {
            // True only for a logged-in user whose non-empty id equals the given author's id.
            if (authorInfo == null || TextUtils.isEmpty(authorInfo.userId) || !authorInfo.userId.equals(WdLogin.getInstance().getUserId())) {
                return false;
            } else {
                return true;
            }
        }

        public boolean isPostAuthor() {
            // True when the logged-in user wrote the feed itself, which also allows sharing and
            // deleting other people's comments.
            if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(feedAuthorId)) {
                return true;
            }
            return false;
        }

        /**
         * Runs once per holder; the listeners set here use the current comment field, while bind()
         * resets the per-comment listeners.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (WdImageView) itemView.findViewById(R.id.iv_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            subCommentRecycler = (RecyclerView) itemView.findViewById(R.id.rv_sub_comment);
            // Each holder owns its own reply adapter, which gets the feed ids and the viewModel as
            // they are when the holder is created.
            subCommentAdapter = new SubCommentAdapter(feedAuthorId, feedId);
            subCommentAdapter.setParentHolder(this);
            subCommentAdapter.setViewModel(viewModel);
            subCommentRecycler.setAdapter(subCommentAdapter);
            subCommentRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            expandLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_expand);
            expandText = (TextView) itemView.findViewById(R.id.tv_content_expand);
            expandIcon = (ImageView) itemView.findViewById(R.id.img_content_expand);
            topLine = (TextView) itemView.findViewById(R.id.top_line);

            likeLayout = itemView.findViewById(R.id.comment_tweet_layout);
            likeCountView = (TextView) itemView.findViewById(R.id.praise_text);
            // Like taps need a login first; FollowUtil.checkLogin decides whether to continue.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeLayoutClick();
                }
            });

            mainLayout = itemView.findViewById(R.id.comment_main_layout);
        }

        private void onLikeLayoutClick() {
            if (FollowUtil.checkLogin(itemView.getContext(), null)) {
                toggleLike();
            }
        }

        //喜欢按钮 按下/抬起 的行为
        public void toggleLike() {
            // The UI and the bean change before the request returns; a failed request restores
            // them. In tracking, actionType is 1 for a like and 0 for an unlike.
            int actionType = 0;
            if (liked) {
                liked = false;
                likeCount--;
                //图标状态改变
                likeLayout.setSelected(false);
                //喜欢按钮结果提交
                sendUnlikeRequest();
                comment.currentUserFavour = false;
            } else {
                //点击了一次，就执行下面操作
                liked = true;
                actionType = 1;
                likeCount++;
                //图标状态改变
                likeLayout.setSelected(true);
                sendLikeRequest();
                comment.currentUserFavour = true;
            }
            // The bean is updated at once, so a rebind keeps the new state even before the server
            // answers.
            comment.favourNum = likeCount;

            String likeCountStr;
            // A count of zero or less is shown as empty text instead of "0".
            if (likeCount <= 0) {
                likeCountStr = "";
            } else {
                likeCountStr = String.format("%s", FollowUtil.formatCount(likeCount));
            }
            likeCountView.setText(likeCountStr);
            // NullMap is the map type used for the tracking parameters here.
            Map<String, Object> params = new NullMap<>(1);
            params.put("type", actionType);
            params.put("actionName", "go_thumbs-up");
            WDUT.trackClickEvent("commentary_commentary", params);
        }

        //喜欢按钮点赞的网络请求
        private void sendLikeRequest() {
            // The same fixed parameter set is sent for like and unlike; targetId and targetAuthor
            // identify the comment and its writer.
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            // Captures the bean now, so a later failure reverts the comment that was liked even if
            // this holder has since been rebound to another comment.
            final FeedOneCommentBean target = comment;

            ThorManager.getInstance().getService(FavourService.class).favour(
                    params, new ThorCallback<Boolean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, final Boolean result) {
                            // Success needs no action because the UI was already changed.
                            onLikeResult(thorStatus, result);
                        }

                        public void onLikeResult(ThorStatus thorStatus,  final Boolean result) {

                        }

                        @Override
                        public void onFailure(ThorException e) {
                            // On failure the captured bean goes back to not liked.
                            e.printStackTrace();
                            revertLike(target, false);
                        }
                    });
        }

        //喜欢按钮取消点赞的网络请求
        private void sendUnlikeRequest() {
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            final FeedOneCommentBean target = comment;
            ThorManager.getInstance().getService(FavourService.class).cancelFavour(
                    params, new ThorCallback<Boolean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, final Boolean result) {
                            onLikeResult(thorStatus, result);
                        }

                        public void onLikeResult(ThorStatus thorStatus,  final Boolean result) {

                        }

                        @Override
                        public void onFailure(ThorException e) {
                            e.printStackTrace();
                            revertLike(target, true);
                        }
                    });
        }

        /**
         * Undoes an optimistic toggle on the given bean. For example, an unliked comment with 4
         * likes goes to liked with 5 on a tap; a failed request calls this with false, which sets
         * it back to unliked with 4.
         */
        private void revertLike(FeedOneCommentBean target, boolean wasLiked) {
            // If the bean already has the state being restored, for example because the user
            // tapped again, nothing changes, which keeps the count from being adjusted twice.
            if (target.currentUserFavour == wasLiked) {
                return;
            }
            target.currentUserFavour = wasLiked;
            // Moves the count by one in the direction of the restored state.
            target.favourNum += wasLiked ? 1 : -1;
            // The views are updated only if this holder still shows the reverted bean.
            if (target == comment) {
                liked = wasLiked;
                likeCount = target.favourNum;
                likeLayout.setSelected(wasLiked);
                likeCountView.setText(likeCount <= 0 ? "" : FollowUtil.formatCount(likeCount));
            }
        }

        public void bind(final FeedOneCommentBean comment, final int position) {
            // A null comment or author hides the row, so it does not keep what the previous bind
            // left in its views.
            if (comment == null || comment.authorInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            // Saved so that like requests and the menu actions work on this bean.
            this.comment = comment;
            final FeedOneCommentBean.FeedCommentAuthInfo authorInfo = comment.authorInfo;
            //头像设置点击事件
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //头像点击事件 包括跳转到卖家主页的动作
                    String url = "buyerapp://app.example/seller_profile?userId=" + authorInfo.userId;
                    Nav.from(v.getContext()).toUri(url);
                    HashMap<String, String> utParams = new HashMap<>();
                    utParams.put("authorId", authorInfo.userId);
                    WDUT.commitClickEvent("commentPortrait", utParams);
                }
            });
            //显示头像
            if (!TextUtils.isEmpty(authorInfo.shopLogo)) {
                // The shop logo wins over the author logo.
                avatar.load(authorInfo.shopLogo);
            } else if (!TextUtils.isEmpty(authorInfo.authorLogo)) {
                avatar.load(authorInfo.authorLogo);
            } else {
                // With no logo, a default image is shown and avatar taps are turned off, which
                // also turns off the name's forwarded tap.
                avatar.showImgWithResId(R.drawable.wdb_follow_default_user_avatar);
                avatar.setOnClickListener(null);
            }
            //显示名字
            if (!TextUtils.isEmpty(authorInfo.authorName)) {
                nameView.setText(authorInfo.authorName);
                // A tap on the name forwards to the avatar, so both open the same profile.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        avatar.performClick();
                    }
                });
            } else {
                nameView.setText("");
                nameView.setOnClickListener(null);
            }

            // A long press opens the operation menu for this comment.
            mainLayout.setLongClickable(true);
            mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Keeps the row pressed for 3 seconds as feedback.
                    pressView(mainLayout);

                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    // The menu opens 500ms after the press.
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonOperationDialog dialog = new CommonOperationDialog(comment.commentMsg);
                            dialog.addAction(new CopyAction(comment.commentMsg));
                            // A report entry appears only when the remote config flag
                            // "showCommentJubao" reads "true"; the default is "false".
                            boolean needJubao = Boolean.parseBoolean(ConfigUtil.getConfig("jubao_new", "showCommentJubao", "false"));
                            if (needJubao) {
                                dialog.addAction(new ReportAction(comment));
                            }
                            // Share and delete are offered to the comment's writer and to the
                            // feed's author.
                            if (isAuthorSelf(authorInfo) || isPostAuthor()) {
                                dialog.addAction(new ShareAction(comment));
                                dialog.addAction(new DeleteAction(position, comment));
                            }
                            dialog.show(FollowUtil.getActivity(itemView));
                        }
                    }, 500);
                    // Returning true uses up the long press, so no click fires after it.
                    return true;
                }
            });

            //显示创建时间
            timeView.setText(FollowUtil.formatTime(System.currentTimeMillis(), comment.createTime));
            //显示评论内容
            contentView.setText(comment.commentMsg);
            // In debug builds, comments from alternate accounts get a different text color; every
            // other case gets the normal color.
            if (comment.authorInfo.altAccount && BPluginDebugUtil.isDebug()) {
                contentView.setTextColor(Color.parseColor("#FF3C90F6"));
            } else {
                contentView.setTextColor(Color.parseColor("#FF373C43"));
            }
            //绑定回复的内容
            subCommentAdapter.setComments(comment, comment.subCommentList);
            // 回复数减少时，更新评论总数与头部

            subCommentAdapter.setCountChangeListener(new SubCommentAdapter.CountChangeListener() {
                // Called by the reply adapter each time a reply is removed.
                @Override
                public void onCountChanged() {
                    // Each call takes one reply off the feed total and redraws the header; the
                    // expand control is hidden once no replies remain.
                    decrementTotalCount();
                    refreshHeader();
                    if (comment.subCommentNum == 0) {
                        expandLayout.setVisibility(View.GONE);
                    }
                }
            });
            // 刚载入第一页的回复时 subCommentShowNum 需要与 列表数量 一致
            if (comment.subCommentPage == 1) {
                // When only the first reply page is loaded, the shown count is set to that page's
                // size.
                comment.subCommentShowNum = comment.subCommentList.size();
            }
            //更新回复的”展开/收起“的按钮状态
            updateExpandState(comment.subCommentNum, comment.subCommentShowNum);
            //评论的”展开/收起回复评论“事件
            expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracks "commentMore" or "retract" depending on the label shown at the time
                    // of the tap.
                    if (expandLayout.getVisibility() == View.VISIBLE) {
                        if (expandText.getText().toString().contains("展开")) {
                            WDUT.commitClickEvent("commentMore");
                        } else if (expandText.getText().toString().contains("收起")) {
                            WDUT.commitClickEvent("retract");
                        }
                    }
                    // 有下一页并且显示一页即可
                    if (subCommentAdapter.getLoadedCount() != comment.subCommentNum) {
                        // Three cases follow. If not all replies are loaded, the next page is
                        // fetched. If all are loaded but some are hidden, all are shown. Otherwise
                        // the list collapses to 0. For example, with 12 replies and 5 loaded, a
                        // tap fetches 5 more and the label becomes "展开2条回复". At 12 it reads "收起".
                        // A tap collapses it to "展开12条回复", and the next tap shows all 12 again.
                        try {
                            loadSubComments(comment, comment.subCommentPage, subCommentAdapter);
                            // The page counter moves forward as soon as the request is sent, not
                            // when the response comes back.
                            comment.subCommentPage++;
                        } catch (Exception ignored) {
                        }
                    } else if (subCommentAdapter.getLoadedCount() != comment.subCommentShowNum) {
                        // All replies are loaded, so showing all of them needs no new request.
                        comment.subCommentShowNum = subCommentAdapter.getLoadedCount();
                        subCommentAdapter.notifyDataSetChanged();
                        updateExpandState(comment.subCommentNum, comment.subCommentShowNum);
                    } else {
                        // Collapsing only sets the shown count to 0; the loaded replies stay in
                        // the adapter.
                        comment.subCommentShowNum = 0;
                        subCommentAdapter.notifyDataSetChanged();
                        updateExpandState(comment.subCommentNum, comment.subCommentShowNum);
                    }
                }
            });
            //扩大小箭头控制区域
            expandTouchArea(expandLayout, itemSpacing, itemSpacing, itemSpacing, itemSpacing);


            // The divider is hidden for the last comment.
            if (position == comments.size() - 1) {
                topLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }
            //评论内容item的点击事件
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying to your own comment is blocked with a toast.
                    if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(comment.authorInfo.userId)) {
                        ToastManager.appDefaultToast(v.getContext(), "自己不能回复自己哦~");
                        return;
                    }
                    WDUT.trackClickEvent("firstComment");
                    // The reply draft is stored under the comment id, so each comment keeps its
                    // own draft apart from the feed-level one.
                    CommentDialogHelper.getInstance().showInputDialog(FollowUtil.getActivity(v), new CommentDialogHelper.CommentInputCallback() {
                        @Override
                        public void onSubmit(String content) {
                            if (TextUtils.isEmpty(content)) {
                                return;
                            }
                            replyToComment(comment, content);
                        }
                    }, CommentDialogHelper.getInstance().getDraft(comment.getCommentId()), "回复 " + (comment.authorInfo == null ? "" : comment.authorInfo.authorName), comment.getCommentId());
                }
            });

            // The like state is restored from the bean on every bind, so a reused holder does not
            // keep the last comment's state.
            if (comment.currentUserFavour) {
                liked = true;
                likeLayout.setSelected(true);
            } else {
                liked = false;
                likeLayout.setSelected(false);
            }

            // Resets the local count the next toggle starts from.
            likeCount = comment.favourNum;
            String likeString = comment.favourNum == 0 ? "" : FollowUtil.formatCount(comment.favourNum);
            likeCountView.setText(likeString);

            // The comment whose id matches the viewModel's highlightCommentId gets a temporary
            // background.
            if (viewModel != null && !TextUtils.isEmpty(viewModel.highlightCommentId) && viewModel.highlightCommentId.equals(String.valueOf(comment.commentId))) {
                highlightBackground(mainLayout);
            }
        }

        // 长按时保持按下态 3 秒
        private void pressView(final View view) {
            view.setPressed(true);
            // After 3 seconds the pressed state is removed.
            view.postDelayed(() -> unpressView(view), 3000);
        }

        private static void unpressView(final View view) {
            view.setPressed(false);
        }

        private void highlightBackground(final View view) {
            // The tint lasts 3 seconds, after which the row's normal selector background is
            // restored.
            view.setBackgroundColor(Color.parseColor("#FFFCF5EC"));
            view.postDelayed(() -> resetBackground(view), 3000);
        }

        private static void resetBackground(final View view) {
            // Restores the row's normal selector background.
            view.setBackgroundResource(R.drawable.wdb_follow_selector_f6f6f6);
        }

        // 对一级评论回复
        private void replyToComment(final FeedOneCommentBean comment,  String content) {
            // Sends a reply to this comment; parentId makes it a reply instead of a top-level
            // comment.
            AddFeedCommentRequest request =
                    new AddFeedCommentRequest();
            request.content = content;
            request.feedId = Long.valueOf(feedId);
            request.feedAuthorId = feedAuthorId;
            // The parent is the top-level comment, so replies stay one level deep.
            request.parentId = comment.commentId;
            ThorRequestClient.getInstance().addComment(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object data) {
                    handleReplyResult(thorStatus, (AddFeedCommentBean) data);
                }

                public void handleReplyResult(ThorStatus thorStatus,  AddFeedCommentBean result) {
                    // A missing result or a comment id of 0 counts as a failed send.
                    if (result == null || result.commentId == 0) {
                        CommentDialogHelper.getInstance().onSendFailed();
                    } else {
                        // Counts are updated and the replies reloaded before the draft is cleared
                        // and the row is scrolled into view.
                        onReplySuccess(comment);
                        CommentDialogHelper.getInstance().clearDraft(comment.getCommentId());
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                        scrollToSelf();
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    CommentDialogHelper.getInstance().handleSendError(e, itemView.getContext(), comment.getCommentId());
                }
            });
        }

        // 将当前页面展示在第一位
        public void scrollToSelf() {
            // Scrolls to this holder's current adapter position, with the same offset as
            // scrollToPosition.
            scrollToPosition(getAdapterPosition());
        }


        public void onReplySuccess(FeedOneCommentBean comment) {
            // A reply raises both the feed total and this comment's reply count by one, then the
            // first page of replies is fetched again.
            totalCount++;
            comment.subCommentNum++;
            // Reloading page 1 replaces the reply list, so the new reply shows up in server order.
            loadSubComments(comment, 1, subCommentAdapter);
            refreshHeader();
            WDMessager.getInstance().post(COMMENT_UPDATE_ACTION, feedId);
        }

        private void refreshHeader() {
            // Position 0 of this adapter is always the header.
            notifyItemChanged(0);
        }

        private void refreshFooter() {
            if (hasMoreComments()) {
                notifyItemChanged(getItemCount() - 1);
            }
        }

        /**
         * Fetches one page of replies for the comment; page 1 replaces the adapter's list and any
         * other page is appended.
         */
        private void loadSubComments(final FeedOneCommentBean comment, final int page, final SubCommentAdapter adapter) {
            SubCommentsRequest request = new SubCommentsRequest();
            request.commentId = comment.commentId;
            request.feedAuthorId = feedAuthorId;
            request.setPage(page);
            request.setLimit(SUB_COMMENT_LIMIT);

            ThorRequestClient.getInstance().getSubComments(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object data) {
                    handleSubComments(thorStatus, (FeedCommentsBean) data);
                }

                public void handleSubComments(ThorStatus thorStatus,  FeedCommentsBean result) {
                    // An empty page means the server has no more; the loaded count becomes the
                    // reply count, so the control shows "收起" or is hidden.
                    if (result == null || result.comments == null || result.comments.size() == 0) {
                        comment.subCommentNum = adapter.getLoadedCount();
                        updateExpandState(comment.subCommentNum, comment.subCommentShowNum);
                        return;
                    }
                    // Page 1 replaces the list, which onReplySuccess uses to refresh; later pages
                    // extend it.
                    if (page == 1) {
                        adapter.setComments(comment, result.comments);
                    } else {
                        adapter.appendComments(comment, result.comments);
                    }
                    // After a successful page every loaded reply is shown.
                    comment.subCommentShowNum = adapter.getLoadedCount();
                    updateExpandState(comment.subCommentNum, comment.subCommentShowNum);
                }

                @Override
                public void onFailure(ThorException e) {
                    // On failure the current state is drawn again, so the control stays as it was.
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                    updateExpandState(comment.subCommentNum, comment.subCommentShowNum);
                }
            });
        }

        /**
         * Draws the expand control from the reply total and the number shown: hidden with no
         * replies, "收起" when all are shown, otherwise "展开N条回复". For example, 12 total with 5 shown
         * reads "展开7条回复".
         */
        private void updateExpandState(int totalNum, int showNum) {
            if (totalNum == 0) {
                expandLayout.setVisibility(View.GONE);
            } else {
                // The number of hidden replies, which goes into the label.
                int leftNum = totalNum - showNum;
                if (leftNum == 0) {
                    expandLayout.setVisibility(View.VISIBLE);
                    expandText.setText("收起");
                    expandIcon.setImageResource(R.drawable.wdb_follow_comment_up_arrow);
                } else {
                    expandLayout.setVisibility(View.VISIBLE);
                    expandText.setText("展开" + leftNum + "条回复");
                    expandIcon.setImageResource(R.drawable.wdb_follow_comment_down_arrow);
                }
            }
        }
    }

    /**
     * Last row: a load-more area while comments remain, otherwise an empty-state text.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public View layoutToReply;

        public TextView emptyView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            layoutToReply = itemView.findViewById(R.id.layout_to_reply);
            emptyView = (TextView) itemView.findViewById(R.id.tv_no_data);
        }

        public void updateFooter() {
            // A positive total shows the load-more area; a total of 0 shows the empty text.
            if (totalCount > 0) {
                layoutToReply.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                layoutToReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.trackClickEvent("commentOpenMore");
                        if (loadMoreListener != null) {
                            loadMoreListener.loadMoreComment();
                        }
                    }
                });
            } else {
                // No comments exist, so the empty-state text replaces the load-more area.
                layoutToReply.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Header row: count, reply entry and the two sort buttons.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView commentCountView;

        private final TextView replyView;

        private final TextView likeSortView;

        private final TextView timeSortView;

        private final CommentSortListener sortListener;

        /**
         * The listener is passed in when the holder is created, so it must be set before the
         * header is first built.
         */
        public HeaderViewHolder(View itemView, CommentSortListener sortListener) {
            super(itemView);
            commentCountView = itemView.findViewById(R.id.tv_comment_num);
            replyView = itemView.findViewById(R.id.tv_to_reply);

            likeSortView = itemView.findViewById(R.id.comment_by_like);
            likeSortView.setOnClickListener(this);
            timeSortView = itemView.findViewById(R.id.comment_by_time);
            timeSortView.setOnClickListener(this);
            this.sortListener = sortListener;
        }

        public void bindHeader(long commentCount) {
            // The "exposure" tag makes the exposure event fire only once per header view; it sends
            // "comment" as 1 when comments exist and 0 otherwise.
            if (itemView.getTag() == null || !"exposure".equals(itemView.getTag())) {
                HashMap<String, String> pageMap = new NullMap<>();
                if (commentCount  <= 0) {
                    pageMap.put("comment", "0");
                } else {
                    pageMap.put("comment", "1");
                }
                UTUtil.commitItemExposure(2201, pageMap);
                itemView.setTag("exposure");
            }

            // With no comments the count is blank and the sort row is hidden; otherwise the count
            // is shown in parentheses, for example "(12)".
            if (commentCount <= 0) {
                commentCountView.setText("");
                itemView.findViewById(R.id.comment_sort_layout).setVisibility(View.GONE);
            } else {
                commentCountView.setText(String.format("(%s)", FollowUtil.formatCount(commentCount)));
                itemView.findViewById(R.id.comment_sort_layout).setVisibility(View.VISIBLE);
            }
            // The reply entry first scrolls the section into view, then opens the top-level input.
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("comment");
                    scrollToComments();
                    showCommentInput();
                }
            });

            // 0 marks sort by likes and 1 sort by time; any other value leaves the colors as they
            // are.
            int sortType = viewModel.getSortType();
            if (sortType == 0) {
                likeSortView.setTextColor(Color.parseColor("#F2263F"));
                timeSortView.setTextColor(Color.parseColor("#666666"));
            } else if (sortType == 1) {
                likeSortView.setTextColor(Color.parseColor("#666666"));
                timeSortView.setTextColor(Color.parseColor("#F2263F"));
            }
        }

        @Override
        public void onClick(View v) {
            // The buttons are recolored right away, before the new sort order loads.
            int id = v.getId();
            if (id == R.id.comment_by_like) {
                notifySort(0);
                likeSortView.setTextColor(Color.parseColor("#F2263F"));
                timeSortView.setTextColor(Color.parseColor("#666666"));
            } else if (id == R.id.comment_by_time) {
                notifySort(1);
                likeSortView.setTextColor(Color.parseColor("#666666"));
                timeSortView.setTextColor(Color.parseColor("#F2263F"));
            }
        }

        private void notifySort(int type) {
            if (sortListener != null) {
                sortListener.commentSort(type);
                // Tracking is sent only when a listener is present.
                Map<String, Object> params = new NullMap<>(1);
                // 1.最新 2.热门
                params.put("type", type == 0 ? 2 : 1);
                WDUT.trackClickEvent("comment_ranking", params);
            }
        }
    }

    /**
     * Menu entry that copies the comment text to the clipboard.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.OperationAction {

        private final String text;

        public CopyAction(String s) {
            text = s;
        }

        @Override
        public void perform(View view) {
            copyText(view.getContext(), text);
        }

        public void copyText(Context context, String content) {
            // Empty text is reported as a failed copy instead of being copied.
            if (TextUtils.isEmpty(content)) {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
                return;
            }

            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText(null, content);
                // The clip is set through BuyerProxy instead of directly on the ClipboardManager.
                BuyerProxy.setPrimaryClip(cm, clipData);
                ToastManager.appDefaultToast(context, "复制成功");

            } else {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
            }
        }
    }

    /**
     * Menu entry that opens the delete confirmation; the position is the one saved when the row
     * was bound.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.OperationAction {

        private final int position;

        private final FeedOneCommentBean comment;

        public DeleteAction(int position, FeedOneCommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void perform(View view) {
            // Errors from the activity lookup or the dialog are only logged.
            try {
                showDeleteDialog(FollowUtil.getActivity(view), position, comment.commentId, feedAuthorId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Menu entry that shares the comment's shareUrl through the host activity.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "分享")
    private class ShareAction implements CommonOperationDialog.OperationAction {
        private final FeedOneCommentBean comment;

        public ShareAction(FeedOneCommentBean comment) {
            this.comment = comment;
        }

        @Override
        public void perform(View view) {
            // Sharing works only inside DynamicDetailActivity and only with a non-empty URL;
            // otherwise the tap does nothing.
            if (view.getContext() instanceof DynamicDetailActivity) {
                String url = comment.shareUrl;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ((DynamicDetailActivity) view.getContext()).share(url);
                Map<String, Object> params = new NullMap<>(1);
                // shareType is "1" when the current user wrote the feed and "2" otherwise.
                params.put("shareType", isSelfAuthor() ? "1" : "2");
                WDUT.trackClickEvent("comment_sharing", params);
            }
        }

        public boolean isSelfAuthor() {
            return WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(feedAuthorId) ? true : false;
        }
    }

    /**
     * Menu entry that opens the report page for this comment.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "举报")
    private class ReportAction implements CommonOperationDialog.OperationAction {

        private final FeedOneCommentBean comment;

        public ReportAction(FeedOneCommentBean comment) {
            this.comment = comment;
        }

        @Override
        public void perform(View view) {
            openReportPage(view.getContext());
        }

        private void openReportPage(Context context) {
            WDUT.trackClickEvent("report");
            // The remote config URL is used first; if it is empty, REPORT_URL is used instead.
            String url = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", REPORT_URL);
            if (TextUtils.isEmpty(url)) {
                url = REPORT_URL;
            }
            // commentId and commentUserId are appended with "&", so the base URL must already have
            // a query part.
            String newUrl = url + "&"
                    + String.format("commentId=%s", comment.getCommentId())
                    + "&"
                    + String.format("commentUserId=%s", comment.authorInfo.userId);
            Nav.from(context).toUri(newUrl);
        }
    }


    /**
     * Current total, including replies, after every local change made since the last bind.
     */
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Host callback that fetches the next comment page, which it then passes to appendComments.
     */
    public interface LoadMoreListener {

        void loadMoreComment();
    }

    /**
     * Host callback for a sort change, usually followed by a reload and bindComments.
     */
    public interface CommentSortListener {

        // type: 0 表示点赞数， 1表示时间
        void commentSort(int type);
    }
}
