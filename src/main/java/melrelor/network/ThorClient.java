package melrelor.network;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.melrelor.bean.request.BannedUserRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.SetCommentTopRequest;

import melrelor.api4.LiveApiFactory;

/**
 * Gateway calls of the live comment dialogs.
 */
public final class ThorClient {
    private static final ThorClient INSTANCE = new ThorClient();

    private ThorClient() {
    }

    public static ThorClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a ban request for a user of the live room's comments.
     */
    public void requestBannedUser(BannedUserRequest request, ThorCallback<JSONObject> callback) {
        LiveApiFactory.getLiveApi().bannedUser(request, callback);
    }

    /**
     * Sends a request that sets or clears the pinned comment of the live room.
     */
    public void requestSetCommentTop(SetCommentTopRequest request, ThorCallback<JSONObject> callback) {
        LiveApiFactory.getLiveApi().setCommentTop(request, callback);
    }
}
