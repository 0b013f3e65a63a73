// Stand-in gateway (the app's API gateway can't be had): the HTTP DNS server's answers.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host names and the addresses HTTP DNS gives for them. A resolve request carries the host as its
 * body; the answer is {"code":2000,"result":"[{host, ips:[{ip}], ttl}]"}, or code 4005 (not
 * found) for an unknown host.
 */
public final class DnsTable {
    private final Map<String, List<String>> hosts = new LinkedHashMap<>();
    private long ttlSeconds = 300;

    public synchronized void put(String host, List<String> ips) {
        hosts.put(host.toLowerCase(), ips);
    }

    public synchronized void setTtl(long ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    public synchronized String resolve(String host) {
        JSONObject answer = new JSONObject();
        List<String> ips = host == null ? null : hosts.get(host.trim().toLowerCase());
        if (ips == null || ips.isEmpty()) {
            answer.put("code", 4005);
            answer.put("message", "unknown host");
            return answer.toJSONString();
        }
        JSONObject domain = new JSONObject();
        domain.put("host", host.trim());
        JSONArray list = new JSONArray();
        for (String ip : ips) {
            JSONObject item = new JSONObject();
            item.put("ip", ip);
            list.add(item);
        }
        domain.put("ips", list);
        domain.put("ttl", ttlSeconds);
        JSONArray domains = new JSONArray();
        domains.add(domain);
        answer.put("code", 2000);
        answer.put("result", domains.toJSONString());
        return answer.toJSONString();
    }
}
