/*
 * Keeps the list of long-link servers the client connects to. The list comes from a JSON config
 * fetched over HTTP, stored in preferences, with a bundled server.conf asset as fallback.
 * syncServerConfig makes a blocking fetch only when nothing is stored yet, and otherwise starts a
 * throttled background refresh. Both paths end in saveServerConfig, which parses the three server
 * groups, shuffles entries within each weight and writes a normalized JSON string plus a check
 * timestamp. getServerSelector builds serverList from that string when first needed and wraps it
 * in a WeightedServerSelector; onLinkFailure clears the list and forces a refresh. A debug
 * preference flag turns off all fetching and substitutes one host taken from preferences.
 */
package framework.host;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.link.LinkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import framework.link.LinkManager;
import framework.link2.LinkLogger;
import framework.link2.LinkUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务配置管理
 *
 */
public class LinkServerConfig {
    private static final String TEST_SERVER_URL = "https://msconf.api.vendor.example/conf/server/test";

    private static final String DEBUG_SERVER_URL = "http://203.0.113.64:8080/conf/server/test";

    /**
     * Minimum gap of 600000 ms, that is ten minutes, between unforced refreshes in
     * requestServerConfig.
     */
    private static final long CHECK_INTERVAL_MS = 600000;

    public static final int DEFAULT_LINK_TYPE = 2;
    private static final int ENTRY_TYPE = 2;
    private static final int SAFELINK_TYPE = 3;

    /**
     * Created eagerly; serverList and selector are shared by every caller of getInstance.
     */
    private static LinkServerConfig INSTANCE = new LinkServerConfig();

    /**
     * Hosts built by loadServerList from the stored config; null until first use and again after
     * onLinkFailure, which makes getServerSelector reload it.
     */
    private List<HostAddress> serverList;
    /**
     * Cached selector that holds the same list object as serverList, so its in-place sorting also
     * reorders serverList.
     */
    private HostList selector;

    private LinkServerConfig() {
    }

    public static LinkServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Debug mode picks the plain HTTP debug endpoint, otherwise the HTTPS endpoint; both are
     * compile-time constants.
     */
    public String getServerConfigUrl(Context context) {
        String url;
        if (isDebugMode(context)) {
            url = DEBUG_SERVER_URL;
        } else {
            url = TEST_SERVER_URL;
        }
        return url;
    }

