/*
 * Forwards tracking calls from script to the WDUT SDK: plain and click events are built from the
 * params and sent at once, while page enter and leave are paired through a map from page name to a
 * page object. Enter creates or reuses the page object for a name, loads its spm and args, and
 * reports a show; leave removes it and reports a hide with that same instance. destroy hides
 * whatever pages are still open and empties the map. Unknown method names are only logged.
 */
package com.cocos.lib.jalnelix.jsb;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.core.ReportType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes {@code tracker.*} JSB calls to the WDUT SDK.
 *
 * <p>Page lifecycle events wrap their spm in an in-memory {@link IPageAlias}
 * Fragment keyed by {@code pageName}; the same instance is passed to
 * pageShow and pageHide, so we keep a small map tracking enter/leave pairs.
 */
public class TrackerHandler {

    private static final String TAG = "TrackerHandler";

    /**
     * Holds one entry per page entered and not yet left; keys are page names as received,
     * untrimmed, so " home" and "home" are separate pages.
     */
    private final Map<String, PageFragment> pageFragments = new HashMap<>();

    public void handle(String method, JSONObject params) {
        // A null params object is treated as empty, so each handler reads its defaults instead of
        // throwing.
        if (params == null) params = new JSONObject();
        switch (method) {
            case "trackPageEnter":
                handleTrackPageEnter(params);
                break;
            case "trackPageLeave":
                handleTrackPageLeave(params);
                break;
            case "trackEvent":
                handleTrackEvent(params);
                break;
            case "trackClick":
                handleTrackClick(params);
                break;
            default:
                Log.w(TAG, "unknown tracker method: " + method);
        }
    }

