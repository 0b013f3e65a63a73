/*
 * Shows the replies under one top-level feed comment in a RecyclerView and handles what a user can
 * do with each reply: like it, reply to it, and long-press for copy, report and delete actions.
 * The adapter holds the parent comment and its reply list. setData replaces both, and
 * appendComments merges a later fetch into the list. Each view holder keeps its own copy of the
 * like flag and count. It changes them before the server answers and restores them if the request
 * fails. A new reply is sent with the owning top-level row's comment as parent, and that row is
 * told when it succeeds. A deletion goes through a confirm dialog, then removes the reply, lowers
 * the parent's counts and notifies the delete listener and a message bus.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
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
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.AddFeedCommentBean;
import com.jalnelix.android.wdb.homepage.model.AddFeedCommentRequest;
import com.jalnelix.android.wdb.homepage.model.DelFeedCommentRequest;
import com.jalnelix.android.wdb.homepage.model.FeedOneCommentBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.util.CommentInputHelper;
import com.jalnelix.android.wdb.homepage.util.CommentUtil;
import com.jalnelix.android.wdb.homepage.util.LikeAnimator;
import com.jalnelix.android.wdb.homepage.view.CommonOperationDialog;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the raw adapter type, so onBindViewHolder casts each holder to SubCommentViewHolder; that
 * works because onCreateViewHolder creates no other type.
 */
public class SubCommentAdapter extends RecyclerView.Adapter {

    /**
     * Fallback report page address, used when the remote config gives no value or an empty one.
     */
    private static final String REPORT_URL = "https://h5.shop.example/m/report-center/index.html#/?businessId=11";
    private CommentDeleteListener deleteListener;
    private final int dividerPx = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
    private String feedAuthorId;
    private String feedId;
    private FeedVideoBean feedBean;
    /**
     * The top-level comment row that owns this reply list; replyToComment returns without sending
     * anything until this has been set.
     */
    private CommentAdapter.CommentViewHolder parentViewHolder;

    /**
     * Starts empty. setData replaces it with the caller's list and stores that same list object on
     * the parent bean, so later appends and removals here also change
     * parentComment.subCommentList.
     */
    private List<FeedOneCommentBean> subComments = new ArrayList<>();
    private FeedOneCommentBean parentComment;
    /**
     * Kept as a field because the button listeners are built before the dialog instance exists and
     * must reach it to dismiss it.
     */
    private CommonDialog dialog;

    /**
     * Lets the owner react once a deletion has succeeded; it is called after both parent counts
     * have been lowered.
     */
    interface CommentDeleteListener {

        /**
         * 评论删除回调
         */
        void onCommentDeleted();
    }

    /**
     * feedBean must not be null, since its id is read here; the id is kept as a string and parsed
     * back to a Long when a reply is sent.
     */
    public SubCommentAdapter(String feedAuthorId,FeedVideoBean feedBean) {
        super();
        this.feedAuthorId = feedAuthorId;
        this.feedId = String.valueOf(feedBean.getFeedId());
        this.feedBean = feedBean;
    }

    /**
     * Must be called before any reply is sent, because replyToComment reads the parent comment id
     * from this holder.
     */
    public void setParentViewHolder(CommentAdapter.CommentViewHolder parentViewHolder) {
        this.parentViewHolder = parentViewHolder;
    }

