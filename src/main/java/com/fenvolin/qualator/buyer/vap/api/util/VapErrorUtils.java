/*
 * Turns a VAP Status into error data that can be shown to the user. getFormatError maps a status
 * code to a retry flag and a description held in an ErrorInfo. formatEspecialError fills in a
 * missing description for the network and session-expired codes. getNetworkErrorStatus builds a
 * network-error Status from an app string resource. The static methods keep no state, and the code
 * constants are what Status codes are compared against.
 */
package com.fenvolin.qualator.buyer.vap.api.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.vap.android.Status;

/**
 * 格式化vap的错误信息
 */
public class VapErrorUtils {

    /**
     * 服务器返回正常
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     *  店铺屏蔽
     */
    public static final int STATUS_SHOP_SHIELD = 10001;

    /**
     *  用户登录过期
     */
    public static final int STATUE_USS_TIME_OUT = 2;

    /**
     * 网络不可用
     */
    public static final int STATUS_NETWORK_ERROR = 21;



    /**
     * Fallback text, used only when a STATUE_USS_TIME_OUT status arrives without its own
     * description.
     */
    private static final String USS_INVALID_DESCRIPTION = "用户信息已过期，请重新登录";

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * 格式化异常
     */
    public static ErrorInfo getFormatError(Status status) {
        ErrorInfo error = new ErrorInfo();
        // A null status is treated as code 40, which lies outside the non-retry range, so it
        // yields a retryable error with no description.
        int statusCode = (status != null) ? status.getCode() : 40;
        // Codes 1001 to 100000 inclusive, such as STATUS_SHOP_SHIELD (10001), are marked
        // non-retryable. Codes such as 2 and 21 fall through to the retryable branch.
        if (statusCode > 1000 && statusCode <= 100000) {
            error.setShouldRetry(false);
            // A null status maps to 40, so status is non-null here; its description is copied as
            // is, even when null or empty.
            error.setDescription((null != status) ? status.getDescription() : "");
        } else {
            error.setShouldRetry(true);
            String description = (null != status) ? status.getDescription() : null;
            // A null or empty description is skipped, so ErrorInfo keeps a null description.
            if (!TextUtils.isEmpty(description)){
                error.setDescription(description);
            }
        }

        return error;

    }

    /**
     * 格式化特别处理的错误
     */
    public static Status formatEspecialError(Context context, Status status){
        if (status == null){
            return null;
        }
        // A non-empty server description wins, and the status is returned untouched.
        if (!TextUtils.isEmpty(status.getDescription())){
            return status;
        }

        //如果描述为空，并且是STATUS_NETWORK_ERROR则特别处理
        if (status.getCode() == STATUS_NETWORK_ERROR){
            // The Context is needed only in this branch, to load the string resource.
            status.setDescription(context.getString(R.string.wdb_network_disable));
        } else if (status.getCode() == STATUE_USS_TIME_OUT){
            status.setDescription(USS_INVALID_DESCRIPTION);
        }
        return status;
    }

    /**
     * 获取网络异常错误信息
     */
    public static Status getNetworkErrorStatus(){
        Status status = new Status();
        // Takes the application context from AppUtil, so callers need no Context of their own.
        status.setDescription(AppUtil.getAppContext().getString(R.string.wdb_network_disable));
        status.setCode(STATUS_NETWORK_ERROR);
        return status;
    }

    /**
     * 异常信息内容
     */
    public static class ErrorInfo {
        private String description;
        private String message;
        /**
         * Set by getFormatError; it is false only for codes 1001 to 100000.
         */
        private boolean shouldRetry;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public boolean isShouldRetry() {
            return shouldRetry;
        }

        public void setShouldRetry(boolean shouldRetry) {
            this.shouldRetry = shouldRetry;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }


}
