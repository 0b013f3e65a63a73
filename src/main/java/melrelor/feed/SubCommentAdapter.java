/*
 * Shows the replies under one top-level feed comment as RecyclerView rows and carries out the
 * actions a reader can take on each reply. setComments or appendComments must run before binding,
 * because they set the parent comment whose subCommentShowNum is the row count, while the comments
 * list supplies each row's data. Each CommentViewHolder binds one reply. It toggles the reply's
 * like state at once and rolls it back if the like request fails, opens the reply editor on a tap,
 * and opens a copy, report and delete menu on a long press. Deleting goes through a confirmation
 * dialog and a delete request; on success the reply leaves the list, the parent's counts drop by
 * one, and the count listener and a feed-wide message are notified.
 */
package melrelor.feed;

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
import com.jalnelix.android.wdb.follow.util.CommentManager;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.CommonOperationDialog;
import com.jalnelix.android.wdb.follow.viewModel.DyncDetailViewModel;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.feedapi.FeedApi;
import melrelor.feedapi.FeedApiProvider;

public class SubCommentAdapter extends RecyclerView.Adapter<SubCommentAdapter.CommentViewHolder> {

    /**
     * The single view type returned by getItemViewType for every row.
     */
    public static final int viewType = 1;
    /**
     * Report page used when the remote config yields an empty value; its query already holds a
     * parameter, so the report action joins more with an ampersand.
     */
    private static final String reportUrl = "https://h5.shop.example/m/report-center/index.html#/?businessId=11";

