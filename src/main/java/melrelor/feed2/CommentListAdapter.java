package melrelor.feed2;

import com.jalnelix.android.wdb.homepage.adapter.CommentAdapter;
import com.jalnelix.android.wdb.homepage.model.FeedOneCommentBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.ui.VideoCommentFragment;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

/**
 * The comment list of the video comment page: CommentAdapter under the names that page and the
 * sub comment list use.
 */
public class CommentListAdapter extends CommentAdapter {

    /**
     * The comment whose replies a sub comment list shows, told when a reply was added.
     */
    public interface ParentCallback {
        FeedOneCommentBean getParentComment();

        void onCommentAdded(long commentId);
    }

    public void attach(WdRecyclerView recyclerView, VideoCommentFragment fragment, FeedVideoBean videoBean) {
        setup(recyclerView, fragment, videoBean);
    }

    public void openCommentInput() {
        showCommentInput();
    }
}
