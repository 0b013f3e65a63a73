/*
 * Keeps the long-link server configuration. It fetches a JSON document over HTTP, which may be
 * wrapped in a callback, parses its entry, safelink and wsLink address arrays plus max_connect,
 * and saves a rebuilt copy in preferences under link_server_config along with the save time. When
 * nothing is saved, the bundled asset server.conf is used instead. getServerStrategy turns the
 * stored config into a cached address list wrapped in a WeightedServerStrategy. onConnectFailed
 * drops that cache and forces a background refetch, so a later call reloads. In debug mode no
 * network update runs and a single address read from preferences is used.
 */
package melrelor.link2;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.link.LinkManager;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;

/**
 * 管理与应用服务器交互获取长链接服务配置信息
 */
@SuppressWarnings("unchecked")
public class LinkServerConfig {

    /**
     * Eager singleton, so serverList and strategy below are shared by every caller of getInstance.
     */
    private static LinkServerConfig INSTANCE = new LinkServerConfig();

    private static final String ONLINE_CONFIG_URL = "https://msconf.api.vendor.example/conf/server/test";

    private static final String DEBUG_CONFIG_URL = "http://10.1.125.64:8080/conf/server/test";

    /**
     * 10 * 60 * 1000 = 600000 ms; only non-forced requests in requestServerConfig check it.
     */
    private static final long CHECK_INTERVAL_MS = 10 * 60 * 1000; // 长连接服务地址检测升级间隔 10 分钟

    /**
     * Public because WeightedServerStrategy.addServer assigns it to connectCount when it promotes
     * a server.
     */
    public static final int TYPE_ENTRY = 2;
    private static final int TYPE_PRIMARY = 2;
    private static final int TYPE_SECONDARY = 3;

    /**
     * Merged address list built by loadServerConfig; null or empty means the next
     * getServerStrategy call reloads it from stored config.
     */
    private List<ServerAddress> serverList;
    /**
     * Wraps serverList and is rebuilt every time that list is reloaded, so both always refer to
     * the same list.
     */
    private ServerList strategy;

    private LinkServerConfig() {
    }

    public static LinkServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The choice depends only on the link_key_debug preference read by isDebugMode.
     */
    public String getConfigUrl(Context context) {
        return isDebugMode(context) ? DEBUG_CONFIG_URL : ONLINE_CONFIG_URL;
    }

    public void init(Context context) {
    }

    /**
     * 更新服务器配置信息：本地无配置时同步获取，否则异步更新
     */
    public void updateServerConfig(Context context) {
        if (isDebugMode(context)) return;

        LinkLog.debug("检查更新长链接服务配置");

        // With a saved config present, only the throttled background refresh runs, so callers get
        // the old config right away.
        String config = LinkUtils.getPrefs(context).getString("link_server_config");
        if (TextUtils.isEmpty(config)) { // 本地无配置，从服务器同步获取
            LinkLog.debug("同步获取长链接服务配置");
            try {
                // Each phase allows 10 s, and execute() below blocks the calling thread until a
                // response arrives or a timeout fires.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                Request request = new Request.Builder().url(getConfigUrl(context)).build();
                Response response = client.newCall(request).execute();
                if (null != response.body()) {
                    String responseMsg = response.body().string();
                    // The check is a plain substring test: any non-empty body containing one of
                    // the three words is saved. Anything else is only logged, so the next call
                    // tries the synchronous fetch again.
                    if (!TextUtils.isEmpty(responseMsg) && (responseMsg.contains("entry")
                            || responseMsg.contains("safelink")
                            || responseMsg.contains("wsLink"))) {
                        LinkLog.debug("请求长链接服务器配置成功: " + responseMsg);
                        saveServerConfig(context, responseMsg);
                    } else {
                        LinkLog.warn("请求长链接服务器配置失败: " + responseMsg);
                    }
                }
            } catch (Exception e) {
                // All failures, timeouts included, are only logged; the caller gets no signal and
                // later reads fall back to the asset file.
                LinkLog.debug("同步获取长链接服务配置失败: ", e);
            }
        } else { // 异步更新配置
            requestServerConfig(context, false);
        }
    }


