// Stand-in for the SwiftPass SDK's payment order: the token, trade type and WeChat app id it is sent with.
package com.switfpass.pay.bean;

public class RequestMsg {
    private String tokenId;
    private String tradeType;
    private String appId;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getAppId() {
        return appId;
    }
}
