/*
 * Drives the comment section of a feed detail list as one vlayout section. It has a header row
 * with the total count and sort buttons, one row per top-level comment, and a trailing load-more
 * footer while hasMoreComments holds. Pages come in through refreshComments and appendComments,
 * and sorting and further pages go out through CommentSortListener and LoadMoreListener. bind must
 * run first, because scrolling, the comment input and the header's sort colours read recyclerView
 * and viewModel. Each CommentHolder owns a nested SubCommentAdapter for replies; replies and
 * deletions adjust the shared totalCount, and likes edit the bound bean in place.
 */
package melrelor.feed;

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
import com.jalnelix.android.wdb.follow.util.CommentManager;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.CommonOperationDialog;
import com.jalnelix.android.wdb.follow.viewModel.DyncDetailViewModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.feedapi.FeedApi;
import melrelor.feedapi.FeedApiProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 动态详情评论列表Adapter
 */
public class CommentListAdapter extends DelegateAdapter.Adapter {

    /**
     * Event name posted through WDMessager, with feedId as payload, after a reply succeeds and
     * after a top-level comment is deleted.
     */
    public static final String COMMENT_UPDATE_ACTION = "dynamic_comment_update";
    public static final int TYPE_HEADER = 0;
    /**
     * Row type for a top-level comment, and also for the hidden placeholder row shown when the
     * list is empty and the end has been reached.
     */
    public static final int TYPE_CONTENT = 1;
    /**
     * The footer exists only while hasMoreComments returns true, and it is always the last row.
     */
    public static final int TYPE_FOOTER = 2;
    /**
     * Page size for the reply requests made by loadSubComments, not for top-level pages.
     */
    public static final int PAGE_SIZE = 5;
    /**
     * Fallback report page, used when the remote config returns an empty base URL.
     */
    private static final String REPORT_URL = "https://h5.shop.example/m/report-center/index.html#/?businessId=11";
    /**
     * Top-level comments in display order. Row n (n >= 1) shows comments.get(n - 1) because row 0
     * is the header. Entries may be null; hasMoreComments and indexOfComment skip them.
     */
    private final List<FeedOneCommentBean> comments = new ArrayList<>();
    /**
     * 9dp in pixels, added on every side of the reply expand control's hit area; at density 3.0
     * this is about 27px.
     */
    private final int itemSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9.0F);
    /**
     * Total comments for the feed, replies included: hasMoreComments compares it with top-level
     * plus reply counts, and deletions subtract replies as well. Local replies and deletions
     * change it without a reload.
     */
    private long totalCount;
    /**
     * Set when a refresh returns null or an appended page is empty, and it forces hasMoreComments
     * to false so the footer goes away. Only a non-null refresh clears it again.
     */
    private boolean endReached = false;
    /**
     * This id and feedId must both be non-empty for any row to exist; getItemCount returns 0 until
     * refreshComments sets them.
     */
    private String feedAuthorId;
    private String feedId;
    private LoadMoreListener loadMoreListener;
    private CommentSortListener sortListener;
    private DyncDetailViewModel viewModel;
    /**
     * Holds the delete confirmation so its cancel button can dismiss it; each showDeleteDialog
     * call replaces it.
     */
    private CommonDialog dialog;
    private WdRecyclerView recyclerView;

    /**
     * Call this before any row is bound or scrolled. HeaderHolder reads the view model's order
     * type, and the scroll and input helpers dereference recyclerView.
     */
    public void bind(WdRecyclerView recyclerView, DyncDetailViewModel viewModel) {
        this.viewModel = viewModel;
        this.recyclerView = recyclerView;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new CommentLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header receives sortListener at creation, so a listener set after the header holder
        // exists does not reach it. Unknown view types fall back to a comment row.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_head, parent, false),
                    sortListener);
        } else if (viewType == TYPE_CONTENT) {
            return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_content, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_foot, parent, false));
        }
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_feed_comment_content, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the header. The last row is the footer only while more comments remain;
        // otherwise it is a normal comment row. With an empty list the count is 2, so row 1 is
        // either the footer or, after endReached, a content row that binding hides.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1 && hasMoreComments()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bindCount(this.totalCount);
        } else if (holder instanceof CommentHolder) {
            CommentHolder commentHolder = ((CommentHolder) holder);
            // An empty list reaches this branch only through the placeholder row counted by
            // getItemCount, which is hidden rather than bound.
            if (comments.size() > 0) {
                commentHolder.itemView.setVisibility(View.VISIBLE);
                // The index is shifted by one for the header. bindComment gets the same index so
                // it can tell which comment is last and record it for deletion.
                commentHolder.bindComment(comments.get(position - 1), position - 1);
            } else {
                commentHolder.itemView.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bindFooter();
        }
    }

    @Override
    public int getItemCount() {
        // No rows at all until refreshComments has supplied both ids.
        if (TextUtils.isEmpty(feedAuthorId) || TextUtils.isEmpty(feedId)) {
            return 0;
        }
        // Header plus one placeholder row: the footer while more may load, or a hidden content row
        // after endReached.
        if (comments.size() == 0) {
            return 2;
        }
        // Header, every comment, and a footer only when more remain; for example, 4 comments with
        // more to load give 6 rows, and without more they give 5.
        return comments.size() + (hasMoreComments() ? 2 : 1);
    }

    /**
     * Counts what is loaded as each non-null top-level comment plus its subCommentNum, because
     * totalCount includes replies. Comments with 2, 0 and 1 replies give 3 + 3 = 6: against
     * totalCount 10 more remain, and against 6 none do. A total of zero is read as unknown and
     * still reports more. endReached overrides every case.
     */
    private boolean hasMoreComments() {
        int loadedCount = 0;
        for (FeedOneCommentBean bean : comments) {
            if (bean == null) {
                continue;
            }
            loadedCount += 1;
            loadedCount += bean.subCommentNum;
        }
        return (totalCount == 0 || loadedCount < totalCount) && !endReached;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setSortListener(CommentSortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * 由于整个是一个列表，主动滚动到指定位置
     *
     * @param position 目标位置
     */
    private void scrollToCommentPosition(int position) {
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns for a holder no longer
        // in the adapter.
        if (position == -1) {
            return;
        }
        // position is an index across all vlayout sections of the RecyclerView, not an index into
        // comments.
        VirtualLayoutManager layoutManager =
                ((VirtualLayoutManager) recyclerView.getContentView().getLayoutManager());
        if (layoutManager == null) {
            return;
        }

        // Places the target row the status bar height plus 40dp below the list's top edge, instead
        // of flush against it.
        layoutManager.scrollToPositionWithOffset(position, AppUtil.DensityUtil.dip2px(recyclerView.getContext(), 40.0F) + WDBStatusBarUtils.getStatusBarHeight(recyclerView.getContext()));
    }

    // 找到评论起始位置，主动滚动
    public void scrollToFirstComment() {
        // Sums the item counts of the layout helpers before this section's CommentLayoutHelper,
        // which gives the global position of the header row. Two earlier sections of 1 and 3 rows
        // put the header at 4.
        VirtualLayoutManager layoutManager = ((VirtualLayoutManager) recyclerView.getContentView().getLayoutManager());
        int offset = 0;
        for (LayoutHelper helper : layoutManager.getLayoutHelpers()) {
            if (helper instanceof CommentLayoutHelper) {
                break;
            }
            offset += helper.getItemCount();
        }
        // An offset of 0 means this section starts the list, and then no scroll is made.
        if (offset > 0) {
            scrollToCommentPosition(offset);
        }
    }

    public void showCommentInput() {
        // Opens the shared input for a top-level comment, prefilled with any draft cached under
        // feedId. The draft is removed only after the server returns a real commentId.
        CommentManager.getInstance().showCommentDialog(FollowCommonUtil.getActivity(recyclerView),
                new CommentManager.CommentSendListener() {
                    @Override
                    public void onSend(String comment) {
                        // Empty input sends nothing and leaves the dialog's outcome to
                        // CommentManager.
                        if (TextUtils.isEmpty(comment)) {
                            return;
                        }

                        AddFeedCommentRequest request = new AddFeedCommentRequest();
                        request.content = comment;
                        request.feedAuthorId = feedAuthorId;
                        // A non-numeric feedId is logged, and the request still goes out with
                        // feedId left at its default value.
                        try {
                            request.feedId = Long.parseLong(feedId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FeedApiProvider.getFeedApi().addComment(request, new ThorCallback<AddFeedCommentBean>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, AddFeedCommentBean bean) {
                                // A missing bean or a commentId of 0 counts as a failure even
                                // though the call itself succeeded.
                                if (bean == null || bean.commentId == 0) {
                                    CommentManager.getInstance().showCommentFailedToast();
                                    return;
                                }
                                CommentManager.getInstance().removeCachedComment(feedId);
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                                if (viewModel != null) {
                                    // Reloads the comments with the current sort order and passes
                                    // the new comment's id to the view model.
                                    viewModel.reloadComments(viewModel.getOrderType(), String.valueOf(bean.commentId));
                                }
                                // Scrolls to the section start right away, without waiting for the
                                // reload to finish.
                                scrollToFirstComment();
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                CommentManager.getInstance().handleCommentError(e, recyclerView.getContext(), feedId);
                            }
                        });
                    }
                },
                CommentManager.getInstance().getCachedComment(feedId),
                "说点什么吧，我都想听",
                feedId);
    }

    /**
     * Called when a reply is removed through the SubCommentAdapter; the header is redrawn
     * separately by refreshCommentItem.
     */
    private void decrementTotalCount() {
        this.totalCount--;
    }

    /**
     * True only when the total is zero and the last row is not the footer. With totalCount at 0
     * the footer disappears only after endReached, so this also requires endReached.
     */
    private boolean isLoadComplete() {
        return totalCount == 0 && getItemViewType(getItemCount() - 1) != TYPE_FOOTER;
    }

    /**
     * A null bean only marks the end: it leaves the current list, ids and total untouched and
     * redraws without the footer. Otherwise the list is replaced, the ids and total come from the
     * new page, and endReached is cleared so the footer can return.
     */
    public void refreshComments(FeedCommentsBean commentsBean, String feedAuthorId, String feedId) {
        if (commentsBean == null) {
            endReached = true;
            notifyDataSetChanged();
            return;
        }
        endReached = false;
        comments.clear();
        this.feedAuthorId = feedAuthorId;
        this.feedId = feedId;
        this.totalCount = commentsBean.totalNum;
        comments.addAll(commentsBean.comments);
        // A full refresh is used because the number of rows may change.
        notifyDataSetChanged();
    }


    public void appendComments(FeedCommentsBean moreComments) {
        // An empty or missing page marks the end. A non-empty page is appended as it comes, with
        // no check for comments already in the list.
        if (moreComments == null || moreComments.comments == null || moreComments.comments.size() == 0) {
            // 无更多评论，最后一页，隐藏footer加载更多view
            endReached = true;
        } else {
            this.comments.addAll(moreComments.comments);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 按钮点击区域拉升
     * view的事件覆盖范围
     */
    public static void expandTouchArea(View view, int top, int bottom, int left, int right) {
        // The work is posted to the parent so the hit rectangle is read after the view has had a
        // chance to be laid out. getHitRect returns coordinates in the parent's space, so the
        // rectangle is grown there and installed on the parent.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                // Example: a hit rect of (left 100, top 50, right 200, bottom 80) with 27px on
                // every side becomes (73, 23, 227, 107).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds a single TouchDelegate, so calling this for a second child of the
                // same parent replaces the first. Nothing is installed if the view no longer has a
                // View parent when the runnable runs.
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Includes replies, and already reflects local additions and deletions since the last refresh.
     */
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Invoked when the footer's load-more row is clicked.
     */
    public interface LoadMoreListener {
        void loadMoreComment();
    }

    public interface CommentSortListener {
        /**
         * 点击排序按钮时触发事件
         *
         * @param sortType 0:按照热度排序，1:按照时间排序
         */
        void commentSort(int sortType);
    }

    /**
     * Empty subclass that serves as a marker, so scrollToFirstComment can find this section among
     * the layout manager's helpers with instanceof.
     */
    private class CommentLayoutHelper extends LinearLayoutHelper {

    }

    /**
     * Row for one top-level comment together with its nested reply list. RecyclerView reuses the
     * holder for different comments, so comment, liked and likeCount describe the comment bound
     * most recently. Asynchronous like callbacks compare against comment before they touch the
     * views.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {
        private final WdImageView avatarView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView contentView;
        private final RecyclerView subCommentList;
        private final SubCommentAdapter subCommentAdapter;
        private final LinearLayout expandLayout;
        private final TextView expandText;
        private final ImageView expandArrow;
        private final TextView topLine;
        private final View tweetLayout;
        private final TextView praiseText;
        private final View mainLayout;
        private FeedOneCommentBean comment;
        /**
         * liked and likeCount mirror the bound bean's currentUserFavour and favourNum, so a toggle
         * can update the views without reading the bean again.
         */
        private boolean liked;
        private long likeCount;

        public CommentHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            subCommentList = itemView.findViewById(R.id.rv_sub_comment);
            // The reply adapter gets feedAuthorId, feedId and viewModel as they are when the
            // holder is created; later changes to those fields are not passed to it here.
            subCommentAdapter = new SubCommentAdapter(feedAuthorId, feedId);
            subCommentAdapter.setCommentCallback(this);
            subCommentAdapter.setViewModel(viewModel);
            subCommentList.setAdapter(subCommentAdapter);
            subCommentList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            expandLayout = itemView.findViewById(R.id.ll_content_expand);
            expandText = itemView.findViewById(R.id.tv_content_expand);
            expandArrow = itemView.findViewById(R.id.img_content_expand);
            topLine = itemView.findViewById(R.id.top_line);
            tweetLayout = itemView.findViewById(R.id.comment_tweet_layout);
            praiseText = itemView.findViewById(R.id.praise_text);
            tweetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeClicked();
                }
            });
            mainLayout = itemView.findViewById(R.id.comment_main_layout);
        }

        private void onLikeClicked() {
            // The like toggles only when checkLogin returns true.
            if (FollowCommonUtil.checkLogin(itemView.getContext(), null)) {
                toggleLike();
            }
        }

        /**
         * The like state, counter and bean are updated at once, before the request finishes. A
         * failed request restores them. Tracking type is 1 for a like and 0 for an
         * unlike.
         */
        public void toggleLike() {
            int type;
            if (liked) {
                liked = false;
                likeCount--;
                tweetLayout.setSelected(false);
                removeLike();
                comment.currentUserFavour = false;
                type = 0;
            } else {
                liked = true;
                likeCount++;
                tweetLayout.setSelected(true);
                addLike();
                comment.currentUserFavour = true;
                type = 1;
            }

            // The bean is written as well, so rebinding this comment shows the optimistic state.
            comment.favourNum = likeCount;
            // A zero or negative count shows an empty label instead of a number; unliking a
            // comment that has 1 like clears the text.
            String content = likeCount <= 0 ? "" : String.format("%s", FollowCommonUtil.formatCount(likeCount));
            praiseText.setText(content);

            // Tracking records the direction: 1 for a like and 0 for an unlike, under the
            // thumbs-up action name.
            Map<String, Object> arguments = new NullMap<>(1);
            arguments.put("type", type);
            arguments.put("actionName", "go_thumbs-up");
            WDUT.trackClickEvent("commentary_commentary", arguments);
        }

        private void addLike() {
            // targetId is the comment id and targetAuthor is the comment's author. The other
            // values are the same for every like sent from this list, and userId is the logged-in
            // user.
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            // Captures the bean, so a failure reverts the comment that was liked even if this
            // holder has been rebound to another one by then.
            final FeedOneCommentBean target = comment;
            ThorManager.getInstance().getService(FeedApi.class).interactLike(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                    // Nothing is done on success, because the state was already applied before the
                    // request.
                    handleLikeResult(thorStatus, aBoolean);
                }

                public void handleLikeResult(ThorStatus thorStatus, Boolean aBoolean) {
                }

                @Override
                public void onFailure(ThorException e) {
                    e.printStackTrace();
                    // On failure the optimistic like is undone, returning the bean to the unliked
                    // state.
                    revertLike(target, false);
                }
            });
        }

        /**
         * Mirror of addLike that calls interactUnlike; on failure the bean goes back to the liked
         * state.
         */
        private void removeLike() {
            Map<String, String> params = new HashMap<>(6);
            params.put("userSource", "0");
            params.put("targetType", "1");
            params.put("targetId", String.valueOf(comment.commentId));
            params.put("targetAuthor", comment.authorInfo.userId);
            params.put("targetAuthorSource", "0");
            params.put("bizGroup", String.valueOf(19));
            params.put("userId", WdLogin.getInstance().getUserId());
            final FeedOneCommentBean target = comment;
            ThorManager.getInstance().getService(FeedApi.class).interactUnlike(params, new ThorCallback<Boolean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                    handleLikeResult(thorStatus, aBoolean);
                }

                public void handleLikeResult(ThorStatus thorStatus, Boolean aBoolean) {
                }

                @Override
                public void onFailure(ThorException e) {
                    e.printStackTrace();
                    revertLike(target, true);
                }
            });
        }

        /**
         * If the bean already holds the requested state, nothing changes, so a repeated failure
         * cannot adjust the count twice. Example: a comment with 5 likes is unliked to 4, the
         * request fails, and revertLike(target, true) makes it liked again with 5. The views
         * change only if this holder still shows that same bean.
         */
        private void revertLike(FeedOneCommentBean target, boolean favoured) {
            if (target.currentUserFavour == favoured) {
                return;
            }
            target.currentUserFavour = favoured;
            target.favourNum += favoured ? 1 : -1;
            if (target != comment) {
                return;
            }
            liked = favoured;
            likeCount = target.favourNum;
            tweetLayout.setSelected(favoured);
            praiseText.setText(likeCount <= 0 ? "" : FollowCommonUtil.formatCount(likeCount));
        }

        public FeedOneCommentBean getComment() {
            return comment;
        }

        /**
         * 展示评论
         *
         * @param comment  评论Bean
         * @param position item
         */
        public void bindComment(final FeedOneCommentBean comment, final int position) {
            // Comments without author info are not bound, so the row is hidden instead.
            if (comment == null || comment.authorInfo == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            this.comment = comment;
            final FeedOneCommentBean.FeedCommentAuthInfo authorInfo = comment.authorInfo;
            // Tapping the avatar opens the author's seller profile with their userId and records a
            // click with the author id.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Nav.from(view.getContext()).toUri("shopapp://buyer.example/seller_profile?userId=" + authorInfo.userId);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("authorId", authorInfo.userId);
                    WDUT.commitClickEvent("commentPortrait", params);
                }
            });
            // The shop logo takes precedence over the personal logo. With neither, a default image
            // is shown and the avatar stops being clickable, so a tap on the name then does
            // nothing either.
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
                // The name has no action of its own; tapping it performs the avatar's click.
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
            // A long press marks the row pressed for 3 seconds, gives haptic feedback, and opens
            // the operation sheet 500ms later. Copy is always offered. Report is offered only when
            // the remote config flag parses as true. Share and delete are offered only to the
            // commenter or to the logged-in feed author.
            mainLayout.setLongClickable(true);
            mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    highlight(mainLayout);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonOperationDialog dialog = new CommonOperationDialog(comment.commentMsg);
                            dialog.addAction(new CopyAction(comment.commentMsg));
                            if (Boolean.parseBoolean(ConfigUtil.getConfig("jubao_new", "showCommentJubao", "false"))) {
                                dialog.addAction(new ReportAction(comment));
                            }
                            if (isOwnComment(authorInfo) || isFeedAuthorLoggedIn()) {
                                dialog.addAction(new ShareAction(comment));
                                // position is the list index at bind time; the deletion itself
                                // finds the comment again by id.
                                dialog.addAction(new DeleteAction(position, comment));
                            }
                            dialog.showSafely(FollowCommonUtil.getActivity(itemView));
                        }
                    }, 500L);
                    return true;
                }
            });
            // The time is shown relative to the current clock at bind time and is not updated
            // while the row stays on screen.
            timeView.setText(FollowCommonUtil.formatRelativeTime(System.currentTimeMillis(), comment.createTime));
            contentView.setText(comment.commentMsg);

            // In debug builds, comments whose author is flagged altAccount get blue text;
            // otherwise the normal dark text colour is set, which also resets a reused row.
            if (comment.authorInfo.altAccount && BPluginDebugUtil.isDebug()) {
                contentView.setTextColor(Color.parseColor("#FF3C90F6"));
            } else {
                contentView.setTextColor(Color.parseColor("#FF373C43"));
            }

            // Every bind resets the reply adapter to this comment's replies and replaces its
            // removal listener, so the listener refers to the comment now shown.
            subCommentAdapter.setComments(comment, comment.subCommentList);
            subCommentAdapter.setCountListener(new SubCommentAdapter.CommentCountListener() {
                @Override
                public void onCommentRemoved() {
                    // 评论总数-1
                    decrementTotalCount();
                    // 刷新头部评论总数
                    refreshCommentItem();
                    // Hides the expand control once subCommentNum reaches zero.
                    if (comment.subCommentNum == 0) {
                        expandLayout.setVisibility(View.GONE);
                    }
                }
            });
            // While only the first page is loaded, every reply in the bean's list counts as shown.
            // Later pages keep the shown count set by the expand logic.
            if (comment.subCommentPage == 1) {
                comment.subCommentShowNum = comment.subCommentList.size();
            }
            updateExpandView(comment.subCommentNum, comment.subCommentShowNum);
            // 子评论展开/收起
            expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is tracked by the label's current wording, expand or collapse,
                    // before any state changes.
                    if (expandLayout.getVisibility() == View.VISIBLE) {
                        if (expandText.getText().toString().contains("展开")) {
                            WDUT.commitClickEvent("commentMore");
                        } else if (expandText.getText().toString().contains("收起")) {
                            WDUT.commitClickEvent("retract");
                        }
                    }
                    // There are three cases. If the adapter holds a different number of replies
                    // than subCommentNum, replies are missing or were deleted, so the next page is
                    // fetched; 7 replies with 5 loaded request page subCommentPage with limit 5.
                    // If all are loaded but fewer are shown, all of them are shown again. If all
                    // are shown, the list collapses to zero shown.
                    if (subCommentAdapter.getCommentCount() != comment.subCommentNum) {
                        // 评论已被删除或者还有未曾展示的评论，直接用id重拉
                        try {
                            loadSubComments(comment, comment.subCommentPage, subCommentAdapter);
                            // The page counter advances when the request is sent, not when it
                            // returns.
                            comment.subCommentPage++;
                        } catch (Exception e) {
                            //ignore
                        }
                    } else if (subCommentAdapter.getCommentCount() != comment.subCommentShowNum) {
                        // Records every loaded reply as shown, redraws the reply list and switches
                        // the label to collapse.
                        comment.subCommentShowNum = subCommentAdapter.getCommentCount();
                        subCommentAdapter.notifyDataSetChanged();
                        updateExpandView(comment.subCommentNum, comment.subCommentShowNum);
                    } else {
                        // Collapses: zero replies count as shown, and the label then offers to
                        // expand all subCommentNum replies.
                        comment.subCommentShowNum = 0;
                        subCommentAdapter.notifyDataSetChanged();
                        updateExpandView(comment.subCommentNum, comment.subCommentShowNum);
                    }
                }
            });
            // Enlarges the expand control's tap target by itemSpacing on each side, through a
            // TouchDelegate on its parent.
            expandTouchArea(expandLayout, itemSpacing, itemSpacing, itemSpacing, itemSpacing);
            // The divider is hidden on the last top-level comment; position is the index in
            // comments, not the adapter row.
            if (position == comments.size() - 1) {
                topLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }

            // 点击弹出输入框回复，自己不能回复自己
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user who taps their own comment gets a toast instead of the
                    // reply input.
                    if (WdLogin.getInstance().isLogin()
                            && WdLogin.getInstance().getUserId().equals(comment.authorInfo.userId)) {
                        ToastManager.appDefaultToast(view.getContext(), "自己不能回复自己哦~");
                        return;
                    }
                    WDUT.trackClickEvent("firstComment");
                    // The reply input keeps its draft under the comment's id, not feedId, and its
                    // hint names the author being replied to.
                    CommentManager.getInstance().showCommentDialog(FollowCommonUtil.getActivity(view),
                            new CommentManager.CommentSendListener() {
                                @Override
                                public void onSend(String comment_) {
                                    if (TextUtils.isEmpty(comment_)) {
                                        return;
                                    }

                                    replyComment(comment, comment_);
                                }
                            },
                            CommentManager.getInstance().getCachedComment(comment.getCommentId()),
                            "回复 " + (comment.authorInfo == null ? "" : comment.authorInfo.authorName),
                            comment.getCommentId());
                }
            });
            // The like state comes from the bean on every bind, so a reused holder does not carry
            // over the previous comment's state.
            if (comment.currentUserFavour) {
                liked = true;
                tweetLayout.setSelected(true);
            } else {
                liked = false;
                tweetLayout.setSelected(false);
            }
            likeCount = comment.favourNum;
            // Only a count of exactly zero hides the number here, while toggleLike and revertLike
            // hide anything at or below zero.
            praiseText.setText(comment.favourNum == 0 ? "" : FollowCommonUtil.formatCount(comment.favourNum));
            // The comment whose id equals the view model's topCommentId gets a highlight
            // background, which resets after 3 seconds.
            if (viewModel != null && !TextUtils.isEmpty(viewModel.topCommentId)
                    && viewModel.topCommentId.equals(String.valueOf(comment.commentId))) {
                setHighlightBackground(mainLayout);
            }
        }

        private void highlight(View view) {
            view.setPressed(true);
            // The pressed look is cleared after 3 seconds whether or not the sheet is still open.
            view.postDelayed(() -> clearHighlight(view), 3000L);
        }

        private void clearHighlight(View view) {
            view.setPressed(false);
        }

        private void setHighlightBackground(View view) {
            view.setBackgroundColor(Color.parseColor("#FFFCF5EC"));
            view.postDelayed(() -> resetBackground(view), 3000L);
        }

        private void resetBackground(View view) {
            // Puts back the selector drawable after the 3-second highlight colour.
            view.setBackgroundResource(R.drawable.wdb_follow_selector_f6f6f6);
        }

        /**
         * Sends a reply whose parentId is the top-level comment's id. feedId is parsed with
         * Long.valueOf, which throws NumberFormatException for a non-numeric id.
         */
        private void replyComment(final FeedOneCommentBean comment, String comment_) {
            AddFeedCommentRequest request = new AddFeedCommentRequest();
            request.content = comment_;
            request.feedId = Long.valueOf(feedId);
            request.feedAuthorId = feedAuthorId;
            request.parentId = comment.commentId;
            FeedApiProvider.getFeedApi().addComment(request, new ThorCallback<AddFeedCommentBean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, AddFeedCommentBean addFeedCommentBean) {
                    handleReplyResult(thorStatus, addFeedCommentBean);
                }

                public void handleReplyResult(ThorStatus thorStatus, AddFeedCommentBean addFeedCommentBean) {
                    // As with top-level comments, a null bean or a commentId of 0 is a failure.
                    if (addFeedCommentBean == null || addFeedCommentBean.commentId == 0) {
                        CommentManager.getInstance().showCommentFailedToast();
                        return;
                    }
                    // Counts and the reply list are updated first, then the draft kept under this
                    // comment's id is cleared and the row is scrolled into view.
                    addSubComment(comment);
                    CommentManager.getInstance().removeCachedComment(comment.getCommentId());
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论成功");
                    scrollToSelf();
                }

                @Override
                public void onFailure(ThorException e) {
                    CommentManager.getInstance().handleCommentError(e, itemView.getContext(), comment.getCommentId());
                }
            });
        }

        public void scrollToSelf() {
            // getAdapterPosition gives the row's position in the RecyclerView's adapter, which is
            // what scrollToCommentPosition expects; -1 for a detached holder is ignored there.
            scrollToCommentPosition(getAdapterPosition());
        }

        /**
         * 回复成功后更新计数，并重新拉取第一页子评论
         */
        public void addSubComment(FeedOneCommentBean comment) {
            // 评论总数+1
            totalCount++;
            // 回复数量+1
            comment.subCommentNum++;
            // Reloads page 1, which replaces the reply list, so the new reply appears among the
            // first PAGE_SIZE replies.
            loadSubComments(comment, 1, subCommentAdapter);
            // Redraws the header so it shows the incremented total.
            refreshCommentItem();
            WDMessager.getInstance().post(COMMENT_UPDATE_ACTION, feedId);
        }

        // 刷新头部，主要用于刷新评论总数
        private void refreshCommentItem() {
            // Row 0 is the header, so this redraws only the total count and sort controls.
            notifyItemChanged(0);
        }

        // 刷新footer加载更多UI
        private void refreshFooterItem() {
            // 还有更多评论
            if (hasMoreComments()) {
                // When more remain, the last row is the footer, so this redraws it.
                notifyItemChanged(getItemCount() - 1);
            }
        }

        /**
         * False for a missing author or an empty user id; otherwise the ids are compared as
         * strings.
         */
        public boolean isOwnComment(FeedOneCommentBean.FeedCommentAuthInfo authInfo) {
            return authInfo != null && !TextUtils.isEmpty(authInfo.userId) &&
                    authInfo.userId.equals(WdLogin.getInstance().getUserId());
        }

        /**
         * The logged-in user counts as the feed author when the two ids are equal as strings.
         */
        public boolean isFeedAuthorLoggedIn() {
            return WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(feedAuthorId);
        }

        private void loadSubComments(final FeedOneCommentBean comment, final int page, final SubCommentAdapter adapter) {

            // The request is keyed by the top-level comment id and the feed author id, with
            // PAGE_SIZE replies per page.
            SubCommentsRequest request = new SubCommentsRequest();
            request.commentId = comment.commentId;
            request.feedAuthorId = feedAuthorId;
            request.setPage(page);
            request.setLimit(PAGE_SIZE);
            FeedApiProvider.getFeedApi().getSubComment(request, new ThorCallback<FeedCommentsBean>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, FeedCommentsBean commentsBean) {
                    handleSubCommentsResult(thorStatus, commentsBean);
                }

                public void handleSubCommentsResult(ThorStatus thorStatus, FeedCommentsBean commentsBean) {
                    // An empty page means replies were deleted or the end was reached, so
                    // subCommentNum is set to what the adapter holds. With 7 expected, 5 loaded
                    // and 5 shown, it becomes 5 and the control shows the collapse label.
                    if (commentsBean == null || commentsBean.comments == null || commentsBean.comments.size() == 0) {
                        // 评论删除或者翻页到底
                        comment.subCommentNum = adapter.getCommentCount();
                        updateExpandView(comment.subCommentNum, comment.subCommentShowNum);
                        return;
                    }
                    // Page 1 replaces the replies and later pages append to them.
                    if (page == 1) {
                        adapter.setComments(comment, commentsBean.comments);
                    } else {
                        adapter.appendComments(comment, commentsBean.comments);
                    }
                    // Everything now loaded counts as shown, so the label counts only replies not
                    // yet fetched.
                    comment.subCommentShowNum = adapter.getCommentCount();
                    updateExpandView(comment.subCommentNum, comment.subCommentShowNum);
                }

                @Override
                public void onFailure(ThorException e) {
                    // On failure the server's description is shown and the label is redrawn from
                    // the unchanged counts.
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                    updateExpandView(comment.subCommentNum, comment.subCommentShowNum);
                }
            });
        }

        /**
         * Zero replies hides the control. All replies shown gives the collapse label with an up
         * arrow. Otherwise the label counts the hidden replies: 7 in total with 5 shown reads
         * 展开2条回复 with a down arrow.
         */
        private void updateExpandView(int subCommentNum, int subCommentShowNum) {
            if (subCommentNum == 0) {
                expandLayout.setVisibility(View.GONE);
            } else if(subCommentNum - subCommentShowNum == 0) {
                expandLayout.setVisibility(View.VISIBLE);
                expandText.setText("收起");
                expandArrow.setImageResource(R.drawable.wdb_follow_comment_up_arrow);
            } else {
                expandLayout.setVisibility(View.VISIBLE);
                expandText.setText("展开" + (subCommentNum - subCommentShowNum) + "条回复");
                expandArrow.setImageResource(R.drawable.wdb_follow_comment_down_arrow);
            }
        }
    }

    /**
     * Header row with the comment total, a shortcut to write a comment, and the heat and time sort
     * buttons.
     */
    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView countView;
        private final TextView replyView;
        private final TextView likeSortView;
        private final TextView timeSortView;
        /**
         * Captured when the holder is created, not read from the adapter on each click.
         */
        private final CommentSortListener sortListener;

        public HeaderHolder(View itemView, CommentSortListener sortListener) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_comment_num);
            replyView = itemView.findViewById(R.id.tv_to_reply);
            likeSortView = itemView.findViewById(R.id.comment_by_like);
            likeSortView.setOnClickListener(this);
            timeSortView = itemView.findViewById(R.id.comment_by_time);
            timeSortView.setOnClickListener(this);
            this.sortListener = sortListener;
        }

        public void bindCount(long count) {
            // Exposure is reported once per header view, marked by the view's tag, with comment
            // set to 1 when the total is positive.
            if (itemView.getTag() == null || !"exposure".equals(itemView.getTag())) {
                HashMap<String, String> params = new NullMap<>();
                if (count > 0) {
                    params.put("comment", "1");
                } else {
                    params.put("comment", "0");
                }
                UTUtil.commitItemExposure(2201, params);
                itemView.setTag("exposure");
            }

            // A zero or negative total hides both the count and the sort controls.
            if (count <= 0) {
                countView.setText("");
                itemView.findViewById(R.id.comment_sort_layout).setVisibility(View.GONE);
            } else {
                countView.setText(String.format("(%s)", FollowCommonUtil.formatCount(count)));
                itemView.findViewById(R.id.comment_sort_layout).setVisibility(View.VISIBLE);
            }
            // The shortcut first scrolls the comment section into place and then opens the
            // top-level input.
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WDUT.trackClickEvent("comment");
                    scrollToFirstComment();
                    showCommentInput();
                }
            });
            // This needs viewModel to have been set through bind. Order 0 highlights the heat
            // button and order 1 the time button; any other value leaves the colours as they were.
            int mOrderType = viewModel.getOrderType();
            if (mOrderType == 0) {
                likeSortView.setTextColor(Color.parseColor("#F2263F"));
                timeSortView.setTextColor(Color.parseColor("#666666"));
            } else if (mOrderType == 1) {
                likeSortView.setTextColor(Color.parseColor("#666666"));
                timeSortView.setTextColor(Color.parseColor("#F2263F"));
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The colours switch at once on a tap, before any reload happens, even when no sort
            // listener is set.
            if (id == R.id.comment_by_like) {
                sortComments(0);
                likeSortView.setTextColor(Color.parseColor("#F2263F"));
                timeSortView.setTextColor(Color.parseColor("#666666"));
            } else if (id == R.id.comment_by_time) {
                sortComments(1);
                likeSortView.setTextColor(Color.parseColor("#666666"));
                timeSortView.setTextColor(Color.parseColor("#F2263F"));
            }
        }


        /**
         * Tracking uses type 2 for heat sorting and 1 for time sorting, the reverse of sortType.
         * Without a listener, both the callback and the tracking are skipped.
         */
        private void sortComments(int sortType) {
            if (sortListener != null) {
                sortListener.commentSort(sortType);
                Map<String, Object> arguments = new NullMap<>(1);
                arguments.put("type", sortType == 0 ? 2 : 1);
                WDUT.trackClickEvent("comment_ranking", arguments);
            }
        }
    }

    /**
     * Last row, present only while more comments remain.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        public View replyLayout;
        public TextView emptyText;

        public FooterHolder(View itemView) {
            super(itemView);
            replyLayout = itemView.findViewById(R.id.layout_to_reply);
            emptyText = itemView.findViewById(R.id.tv_no_data);

        }


        public void bindFooter() {
            // A positive total turns the row into a load-more button; otherwise it shows the
            // empty-state text and no click action is set.
            if (totalCount > 0) {
                replyLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDUT.trackClickEvent("commentOpenMore");
                        if (loadMoreListener != null) {
                            loadMoreListener.loadMoreComment();
                        }
                    }
                });
            } else {
                replyLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 长按评论复制
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "复制")
    private class CopyAction implements CommonOperationDialog.ActionClickListener {

        /**
         * Text captured when the sheet was built, so the comment shown at that time is copied.
         */
        private final String text;

        public CopyAction(String text) {
            this.text = text;
        }

        @Override
        public void onActionClick(View view) {
            copyText(view.getContext(), text);
        }

        public void copyText(Context context, String text){

            // Empty text is treated as a failed copy and leaves the clipboard untouched.
            if (TextUtils.isEmpty(text)){
                ToastManager.appDefaultToast(context, "复制失败，请重试");
                return;
            }

            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                // The clip has no label and is set through BuyerProxy instead of on the manager
                // directly.
                BuyerProxy.setPrimaryClip(manager, ClipData.newPlainText(null, text));
                ToastManager.appDefaultToast(context, "复制成功");
            } else {
                ToastManager.appDefaultToast(context, "复制失败，请重试");
            }
        }
    }

    /**
     * 长按评论删除
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "删除")
    private class DeleteAction implements CommonOperationDialog.ActionClickListener {

        /**
         * Index into comments taken when the comment was bound.
         */
        private final int position;
        /**
         * The bean as bound when the sheet was built; only its commentId is sent on.
         */
        private final FeedOneCommentBean comment;

        public DeleteAction(int position, FeedOneCommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onActionClick(View view) {
            try {
                // Any exception from the activity lookup or the dialog is printed and ignored, so
                // the sheet click never crashes.
                showDeleteDialog(FollowCommonUtil.getActivity(view), position, comment.commentId, feedAuthorId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除评论
     *
     * @param commentId    评论id
     * @param feedAuthorId 作者id
     */
    private void deleteComment(int position, long commentId, String feedAuthorId) {
        // Nothing changes locally until the server confirms. The comment is then found again by
        // id, so the index recorded at bind time does not need to be current.
        DelFeedCommentRequest delRequest = new DelFeedCommentRequest();
        delRequest.commentId = commentId;
        // The feed author id is sent as a number, parsed from the stored string.
        delRequest.feedAuthorId = Long.parseLong(feedAuthorId);
        FeedApiProvider.getFeedApi().deleteComment(delRequest, new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                // If the comment has already left the list, for example after a refresh, nothing
                // is removed and the total stays as it is.
                int index = indexOfComment(commentId);
                if (index >= 0) {
                    // Removal also takes the comment's replies off the total.
                    subtractCommentCount(comments.remove(index));
                }
                // A full redraw, because the row count and the header total both change.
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

    private void showDeleteDialog(Context context, final int position, final long commentId, final String feedAuthorId) {
        // The builder is kept in the field so the cancel listener can dismiss it; confirming sends
        // the delete request.
        dialog = CommonDialog.newInstance().isShowLeftButton(true).isShowTitle(true).setTitleText("提示")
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
                        deleteComment(position, commentId, feedAuthorId);
                    }
                })
                .setCanQuitClickOut(true);
        dialog.showDialog(context);
    }

    /**
     * Linear search that skips null entries and returns -1 when the id is not in the list.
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
     * Removes the comment and all its replies from the total; a comment with 3 replies lowers 20
     * to 16, and a null bean lowers it by 1.
     */
    private void subtractCommentCount(FeedOneCommentBean removeComment) {
        this.totalCount--;
        if (removeComment != null && removeComment.subCommentNum > 0) {
            this.totalCount -= removeComment.subCommentNum;
        }
    }

    /**
     * 分享
     */
    @CommonOperationDialog.BottomSheetActionDef(showName = "分享")
    private class ShareAction implements CommonOperationDialog.ActionClickListener {
        private final FeedOneCommentBean feedComment;

        public ShareAction(FeedOneCommentBean comment) {
            this.feedComment = comment;
        }

        @Override
        public void onActionClick(View view) {
            // Sharing works only when the sheet's context is the detail activity, and nothing
            // happens when the comment has no share URL.
            if (view.getContext() instanceof DynamicDetailActivity) {
                String url = feedComment.shareUrl;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ((DynamicDetailActivity) view.getContext()).share(url);
                Map<String, Object> args = new NullMap<>(1);
                // shareType is 1 when the logged-in user owns the feed and 2 otherwise.
                args.put("shareType", isSelfFeed() ? "1" : "2");
                WDUT.trackClickEvent("comment_sharing", args);
            }
        }

        /**
         * Same check as isFeedAuthorLoggedIn: the user is logged in and their id equals
         * feedAuthorId.
         */
        public boolean isSelfFeed() {
            return WdLogin.getInstance().isLogin() && WdLogin.getInstance().getUserId().equals(feedAuthorId);
        }
    }

    /**
     * 举报
     */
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

        private void reportComment(Context context) {
            WDUT.trackClickEvent("report");

            // Remote config may override the report page, and an empty config value falls back to
            // REPORT_URL.
            String defaultReportUrl = "https://h5.shop.example/m/report-center/index.html#/?businessId=11";
            String reportBaseUrl = ConfigUtil.getConfig("jubao_new", "videoCommentUrl", defaultReportUrl);
            if (TextUtils.isEmpty(reportBaseUrl)) {
                reportBaseUrl = REPORT_URL;
            }
            // Parameters are joined with & onto the base, which is expected to carry a query
            // string already; comment 42 by user u7 adds &commentId=42&commentUserId=u7.
            String reportUrl = reportBaseUrl + "&" + String.format("commentId=%s", comment.getCommentId()) + "&" +
                    String.format("commentUserId=%s", comment.authorInfo.userId);
            Nav.from(context).toUri(reportUrl);
        }

    }
}