    /**
     * 获取可用服务器地址
     *
     * @throws LinkException.NoServerAddressException
     */
    public ServerList getServerStrategy(Context context) throws LinkException.NoServerAddressException {
        // The debug branch builds a new one-address strategy on every call and does not cache it;
        // the defaults apply when the preference keys are absent.
        if (isDebugMode(context)) {
            // debug 配置
            String host = LinkUtils.getPrefs(context).getString("link_key_address", "wss://link.pre.vendor.example/gms_ws?source=android");
            int port = LinkUtils.getPrefs(context).getInt("link_key_port", 8080);
            ServerAddress server = new ServerAddress();
            server.host = host;
            server.port = port;
            server.connectCount = TYPE_SECONDARY;
            List<ServerAddress> serverList = new ArrayList<>();
            serverList.add(server);
            return new WeightedServerStrategy(serverList);
        } else {
            // If loading yields an empty list, for example when the link key type is neither 0 nor
            // 1, the config is reloaded and the strategy rebuilt on every call.
            if (null == serverList || serverList.isEmpty()) {
                loadServerConfig(context);
                strategy = new WeightedServerStrategy(serverList);
            }
            // Covers a list that is already filled while no strategy has been built yet.
            if (null == strategy) {
                strategy = new WeightedServerStrategy(serverList);
            }
            return strategy;
        }
    }

    /**
     * Returns 0 when there is no saved or asset config, when parsing fails, or when max_connect is
     * absent, because optInt defaults to 0.
     */
    public int getMaxConnect(Context context) {
        String config = LinkUtils.getPrefs(context).getString("link_server_config");
        if (TextUtils.isEmpty(config)) {
            config = readLocalConfig(context);
        }

        if (!TextUtils.isEmpty(config)) return parseMaxConnect(config);

        return 0;
    }

    /**
     * 长链接连接失败回调
     */
    public void onConnectFailed(Context context) {
        // 连接失败，立即重新请求服务配置
        serverList = null;
        // A forced request skips the 10-minute throttle, but it finishes asynchronously. A
        // getServerStrategy call made before the save lands reloads the previously saved config.
        LinkLog.warn("链接失败，更新服务配置");
        requestServerConfig(context, true);
    }

    /**
     * 加载可用的服务器地址
     *
     * @throws LinkException.NoServerAddressException
     */
    private void loadServerConfig(Context context) throws LinkException.NoServerAddressException {
        // Throws only when both the saved and the asset config are empty. Malformed JSON instead
        // yields empty lists from the parse methods.
        String config = LinkUtils.getPrefs(context).getString("link_server_config");
        if (TextUtils.isEmpty(config)) {
            LinkLog.debug("保存的服务器配置为空，加载本地配置");
            config = readLocalConfig(context);
        }
        if (TextUtils.isEmpty(config)) {
            throw new LinkException.NoServerAddressException();
        }

        // 获取主域名
        List<ServerAddress> entryList = parseEntryList(config);
        // 获取保底域名
        List<ServerAddress> safelinkList = parseSafelinkList(config);
        // 获取长轮寻 WebSocket
        List<ServerAddress> wsLinkList = parseWsLinkList(config);

        serverList = new ArrayList<>();

        // Key type 1 gives entry addresses followed by safelink ones, type 0 gives wsLink only,
        // and any other value leaves the list empty.
        if (LinkManager.getInstance(context).getLinkKeyType() == 1) {
            serverList.addAll(entryList);
            serverList.addAll(safelinkList);
        } else if (LinkManager.getInstance(context).getLinkKeyType() == 0) {
            serverList.addAll(wsLinkList);
        }
    }

