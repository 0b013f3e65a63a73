package melrelor.api;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean;
import com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean;
import com.fenvolin.qualator.buyer.request.feed.AddFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;
import com.fenvolin.qualator.buyer.request.feed.SubCommentsRequest;

import melrelor.feedapi.FeedApiProvider;

/**
 * Gateway calls of the feed comment lists: add, delete and page through replies.
 */
public final class ThorRequestClient {
    private static final ThorRequestClient INSTANCE = new ThorRequestClient();

    private ThorRequestClient() {
    }

    public static ThorRequestClient getInstance() {
        return INSTANCE;
    }

    public void addComment(AddFeedCommentRequest request, ThorCallback<AddFeedCommentBean> callback) {
        FeedApiProvider.getFeedApi().addComment(request, callback);
    }

    public void deleteComment(DelFeedCommentRequest request, ThorCallback<Object> callback) {
        FeedApiProvider.getFeedApi().deleteComment(request, callback);
    }

    public void getSubComments(SubCommentsRequest request, ThorCallback<FeedCommentsBean> callback) {
        FeedApiProvider.getFeedApi().getSubComment(request, callback);
    }

    /**
     * Adds the comment (a reply when the request names the comment replied to).
     */
    public void sendRequest(AddFeedCommentRequest request, ThorCallback<AddFeedCommentBean> callback) {
        addComment(request, callback);
    }

    /**
     * Deletes the comment.
     */
    public void sendRequest(DelFeedCommentRequest request, ThorCallback<Object> callback) {
        deleteComment(request, callback);
    }
}
