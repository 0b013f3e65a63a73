package com.jalnelix.flutter.hybridrouter.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * The request codes one page handed out, each with the channel result or callback that gets the
 * activity result. Codes stay within 16 bits, as fragments require.
 */
class PageResults {
    static final String EXTRA_RESULT = "hybrid_page_result";
    private static final int FIRST_CODE = 0x1000;
    private static final int LAST_CODE = 0xFFFF;

    private final SparseArray<Object> pending = new SparseArray<>();
    private int nextCode = FIRST_CODE;

    int add(Object receiver) {
        int code = nextCode;
        nextCode = nextCode >= LAST_CODE ? FIRST_CODE : nextCode + 1;
        if (receiver != null) {
            pending.put(code, receiver);
        }
        return code;
    }

    /** False when the code was not handed out by this page. */
    boolean dispatch(int requestCode, int resultCode, Intent data) {
        Object receiver = pending.get(requestCode);
        if (receiver == null) {
            return false;
        }
        pending.remove(requestCode);
        if (receiver instanceof ActivityResultCallback) {
            ((ActivityResultCallback) receiver).onActivityResult(requestCode, resultCode, data);
        } else if (receiver instanceof MethodChannel.Result) {
            ((MethodChannel.Result) receiver).success(toReply(resultCode, data));
        }
        return true;
    }

    /** The reply a Flutter page gets: resultCode, and data from the result map or the extras. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toReply(int resultCode, Intent data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultCode", resultCode);
        Map<String, Object> values = new HashMap<>();
        if (data != null) {
            Object result = data.getSerializableExtra(EXTRA_RESULT);
            if (result instanceof Map) {
                values.putAll((Map<String, Object>) result);
            } else if (data.getExtras() != null) {
                Bundle extras = data.getExtras();
                for (String key : extras.keySet()) {
                    values.put(key, extras.get(key));
                }
            }
        }
        reply.put("data", values);
        return reply;
    }

    /** Finishes the activity with RESULT_OK and the result map (if any) for its opener. */
    static void finishWithResult(Activity activity, Map<String, Object> result) {
        if (activity == null) {
            return;
        }
        if (result != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, new HashMap<>(result));
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }
}
