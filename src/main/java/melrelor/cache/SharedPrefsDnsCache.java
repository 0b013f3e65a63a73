/*
 * Persists resolved Domain records as JSON strings in a SharedPreferences file whose name comes
 * from CoreDNS, keyed by host and by the current carrier/network. put() stamps the network key and
 * the save time in seconds onto the record, then serializes it with CoreDNS's JSON converter;
 * get() and getAll() parse the stored text back with the same converter. Every key is prefixed
 * with NetworkManager's spKey, so NetworkManager.init() must have run for keys to carry a real
 * prefix. A host cached on one network is not found after switching to another.
 */
package melrelor.cache;

import android.content.Context;

import com.qualator.httpdns.cache.IDnsCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.util.HttpDnsLog;
import com.qualator.httpdns.util.KeyUtil;
import com.qualator.httpdns.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melrelor.network.NetworkManager;

/**
 * Sp Dns缓存实现类 <br/>
 *
 */
public class SharedPrefsDnsCache implements IDnsCache {
    /** App上下文 */
    private Context appContext;

    /**
     * Keeps the application context, which outlives any single component; a null argument fails at
     * construction.
     */
    public SharedPrefsDnsCache(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        this.appContext = context.getApplicationContext();
    }

    /**
     * 构造 最终缓存key
     */
    private String buildKey(String host) {
        // Key is spKey + "-" + KeyUtil.toKey(host); e.g. spKey "op-4G" and host key "k" give
        // "op-4G-k", so the same host has a separate entry per carrier/network pair.
        String key = NetworkManager.getInstance(appContext).getSpKey() + "-" + KeyUtil.toKey(host);
        HttpDnsLog.log("filename:" + CoreDNS.getInstance().getHttpDnsSPFileName() + "[SharedPreferencesCache]=>getKey()=>" + key);
        return key;
    }

    @Override
    public void clear() {
        if (appContext == null) {
            return;
        }
        HttpDnsLog.log("filename:" + CoreDNS.getInstance().getHttpDnsSPFileName() + "[SharedPreferencesCache]=>clear()");
        // The call takes only the file name, so it is not limited to entries under the current
        // network prefix.
        SpUtil.clear(appContext, CoreDNS.getInstance().getHttpDnsSPFileName());
    }

    @Override
    public Domain get(String host) {
        if (appContext == null) {
            return null;
        }
        HttpDnsLog.log("filename:" + CoreDNS.getInstance().getHttpDnsSPFileName() + "[SharedPreferencesCache]=>get()=>" + host);

        // parseDomain maps null, empty or unparsable text to null, so a missing entry and a
        // corrupt one both return null.
        String domainStr = SpUtil.getString(appContext, CoreDNS.getInstance().getHttpDnsSPFileName(), buildKey(host));
        Domain domain = parseDomain(domainStr);

        HttpDnsLog.log("filename:[SharedPreferencesCache]=>get()=>parse=>" + String.valueOf(domain));

        return domain;
    }

    @Override
    public boolean containsKey(String host) {
        if (appContext == null) {
            return false;
        }
        // Checks only that the key exists under the current prefix; a stored value that would fail
        // to parse still counts as present.
        return SpUtil.contains(appContext, CoreDNS.getInstance().getHttpDnsSPFileName(), buildKey(host));
    }

    @Override
    public List<Domain> getAll() {
        if (appContext == null) {
            return null;
        }
        HttpDnsLog.log("filename:" + CoreDNS.getInstance().getHttpDnsSPFileName() + "[SharedPreferencesCache]=>getAll()");

        List<Domain> domainList = new ArrayList<>();

        // Walks every value in the file without filtering by key prefix; values that do not parse
        // are skipped.
        Map<String, ?> domainMap = SpUtil.getAll(appContext, CoreDNS.getInstance().getHttpDnsSPFileName());
        for (Object item : domainMap.values()) {
            Domain domain = parseDomain((String) item);
            if (domain == null) {
                continue;
            }

            domainList.add(domain);
        }

        return domainList;
    }

    @Override
    public void put(Domain domain) {
        if (appContext == null) {
            return;
        }

        HttpDnsLog.log("filename:" + CoreDNS.getInstance().getHttpDnsSPFileName() + "[SharedPreferencesCache]=>put()=>" + String.valueOf(domain));

        if (domain != null) {
            // Mutates the caller's object: sp and lastTime (seconds since epoch) are overwritten
            // before serialization.
            domain.sp = NetworkManager.getInstance(appContext).getSpKey();
            domain.lastTime = System.currentTimeMillis() / 1000;
            // The key comes from domain.host, so a later get(host) finds the entry only while
            // spKey is unchanged.
            SpUtil.putString(appContext, CoreDNS.getInstance().getHttpDnsSPFileName(), buildKey(domain.host), serializeDomain(domain));

            HttpDnsLog.log("[SharedPreferencesCache]=>put()=>put domain success => " + String.valueOf(domain));
        }
    }

    @Override
    public void remove(String host) {
        if (appContext == null) {
            return;
        }
        String key = buildKey(host);
        SpUtil.remove(appContext, CoreDNS.getInstance().getHttpDnsSPFileName(), key);
        HttpDnsLog.log("filename:" + CoreDNS.getInstance().getHttpDnsSPFileName() + "[SharedPreferencesCache]=>remove()=>" + key + " => " + host);
    }

    /**
     * 反序列化
     */
    public static Domain parseDomain(String domainStr) {
        // Empty input short-circuits before the converter is reached.
        if (domainStr == null || domainStr.equals("")) {
            return null;
        }

        try {
            return CoreDNS.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Domain.class, domainStr);
        } catch (Exception e) {
            // Converter failures are printed and swallowed, so the method returns null instead of
            // throwing.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 序列化
     */
    public static String serializeDomain(Domain domain) {
        // Mirrors parseDomain: a null domain or a converter failure yields null, which put() then
        // passes on as the stored value.
        if (domain == null) {
            return null;
        }

        try {
            return CoreDNS.getInstance().getAdapteeManager().getJsonConverter().toUglyJSONString(domain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
