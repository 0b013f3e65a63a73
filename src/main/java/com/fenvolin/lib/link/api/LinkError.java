package com.fenvolin.lib.link.api;

/**
 * Error codes the link reports, with their messages.
 */
public final class LinkError {

    /** The connection attempts to a server are used up. */
    public static final int CONNECT_RETRY_EXHAUSTED = 60002;
    /** No network while connecting. */
    public static final int NO_NETWORK = 60004;

    private LinkError() {
    }

    public static String getErrMsg(int code) {
        switch (code) {
            case CONNECT_RETRY_EXHAUSTED:
                return "超过最大重试次数，无法连接到服务器";
            case NO_NETWORK:
                return "网络不可用";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
