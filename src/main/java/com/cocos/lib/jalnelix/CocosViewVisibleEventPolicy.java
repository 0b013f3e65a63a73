/*
 * Remembers at host pause whether the Cocos view was running and visible, and on the next resume
 * sends one script event so scripts learn the view is visible again.
 */
package com.cocos.lib.jalnelix;

import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public final class CocosViewVisibleEventPolicy {

    private static final String EVENT_NATIVE = "vd.jsb.event";
    private static final String EVENT_COCOS_VIEW_VISIBLE = "lifecycle:cocos-view-visible";

    private boolean pendingVisibleEvent;

    public void onHostPause(boolean paused, boolean hidden) {
        // Example: onHostPause(false, false) sets the flag; a paused or hidden argument clears it,
        // so a later resume sends nothing.
        pendingVisibleEvent = !paused && !hidden;
    }

    public boolean consumeOnHostResume() {
        if (!pendingVisibleEvent) {
            return false;
        }
        // Cleared before returning so repeated resumes dispatch at most once per pause.
        pendingVisibleEvent = false;
        return true;
    }

    public void dispatchIfPending() {
        if (!consumeOnHostResume()) {
            return;
        }

        JsbBridgeWrapper.getInstance().dispatchEventToScript(
                EVENT_NATIVE,
                createPayload().toString()
        );
    }

    /**
     * The JSONException is rethrown unchecked, so callers such as dispatchIfPending need no
     * checked handling.
     */
    public static JSONObject createPayload() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("identifier", EVENT_COCOS_VIEW_VISIBLE);
            payload.put("data", new JSONObject());
            return payload;
        } catch (JSONException e) {
            throw new IllegalStateException("build Cocos visible event failed", e);
        }
    }
}
