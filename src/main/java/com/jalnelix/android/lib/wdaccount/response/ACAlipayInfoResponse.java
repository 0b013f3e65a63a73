package com.jalnelix.android.lib.wdaccount.response;

import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;

/**
 * The signed authorisation string the server gives for starting Alipay authorisation.
 */
public class ACAlipayInfoResponse extends ACAbsResponse {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
