/*
 * Ensures that the framework's WebView provider singleton exists, and reports WebView problems as
 * tracked events. hookWebView reads WebViewFactory's static sProviderInstance by reflection. If it
 * is unset, hookWebView finds the provider class through a hidden factory method and builds a
 * WebViewDelegate. It then creates the provider by constructor below API 26, or through a static
 * factory method from API 26, and writes it back into the field. A failed creation goes through
 * reportHookIssue to reportWebViewIssue, which turns the arguments into an ordered map, logs it
 * via appendParams and sends it as event 3503.
 */
package com.jalnelix.android.wdb.webview.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebViewHookUtil {

    /**
     * Event type shared by every hook-failure report sent through reportHookIssue.
     */
    private static final String EVENT_NAME = "WebViewHook";
    private static final String MODULE_NAME = "WebView";
    private static final String GET_METHOD = "getPackageId";

    /**
     * Any reflective failure is caught as Throwable and only printed, so callers never see an
     * exception. That includes a hidden field or method missing on this platform version, and
     * access being refused.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstanceField = factoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            // The field is static, so the get target is null. A non-null value means the provider
            // already exists and only the delegate step remains.
            Object sProviderInstance = sProviderInstanceField.get(null);
            if (sProviderInstance != null) {
                proxyWebViewDelegate(factoryClass, sProviderInstance);
                return;
            }
            Method getProviderClassMethod;
            // API 23 and up use getProviderClass and API 22 uses getFactoryClass. For example, on
            // API 21 the method returns here without touching the field.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // The method is static, so Method.invoke ignores the receiver argument passed here.
            Class<?> providerClass = (Class<?>)getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            // The delegate's no-argument constructor is not public, so it is made accessible
            // before newInstance.
            Constructor<?> delegareConstructor = delegateClass.getDeclaredConstructor();
            delegareConstructor.setAccessible(true);
            // Below API 26 the provider is built by its constructor that takes a WebViewDelegate.
            // From API 26 it comes from a static factory method on the provider class.
            if (sdkInt < 26) {
                Constructor<?> webViewFactoryProviderConstructor = providerClass.getConstructor(delegateClass);
                if (webViewFactoryProviderConstructor != null) {
                    webViewFactoryProviderConstructor.setAccessible(true);
                    sProviderInstance = webViewFactoryProviderConstructor.newInstance(delegareConstructor.newInstance());
                }
            } else {
                // Null comes back when any reflective step inside the helper throws, which leads
                // to the failure report below.
                sProviderInstance = hookWebViewFactoryProvider8(factoryClass, providerClass, delegateClass, delegareConstructor.newInstance());
            }
            if (sProviderInstance != null) {
                // For a static field, Field.set ignores its first argument, so this writes the
                // static sProviderInstance itself.
                sProviderInstanceField.set("sProviderInstance", sProviderInstance);
                proxyWebViewDelegate(factoryClass, sProviderInstance);
            } else {
                // Sent as one key/value pair, status with the message, under the WebViewHook event
                // type.
                reportHookIssue("status", "hookWebView failed! sProviderInstance is null");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the factory method name from the static CHROMIUM_WEBVIEW_FACTORY_METHOD field and
     * falls back to create when that field holds null. It then invokes that static method with the
     * delegate. Returns null when any step throws.
     */
    private static Object hookWebViewFactoryProvider8(Class<?> factoryClass, Class<?> providerClass, Class<?> delegateClass, Object delegareInstance) {
        try {
            String creatorMethodName = "create";
            Field CHROMIUM_WEBVIEW_FACTORY_METHOD = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
            CHROMIUM_WEBVIEW_FACTORY_METHOD.setAccessible(true);
            String methodName = (String) CHROMIUM_WEBVIEW_FACTORY_METHOD.get(null);
            creatorMethodName = methodName == null ? creatorMethodName : methodName;
            Method create = providerClass.getMethod(creatorMethodName, delegateClass);
            if (create != null) {
                return create.invoke(null, delegareInstance);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at once when no provider instance is given.
     */
    private static void proxyWebViewDelegate(Class<?> factoryClass, Object sProviderInstance) {
        if (sProviderInstance == null) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * WebView异常日志上报
     *
     * @param type 类型
     * @param data 参数内容
     */
    public static void reportWebViewIssue(String type, Object... data) {
        // data is either alternating keys and values, or a single Map or JSONObject. params is
        // null when data is empty, and the log line then shows only the type.
        Map<String, Object> params = convertToMap(data);
        Log.e("WebViewIssue", appendParams(type, params));
        // Event id 3503 carries type as arg1 and the parsed pairs as args.
        WDUT.trackEvent(new UTEventInfo.Builder().setEventId(3503).setArg1(type).setArgs(params).build());
    }

    private static void reportHookIssue(Object... data) {
        reportWebViewIssue(EVENT_NAME, data);
    }

    /**
     * 参数拼接 用于log打印
     *
     * @param type   类型
     * @param params 参数
     * @return s
     */
    private static String appendParams(String type, Map<String, Object> params) {
        // Example: type WebViewHook with {status=x, n=1} becomes "WebViewHook-[status:x,n:1]". A
        // null or empty map gives just the type.
        String t = type;
        if (params != null && params.size() != 0) {
            StringBuffer b = new StringBuffer();
            b.append(t).append("-").append("[");
            for (String key : params.keySet()) {
                b.append(key + ":" + params.get(key) + ",");
            }
            // Drops the trailing comma before closing the bracket. The map is non-empty here, so
            // there is always one comma to drop.
            t = b.substring(0, b.length() - 1) + "]";
        }
        return t;
    }

    /**
     * 参数转换为Map
     *
     * @param data 可变参数
     * @return map
     */
    private static Map<String, Object> convertToMap(Object... data) {
        // No arguments give null, not an empty map, which appendParams treats as no parameters.
        if (data == null || data.length == 0) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // A single Map argument is copied with its keys sorted, unless it is already a
        // LinkedHashMap.
        if (data.length == 1 && data[0] instanceof Map) {
            map.putAll(convertMapToLinkedMap((Map) data[0]));
            return map;
        }
        if (data.length == 1 && data[0] instanceof JSONObject) {
            map.putAll(convertJsonToLinkMap((JSONObject) data[0]));
            return map;
        }
        // Pairs are read two at a time. Example: ("status", "ok", "n") gives {status=ok}, logs the
        // invalid length and drops the unpaired "n".
        int count = 0;
        while (count < data.length) {
            // A non-String key is only logged; it is still used, converted to text by the
            // concatenation below.
            if (!(data[count] instanceof String)) {
                Log.e("log", "Key must be String type");
            }
            Object key = data[count++];
            if (count < data.length) {
                Object value = data[count++];
                // A pair whose key or value is null is skipped rather than stored.
                if (key != null && value != null) {
                    map.put(key + "", value);
                }
            } else {
                Log.e("log", "params length is invalid, length:" + data.length);
                break;
            }
        }
        return map;
    }

    /**
     * JSONObject转为LinkedHashMap 并排序
     *
     * @param json 需要转换的jsonObject
     * @return linkedHashMap
     */
    private static LinkedHashMap convertJsonToLinkMap(JSONObject json) {
        // Keys are sorted so the logged and reported order is stable. Empty keys and null values
        // are left out.
        if (json == null || json.length() == 0) {
            return new LinkedHashMap();
        }
        LinkedHashMap result = new LinkedHashMap();
        Iterator iterator = json.keys();
        List<String> allKey = new ArrayList<>();
        while (iterator.hasNext()) {
            allKey.add((String) iterator.next());
        }
        Collections.sort(allKey);
        for (String key : allKey) {
            Object value = json.opt(key);
            if (!TextUtils.isEmpty(key) && value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Map转为LinkedHashMap 并排序
     *
     * @param data 需要转换的map
     */
    private static LinkedHashMap convertMapToLinkedMap(Map data) {
        // A LinkedHashMap is returned as it is, keeping its own order. Any other map gets its keys
        // sorted, so they must be mutually comparable Strings or the sort or iteration throws.
        if (data instanceof LinkedHashMap) {
            return (LinkedHashMap) data;
        }
        if (data == null) {
            return new LinkedHashMap();
        }
        LinkedHashMap result = new LinkedHashMap();
        List<String> allKey = new ArrayList<>(data.keySet());
        Collections.sort(allKey);
        for (String key : allKey) {
            result.put(key, data.get(key));
        }
        return result;
    }
}
