package com.jalnelix.stompbridge.internal;

/**
 * Makes STOMP clients: each one connects to its address when made.
 */
public final class StompClientFactory {

    private static final StompClientFactory INSTANCE = new StompClientFactory();

    private StompClientFactory() {
    }

    public static StompClientFactory getInstance() {
        return INSTANCE;
    }

    public StompClient create(String address) {
        StompClient client = new StompClient(address);
        client.connect();
        return client;
    }
}
