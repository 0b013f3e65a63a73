/*
 * Keeps the list of servers the long connection may try. The config JSON is fetched from an HTTP
 * endpoint, stored in preferences, and read from a bundled asset when nothing is stored.
 * checkOrUpdateServerConfig fetches synchronously when no config is stored and otherwise starts a
 * throttled async refresh. saveServerConfig parses each response, shuffles the IP entries within
 * weight groups and writes a normalized JSON back. getAddressSort builds the in-memory addressList
 * (IP entries, then safelink entries) from that JSON and wraps it in a SimpleAddressSort, and
 * connectFail empties the list so the next getAddressSort rebuilds it.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.utils.ConnectUtils;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConnectionServerManager {

    /**
     * One candidate endpoint with its attempt budget and timeout; equals and hashCode use only
     * address and port, so weight, counts and timeout never affect duplicate checks.
     */
    public static final class ServerInfo {

        public String serverAddress;
        public int serverPort;
        /**
         * Parsers overwrite this with the config's "weight" for IP entries and with
         * SAVELINK_WEIGHT for safelink entries.
         */
        public int weight = MAX_WEIGHT;
        /**
         * Number of connect attempts a ConnectionTask makes on this server before reporting
         * failure.
         */
        public int connectCount = singelIpReconnectCount;
        /**
         * Connect timeout in milliseconds handed to ConnConfiguration; safelink entries get 20000
         * instead.
         */
        public int timeout = 10000;
        public static final int MAX_WEIGHT = 10;
        /**
         * One above MAX_WEIGHT and given to every safelink entry.
         */
        public static final int SAVELINK_WEIGHT = 11;

        /**
         * Parsers drop entries that fail this, including those with a missing port, because optInt
         * yields 0 for it.
         */
        public boolean isAvailable() {
            return !TextUtils.isEmpty(serverAddress) && serverPort > 0;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("address:");
            stringBuilder.append(serverAddress);
            stringBuilder.append(", ");
            stringBuilder.append("serverPort:");
            stringBuilder.append(serverPort);
            stringBuilder.append(", ");
            stringBuilder.append("weight:");
            stringBuilder.append(weight);
            stringBuilder.append(", ");
            stringBuilder.append("connectCount:");
            stringBuilder.append(connectCount);
            return stringBuilder.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServerInfo)) {
                return false;
            }
            ServerInfo value = (ServerInfo) o;
            return serverAddress.equals(value.serverAddress) && serverPort == value.serverPort;
        }

        @Override
        public int hashCode() {
            // An empty address hashes to 0; equal objects share address and port, so they still
            // hash alike.
            if (TextUtils.isEmpty(serverAddress)) {
                return 0;
            }
            return serverAddress.hashCode() + serverPort;
        }

    }

    private static final String SERVER_CONFIG_URL = "https://thor.config.example/imconfig/config.getServerConfig/1.0";
    private static final String SERVER_CONFIG_URL_SANDBOX = "https://thor.pre.config.example/imconfig/config.getServerConfig/1.0";
    private static final String SERVER_CONFIG_URL_TEST = "https://thor.daily.config.example/imconfig/config.getServerConfig/1.0";
    private static final String SERVER_CONFIG = "connect_server_config";
    /**
     * Preference key for the config's "update_time", which updateServerConfig reads back as the
     * refresh interval in milliseconds.
     */
    private static final String SERVER_CONFIG_UPDATETIME = "connect_server_config_update_time";
    /**
     * Fallback refresh interval, used when no positive update_time has been stored.
     */
    private static final long MIN_INTERVAL_CHECK = 1000 * 60 * 60; // 1小时
    /**
     * Wall-clock time of the last successful save, checked by the throttle in updateServerConfig.
     */
    private static final String KEY_LAST_CHECK_TIME = "last_check_server_time";
    /**
     * Attempts per IP entry; safelink entries get the next constant's count.
     */
    private static final int singelIpReconnectCount = 2;
    private static final int singelLinkReconnectCount = 3;

    /**
     * Eagerly created singleton, so every caller shares one addressList and one mIAddressSort.
     */
    private static ConnectionServerManager mConnectionServerManager = new ConnectionServerManager();

    public static ConnectionServerManager getInstance() {
        return mConnectionServerManager;
    }

    private final Logger logger = ConnectUtils.getDefaultLogger();
    private List<ServerInfo> addressList = new ArrayList<>();
    private IAddressSort mIAddressSort;

    private ConnectionServerManager() {

    }

    /**
     * Returns the production URL unless the debug preference is set. In debug mode the stored
     * "key_address" picks the sandbox URL when it equals its default value and the test URL
     * otherwise.
     */
    public String getServerUrl(Context context) {
        String serverUrl = SERVER_CONFIG_URL;
        if (isDebug(context)) {
            String ip = ConnectUtils.getPreferenceEntry(context).getString("key_address", "10.32.200.169");
            if("10.32.200.169".equals(ip)) serverUrl = SERVER_CONFIG_URL_SANDBOX;
            else serverUrl = SERVER_CONFIG_URL_TEST;
        }
        return serverUrl;
    }

    /**
     * After this the next checkOrUpdateServerConfig sees an empty config and fetches
     * synchronously, and the zeroed check time lets the next throttle check pass.
     */
    public void clearLocalCache(Context context) {
        addressList.clear();
        mIAddressSort = null;
        ConnectUtils.getPreferenceEntry(context).putString(SERVER_CONFIG, "");
        ConnectUtils.getPreferenceEntry(context).putLong(KEY_LAST_CHECK_TIME, 0);
        ConnectUtils.getPreferenceEntry(context).putLong(SERVER_CONFIG_UPDATETIME, 0);
    }

    /**
     * With no stored config this blocks the calling thread on the request, which Android rejects
     * on the main thread. A failure is only logged and leaves the config empty, so the next call
     * tries the blocking fetch again. With a stored config it only starts the throttled async
     * refresh.
     */
    public void checkOrUpdateServerConfig(final Context context) {
        String configStr = ConnectUtils.getPreferenceEntry(context).getString(SERVER_CONFIG);
        if(TextUtils.isEmpty(configStr)) {
            logger.i("will request server conf sync");
            try {
                Request request = new Request.Builder().url(getServerUrl(context)).build();
                OkHttpClient client = new OkHttpClient();
                okhttp3.Response response = client.newCall(request).execute();
                if(response != null && response.body() != null) {
                    String result = response.body().string();
                    if(!TextUtils.isEmpty(result)) {
                        // The response is an envelope whose "result" string holds the config
                        // itself.
                        result = getThorResult(result);
                        if(!TextUtils.isEmpty(result)) {
                            logger.i("request server conf [result] sync success : " + result);
                            saveServerConfig(context, result);
                        }
                    }
                }
            } catch (Exception e) {
                logger.w("request server conf error ", e);
            }
            return;
        }
        updateServerConfig(context, false);
    }

    /**
     * In debug mode a Toast naming the environment is posted to the main thread. The first call,
     * and the first call after connectFail empties the list, parses the stored or bundled config.
     * It throws NoServerAddressException when neither exists.
     */
    public IAddressSort getAddressSort(final Context context) throws ConnectException.NoServerAddressException {
        if (isDebug(context)) {
            final String address = ConnectUtils.getPreferenceEntry(context).getString("key_address", "10.32.200.169");
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    //预发
                    if ("10.32.200.169".equals(address)) {
                        ConnectUtils.getDefaultLogger().w("当前IM长连接为预发环境");
                        Toast.makeText(context, "当前IM长连接为预发环境", Toast.LENGTH_SHORT).show();
                    } else {
                        ConnectUtils.getDefaultLogger().w("当前IM长连接为日常环境");
                        Toast.makeText(context, "当前IM长连接为日常环境", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if (addressList.isEmpty()) {
            initServerInfoList(context);
            // The sorter is rebuilt together with the list, so it is created over the freshly
            // parsed entries.
            mIAddressSort = new SimpleAddressSort(addressList);
        }
        // Covers a null sorter while the list is already filled.
        if (mIAddressSort == null) {
            mIAddressSort = new SimpleAddressSort(addressList);
        }
        return mIAddressSort;
    }

    /**
     * Reads "max_connect" from the stored config, or from the bundled asset when none is stored;
     * returns 0 when neither yields a value.
     */
    public int getMaxConnectCount(Context context) {
        int maxConnectCount = 0;
        String configStr = ConnectUtils.getPreferenceEntry(context).getString(SERVER_CONFIG);
        if (TextUtils.isEmpty(configStr)) {
            configStr = loadServerConfigFromLocal(context);
        }
        if(!TextUtils.isEmpty(configStr)) {
            maxConnectCount = parseMaxConcurrentConnect(configStr);
        }
        return maxConnectCount;
    }

    /**
     * Emptying addressList makes the next getAddressSort re-read the config. mustUpdate skips the
     * throttle, although the async result reaches only the preferences, not the list.
     */
    public void connectFail(Context context) {
        addressList.clear();
        logger.d("connect fail,update server config");
        updateServerConfig(context, true);
    }

    public void connectSuccess(Context context) {
    }

    /**
     * Any stored config is preferred over the asset. The rebuilt list holds all IP entries first,
     * then all safelink entries.
     */
    private void initServerInfoList(Context context) throws ConnectException.NoServerAddressException {
        String configStr = ConnectUtils.getPreferenceEntry(context).getString(SERVER_CONFIG);
        if (TextUtils.isEmpty(configStr)) {
            logger.i("no serverConfig can be use,load local config");
            configStr = loadServerConfigFromLocal(context);
        }
        if (TextUtils.isEmpty(configStr)) {
            throw new ConnectException.NoServerAddressException();
        }
        List<ServerInfo> ipLinkServerInfoList = parseIpInfoList(configStr);
        List<ServerInfo> safeLinkServerInfoList = parseSafeLinkInfoList(configStr);
        addressList.clear();
        addressList.addAll(ipLinkServerInfoList);
        addressList.addAll(safeLinkServerInfoList);
    }

    private List<ServerInfo> parseIpInfoList(String serverConfig) {
        List<ServerInfo> list = new ArrayList<>();
        ServerInfo server;
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                // Strips the wrappers "im_jsonconf_callback(" and "callback(" and a trailing ")"
                // so plain JSON remains; configs written by changeServerInfoListToJsonString carry
                // no wrapper and pass through unchanged.
                serverConfig = serverConfig.replaceAll("im_jsonconf_callback\\(", "").replaceAll("callback\\(", "");
                if (serverConfig.endsWith(")")) {
                    serverConfig = serverConfig.substring(0, serverConfig.length() - 1);
                }
                JSONObject json = new JSONObject(serverConfig);

                JSONArray array = json.getJSONArray("entry");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    server = new ServerInfo();
                    // "ip" is read first and "address" is the fallback, because the normalized
                    // stored form writes "address"; so raw responses and saved configs both parse.
                    server.serverAddress = jo.optString("ip");
                    server.serverPort = jo.optInt("port");
                    // The weight comes from the config here and is 0 when absent.
                    server.weight = jo.optInt("weight");
                    if(TextUtils.isEmpty(server.serverAddress)) {
                        server.serverAddress = jo.optString("address");
                    }
                    server.connectCount = singelIpReconnectCount;
                    server.timeout = 10000;
                    // Later duplicates of an address and port are skipped, so the first one wins.
                    // A JSON error ends the loop, but entries parsed so far are still returned
                    // because the return follows the catch.
                    if (!list.contains(server) && server.isAvailable()) {
                        list.add(server);
                    }
                }
            } catch (Exception e) {
                logger.e("parse ip info list error", e);
            }
        }
        return list;
    }

    private List<ServerInfo> parseSafeLinkInfoList(String serverConfig) {
        List<ServerInfo> list = new ArrayList<>();
        ServerInfo server;
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                serverConfig = serverConfig.replaceAll("im_jsonconf_callback\\(", "").replaceAll("callback\\(", "");
                if (serverConfig.endsWith(")")) {
                    serverConfig = serverConfig.substring(0, serverConfig.length() - 1);
                }
                JSONObject json = new JSONObject(serverConfig);

                JSONArray array = json.getJSONArray("safelink");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    server = new ServerInfo();
                    server.serverAddress = jo.optString("link");
                    server.serverPort = jo.optInt("port");
                    server.weight = jo.optInt("weight");
                    if(TextUtils.isEmpty(server.serverAddress)) {
                        server.serverAddress = jo.optString("address");
                    }
                    server.connectCount = singelLinkReconnectCount;
                    // This overrides the parsed weight, so every safelink entry ends up with
                    // SAVELINK_WEIGHT. Unlike the IP list, duplicates are kept.
                    server.weight = ServerInfo.SAVELINK_WEIGHT;
                    server.timeout = 20000;
                    if (server.isAvailable()) {
                        list.add(server);
                    }
                }
            } catch (Exception e) {
                logger.e("parse safe link info list error", e);
            }
        }
        return list;
    }

    private long parseUpdateTime(String serverConfig) {
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                serverConfig = serverConfig.replaceAll("im_jsonconf_callback\\(", "").replaceAll("callback\\(", "");
                if (serverConfig.endsWith(")")) {
                    serverConfig = serverConfig.substring(0, serverConfig.length() - 1);
                }
                JSONObject jsonObject = new JSONObject(serverConfig);
                // getString throws when "update_time" is absent, and Long.valueOf throws on
                // non-numeric text. Both cases are caught and yield 0, so saveServerConfig keeps
                // the previously stored interval.
                String updateTime = jsonObject.getString("update_time");
                logger.i("parse update time info success : " + updateTime);
                return Long.valueOf(updateTime);
            } catch (Exception e) {
                logger.e("parse update time info error", e);
            }
        }
        return 0;
    }

    private int parseMaxConcurrentConnect(String serverConfig) {
        int maxConnCount = 0;
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                serverConfig = serverConfig.replaceAll("im_jsonconf_callback\\(", "").replaceAll("callback\\(","");
                JSONObject jsonObject = new JSONObject(serverConfig);
                // optInt gives 0 when "max_connect" is missing, and any parse error also leaves 0.
                maxConnCount = jsonObject.optInt("max_connect");
            } catch (Exception e) {
                logger.e("parse max coucurrent connect error", e);
            }
        }
        return maxConnCount;
    }

    /**
     * Unless forced, returns while less than the interval has passed since the last check.
     * Math.abs also treats a clock moved back by less than the interval as recent. Example: with
     * no stored interval, 3,600,000 ms applies, so a check 30 minutes ago returns without a
     * request.
     */
    private void updateServerConfig(final Context context, boolean mustUpdate) {
        if(!mustUpdate) {
            long lastCheckTime = ConnectUtils.getPreferenceEntry(context).getLong(KEY_LAST_CHECK_TIME);
            long interval = ConnectUtils.getPreferenceEntry(context).getLong(SERVER_CONFIG_UPDATETIME);
            if(interval <= 0) interval = MIN_INTERVAL_CHECK;
            if(Math.abs(System.currentTimeMillis() - lastCheckTime) < interval) return;
        }
        logger.i("will request server conf");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(getServerUrl(context))
                .get()
                .build();

        Call call = client.newCall(request);
        // The callback runs on an OkHttp worker thread and only writes preferences. On failure the
        // check time stays unchanged, so the next unforced call requests again.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.e("request server config error", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response != null && response.body() != null) {
                    String result = response.body().string();
                    if(!TextUtils.isEmpty(result)) {
                        result = getThorResult(result);
                        if(!TextUtils.isEmpty(result)) {
                            logger.i("request server conf [result] success : " + result);
                            saveServerConfig(context, result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Yields "" when the text is empty, is not JSON, or lacks a string "result"; callers treat
     * that as nothing to save.
     */
    private String getThorResult(String response) {
        if(TextUtils.isEmpty(response)) return "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            response = jsonObject.getString("result");
        } catch (JSONException e) {
            logger.w("handle thor data error : ", e);
            response = "";
        }
        return response;
    }

    /**
     * The text check keeps a response containing neither "entry" nor "safelink" from overwriting
     * the stored config. The IP list is shuffled per weight before saving, while safelink order is
     * kept.
     */
    private void saveServerConfig(Context context, String serverConfig) {
        if(TextUtils.isEmpty(serverConfig)) return;
        int entryIndex = serverConfig.indexOf("entry");
        int linkIndex = serverConfig.indexOf("safelink");
        if(entryIndex < 0 && linkIndex < 0) return;

        List<ServerInfo> ipInfoList = parseIpInfoList(serverConfig);
        List<ServerInfo> safeLinkInfoList = parseSafeLinkInfoList(serverConfig);
        int maxConcurrentConnect = parseMaxConcurrentConnect(serverConfig);
        String serverConfigStr = changeServerInfoListToJsonString(sortServerList(ipInfoList), safeLinkInfoList, maxConcurrentConnect);
        long updateTime = parseUpdateTime(serverConfig);
        // Only a positive update_time replaces the stored refresh interval.
        if (updateTime > 0) {
            ConnectUtils.getPreferenceEntry(context).putLong(SERVER_CONFIG_UPDATETIME, updateTime);
        }
        ConnectUtils.getPreferenceEntry(context).putString(SERVER_CONFIG, serverConfigStr.toString());
        // Stamping the time here makes the throttle in updateServerConfig count from this save.
        ConnectUtils.getPreferenceEntry(context).putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis());
        logger.v("random sort server config success:[" + serverConfigStr.toString() + "]");
    }

    /**
     * Groups servers by weight, lists the groups by ascending weight, and shuffles each group by
     * inserting every server at a random position. Example: weights [5, 3, 5] give the weight-3
     * server first, then the two weight-5 servers in either order.
     */
    private List<ServerInfo> sortServerList(List<ServerInfo> serverList) {
        int i;
        Set<Integer> weightSet = new HashSet<>();
        for (i = 0; i < serverList.size(); i++) {
            weightSet.add(serverList.get(i).weight);
        }
        Integer[] weightArr = new Integer[weightSet.size()];
        weightSet.toArray(weightArr);
        Arrays.sort(weightArr);
        Map<Integer, ArrayList<ServerInfo>> sortMap = new HashMap<>();
        for (i = 0; i < weightArr.length; i++) {
            sortMap.put(weightArr[i], new ArrayList<ServerInfo>());
        }

        for (i = 0; i < serverList.size(); i++) {
            ServerInfo serverInfo = serverList.get(i);
            ArrayList<ServerInfo> list = sortMap.get(serverInfo.weight);
            int index = 0;
            if (!list.isEmpty()) {
                // nextInt(size + 1) yields 0 to size inclusive, which covers every valid insertion
                // index including appending at the end.
                index = Math.abs(new Random().nextInt(list.size() + 1));
            }
            if (index > list.size()) {
                index = list.size();
            }
            list.add(index, serverInfo);
        }
        List<ServerInfo> sortList = new ArrayList<>();
        for (i = 0; i < weightArr.length; i++) {
            sortList.addAll(sortMap.get(weightArr[i]));
        }
        return sortList;
    }

    /**
     * Reads the bundled "server.conf" asset whole into a string with the platform default charset.
     * Returns "" when the asset is missing or reading fails, since the exception is swallowed. The
     * finally block closes both streams.
     */
    private String loadServerConfigFromLocal(Context context) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        String str = "";
        try {
            is = context.getAssets().open("server.conf");
            if (is == null) {
                return str;
            }
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int readLen = 0;
            while ((readLen = is.read(buffer)) != -1) {
                bos.write(buffer, 0, readLen);
            }
            return new String(bos.toByteArray());
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.e("inputstream close exception", e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    logger.e("bos close exception", e);
                }
            }
        }
        return str;
    }

    /**
     * Debug mode is the "key_debug" preference, false when unset.
     */
    private boolean isDebug(Context context) {
        return ConnectUtils.getPreferenceEntry(context).getBoolean("key_debug", false);
    }

    /**
     * Writes both lists as "address", "port" and "weight" objects under "entry" and "safelink",
     * plus "max_connect". connectCount and timeout are not stored because the parsers reassign
     * them. Returns null if building the JSON throws.
     */
    private String changeServerInfoListToJsonString(List<ServerInfo> serverList, List<ServerInfo> safeLinkInfoList, int maxConcurrentConnect) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray safeJsonArray = new JSONArray();
            for (ServerInfo server : serverList) {
                JSONObject jo = new JSONObject();
                jo.put("address", server.serverAddress);
                jo.put("port", server.serverPort);
                jo.put("weight", server.weight);
                jsonArray.put(jo);
            }
            jsonObject.put("entry", jsonArray);

            for (ServerInfo server : safeLinkInfoList) {
                JSONObject jo = new JSONObject();
                jo.put("address", server.serverAddress);
                jo.put("port", server.serverPort);
                jo.put("weight", server.weight);
                safeJsonArray.put(jo);
            }
            jsonObject.put("safelink", safeJsonArray);
            jsonObject.put("max_connect", maxConcurrentConnect);
            return jsonObject.toString();
        } catch (Exception e) {
            logger.e("changeServerInfoListToJsonString error", e);
        }
        return null;
    }

}
