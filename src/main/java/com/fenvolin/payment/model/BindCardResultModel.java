/*
 * Holds the outcome of a card binding call: error code, success flag, two tokens and an error
 * message. It has no Parcel support. toString prints all five fields, tokens included. equals and
 * hashCode both use all five, with the strings compared null-safely.
 */
package com.fenvolin.payment.model;

/**
 * 绑卡结果
 */

public class BindCardResultModel {

    // 绑卡结果
    public int errorCode;
    // 绑卡成功返回的token
    public String token;
    // 绑卡成功返回的notifyToken
    public String notifyToken;
    // 绑卡结果 成功为true
    public boolean isSuccess;
    // 绑卡结果描述
    public String errorMsg;

    public BindCardResultModel() {
    }

    @Override
    public String toString() {
        return "BindCardResultModel{" +
                "errorCode=" + errorCode +
                ", token='" + token + '\'' +
                ", notifyToken='" + notifyToken + '\'' +
                ", isSuccess=" + isSuccess +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BindCardResultModel)) return false;

        BindCardResultModel that = (BindCardResultModel) o;

        // The primitive fields are checked first. Each string then counts as equal when both sides
        // are null or String.equals holds.
        return isSuccess == that.isSuccess && errorCode == that.errorCode
                && (token == null ? that.token == null : token.equals(that.token))
                && (notifyToken == null ? that.notifyToken == null : notifyToken.equals(that.notifyToken))
                && (errorMsg == null ? that.errorMsg == null : errorMsg.equals(that.errorMsg));
    }

    @Override
    public int hashCode() {
        // The fields are combined in a different order than in equals, but the same five are
        // covered, so equal objects hash alike.
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (notifyToken != null ? notifyToken.hashCode() : 0);
        result = 31 * result + (isSuccess ? 1 : 0);
        result = 31 * result + errorCode;
        result = 31 * result + (errorMsg != null ? errorMsg.hashCode() : 0);
        return result;
    }
}
