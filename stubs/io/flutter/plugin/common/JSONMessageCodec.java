// Stand-in for the Flutter engine (io.flutter), which can't run here: messages written as JSON text (org.json values).
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class JSONMessageCodec implements MessageCodec<Object> {
    public static final JSONMessageCodec INSTANCE = new JSONMessageCodec();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        Object wrapped = JSONObject.wrap(message);
        String text = wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
        byte[] data = text.getBytes(UTF8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        message.rewind();
        byte[] data = new byte[message.remaining()];
        message.get(data);
        try {
            JSONTokener tokener = new JSONTokener(new String(data, UTF8));
            Object value = tokener.nextValue();
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    static JSONArray array(Object... values) {
        JSONArray array = new JSONArray();
        for (Object v : values) {
            array.put(JSONObject.wrap(v));
        }
        return array;
    }
}