    private void handleTrackEvent(JSONObject params) {
        String eventId = params.optString("eventId", "");
        String pageName = params.optString("pageName", "");
        String arg1 = params.optString("arg1", "");
        String arg2 = params.optString("arg2", "");
        String arg3 = params.optString("arg3", "");
        // When args is present this is the caller's own object, so the eventId put below changes
        // it as well.
        JSONObject eventParams = params.optJSONObject("args");
        if (eventParams == null) eventParams = new JSONObject();

        String eventModule = params.optString("module", "");
        // A missing success flag counts as true.
        boolean success = params.optBoolean("success", true);

        // Parse policy -> ReportType
        String policy = params.optString("policy", "batch");
        // Example: policy "instant" gives IMMEDIATELY, while a missing policy, "batch" or
        // "Instant" all give BATCH.
        ReportType reportType = policyToReportType(policy);

        // Put eventId into args
        try {
            // eventId travels only inside args: an empty eventId sends args without that key, and
            // a non-empty one overwrites any eventId key already in args.
            if (!eventId.isEmpty()) {
                eventParams.put("eventId", eventId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "trackEvent args put eventId error", e);
        }

        // Build UTEventInfo
        UTEventInfo info = UTEventInfo.newBuilder()
                .setPage(pageName.isEmpty() ? null : pageName)
                .setArg1(arg1)
                .setArg2(arg2)
                .setArg3(arg3)
                .setArgs(eventParams)
                .setModule(eventModule)
                .setSuccess(success)
                .setReportType(reportType)
                .build();

        WDUT.trackEvent(info);
        Log.d(TAG, "trackEvent: eventId=" + eventId + ", policy=" + policy);
    }

    private void handleTrackPageEnter(JSONObject params) {
        String pageName = params.optString("pageName", "");
        // Blank names such as "  " are rejected, but a valid name is used untrimmed as both key
        // and spm.
        if (pageName.trim().isEmpty()) {
            Log.w(TAG, "trackPageEnter ignored: pageName is required");
            return;
        }

        JSONObject args = params.optJSONObject("args");
        if (args == null) args = new JSONObject();

        // A second enter for the same name without a leave reuses the instance, overwrites its spm
        // and args, and reports another show.
        PageFragment fragment = pageFragments.get(pageName);
        if (fragment == null) {
            fragment = new PageFragment();
            pageFragments.put(pageName, fragment);
        }
        fragment.setSpm(pageName);
        fragment.setArgsFromJson(args);

        WDUT.onPageShow(fragment);
        Log.d(TAG, "trackPageEnter: pageName=" + pageName);
    }

    private void handleTrackPageLeave(JSONObject params) {
        String pageName = params.optString("pageName", "");
        if (pageName.trim().isEmpty()) {
            Log.w(TAG, "trackPageLeave ignored: pageName is required");
            return;
        }

        // Removing here means a repeated leave finds nothing, logs a warning and reports no hide.
        PageFragment fragment = pageFragments.remove(pageName);
        if (fragment == null) {
            Log.w(TAG, "trackPageLeave without matching enter: pageName=" + pageName);
            return;
        }
        WDUT.onPageHide(fragment);
        Log.d(TAG, "trackPageLeave: pageName=" + pageName);
    }

    /** Hides every page that was entered but not left, then clears the map. */
    public void destroy() {
        // Each still-open page gets one hide before the map is cleared; later leave calls for
        // those names then find no entry.
        for (PageFragment fragment : pageFragments.values()) {
            WDUT.onPageHide(fragment);
        }
        pageFragments.clear();
    }

    private void handleTrackClick(JSONObject params) {
        String controlName = params.optString("controlName", "");
        // An empty page name is passed to the click call as null, as in trackEvent, and the last
        // argument is always null.
        String pageName = params.optString("pageName", "");
        JSONObject args = params.optJSONObject("args");
        if (args == null) args = new JSONObject();

        String policy = params.optString("policy", "batch");

        // Call WDUT click tracking
        WDUT.trackClickEvent(
                controlName,
                args,
                pageName.isEmpty() ? null : pageName,
                null
        );
        Log.d(TAG, "trackClick: controlName=" + controlName + ", policy=" + policy);
    }

    /**
     * Convert policy string to {@link ReportType}.
     */
    private ReportType policyToReportType(String policy) {
        // The comparison is exact and case-sensitive; any value other than "instant" falls back to
        // batch.
        return "instant".equals(policy) ? ReportType.IMMEDIATELY : ReportType.BATCH;
    }

    /** Bare-bones page-shaped object exposing a stable {@code spm} alias.
     *  Carries an optional {@code args} Bundle so callers can attach extra
     *  context to the page. */
    private static class PageFragment extends Fragment implements IPageAlias {
        /**
         * Starts empty and never holds null, since setSpm maps null to "".
         */
        private String pageSpm = "";

        @Override
        public String spm() {
            return pageSpm;
        }

        void setSpm(String spm) {
            this.pageSpm = spm != null ? spm : "";
        }

        /**
         * Converts JSONObject args into a Bundle and attaches it as Fragment args.
         * Supports primitives, nested objects/arrays (deep conversion).
         * {@code null/JSONObject.NULL} values are skipped.
         */
        void setArgsFromJson(JSONObject json) {
            // A null argument clears any earlier args; handleTrackPageEnter always passes a
            // non-null object, so it never takes this path.
            if (json == null) {
                setArguments(null);
                return;
            }
            Bundle bundle = new Bundle();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                putArgument(bundle, key, value);
            }
            // Replaces the whole bundle, so keys set by an earlier enter for the same page are not
            // kept.
            setArguments(bundle);
        }

        private static void putArgument(Bundle bundle, String key, Object value) {
            // Null values drop the key entirely rather than storing a null.
            if (value == null || value == JSONObject.NULL) {
                return;
            }
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else {
                // Nested values go through toSerializable; for example {"a":[1,null,"x"]} stores
                // key a as the list [1, "x"], and an unsupported type stores nothing for that key.
                Serializable serializable = toSerializable(value);
                if (serializable != null) {
                    bundle.putSerializable(key, serializable);
                }
            }
        }

        private static Serializable toSerializable(Object value) {
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
            if (value instanceof Boolean || value instanceof Integer || value instanceof Long
                    || value instanceof Float || value instanceof Double || value instanceof String) {
                return (Serializable) value;
            }
            if (value instanceof JSONObject) {
                // LinkedHashMap keeps the key order the JSON iterator yields, and both it and
                // ArrayList can be stored as Serializable bundle values.
                Map<String, Serializable> map = new LinkedHashMap<>();
                JSONObject obj = (JSONObject) value;
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Null children are dropped, so {"b":1,"c":null} becomes the map {b=1} with no
                    // entry for c.
                    Serializable child = toSerializable(obj.opt(k));
                    if (child != null) {
                        map.put(k, child);
                    }
                }
                return (Serializable) map;
            }
            if (value instanceof JSONArray) {
                ArrayList<Serializable> list = new ArrayList<>();
                JSONArray arr = (JSONArray) value;
                for (int i = 0; i < arr.length(); i++) {
                    Serializable child = toSerializable(arr.opt(i));
                    if (child != null) {
                        list.add(child);
                    }
                }
                return list;
            }
            // Any other type is logged and left out of the enclosing map, list or bundle.
            Log.w(TAG, "Ignoring unsupported page arg type: " + value.getClass());
            return null;
        }
    }
}