    /**
     * Rows are read from here by position. After setComments this is the same list object as the
     * parent's subCommentList, so removals and appends here also show through the parent.
     */
    private List<FeedOneCommentBean> comments = new ArrayList<>();
    /**
     * Its subCommentShowNum, not the list size, is the row count, and its counters are decremented
     * on delete; setComments or appendComments sets it.
     */
    private FeedOneCommentBean parentComment;
    /**
     * Only its topCommentId is read, to pick the reply whose row is briefly highlighted.
     */
    private DyncDetailViewModel viewModel;
    /**
     * Supplies the top-level comment whose id becomes a reply's parentId, and is told to add a
     * sub-comment and scroll after a reply succeeds; without it, submitReply sends nothing.
     */
    private CommentListAdapter.CommentHolder commentCallback;
    /**
     * Kept in a field so the cancel button's listener can dismiss the dialog it belongs to; each
     * showDeleteDialog call replaces it.
     */
    private CommonDialog dialog;
    private final int avatarSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9.0f);
    /**
     * Optional; told after a deletion has succeeded and the parent's counters were decremented.
     */
    private CommentCountListener countListener;
    /**
     * Numeric text: parsed with Long.valueOf for reply requests, and sent as is with the deletion
     * broadcast.
     */
    private final String feedId;
    /**
     * Numeric text: parsed with Long.parseLong for delete requests, and passed unchanged in reply
     * requests.
     */
    private final String feedAuthorId;

    public SubCommentAdapter(String feedAuthorId, String feedId) {
        this.feedAuthorId = feedAuthorId;
        this.feedId = feedId;
    }

    public void setCommentCallback(CommentListAdapter.CommentHolder callback) {
        this.commentCallback = callback;
    }

    public void setViewModel(DyncDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wdb_follow_feed_sub_comment_content, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // position indexes the comments list, so the parent's subCommentShowNum, which
        // getItemCount returns, must not exceed the list size, or get throws
        // IndexOutOfBoundsException.
        holder.bindData(comments.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Zero until a parent is set, so an adapter without data binds nothing.
        return parentComment != null ? parentComment.subCommentShowNum : 0;
    }

    public int getCommentCount() {
        // Counts loaded replies, which can differ from getItemCount when the parent shows fewer
        // than are held.
        return comments != null ? comments.size() : 0;
    }

    /**
     * True only when the author id is non-empty and equals the logged-in user's id; this decides
     * whether the long-press menu offers delete.
     */
    public boolean isCurrentUser(FeedOneCommentBean.FeedCommentAuthInfo authInfo) {
        if (authInfo != null && !TextUtils.isEmpty(authInfo.userId)) {
            return authInfo.userId.equals(WdLogin.getInstance().getUserId());
        }
        return false;
    }

    /**
     * The position argument is not read; when the response arrives, the reply is found by its
     * object in the list.
     */
    private void deleteComment(final int position, final FeedOneCommentBean comment) {
        try {
            DelFeedCommentRequest request = new DelFeedCommentRequest();
            request.commentId = comment.commentId;
            // If feedAuthorId is not a number, this line throws, the catch below ends the call,
            // and no request goes out.
            request.feedAuthorId = Long.parseLong(feedAuthorId);
            FeedApiProvider.getFeedApi().deleteComment(request, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus status, Object object) {
                    // Counters drop only when the reply was still in the list, so a second success
                    // for the same reply does not decrement twice; the list is refreshed either
                    // way.
                    if (comments.remove(comment)) {
                        onCommentRemoved();
                    }
                    notifyDataSetChanged();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                    // Tells other listeners that this feed's comments changed, keyed by the feed
                    // id.
                    WDMessager.getInstance().post("dynamic_comment_update", feedId);
                }

                @Override
                public void onFailure(ThorException exception) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Lowers both the shown count and the total, so getItemCount keeps matching the shorter list;
     * parentComment must already be set.
     */
    private void onCommentRemoved() {
        parentComment.subCommentShowNum--;
        parentComment.subCommentNum--;
        if (countListener != null) {
            countListener.onCommentRemoved();
        }
    }

    /**
     * parent must be non-null. Because commentList is shared with it, later edits here appear in
     * parent.subCommentList.
     */
    public void setComments(FeedOneCommentBean parent, List<FeedOneCommentBean> commentList) {
        parentComment = parent;
        comments = commentList;
        parentComment.subCommentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * If exactly three replies are loaded and the new list has more than three, its first three
     * are taken to be those already shown. For example, 3 loaded plus a list of 10 adds 7, for 10
     * in total. Otherwise the entries not already held are appended.
     */
    public void appendComments(FeedOneCommentBean parent, List<FeedOneCommentBean> commentList) {
        // Unlike setComments, this does not reassign the parent's subCommentList.
        parentComment = parent;
        // When the first three entries are already present, only the rest of the new list is added
        if (comments.size() == 3 && commentList.size() > 3) {
            // subList is a view over the new list; addAll copies its elements into the held list,
            // and this branch makes no id check.
            List<FeedOneCommentBean> subComments = commentList.subList(3, commentList.size());
            comments.addAll(subComments);
        } else {
            // Each new item is compared by commentId with every held reply, including those
            // appended earlier in this loop, so duplicates inside the new list are skipped too.
            // Example: held ids 1 and 2 plus new ids 2, 5, 5 add a single 5.
            for (FeedOneCommentBean item : commentList) {
                boolean held = false;
                for (FeedOneCommentBean old : comments) {
                    // A null item never counts as held, so every null in the new list is appended;
                    // bindData hides such rows.
                    held = held || (item != null && old != null && old.commentId == item.commentId);
                }
                if (!held) {
                    comments.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The confirm button only sends the delete request; the list changes only when that request
     * succeeds.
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setCommonButtonText("确认")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is tracked before the request is sent.
                        WDUT.commitClickEvent("commentDele");
                        deleteComment(position, comment);
                    }
                })
                .setCanQuitClickOut(true);
        // Shown through the given context, which DeleteAction takes from the activity of the
        // tapped view.
        dialog.showDialog(context);
    }

    public void setCountListener(CommentCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Always the same type, so any holder can be recycled for any row.
        return viewType;
    }

    /**
     * Holds the bound reply and a local copy of its like state; favoured and favourCount start
     * from the model in bindData and change with it on each toggle.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private FeedOneCommentBean comment;
        private final WdImageView avatarView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView contentView;
        private final View tweetLayout;
        /**
         * favoured and favourCount mirror the model's currentUserFavour and favourNum for the
         * reply now bound.
         */
        private boolean favoured;
        private long favourCount;
        private final TextView praiseText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.avatarView = itemView.findViewById(R.id.iv_logo);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.timeView = itemView.findViewById(R.id.tv_time);
            this.contentView = itemView.findViewById(R.id.tv_content);
            this.tweetLayout = itemView.findViewById(R.id.comment_tweet_layout);
            this.praiseText = itemView.findViewById(R.id.praise_text);
            // One listener, set at creation, serves every reply this holder later binds, because
            // it acts on the current comment field.
            tweetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTweetClick();
                }
            });
        }


        private void onTweetClick() {
            // The like toggles only when checkLogin reports a logged-in user.
            boolean checkLogin = FollowCommonUtil.checkLogin(itemView.getContext(), null);
            if (checkLogin) {
                toggleFavour();
            }
        }

        /**
         * Updates the UI and the comment model immediately, then fires the request. A failed
         * request restores them.
         */
        public void toggleFavour() {
            // Tracking value: 1 for a like, 0 for removing one.
            int type = 0;
            if (favoured) {
                favoured = false;
                favourCount--;
                tweetLayout.setSelected(false);
                // The model's currentUserFavour is set after the request call; the failure handler
                // compares against it to decide whether a rollback is still needed.
                cancelFavour();
                comment.currentUserFavour = false;
            } else {
                favoured = true;
                favourCount++;
                tweetLayout.setSelected(true);
                addFavour();
                comment.currentUserFavour = true;
                type = 1;
            }
            // Example: a reply with 5 likes that is not yet liked becomes favoured, with
            // favourCount and favourNum at 6 and the text "6" from formatCount. A count of 0 or
            // less shows empty text.
            comment.favourNum = favourCount;
            String countTxt = favourCount <= 0 ? "" : String.format("%s", FollowCommonUtil.formatCount(favourCount));
            praiseText.setText(countTxt);
            Map<String, Object> param = new NullMap<>(1);
            param.put("type", type);
            WDUT.trackClickEvent("commentary_commentary", param);

        }

        /**
         * Sends the like with fixed source, target-type and group values, plus the reply id, its
         * author and the current user.
         */
        private void addFavour() {
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            // Captured so the callback acts on this reply even if the holder has been bound to
            // another one by the time the response arrives.
            final FeedOneCommentBean target = comment;
            FeedApi api = ThorManager.getInstance().getService(FeedApi.class);
            api.interactLike(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus status, Boolean result) {
                    // handleResult does nothing, so a successful response keeps the state that was
                    // set at once.
                    handleResult(status, result);
                }

                @Override
                public void onFailure(ThorException exception) {
                    exception.printStackTrace();
                    // false is the state before the like, so the rollback undoes it.
                    revertFavour(target, false);
                }

                public void handleResult(ThorStatus status, Boolean result) {

                }
            });
        }

        /**
         * Mirrors addFavour with the unlike endpoint; a failure rolls back to liked.
         */
        private void cancelFavour() {
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            final FeedOneCommentBean target = comment;
            FeedApi api = ThorManager.getInstance().getService(FeedApi.class);
            api.interactUnlike(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus status, Boolean result) {
                    handleResult(status, result);
                }

                public void handleResult(ThorStatus status, Boolean result) {

                }

                @Override
                public void onFailure(ThorException exception) {
                    exception.printStackTrace();
                    // true restores the liked state that held before this request.
                    revertFavour(target, true);
                }
            });
        }

        /**
         * Sets target back to favour and moves favourNum by one; the views change only while this
         * holder still shows target. Example: a like took the count from 5 to 6 and then fails;
         * currentUserFavour is true, so it becomes false and favourNum returns to 5.
         */
        private void revertFavour(FeedOneCommentBean target, boolean favour) {
            // Nothing is undone when the reply is already in that state, as when the user toggled
            // back before the failure came in.
            if (target.currentUserFavour == favour) {
                return;
            }
            target.currentUserFavour = favour;
            target.favourNum += favour ? 1 : -1;
            // A recycled holder showing another reply keeps its views; the corrected model shows
            // when that reply is bound again.
            if (target == comment) {
                favoured = favour;
                favourCount = target.favourNum;
                tweetLayout.setSelected(favour);
                praiseText.setText(favourCount <= 0 ? "" : FollowCommonUtil.formatCount(favourCount));
            }
        }

        /**
         * A null comment or author hides the row, so a recycled row does not keep what it last
         * showed.
         */
        public void bindData(final FeedOneCommentBean comment, final int position) {
            if (comment == null || comment.authorInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // Stored so toggleFavour and the like requests act on the reply now shown.
            this.comment = comment;
            final FeedOneCommentBean.FeedCommentAuthInfo authorInfo = comment.authorInfo;
            final FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo = comment.replyUserInfo;
            // Set on every bind, because a reply without any logo clears it below.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("authorId", String.valueOf(authorInfo.userId));
                    WDUT.commitClickEvent("commentPortrait", param);
                    // Opens the author's seller profile through the app's own URI scheme, keyed by
                    // userId.
                    Nav.from(v.getContext()).toUri("shopbuyer://app/seller_profile?userId=" + authorInfo.userId);
                }
            });
            // shopLogo wins over authorLogo; with neither, the default avatar is shown and tapping
            // it does nothing.
            if (!TextUtils.isEmpty(authorInfo.shopLogo)) {
                avatarView.load(authorInfo.shopLogo);
            } else if (!TextUtils.isEmpty(authorInfo.authorLogo)) {
                avatarView.load(authorInfo.authorLogo);
            } else {
                avatarView.showImgWithResId(R.drawable.wdb_follow_default_user_avatar);
                avatarView.setOnClickListener(null);
            }

            if (!TextUtils.isEmpty(authorInfo.authorName)) {
                nameView.setText(authorInfo.authorName);
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the avatar's listener, so tapping the name navigates only when
                        // that listener is set.
                        avatarView.performClick();
                    }
                });
            } else {
                nameView.setText("");
                nameView.setOnClickListener(null);
            }

            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The row looks pressed for three seconds, while the menu appears after a
                    // half-second delay.
                    flashPressed(itemView);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonOperationDialog dialog = new CommonOperationDialog(comment.commentMsg);
                            dialog.addAction(new CopyAction(comment.commentMsg));
                            // The report entry depends on a remote config flag read as text; any
                            // value other than "true", ignoring case, hides it.
                            boolean showJubao = Boolean.parseBoolean(ConfigUtil.getConfig("jubao_new", "showCommentJubao", "false"));
                            if (showJubao) {
                                dialog.addAction(new ReportAction(comment));
                            }
                            if (isCurrentUser(authorInfo)) {
                                // position and comment are captured at bind time, so a delete
                                // started from this menu targets that reply.
                                dialog.addAction(new DeleteAction(position, comment));
                            }
                            dialog.showSafely(FollowCommonUtil.getActivity(itemView));
                        }
                    }, 500);
                    return true;
                }
            });
            timeView.setText(FollowCommonUtil.formatRelativeTime(System.currentTimeMillis(), comment.createTime));
            StringBuilder commentBuilder = new StringBuilder();
            // Builds the prefix "回复<name>:" only when the reply points at a named user; otherwise
            // the prefix stays empty.
            if (replyUserInfo != null && !TextUtils.isEmpty(replyUserInfo.authorName)) {
                commentBuilder.append("回复");
                commentBuilder.append(replyUserInfo.authorName);
                commentBuilder.append(":");
            }
            StringBuilder wholeComment = new StringBuilder(commentBuilder);
            wholeComment.append(comment.commentMsg);
            SpannableString contentSpan = new SpannableString(wholeComment);
            // The prefix is grey and the message gets the color chosen below. Example: a reply to
            // "Ann" has a 6-character prefix, so grey covers 0 to 6 and the message color starts
            // at 6. With no reply target, the grey span has zero length.
            contentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, commentBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan textColor;
            boolean isTest = false;
            // The text is blue only for an altAccount author when BPluginDebugUtil.isDebug() is
            // true; otherwise it is dark.
            if (comment.authorInfo.altAccount) {
                isTest = BPluginDebugUtil.isDebug();
            }
            if (isTest) {
                textColor = new ForegroundColorSpan(Color.parseColor("#FF3C90F6"));
            } else {
                textColor = new ForegroundColorSpan(Color.parseColor("#FF190000"));
            }
            contentSpan.setSpan(textColor, commentBuilder.length(), wholeComment.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(contentSpan);

            contentView.setOnClickListener(view -> replyToComment(comment, view));
            // Restored from the model on each bind because holders are reused across replies.
            if (comment.currentUserFavour) {
                favoured = true;
                tweetLayout.setSelected(true);
            } else {
                favoured = false;
                tweetLayout.setSelected(false);
            }
            favourCount = comment.favourNum;
            // Zero likes shows no number.
            praiseText.setText(comment.favourNum != 0 ? FollowCommonUtil.formatCount(comment.favourNum) : "");
            // The reply matching the view model's topCommentId gets a highlight that is reset
            // after three seconds.
            if (viewModel != null && !TextUtils.isEmpty(viewModel.topCommentId)) {
                if (viewModel.topCommentId.equals(String.valueOf(comment.commentId))) {
                    highlightBackground(itemView);
                }
            }
        }

        private void replyToComment(FeedOneCommentBean comment, View view) {
            // A logged-in user who taps their own reply gets a toast instead of the editor.
            if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(comment.authorInfo.userId)) {
                ToastManager.appDefaultToast(view.getContext(), "自己不能回复自己哦~");
                return;
            }
            WDUT.trackClickEvent("secondComment");
            // The editor opens with any draft cached under this reply's id and a hint naming its
            // author; empty text sends nothing.
            CommentManager.getInstance().showCommentDialog(FollowCommonUtil.getActivity(view), new CommentManager.CommentSendListener() {
                @Override
                public void onSend(String content) {
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    submitReply(comment, content);
                }
            }, CommentManager.getInstance().getCachedComment(comment.getCommentId()), "回复 " + (comment.authorInfo == null ? "" : comment.authorInfo.authorName), comment.getCommentId());
        }

        /**
         * Holds the pressed state for three seconds as long-press feedback.
         */
        private void flashPressed(final View view) {
            view.setPressed(true);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setPressed(false);
                }
            }, 3000);
        }

        private void highlightBackground(View view) {
            view.setBackgroundColor(Color.parseColor("#FFFCF5EC"));
            // After three seconds the row returns to its normal selector background.
            view.postDelayed(() -> {
                resetBackground(view);
            }, 3000);
        }

        private void resetBackground(View view) {
            view.setBackgroundResource(R.drawable.wdb_follow_selector_f6f6f6);
        }


        /**
         * Without a commentCallback there is no parent id, so nothing is sent.
         */
        private void submitReply(FeedOneCommentBean comment, String content) {
            if (commentCallback == null) {
                return;
            }
            AddFeedCommentRequest request = new AddFeedCommentRequest();
            request.content = content;
            // feedId must be numeric text, or Long.valueOf throws.
            request.feedId = Long.valueOf(feedId);
            request.feedAuthorId = SubCommentAdapter.this.feedAuthorId;
            // replyId is the reply that was tapped; parentId is the top-level comment the thread
            // hangs under.
            request.replyId = comment.commentId;
            request.parentId = commentCallback.getComment().commentId;
            FeedApiProvider.getFeedApi().addComment(request, new ThorCallback<AddFeedCommentBean>() {
                @Override
                public void onSuccess(ThorStatus status, AddFeedCommentBean result) {
                    handleResult(status, result);
                }

                public void handleResult(ThorStatus status, AddFeedCommentBean result) {
                    // A missing result or a commentId of 0 counts as a failed post even though the
                    // call succeeded.
                    if (result == null || result.commentId == 0) {
                        CommentManager.getInstance().showCommentFailedToast();
                        return;
                    }
                    if (commentCallback != null) {
                        // The callback receives its own top-level comment, and the cached draft
                        // for this reply is cleared only on success.
                        commentCallback.addSubComment(commentCallback.getComment());
                    }
                    CommentManager.getInstance().removeCachedComment(comment.getCommentId());
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                    if (commentCallback != null) {
                        commentCallback.scrollToSelf();
                    }
                }

                @Override
                public void onFailure(ThorException exception) {
                    // Failures go to CommentManager with this reply's id, which is the key of its
                    // cached draft.
                    CommentManager.getInstance().handleCommentError(exception, itemView.getContext(), comment.getCommentId());
                }
            });
        }

    }


    /**
     * The annotation supplies the menu label; this action only opens the confirmation dialog.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.ActionClickListener {

        private final int position;
        private final FeedOneCommentBean comment;

        public DeleteAction(int position, FeedOneCommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onActionClick(View view) {
            try {
                // If finding the activity or showing the dialog throws, the exception is printed
                // and the tap does nothing else.
                showDeleteDialog(FollowCommonUtil.getActivity(view), position, comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @CommonOperationDialog.BottomSheetActionDef(showName = "举报")
    private class ReportAction implements CommonOperationDialog.ActionClickListener {


        private final FeedOneCommentBean comment;

        public ReportAction(FeedOneCommentBean comment) {
            this.comment = comment;
        }


        @Override
        public void onActionClick(View view) {
            reportComment(view.getContext());
        }

        /**
         * The base URL comes from the remote config and falls back to reportUrl when that value is
         * empty; the reply id and its author id are appended as extra query parameters. Example:
         * reply 42 by user 7 adds "&commentId=42&commentUserId=7".
         */
        private void reportComment(final Context context) {
            WDUT.trackClickEvent("report");
            String reportFromConfig = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", reportUrl);
            String baseUrl = TextUtils.isEmpty(reportFromConfig) ? reportUrl : reportFromConfig;
            StringBuilder fullUrl = new StringBuilder(baseUrl);
            fullUrl.append("&").append(String.format("commentId=%s", comment.getCommentId()));
            fullUrl.append("&").append(String.format("commentUserId=%s", comment.authorInfo.userId));
            Nav.from(context).toUri(fullUrl.toString());
        }
    }

    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.ActionClickListener {

        /**
         * The reply text captured when the menu was built.
         */
        private final String text;


        public CopyAction(String text) {
            this.text = text;
        }

        @Override
        public void onActionClick(View view) {
            copyToClipboard(view.getContext(), text);
        }

        /**
         * Empty text or a missing clipboard service both give the failure toast; otherwise the
         * text goes to the clipboard through BuyerProxy as plain text with no label.
         */
        public void copyToClipboard(Context context, String text) {
            if (TextUtils.isEmpty(text)) {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                BuyerProxy.setPrimaryClip(clipboard, ClipData.newPlainText(null, text));
                ToastManager.appDefaultToast(context, "复制成功");
            } else {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
            }
        }
    }


    // Enlarges the touch area of the view by the given margins via its parent's TouchDelegate
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the parent's queue so the hit rect is read later rather than at call
                // time. Example: a hit rect of 10,10,50,50 with all margins at 8 becomes
                // 2,2,58,58. The parent holds one delegate, so a later call for a sibling replaces
                // this one.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Implemented by an owner that needs to know when a reply has been deleted.
     */
    interface CommentCountListener {

        void onCommentRemoved();
    }
}
