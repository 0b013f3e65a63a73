// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the page's dom module; updateStyle and updateAttrs change the node with the ref given.
package com.taobao.weex.dom;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WXDomModule {
    private final String instanceId;
    private final Map<String, WXDomObject> nodes = new HashMap<>();

    public WXDomModule(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public synchronized void addDomObject(WXDomObject dom) {
        if (dom != null && dom.getRef() != null) {
            nodes.put(dom.getRef(), dom);
        }
    }

    /** args: the node's ref, then a map of the values to set. Unknown methods and refs are ignored. */
    public synchronized void callDomMethod(String method, JSONArray args, long startTime) {
        if (args == null || args.size() < 2) {
            return;
        }
        WXDomObject dom = nodes.get(args.getString(0));
        JSONObject values = args.getJSONObject(1);
        if (dom == null || values == null) {
            return;
        }
        if ("updateStyle".equals(method)) {
            dom.getStyles().putAll(values);
        } else if ("updateAttrs".equals(method)) {
            dom.getAttrs().putAll(values);
        }
    }
}
