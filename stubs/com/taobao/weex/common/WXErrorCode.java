// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the error codes a render listener hears.
package com.taobao.weex.common;

public enum WXErrorCode {
    WX_ERR_JS_EXECUTE("-2013", "JS execute error"),
    WX_KEY_EXCEPTION_SDK_INIT_CPU_NOT_SUPPORT("-2001", "cpu not support"),
    WX_RENDER_ERR_NO_ENGINE("-9600", "the Weex engine is not available here");

    private final String errorCode;
    private final String errorMsg;

    WXErrorCode(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
