/*
 * Builds a flat map of string fields that describe one network request for a monitoring report.
 * Each fluent setter first makes sure the map exists, then writes one or more keys and returns the
 * same bean, so calls can be chained after create(). Some setters skip null or empty input, while
 * others replace it with a default such as "unknown", "no_ab" or "http/1.1". Every value goes
 * through HookMap, which swaps ASCII commas for full-width ones.
 */
package com.jalnelix.vap.android.monitor;

import android.support.annotation.RestrictTo;

import com.jalnelix.vap.android.StringUtil;

import java.util.HashMap;

@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MonitorBean {
    /**
     * Fixed values set at construction; no setter changes them.
     */
    private int module = 3103;
    private String bizName = "WDNetworking";
    /**
     * Created lazily on the first setter call, so getParams returns null if no setter has been
     * called.
     */
    private HookMap params;

    public MonitorBean(){}

    /**
     * Returns the live map, not a copy; later setter calls show up in it.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    public static MonitorBean create(){
        return new MonitorBean();
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in the middle of a chain.
     */
    public void markFailed(boolean failed){
        ensureParams();
        params.put("failed", String.valueOf(failed));
    }

    public MonitorBean requestTime(String requestTime){
        ensureParams();
        // A null time leaves any earlier "request_time" in place instead of clearing it.
        if (requestTime != null) {
            params.put("request_time", requestTime);
        }
        return this;
    }

    public MonitorBean responseSize(String responseSize){
        ensureParams();
        if (responseSize != null){
            params.put("response_size", responseSize);
        }

        return this;
    }

    public MonitorBean status(boolean status){
        ensureParams();
        // Stored as "1" or "0", not as "true" or "false" like markFailed.
        if (status){
            params.put("status", "1");
        }else{
            params.put("status", "0");
        }

        return this;
    }

    public MonitorBean httpStatusCode(int httpStatusCode){
        ensureParams();

        params.put("http_status_code", String.valueOf(httpStatusCode));
        return this;
    }

    public MonitorBean api(String api){
        ensureParams();
        if (api != null) {
            params.put("api", api);
        }
        return this;
    }

    public MonitorBean requestSchema(boolean isHttps){
        ensureParams();
        // Writes two keys at once: request_type as "1" or "0" and request_schema as the scheme
        // name.
        if (isHttps){
            params.put("request_type", "1");
            params.put("request_schema", "https");
        }else{
            params.put("request_type", "0");
            params.put("request_schema", "http");
        }
        return this;
    }

    public MonitorBean requestSize(String requestSize){
        ensureParams();
        if (requestSize != null){
            params.put("request_size", requestSize);
        }
        return this;
    }

    public MonitorBean errorCode(int errorCode){
        ensureParams();

        params.put("error_code", String.valueOf(errorCode));
        return this;
    }

    public MonitorBean subCode(int subCode){
        ensureParams();
        params.put("sub_code", String.valueOf(subCode));
        return this;
    }

    public MonitorBean errorDesc(String errorDesc){
        ensureParams();
        // No null check: a null description is stored as a null value, which HookMap passes
        // through unchanged.
        params.put("error_desc", errorDesc);
        return this;
    }

    public MonitorBean errorMessage(String errorMessage){
        ensureParams();
        params.put("error_message", errorMessage);
        return this;
    }

    public MonitorBean origin(String origin){
        ensureParams();
        // Empty and null strings are both skipped, leaving the key absent.
        if(origin != null && !origin.equals("")){
            params.put("x-origin", origin);
        }
        return this;
    }

    public MonitorBean traceId(String traceId){
        ensureParams();
        if(traceId != null && !traceId.equals("")){
            params.put("trace_id", traceId);
        }
        return this;
    }

    public MonitorBean httpdnsList(String list){
        ensureParams();
        // A non-empty list also sets "httpdns" to "true"; a later httpdns(false) call overwrites
        // that, so call order decides the final value.
        if(!StringUtil.isEmpty(list)) {
            params.put("httpdns_list",list);
            params.put("httpdns", "true");
        }
        return this;
    }

    public MonitorBean httpdns(boolean httpdns){
        ensureParams();
        params.put("httpdns", String.valueOf(httpdns));
        return this;
    }

    public MonitorBean httpdnsEnable(boolean httpdnsEnable){
        ensureParams();
        params.put("httpdns_enable", String.valueOf(httpdnsEnable));
        return this;
    }

    public MonitorBean protocol(String protocol){
        ensureParams();
        // Empty or null falls back to "http/1.1"; the route, proxy and TLS setters below fall back
        // to "unknown" the same way.
        if(StringUtil.isEmpty(protocol)){
            protocol = "http/1.1";
        }
        params.put("protocol",protocol);
        return this;
    }

    public MonitorBean route(String route){
        ensureParams();
        if(StringUtil.isEmpty(route)){
            route = "unknown";
        }
        params.put("route", route);
        return this;
    }

    public MonitorBean proxy(String proxy){
        ensureParams();
        if(StringUtil.isEmpty(proxy)){
            proxy = "unknown";
        }
        params.put("proxy", proxy);
        return this;
    }

    public MonitorBean tlsVersion(String tlsVersion){
        ensureParams();
        if(StringUtil.isEmpty(tlsVersion)){
            tlsVersion = "unknown";
        }
        params.put("tls_version", tlsVersion);
        return this;
    }

    public MonitorBean tlsCipherSuite(String tlsCipherSuite){
        ensureParams();
        if(StringUtil.isEmpty(tlsCipherSuite)){
            tlsCipherSuite = "unknown";
        }
        params.put("tls_cipher_suite", tlsCipherSuite);
        return this;
    }

    public MonitorBean abtestHttp2(String abtestHttp2){
        ensureParams();
        // Both A/B setters record "no_ab" when no group is given.
        if(StringUtil.isEmpty(abtestHttp2)){
            abtestHttp2 = "no_ab";
        }
        params.put("abtest_http2", abtestHttp2);
        return this;
    }

    public MonitorBean abtestHttpdns(String abtestHttpdns){
        ensureParams();
        if(StringUtil.isEmpty(abtestHttpdns)){
            abtestHttpdns = "no_ab";
        }
        params.put("abtest_httpdns", abtestHttpdns);
        return this;
    }

    public MonitorBean sdkVersion(String sdkVersion){
        ensureParams();
        // String.valueOf on a null String gives the text "null", so this key is always written.
        params.put("sdk_v", String.valueOf(sdkVersion));
        return this;
    }

    /**
     * Every setter calls this first, so setters can be called in any order.
     */
    private void ensureParams(){
        if (params == null){
            params = new HookMap();
        }
    }

    // 逗号替换为全角逗号，避免上报时与分隔符冲突
    private static class HookMap extends HashMap<String ,String>{
        @Override
        public String put(String key, String value) {
            // "a,b" is stored as "a，b"; null values bypass the replace and are stored as null.
            return super.put(key, value != null ? value.replaceAll(",", "，") : value);
        }
    }
}
