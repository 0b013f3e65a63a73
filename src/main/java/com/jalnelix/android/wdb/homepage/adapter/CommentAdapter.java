/*
 * Shows the top-level comments of one video feed in a pull-to-refresh list. Each row has the
 * author, the text with its time, a like button, a nested reply list and an expand control. setup
 * must run before any row is created, because the CommentViewHolder constructor reads feedAuthorId
 * and feedVideoBean. setComments replaces the rows and appendComments adds a page; both write the
 * local comments list and the adapter data. Adding, deleting and liking go to CommentService
 * through ThorManager. Their results reload the fragment, adjust totalCount, or post
 * DYNAMIC_COMMENT_UPDATE_EVENT with the feed id.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.jalnelix.android.wdb.homepage.model.FeedCommentsBean;
import com.jalnelix.android.wdb.homepage.model.FeedOneCommentBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.model.SubCommentsRequest;
import com.jalnelix.android.wdb.homepage.ui.VideoCommentFragment;
import com.jalnelix.android.wdb.homepage.util.CommentInputHelper;
import com.jalnelix.android.wdb.homepage.util.CommentUtil;
import com.jalnelix.android.wdb.homepage.util.LikeAnimator;
import com.jalnelix.android.wdb.homepage.view.CommonOperationDialog;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.comment.CommentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base adapter is raw, so every item is treated as a FeedOneCommentBean and cast in convert;
 * adding any other item type would fail there.
 */
public class CommentAdapter extends BaseQuickAdapter {

