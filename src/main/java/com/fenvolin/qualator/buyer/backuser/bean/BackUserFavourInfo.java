/*
 * Describes one like on a saying: the saying id, the time it was made and who made it, with the
 * author info starting as an empty object rather than null.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BackUserFavourInfo implements Serializable {
    public int sayingId;
    public long createTime;
    public AuthorInfo authorInfo = new AuthorInfo();//点赞者信息

    public static class AuthorInfo implements Serializable {
        public String userId;//点赞者id
        public String userHeadUrl;//点赞者头像
        public String userNickName;//点赞者昵称
        public boolean shopOwner;//是否是店长
        public String qualatorID;//qualatorID
        public String shopLogo;//用户bac的logo
        public String shopName;//用户bac的名字
    }


}
