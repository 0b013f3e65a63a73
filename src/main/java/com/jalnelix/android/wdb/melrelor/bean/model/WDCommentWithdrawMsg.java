package com.jalnelix.android.wdb.melrelor.bean.model;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class WDCommentWithdrawMsg implements Serializable {
    private List<String> withdrawMsgIds;
    private List<String> msgIds;
    private String msgId;

    public List<String> getWithdrawMsgIds() {
        return withdrawMsgIds;
    }

    public void setWithdrawMsgIds(List<String> withdrawMsgIds) {
        this.withdrawMsgIds = withdrawMsgIds;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
