package com.jalnelix.android.lib.ut.api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * event upload method
 */
public interface UTTracker {
    /**
     * @deprecated send event
     */
    @Deprecated
    void sendEvent(String eventId, String from);

    /**
     * send enter track data with type and from
     */
    @Deprecated
    void sendEventWithArg(String enterCode, String arg, String from);

    /**
     * send event
     */
    @Deprecated
    void sendEventWithArgs(String eventId, HashMap<String, String> args);

    /**
     * send event with params and page
     */
    void sendEventWithArgsAndPage(String eventId, HashMap<String, String> args, String fromPage);

    /**
     * The JSON variants take their arguments as a JSONObject instead of a string map. None of
     * these overloads is deprecated.
     */
    void sendJsonEvent(String eventId, JSONObject arg);

    void sendJsonEventWithPage(String eventId, JSONObject args, String page);

    @Deprecated
    void sendFlaggedEvent(String eventId, boolean isForeground, HashMap<String, String> args);

    @Deprecated
    void reportError(Throwable e);

    @Deprecated
    void reportErrorWithArgs(Throwable e, HashMap<String, String> args);

    /**
     * The commit methods add parameters step by step: a string map only, then a page, then a page
     * and an event name. The JSON forms below follow the same pattern.
     */
    void commitArgs(HashMap<String, String> args);

    void commitArgsWithPage(HashMap<String, String> args, String page);

    void commitArgsWithPageAndName(HashMap<String, String> args, String page, String eventName);

    void commitJson(JSONObject jsonObject);

    void commitJsonWithPage(JSONObject jsonObject, String page);

    void commitJsonWithPageAndName(JSONObject jsonObject, String page, String eventName);

    /**
     * Binding is paired with unbindActivity and unbindFragment, which are declared further down in
     * this interface.
     */
    void bindActivity(Activity activity);

    void bindFragment(Fragment fragment);

    void setFragmentVisible(Fragment fragment, boolean visible);

    /**
     * send enter track data with type and from
     */
    @Deprecated
    void sendControlEvent(String enterCode, String from);

    /**
     * send enter track data with type and from
     */
    void sendControlEventWithArg(String enterCode, String arg, String from);

    /**
     * @deprecated send enter track data with args
     */
    @Deprecated
    void sendControlEventWithArgs(String enterCode, HashMap<String, String> args);

    /**
     * send enter track data with control function
     */
    void sendControlFlaggedEvent(String enterCode, boolean isControlOn, HashMap<String, String> args);

    /**
     * reportError and reportErrorWithArgs above are deprecated. These two take the same Throwable
     * and optional string map.
     */
    void reportCrash(Throwable exception);

    void reportCrashWithArgs(Throwable exception, HashMap<String, String> args);

    void unbindActivity(Activity activity);

    void unbindFragment(Fragment fragment);

    /**
     * send enter track data with type and from
     */
    void sendExposeEvent(String enterCode, String from);

    /**
     * @deprecated send enter track data with args
     */
    @Deprecated
    void sendExposeEventWithArgs(String enterCode, HashMap<String, String> args);

    /**
     * send enter track data with type and from
     */
    void sendCustomEvent(String enterCode, String from);

    /**
     * send enter track data with args
     */
    void sendCustomEventWithArgs(String enterCode, HashMap<String, String> args);

    /**
     * send enter track data with performance
     */
    void sendPerformanceEvent(String enterCode, HashMap<String, String> args);

    /**
     * send enter track data to report stability
     */
    void sendStabilityEvent(String enterCode, HashMap<String, String> args);

    /**
     * @deprecated flush queue and db tracks
     */
    @Deprecated
    void flushLegacy();

    /**
     * flushLegacy is deprecated, so new callers use this flush method.
     */
    void flushAll();
}