    public SubCommentViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, as RecyclerView attaches item views itself.
        return new SubCommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_homepage_feed_sub_comment_content, parent, false));
    }

    public void bindItem(SubCommentViewHolder holder, int position) {
        holder.bind(subComments.get(position), position);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the parent's subCommentShowNum, not from the list size, and
        // bindItem indexes subComments by position; the two must agree. For example, a show count
        // of 3 needs at least 3 items in the list.
        return parentComment == null ? 0 : parentComment.subCommentShowNum;
    }

    public int getSubCommentCount() {
        // Returns the number of replies actually held, or 0 when there is no list.
        return subComments == null ?0 : subComments.size();
    }
    /**
     * True only when the author has a non-empty user id equal to the logged-in user's id; the
     * long-press menu uses this to decide whether to offer delete.
     */
    public boolean isCurrentUser(FeedOneCommentBean.FeedCommentAuthInfo authorInfo) {
        if (authorInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(authorInfo.userId) && authorInfo.userId.equals(WdLogin.getInstance().getUserId());
    }

    /**
     * Sends the delete request keyed by comment id and feed author id. On success the reply is
     * removed locally and other screens are told; on failure the server's description is shown as
     * a toast.
     */
    private void deleteComment(final int position, final FeedOneCommentBean comment) {
        try {
            DelFeedCommentRequest request = new DelFeedCommentRequest();
            request.commentId = comment.commentId;
            request.feedAuthorId = feedAuthorId;
            ThorManager.getInstance().getService(melrelor.feed.CommentService.class).deleteComment(request, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object o) {
                    // Order matters: the list and counts are updated before notifyDataSetChanged,
                    // so the rebind sees matching sizes. The reply is removed by identity, as the
                    // list may have shifted since the long-press menu was built.
                    if (subComments.remove(comment)) {
                        // Counts drop only when the reply was actually in the list, so a second
                        // success for the same reply does not lower them twice.
                        decrementCommentCount();
                    }
                    notifyDataSetChanged();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                    // Broadcasts the feed id so other screens showing this feed's comments can
                    // refresh.
                    WDMessager.getInstance().post("dynamic_comment_update", feedId);


                }

                @Override
                public void onFailure(ThorException e) {

                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 减少评论数(删除成功后调用)
     */
    private void decrementCommentCount() {
        // Both counters drop by one: subCommentShowNum drives getItemCount, and subCommentNum is
        // the parent's total reply count.
        parentComment.subCommentShowNum--;
        parentComment.subCommentNum--;
        if (deleteListener != null) {
            deleteListener.onCommentDeleted();
        }

    }

    /**
     * comment must not be null, because the list is stored on it; the adapter and the bean share
     * one list from here on.
     */
    public void setData(FeedOneCommentBean comment, List<FeedOneCommentBean> subComments) {
        this.parentComment = comment;
        this.subComments = subComments;
        comment.subCommentList = subComments;
        notifyDataSetChanged();
    }

    public void appendComments(FeedOneCommentBean comment, List<FeedOneCommentBean> subComments) {

        // The incoming parent replaces the held one, so getItemCount now follows its
        // subCommentShowNum.
        this.parentComment = comment;
        // This assumes a fetch that returns more than three items repeats the three already held
        // at its start, so only the items from index 3 on are added. Example: 3 held and 10
        // received adds 7, giving 10. In any other case the items not already held are appended.
        if (this.subComments.size() == 3 && subComments.size() > 3) {
            this.subComments.addAll(subComments.subList(3, subComments.size()));
        } else {
            // Appends each incoming reply whose commentId is not already held; null items never
            // match, so they are always added. Example: held ids 1,2 with incoming 2,5 gives
            // 1,2,5.
            for (FeedOneCommentBean item : subComments) {
                boolean held = false;
                for (FeedOneCommentBean old : this.subComments) {
                    held = held || (item != null && old != null && old.commentId == item.commentId);
                }
                if (!held) {
                    // Adding into the same list the inner loop scans means a repeated id within
                    // one batch is added only once. For example, incoming 5,5 adds a single 5.
                    this.subComments.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(Context context, final int position, final FeedOneCommentBean comment) {
        dialog = CommonDialog.newInstance()
                .isShowLeftButton(true)
                .isShowTitle(true)
                .setTitleText("提示")
                .setBodyText("确认要删除这条评论吗？")
                .setLeftButtonText("取消")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .setCommonButtonText("确认")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDUT.commitClickEvent("commentDele");
                        // The delete request is started before the dialog is dismissed; the result
                        // arrives later through deleteComment's callback.
                        deleteComment(position, comment);
                        dialog.dismissAllowingStateLoss();
                    }
                }).setCanQuitClickOut(true);
        dialog.showDialog(context);

    }

    /**
     * May be left null; decrementCommentCount checks before calling it.
     */
    public void setDeleteListener(CommentDeleteListener deleteListener) {

        this.deleteListener = deleteListener;
    }

    /**
     * Marks the row the user acted on by holding its pressed state for three seconds; posting on
     * the view itself runs the reset on the UI thread.
     */
    private void highlightView(final View view) {
        view.setPressed(true);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(false);
            }
        }, 3000);
    }

    /** Item type: content */
    public static final int ITEM_VIEW_TYPE = 1;


    @Override
    public int getItemViewType(int position) {
        return ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindItem((SubCommentViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Declared as an inner class so it can use the adapter's feed ids, feedBean, parentViewHolder
     * and helpers directly.
     */
    class SubCommentViewHolder extends RecyclerView.ViewHolder {

        private WdImageView avatarView;
        private TextView nameView;
        private TextView contentView;
        private View likeLayout;
        private TextView likeCountView;
        /**
         * liked and favourCount mirror the bound comment's currentUserFavour and favourNum; bind
         * resets both from the bean.
         */
        private boolean liked;
        private long favourCount;
        private FeedOneCommentBean comment;

        public SubCommentViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            likeLayout = itemView.findViewById(R.id.comment_tweet_layout);
            likeCountView = itemView.findViewById(R.id.praise_text);


            // Set once per holder; onLikeClicked works on whichever comment is bound at click
            // time, so the listener stays correct across rebinds.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked();
                }
            });


        }

        private void onLikeClicked() {

            // If the login check fails, nothing is toggled and no request is sent.
            if (!CommentUtil.checkLogin(itemView.getContext(), null)) {
                return;
            }
            toggleLike();
        }

        /**
         * The flag, count and bean are updated at once, before the server answers. A failed
         * request restores them.
         */
        public void toggleLike() {

            // Tracking value: 1 for a like, 0 for an unlike.
            int type;

            if (liked) {
                liked = false;
                favourCount--;
                hideLikeAnimation();
                unlikeComment();
                comment.currentUserFavour = false;
                type = 0;
            } else {
                liked = true;
                favourCount++;
                showLikeAnimation();
                likeComment();
                comment.currentUserFavour = true;
                type = 1;
            }

            // The new count is written back to the bean so a later rebind of this row shows it.
            comment.favourNum = favourCount;
            // A count of zero or less shows no text. Example: 1 like, then unlike, gives 0 and an
            // empty label.
            String likeCountText = favourCount <= 0 ? "" : String.format("%s", CommentUtil.formatCount(favourCount));
            likeCountView.setText(likeCountText);

            Map<String, Object> map = new NullMap<>(1);
            map.put("type", type);
            WDUT.trackClickEvent("commentary_commentary", map);
        }

        /**
         * 气泡动画
         */
        private void showLikeAnimation() {

            LikeAnimator.playLikeAnimation(likeLayout);

        }

        private void hideLikeAnimation() {
            LikeAnimator.playUnlikeAnimation(likeLayout);
        }


        /**
         * 点赞接口
         */
        private void likeComment() {
            // Builds the like request from the bound comment's id and author id and the current
            // user's id; the other values are fixed.
            Map<String, String> map = new HashMap<>(6);
            map.put("userSource", "0");
            map.put("targetType", "1");
            map.put("targetId", String.valueOf(comment.commentId));
            map.put("targetAuthor", comment.authorInfo.userId);
            map.put("targetAuthorSource", "0");
            map.put("bizGroup", String.valueOf(19));
            map.put("userId", WdLogin.getInstance().getUserId());
            // Captured so a failure reverts the comment that was clicked, even if this holder has
            // been rebound to another comment before the answer comes.
            final FeedOneCommentBean target = comment;

            ThorManager.getInstance().getService(melrelor.feed.CommentService.class).favour(map, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                    Boolean result = (Boolean) o;
                    handleResult(status, result);
                }

                @Override
                public void onFailure(ThorException e) {
                    e.printStackTrace();
                    // false is the state before the click: the comment was not liked.
                    revertLike(target, false);
                }

                private void handleResult(ThorStatus status, Boolean result) {

                }
            });
        }

        /**
         * 取消点赞
         */
        private void unlikeComment() {
            Map<String, String> map = new HashMap<>(6);
            map.put("userSource", "0");
            map.put("targetType", "1");
            map.put("targetId", String.valueOf(comment.commentId));
            map.put("targetAuthor", comment.authorInfo.userId);
            map.put("targetAuthorSource", "0");
            map.put("bizGroup", String.valueOf(19));
            map.put("userId", WdLogin.getInstance().getUserId());
            final FeedOneCommentBean target = comment;

            ThorManager.getInstance().getService(melrelor.feed.CommentService.class).cancelFavour(map, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                    Boolean result = (Boolean) o;
                    handleResult(status, result);
                }

                @Override
                public void onFailure(ThorException e) {
                    e.printStackTrace();
                    // true is the state before the click: the comment was liked.
                    revertLike(target, true);
                }

                private void handleResult(ThorStatus status, Boolean result) {

                }
            });
        }

        /**
         * Does nothing if the bean already shows the earlier state. Otherwise it restores the flag
         * and moves the count back by one. Example: 5 likes, unlike gives 4, failure calls this
         * with true and gives 5 again. The views are only touched when this holder still shows
         * target.
         */
        private void revertLike(FeedOneCommentBean target, boolean wasLiked) {
            if (target.currentUserFavour == wasLiked) {
                return;
            }
            target.currentUserFavour = wasLiked;
            target.favourNum += wasLiked ? 1 : -1;
            if (target == comment) {
                liked = wasLiked;
                favourCount = target.favourNum;
                // Sets the selected state directly, with no animation.
                likeLayout.setSelected(wasLiked);
                likeCountView.setText(favourCount <= 0 ? "" : CommentUtil.formatCount(favourCount));
            }
        }


        public void bind(final FeedOneCommentBean comment, final int position) {

            // A null comment or author hides the row, so it does not keep the views the previous
            // bind left.
            if (comment == null || comment.authorInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            this.comment = comment;
            final FeedOneCommentBean.FeedCommentAuthInfo authorInfo = comment.authorInfo;
            final FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo = comment.replyUserInfo;
            // Shows the author tag only when the reply's author is the feed's author.
            if (authorInfo.userId != null && authorInfo.userId.equals(feedAuthorId)) {

                itemView.findViewById(R.id.tv_author_tag).setVisibility(View.VISIBLE);
            } else {

                itemView.findViewById(R.id.tv_author_tag).setVisibility(View.GONE);
            }

            // Tapping the avatar records the author id and opens that user's profile page by URI.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("authorId",String.valueOf(authorInfo.userId));
                    WDUT.commitClickEvent("commentPortrait",hashMap);
                    Nav.from(v.getContext()).toUri("shopbuyer://app/seller_profile?userId=" + authorInfo.userId);
                }
            });

            // Avatar source order: shop logo, then author logo, then the default image. With the
            // default image the avatar click is removed.
            if (!TextUtils.isEmpty(authorInfo.shopLogo)) {
                avatarView.load(authorInfo.shopLogo);
            } else if (!TextUtils.isEmpty(authorInfo.authorLogo)) {
                avatarView.load(authorInfo.authorLogo);
            } else {
                //默认图
                avatarView.showImgWithResId(R.drawable.wdb_homepage_default_user_avatar);
                avatarView.setOnClickListener(null);
            }

            if (!TextUtils.isEmpty(authorInfo.authorName)) {
                nameView.setText(authorInfo.authorName);
                // Forwards to the avatar click, so the name opens the same profile; when the
                // default image removed that listener, the name opens nothing either.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatarView.performClick();
                    }
                });
            } else {
                nameView.setText("");
                nameView.setOnClickListener(null);
            }

            itemView.setLongClickable(true);
            // Long press highlights the row and gives haptic feedback even if the system setting
            // is off. The menu opens 500 ms later, built from the comment and position captured at
            // this bind.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {

                    highlightView(itemView);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonOperationDialog dialog = new CommonOperationDialog(comment.commentMsg, feedBean);
                            dialog.addAction(new CopyAction(comment.commentMsg));
                            // parseBoolean is true only for "true", in any case, so a missing
                            // config entry (default "false") hides report.
                            boolean showReport = Boolean.parseBoolean(ConfigUtil.getConfig("jubao_new", "showCommentJubao", "false"));
                            if (showReport) {
                                dialog.addAction(new ReportAction(comment));
                            }
                            // Delete is offered only on the current user's own replies.
                            if (isCurrentUser(authorInfo)) {
                                dialog.addAction(new DeleteAction(position, comment));
                            }
                            dialog.showSafely(CommentUtil.getActivity(itemView));
                        }

                    }, 500);
                    return true;
                }
            });
            setContentText(comment);
            // Tapping the text opens reply input, refused with a toast on one's own comment. Any
            // saved draft is prefilled, keyed by the comment id, and the hint carries the author's
            // name.
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    highlightView(itemView);
                    if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(comment.authorInfo.userId)) {
                        ToastManager.appDefaultToast(v.getContext(), "自己不能回复自己哦~");
                        return;
                    }
                    WDUT.trackClickEvent("secondComment");
                    String draft = CommentInputHelper.getInstance().getDraft(comment.getCommentId());
                    CommentInputHelper.getInstance().showInput(CommentUtil.getActivity(v), new CommentInputHelper.ReplyCallback() {
                        @Override
                        public void onReply(final String content) {
                            // Empty input sends nothing.
                            if (TextUtils.isEmpty(content)) {
                                return;
                            }
                            replyToComment(comment, content);
                        }


                    }, draft, "回复 " + (comment.authorInfo == null ? "" : comment.authorInfo.authorName), comment.getCommentId());
                }
            });

            // Restores the like state from the bean without animation, since the holder may have
            // shown another comment before.
            if (comment.currentUserFavour) {
                liked = true;
                likeLayout.setSelected(true);
            } else {
                liked = false;
                likeLayout.setSelected(false);
            }

            this.favourCount = comment.favourNum;

            // A count of zero shows no text.
            this.likeCountView.setText(comment.favourNum == 0 ? "" : CommentUtil.formatCount(comment.favourNum));

        }

        /**
         * Builds the text as an optional reply prefix, the message, two spaces and the time. The
         * time goes on the same last line when it fits, otherwise on its own line.
         */
        private void setContentText(FeedOneCommentBean comment) {
            FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo = comment.replyUserInfo;
            StaticLayout staticLayout;
            final SpannableStringBuilder span = new SpannableStringBuilder();

            String date = CommentUtil.formatTime(System.currentTimeMillis(), comment.createTime);

            // Text width used for measuring: screen width minus 84dp and 59dp.
            int length = contentView.getResources().getDisplayMetrics().widthPixels -
                    AppUtil.DensityUtil.dip2px(contentView.getContext(), 84)
                    - AppUtil.DensityUtil.dip2px(contentView.getContext(), 59);
            StringBuilder measureString = new StringBuilder();
            if (replyUserInfo != null && !TextUtils.isEmpty(replyUserInfo.authorName)) {
                measureString.append("回复 ");
                measureString.append(replyUserInfo.authorName);
                measureString.append(":");
            }

            measureString.append(comment.commentMsg);
            //内容（不含日期）
            staticLayout = CommentUtil.createStaticLayout(measureString, contentView, length);
            // Lays the text out twice, without and with the time. Equal line counts mean the time
            // fits on the last line. Example: 2 lines without and 2 with keeps it inline; 2
            // without and 3 with moves it down.
            int contentNum = staticLayout.getLineCount();
            //内容+日期
            staticLayout = CommentUtil.createStaticLayout(String.format("%s  %s", measureString, date), contentView, length);
            int contentDateNum = staticLayout.getLineCount();
            if (replyUserInfo != null && !TextUtils.isEmpty(replyUserInfo.authorName)) {
                span.append("回复 ").append(replyUserInfo.authorName).append(":");
                // The grey span skips the three-character prefix and covers only the name, not the
                // colon. Example: a 4-character name is coloured from 3 to 7.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 3, replyUserInfo.authorName.length() + 3,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            span.append(comment.commentMsg).append("  ");
            // startPos comes after the two spaces, so the spaces are not styled.
            int startPos = span.length();

           /*
            ⚠️计算span长度时，"\n"属于一位
            */
            if (contentNum == contentDateNum) {
                span.append(date);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), startPos, span.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The true flag makes the size 11dp, not 11 pixels.
                span.setSpan(new AbsoluteSizeSpan(11,true), startPos, span.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                span.append("\n").append(date);
                // Styling starts one position later so the newline is left out. Example: startPos
                // 20 puts the newline at 20 and the time from 21.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), startPos + 1, span.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(11,true), startPos + 1, span.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            contentView.setText(span);
        }

        /**
         * Sends a reply to targetComment: replyId is the tapped reply and parentId is the
         * top-level comment of the owning row.
         */
        private void replyToComment(final FeedOneCommentBean targetComment, final String content) {
            if (parentViewHolder == null) {
                return;
            }

            AddFeedCommentRequest request = new AddFeedCommentRequest();
            request.content = content;
            request.feedId = Long.valueOf(feedId);
            request.feedAuthorId = feedAuthorId;
            request.replyId = targetComment.commentId;
            request.parentId = parentViewHolder.getComment().commentId;
            ThorManager.getInstance().getService(melrelor.feed.CommentService.class).addComment(request, new ThorCallback() {

                @Override
                public void onSuccess(ThorStatus status, Object o) {
                        AddFeedCommentBean result = (AddFeedCommentBean) o;
                    onReplyResult(status, result);
                }

                @Override
                public void onFailure(ThorException e) {
                    CommentInputHelper.getInstance().handleReplyError(e, itemView.getContext(), targetComment.getCommentId());
                }

                private void onReplyResult(ThorStatus status, AddFeedCommentBean result) {

                    // A null result or a comment id of 0 counts as failure even though the call
                    // succeeded.
                    if (result == null || result.commentId == 0) {
                        CommentInputHelper.getInstance().onReplyFailed();
                    } else {
                        //评论成功
                        if (parentViewHolder != null) {
                            // Lets the owning row handle the new reply using its returned id; the
                            // draft for this comment is then cleared.
                            parentViewHolder.onCommentAdded(result.commentId);
                        }
                        CommentInputHelper.getInstance().clearDraft(targetComment.getCommentId());
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                    }
                }
            });
        }


    }

    /**
     * Menu action that copies the comment text and records the feed and video ids when the feed is
     * known.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.BottomSheetAction {

        private String text;

        public CopyAction(String text) {
            this.text = text;
        }

        @Override
        public void onAction(View clientView) {
            copyToClipboard(clientView.getContext(), text);
            if (feedBean != null) {

                Map<String, Object> map = new HashMap<>(2);
                map.put("videoId", feedBean.getVideoId());
                map.put("feedId", feedBean.getFeedId());

                WDUT.trackClickEvent("comment_press_copy",map);
            }
        }

        public void copyToClipboard(Context context, String content) {
            // An empty or null text shows the failure toast without touching the clipboard.
            if (TextUtils.isEmpty(content)) {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
                return;
            }
            final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                BuyerProxy.setPrimaryClip(clipboardManager, ClipData.newPlainText(null, content));
                ToastManager.appDefaultToast(context, "复制成功");
            } else {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
            }
        }
    }

    /**
     * Menu action that opens the report page for this comment. It needs feedBean with a non-empty
     * author id; otherwise only the click is tracked.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "举报")
    private class ReportAction implements CommonOperationDialog.BottomSheetAction {

        private FeedOneCommentBean comment;

        public ReportAction(FeedOneCommentBean comment) {
            this.comment = comment;
        }

        @Override
        public void onAction(View clientView) {
            reportComment(clientView.getContext());
        }

        private void reportComment(Context context) {
            WDUT.trackClickEvent("report");
            if (feedBean == null || TextUtils.isEmpty(feedBean.getAuthorId())) {
                return;
            }

            // Uses the configured report address, or the default when the config is empty. The
            // comment id and author id are joined with "&", so the address must already carry a
            // query, as the default does.
            String host = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", REPORT_URL);
            if (TextUtils.isEmpty(host)) {
                host = REPORT_URL;
            }
            String url = host + "&"
                    + String.format("commentId=%s", comment.getCommentId()) + "&"
                    + String.format("commentUserId=%s", comment.authorInfo.userId);
            Nav.from(context).toUri(url);
        }
    }



    /**
     * Menu action that opens the delete confirm dialog for the comment and position captured at
     * bind time, then records the click; any exception is printed.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.BottomSheetAction {

        private int position;
        private FeedOneCommentBean comment;

        public DeleteAction(int position, FeedOneCommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onAction(View clientView) {
            try {
                showDeleteDialog(CommentUtil.getActivity(clientView), position, comment);
                if (feedBean != null) {

                    Map<String, Object> map = new HashMap<>(2);
                    map.put("videoId", feedBean.getVideoId());
                    map.put("feedId", feedBean.getFeedId());

                    WDUT.trackClickEvent("comment_press_delete",map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
