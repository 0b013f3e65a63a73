package melrelor.comment;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.homepage.model.AddFeedCommentBean;
import com.jalnelix.android.wdb.homepage.model.AddFeedCommentRequest;
import com.jalnelix.android.wdb.homepage.model.DelFeedCommentRequest;
import com.jalnelix.android.wdb.homepage.model.FeedCommentsBean;
import com.jalnelix.android.wdb.homepage.model.SubCommentsRequest;

import java.util.Map;

/**
 * The gateway calls of the video comment list: add and delete a comment, load the replies of a
 * comment, and like or unlike a comment through the interaction center.
 */
public interface CommentService {

    @ThorApi(name = "feed.addComment", scope = "ares", version = "1.0")
    void addComment(AddFeedCommentRequest request, ThorCallback<AddFeedCommentBean> callback);

    @ThorApi(name = "feed.deleteComment", scope = "ares", version = "1.0")
    void deleteComment(DelFeedCommentRequest request, ThorCallback<Object> callback);

    @ThorApi(name = "feed.getSubComment", scope = "ares", version = "1.0")
    void getSubComments(SubCommentsRequest request, ThorCallback<FeedCommentsBean> callback);

    @ThorApi(name = "like", scope = "interactcenter", version = "1.0")
    void addFavour(Map<String, String> params, ThorCallback<Boolean> callback);

    @ThorApi(name = "unlike", scope = "interactcenter", version = "1.0")
    void cancelFavour(Map<String, String> params, ThorCallback<Boolean> callback);
}
