package melrelor.feedapi;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.wdb.follow.model.BatchVideoResult;
import com.jalnelix.android.wdb.follow.request.BatchVideoRequest;

/**
 * Runs a feed request on the calling thread (callers are on a background thread) and returns the
 * gateway's result.
 */
public class RequestExecutor {
    private static final RequestExecutor INSTANCE = new RequestExecutor();

    private RequestExecutor() {
    }

    public static RequestExecutor getInstance() {
        return INSTANCE;
    }

    /** The public play URLs of a batch of videos. */
    public ThorResult<BatchVideoResult> execute(BatchVideoRequest request) throws ThorException {
        return FeedApiProvider.getFeedApi().batchQueryVideoPublicUrl(request);
    }
}
