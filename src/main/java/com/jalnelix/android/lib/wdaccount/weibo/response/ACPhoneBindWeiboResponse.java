package com.jalnelix.android.lib.wdaccount.weibo.response;

import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;

/**
 * The reply of binding Weibo to the signed-in account: the bound account's nickname and avatar.
 */
public class ACPhoneBindWeiboResponse extends ACAbsResponse {

    private String nickname;
    private String headurl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }
}
