package com.jalnelix.android.wdb.share;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.HashMap;

/**
 * WDBShareManager 的分享结果转发：收到各渠道发出的 platform_share_* 和 share_life_clicked 消息后，
 * 交给当前的 ShareResultListener。成功、失败或取消后 listener 即清空，只收一次结果。
 */
public class BezierPointEvaluator {

    private WDBShareManager.ShareResultListener listener;
    private boolean registered;

    public synchronized void setShareResultListener(WDBShareManager.ShareResultListener listener) {
        this.listener = listener;
        if (listener != null && !registered) {
            registered = true;
            WDMessager messager = WDMessager.getInstance();
            messager.registerIfAbsent(this, "platform_share_success", ThreadMode.MAIN, "onShareSuccess", MessageEvent.class);
            messager.registerIfAbsent(this, "platform_share_fail", ThreadMode.MAIN, "onShareFail", MessageEvent.class);
            messager.registerIfAbsent(this, "platform_share_cancel", ThreadMode.MAIN, "onShareCancel", MessageEvent.class);
            messager.registerIfAbsent(this, "share_life_clicked", ThreadMode.MAIN, "onShareClick", MessageEvent.class);
        }
    }

    public void onShareSuccess(MessageEvent event) {
        WDBShareManager.ShareResultListener l = take();
        if (l != null) {
            l.onShareComplete(platformOf(event), new HashMap<String, Object>());
        }
    }

    public void onShareFail(MessageEvent event) {
        WDBShareManager.ShareResultListener l = take();
        if (l != null) {
            l.onShareError(platformOf(event), new HashMap<String, Object>(), "分享失败");
        }
    }

    public void onShareCancel(MessageEvent event) {
        WDBShareManager.ShareResultListener l = take();
        if (l != null) {
            l.onShareCancel(platformOf(event), new HashMap<String, Object>());
        }
    }

    public void onShareClick(MessageEvent event) {
        WDBShareManager.ShareResultListener l;
        synchronized (this) {
            l = listener;
        }
        if (l instanceof WDBShareManager.ShareLifeListener) {
            ((WDBShareManager.ShareLifeListener) l).onShareClick(platformOf(event));
        }
    }

    private synchronized WDBShareManager.ShareResultListener take() {
        WDBShareManager.ShareResultListener l = listener;
        listener = null;
        return l;
    }

    /** 消息值为渠道 id；不是数字时为 -1 */
    static int platformOf(MessageEvent event) {
        Object data = event == null ? null : event.getData();
        if (data instanceof Number) {
            return ((Number) data).intValue();
        }
        if (data != null) {
            try {
                return Integer.parseInt(String.valueOf(data));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
