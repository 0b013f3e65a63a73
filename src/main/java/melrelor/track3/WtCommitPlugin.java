/*
 * Records tracking events sent from the JS bridge under the "commit" identifier of the "WT"
 * module. handle reads event_id, arg1, page and args from the params. It rejects a call with no
 * event id, or event 2101 without arg1; otherwise it builds a TraceInfo and hands it to
 * WDUT.commitEvent. The args object is flattened into a string map, and each value is serialized
 * to JSON with fastjson.
 */
package melrelor.track3;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class WtCommitPlugin implements IPlugin {

    @Override
    public List<String> identifiers() {
        List<String> identifierList = new ArrayList<>();
        identifierList.add("commit");
        return identifierList;
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        // Only a committed event counts as success; any other outcome reports FAIL
        boolean isSuccess = false;
        JSONObject result = new JSONObject();
        try {
            if (jsonObject != null) {
                String paramJson = jsonObject.toString();
                Log.i("WT", paramJson);
                // optInt yields 0 for a missing or non-numeric event_id, which the check below
                // rejects.
                int event_id = jsonObject.optInt("event_id");
                String arg1 = jsonObject.optString("arg1");
                String page = jsonObject.optString("page");
                JSONObject args = jsonObject.optJSONObject("args");    // 必须传JSONObject

                // Example: event 2101 with arg1 "" is rejected, and event 2101 with arg1 "buy" is
                // committed. Any other nonzero event is committed even with an empty arg1.
                if (event_id == 0 || (event_id == 2101 && TextUtils.isEmpty(arg1))) {
                    // This value is never delivered, because the failure path sends only the
                    // string "FAIL".
                    result.put("result", 1);
                } else {
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                    builder.setArg1(arg1);
                    builder.setPage(page);
                    builder.setEventId(event_id);
                    builder.setArgs(toArgsMap(args));
                    WDUT.commitEvent(builder);
                    result.put("result", 0);
                    isSuccess = true;
                }

            } else {
                result.put("result", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the bridge gets exactly one onSuccess or onFail
            // call. A throw from the callback itself is only printed.
            try {
                if (isSuccess) {
                    iCallback.onSuccess(result);
                } else {
                    iCallback.onFail("FAIL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A null or non-object args value yields an empty map, so commitEvent always receives a map.
     */
    private static HashMap<String, String> toArgsMap(JSONObject result) throws JSONException {
        HashMap<String, String> args = new HashMap<>();
        if (result != null && result != JSONObject.NULL) {
            return jsonObjectToMap(result);
        } else {
            return args;
        }
    }

    /**
     * Values keep their JSON form. For example, {"a":"x","b":2,"c":[1]} becomes a map where a
     * holds "x" including its quotes, b holds 2 and c holds [1], all stored as strings.
     */
    private static HashMap<String, String> jsonObjectToMap(JSONObject jsonObject) throws JSONException {

        HashMap<String, String> valueMap = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                // A nested object is converted by re-parsing its text with fastjson, so the value
                // handed to toJSONString is built from fastjson types.
                value = JSON.parse(value.toString());
            }
            valueMap.put(key, JSON.toJSONString(value));
        }
        return valueMap;
    }

    /**
     * Recurses into nested arrays and converts nested objects to fastjson types, so that
     * JSON.toJSONString can serialize the resulting list.
     */
    private static List<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {

        List<Object> list = new ArrayList<Object>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = JSON.parse(value.toString());
            }
            list.add(value);
        }
        return list;
    }

    @Override
    public String module() {
        return "WT";
    }
}
