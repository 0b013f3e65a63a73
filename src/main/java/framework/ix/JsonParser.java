package framework.ix;

import melrelor.json2.JsonUtils2;

/**
 * JSON to object for the config stores, with the converter the config center uses (see
 * {@link JsonUtils2}). Empty input or a parse failure gives null.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return JsonUtils2.parseObject(json, clazz);
    }
}
