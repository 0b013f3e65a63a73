package com.jalnelix.android.lib.share.vap;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.share.vap.request.FriendsRequest;
import com.jalnelix.android.lib.share.vap.response.MsgListResponse;
import com.jalnelix.android.lib.share.vap.response.FriendListResponse;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

/**
 * 站内分享选联系人用到的接口。
 */
public final class ShareApi {

    interface Service {
        @ThorApi(scope = "im", name = "friend.list", version = "1.0")
        void loadFriends(FriendsRequest request, VapCallback<FriendListResponse> callback);

        @ThorApi(scope = "im", name = "contact.recentList", version = "1.0")
        void loadContacts(FriendsRequest request, VapCallback<MsgListResponse> callback);
    }

    private static final ShareApi INSTANCE = new ShareApi();

    private ShareApi() {
    }

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    /** 按页取好友，每页 request.limit 个 */
    public void loadFriends(FriendsRequest request, VapCallback<FriendListResponse> callback) {
        VapClient.getInstance().getService(Service.class).loadFriends(request, callback);
    }

    /** 按页取最近会话 */
    public void loadContacts(FriendsRequest request, VapCallback<MsgListResponse> callback) {
        VapClient.getInstance().getService(Service.class).loadContacts(request, callback);
    }
}
