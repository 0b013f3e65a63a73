package com.jalnelix.android.lib.protocol.thor;

/**
 * Status codes of the gateway. 0 is success. Errors raised on this device are negative (network,
 * HTTP and parse errors); the account and redirect codes are those the gateway answers with.
 */
public enum ThorCode {
    SUCCESS(0, 0, "success", "成功"),
    DEFAULT_ERROR(-1, 0, "default error", "服务异常，请稍后重试"),
    NOT_SUPPORT_ERROR(-2, 0, "not support", "暂不支持该操作"),
    PARAM_ERROR(-3, 0, "param error", "请求参数错误"),
    CANCELED(-4, 0, "canceled", "请求已取消"),
    NOT_INIT_ERROR(-5, 0, "thor not initialized", "服务未初始化"),
    IO_ERROR(-100, 0, "io error", "网络不太顺畅，请稍后重试"),
    IO_ERROR_CONNECT(-101, 0, "connect error", "网络连接失败，请稍后重试"),
    IO_ERROR_DNS(-102, 0, "dns error", "网络不太顺畅，请稍后重试"),
    IO_ERROR_TIMEOUT(-103, 0, "timeout", "网络超时，请稍后重试"),
    IO_ERROR_SSL(-104, 0, "ssl error", "网络安全连接失败，请稍后重试"),
    IO_ERROR_INTERRUPTED(-105, 0, "interrupted", "请求被中断"),
    IO_ERROR_READ_BYTES(-106, 0, "read error", "网络不太顺畅，请稍后重试"),
    HTTP_ERROR_STATUS_CODE(-200, 0, "http status error", "服务异常，请稍后重试"),
    HTTP_ERROR_STATUS_CODE_NOT_200(-201, 0, "http status not 200", "服务异常，请稍后重试"),
    PARSE_ERROR(-300, 0, "parse error", "数据解析失败"),
    DECODE_ERROR(-301, 0, "decode error", "数据解析失败"),
    ACCOUNT_ERROR_NEED_LOGIN(2, 0, "need login", "请先登录"),
    ACCOUNT_ERROR_REFRESH_TOKEN(3, 0, "need refresh token", "登录已过期，请重新登录"),
    ACCOUNT_ERROR_ACCESS_RIGHT(4, 0, "no access right", "暂无操作权限"),
    ACCOUNT_ERROR_REAL_CERTIFY(5, 0, "need real certify", "请先完成实名认证"),
    REDIRECT_H5(6, 1, "redirect", "请在页面中继续操作");

    private final int code;
    private final int subCode;
    private final String message;
    private final String description;

    ThorCode(int code, int subCode, String message, String description) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True for the codes of a failed network transfer or an HTTP error status.
     */
    public static boolean isNetworkError(int code) {
        return code <= IO_ERROR.code && code > PARSE_ERROR.code;
    }
}