    /**
     * 解析长链接服务主域名(entry)地址
     */
    private List<ServerAddress> parseEntryList(String content) {
        List<ServerAddress> list = new ArrayList<>();

        if (!TextUtils.isEmpty(content)) {
            try {
                // Strips callback wrappers before JSON parsing. The longer names are replaced
                // before the bare "callback(", and every ')' in the text is removed, not only the
                // closing one.
                content = content.replaceAll("im_jsonconf_callback\\(", "")
                        .replaceAll("ms_jsonconf_callback\\(", "")
                        .replaceAll("callback\\(", "")
                        .replaceAll("\\)", "");

                JSONObject jsonObject = new JSONObject(content);

                // entry
                JSONArray entryArray = jsonObject.getJSONArray("entry");

                for (int i = 0; i < entryArray.length(); i++) {
                    JSONObject entry = entryArray.getJSONObject(i);
                    ServerAddress server = new ServerAddress();
                    // The host comes from "ip", with "address" as fallback. buildConfigJson writes
                    // "address", so a saved config parses back through this same code.
                    server.host = entry.optString("ip");
                    server.port = entry.optInt("port");
                    server.weight = entry.optInt("weight");
                    if (TextUtils.isEmpty(server.host)) {
                        server.host = entry.optString("address");
                    }

                    // Entry addresses get type 2 and a 10 s timeout. Neither is stored by
                    // buildConfigJson; both are restored here on each parse.
                    server.connectCount = TYPE_ENTRY;
                    server.connectTimeout = 10000;

                    // Only entry addresses are de-duplicated, using ServerAddress equality;
                    // safelink and wsLink keep repeats.
                    if (!list.contains(server) && server.isValid()) {
                        list.add(server);
                    }
                }
            } catch (Exception e) {
                // A missing "entry" array throws from getJSONArray and yields an empty list. A
                // failure partway through keeps the addresses added before it.
                LinkLog.error("解析长链接服务 IP 信息失败", e);
            }
        }

        return list;
    }

    /**
     * 解析长链接服务保底域名(safelink)地址, 如果没有可以为空.
     */
    private List<ServerAddress> parseSafelinkList(String content) {
        List<ServerAddress> list = new ArrayList<>();

        if (!TextUtils.isEmpty(content)) {
            try {
                content = content.replaceAll("im_jsonconf_callback\\(", "")
                        .replaceAll("ms_jsonconf_callback\\(", "")
                        .replaceAll("callback\\(", "")
                        .replaceAll("\\)", "");

                JSONObject jsonObject = new JSONObject(content);

                // safelink
                JSONArray safelinkArray = jsonObject.getJSONArray("safelink");

                for (int i = 0; i < safelinkArray.length(); i++) {
                    JSONObject safelink = safelinkArray.getJSONObject(i);
                    ServerAddress server = new ServerAddress();
                    server.host = safelink.optString("link");
                    server.port = safelink.optInt("port");
                    server.weight = safelink.optInt("weight");
                    if (TextUtils.isEmpty(server.host)) {
                        server.host = safelink.optString("address");
                    }

                    server.connectCount = TYPE_SECONDARY;
                    // The parsed weight is always overwritten, so safelinks sort after entries
                    // whose weight is below 11 once WeightedServerStrategy orders them.
                    server.weight = 11; // 保底域名权重设高
                    // Safelinks allow 20 s to connect, against 10 s for entry and wsLink
                    // addresses.
                    server.connectTimeout = 20000;

                    if (server.isValid()) {
                        list.add(server);
                    }
                }
            } catch (Exception e) {
                LinkLog.error("解析长链接服务保底域名信息失败", e);
            }
        }

        return list;
    }

    /**
     * 解析长链接服务WebSocket(wsLink)地址, 如果没有可以为空.
     */
    private List<ServerAddress> parseWsLinkList(String content) {

        List<ServerAddress> list = new ArrayList<>();

        if (!TextUtils.isEmpty(content)) {
            try {
                content = content.replaceAll("im_jsonconf_callback\\(", "")
                        .replaceAll("ms_jsonconf_callback\\(", "")
                        .replaceAll("callback\\(", "")
                        .replaceAll("\\)", "");

                JSONObject jsonObject = new JSONObject(content);

                // wsLink
                JSONArray safelinkArray = jsonObject.getJSONArray("wsLink");

                for (int i = 0; i < safelinkArray.length(); i++) {
                    JSONObject safelink = safelinkArray.getJSONObject(i);
                    ServerAddress server = new ServerAddress();
                    // Like safelink, a wsLink item takes its host from "link", falling back to the
                    // "address" key that buildConfigJson writes.
                    server.host = safelink.optString("link");
                    server.port = safelink.optInt("port");
                    server.weight = safelink.optInt("weight");
                    if (TextUtils.isEmpty(server.host)) {
                        server.host = safelink.optString("address");
                    }

                    server.connectCount = TYPE_SECONDARY;
                    server.connectTimeout = 10000;

                    if (server.isValid()) {
                        list.add(server);
                    }
                }
            } catch (Exception e) {
                LinkLog.error("解析长链接服务WebSocket信息失败", e);
            }
        }

        return list;
    }

