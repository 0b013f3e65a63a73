package com.jalnelix.android.lib.share.vap.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表的一页。
 */
public class FriendListResponse implements Serializable {

    public List<Friend> userRelList = new ArrayList<>();

    public static class Friend implements Serializable {
        public String uid;
        public String nickName;
        public String logo;
    }
}