    /**
     * Public page size of five; loadSubComments passes the same count to the reply request as a
     * literal.
     */
    public static final int PAGE_SIZE = 5;
    /**
     * Posted through WDMessager with the feed id as payload after a top-level delete succeeds and
     * after a reply is added, so other screens showing this feed can update.
     */
    public static final String DYNAMIC_COMMENT_UPDATE_EVENT = "dynamic_comment_update";
    /**
     * Default report page; used when the remote config lookup returns nothing or an empty string.
     */
    private static final String REPORT_URL = "https://h5.report.example/m/report-center/index.html#/?businessId=11";
    private WdRecyclerView recyclerView;
    private VideoCommentFragment commentFragment;
    /**
     * Local list of the top-level comments, kept alongside the adapter data; indexOfComment, the
     * divider check in bind and the visibility check in bindComment all read this list.
     */
    private List<FeedOneCommentBean> comments = new ArrayList();
    /**
     * Running total of comments including replies: seeded from totalNum, lowered on each delete
     * and raised on each added reply.
     */
    private long totalCount;
    private String feedAuthorId;
    private String feedId;
    /**
     * Nine dp converted to pixels once, with the application context; it is applied to every side
     * of the expand control's touch area.
     */
    private int touchPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9.0f);
    private CommonDialog deleteDialog;
    /**
     * Set by appendComments when a page comes back null or empty.
     */
    private boolean noMoreComments = false;
    private FeedVideoBean feedVideoBean;

    /**
     * Must run before rows are created. The numeric feed id is stored as a string and parsed back
     * to a long when a request is built.
     */
    public void setup(WdRecyclerView wdRecyclerView, VideoCommentFragment videoCommentFragment, FeedVideoBean feedVideoBean) {
        this.recyclerView = wdRecyclerView;
        this.commentFragment = videoCommentFragment;
        this.feedAuthorId = feedVideoBean.getAuthorId();
        this.feedId = String.valueOf(feedVideoBean.getFeedId());
        this.feedVideoBean = feedVideoBean;
    }

    /**
     * Visibility depends on the local list, not on the bean. While comments is empty, a recycled
     * row is hidden instead of bound.
     */
    protected void bindComment(BaseViewHolder baseViewHolder, FeedOneCommentBean feedOneCommentBean, int position) {
        if (this.comments.size() > 0) {
            baseViewHolder.itemView.setVisibility(View.VISIBLE);
            ((CommentViewHolder) baseViewHolder).bind(feedOneCommentBean, position);
            return;
        }
        baseViewHolder.itemView.setVisibility(View.GONE);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object obj, int i) {
        // The raw item is cast without a check, so a non-comment item here throws
        // ClassCastException.
        bindComment(baseViewHolder, (FeedOneCommentBean) obj, i);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        // Every view type inflates the same layout. Passing the RecyclerView as parent without
        // attaching gives the view RecyclerView.LayoutParams, which makes the cast below valid.
        // Holders are reused only within their type, so the 33 dp margin stays with type-111
        // holders.
        CommentViewHolder commentViewHolder = new CommentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_homepage_feed_comment_content, viewGroup, false));
        if (i == 111) {
            ((RecyclerView.LayoutParams) commentViewHolder.itemView.getLayoutParams()).bottomMargin = AppUtil.DensityUtil.dip2px(viewGroup.getContext(), 33.0f);
        }
        return commentViewHolder;
    }

    // The last item uses type 111 so it gets an extra bottom margin.
    @Override
    protected int getDefItemViewType(int i) {
        // Example: with five content items, position 4 gets type 111 and positions 0 to 3 get the
        // base type.
        return i == getContentCount() + -1 ? 111 : super.getDefItemViewType(i);
    }

    /**
     * Opens the shared input with the draft stored under the feed id. The same feed id is the key
     * later given to onSendSuccess and onSendError. Empty text is ignored and sends nothing.
     */
    public void showCommentInput() {
        CommentInputHelper.getInstance().showInput(CommentUtil.getActivity(this.recyclerView), new CommentInputHelper.ReplyCallback() {
            @Override
            public void onReply(String str) {
                if (!TextUtils.isEmpty(str)) {
                    AddFeedCommentRequest addFeedCommentRequest = new AddFeedCommentRequest();
                    addFeedCommentRequest.content = str;
                    addFeedCommentRequest.feedAuthorId = CommentAdapter.this.feedAuthorId;
                    try {
                        // A non-numeric feed id only prints the exception; the request is still
                        // sent with feedId left unset.
                        addFeedCommentRequest.feedId = Long.parseLong(CommentAdapter.this.feedId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ThorManager.getInstance().getService(CommentService.class).addComment(addFeedCommentRequest, new ThorCallback<AddFeedCommentBean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, AddFeedCommentBean addFeedCommentBean) {
                            // A success with no body or a zero comment id is reported to the input
                            // helper as a failed send.
                            if (addFeedCommentBean == null || addFeedCommentBean.commentId == 0) {
                                CommentInputHelper.getInstance().onSendFailed();
                                return;
                            }
                            // On a real success the fragment reloads and is given the new
                            // comment's id as a string.
                            CommentInputHelper.getInstance().onSendSuccess(CommentAdapter.this.feedId);
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                            if (CommentAdapter.this.commentFragment != null) {
                                CommentAdapter.this.commentFragment.refresh(String.valueOf(addFeedCommentBean.commentId));
                            }
                        }

                        @Override
                        public void onFailure(ThorException thorException) {
                            // Transport failures go to the input helper with the list's context
                            // and the feed-id key, so it can tell the user.
                            CommentInputHelper.getInstance().onSendError(thorException, CommentAdapter.this.recyclerView.getContext(), CommentAdapter.this.feedId);
                        }
                    });
                }
            }
        }, CommentInputHelper.getInstance().getDraft(this.feedId), "说点什么吧，我都想听", this.feedId);
    }

    /**
     * Deletes the comment on the server and, on success, removes it from the list.
     */
    private void deleteComment(final int position, long commentId, String feedAuthorId) {
        DelFeedCommentRequest delFeedCommentRequest = new DelFeedCommentRequest();
        delFeedCommentRequest.commentId = commentId;
        delFeedCommentRequest.feedAuthorId = feedAuthorId;
        ThorManager.getInstance().getService(CommentService.class).deleteComment(delFeedCommentRequest, new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object obj) {
                // The comment is looked up by id, as the list may have been reloaded since the
                // row was bound; remove returns it, so its reply count can be subtracted.
                int index = CommentAdapter.this.indexOfComment(commentId);
                // A comment already gone from the list is skipped, but the list is still refreshed
                // and the success toast still shows.
                if (index >= 0) {
                    CommentAdapter.this.onCommentRemoved((FeedOneCommentBean) CommentAdapter.this.comments.remove(index));
                }
                // The whole data set is notified because the row may have moved since it was
                // bound.
                CommentAdapter.this.notifyDataSetChanged();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                WDMessager.getInstance().post(CommentAdapter.DYNAMIC_COMMENT_UPDATE_EVENT, CommentAdapter.this.feedId);
            }

            @Override
            public void onFailure(ThorException thorException) {
                // The server's description of the failure is shown as a toast; the list is left
                // unchanged.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getDescription());
            }
        });
    }

    private void showDeleteDialog(Context context, int position, long commentId, String feedAuthorId) {
        // A new dialog is built on each call and kept in deleteDialog so both button listeners can
        // dismiss it; tapping outside also closes it.
        this.deleteDialog = CommonDialog.newInstance().isShowLeftButton(true).isShowTitle(true).setTitleText("提示").setBodyText("确认要删除这条评论吗？").setLeftButtonText("取消").setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentAdapter.this.deleteDialog.dismiss();
            }
        }).setCommonButtonText("确认").setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order on confirm: track the click, send the delete, dismiss, then ask the
                // fragment to reload with an empty id. The reload does not wait for the delete
                // response; the success callback removes the row by id when it arrives.
                WDUT.commitClickEvent("commentDele");
                CommentAdapter.this.deleteComment(position, commentId, feedAuthorId);
                // dismissAllowingStateLoss does not throw if the host's state has already been
                // saved.
                CommentAdapter.this.deleteDialog.dismissAllowingStateLoss();
                CommentAdapter.this.commentFragment.refresh("");
            }
        }).setCanQuitClickOut(true);
        this.deleteDialog.showDialog(context);
    }

    /**
     * Linear search returning the first matching index, skipping null entries; returns -1 when no
     * comment has the id.
     */
    private int indexOfComment(long commentId) {
        for (int i = 0; i < this.comments.size(); i++) {
            FeedOneCommentBean bean = this.comments.get(i);
            if (bean != null && bean.commentId == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used by the reply delete listener: one reply removed lowers the total by one.
     */
    private void decrementTotal() {
        this.totalCount--;
    }

    /**
     * A removed top-level comment takes its replies with it. Example: totalCount 10 and a comment
     * with 3 replies gives 10 - 1 - 3 = 6. A zero or negative reply count subtracts only the
     * comment itself.
     */
    private void onCommentRemoved(FeedOneCommentBean feedOneCommentBean) {
        this.totalCount--;
        if (feedOneCommentBean != null && feedOneCommentBean.subCommentNum > 0) {
            this.totalCount -= (long) feedOneCommentBean.subCommentNum;
        }
    }

    /**
     * A null bean leaves the current rows untouched. Otherwise the local list is cleared, refilled
     * from the page and handed to the adapter as its new data.
     */
    public void setComments(FeedCommentsBean feedCommentsBean) {
        if (feedCommentsBean != null) {
            this.comments.clear();
            this.totalCount = feedCommentsBean.totalNum;
            this.comments.addAll(feedCommentsBean.comments);
            setNewData(this.comments);
        }
    }

    /**
     * A null, missing or empty page only marks the end and adds nothing. A real page is added both
     * to the local list and to the adapter.
     */
    public void appendComments(FeedCommentsBean feedCommentsBean) {
        if (feedCommentsBean == null || feedCommentsBean.comments == null || feedCommentsBean.comments.size() == 0) {
            this.noMoreComments = true;
            return;
        }
        this.comments.addAll(feedCommentsBean.comments);
        addData(feedCommentsBean.comments);
    }

    /**
     * The annotation gives the label shown in the bottom sheet. Each action keeps the data
     * captured when the long press happened.
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.BottomSheetAction {
        private FeedOneCommentBean comment;
        /**
         * Passed on to deleteComment; the removal itself finds the row by comment id.
         */
        private int position;

        public DeleteAction(int position, FeedOneCommentBean feedOneCommentBean) {
            this.position = position;
            this.comment = feedOneCommentBean;
        }

        @Override
        public void onAction(View view) {
            // Errors, such as failing to resolve an activity from the view, are printed and
            // swallowed. Tracking runs only after the dialog has been shown, and only when video
            // data is present.
            try {
                CommentAdapter.this.showDeleteDialog(CommentUtil.getActivity(view), this.position, this.comment.commentId, CommentAdapter.this.feedAuthorId);
                if (CommentAdapter.this.feedVideoBean != null) {
                    HashMap hashMap = new HashMap(2);
                    hashMap.put("videoId", CommentAdapter.this.feedVideoBean.getVideoId());
                    hashMap.put("feedId", CommentAdapter.this.feedVideoBean.getFeedId());
                    WDUT.trackClickEvent("comment_press_delete", hashMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.BottomSheetAction {
        private String text;

        public CopyAction(String str) {
            this.text = str;
        }

        @Override
        public void onAction(View view) {
            // Copies the full comment message captured at long press, then tracks the copy with
            // the video and feed ids.
            copyToClipboard(view.getContext(), this.text);
            if (CommentAdapter.this.feedVideoBean != null) {
                HashMap hashMap = new HashMap(2);
                hashMap.put("videoId", CommentAdapter.this.feedVideoBean.getVideoId());
                hashMap.put("feedId", CommentAdapter.this.feedVideoBean.getFeedId());
                WDUT.trackClickEvent("comment_press_copy", hashMap);
            }
        }

        public void copyToClipboard(Context context, String str) {
            // Empty text and a missing clipboard service both show the same failure toast. A
            // successful copy sets a plain-text clip with no label through BuyerProxy.
            if (TextUtils.isEmpty(str)) {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
            if (clipboardManager != null) {
                BuyerProxy.setPrimaryClip(clipboardManager, ClipData.newPlainText(null, str));
                ToastManager.appDefaultToast(context, "复制成功");
                return;
            }
            ToastManager.appDefaultToast(context, "复制失败，请重试");
        }
    }

    @CommonOperationDialog.BottomSheetActionDef(showName = "举报")
    private class ReportAction implements CommonOperationDialog.BottomSheetAction {
        private FeedOneCommentBean comment;

        public ReportAction(FeedOneCommentBean feedOneCommentBean) {
            this.comment = feedOneCommentBean;
        }

        @Override
        public void onAction(View view) {
            report(view.getContext());
        }

        /**
         * Reports only when video data is present and has a non-empty author id. The base page
         * comes from remote config with the built-in default as fallback. The comment id and
         * author user id are appended as extra parameters: a base X gives
         * X&commentId=42&commentUserId=u1.
         */
        private void report(Context context) {
            WDUT.trackClickEvent("report");
            if (CommentAdapter.this.feedVideoBean != null && !TextUtils.isEmpty(CommentAdapter.this.feedVideoBean.getAuthorId())) {
                String config = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", CommentAdapter.REPORT_URL);
                if (TextUtils.isEmpty(config)) {
                    config = CommentAdapter.REPORT_URL;
                }
                Nav.from(context).toUri(((config + "&") + String.format("commentId=%s", this.comment.getCommentId()) + "&") + String.format("commentUserId=%s", this.comment.authorInfo.userId));
            }
        }
    }

    /**
     * Holds one row's views and a cached copy of its like state, liked and favourCount. Each
     * holder owns one SubCommentAdapter for its replies; that adapter gets a back-reference to the
     * holder and is refilled on every bind.
     */
    public class CommentViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView contentView;
        private WdImageView avatarView;
        private RecyclerView subCommentRecycler;
        private LinearLayout expandLayout;
        private TextView expandText;
        private ImageView expandIcon;
        private TextView topLine;
        private SubCommentAdapter subCommentAdapter;
        private View praiseLayout;
        private TextView praiseText;
        private View mainLayout;
        /**
         * liked and favourCount mirror the bound bean's currentUserFavour and favourNum; bind
         * resets them, togglePraise and revertPraise update them.
         */
        private boolean liked;
        private long favourCount;
        /**
         * The bean currently bound. Request builders read it, and revertPraise compares against it
         * to tell whether the holder has been rebound.
         */
        private FeedOneCommentBean comment;

        public CommentViewHolder(View view) {
            super(view);
            this.avatarView = view.findViewById(R.id.iv_logo);
            this.nameView = view.findViewById(R.id.tv_name);
            this.contentView = view.findViewById(R.id.tv_content);
            this.subCommentRecycler = view.findViewById(R.id.rv_sub_comment);
            // Built from the adapter's feed author and video data when the holder is created, so
            // setup must already have run.
            this.subCommentAdapter = new SubCommentAdapter(CommentAdapter.this.feedAuthorId, CommentAdapter.this.feedVideoBean);
            this.subCommentAdapter.setParentViewHolder(this);
            this.subCommentRecycler.setAdapter(this.subCommentAdapter);
            this.subCommentRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
            this.expandLayout = view.findViewById(R.id.ll_content_expand);
            this.expandText = view.findViewById(R.id.tv_content_expand);
            this.expandIcon = view.findViewById(R.id.img_content_expand);
            this.topLine = view.findViewById(R.id.top_line);
            this.praiseLayout = view.findViewById(R.id.comment_tweet_layout);
            this.praiseText = view.findViewById(R.id.praise_text);
            this.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentViewHolder.this.onPraiseClick();
                }
            });
            this.mainLayout = view.findViewById(R.id.comment_main_layout);
        }

        /**
         * The like toggles only if CommentUtil.checkLogin passes for this row's context.
         */
        private void onPraiseClick() {
            if (CommentUtil.checkLogin(this.itemView.getContext(), null)) {
                togglePraise();
            }
        }

        /**
         * Liking is optimistic. The flag, the count, the animation and the bean are updated before
         * the request is sent. A failed request restores the flag, the count and the bean.
         */
        public void togglePraise() {
            // Tracked type: 1 for a like, 0 for an unlike.
            int type = 1;
            if (this.liked) {
                this.liked = false;
                this.favourCount--;
                playUnlikeAnimation();
                requestCancelFavour();
                // The bean is marked after the request is sent. The request's callback runs later,
                // and revertPraise compares against this flag.
                this.comment.currentUserFavour = false;
                type = 0;
            } else {
                this.liked = true;
                this.favourCount++;
                playLikeAnimation();
                requestFavour();
                this.comment.currentUserFavour = true;
            }
            this.comment.favourNum = this.favourCount;
            // A count of zero or less shows no text. Example: one like on a zero count shows
            // formatCount(1); unliking it back to zero clears the text.
            String format = this.favourCount <= 0 ? "" : String.format("%s", CommentUtil.formatCount(this.favourCount));
            this.praiseText.setText(format);
            NullMap nullMap = new NullMap(1);
            nullMap.put("type", Integer.valueOf(type));
            nullMap.put("actionName", "go_thumbs-up");
            WDUT.trackClickEvent("commentary_commentary", nullMap);
        }

        private void playLikeAnimation() {
            LikeAnimator.playLike(this.praiseLayout);
        }

        private void playUnlikeAnimation() {
            LikeAnimator.playUnlike(this.praiseLayout);
        }

        /**
         * All parameters are strings. The target is this comment and its author, and the acting
         * user is the logged-in user.
         */
        private void requestFavour() {
            HashMap hashMap = new HashMap(6);
            hashMap.put("userSource", "0");
            hashMap.put("targetType", "1");
            hashMap.put("targetId", String.valueOf(this.comment.commentId));
            hashMap.put("targetAuthor", this.comment.authorInfo.userId);
            hashMap.put("targetAuthorSource", "0");
            hashMap.put("bizGroup", String.valueOf(19));
            hashMap.put("userId", WdLogin.getInstance().getUserId());
            // The bean is captured now, so a failure that arrives after the holder has been
            // rebound reverts the original comment, not the new one.
            final FeedOneCommentBean target = this.comment;
            ThorManager.getInstance().getService(CommentService.class).addFavour(hashMap, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Boolean bool) {
                }

                @Override
                public void onFailure(ThorException thorException) {
                    thorException.printStackTrace();
                    // Only failures roll back; a success body is ignored.
                    CommentViewHolder.this.revertPraise(target, false);
                }
            });
        }

        private void requestCancelFavour() {
            HashMap hashMap = new HashMap(6);
            hashMap.put("userSource", "0");
            hashMap.put("targetType", "1");
            hashMap.put("targetId", String.valueOf(this.comment.commentId));
            hashMap.put("targetAuthor", this.comment.authorInfo.userId);
            hashMap.put("targetAuthorSource", "0");
            hashMap.put("bizGroup", String.valueOf(19));
            hashMap.put("userId", WdLogin.getInstance().getUserId());
            final FeedOneCommentBean target = this.comment;
            ThorManager.getInstance().getService(CommentService.class).cancelFavour(hashMap, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Boolean bool) {
                }

                @Override
                public void onFailure(ThorException thorException) {
                    thorException.printStackTrace();
                    CommentViewHolder.this.revertPraise(target, true);
                }
            });
        }

        /**
         * Does nothing if the bean is already in the requested state, for example when the user
         * toggled back before the failure arrived. Example: a like fails with currentUserFavour
         * true, so favoured false sets it false and lowers favourNum by one. The views change only
         * if this holder still shows that bean, and only the selected state is reset, with no
         * animation.
         */
        private void revertPraise(FeedOneCommentBean target, boolean favoured) {
            if (target.currentUserFavour == favoured) {
                return;
            }
            target.currentUserFavour = favoured;
            target.favourNum += favoured ? 1 : -1;
            if (target == this.comment) {
                this.liked = favoured;
                this.favourCount = target.favourNum;
                this.praiseLayout.setSelected(favoured);
                this.praiseText.setText(this.favourCount <= 0 ? "" : CommentUtil.formatCount(this.favourCount));
            }
        }

        public FeedOneCommentBean getComment() {
            return this.comment;
        }

        /**
         * Rebinds everything on each call because holders are recycled. Listeners are replaced,
         * not added, so earlier comments' click handlers do not linger.
         */
        public void bind(FeedOneCommentBean feedOneCommentBean, int position) {
            // A null bean or a missing author hides the row, so it does not keep the views of the
            // comment it showed before.
            if (feedOneCommentBean != null && feedOneCommentBean.authorInfo != null) {
                this.comment = feedOneCommentBean;
                // The author tag appears only when the commenter's user id equals the feed author
                // id.
                if (feedOneCommentBean.authorInfo.userId != null
                        && feedOneCommentBean.authorInfo.userId.equals(CommentAdapter.this.feedAuthorId)) {
                    this.itemView.findViewById(R.id.tv_author_tag).setVisibility(View.VISIBLE);
                } else {
                    this.itemView.findViewById(R.id.tv_author_tag).setVisibility(View.GONE);
                }
                FeedOneCommentBean.FeedCommentAuthInfo feedCommentAuthInfo = feedOneCommentBean.authorInfo;
                // The click handler captures this comment's author info; a click opens that user's
                // profile and tracks the author id.
                this.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Nav.from(view.getContext()).toUri("buyerapp://app.example/seller_profile?userId=" + feedCommentAuthInfo.userId);
                        HashMap hashMap = new HashMap();
                        hashMap.put("authorId", feedCommentAuthInfo.userId);
                        WDUT.commitClickEvent("commentPortrait", hashMap);
                    }
                });
                // The shop logo wins over the author logo. With neither, the default avatar is
                // shown and the avatar click is removed, so there is no profile link.
                if (!TextUtils.isEmpty(feedCommentAuthInfo.shopLogo)) {
                    this.avatarView.load(feedCommentAuthInfo.shopLogo);
                } else if (!TextUtils.isEmpty(feedCommentAuthInfo.authorLogo)) {
                    this.avatarView.load(feedCommentAuthInfo.authorLogo);
                } else {
                    this.avatarView.showImgWithResId(R.drawable.wdb_homepage_default_user_avatar);
                    this.avatarView.setOnClickListener(null);
                }
                if (!TextUtils.isEmpty(feedCommentAuthInfo.authorName)) {
                    this.nameView.setText(feedCommentAuthInfo.authorName);
                    // Name taps are forwarded to the avatar's click. If the avatar listener was
                    // removed above, tapping the name does nothing.
                    this.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentViewHolder.this.avatarView.performClick();
                        }
                    });
                } else {
                    this.nameView.setText("");
                    this.nameView.setOnClickListener(null);
                }
                // Long press flashes the row and plays the standard long-press haptic (0), forced
                // with the flag that ignores the global setting (2). It then builds the action
                // sheet after 500 ms.
                this.mainLayout.setLongClickable(true);
                this.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        CommentAdapter.this.flashPressed(CommentViewHolder.this.mainLayout);
                        view.performHapticFeedback(0, 2);
                        CommentViewHolder.this.contentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommonOperationDialog commonOperationDialog = new CommonOperationDialog(feedOneCommentBean.commentMsg, CommentAdapter.this.feedVideoBean);
                                // Copy is always offered. Report appears only when the remote
                                // config flag parses to true. Delete appears only to the comment's
                                // writer or to the feed's author.
                                commonOperationDialog.addAction(new CopyAction(feedOneCommentBean.commentMsg));
                                if (Boolean.parseBoolean(ConfigUtil.getConfig("jubao_new", "showCommentJubao", "false"))) {
                                    commonOperationDialog.addAction(new ReportAction(feedOneCommentBean));
                                }
                                if (CommentViewHolder.this.isCurrentUser(feedCommentAuthInfo) || CommentViewHolder.this.isFeedAuthor()) {
                                    commonOperationDialog.addAction(new DeleteAction(position, feedOneCommentBean));
                                }
                                commonOperationDialog.showSafely(CommentUtil.getActivity(CommentViewHolder.this.itemView));
                            }
                        }, 500);
                        return true;
                    }
                });
                showContent(feedOneCommentBean);
                // The reply adapter is reset to this comment's own reply list, so a recycled
                // holder does not show another comment's replies.
                this.subCommentAdapter.setData(feedOneCommentBean, feedOneCommentBean.subCommentList);
                this.subCommentAdapter.setDeleteListener(new SubCommentAdapter.CommentDeleteListener() {
                    @Override
                    public void onCommentDeleted() {
                        // Each deleted reply lowers the adapter total by one and redraws the first
                        // row of the list, whichever row this is. The expand control is hidden
                        // once the bean's reply count reads zero.
                        CommentAdapter.this.decrementTotal();
                        CommentViewHolder.this.notifyFirstItemChanged();
                        if (feedOneCommentBean.subCommentNum == 0) {
                            CommentViewHolder.this.expandLayout.setVisibility(View.GONE);
                        }
                    }
                });
                // On the first reply page, the shown count equals the replies already held.
                // Example: 8 replies in total with 3 held gives 3 shown, and the control offers
                // the remaining 5.
                if (feedOneCommentBean.subCommentPage == 1) {
                    feedOneCommentBean.subCommentShowNum = feedOneCommentBean.subCommentList.size();
                }
                updateExpandView(feedOneCommentBean.subCommentNum, feedOneCommentBean.subCommentShowNum);
                this.expandLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tracking is chosen from the label text that updateExpandView last set:
                        // an expand label or a collapse label.
                        if (CommentViewHolder.this.expandLayout.getVisibility() == 0) {
                            if (CommentViewHolder.this.expandText.getText().toString().contains("展开")) {
                                WDUT.commitClickEvent("commentMore");
                            } else if (CommentViewHolder.this.expandText.getText().toString().contains("收起")) {
                                WDUT.commitClickEvent("retract");
                            }
                        }
                        // There are three click cases. If fewer replies are held than the total,
                        // the next page is fetched. If all are held but not all shown, everything
                        // is shown. If all are shown, the list collapses to zero shown. The page
                        // counter goes up as soon as the request is sent, before its response;
                        // page 1 replaces the list and later pages append.
                        if (CommentViewHolder.this.subCommentAdapter.getSubCommentCount() != feedOneCommentBean.subCommentNum) {
                            try {
                                CommentViewHolder.this.loadSubComments(feedOneCommentBean, feedOneCommentBean.subCommentPage, CommentViewHolder.this.subCommentAdapter);
                                feedOneCommentBean.subCommentPage++;
                            } catch (Exception e) {
                            }
                        } else if (CommentViewHolder.this.subCommentAdapter.getSubCommentCount() != feedOneCommentBean.subCommentShowNum) {
                            feedOneCommentBean.subCommentShowNum = CommentViewHolder.this.subCommentAdapter.getSubCommentCount();
                            CommentViewHolder.this.subCommentAdapter.notifyDataSetChanged();
                            CommentViewHolder.this.updateExpandView(feedOneCommentBean.subCommentNum, feedOneCommentBean.subCommentShowNum);
                        } else {
                            feedOneCommentBean.subCommentShowNum = 0;
                            CommentViewHolder.this.subCommentAdapter.notifyDataSetChanged();
                            CommentViewHolder.this.updateExpandView(feedOneCommentBean.subCommentNum, feedOneCommentBean.subCommentShowNum);
                        }
                    }
                });
                // Widens the control's tap area by touchPadding on each side through a
                // TouchDelegate on its parent; see expandTouchArea.
                CommentAdapter.expandTouchArea(this.expandLayout, CommentAdapter.this.touchPadding, CommentAdapter.this.touchPadding, CommentAdapter.this.touchPadding, CommentAdapter.this.touchPadding);
                // The divider is hidden on the last row of the local list and shown on all others.
                if (position == CommentAdapter.this.comments.size() - 1) {
                    this.topLine.setVisibility(View.GONE);
                } else {
                    this.topLine.setVisibility(View.VISIBLE);
                }
                // Tapping the row replies to the comment. Replying to your own comment is blocked
                // with a toast. The draft is stored under the comment's id, and the hint carries
                // the author's name.
                this.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommentAdapter.this.flashPressed(CommentViewHolder.this.mainLayout);
                        if (WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(feedOneCommentBean.authorInfo.userId)) {
                            ToastManager.appDefaultToast(view.getContext(), "自己不能回复自己哦~");
                            return;
                        }
                        WDUT.trackClickEvent("firstComment");
                        CommentInputHelper.getInstance().showInput(CommentUtil.getActivity(view), new CommentInputHelper.ReplyCallback() {
                            @Override
                            public void onReply(String str) {
                                if (!TextUtils.isEmpty(str)) {
                                    CommentViewHolder.this.reply(feedOneCommentBean, str);
                                }
                            }
                        }, CommentInputHelper.getInstance().getDraft(feedOneCommentBean.getCommentId()), "回复 " + (feedOneCommentBean.authorInfo == null ? "" : feedOneCommentBean.authorInfo.authorName), feedOneCommentBean.getCommentId());
                    }
                });
                // The like state is restored from the bean on every bind, so earlier optimistic
                // changes made through togglePraise show again.
                if (feedOneCommentBean.currentUserFavour) {
                    this.liked = true;
                    this.praiseLayout.setSelected(true);
                } else {
                    this.liked = false;
                    this.praiseLayout.setSelected(false);
                }
                this.favourCount = feedOneCommentBean.favourNum;
                // Zero likes show no text; any other count is formatted by CommentUtil.
                this.praiseText.setText(feedOneCommentBean.favourNum == 0 ? "" : CommentUtil.formatCount(feedOneCommentBean.favourNum));
            } else {
                this.itemView.setVisibility(View.GONE);
            }
        }

        /**
         * Decides whether the time fits after the text on the last line. Usable width is the
         * screen width minus 57 dp and 59 dp. Lines are measured for the message alone and for the
         * message, two spaces and the time. If the counts match, the time stays inline; otherwise
         * it moves to a new line.
         */
        private void showContent(FeedOneCommentBean feedOneCommentBean) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String timeText = CommentUtil.formatTime(System.currentTimeMillis(), feedOneCommentBean.createTime);
            int width = (this.contentView.getResources().getDisplayMetrics().widthPixels - AppUtil.DensityUtil.dip2px(this.contentView.getContext(), 57.0f)) - AppUtil.DensityUtil.dip2px(this.contentView.getContext(), 59.0f);
            int lineCount = CommentUtil.createLayout(feedOneCommentBean.commentMsg, this.contentView, width).getLineCount();
            int lineCountWithTime = CommentUtil.createLayout(String.format("%s  %s", feedOneCommentBean.commentMsg, timeText), this.contentView, width).getLineCount();
            spannableStringBuilder.append((CharSequence) feedOneCommentBean.commentMsg);
            spannableStringBuilder.append((CharSequence) "  ");
            // Keep the time on the same line when it fits, otherwise move it to a new line.
            if (lineCount == lineCountWithTime) {
                // Styling starts after the message and its two spaces. Example: message "hi" of
                // length 2 gives "hi  3h", styled from index 4. It is gray at 11 dip; flag 17 is
                // SPAN_INCLUSIVE_EXCLUSIVE.
                spannableStringBuilder.append((CharSequence) timeText);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), feedOneCommentBean.commentMsg.length() + 2, spannableStringBuilder.length(), 17);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(11, true), feedOneCommentBean.commentMsg.length() + 2, spannableStringBuilder.length(), 17);
            } else {
                spannableStringBuilder.append((CharSequence) "\n");
                spannableStringBuilder.append((CharSequence) timeText);
                // The offset is one larger here because of the extra newline.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), feedOneCommentBean.commentMsg.length() + 3, spannableStringBuilder.length(), 17);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(11, true), feedOneCommentBean.commentMsg.length() + 3, spannableStringBuilder.length(), 17);
            }
            this.contentView.setText(spannableStringBuilder);
        }

        /**
         * Sends a reply whose parent is this comment. Draft and error handling are keyed by the
         * comment's id rather than the feed's.
         */
        private void reply(FeedOneCommentBean feedOneCommentBean, String str) {
            AddFeedCommentRequest addFeedCommentRequest = new AddFeedCommentRequest();
            addFeedCommentRequest.content = str;
            addFeedCommentRequest.feedId = Long.valueOf(Long.parseLong(CommentAdapter.this.feedId));
            addFeedCommentRequest.feedAuthorId = CommentAdapter.this.feedAuthorId;
            addFeedCommentRequest.parentId = feedOneCommentBean.commentId;
            ThorManager.getInstance().getService(CommentService.class).addComment(addFeedCommentRequest, new ThorCallback<AddFeedCommentBean>() {

                @Override
                public void onFailure(ThorException thorException) {
                    CommentInputHelper.getInstance().onSendError(thorException, CommentViewHolder.this.itemView.getContext(), feedOneCommentBean.getCommentId());
                }

                @Override
                public void onSuccess(ThorStatus thorStatus, AddFeedCommentBean addFeedCommentBean) {
                    // As for top-level comments, a missing body or a zero id counts as a failed
                    // send.
                    if (addFeedCommentBean == null || addFeedCommentBean.commentId == 0) {
                        CommentInputHelper.getInstance().onSendFailed();
                        return;
                    }
                    // The fragment reloads with the new reply's id before the input helper is told
                    // the send succeeded.
                    CommentViewHolder.this.onCommentAdded(addFeedCommentBean.commentId);
                    CommentInputHelper.getInstance().onSendSuccess(feedOneCommentBean.getCommentId());
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                }
            });
        }

        /**
         * Counts one new reply in the adapter total and in the bean. It then reloads reply page 1,
         * which replaces this row's reply list, and posts the feed update event.
         */
        public void onSubCommentAdded(FeedOneCommentBean feedOneCommentBean) {
            CommentAdapter.this.totalCount++;
            feedOneCommentBean.subCommentNum = feedOneCommentBean.subCommentNum + 1;
            loadSubComments(feedOneCommentBean, 1, this.subCommentAdapter);
            WDMessager.getInstance().post(CommentAdapter.DYNAMIC_COMMENT_UPDATE_EVENT, CommentAdapter.this.feedId);
        }

        /**
         * Only reloads the fragment with the new id; the counts are left to that reload.
         */
        public void onCommentAdded(long commentId) {
            if (CommentAdapter.this.commentFragment != null) {
                CommentAdapter.this.commentFragment.refresh(String.valueOf(commentId));
            }
        }

        /**
         * Redraws adapter position 0, not this holder's own position.
         */
        private void notifyFirstItemChanged() {
            CommentAdapter.this.notifyItemChanged(0);
        }

        /**
         * False for missing info, an empty user id, or a user id different from the logged-in
         * user's.
         */
        public boolean isCurrentUser(FeedOneCommentBean.FeedCommentAuthInfo feedCommentAuthInfo) {
            return (feedCommentAuthInfo == null || TextUtils.isEmpty(feedCommentAuthInfo.userId) || !feedCommentAuthInfo.userId.equals(WdLogin.getInstance().getUserId())) ? false : true;
        }

        /**
         * Needs a login as well as a match between the logged-in user id and the feed author id.
         */
        public boolean isFeedAuthor() {
            return WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(CommentAdapter.this.feedAuthorId);
        }

        /**
         * Requests one page of five replies. A failure toasts and redraws the expand control with
         * the numbers unchanged.
         */
        private void loadSubComments(final FeedOneCommentBean feedOneCommentBean, final int page, final SubCommentAdapter subCommentAdapter) {
            SubCommentsRequest subCommentsRequest = new SubCommentsRequest();
            subCommentsRequest.commentId = feedOneCommentBean.commentId;
            subCommentsRequest.feedAuthorId = CommentAdapter.this.feedAuthorId;
            subCommentsRequest.setPage(page);
            subCommentsRequest.setLimit(5);
            ThorManager.getInstance().getService(CommentService.class).getSubComments(subCommentsRequest, new ThorCallback<FeedCommentsBean>() {
                @Override
                public void onFailure(ThorException thorException) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getDescription());
                    CommentViewHolder.this.updateExpandView(feedOneCommentBean.subCommentNum, feedOneCommentBean.subCommentShowNum);
                }

                @Override
                public void onSuccess(ThorStatus thorStatus, FeedCommentsBean feedCommentsBean) {
                    // An empty page means the server has no more. The total is corrected down to
                    // the number held. Example: a claimed 8 with 6 held becomes 6 of 6 shown, so
                    // the control switches to collapse.
                    if (feedCommentsBean == null || feedCommentsBean.comments == null || feedCommentsBean.comments.size() == 0) {
                        feedOneCommentBean.subCommentNum = subCommentAdapter.getSubCommentCount();
                        CommentViewHolder.this.updateExpandView(feedOneCommentBean.subCommentNum, feedOneCommentBean.subCommentShowNum);
                        return;
                    }
                    if (page == 1) {
                        subCommentAdapter.setData(feedOneCommentBean, feedCommentsBean.comments);
                    } else {
                        subCommentAdapter.appendComments(feedOneCommentBean, feedCommentsBean.comments);
                    }
                    // After a page is loaded, every held reply counts as shown.
                    feedOneCommentBean.subCommentShowNum = subCommentAdapter.getSubCommentCount();
                    CommentViewHolder.this.updateExpandView(feedOneCommentBean.subCommentNum, feedOneCommentBean.subCommentShowNum);
                }
            });
        }

        /**
         * Three or fewer replies in total hide the control whatever the shown count. Example: 8
         * total with 3 shown gives an expand label with 5 and a down arrow. 8 of 8 shown gives the
         * collapse label with an up arrow.
         */
        private void updateExpandView(int total, int shown) {
            int remaining = total - shown;
            if (total <= 3) {
                this.expandLayout.setVisibility(View.GONE);
            } else if (remaining == 0) {
                this.expandLayout.setVisibility(View.VISIBLE);
                this.expandText.setText("收起");
                this.expandIcon.setImageResource(R.drawable.wdb_homepage_icon_arrow_up_blue);
            } else {
                this.expandLayout.setVisibility(View.VISIBLE);
                this.expandText.setText("展开" + remaining + "条回复");
                this.expandIcon.setImageResource(R.drawable.wdb_homepage_icon_arrow_down_blue);
            }
        }
    }

    /**
     * Posted to the parent so it runs after layout, when the hit rectangle holds real bounds in
     * the parent's coordinates. The enlarged rectangle becomes the parent's only TouchDelegate and
     * replaces any earlier one. Note the argument order: top, bottom, left, right.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                // The view is enabled so the delegate has a clickable target.
                view.setEnabled(true);
                view.getHitRect(rect);
                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                // The delegate is installed only when the parent is a View.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Shows the pressed state for 3000 ms as tap feedback. Each call posts its own timer, so rapid
     * taps each clear the state when their own timer ends.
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
}
