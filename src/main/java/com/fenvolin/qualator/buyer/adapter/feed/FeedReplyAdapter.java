package com.fenvolin.qualator.buyer.adapter.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedCommentAdapter;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.view.feed.CommentInputManager;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;

/**
 * The replies of one comment: the comment itself at index 0, then its replies. Tapping a reply
 * opens the input for an answer to it under the same comment; an answer the server took is
 * reported to the comment listener. Tapping the comment at the top closes the page.
 */
public class FeedReplyAdapter extends BaseQuickAdapter<FeedOneCommentBean> {

    public interface ReplyAdapterListener {
        void onClose();
    }

    private final Activity activity;
    private final long feedId;
    private final long parentCommentId;
    private final String shopId;
    private FeedCommentAdapter.CommentAdapterListener commentListener;
    private ReplyAdapterListener replyListener;

    public FeedReplyAdapter(Activity activity, long feedId, long parentCommentId, String shopId) {
        super(activity, R.layout.wdb_feed_comment_detail_item, new ArrayList<FeedOneCommentBean>());
        this.activity = activity;
        this.feedId = feedId;
        this.parentCommentId = parentCommentId;
        this.shopId = shopId;
    }

    public void setListener(FeedCommentAdapter.CommentAdapterListener listener) {
        this.commentListener = listener;
    }

    public void setListener(ReplyAdapterListener listener) {
        this.replyListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final FeedOneCommentBean comment, final int position) {
        final String author = comment.authorInfo == null ? "" : comment.authorInfo.getFormatName();
        ((TextView) holder.getView(R.id.tv_name)).setText(author);
        ((TextView) holder.getView(R.id.tv_content)).setText(comment.commentMsg);
        holder.getView(R.id.tv_replies).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.commentId == parentCommentId) {
                    if (replyListener != null) {
                        replyListener.onClose();
                    }
                } else {
                    reply(comment, author, position);
                }
            }
        });
    }

    private void reply(final FeedOneCommentBean comment, String author, final int position) {
        final String draftKey = comment.getCommentId();
        CommentInputManager.getInstance().showInputDialog(activity, new CommentInputManager.CommentInputListener() {
            @Override
            public void onSubmit(String msg) {
                AddFeedCommentRequest request = new AddFeedCommentRequest();
                request.content = msg;
                request.feedId = feedId;
                request.feedAuthorId = shopId;
                request.parentId = parentCommentId;
                request.replyId = comment.commentId;
                VapClient.getInstance().addFeedComment(request, new ActivityVapCallback<AddFeedCommentBean>(activity) {
                    @Override
                    protected void onActivityResponse(AddFeedCommentBean response) {
                        if (response != null && response.commentId != 0) {
                            CommentInputManager.getInstance().clearDraft(draftKey);
                            if (commentListener != null) {
                                commentListener.onReply(comment.commentId, position);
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
