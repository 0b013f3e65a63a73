/*
 * Resolves a host through an HTTP DNS server. It picks a server address, signs the request, POSTs
 * the host name, then verifies the reply and parses its JSON into Domain records. Server choice,
 * clock correction and the failure counter are instance state kept between calls. IOExceptions
 * while the network is up and JSON failures raise errorCount: at 3 requests go to the UDP-provided
 * server, and at 4 HTTP DNS is disabled through CoreDNS. Each outcome is reported to
 * MonitorManager with its elapsed time, and every failure returns null rather than throwing.
 */
package melrelor.provider;

import android.text.TextUtils;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.core.MonitorManager;
import com.qualator.httpdns.httpclient.IHttpClient;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Pair;
import com.qualator.httpdns.provider.IDnsProvider;
import com.qualator.httpdns.util.HttpDnsLog;
import com.qualator.httpdns.util.MD5Util;
import com.qualator.httpdns.util.NetworkUtil;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import melrelor.httpclient.HttpUrlConnectionClient;

/**
 * IDnsProvider实现类 <br/>
 *
 */
public class DefaultDnsProvider implements IDnsProvider {
    /** 签名请求头 */
    public static final String HEADER_SIGN = "X-H-Sign";
    /** 自定义版本请求头 */
    public static final String HEADER_VERSION = "X-H-Version";
    /** 伪装特征，请求头 */
    public static final String HEADER_RANDOM = "X-H-Random";
    /** 时间戳请求头 */
    public static final String HEADER_TIMESTAMP = "X-H-Timestamp";
    /** HOST请求头 */
    public static final String HEADER_HOST = "Host";

    /** 系统平台 标识 */
    public static final String PARAM_OS = "os";
    /** SDK版本 标识 */
    public static final String PARAM_SDK = "sdk";
    /** 产品线 标识 */
    public static final String PARAM_APP = "app";
    /** 产品线版本 标识 */
    public static final String PARAM_APP_VERSION = "app_version";
    /** 运营商 标识 */
    public static final String PARAM_NET = "net";
    /** 设备ID 标识 */
    public static final String PARAM_ID = "id";

    /** 随机值， 伪装请求特征 */
    private static Random random = new Random();

    /** HTTP 请求 */
    private IHttpClient httpClient;
    /** 系统平台 */
    private String platform = "android";
    /** SDK版本 */
    private String sdkVersion = "1.2.3";
    /** 产品线 */
    private String appId = "unknown";
    /** 产品线 app版本 */
    private String appVersion = "unknown";
    /** 错误次数 counter */
    private AtomicInteger errorCount = new AtomicInteger(0);
    /** 错误次数阈值 */
    private static final int MAX_ERROR_COUNT = 3;
    /** 服务器时间戳 */
    private long serverTimestamp = -1;
    /** 缓存服务器时间戳时的本地时间 */
    private long serverTimestampAt = -1;
    /** serverHost */
    private String serverHost;

    public DefaultDnsProvider() {
        // Defaults to the HttpURLConnection-based client.
        this(new HttpUrlConnectionClient());
    }

