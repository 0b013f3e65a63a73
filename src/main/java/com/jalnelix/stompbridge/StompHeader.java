/*
 * Builds the header map for a STOMP frame through chained calls. newHeader creates an empty
 * instance, and each setter stores its value under one of the key constants and returns the same
 * object. getHeader exposes the live map. Setting a key twice keeps the last value. Keys such as
 * login, passcode and heart-beat have constants but no setter here, so they can be added only by
 * writing into the map that getHeader returns.
 */
package com.jalnelix.stompbridge;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The type Stomp header.
 */
public class StompHeader implements Serializable {
    private Map<String, String> mHeader = new HashMap<>();

    /**
     * Private, so instances come only from newHeader.
     */
    private StompHeader() {

    }

    public static StompHeader newHeader() {
        return new StompHeader();
    }

    public StompHeader acceptVersion(String acceptVersion) {
        // With a String argument this resolves to String.valueOf(Object), which turns null into
        // the text "null" and stores that as the value. Every setter below behaves the same way.
        mHeader.put(ACCEPT_VERSION, String.valueOf(acceptVersion));
        return this;
    }

    public StompHeader host(String host) {
        mHeader.put(HOST, String.valueOf(host));
        return this;
    }

    public StompHeader destination(String destination) {
        mHeader.put(DESTINATION, String.valueOf(destination));
        return this;
    }

    public StompHeader id(String id) {
        mHeader.put(ID, String.valueOf(id));
        return this;
    }

    public StompHeader transaction(String transaction) {
        mHeader.put(TRANSACTION, String.valueOf(transaction));
        return this;
    }

    public StompHeader messageId(String messageId) {
        mHeader.put(MESSAGE_ID, String.valueOf(messageId));
        return this;
    }

    public StompHeader subscription(String subscription) {
        mHeader.put(SUBSCRIPTION, String.valueOf(subscription));
        return this;
    }

    public StompHeader receiptId(String receiptId) {
        mHeader.put(RECEIPT_ID, String.valueOf(receiptId));
        return this;
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<String, String> getHeader() {
        return mHeader;
    }

    public static final String ACCEPT_VERSION = "accept-version";
    public static final String HOST = "host";
    public static final String LOGIN = "login";
    public static final String PASSCODE = "passcode";
    public static final String HEART_BEAT = "heart-beat";
    public static final String DESTINATION = "destination";
    public static final String ID = "id";
    public static final String ACK = "ack";
    public static final String RECEIPT = "receipt";
    public static final String TRANSACTION = "transaction";
    public static final String SERVER = "server";
    public static final String SESSION = "session";
    public static final String VERSION = "version";
    public static final String SUBSCRIPTION = "subscription";
    public static final String MESSAGE_ID = "message-id";
    public static final String RECEIPT_ID = "receipt-id";
    public static final String MESSAGE = "message";
}