    /**
     * 同步获取服务服务器
     *
     * @param context
     */
    public void syncServerConfig(Context context) {
        // In debug mode no config is fetched, since getServerSelector then ignores the stored
        // config.
        if (isDebugMode(context)) {
            return;
        }
        LinkLogger.debug("检查更新长链接服务配置");
        String oldConfig = LinkUtils.getPreferenceEntry(context).getString("link_server_config");
        // A blocking request is made only when no config has been saved yet; with a saved config
        // the refresh runs in the background through requestServerConfig and is subject to its
        // ten-minute throttle.
        if (TextUtils.isEmpty(oldConfig)) {
            LinkLogger.debug("同步获取长链接服务配置");
            try {
                // Each of the three timeouts is 10000 ms, so this call can block the calling
                // thread for several of these limits on a slow network.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();

                Request request = new Request.Builder().url(getServerConfigUrl(context)).build();
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    String result = response.body().string();
                    // A body counts as a config if it merely contains one of the three group
                    // names; the real parsing happens in saveServerConfig. Anything else is logged
                    // and discarded, which leaves the preference empty.
                    if (!TextUtils.isEmpty(result) && (result.contains("entry") || result.contains("safelink") || result.contains("wsLink"))) {
                        LinkLogger.debug("请求长链接服务器配置成功: " + result);
                        saveServerConfig(context, result);
                    } else {
                        LinkLogger.warn("请求长链接服务器配置失败: " + result);
                    }
                }
            } catch (Exception e) {
                // Network and parse errors are swallowed, so the caller carries on and
                // getServerSelector falls back to the bundled asset.
                LinkLogger.debug("同步获取长链接服务配置失败: ", e);
            }
        } else {
            requestServerConfig(context, false);
        }
    }

    /**
     * 获取服务服务器
     *
     * @param context
     * @return
     */
    public HostList getServerSelector(Context context) throws LinkException.NoServerAddressException {
        // Debug mode returns a new selector on each call, holding one host read from preferences
        // with defaults for absent keys. serverList and selector are left untouched.
        if (isDebugMode(context)) {
            String address = LinkUtils.getPreferenceEntry(context).getString("link_key_address", "wss://link.pre.vendor.example/gms_ws?source=android");
            int port = LinkUtils.getPreferenceEntry(context).getInt("link_key_port", 8080);
            HostAddress address1 = new HostAddress();
            address1.host = address;
            address1.port = port;
            address1.connectCount = 3;
            List<HostAddress> debugHosts = new ArrayList<HostAddress>();
            debugHosts.add(address1);

            return new WeightedServerSelector(debugHosts);
        }

        // Rebuilds after first use or after onLinkFailure cleared the list. An empty result, for
        // example when the key type is neither 0 nor 1, causes a reload on every call.
        // NoServerAddressException from loadServerList passes to the caller.
        if (serverList == null || serverList.isEmpty()) {
            loadServerList(context);
            selector = new WeightedServerSelector(serverList);
        }

        if (selector == null) {
            selector = new WeightedServerSelector(serverList);
        }

        return selector;
    }

    /**
     * Reads max_connect from the stored config, else from the bundled asset; returns 0 when
     * neither exists or the key is absent.
     */
    public int getMaxConnect(Context context) {
        int maxConnect = 0;
        String config = LinkUtils.getPreferenceEntry(context).getString("link_server_config");
        if (TextUtils.isEmpty(config)) {
            config = readLocalConfig(context);
        }
        if (!TextUtils.isEmpty(config)) {
            maxConnect = parseMaxConnect(config);
        }
        return maxConnect;
    }

    /**
     * Clearing serverList makes the next getServerSelector rebuild from preferences. The forced
     * refresh is asynchronous, so that rebuild may still see the old stored config.
     */
    public void onLinkFailure(Context context) {
        serverList = null;
        LinkLogger.warn("链接失败，更新服务配置");
        requestServerConfig(context, true);
    }

    /**
     * Prefers the saved config and falls back to server.conf. It throws only when both are empty;
     * a config that parses to no hosts leaves serverList empty instead.
     */
    private void loadServerList(Context context) throws LinkException.NoServerAddressException {
        String config = LinkUtils.getPreferenceEntry(context).getString("link_server_config");
        if (TextUtils.isEmpty(config)) {
            LinkLogger.debug("保存的服务器配置为空，加载本地配置");
            config = readLocalConfig(context);
        }
        if (!TextUtils.isEmpty(config)) {
            List<HostAddress> entries = parseEntries(config);
            List<HostAddress> safelinks = parseSafelinks(config);
            List<HostAddress> wsLinks = parseWsLinks(config);
            serverList = new ArrayList<HostAddress>();
            // Key type 1 uses entries followed by safelinks and key type 0 uses only wsLinks; any
            // other value leaves the list empty.
            if (LinkManager.getInstance(context).getKeyType() == 1) {
                serverList.addAll(entries);
                serverList.addAll(safelinks);
            } else if (LinkManager.getInstance(context).getKeyType() == 0) {
                serverList.addAll(wsLinks);
            }
        } else {
            throw new LinkException.NoServerAddressException();
        }
    }

    /**
     * 解析配置 entry 服务信息
     *
     * @param result
     * @return
     */
    private List<HostAddress> parseEntries(String result) {
        List<HostAddress> addressList = new ArrayList<HostAddress>();
        if (!TextUtils.isEmpty(result)) {
            try {
                // Strips a JSONP-style wrapper by removing the callback prefixes and deleting
                // every closing parenthesis anywhere in the text, not only the one ending the
                // wrapper. Each parse method repeats the same stripping.
                result = result.replaceAll("im_jsonconf_callback\\(", "").replaceAll("ms_jsonconf_callback\\(", "").replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject object = new JSONObject(result);
                // A missing entry array throws here, and the method returns an empty list. A bad
                // element later in the loop keeps the hosts added before it.
                JSONArray entries = object.getJSONArray("entry");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    HostAddress address = new HostAddress();
                    // The host comes from ip and falls back to address, which is the key
                    // buildConfigJson writes. A saved config therefore parses the same way as a
                    // fetched one.
                    address.host = entry.optString("ip");
                    address.port = entry.optInt("port");
                    address.weight = entry.optInt("weight");
                    if (TextUtils.isEmpty(address.host)) {
                        address.host = entry.optString("address");
                    }
                    address.connectCount = 2;
                    address.timeoutMillis = 10000;
                    // Duplicates are dropped by HostAddress equality, and hosts failing isValid
                    // are skipped.
                    if (!addressList.contains(address) && address.isValid()) {
                        addressList.add(address);
                    }
                }
            } catch (Exception e) {
                LinkLogger.error("解析长链接服务 IP 信息失败", e);
            }
        }
        return addressList;
    }

    private List<HostAddress> parseSafelinks(String result) {
        List<HostAddress> addressList = new ArrayList<HostAddress>();
        if (!TextUtils.isEmpty(result)) {
            try {
                result = result.replaceAll("im_jsonconf_callback\\(", "").replaceAll("ms_jsonconf_callback\\(", "").replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject object = new JSONObject(result);
                JSONArray safelinks = object.getJSONArray("safelink");
                for (int i = 0; i < safelinks.length(); i++) {
                    JSONObject entry = safelinks.getJSONObject(i);
                    HostAddress address = new HostAddress();
                    address.host = entry.optString("link");
                    address.port = entry.optInt("port");
                    address.weight = entry.optInt("weight");
                    if (TextUtils.isEmpty(address.host)) {
                        address.host = entry.optString("address");
                    }
                    address.connectCount = 3;
                    // The parsed weight is replaced by a fixed 11 for every safelink. Unlike
                    // entries, safelinks are not checked for duplicates.
                    address.weight = 11;
                    address.timeoutMillis = 20000;
                    if (address.isValid()) {
                        addressList.add(address);
                    }
                }
            } catch (Exception e) {
                LinkLogger.error("解析长链接服务保底域名信息失败", e);
            }
        }
        return addressList;
    }

    private List<HostAddress> parseWsLinks(String result) {
        List<HostAddress> addressList = new ArrayList<HostAddress>();
        if (!TextUtils.isEmpty(result)) {
            try {
                result = result.replaceAll("im_jsonconf_callback\\(", "").replaceAll("ms_jsonconf_callback\\(", "").replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject object = new JSONObject(result);
                JSONArray safelinks = object.getJSONArray("wsLink");
                for (int i = 0; i < safelinks.length(); i++) {
                    JSONObject entry = safelinks.getJSONObject(i);
                    HostAddress address = new HostAddress();
                    // wsLink hosts keep their parsed weight and get a 10000 ms timeout, against
                    // 20000 ms for safelinks.
                    address.host = entry.optString("link");
                    address.port = entry.optInt("port");
                    address.weight = entry.optInt("weight");
                    if (TextUtils.isEmpty(address.host)) {
                        address.host = entry.optString("address");
                    }
                    address.connectCount = 3;
                    address.timeoutMillis = 10000;
                    if (address.isValid()) {
                        addressList.add(address);
                    }
                }
            } catch (Exception e) {
                LinkLogger.error("解析长链接服务WebSocket信息失败", e);
            }
        }
        return addressList;
    }

    private int parseMaxConnect(String result) {
        int maxConnect = 0;
        if (!TextUtils.isEmpty(result)) {
            try {
                result = result.replaceAll("im_jsonconf_callback\\(", "").replaceAll("ms_jsonconf_callback\\(", "").replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject object = new JSONObject(result);
                // optInt yields 0 when max_connect is absent or not numeric.
                maxConnect = object.optInt("max_connect");
            } catch (Exception e) {
                LinkLogger.error("解析长链接最大连接错误", e);
            }
        }
        return maxConnect;
    }


    private void requestServerConfig(Context context, boolean force) {
        if (isDebugMode(context)) {
            return;
        }
        // Unforced calls skip the request when the last save was under ten minutes ago. For
        // example, a save four minutes earlier gives 240000 < 600000 and returns. Math.abs also
        // measures a stored time in the future by its distance.
        if (!force) {
            long lastCheckTime = LinkUtils.getPreferenceEntry(context).getLong("link_last_check_server_time");
            long checkDiffTime = Math.abs(System.currentTimeMillis() - lastCheckTime);
            if (checkDiffTime < CHECK_INTERVAL_MS) {
                return;
            }
        }

        LinkLogger.debug("请求长链接服务器配置");

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(getServerConfigUrl(context)).get().build();

        Call call = client.newCall(request);
        // The callback runs on an OkHttp background thread, so saveServerConfig writes preferences
        // off the caller's thread. Failures are only logged and leave the timestamp unchanged, so
        // the next unforced call retries.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LinkLogger.error("请求长链接服务器配置失败: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result) && (result.contains("entry") || result.contains("safelink") || result.contains("wsLink"))) {
                        LinkLogger.debug("请求长链接服务器配置成功: " + result);
                        saveServerConfig(context, result);
                    } else {
                        LinkLogger.warn("请求长链接服务器配置失败: " + result);
                    }
                }
            }
        });
    }

    private void saveServerConfig(Context context, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        // Each group is parsed on its own, so a missing group becomes an empty array in the saved
        // JSON rather than failing the whole save.
        List<HostAddress> entries = parseEntries(result);
        List<HostAddress> safelinks = parseSafelinks(result);
        List<HostAddress> wsLinks = parseWsLinks(result);
        int maxConnect = parseMaxConnect(result);
        // Only entries are shuffled; safelinks and wsLinks keep the order the server sent.
        List<HostAddress> shuffleEntries = weightedShuffle(entries);

        String configString = buildConfigJson(shuffleEntries, safelinks, wsLinks, maxConnect);
        LinkUtils.getPreferenceEntry(context).putString("link_server_config", configString.toString());
        // This timestamp drives the ten-minute throttle in requestServerConfig and is written only
        // when a config is saved.
        LinkUtils.getPreferenceEntry(context).putLong("link_last_check_server_time", System.currentTimeMillis());

        LinkLogger.debug("随机排序服务器配置成功: " + configString);
    }


    /**
     * Groups hosts by weight, shuffles the order within each group and joins the groups in
     * ascending weight. For hosts a, b and c with weights 5, 1 and 5, the result is b followed by
     * a and c in random order.
     */
    private List<HostAddress> weightedShuffle(List<HostAddress> list) {
        // 权重比例
        Set<Integer> weightSet = new HashSet<Integer>();
        for (int i = 0; i < list.size(); i++) {
            weightSet.add(list.get(i).weight);
        }
        // 权重从小到大排序
        Integer[] weightArray = new Integer[weightSet.size()];
        weightSet.toArray(weightArray);
        Arrays.sort(weightArray);

        // 按权重保存
        Map<Integer, ArrayList<HostAddress>> hostAddressMap = new HashMap<Integer, ArrayList<HostAddress>>();
        for (int i = 0; i < weightArray.length; i++) {
            int weight = weightArray[i];
            hostAddressMap.put(weight, new ArrayList<HostAddress>());
        }
        for (int i = 0; i < list.size(); i++) {
            HostAddress host = list.get(i);
            ArrayList<HostAddress> list2 = hostAddressMap.get(host.weight);
            int randomContains = 0;
            if (!list2.isEmpty()) {
                Random random = new Random();
                // nextInt(size + 1) picks an index from 0 to size inclusive, and size means
                // append, so each new host lands in a uniformly random slot of its bucket.
                randomContains = Math.abs(random.nextInt(list2.size() + 1));
            }
            if (randomContains > list2.size()) {
                randomContains = list2.size();
            }
            list2.add(randomContains, host);
        }


        List<HostAddress> list1 = new ArrayList<HostAddress>();
        for (int weight : weightArray) {
            list1.addAll(hostAddressMap.get(weight));
        }
        return list1;
    }

    /**
     * Reads the whole asset in 2048-byte chunks and decodes it with the platform default charset.
     * Returns an empty string when the asset cannot be opened or read.
     */
    private String readLocalConfig(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        String result = "";
        try {
            inputStream = context.getAssets().open("server.conf");

            if (inputStream != null) {

                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];

                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                result = new String(bos.toByteArray());
            }

        } catch (Exception e) {
            // a missing or unreadable asset yields an empty config
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LinkLogger.error("inputstream close exception", e);
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    LinkLogger.error("bos close exception", e);
                }
            }
        }

        return result;
    }

    /**
     * Defaults to false. When true, fetching is skipped and getServerSelector uses the
     * link_key_address and link_key_port preferences.
     */
    private boolean isDebugMode(Context context) {
        return LinkUtils.getPreferenceEntry(context).getBoolean("link_key_debug", false);
    }


    /**
     * Writes every host under the address key, which the parse methods read as their fallback. The
     * timeout parameter carries the max_connect value. Returns null if building the JSON throws.
     */
    private String buildConfigJson(
            List<HostAddress> entryList,
            List<HostAddress> safelinkList,
            List<HostAddress> wsLinkList,
            int timeout) {
        try {
            // 构建基础结构
            JSONObject config = new JSONObject();

            // 处理 entry 列表
            JSONArray entryArray = new JSONArray();
            for (HostAddress host : entryList) {
                JSONObject entry = new JSONObject();
                entry.put("address", host.host);
                entry.put("port", host.port);
                entry.put("weight", host.weight);
                entryArray.put(entry);
            }
            config.put("entry", entryArray);

            // 处理 safelink 列表
            JSONArray safelinkArray = new JSONArray();
            for (HostAddress host : safelinkList) {
                JSONObject safelink = new JSONObject();
                safelink.put("address", host.host);
                safelink.put("port", host.port);
                safelink.put("weight", host.weight);
                safelinkArray.put(safelink);
            }
            config.put("safelink", safelinkArray);

            // 处理 wsLink 列表
            JSONArray wsLinkArray = new JSONArray();
            for (HostAddress host : wsLinkList) {
                JSONObject wsLink = new JSONObject();
                wsLink.put("address", host.host);
                wsLink.put("port", host.port);
                wsLink.put("weight", host.weight);
                wsLinkArray.put(wsLink);
            }
            config.put("wsLink", wsLinkArray);

            config.put("max_connect", timeout);

            return config.toString();

        } catch (Exception e) {
            LinkLogger.error("changeServerInfoListToJsonString error", e);
            return null;
        }
    }

    public void reset(Context context) {
    }
}
