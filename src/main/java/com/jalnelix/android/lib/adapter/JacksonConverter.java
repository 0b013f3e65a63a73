/*
 * Implements JSON conversion with a single Jackson ObjectMapper that ignores unknown properties.
 * Serializing and parsing both return null for null input and also return null when Jackson fails,
 * after printing the stack trace. Callers therefore cannot tell a null input apart from a failure.
 * Parsing to a runtime Type or TypeToken goes through TypeReferenceHolder, which hands the given
 * type to Jackson in place of a captured generic type.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Jackson Converter
 */

public final class JacksonConverter implements JSONConverter {
    private final ObjectMapper mapper;

    public JacksonConverter() {
        // If ObjectMapper cannot be loaded, the error is rethrown with a message naming the
        // dependency to add.
        try {
            Class<ObjectMapper> objectMapperClass = ObjectMapper.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile('com.fasterxml.jackson.core:jackson-databind:${latest_version}')");
        }

        mapper = new ObjectMapper();
        // With this setting, JSON fields that have no matching property are skipped instead of
        // failing deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public <T> String toFormatJSONString(T object) throws UnsupportedOperationException {
        if (object == null) {
            return null;
        }
        try {
            // This produces indented output, while toUglyJSONString writes the same object
            // compactly.
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> String toUglyJSONString(T object) throws UnsupportedOperationException {
        if (object == null) {
            return null;
        }
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Pair<Object, Object> getString(String jsonString, String codeKey, String dataKey) throws UnsupportedOperationException {
        if (jsonString == null) {
            return null;
        }
        try {
            // The whole string is parsed into a tree, and the two requested fields are returned as
            // JsonNode values rather than strings. For example, {"code":0,"data":{}} with keys
            // "code" and "data" gives an IntNode 0 and an empty ObjectNode. A missing key gives
            // null in its slot.
            JsonNode obj = mapper.readTree(jsonString);
            JsonNode code = obj.get(codeKey);
            JsonNode data = obj.get(dataKey);
            return Pair.create((Object) code, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> T parseToObject(Type type, String jsonString) throws UnsupportedOperationException {
        if (jsonString == null) {
            return null;
        }
        try {
            // The cast is unchecked, so a mismatch between T and the given type shows up only
            // where the caller uses the result.
            return (T) mapper.readValue(jsonString, new TypeReferenceHolder(type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> T parseToObject(TypeToken type, String jsonString) throws UnsupportedOperationException {
        if (jsonString == null) {
            return null;
        }
        try {
            // A raw TypeToken resolves to the TypeToken constructor, which unwraps it through
            // getType.
            return (T) mapper.readValue(jsonString, new TypeReferenceHolder(type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Its generic argument is never used for resolution, because getType is overridden to return
     * the stored type.
     */
    static final class TypeReferenceHolder extends TypeReference<Void> {
        Type type;

        TypeReferenceHolder(Type type) {
            this.type = type;
        }

        TypeReferenceHolder(TypeToken<?> type) {
            this.type = type.getType();
        }

        // Jackson resolves the target type through this method
        @Override
        public Type getType() {
            return type;
        }
    }
}
