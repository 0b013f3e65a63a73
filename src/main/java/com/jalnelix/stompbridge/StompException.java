/*
 * Groups three exception types used by the STOMP code. UnknownException extends Throwable, so
 * methods that throw it must declare it and callers must catch it. The other two are unchecked.
 * Code that imports the nested NullPointerException gets it in place of java.lang's.
 */
package com.jalnelix.stompbridge;

/**
 * Generic Stomp Exception.
 */
public class StompException {
    public static final class UnknownException extends Throwable {
        public UnknownException() {

        }

        public UnknownException(String msg) {
            super(msg);
        }
    }

    public static final class UnsupportedParamException extends RuntimeException {
        public UnsupportedParamException() {

        }

        public UnsupportedParamException(String msg) {
            super(msg);
        }
    }

    public static final class NullPointerException extends RuntimeException {
        public NullPointerException() {

        }

        public NullPointerException(String msg) {
            super(msg);
        }
    }
}
