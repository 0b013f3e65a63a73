package com.qualator.lib.connect;

/**
 * A failure of the long connection; the nested kinds say which step failed.
 */
public class ConnectException extends Exception {

    public ConnectException() {
        super();
    }

    public ConnectException(String message) {
        super(message);
    }

    public ConnectException(Throwable cause) {
        super(cause);
    }

    /**
     * No server address is configured or known.
     */
    public static class NoServerAddressException extends ConnectException {
        public NoServerAddressException() {
            super("no server address");
        }
    }

    /**
     * A connection scheme was asked to connect twice.
     */
    public static class MultipleRequestConnectException extends ConnectException {
        public MultipleRequestConnectException() {
            super("connect already requested");
        }
    }

    /**
     * Data could not be encrypted or decrypted with the session key.
     */
    public static class EncryptException extends ConnectException {
        public EncryptException(String message) {
            super(message);
        }

        public EncryptException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Data was to be sent while no connection is open.
     */
    public static class NotConnectedException extends ConnectException {
        public NotConnectedException() {
            super("not connected");
        }
    }
}
