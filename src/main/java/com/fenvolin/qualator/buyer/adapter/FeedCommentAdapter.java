package com.fenvolin.qualator.buyer.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.CommentInputManager;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.vap.android.Status;

/**
 * The comment detail's list: the feed at index 0, the comments' title (type 2002), then the
 * comments, each with its replies. Tapping a comment opens the input for a reply to it; a reply the
 * server took is reported to the listener with the comment's id and position.
 */
public class FeedCommentAdapter extends BaseQuickAdapter<BaseFeedBean> {

    public interface CommentAdapterListener {
        void onReply(long commentId, int position);

        void onLoadMore();
    }

    private final Activity activity;
    private final String feedId;
    private final String shopId;
    private CommentAdapterListener listener;

    public FeedCommentAdapter(Activity activity, String feedId, String shopId) {
        super(activity, R.layout.wdb_feed_comment_detail_item, null);
        this.activity = activity;
        this.feedId = feedId;
        this.shopId = shopId;
    }

    public void setListener(CommentAdapterListener listener) {
        this.listener = listener;
    }

    /** The feed at index 0, in place of the one there. */
    public void setHeader(BaseFeedBean header) {
        if (mData.isEmpty()) {
            add(0, header);
        } else {
            mData.set(0, header);
            notifyItemChanged(getHeaderLayoutCount());
        }
    }

    public void clearComments() {
        mData.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    /** A count of 0 makes the feed's comments counted from the rows shown. */
    public void setCommentNum(String feedId, int num) {
        BaseFeedBean header = getItem(0);
        if (header instanceof ReferenceFeedFlowBeanVap && TextUtils.equals(feedId, this.feedId)) {
            ((ReferenceFeedFlowBeanVap) header).feed.commentNum = num;
        }
    }

    /** The feed's comments with their replies: the server's count, or the rows shown when more. */
    public int countComments(BaseFeedBean header) {
        int shown = 0;
        for (BaseFeedBean bean : mData) {
            if (bean instanceof FeedOneCommentBean) {
                shown += 1 + ((FeedOneCommentBean) bean).subCommentNum;
            }
        }
        int given = header instanceof ReferenceFeedFlowBeanVap ? ((ReferenceFeedFlowBeanVap) header).feed.commentNum : 0;
        return Math.max(shown, given);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseFeedBean item, final int position) {
        TextView name = holder.getView(R.id.tv_name);
        TextView content = holder.getView(R.id.tv_content);
        TextView replies = holder.getView(R.id.tv_replies);
        holder.itemView.setOnClickListener(null);
        content.setVisibility(View.VISIBLE);
        replies.setVisibility(View.GONE);
        if (item instanceof FeedOneCommentBean) {
            final FeedOneCommentBean comment = (FeedOneCommentBean) item;
            final String author = comment.authorInfo == null ? "" : comment.authorInfo.getFormatName();
            name.setText(author);
            content.setText(comment.commentMsg);
            StringBuilder lines = new StringBuilder();
            if (comment.subCommentList != null) {
                for (FeedOneCommentBean reply : comment.subCommentList) {
                    lines.append(lines.length() > 0 ? "\n" : "")
                            .append(reply.authorInfo == null ? "" : reply.authorInfo.getFormatName())
                            .append("：").append(reply.commentMsg);
                }
            }
            replies.setText(lines);
            replies.setVisibility(lines.length() > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply(comment, author, position);
                }
            });
        } else if (item.frontType == 2002) {
            name.setText("全部评论");
            content.setVisibility(View.GONE);
        } else if (item instanceof ReferenceFeedFlowBeanVap) {
            ReferenceFeedFlowBeanVap feed = (ReferenceFeedFlowBeanVap) item;
            name.setText(feed.authorInfo == null ? "" : feed.authorInfo.authorName);
            content.setText(feed.feed == null ? "" : feed.feed.feedContent);
        }
    }

    private void reply(final FeedOneCommentBean comment, String author, final int position) {
        final String draftKey = comment.getCommentId();
        CommentInputManager.getInstance().showInputDialog(activity, new CommentInputManager.CommentInputListener() {
            @Override
            public void onSubmit(String msg) {
                AddFeedCommentRequest request = new AddFeedCommentRequest();
                request.content = msg;
                request.feedAuthorId = shopId;
                request.parentId = comment.commentId;
                request.replyId = comment.commentId;
                try {
                    request.feedId = Long.parseLong(feedId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                VapClient.getInstance().addFeedComment(request, new ActivityVapCallback<AddFeedCommentBean>(activity) {
                    @Override
                    protected void onActivityResponse(AddFeedCommentBean response) {
                        if (response != null && response.commentId != 0) {
                            CommentInputManager.getInstance().clearDraft(draftKey);
                            if (listener != null) {
                                listener.onReply(comment.commentId, position);
                            }
                        } else {
                            CommentInputManager.getInstance().resetInput();
                        }
                    }

                    @Override
                    protected void onActivityError(Status status) {
                        CommentInputManager.getInstance().showError(status);
                    }
                });
            }

            @Override
            public void onSaveDraft(String draft) {
                if (!TextUtils.isEmpty(draft)) {
                    CommentInputManager.getInstance().saveDraft(draftKey, draft);
                }
            }
        }, CommentInputManager.getInstance().getDraft(draftKey), "回复" + author);
    }
}