    private int parseMaxConnect(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                content = content.replaceAll("im_jsonconf_callback\\(", "")
                        .replaceAll("ms_jsonconf_callback\\(", "")
                        .replaceAll("callback\\(", "")
                        .replaceAll("\\)", "");

                JSONObject jsonObject = new JSONObject(content);
                // optInt returns 0 when the key is absent or not numeric.
                return jsonObject.optInt("max_connect");
            } catch (Exception e) {
                LinkLog.error("解析长链接最大连接错误", e);
            }
        }

        return 0;
    }


    /**
     * 发送请求获取长链接服务器配置信息
     *
     * @param isForceRequest 为 false 时距上次检查不足间隔则不请求
     */
    private void requestServerConfig(final Context context, boolean isForceRequest) {
        if (isDebugMode(context)) return;

        if (!isForceRequest) {
            long lastCheckTime = LinkUtils.getPrefs(context).getLong("link_last_check_server_time");
            long now = System.currentTimeMillis();
            // Example: a last save 5 minutes ago gives 300000 < 600000, so the request is skipped.
            // Math.abs also skips it when the clock was set back by less than 10 minutes.
            if (Math.abs(now - lastCheckTime) < CHECK_INTERVAL_MS) {
                return;
            }
        }

        LinkLog.debug("请求长链接服务器配置");

        // The default client has its own timeouts. enqueue runs the callback on an OkHttp
        // background thread, so saveServerConfig runs there.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(getConfigUrl(context))
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LinkLog.error("请求长链接服务器配置失败: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The check timestamp changes only inside saveServerConfig, so a failed or
                // rejected response leaves the throttle open for the next call.
                if (null != response && null != response.body()) {
                    String responseMsg = response.body().string();

                    if (!TextUtils.isEmpty(responseMsg) && (responseMsg.contains("entry")
                            || responseMsg.contains("safelink")
                            || responseMsg.contains("wsLink"))) {
                        LinkLog.debug("请求长链接服务器配置成功: " + responseMsg);
                        saveServerConfig(context, responseMsg);
                    } else {
                        LinkLog.warn("请求长链接服务器配置失败: " + responseMsg);
                    }
                }
            }
        });
    }

    /**
     * 保存长链接服务器配置到本地
     */
    private void saveServerConfig(Context context, String content) {
        if (TextUtils.isEmpty(content)) return;

        // 解析长链接服务地址
        List<ServerAddress> entryList = parseEntryList(content);
        List<ServerAddress> safelinkList = parseSafelinkList(content);
        List<ServerAddress> wsLinkList = parseWsLinkList(content);

        // 解析长轮寻最大连接数
        int maxConnect = parseMaxConnect(content);

        // Only entry addresses are shuffled; safelink and wsLink keep their parsed order.
        String newConfig = buildConfigJson(shuffleByWeight(entryList), safelinkList, wsLinkList, maxConnect);

        LinkUtils.getPrefs(context).putString("link_server_config", newConfig.toString());
        // This timestamp drives the 10-minute throttle in requestServerConfig.
        LinkUtils.getPrefs(context).putLong("link_last_check_server_time", System.currentTimeMillis());
        LinkLog.debug("随机排序服务器配置成功: " + newConfig.toString());
    }

    /**
     * 根据权重随机排序
     */
    private List<ServerAddress> shuffleByWeight(List<ServerAddress> serverList) {
        // 权重集合
        Set<Integer> weights = new HashSet<>();
        for (int i = 0; i < serverList.size(); i++) {
            weights.add(serverList.get(i).weight);
        }

        // 权重排序
        Integer[] weightArray = new Integer[weights.size()];
        weights.toArray(weightArray);
        // Distinct weights in ascending order; they fix the order of the groups in the result.
        Arrays.sort(weightArray);

        // 每个权重维护一个列表
        Map<Integer, List<ServerAddress>> weightMap = new HashMap<>();
        for (int i = 0; i < weightArray.length; i++) {
            weightMap.put(weightArray[i], new ArrayList<ServerAddress>());
        }

        for (int i = 0; i < serverList.size(); i++) {
            ServerAddress server = serverList.get(i);
            List<ServerAddress> sameWeightList = weightMap.get(server.weight);

            int position = 0;
            if (!sameWeightList.isEmpty()) { // 已有元素的则需要随机插入到某个位置
                // nextInt(size + 1) gives 0..size, so each server lands in a random slot of its
                // group. Example: three same-weight servers inserted one after another end up in a
                // random order.
                position = Math.abs(new Random().nextInt(sameWeightList.size() + 1)); //[0, size] 之间的随机数
            }

            if (position > sameWeightList.size()) {
                position = sameWeightList.size();
            }

            sameWeightList.add(position, server);
        }

        // Groups are joined in ascending weight order. Example: A(5), B(1), C(5) gives B first,
        // then A and C in random order.
        List<ServerAddress> addrList = new ArrayList<>();
        for (int i = 0; i < weightArray.length; i++) {
            List<ServerAddress> sameWeightList = weightMap.get(weightArray[i]);
            addrList.addAll(sameWeightList);
        }

        return addrList;
    }

    /**
     * 读取本地文件
     */
    private String readLocalConfig(Context context) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("server.conf");
            if (is != null) {
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int readBytes;
                while ((readBytes = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, readBytes);
                }
                // Decoded with the platform default charset.
                return new String(bos.toByteArray());
            }
        } catch (Exception ex) {
            // 读取失败时返回空字符串
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ex) {
                LinkLog.error("inputstream close exception", ex);
            }
            try {
                if (bos != null) bos.close();
            } catch (Exception ex) {
                LinkLog.error("bos close exception", ex);
            }
        }
        // Reached on any exception or a null stream; callers treat "" as having no config.
        return "";
    }

    private boolean isDebugMode(Context context) {
        return LinkUtils.getPrefs(context).getBoolean("link_key_debug", false);
    }

    /**
     * Each list is written with host under "address", plus port and weight. connectCount and
     * timeouts are left out, and the parse methods set them again from the list type.
     */
    private String buildConfigJson(List<ServerAddress> entryList,
                                 List<ServerAddress> safelinkList,
                                 List<ServerAddress> wsLinkList,
                                 int maxConnect) {
        try {
            JSONObject configJo = new JSONObject();
            JSONArray entryArray = new JSONArray();
            JSONArray safelinkArray = new JSONArray();
            JSONArray wsLinkArray = new JSONArray();

            for (ServerAddress s : entryList) {
                JSONObject ent = new JSONObject();
                ent.put("address", s.host);
                ent.put("port", s.port);
                ent.put("weight", s.weight);
                entryArray.put(ent);
            }
            configJo.put("entry", entryArray);

            for (ServerAddress s : safelinkList) {
                JSONObject sal = new JSONObject();
                sal.put("address", s.host);
                sal.put("port", s.port);
                sal.put("weight", s.weight);
                safelinkArray.put(sal);
            }
            configJo.put("safelink", safelinkArray);

            for (ServerAddress s : wsLinkList) {
                JSONObject wl = new JSONObject();
                wl.put("address", s.host);
                wl.put("port", s.port);
                wl.put("weight", s.weight);
                wsLinkArray.put(wl);
            }
            configJo.put("wsLink", wsLinkArray);

            configJo.put("max_connect", maxConnect);
            return configJo.toString();
        } catch (Exception e) {
            LinkLog.error("changeServerInfoListToJsonString error", e);
        }
        // Returns null when building the JSON fails.
        return null;
    }
}
