package com.jalnelix.android.wdb.search.model.response.shop;

import java.io.Serializable;

/**
 * A buyer's shop group found by the shop search, with its owner.
 */
public class ShopGroup implements Serializable {
    public String id;
    public String name;
    public String imgUrl;
    public int shopNum;
    public UserInfo userInfo;

    public static class UserInfo implements Serializable {
        public String userId;
        public String userNickName;
        public String userHeadUrl;
    }
}