    public DefaultDnsProvider(IHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public List<Domain> requestDns(String host) {
        HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>" + host);

        String httpDnsTimestamp; //时间戳：unix时间戳，精确到秒
        // With a cached server time, the request time is that value plus whole seconds elapsed
        // locally since caching; e.g. serverTimestamp 5000 cached 2500 ms ago gives "5002".
        // Otherwise local time in seconds is used.
        if (this.serverTimestamp > 0) {
            httpDnsTimestamp = String.valueOf(this.serverTimestamp + (System.currentTimeMillis() - this.serverTimestampAt) / 1000);
        } else {
            long ts =  System.currentTimeMillis();
            //HTTP请求带上时间戳
            httpDnsTimestamp = String.valueOf(ts/1000);
        }
        // Value in 0..100 inclusive, sent only as a header.
        String httpDnsRandom = String.valueOf(random.nextInt(101));

        CoreDNS dnsCore = CoreDNS.getInstance();

        //拼凑：App来源信息
        this.appId = dnsCore.getAppId();
        this.appVersion = dnsCore.getAppVersion();

        // With 3 or more errors the UDP-provided address wins whether or not a server is cached;
        // otherwise a cached server address is preferred over the built-in host.
        String serverCache = dnsCore.getServerCache();
        if (serverCache != null) {
            if (this.errorCount.get() >= MAX_ERROR_COUNT) {
                this.serverHost = dnsCore.getHttpDnsFromUDP();
            } else {
                this.serverHost = serverCache;
            }
        } else {
            if (this.errorCount.get() >= MAX_ERROR_COUNT) {
                this.serverHost = dnsCore.getHttpDnsFromUDP();
            } else {
                this.serverHost = dnsCore.getHttpDnsHostFromInner();
            }
        }

        // Without a usable server address the call ends before any request is made.
        if (this.serverHost == null || this.serverHost.equals("")) {
            MonitorManager.reportDnsTime(false, "HOST == null", -1);
            return null;
        }

        // Query-string style value, e.g. "os=android&sdk=1.2.3&app=...&id=...".
        String httpDnsVersion = "os=" + this.platform + "&sdk=" + this.sdkVersion + "&app=" + this.appId
                + "&app_version=" + this.appVersion + "&net=" + CoreDNS.getInstance().getOperator()
                + "&id=" + CoreDNS.getInstance().getDeviceId();

        //拼凑签名
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("HttpDns");
        stringBuilder.append(httpDnsTimestamp);
        stringBuilder.append(host);
        // Signature is MD5 of "HttpDns" + timestamp + host, using the same timestamp string sent
        // in HEADER_TIMESTAMP.
        String httpDnsSign = MD5Util.md5(stringBuilder.toString());

        // The Host header carries the HTTP DNS host name even when serverHost is an address taken
        // from the server cache.
        Map<String, String> headerMap = new HashMap<>();
        //带上签名请求头
        headerMap.put(HEADER_SIGN, httpDnsSign);
        //带上时间戳请求头
        headerMap.put(HEADER_TIMESTAMP, httpDnsTimestamp);
        //带上自定义版本请求头
        headerMap.put(HEADER_VERSION, httpDnsVersion);
        //带上伪装数据
        headerMap.put(HEADER_RANDOM, httpDnsRandom);
        //带上HOST请求头
        headerMap.put(HEADER_HOST, CoreDNS.getInstance().getHttpDnsHost());

        Pair<String, HashMap<String, String>> httpDnsResponse = null; //请求结果；第一个参数：返回值；第二个参数：响应头
        long start = 0;

        try {
            //发送HTTP请求
            if (CoreDNS.getInstance().isDebug()) {
                HttpDnsLog.log(headerMap.toString());
            }
            start = System.currentTimeMillis();

            // The host name itself is the POST body, encoded with the platform default charset.
            httpDnsResponse = this.httpClient.request(this.serverHost, headerMap, host.getBytes());

        } catch (IOException e) {
            //请求失败
            HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>IOException");
            // The failure counts only while the network is up; when offline the cache is cleared
            // instead and the counter is left unchanged.
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(CoreDNS.getInstance().getContext());
            if (networkAvailable) {
                increaseErrorCount();
                HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>network is available,server error==>increase error count or close sdk");
            } else {
                HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>network is not available==>not close sdk");
                CoreDNS.getInstance().getCache().clear();
            }

            if (CoreDNS.getInstance().isDebug()) {
                e.printStackTrace();
            }
            MonitorManager.reportDnsTime(false, "IOException happened:" + e.getMessage(), 0);

            try {
                // Prepares the next attempt: resolves the DNS server's host through system DNS and
                // caches its address as the server. IPv6 literals get brackets, e.g. "::1" becomes
                // "[::1]", so they fit in a URL. Lookup failures are ignored.
                InetAddress inetAddress = InetAddress.getByName(CoreDNS.getInstance().getHttpDnsHost());
                String ip = PrivacyProxyCall.Proxy.getHostAddress(inetAddress);
                if (ip != null && ip.length() > 0) {
                    CoreDNS.getInstance().putServerCache(ip.indexOf(':') >= 0 ? "[" + ip + "]" : ip);
                }
            } catch (Exception e1) {
                //nothing
            }

        }

        // Measured even after an IOException; the null response then ends the call just below.
        long costTime = System.currentTimeMillis() - start;

        //返回为空
        if (httpDnsResponse == null) {
            MonitorManager.reportDnsTime(false, "httpDnsResponse == null", costTime);
            return null;
        }

        //返回正常
        String responseStr = httpDnsResponse.first;

        if (TextUtils.isEmpty(responseStr)) {
            MonitorManager.reportDnsTime(false, "responseStr == null", costTime);
            return null;
        }

        Map<String, String> headers = httpDnsResponse.second;
        //服务器签名
        String responseSign = headers.get(HEADER_SIGN);

        // Response signature is MD5 of "HttpDns" + the response's timestamp header + body, built
        // in the same builder after clearing it.
        stringBuilder.setLength(0);
        stringBuilder.append("HttpDns");
        stringBuilder.append(headers.get(HEADER_TIMESTAMP));
        stringBuilder.append(responseStr);

        String sign = MD5Util.md5(stringBuilder.toString());
        //服务器签名为空，不走签名验证 或者 签名不一致，不给予处理
        if (responseSign != null && !responseSign.equals("")) {
            if (!responseSign.equalsIgnoreCase(sign)) {
                HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>check fail");
                MonitorManager.reportDnsTime(false, "responseSign check fail", costTime);
                return null;
            }
        }

        HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>responseStr:" + responseStr);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);

            // A missing code reads as 0 and falls through to the final else branch.
            int code = jsonObject.optInt("code");
            if (code == ProviderCodes.CODE_SUCCESS) {
                //返回域名正常
                MonitorManager.reportDnsTime(true, "success", costTime);
                String result = jsonObject.optString("result");
                // A success with no domains falls through, logs and returns null.
                Domain[] domains = CoreDNS.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Domain[].class, result);
                if (domains != null && domains.length > 0) {
                    return Arrays.asList(domains);
                }
            } else if (ProviderCodes.CODE_CLOSE == code) {
                //服务端 开关关闭 这里关闭客户端使用httpdns
                CoreDNS.getInstance().enableHttpDNS(false);
                // Reached after HTTP DNS was switched off; CODE_INTERNAL_ERROR and
                // CODE_SERVER_DEPENDS_ERROR below do the same and return at once.
                MonitorManager.reportDnsTime(false, "dns result true but need to close", costTime);
                return null;
            } else if (ProviderCodes.CODE_TIMESTAMP_ERROR == code) {
                // Stores the server time and the local capture time together so the next call's
                // timestamp is corrected. This call still returns null, and a missing or
                // non-positive timestamp changes nothing and reports nothing.
                JSONObject result = jsonObject.optJSONObject("result");
                if (result != null) {
                    long timestamp = result.optLong("timestamp");
                    if (timestamp > 0) {
                        //缓存服务器时间戳
                        this.serverTimestampAt = System.currentTimeMillis();
                        this.serverTimestamp = timestamp;
                        MonitorManager.reportDnsTime(false, "dns result true but serverTimestamps check fail", costTime);
                    }
                }
            } else if (ProviderCodes.CODE_INTERNAL_ERROR == code) {
                //服务端 错误 关闭使用httpdns
                CoreDNS.getInstance().enableHttpDNS(false);
                MonitorManager.reportDnsTime(false, "dns result true but CODE_INTERNAL_ERROR need to close", costTime);
                return null;
            } else if (ProviderCodes.CODE_SERVER_DEPENDS_ERROR == code) {
                CoreDNS.getInstance().enableHttpDNS(false);
                MonitorManager.reportDnsTime(false, "dns result true but CODE_SERVER_DEPENDS_ERROR need to close", costTime);
                return null;
            } else {
                // Other codes, e.g. 4001 or 4005, are only reported and leave the error count
                // unchanged.
                MonitorManager.reportDnsTime(false, "dns result true but get code " + code, costTime);
            }


            HttpDnsLog.log("[WDDnsProvider]=>requestDns()=>get nothing:" + code);
        } catch (Exception e) {
            // JSON and converter failures count toward the same limit as IOExceptions raised while
            // the network is up.
            increaseErrorCount();
            if (CoreDNS.getInstance().isDebug()) {
                e.printStackTrace();
            }

            MonitorManager.reportDnsTime(false, "error happened:" + e.getMessage(), costTime);
        }

        return null;
    }

    @Override
    public int getErrorCount() {
        return this.errorCount.get();
    }

    /**
     * 错误计数+1
     * 如果4次错误，触发关闭
     */
    private void increaseErrorCount() {
        // Disables at MAX_ERROR_COUNT + 1 = 4 failures, while the switch to the UDP-provided
        // server already begins at 3. The private counter is never decremented here, so every
        // later failure reports and disables again.
        int count = this.errorCount.incrementAndGet();
        HttpDnsLog.log("[WDDnsProvider]=>increaseErrorCount()=>error count:" + count);
        if (count >= MAX_ERROR_COUNT + 1) {
            MonitorManager.reportServerFailLimit(count);
            CoreDNS.getInstance().enableHttpDNS(false);
            HttpDnsLog.log("[WDDnsProvider]=>increaseErrorCount()=>can't connect=>close sdk");
        }
    }

}
