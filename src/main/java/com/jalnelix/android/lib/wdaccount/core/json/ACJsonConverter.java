package com.jalnelix.android.lib.wdaccount.core.json;

/**
 * The account library's JSON converter: a JsonConverter that can also pretty-print.
 */
public interface ACJsonConverter extends JsonConverter {

    <T> String toPrettyJson(T model) throws UnsupportedOperationException;

    @Override
    default <T> String toJsonString(T model) throws UnsupportedOperationException {
        return toJson(model);
    }
}
