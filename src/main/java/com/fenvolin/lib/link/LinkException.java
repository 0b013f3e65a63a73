package com.fenvolin.lib.link;

/**
 * A failure of the long link; the nested kinds name the common causes.
 */
public class LinkException extends Exception {

    public LinkException(String message) {
        super(message);
    }

    public LinkException(Throwable cause) {
        super(cause);
    }

    /** Sending while no connection is open. */
    public static class NotConnectedException extends LinkException {
        public NotConnectedException() {
            super("长链接未连接");
        }
    }

    /** Connecting while a connection is already open. */
    public static class AlreadyConnectedException extends LinkException {
        public AlreadyConnectedException() {
            super("长链接已连接");
        }
    }

    /** No network to connect over. */
    public static class NoNetworkException extends LinkException {
        public NoNetworkException() {
            super("网络不可用");
        }
    }

    /** No server address is left to try. */
    public static class NoServerAddressException extends LinkException {
        public NoServerAddressException() {
            super("没有可用的服务器地址");
        }
    }

    /** A connect was asked while another one is running. */
    public static class MultipleRequestConnectException extends LinkException {
        public MultipleRequestConnectException() {
            super("正在连接中");
        }
    }

    /** The TLS socket could not be made. */
    public static class TLSSocketException extends LinkException {
        public TLSSocketException() {
            super("TLS socket 创建失败");
        }
    }

    /** The WebSocket failed. */
    public static class WSSocketException extends LinkException {
        public WSSocketException() {
            super("WebSocket 错误");
        }
    }
}
