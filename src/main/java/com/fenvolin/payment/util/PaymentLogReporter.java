/*
 * Forwards log reports as tracking events. Each level method hands its map to buildParams, which
 * returns a key-sorted copy plus a "_keys_" index. reportTrack then wraps trackId, level, module
 * and that map into JSON and sends it through WDUT as event 9999. Error reports that carry a
 * throwable also include its stack text and the current process name.
 */
package com.fenvolin.payment.util;

import android.text.TextUtils;

import com.fenvolin.lib.log.ILogReporter;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONObject;

public class PaymentLogReporter implements ILogReporter {

    public static final String LEVEL_ERROR = "error";
    public static final String LEVEL_WARN = "warn";
    public static final String LEVEL_DEBUG = "debug";
    public static final String LEVEL_INFO = "info";

    @Override
    public void iu(String s, String s1, Map<String, Object> map) {
        // The second argument becomes the trackId and the first the module, in all four level
        // methods.
        reportTrack(s1, LEVEL_INFO, s, buildParams(map));
    }

    @Override
    public void du(String s, String s1, Map<String, Object> map) {
        reportTrack(s1, LEVEL_DEBUG, s, buildParams(map));
    }

    @Override
    public void wu(String s, String s1, Map<String, Object> map) {
        reportTrack(s1, LEVEL_WARN, s, buildParams(map));
    }

    @Override
    public void eu(String s, String s1, Throwable throwable, Map<String, Object> map) {
        if (throwable != null) {
            // A non-null map from the caller is written into directly, so the caller's map gains
            // __exception__ and __process__.
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("__exception__", stackTraceToString(throwable));
            map.put("__process__", AppInfoUtils.getProcessName(LoggerConfig.getContext()));
        }
        reportTrack(s1, LEVEL_ERROR, s, buildParams(map));
    }

    /**
     * 获取异常的堆栈信息
     * @param throwable 异常对象
     * @return  异常堆栈信息
     */
    private String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        try {
            String returnStack;
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);

            // When the throwable has a cause, only the cause chain is written, starting from the
            // direct cause; the throwable's own trace is written only when it has no cause, and
            // any failure yields "".
            Throwable cause = throwable.getCause();
            if (cause == null) {
                throwable.printStackTrace(printWriter);
            }
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter.close();
            returnStack = stringWriter.toString();
            return returnStack;
        } catch (Throwable e) {
            return "";
        }
    }


    public Map<String, Object> buildParams(Map<String, Object> args) {
        if (args == null || args.size() == 0) {
            return args;
        } else {

            // Keys are copied into a LinkedHashMap in sorted order, so the slot assignment below
            // follows key order and not the order of the caller's map.
            Map<String, Object> argsTemp = new LinkedHashMap<>();
            List<String> keys = new ArrayList<>(args.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                argsTemp.put(key, args.get(key));
            }
            args = argsTemp;

            Stack<String> stringStack = new Stack<>();
            // Pushing arg6 down to arg1 makes pop() return arg1 first; the number stack likewise
            // hands out arg7 to arg10 in order.
            for (int i = 6; i > 0; --i) {
                stringStack.push("arg" + i);
            }
            Stack<String> numberStack = new Stack<>();
            for (int i = 10; i >= 7; --i) {
                numberStack.push("arg" + i);
            }

            Map<String, Object> docMap = new HashMap<>();
            Set<String> set = args.keySet();
            String tempKey;
            Object value;
            for (String key : set) {
                value = args.get(key);
                tempKey = key;
                if (!TextUtils.isEmpty(tempKey) && value != null) {
                    // Integer, Long, Float and Double values take the four numeric slots and all
                    // other values take the six string slots. docMap maps each slot name to the
                    // original key; once a kind's slots run out, the key maps straight to its
                    // value instead. Entries with an empty key or a null value stay out of docMap
                    // but remain in the returned map. Example: {"b":"x","amount":5,"a":"y"} sorts
                    // to a, amount, b and gives arg1→"a", arg7→"amount", arg2→"b".
                    if (value instanceof Integer || value instanceof Float || value instanceof Double
                            || value instanceof Long) {
                        if (numberStack.empty()) {
                            docMap.put(tempKey, value);
                        } else {
                            docMap.put(numberStack.pop(), tempKey);
                        }
                    } else {
                        if (stringStack.empty()) {
                            docMap.put(tempKey, value);
                        } else {
                            docMap.put(stringStack.pop(), tempKey);
                        }
                    }
                }
            }
            // The index goes into the sorted copy, so the caller's map never gets "_keys_"; a null
            // or empty input is returned as is, without one.
            args.put("_keys_", docMap);
        }
        return args;
    }

    public static void reportTrack(String trackId, String level, String module, Map<String, Object> bizArgs) {
        try {

            JSONObject bizArgsJson = null;
            if (bizArgs != null) {
                // JSONObject(Map) wraps nested maps too, so "_keys_" ends up as a nested JSON
                // object inside bizArgs.
                bizArgsJson = new JSONObject(bizArgs);
            }

            JSONObject params = new JSONObject();
            params.put("trackId", trackId);
            params.put("level", level);
            params.put("module", module);
            if (bizArgsJson != null) {
                params.put("bizArgs", bizArgsJson);
            }

            JSONObject args = new JSONObject();
            args.put("params", params);

            UTEventInfo eventInfo = new UTEventInfo.Builder()
                    .setEventId(9999)
                    .setArgs(args).build();
            WDUT.trackEvent(eventInfo);
        } catch (Exception e) {
            // Any failure while building or sending is logged and swallowed, so reporting never
            // throws to the caller.
            LoggerFactory.getDefaultLogger().e(e);
        }
    }
}
