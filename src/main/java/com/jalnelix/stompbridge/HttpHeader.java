/*
 * Serializable map of HTTP header names to values. put rejects null keys or values through Checks,
 * and getHeader hands out the live map itself, so changes made through it alter this header.
 */
package com.jalnelix.stompbridge;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Http Header.
 */
public class HttpHeader implements Serializable {
    private Map<String, String> mHeader = new HashMap<>();

    public void put(String key, String value) {
        Checks.checkNotNull(key, "HttpHeader key can not be null!");
        Checks.checkNotNull(value, "HttpHeader value can not be null!");
        mHeader.put(key, value);
    }

    public Map<String, String> getHeader() {
        return mHeader;
    }
}
