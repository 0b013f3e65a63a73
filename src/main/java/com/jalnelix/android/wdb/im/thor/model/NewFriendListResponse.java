package com.jalnelix.android.wdb.im.thor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新朋友列表与邀请好友的页面地址
 */
public class NewFriendListResponse implements Serializable {

    /**
     * 一位新朋友：用户 id、聊天 uid、昵称、头像、官方标识与关注理由
     */
    public static class UserRel implements Serializable {
        public String userId;
        public String uid;
        public String nickName;
        public String logo;
        public String employeesLogo;
        public String reason;
    }

    public List<UserRel> userRelList;
    public String invitationUrl;
}
