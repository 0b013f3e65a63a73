// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the engine's bridge thread, on which posted work runs in order.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.HandlerThread;

public class WXBridgeManager {
    private static volatile WXBridgeManager instance;
    private final Handler handler;

    private WXBridgeManager() {
        HandlerThread thread = new HandlerThread("WeexJSBridgeThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static WXBridgeManager getInstance() {
        if (instance == null) {
            synchronized (WXBridgeManager.class) {
                if (instance == null) {
                    instance = new WXBridgeManager();
                }
            }
        }
        return instance;
    }

    public void post(Runnable r) {
        handler.post(r);
    }
}
