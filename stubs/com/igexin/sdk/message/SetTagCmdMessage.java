// Stand-in for the Getui push SDK's set-tag result (the push service can't be had).
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    public static final int ACTION_SET_TAG = 10009;
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(ACTION_SET_TAG);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
