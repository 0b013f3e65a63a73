package com.jalnelix.android.lib.client.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields of an url-encoded form. add() encodes name and value as UTF-8; addEncoded() keeps them
 * as given.
 */
public final class Form {
    private final List<String> keys = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public static Form newForm() {
        return new Form();
    }

    public Form add(String name, String value) {
        return addEncoded(encode(name), encode(value));
    }

    public Form addEncoded(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        keys.add(name);
        values.add(value == null ? "" : value);
        return this;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<String> getValues() {
        return values;
    }

    public int size() {
        return keys.size();
    }

    private static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
