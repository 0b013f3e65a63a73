package com.jalnelix.android.lib.wdaccount.qq.response;

import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;

/**
 * The reply of binding QQ to the signed-in account: the bound account's nickname and avatar.
 */
public class ACPhoneBindTxResponse extends ACAbsResponse {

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
