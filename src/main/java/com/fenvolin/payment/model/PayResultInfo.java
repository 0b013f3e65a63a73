/*
 * Holds a payment's result: a unified status code (success, fail or processing), an error code and
 * description, a notify token and a spare extra field. setResultStatus turns a one-letter server
 * status into the status code, and getPayStatusCodeString turns it back. Equality and hashing
 * cover all five fields. The object travels between components as a Parcelable whose write and
 * read orders match.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 支付结果返回参数
 */
public class PayResultInfo implements Parcelable {

    //统一状态码
    public static final int RESULT_SUCCESS = 10000;
    public static final int RESULT_FAIL = 10001;
    public static final int RESULT_PROCESSING = 10002;

    //支付错误码
    public static final int PAY_STATUS_CHANGE_CARD_INFO = 998;//更换卡信息
    public static final int PAY_STATUS_INSUFFICIENT_CENT = 999;//余额不足
    public static final int PAY_STATUS_ORDER_CLOSE = 996;//订单关闭
    public static final int PAY_STATUS_ORDER_PRICE_CHANGED = 997;//订单价格已被改变
    public static final int PAY_STATUS_INVALID_PASSWORD = 1001;//密码错误
    public static final int PAY_STATUS_INVALID_PAY_WAY = 1002;//支付方式错误
    public static final int PAY_STATUS_INVALID_CARD_INFO = 1003;//卡信息错误
    public static final int PAY_STATUS_INVALID_MESSAGE = 1004;//短信验证码错误
    public static final int PAY_STATUS_REPEATE_ORDER = 1005;//订单重复提交
    public static final int PAY_STATUS_PWD_FREE_FAIL = 1006;//免密支付失败
    public static final int PAY_STATUS_UNKNOWN = 1999;

    /**
     * setResultStatus always sets one of the RESULT_ constants; a new object holds 0, which
     * getPayStatusCodeString reports as "F".
     */
    public int payStatusCode; //支付结果状态码

    public int errorCode; //失败返回状态码

    public String notifyToken; //交易流水号token

    /**
     * errorDesc and extra start as empty strings, but the parcel constructor sets them to null if
     * null was written.
     */
    public String errorDesc = ""; //失败描述

    public String extra = ""; //备用字段

    public PayResultInfo() {
    }

    @Override
    public String toString() {
        return "PayResultInfo{" +
                "errorCode=" + errorCode +
                ", notifyToken='" + notifyToken + '\'' +
                ", payStatusCode=" + payStatusCode +
                ", errorDesc='" + errorDesc + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof PayResultInfo) {
            PayResultInfo that = (PayResultInfo) o;
            return this.payStatusCode == that.payStatusCode
                    && this.errorCode == that.errorCode
                    && (this.notifyToken != null ? this.notifyToken.equals(that.notifyToken) : that.notifyToken == null)
                    && (this.errorDesc != null ? this.errorDesc.equals(that.errorDesc) : that.errorDesc == null)
                    && (this.extra != null ? this.extra.equals(that.extra) : that.extra == null);

        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = notifyToken != null ? notifyToken.hashCode() : 0;
        result = 31 * result + payStatusCode;
        result = 31 * result + (errorDesc != null ? errorDesc.hashCode() : 0);
        result = 31 * result + errorCode;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    public String getPayStatusCodeString() {
        // Every code other than the three RESULT_ values, including 0 and any PAY_STATUS_ code,
        // maps to "F".
        switch (payStatusCode) {
            case RESULT_SUCCESS:
                return "S";
            case RESULT_FAIL:
                return "F";
            case RESULT_PROCESSING:
                return "P";
            default:
                return "F";
        }
    }

    public void setResultStatus(String status) {
        // Matching ignores case, so "s" and "S" both mean success, and a null status just fails
        // every test because equalsIgnoreCase is called on the constant.
        if ("S".equalsIgnoreCase(status)) {
            payStatusCode = RESULT_SUCCESS;
        } else if ("F".equalsIgnoreCase(status)) {
            payStatusCode = RESULT_FAIL;
        } else if ("P".equalsIgnoreCase(status)) {
            payStatusCode = RESULT_PROCESSING;
        } else {
            // Empty, null and unknown statuses all become RESULT_FAIL; for example, "X" gives
            // 10001, the same as "F".
            if (TextUtils.isEmpty(status)) {
                payStatusCode = RESULT_FAIL;
            } else {
                payStatusCode = RESULT_FAIL;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the token, status, description, error code and extra in that order; the parcel
        // constructor reads the same order, and changing only one side misaligns the ints and
        // strings.
        dest.writeString(this.notifyToken);
        dest.writeInt(this.payStatusCode);
        dest.writeString(this.errorDesc);
        dest.writeInt(this.errorCode);
        dest.writeString(this.extra);
    }

    protected PayResultInfo(Parcel in) {
        this.notifyToken = in.readString();
        this.payStatusCode = in.readInt();
        this.errorDesc = in.readString();
        this.errorCode = in.readInt();
        this.extra = in.readString();
    }

    public static final Creator<PayResultInfo> CREATOR = new Creator<PayResultInfo>() {
        @Override
        public PayResultInfo createFromParcel(Parcel source) {
            return new PayResultInfo(source);
        }

        @Override
        public PayResultInfo[] newArray(int size) {
            return new PayResultInfo[size];
        }
    };
}
