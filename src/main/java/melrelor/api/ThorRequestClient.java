package melrelor.api;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.follow.model.AddFeedCommentBean;
import com.jalnelix.android.wdb.follow.model.FeedCommentsBean;
import com.jalnelix.android.wdb.follow.request.AddFeedCommentRequest;
import com.jalnelix.android.wdb.follow.request.DelFeedCommentRequest;
import com.jalnelix.android.wdb.follow.request.SubCommentsRequest;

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
