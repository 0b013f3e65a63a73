package framework.json;

import melrelor.json2.JsonUtils2;

/**
 * JSON to object, with the converter the config center uses (see {@link JsonUtils2}).
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * @return the parsed object; null for empty input or a parse failure
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtils2.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JsonUtils2.toJson(object);
    }
}
