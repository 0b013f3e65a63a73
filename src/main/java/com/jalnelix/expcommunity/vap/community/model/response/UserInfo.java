/*
 * Serializable user profile with two ids, nickname, avatar URL, introduction, wechat string,
 * source, flag, timestamps as strings and an integer notice value; toString prints all eleven
 * fields.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String flag;
    public String gmtCreate;
    public String gmtModified;
    public String headUrl;
    public String id;
    public String introduction;
    public String nick;
    /**
     * Initialized to 0, which the inline note defines as no message notification.
     */
    public int notice = 0;//0表示没有消息通知
    public String userId;
    public String userSource;
    public String wechat;

    @Override
    public String toString() {
        // Quotes most strings but leaves gmtCreate, gmtModified and userSource unquoted; a null
        // field prints as the text null, for example nick='null'.
        return "UserInfo{" +
                "flag='" + flag + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", headUrl='" + headUrl + '\'' +
                ", id='" + id + '\'' +
                ", introduction='" + introduction + '\'' +
                ", nick='" + nick + '\'' +
                ", notice=" + notice +
                ", userId='" + userId + '\'' +
                ", userSource=" + userSource +
                ", wechat='" + wechat + '\'' +
                '}';
    }
}
