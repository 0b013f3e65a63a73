// Stand-in gateway (the app's API gateway can't be had): the config center's data.
package standin.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Config values grouped in types, each type with a version that grows whenever one of its values
 * changes. Every gateway answer names the versions (header x-appconfver); the client then asks
 * for the changed types with appconf/getAppConfig/1.0 and gets their values by key.
 */
public final class ConfigStore implements ApiHandler {
    private final Map<Integer, Map<String, Object>> valuesByType = new TreeMap<>();
    private final Map<Integer, Long> versions = new TreeMap<>();

    public synchronized void put(int type, String key, Object value) {
        Map<String, Object> values = valuesByType.get(type);
        if (values == null) {
            values = new LinkedHashMap<>();
            valuesByType.put(type, values);
        }
        values.put(key, value);
        Long version = versions.get(type);
        versions.put(type, version == null ? 1L : version + 1);
    }

    /**
     * The versions header: [{"t":type,"v":version},...].
     */
    public synchronized String versionsHeader() {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, Long> entry : versions.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("t", entry.getKey());
            item.put("v", entry.getValue());
            array.add(item);
        }
        return array.toJSONString();
    }

    /**
     * The values of the asked types (all types when the request names none).
     */
    @Override
    public synchronized Object handle(ApiCall call) throws ApiError {
        Object request = call.paramValue();
        Map<String, Object> result = new LinkedHashMap<>();
        if (request instanceof JSONArray && !((JSONArray) request).isEmpty()) {
            for (Object item : (JSONArray) request) {
                if (!(item instanceof JSONObject) || ((JSONObject) item).getInteger("t") == null) {
                    throw new ApiError(1001, "bad request", "配置请求格式错误");
                }
                Map<String, Object> values = valuesByType.get(((JSONObject) item).getInteger("t"));
                if (values != null) {
                    result.putAll(values);
                }
            }
        } else {
            for (Map<String, Object> values : valuesByType.values()) {
                result.putAll(values);
            }
        }
        return JSON.toJSON(result);
    }
}
