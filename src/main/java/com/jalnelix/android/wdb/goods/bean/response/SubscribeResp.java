package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

/**
 * Answer of itemnotice.subscribe: whether it took, the toast to show and the new buy button text.
 */
public class SubscribeResp implements Serializable {
    private boolean success;
    private String toastMessage;
    private String buyButtonText;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getToastMessage() { return toastMessage; }
    public void setToastMessage(String toastMessage) { this.toastMessage = toastMessage; }
    public String getBuyButtonText() { return buyButtonText; }
    public void setBuyButtonText(String buyButtonText) { this.buyButtonText = buyButtonText; }
}
