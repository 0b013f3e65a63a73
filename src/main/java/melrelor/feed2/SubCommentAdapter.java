/*
 * Shows the replies under one top-level comment of a feed as rows in a RecyclerView, and handles
 * liking, replying to, copying, reporting and deleting each reply. The caller first passes the
 * parent comment and its reply list through setComments, and later pages through appendComments.
 * The row count comes from the parent's subCommentShowNum, not from the list size, so a successful
 * delete lowers that number to keep the two in step. Each CommentViewHolder updates its like state
 * and the bean at once, before the network call, and rolls both back if the call fails. Replies
 * are sent through the ParentCallback, and the listener is told when counts drop.
 */
package melrelor.feed2;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.jalnelix.android.wdb.homepage.util.CommentInputManager;
import com.jalnelix.android.wdb.homepage.util.CommonUtil;
import com.jalnelix.android.wdb.homepage.util.PraiseAnimator;
import com.jalnelix.android.wdb.homepage.view.CommonOperationDialog;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.api3.HomeThorApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级评论adapter
 */
public class SubCommentAdapter extends RecyclerView.Adapter {
    /**
     * The only view type. getItemViewType always returns it, and createHolder ignores the type.
     */
    public static final int TYPE_COMMENT = 1;

    /**
     * Bean of the top-level comment. Its subCommentShowNum drives getItemCount, and deletes
     * decrement its counters in place.
     */
    private FeedOneCommentBean parentComment;
    private int spacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9.0F);
    /**
     * After setComments this is the same list object as parentComment.subCommentList, so later
     * appends and removals show up in both.
     */
    private List<FeedOneCommentBean> comments = new ArrayList<>();

    /**
     * feedId is kept as the string form of the feed's numeric id. replyToComment parses it back
     * with Long.valueOf.
     */
    private String feedId, feedAuthorId;
    /**
     * Gives the operation dialog its feed context and supplies video and feed ids to the tracking
     * events. ReportAction also needs its author id.
     */
    private FeedVideoBean feed;

    /**
     * Told after a confirmed delete, so outer views can refresh their comment totals.
     */
    private CountListener countListener;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private CommonDialog dialog;
    /**
     * Supplies the parent comment id for new replies and receives the id of each reply that is
     * added. Without it, replyToComment does nothing.
     */
    private CommentListAdapter.ParentCallback parentCallback;

    /**
     * Default report page. It is used when the remote config gives no URL or an empty one.
     */
    private static final String REPORT_URL = "https://h5.example/m/report-center/index.html#/?businessId=11";

    /**
     * feed must be non-null because its id is read at once.
     */
    public SubCommentAdapter(String feedAuthorId, FeedVideoBean feed) {
        this.feedAuthorId = feedAuthorId;
        this.feedId = String.valueOf(feed.getFeedId());
        this.feed = feed;
    }

    public void setParentCallback(CommentListAdapter.ParentCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommentViewHolder) holder, position);
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_homepage_feed_sub_comment_content, parent, false));
    }

    /**
     * Reads the reply list directly by position, so it relies on getItemCount never going beyond
     * comments.size().
     */
    public void bindHolder(CommentViewHolder holder, int position) {
        holder.bind(comments.get(position), position);
    }

    /**
     * Uses the parent's show count rather than the list size. It is zero until setComments or
     * appendComments has supplied a parent.
     */
    @Override
    public int getItemCount() {
        if (parentComment == null) {
            return 0;
        }
        return parentComment.subCommentShowNum;
    }

    /**
     * Null-safe size of the reply list actually held, which can differ from getItemCount.
     */
    public int getCommentCount() {
        if (comments == null) {
            return 0;
        }
        return comments.size();
    }

    /**
     * True only when the author has a non-empty userId equal to the logged-in user's id. A null
     * author or an empty id gives false.
     */
    public boolean isCurrentUser(FeedOneCommentBean.FeedCommentAuthInfo author) {
        return author != null && !TextUtils.isEmpty(author.userId) && author.userId.equals(WdLogin.getInstance().getUserId());
    }

    /**
     * Sends the delete request with the reply's id and the feed author id. The local list and
     * counts change only in onSuccess. On failure the server's description is shown as a toast.
     * Any exception thrown while building or sending the request is caught and dropped, so nothing
     * is shown in that case.
     */
    private void deleteComment(final int position, final FeedOneCommentBean comment) {
        try {
            DelFeedCommentRequest request = new DelFeedCommentRequest();
            request.commentId = comment.commentId;
            request.feedAuthorId = feedAuthorId;
            ThorManager.getInstance().getService(HomeThorApi.class).deleteFeedComment(request, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus status, Object result) {
                    // The reply is removed by identity, as the list may have shifted since the
                    // long-press menu was built. The local counts drop only after the server
                    // confirms.
                    if (comments.remove(comment)) {
                        decrementCounts();
                    }
                    notifyDataSetChanged();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"\u5220\u9664\u6210\u529f");
                    // Broadcasts the feed id on the dynamic_comment_update channel so other
                    // screens showing this feed can refresh.
                    WDMessager.getInstance().post("dynamic_comment_update",feedId);

                }

                @Override
                public void onFailure(ThorException e) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),e.getDescription());
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Lowers both the shown count and the total reply count on the parent by one. The shown count
     * must drop together with the list removal, or getItemCount would point past the end of the
     * list.
     */
    private void decrementCounts() {
        parentComment.subCommentShowNum--;
        parentComment.subCommentNum--;
        if (countListener != null) {
            countListener.onCountChanged();
        }
    }

    /**
     * Replaces the list wholesale and links it to the parent bean. parentComment must be non-null
     * because its field is written.
     */
    public void setComments(FeedOneCommentBean parentComment, List<FeedOneCommentBean> comments) {
        this.parentComment = parentComment;
        this.comments = comments;
        this.parentComment.subCommentList = comments;
        notifyDataSetChanged();
    }

    /**
     * Merges a newer page of replies into the held list and takes the newer parent bean.
     */
    public void appendComments(FeedOneCommentBean parentComment, List<FeedOneCommentBean> comments) {
        this.parentComment = parentComment;//条数增加时,主评论可能变化
        //如果comments有3个,且新到的有更多的comments,要把超过3个评论的comment加入列表
        if (this.comments.size() == 3 && comments.size() > 3) {
            this.comments.addAll(comments.subList(3, comments.size()));
        } else {
            // Items already held, for example after a delete, are not appended again.
            for (FeedOneCommentBean item : comments) {
                boolean held = false;
                for (FeedOneCommentBean old : this.comments) {
                    held = held || (item != null && old != null && old.commentId == item.commentId);
                }
                if (!held) {
                    this.comments.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 长按弹窗,删除
     */
    private void showDeleteDialog(Context context, final int position, final FeedOneCommentBean comment) {
        dialog = CommonDialog.newInstance()
                .isShowLeftButton(true)
                .isShowTitle(true)
                .setTitleText("\u63d0\u793a")
                .setBodyText("\u786e\u8ba4\u8981\u5220\u9664\u8fd9\u6761\u8bc4\u8bba\u5417\uff1f")
                .setLeftButtonText("\u53d6\u6d88")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setCommonButtonText("\u786e\u8ba4")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("commentDele");
                        deleteComment(position, comment);
                        // Dismissing with state loss allowed keeps the call from failing if the
                        // activity has already saved its state.
                        dialog.dismissAllowingStateLoss();
                    }
                })
                .setCanQuitClickOut(true);
        dialog.showDialog(context);
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Callback fired by decrementCounts after the parent's counters change.
     */
    interface CountListener {
        void onCountChanged();
    }

    /**
     * One reply row. It keeps the bound bean together with a local copy of its like flag and
     * count, so a tap can flip them without reading the bean again.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private WdImageView avatar;
        private TextView nameView, contentView;

        private TextView likeCountView;
        /**
         * Mirrors comment.currentUserFavour and is reset on each bind. toggleLike uses it to
         * choose like or unlike.
         */
        private boolean liked;
        /**
         * Local like count. It is copied back into comment.favourNum on each toggle.
         */
        private long favourCount;

        private FeedOneCommentBean comment;

        private View likeLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            likeLayout = itemView.findViewById(R.id.comment_tweet_layout);
            likeCountView = itemView.findViewById(R.id.praise_text);
            // The listener is set once here and acts on whatever comment is bound at tap time.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommentClicked();
                }
            });
        }

        /**
         * Toggles only when CommonUtil.checkLogin passes. What that call does otherwise, such as
         * prompting for login, is decided there.
         */
        private void onCommentClicked() {
            if (CommonUtil.checkLogin(itemView.getContext(), null)) {
                toggleLike();
            }
        }

        /**
         * Optimistic toggle. The flag, count, animation and bean are all updated before the
         * request returns. For example, a liked row with 5 likes becomes unliked with 4, and the
         * unlike request goes out. The count text is left empty when the count is zero or less.
         * The tracked type is 1 for a like and 0 for an unlike.
         */
        public void toggleLike() {
            int status;
            if (liked) {
                status = 0;
                liked = false;
                favourCount--;
                hideLikeAnim();
                unlikeComment();
                comment.currentUserFavour = false;
            } else {
                status = 1;
                liked = true;
                favourCount++;
                showLikeAnim();
                likeComment();
                comment.currentUserFavour = true;
            }
            comment.favourNum = favourCount;
            String conC = favourCount <= 0 ? "" : String.format("%s", CommonUtil.formatCount(favourCount));
            likeCountView.setText(conC);
            Map<String, Object> map = new NullMap<>(1);
            map.put("type", status);
            WDUT.trackClickEvent("commentary_commentary", map);
        }

        private void showLikeAnim() {
            PraiseAnimator.playPraiseAnimation(likeLayout);
        }

        private void hideLikeAnim() {
            PraiseAnimator.playUnpraiseAnimation(likeLayout);
        }

        /**
         * Undoes an optimistic toggle after a failed request. Nothing happens if the bean already
         * holds wasLiked. Otherwise the flag is restored and favourNum moves one step back. For
         * example, a failed like turns true/6 back into false/5. The views are updated only if
         * this holder is still bound to target, because it may have been recycled to another reply
         * in the meantime.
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
                likeLayout.setSelected(wasLiked);
                likeCountView.setText(favourCount <= 0 ? "" : CommonUtil.formatCount(favourCount));
            }
        }

        /**
         * target is captured first because the holder can be rebound before the callback runs, and
         * the rollback must hit the bean that was liked. Only failure is acted on: it rolls back
         * to not liked.
         */
        private void likeComment() {
            final FeedOneCommentBean target = comment;
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            ThorManager.getInstance().getService(HomeThorApi.class).like(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                    handleResult(thorStatus, aBoolean);
                }

                @Override
                public void onFailure(ThorException e) {
                    e.printStackTrace();
                    revertLike(target, false);
                }

                public void handleResult(ThorStatus thorStatus, Boolean aBoolean) {

                }
            });
        }

        /**
         * Same request parameters as likeComment. Its failure rolls back to liked.
         */
        private void unlikeComment() {
            final FeedOneCommentBean target = comment;
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            ThorManager.getInstance().getService(HomeThorApi.class).unlike(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                    handleResult(thorStatus, aBoolean);
                }

                @Override
                public void onFailure(ThorException e) {
                    e.printStackTrace();
                    revertLike(target, true);
                }

                public void handleResult(ThorStatus thorStatus, Boolean aBoolean) {
                }
            });
        }


        /**
         * Binds every view and listener again on each call, because holders are reused across
         * replies.
         */
        public void bind(final FeedOneCommentBean comment, final int position) {
            // A null comment or author hides the row, so it does not keep its previous content
            // and listeners.
            if (comment == null || comment.authorInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            this.comment = comment;
            //如果是作者的评论,显示作者
            if (comment.authorInfo.userId != null && comment.authorInfo.userId.equals(feedAuthorId)) {
                itemView.findViewById(R.id.tv_author_tag).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.tv_author_tag).setVisibility(View.GONE);
            }

            final FeedOneCommentBean.FeedCommentAuthInfo authorInfo = comment.authorInfo;
            final FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo = comment.replyUserInfo;

            // The avatar opens the seller profile for the author's userId and records the author
            // id.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("authorId", String.valueOf(authorInfo.userId));
                    WDUT.commitClickEvent("commentPortrait", map);
                    Nav.from(v.getContext()).toUri("examplebuyer://app/seller_profile?userId=" + authorInfo.userId);
                }
            });

            // The shop logo takes priority, then the author logo. With neither, a default image is
            // shown and the avatar stops responding to taps.
            if (!TextUtils.isEmpty(authorInfo.shopLogo)) {
                avatar.load(authorInfo.shopLogo);
            } else if (!TextUtils.isEmpty(authorInfo.authorLogo)) {
                avatar.load(authorInfo.authorLogo);
            } else {
                avatar.showImgWithResId(R.drawable.wdb_homepage_default_user_avatar);
                avatar.setOnClickListener(null);
            }

            if (!TextUtils.isEmpty(authorInfo.authorName)) {
                nameView.setText(authorInfo.authorName);
                // Tapping the name acts like tapping the avatar. If the avatar's listener was
                // cleared above, tapping the name does nothing.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatar.performClick();
                    }
                });
            } else {
                nameView.setText("");
                nameView.setOnClickListener(null);
            }

            itemView.setLongClickable(true);
            // A long press flashes the row, gives haptic feedback and opens the action sheet after
            // 500 ms. Copy is always offered. Report is offered when the config value parses as
            // true. Delete is offered only for the current user's own reply. Returning true
            // consumes the press, so no normal click follows.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //flashpressed
                    flashPressed(itemView);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //普通用户操作流程-弹起框 复制
                            //1. 可以删除自己评论，所有人可以保存复制评论
                            CommonOperationDialog operationDialog = new CommonOperationDialog(comment.commentMsg, feed);
                            operationDialog.addAction(new CopyAction(comment.commentMsg));
                            String showCommentJubao = ConfigUtil.getConfig("jubao_new", "showCommentJubao","false");
                            boolean showJuBao = Boolean.parseBoolean(showCommentJubao);
                            if (showJuBao) {
                                operationDialog.addAction(new ReportAction(comment));
                            }
                            if (isCurrentUser(authorInfo)) {
                                operationDialog.addAction(new DeleteAction(position, comment));
                            }
                            operationDialog.showSafely(CommonUtil.getActivity(itemView));
                        }
                    }, 500);
                    return true;
                }
            });
            //文字
            setContentText(comment);

            // A tap opens the reply input unless the logged-in user wrote this reply. Logged-out
            // users also get the input. The draft cached under the reply's id is prefilled, and
            // empty text is never sent.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashPressed(itemView);
                    if (!WdLogin.getInstance().isLogin() || !WdLogin.getInstance().getUserId().equals(comment.authorInfo.userId)) {
                        WDUT.trackClickEvent("secondComment");
                        CommentInputManager.getInstance().showCommentDialog(CommonUtil.getActivity(v), new CommentInputManager.CommentSendListener() {
                            @Override
                            public void onCommentSend(String content) {
                                if (TextUtils.isEmpty(content)) {
                                    return;
                                }
                                replyToComment(comment, content);
                            }
                        }, CommentInputManager.getInstance().getCache(comment.getCommentId()), "\u56de\u590d " + (comment.authorInfo == null ? "" : comment.authorInfo.authorName), comment.getCommentId());
                    } else {
                        ToastManager.appDefaultToast(v.getContext(), "\u81ea\u5df1\u4e0d\u80fd\u56de\u590d\u81ea\u5df1\u54e6~");
                    }
                }
            });
            // The like state is taken from the bean, so a toggle made before recycling shows up
            // again after the row is rebound.
            if (comment.currentUserFavour) {
                likeLayout.setSelected(true);
                liked = true;
            } else {
                liked = false;
                likeLayout.setSelected(false);
            }
            favourCount = comment.favourNum;
            String cont = "";
            // A zero count shows empty text. Any other value is formatted by
            // CommonUtil.formatCount.
            if (comment.favourNum != 0) {
                cont = CommonUtil.formatCount(comment.favourNum);
            }
            likeCountView.setText(cont);
        }

        /**
         * Lays out the optional reply-to prefix, the message and a relative timestamp. The time
         * stays on the last text line when it fits there, or else starts a new line.
         */
        private void setContentText(FeedOneCommentBean comment) {
            FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo = comment.replyUserInfo;
            SpannableStringBuilder spannableCommentContent = new SpannableStringBuilder();
            String time = CommonUtil.formatTime(System.currentTimeMillis(), comment.createTime);

            // Text width is the screen width minus 84dp and 59dp. Both layouts below are measured
            // at this width.
            int realWidth = contentView.getResources().getDisplayMetrics().widthPixels - AppUtil.DensityUtil.dip2px(contentView.getContext(), 84) - AppUtil.DensityUtil.dip2px(contentView.getContext(), 59);
            StringBuilder sb = new StringBuilder();
            if (replyUserInfo != null && !TextUtils.isEmpty(replyUserInfo.authorName)) {
                sb.append("\u56de\u590d ");
                sb.append(replyUserInfo.authorName);
                sb.append(":");
            }
            sb.append(comment.commentMsg);
            Layout layout = CommonUtil.createLayout(sb, contentView, realWidth);

            // The same text with two spaces and the time appended. If it needs no more lines than
            // the text alone, the time fits inline.
            String resultString = String.format("%s  %s", sb, time);
            Layout resultLayout = CommonUtil.createLayout(resultString, contentView, realWidth);
            if (replyUserInfo != null && !TextUtils.isEmpty(replyUserInfo.authorName)) {
                spannableCommentContent
                        .append("\u56de\u590d ")
                        .append(replyUserInfo.authorName)
                        .append(":");
                // The prefix starts with three characters (two escaped characters and a space), so
                // the grey span covers exactly the replied-to name.
                spannableCommentContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        3, 3 + replyUserInfo.authorName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            spannableCommentContent.append(comment.commentMsg)
                    .append("  ");

            //评论内容单单占一行,时间戳和其他内容在一行
            if (layout.getLineCount() == resultLayout.getLineCount()) {
                int start = spannableCommentContent.length();
                spannableCommentContent.append(time);
                spannableCommentContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        start, spannableCommentContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableCommentContent.setSpan(new AbsoluteSizeSpan(11, true),
                        start, spannableCommentContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                //评论内容占多行,结尾加上时间戳
                spannableCommentContent.append("\n").append(time);
                spannableCommentContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                        spannableCommentContent.length() - time.length(), spannableCommentContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableCommentContent.setSpan(new AbsoluteSizeSpan(11, true),
                        spannableCommentContent.length() - time.length(), spannableCommentContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            contentView.setText(spannableCommentContent);
        }

        /**
         * Posts a reply whose replyId is the tapped reply and whose parentId is the parent comment
         * from the callback.
         */
        private void replyToComment(final FeedOneCommentBean target, final String content) {
            if (parentCallback == null) {
                return;
            }
            AddFeedCommentRequest request = new AddFeedCommentRequest();
            request.content = content;
            request.feedId = Long.valueOf(feedId);
            request.feedAuthorId = feedAuthorId;
            request.replyId = target.commentId;
            request.parentId = parentCallback.getParentComment().commentId;

            ThorManager.getInstance().getService(HomeThorApi.class).addFeedComment(request, new ThorCallback<AddFeedCommentBean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, AddFeedCommentBean bean) {
                    handleAddCommentResult(thorStatus, bean);
                }

                public void handleAddCommentResult(ThorStatus thorStatus, AddFeedCommentBean bean) {
                    // A missing bean or a commentId of 0 counts as failure even when the call
                    // succeeds. On real success the parent is told the new id, the cached draft
                    // for this reply is cleared and a success toast is shown.
                    if (bean == null || bean.commentId == 0) {
                        CommentInputManager.getInstance().showCommentFailedToast();
                        return;
                    }
                    if (parentCallback != null) {
                        parentCallback.onCommentAdded(bean.commentId);
                    }
                    CommentInputManager.getInstance().removeCache(target.getCommentId());
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),"\u8bc4\u8bba\u6210\u529f");
                }

                @Override
                public void onFailure(ThorException e) {
                    // Error handling, including keeping the draft keyed by the reply id, is left
                    // to CommentInputManager.
                    CommentInputManager.getInstance().handleCommentError(e, itemView.getContext(), target.getCommentId());
                }
            });
        }
    }

    /**
     * Shows the pressed state for 3 seconds, then clears it.
     */
    private void flashPressed(final View itemView) {
        itemView.setPressed(true);
        itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                itemView.setPressed(false);
            }
        }, 3000);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_COMMENT;
    }

    /**
     * 长按菜单栏-操作-删除
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.OnActionClickListener {
        private int position;
        private FeedOneCommentBean comment;

        public DeleteAction(int position, FeedOneCommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onActionClick(View actionView) {
            try {
                // The event is tracked only when a feed is present. Any exception from showing the
                // dialog or tracking is printed and not rethrown.
                showDeleteDialog(CommonUtil.getActivity(actionView), position, comment);
                if (feed != null) {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("videoId", feed.getVideoId());
                    map.put("feedId", feed.getFeedId());
                    WDUT.trackClickEvent("comment_press_delete", map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 长按菜单栏-操作-复制
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.OnActionClickListener {
        private String text;

        public CopyAction(String text) {
            this.text = text;
        }

        @Override
        public void onActionClick(View actionView) {
            copyText(actionView.getContext(), text);
            if (feed != null) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("videoId", feed.getVideoId());
                map.put("feedId", feed.getFeedId());
                WDUT.trackClickEvent("comment_press_copy", map);
            }
        }

        /**
         * Empty text or a missing clipboard service gives the failure toast. Otherwise the text
         * goes to the clipboard as plain text with no label, and the success toast is shown.
         */
        public void copyText(Context context, String text) {
            if (TextUtils.isEmpty(text)) {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
                return;
            }
            ClipboardManager manager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                BuyerProxy.setPrimaryClip(manager, android.content.ClipData.newPlainText(null, text));
                ToastManager.appDefaultToast(context, "复制成功");
            } else {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
            }
        }
    }

    /**
     * 长按菜单栏--操作--举报
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "举报")
    private class ReportAction implements CommonOperationDialog.OnActionClickListener {
        private FeedOneCommentBean comment;

        public ReportAction(FeedOneCommentBean comment) {
            this.comment = comment;
        }

        @Override
        public void onActionClick(View actionView) {
            reportComment(actionView.getContext());
        }

        /**
         * The click is tracked first. It stops when there is no feed or the feed has no author id.
         * The config URL is used unless it is empty, and the comment id and its author's id are
         * added as two extra query parameters joined with '&'.
         */
        private void reportComment(Context context) {
            WDUT.trackClickEvent("report");
            if (feed == null || TextUtils.isEmpty(feed.getAuthorId())) {
                return;
            }
            String contentUrl = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", REPORT_URL);
            String url = (!TextUtils.isEmpty(contentUrl) ? contentUrl : REPORT_URL) + "&" + String.format("commentId=%s", comment.getCommentId()) + "&" + String.format("commentUserId=%s", comment.authorInfo.userId);
            Nav.from(context).toUri(url);
        }
    }

}
