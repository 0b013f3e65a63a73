package com.jalnelix.stompbridge;

/**
 * Argument checks used by the STOMP bridge.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Returns the reference when it is not null; otherwise throws a NullPointerException carrying the message.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
