package wdb.android.jalnelix.com.basewx.debug;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * The Weex debug switch: a debug server address turns debug mode on, none turns it off. Each change
 * tells the listeners and asks the open Weex pages to reload ("DEBUG_INSTANCE_REFRESH"); the Weex
 * stand-in has no debugger to hand the address to.
 */
public final class DebugBridge {

    public interface DebugModeListener {
        void onDebugModeChanged(boolean enable);
    }

    private static final List<DebugModeListener> listeners = new ArrayList<>();

    private DebugBridge() {
    }

    public static void addListener(DebugModeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DebugModeListener listener) {
        listeners.remove(listener);
    }

    public static void setDebugUrl(String url) {
        boolean enable = !TextUtils.isEmpty(url);
        for (DebugModeListener listener : new ArrayList<>(listeners)) {
            listener.onDebugModeChanged(enable);
        }
        if (Globals.getApplication() != null) {
            LocalBroadcastManager.getInstance(Globals.getApplication()).sendBroadcast(new Intent("DEBUG_INSTANCE_REFRESH"));
        }
    }
}
