// Stand-in gateway (the app's API gateway can't be had): the operations' exhibit spaces.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What operators publish for the app's pages: an exhibit, asked for by its code (poseidon/exhibit.space), holds spaces,
 * each a list of entries in the order they were published.
 */
public final class ExhibitStore {
    private final Map<String, Map<String, JSONArray>> exhibits = new LinkedHashMap<>();

    /** Publishes an entry into a space of an exhibit. */
    public synchronized void publish(String exhibitCode, String spaceCode, JSONObject entry) {
        exhibits.computeIfAbsent(exhibitCode, code -> new LinkedHashMap<>())
                .computeIfAbsent(spaceCode, code -> new JSONArray()).add(entry);
    }

    public void registerWith(GatewayServer server) {
        server.register("poseidon", "exhibit.space", "1.0", this::space);
    }

    /** The exhibit's spaces with their entries, and the server's time. */
    private synchronized Object space(ApiCall call) {
        JSONArray spaces = new JSONArray();
        Map<String, JSONArray> exhibit = exhibits.get(call.param().getString("exhibitCode"));
        if (exhibit != null) {
            for (Map.Entry<String, JSONArray> space : exhibit.entrySet()) {
                JSONObject row = new JSONObject();
                row.put("spaceCode", space.getKey());
                row.put("dataList", space.getValue());
                spaces.add(row);
            }
        }
        JSONObject result = new JSONObject();
        result.put("dataList", spaces);
        result.put("currentTime", System.currentTimeMillis());
        return result;
    }
}
