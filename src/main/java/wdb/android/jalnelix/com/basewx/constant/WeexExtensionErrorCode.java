/*
 * Custom Weex error codes. Each has a negative numeric string and a message whose part before "|"
 * names the action, degradeToH5 or finish.
 */
package wdb.android.jalnelix.com.basewx.constant;

/**
 * <p>
 * 自定义的Weex错误码
 */

public enum WeexExtensionErrorCode {

    WX_WHITE_SCREEN("-1", "degradeToH5|Weex white screen"),

    CONTAINER_NULL("-2", "degradeToH5|Weex container is null"),

    INVALIDATE_URL("-3", "finish|Weex bundle url is invalidate");


    private String degradCode;

    private String degradMsg;

    private String appendMsg = "";

    private String args;


    WeexExtensionErrorCode(String code, String msg) {
        this.degradCode = code;
        this.degradMsg = msg;
    }

    public String getDegradErrorCode() {
        return degradCode;
    }

    public String getDegradErrorMsg() {
        // Appends appendMsg to the fixed message; appendMsg is empty by default.
        return new StringBuilder(degradMsg).append(appendMsg).toString();
    }


}
