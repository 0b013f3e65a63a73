/*
 * Unified payment result handed back to a third party: a numeric resultCode from the constants
 * below, an errorCode string, a user-facing message, and an extra JSON string holding the merchant
 * notify URL. The two- and three-argument constructors choose the message from string resources by
 * result code. The five-argument constructor takes caller-supplied text and falls back to a
 * generic error message when a failure comes with none. On success, returnCode=000 is appended to
 * a non-empty notify URL before it is stored in extra.
 */
package com.fenvolin.payment.api;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.payment.R;
import com.fenvolin.payment.util.NetworkUtils2;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微店统一支付结果返回给第三方
 */
public class WDPayResult implements Serializable {
    /**
     * 支付成功
     */
    public static final int RESULT_SUCCESS = 10000;

    /**
     * 用户取消
     */
    public static final int RESULT_ERROR_USER_CANCEL = 20001;

    /**
     * 账户异常
     */
    public static final int RESULT_ERROR_REQUEST_ERROR = 20002;


    /**
     * 不支持的支付方式
     */
    public static final int RESULT_ERROR_PAY_WAY_UNSUPPORTED = 20003;



    /**
     * 参数错误（金额等）
     */
    public static final int RESULT_ERROR_INVALID_PARAMS = 20004;

    /**
     * token错误
     */
    public static final int RESULT_ERROR_INVALID_TOKEN = 30001;

    /**
     * 重复付款
     */
    public static final int RESULT_ERROR_PAY_REPEAT = 30002;

    /**
     * 系统繁忙
     */
    public static final int RESULT_ERROR_PAY_REJECT = 30003;

    /**
     * 系统繁忙，请重新提交订单
     */
    public static final int RESULT_ERROR_PAY_ERROR = 30004;

    /**
     * 其他错误
     */
    public static final int RESULT_ERROR_OTHERS = 40001;

    /**
     * 余额不足
     */
    public static final int RESULT_ERROR_INSUFFICIENT_CENT = 50001;


    /**
     * 支付结果未知
     */
    public static final int RESULT_ERROR_PAY_STATUS_UNKNOWN = 99999;

    /**
     * Normally one of the RESULT_ constants; any other value gets the generic error message from
     * the three-argument constructor.
     */
    public int resultCode;
    public String errorCode = "";
    public String message = "";

    public String extra;

    /**
     * Same as the three-argument form with a null notify URL.
     */
    public WDPayResult(Context context, int resultCode) {
        this(context, resultCode, null);
    }

    public WDPayResult(Context context, int resultCode, String notifyUrl) {
        // The chained call stores an empty message. For failure codes, that call first sets the
        // generic pay_error_others text, and the switch below then replaces it.
        this(context, resultCode, "", "", notifyUrl);
        // RESULT_ERROR_PAY_WAY_UNSUPPORTED has no case and falls to default.
        // RESULT_ERROR_INVALID_TOKEN shows the time-out text.
        switch (resultCode) {
            case RESULT_SUCCESS:
                this.message = context.getString(R.string.pay_success);
                break;
            case RESULT_ERROR_USER_CANCEL:
                this.message = context.getString(R.string.pay_error_user_cancel);
                break;
            case RESULT_ERROR_REQUEST_ERROR:
                this.message = context.getString(R.string.pay_error_request_error);
                break;
            case RESULT_ERROR_INVALID_PARAMS:
                this.message = context.getString(R.string.pay_error_invalid_params);
                break;
            case RESULT_ERROR_INVALID_TOKEN:
                this.message = context.getString(R.string.pay_error_time_out);
                break;
            case RESULT_ERROR_PAY_REPEAT:
                this.message = context.getString(R.string.pay_error_pay_repeat);
                break;
            case RESULT_ERROR_PAY_REJECT:
                this.message = context.getString(R.string.pay_error_pay_reject);
                break;
            case RESULT_ERROR_PAY_STATUS_UNKNOWN:
                this.message = context.getString(R.string.pay_error_pay_status_unknown);
                break;
            case RESULT_ERROR_PAY_ERROR:
                // This code and RESULT_ERROR_OTHERS share the generic message.
                this.message = context.getString(R.string.pay_error_others);
                break;
            case RESULT_ERROR_OTHERS:
                this.message = context.getString(R.string.pay_error_others);
                break;
            case RESULT_ERROR_INSUFFICIENT_CENT:
                this.message = context.getString(R.string.pay_error_insufficient_cent);
                break;
            default:
                this.message = context.getString(R.string.pay_error_others);
                break;
        }
    }


    public WDPayResult(Context context, int resultCode, String errorCode, String message, String notifyUrl) {
        this.errorCode = errorCode;
        this.message = message;
        this.resultCode = resultCode;
        // On success, a non-empty URL is passed to NetworkUtils2.appendQueryParam with
        // returnCode=000, while a null or empty one stays as it is. Failure codes never get the
        // parameter.
        if (resultCode == RESULT_SUCCESS) {
            notifyUrl = TextUtils.isEmpty(notifyUrl)
                    ? notifyUrl
                    : NetworkUtils2.appendQueryParam(notifyUrl, "returnCode=000");
        }
        // A success result may keep an empty message, since only failures receive the generic
        // text.
        if (resultCode != RESULT_SUCCESS && TextUtils.isEmpty(this.message)) {
            this.message = context.getString(R.string.pay_error_others);
        }
        try {
            // extra becomes a JSON object keyed by KEY_URL. If building it throws, extra stays
            // null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_URL, notifyUrl);
            extra = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON key in extra for the notify URL, spelled as it stands.
     */
    public static final String KEY_URL = "merchartNotifyUrl";

    @Override
    public String toString() {
        return "WDPayResult{" +
                "resultCode=" + resultCode +
                ", errorCode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

}
