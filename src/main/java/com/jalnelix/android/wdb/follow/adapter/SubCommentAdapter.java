/*
 * Displays the replies under one parent comment in a RecyclerView, one SubCommentViewHolder row
 * per reply with avatar, name, relative time, reply text and a like toggle. setComments stores the
 * parent bean and a reply list, and appendSubComments extends that list. The parent's
 * subCommentShowNum sets how many rows appear. A long press opens an operation dialog whose Copy,
 * Report and Delete actions lead back into the adapter, and a delete that succeeds changes both
 * parent counters and tells the CountChangeListener. Likes change the row and bean at once and are
 * rolled back if the favour request fails, while replies need the parent holder set through
 * setParentHolder.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;
import com.jalnelix.android.wdb.follow.util.CommentDialogHelper;
import com.jalnelix.android.wdb.follow.util.FollowUtil;
import com.jalnelix.android.wdb.follow.view.CommonOperationDialog;
import com.jalnelix.android.wdb.follow.viewModel.DyncDetailViewModel;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api.FavourService;
import melrelor.api.ThorRequestClient;

public class SubCommentAdapter extends RecyclerView.Adapter {

    /**
     * The only view type: getItemViewType always returns it, and onCreateViewHolder builds the
     * same holder whatever viewType it gets.
     */
    public static final int TYPE_ITEM = 1;
    /**
     * Fallback report page, used when the remote config gives no URL or an empty one.
     */
    private static final String REPORT_URL = "https://h5.mall.example/m/report-center/index.html#/?businessId=11";

    /**
     * Sent with delete and reply requests to identify the feed's author.
     */
    private final String feedAuthorId;
    /**
     * Sent with replies, where Long.valueOf parses it and throws NumberFormatException if it is
     * not numeric, and posted with the update message after a delete.
     */
    private final String feedId;
    /**
     * Null until setComments or appendSubComments runs, and while it is null getItemCount returns
     * 0.
     */
    private FeedOneCommentBean parentComment;
    /**
     * Holder of the parent comment's row; replyToComment does nothing without it, because the
     * reply's parentId comes from its comment.
     */
    private CommentAdapter.CommentViewHolder parentHolder;
    /**
     * After setComments this field holds the caller's own list, the same instance also stored in
     * parentComment.subCommentList, so later appends and removals change that bean's list too.
     */
    private List<FeedOneCommentBean> subComments = new ArrayList<>();
    private CountChangeListener countListener;
    /**
     * Kept in a field so the cancel button's listener can dismiss the dialog that was built; each
     * showDeleteDialog call replaces it.
     */
    private CommonDialog deleteDialog;
    private final int itemSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9f);

    public SubCommentAdapter(String feedAuthorId, String feedId) {
        this.feedAuthorId = feedAuthorId;
        this.feedId = feedId;
    }

    public void setParentHolder(CommentAdapter.CommentViewHolder parentHolder) {
        this.parentHolder = parentHolder;
    }

    /**
     * Runs inside a post to the parent, so the hit rect is read after layout has placed the view.
     * Each side grows by its pixel amount: a hit rect of (10,10,50,50) with 5 on every side
     * becomes (5,5,55,55). The delegate replaces any earlier one on the parent. The view must
     * already have a parent that is a View, or the cast in the first line throws.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.setEnabled(true);
                view.getHitRect(rect);
                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                TouchDelegate delegate = new TouchDelegate(rect, view);
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(delegate);
                }
            }
        });
    }

    /**
     * Optional; when set, bind highlights the row whose commentId matches the view model's
     * highlightCommentId.
     */
    private DyncDetailViewModel viewModel;

    public void setViewModel(DyncDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    public SubCommentViewHolder createSubCommentHolder(@NonNull ViewGroup parent, int item) {
        return new SubCommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wdb_follow_feed_sub_comment_content, parent, false));
    }

    /**
     * Indexes subComments directly, so a position at or past the list's size throws
     * IndexOutOfBoundsException.
     */
    public void bindSubCommentHolder(@NonNull SubCommentViewHolder holder, int position) {
        holder.bind(subComments.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createSubCommentHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindSubCommentHolder((SubCommentViewHolder) viewHolder, i);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * The row count is the parent's subCommentShowNum, not the list size. Callers must keep that
     * number no larger than getDataSize, or binding the last rows indexes past the list.
     */
    @Override
    public int getItemCount() {
        if (parentComment == null) return 0;
        return parentComment.subCommentShowNum;
    }

    /**
     * Number of replies loaded, which can be more than the rows shown by getItemCount.
     */
    public int getDataSize() {
        if (subComments == null) {
            return 0;
        }
        return subComments.size();
    }

    /**
     * True only when the author's id is non-empty and equals the logged-in user's id; a null info
     * or an empty id gives false.
     */
    public boolean isAuthorSelf(FeedOneCommentBean.FeedCommentAuthInfo commentAuthInfo) {
        return commentAuthInfo != null && !TextUtils.isEmpty(commentAuthInfo.userId)
                && commentAuthInfo.userId.equals(WdLogin.getInstance().getUserId());
    }


    /**
     * 删除回复
     */
    private void deleteSubComment(final int position, final FeedOneCommentBean comment) {
        // Sends the delete request with the reply's id and the feed author's id. On failure the
        // toast shows the server's description. Exceptions thrown while building or sending the
        // request are swallowed.
        try {
            DelFeedCommentRequest delFeedCommentRequest = new DelFeedCommentRequest();
            delFeedCommentRequest.commentId = comment.commentId;
            delFeedCommentRequest.feedAuthorId = feedAuthorId;
            ThorRequestClient.getInstance().sendRequest(delFeedCommentRequest, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object delFeedCommentBean) {
                    // Removes the reply itself, as the list may have shifted since the row was
                    // bound, then updates the counters, redraws and notifies other screens.
                    if (subComments.remove(comment)) {
                        // remove matches with equals, so if the reply is no longer in the list the
                        // counters stay as they are and only the redraw happens.
                        decrementCounts();
                    }
                    notifyDataSetChanged();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                    // 删除成功后发布更新通知
                    WDMessager.getInstance().post("dynamic_comment_update", feedId);
                }

                @Override
                public void onFailure(ThorException thorException) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getDescription());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Lowers both counters by one, e.g. 3 shown of 8 becomes 2 shown of 7, then lets the listener
     * refresh the count its owner displays. parentComment must not be null here.
     */
    private void decrementCounts() {
        parentComment.subCommentShowNum = parentComment.subCommentShowNum - 1;
        parentComment.subCommentNum = parentComment.subCommentNum - 1;

        if (countListener != null) {
            countListener.onCountChanged();
        }
    }

    /**
     * Throws NullPointerException for a null parentComment, because the list is written into that
     * bean before the redraw.
     */
    public void setComments(FeedOneCommentBean parentComment, List<FeedOneCommentBean> subComments) {
        this.parentComment = parentComment;
        this.subComments = subComments;
        parentComment.subCommentList = subComments;
        notifyDataSetChanged();
    }

    public void appendSubComments(FeedOneCommentBean parentComment, List<FeedOneCommentBean> subComments) {
        this.parentComment = parentComment;
        // When exactly three items are already shown and the incoming list is longer, its first
        // three are skipped as the ones already present. For example, with 3 shown and 10
        // incoming, items 3 to 9 are added, for 10 in total. Otherwise, only the incoming items
        // not already shown (for example after a delete) are appended.
        if (this.subComments.size() == 3 && subComments.size() > 3) {
            this.subComments.addAll(subComments.subList(3, subComments.size()));
        } else {
            // A null incoming item never matches an existing entry, so it is always added. Each
            // item is checked against the whole list, so the cost grows with the product of the
            // two sizes.
            for (FeedOneCommentBean item : subComments) {
                boolean shown = false;
                for (FeedOneCommentBean old : this.subComments) {
                    if (item != null && old != null && old.commentId == item.commentId) {
                        shown = true;
                        break;
                    }
                }
                if (!shown) {
                    this.subComments.add(item);
                }
            }
        }
        // Appending does not change subCommentShowNum, so the new replies appear only once the
        // caller raises that count.
        notifyDataSetChanged();
    }

    /**
     * Holds one reply row. liked and likeCount copy the bound bean so a toggle can update the row
     * without waiting for the server.
     */
    class SubCommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView timeView;
        private final TextView contentView;
        private final WdImageView avatar;
        private final View likeLayout;
        private final TextView likeCountView;
        /**
         * Whether the current user likes the bound reply, set from the bean in bind and flipped by
         * toggleLike or revertLike.
         */
        private boolean liked;
        private long likeCount;
        /**
         * The reply bound last; the listeners set in the constructor read this field when clicked,
         * so they follow each rebinding.
         */
        private FeedOneCommentBean comment;

        public SubCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            likeLayout = itemView.findViewById(R.id.comment_tweet_layout);
            likeCountView = itemView.findViewById(R.id.praise_text);

            // Set once per holder rather than in bind; it acts on whatever comment is bound when
            // the click happens.
            likeLayout.setOnClickListener(v -> onLikeLayoutClick());
        }

        private void onLikeLayoutClick() {
            // A user who is not logged in gets no toggle, and FollowUtil.checkLogin handles what
            // is shown in that case.
            if (!FollowUtil.checkLogin(itemView.getContext(), null)) {
                return;
            }

            toggleLike();
        }

        public void toggleLike() {
            // Tracking value: stays 0 for an unlike and becomes 1 for a like.
            int type = 0;

            // The like state, the count and the bean are changed at once, before the request
            // finishes. A failed request restores them.
            if (liked) {
                liked = false;
                --likeCount;
                likeLayout.setSelected(false);

                sendUnlikeRequest();
                comment.currentUserFavour = false;
            } else {
                type = 1;
                liked = true;
                ++likeCount;
                likeLayout.setSelected(true);

                sendLikeRequest();
                comment.currentUserFavour = true;
            }

            // Example: a liked reply with 5 likes becomes unliked with favourNum 4 before the
            // request finishes.
            comment.favourNum = likeCount;

            String count = "";
            // A count of zero or less shows an empty label instead of a number.
            if (likeCount > 0L) {
                count = String.format("%s", FollowUtil.formatCount(likeCount));
            }
            likeCountView.setText(count);

            Map<String, Object> params = new NullMap(1);
            params.put("type", type);
            WDUT.trackClickEvent("commentary_commentary", params);
        }

        /**
         * Builds the favour request for this reply, with its id and its author's id. The author
         * info must be non-null, which bind guarantees for the comment it keeps.
         */
        private void sendLikeRequest() {
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            // Captured because the holder may be rebound to another reply before the callback
            // runs; a rollback must reach the reply that was liked.
            final FeedOneCommentBean target = comment;

            ThorManager.getInstance().getService(FavourService.class)
                    .favour(params, new ThorCallback<Boolean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                            handleResult(thorStatus, aBoolean);
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            e.printStackTrace();
                            // false is the state before the like, which the rollback restores.
                            revertLike(target, false);
                        }

                        public void handleResult(ThorStatus thorStatus, Boolean aBoolean) {

                        }
                    });
        }

        /**
         * Same fields as the like request, sent to cancelFavour instead.
         */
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

            ThorManager.getInstance().getService(FavourService.class)
                    .cancelFavour(params, new ThorCallback<Boolean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                            handleResult(thorStatus, aBoolean);
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            e.printStackTrace();
                            // true is the state before the unlike, which the rollback restores.
                            revertLike(target, true);
                        }

                        public void handleResult(ThorStatus thorStatus, Boolean aBoolean) {

                        }
                    });
        }

        /**
         * Restores wasLiked on the bean and moves its count back by one. Nothing changes if the
         * bean already shows that state, for example after the user toggled back. Example:
         * wasLiked false, bean liked with 6 becomes unliked with 5. The views change only while
         * this holder still shows the same bean.
         */
        private void revertLike(FeedOneCommentBean target, boolean wasLiked) {
            if (target.currentUserFavour == wasLiked) {
                return;
            }
            target.currentUserFavour = wasLiked;
            target.favourNum += wasLiked ? 1 : -1;
            if (target == comment) {
                liked = wasLiked;
                likeCount = target.favourNum;
                likeLayout.setSelected(wasLiked);
                likeCountView.setText(likeCount <= 0 ? "" : FollowUtil.formatCount(likeCount));
            }
        }

        public void bind(FeedOneCommentBean comment, int position) {
            // A null comment or author hides the row, so it does not keep the previous views.
            if (comment == null || comment.authorInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            this.comment = comment;
            final FeedOneCommentBean.FeedCommentAuthInfo authorInfo = comment.authorInfo;
            final FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo = comment.replyUserInfo;
            // Opens the author's seller profile through Nav and records the click with the author
            // id.
            avatar.setOnClickListener(v -> {
                HashMap<String, String> commitMap = new HashMap<>();
                commitMap.put("authorId", String.valueOf(authorInfo.userId));
                WDUT.commitClickEvent("commentPortrait", commitMap);
                Nav.from(v.getContext()).toUri("buyerapp://buyer/seller_profile?userId=" + authorInfo.userId);
            });
            // Prefers shopLogo, then authorLogo. With neither, the default avatar is shown and its
            // click listener is cleared.
            if (!TextUtils.isEmpty(authorInfo.shopLogo)) {
                avatar.load(authorInfo.shopLogo);
            } else if (!TextUtils.isEmpty(authorInfo.authorLogo)) {
                avatar.load(authorInfo.authorLogo);
            } else {
                avatar.showImgWithResId(R.drawable.wdb_follow_default_user_avatar);
                avatar.setOnClickListener(null);
            }
            if (!TextUtils.isEmpty(authorInfo.authorName)) {
                nameView.setText(authorInfo.authorName);
                // Reuses the avatar's listener, so the name does nothing when the avatar listener
                // was cleared above.
                nameView.setOnClickListener(v -> avatar.performClick());
            } else {
                nameView.setText("");
                nameView.setOnClickListener(null);
            }
            // A long press keeps the row pressed for three seconds and gives haptic feedback even
            // when the system setting is off, then opens the dialog 500 ms later. Copy is always
            // offered. Report appears only when the config value parses as "true" in any case.
            // Delete appears only for the user's own replies, using the position captured at bind
            // time.
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    pressView(itemView);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            CommonOperationDialog dialog = new CommonOperationDialog(comment.commentMsg);
                            dialog.addAction(new CopyAction(comment.commentMsg));
                            if (Boolean.parseBoolean(ConfigUtil.getConfig("jubao_new", "showCommentJubao", "false"))) {
                                dialog.addAction(new ReportAction(comment));
                            }
                            if (isAuthorSelf(authorInfo)) {
                                dialog.addAction(new DeleteAction(position, comment));
                            }
                            dialog.show(FollowUtil.findActivity(itemView));

                        }
                    }, 500);

                    return true;
                }
            });

            // Time is formatted relative to the current clock, so it is fixed at bind time and
            // does not update while shown.
            timeView.setText(FollowUtil.formatTime(System.currentTimeMillis(), comment.createTime));

            // Example: replying to "A" with "hi" gives the text 回复A:hi, with the prefix colored
            // over 0 to 4 and the body over 4 to 6. Without a named reply target the prefix is
            // empty and its span covers nothing.
            StringBuilder replayStrBuilder = new StringBuilder();
            if (replyUserInfo != null && !TextUtils.isEmpty(replyUserInfo.authorName)) {
                replayStrBuilder.append("回复");
                replayStrBuilder.append(replyUserInfo.authorName);
                replayStrBuilder.append(":");
            }

            StringBuilder commentStrBuilder = new StringBuilder(replayStrBuilder);
            // StringBuilder appends a null message as the text "null".
            commentStrBuilder.append(comment.commentMsg);

            SpannableString spannableString = new SpannableString(commentStrBuilder);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, replayStrBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // 小号在调试模式下显示蓝色样式
            if (comment.authorInfo.altAccount && BPluginDebugUtil.isDebug()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3C90F6")), replayStrBuilder.length(), commentStrBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF190000")), replayStrBuilder.length(), commentStrBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            contentView.setText(spannableString);

            contentView.setOnClickListener(v -> onReplyClick(comment, v));

            // Restores the like state from the bean, because a recycled holder keeps the values of
            // its last row.
            if (comment.currentUserFavour) {
                liked = true;
                likeLayout.setSelected(true);
            } else {
                liked = false;
                likeLayout.setSelected(false);
            }

            likeCount = comment.favourNum;
            String count = "";
            // Here only exactly zero hides the number, whereas toggleLike also hides negative
            // counts.
            if (comment.favourNum != 0) {
                count = FollowUtil.formatCount(comment.favourNum);
            }
            likeCountView.setText(count);
            // The highlight lasts three seconds, after which the background goes back to the
            // selector drawable.
            if (viewModel != null && (!TextUtils.isEmpty(viewModel.highlightCommentId)) && viewModel.highlightCommentId.equals(String.valueOf(comment.commentId))) {
                highlightBackground(itemView);
            }
        }


        /**
         * A logged-in user cannot reply to their own reply and gets a toast instead. Users who are
         * not logged in go straight to the input dialog. Drafts are keyed by the reply's id, so
         * each reply keeps its own unsent text, and the hint names the reply's author.
         */
        private void onReplyClick(FeedOneCommentBean comment, View v) {

            if (WdLogin.getInstance().isLogin()) {
                if (WdLogin.getInstance().getUserId().equals(comment.authorInfo.userId)) {
                    ToastManager.appDefaultToast(v.getContext(), "自己不能回复自己哦~");
                    return;
                }
            }
            WDUT.trackClickEvent("secondComment");
            CommentDialogHelper.getInstance().showInput(FollowUtil.findActivity(v), new CommentDialogHelper.CommentInputCallback() {
                        @Override
                        public void onSubmit(String content) {
                            // Empty input sends nothing.
                            if (TextUtils.isEmpty(content)) {
                                return;
                            }
                            replyToComment(comment, content);
                        }
                    },
                    CommentDialogHelper.getInstance().getDraft(comment.getCommentId()),
                    "回复 " + (comment.authorInfo == null ? "" : comment.authorInfo.authorName),
                    comment.getCommentId());

        }

        /**
         * Keeps the row pressed for three seconds, spanning the 500 ms wait before the dialog
         * opens.
         */
        private void pressView(final View view) {
            view.setPressed(true);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setPressed(false);
                }
            }, 3000);
        }

        /**
         * Tints the row, then resets it after three seconds via resetBackground.
         */
        private void highlightBackground(final View view) {
            view.setBackgroundColor(Color.parseColor("#FFFCF5EC"));
            view.postDelayed(() -> resetBackground(view), 3000);
        }

        private void resetBackground(View item) {
            item.setBackgroundResource(R.drawable.wdb_follow_selector_f6f6f6);
        }


        /**
         * replyId is the reply being answered, and parentId is the top-level comment from the
         * parent holder. Without a parent holder no request is sent.
         */
        private void replyToComment(FeedOneCommentBean comment, String content) {
            if (parentHolder == null) return;
            AddFeedCommentRequest request = new AddFeedCommentRequest();
            request.content = content;
            request.feedId = Long.valueOf(feedId);
            request.feedAuthorId = feedAuthorId;
            request.replyId = comment.commentId;
            request.parentId = parentHolder.getComment().commentId;

            ThorRequestClient.getInstance().sendRequest(request, new ThorCallback<AddFeedCommentBean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, AddFeedCommentBean bean) {
                    handleReply(thorStatus, bean);
                }

                public void handleReply(ThorStatus thorStatus, AddFeedCommentBean bean) {

                    // A null bean or a zero comment id counts as failure even when the call itself
                    // succeeded.
                    if (bean == null || bean.commentId == 0L) {
                        CommentDialogHelper.getInstance().onReplyFailed();
                        return;
                    }
                    if (parentHolder != null) {
                        // The parent row refreshes its replies. The draft is cleared only after
                        // this point, so a failed reply keeps its text.
                        parentHolder.onReplySuccess(parentHolder.getComment());
                    }
                    CommentDialogHelper.getInstance().clearDraft(comment.getCommentId());
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");

                    if (parentHolder != null) {
                        parentHolder.scrollToSelf();
                    }
                }

                @Override
                public void onFailure(ThorException exception) {
                    // Error handling is left to the dialog helper, which also gets this reply's
                    // id.
                    CommentDialogHelper.getInstance().onReplyError(exception, itemView.getContext(),
                            comment.getCommentId());
                }
            });

        }

    }

    /**
     * 删除回复
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.OperationAction {

        /**
         * Position captured when the row was bound, passed on to deleteSubComment.
         */
        private final int position;
        private final FeedOneCommentBean comment;

        public DeleteAction(int position, FeedOneCommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        /**
         * Opens the delete confirmation on the row's activity, and prints any exception thrown
         * while showing it.
         */
        @Override
        public void onAction(View v) {
            try {
                SubCommentAdapter.this.showDeleteDialog(FollowUtil.findActivity(v), position, comment);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 展示删除弹框
     */
    private void showDeleteDialog(final Context context, final int position, final FeedOneCommentBean comment) {
        (deleteDialog = CommonDialog.newInstance().isShowLeftButton(true).isShowTitle(true).setTitleText("提示")
                .setBodyText("确认要删除这条评论吗？")
                .setLeftButtonText("取消").setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog stored in deleteDialog when cancel is pressed.
                deleteDialog.dismiss();
            }
        })
                .setCommonButtonText("确认").setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming records the click event, then starts the delete request.
                WDUT.commitClickEvent("commentDele");

                SubCommentAdapter.this.deleteSubComment(position, comment);
            }
        }).setCanQuitClickOut(true)).showDialog(context);
    }

    /**
     * Called after a successful delete has lowered the parent's counters.
     */
    interface CountChangeListener {
        void onCountChanged();
    }

    public void setCountChangeListener(CountChangeListener countChangeListener) {
        countListener = countChangeListener;
    }

    /**
     * 复制
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.OperationAction {

        /**
         * Message to copy, taken when the dialog was built.
         */
        private final String text;

        public CopyAction(String text) {
            this.text = text;
        }

        @Override
        public void onAction(View v) {
            copyText(v.getContext(), text);
        }

        /**
         * An empty message or a missing clipboard service gives the failure toast. Otherwise the
         * text goes to the clipboard with a null label through BuyerProxy.setPrimaryClip.
         */
        public void copyText(Context context, String copyText) {
            if (TextUtils.isEmpty(copyText)) {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
            } else {
                // 复制功能
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    BuyerProxy.setPrimaryClip(clipboard, ClipData.newPlainText(null, copyText));
                    ToastManager.appDefaultToast(context, "复制成功");
                } else {
                    ToastManager.appDefaultToast(context, "复制失败，请重试");
                }
            }
        }
    }

    /**
     * 举报
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "举报")
    private class ReportAction implements CommonOperationDialog.OperationAction {

        /**
         * Reply to report; its author info must be non-null for the URL below.
         */
        private final FeedOneCommentBean comment;

        public ReportAction(FeedOneCommentBean comment) {
            this.comment = comment;
        }

        @Override
        public void onAction(View v) {
            openReport(v.getContext());

        }

        private void openReport(Context context) {
            WDUT.trackClickEvent("report");
            // Reads the report page from remote config, falling back to the constant when the
            // config is missing or empty.
            String url = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", REPORT_URL);
            if (TextUtils.isEmpty(url)) {
                url = REPORT_URL;
            }
            // Example: a base ending in ?x=1 with comment 42 by user u becomes
            // ?x=1&commentId=42&commentUserId=u, since each parameter is added after "&".
            url += "&" + String.format("commentId=%s", comment.getCommentId()) + "&" + String.format("commentUserId=%s", comment.authorInfo.userId);
            Nav.from(context).toUri(url);
        }
    }
}
