package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Scans a QR code for a caller that is not an activity waiting for a result: a transparent page
 * ({@link QrScanProxyActivity}) opens the app's scan page for its result and hands the text to the
 * listener. One scan is pending at a time; a newer one replaces its listener.
 */
public final class QRCodeUtils {

    public interface OnScanFinishListener {
        void handleScanResult(String result);
    }

    private static OnScanFinishListener pendingListener;

    private QRCodeUtils() {
    }

    public static void handlerQr(Context context, JSONObject params, OnScanFinishListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, QrScanProxyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The scanned text (null when the scan was left) goes to the pending listener, once.
     */
    static void finishScan(String result) {
        OnScanFinishListener listener = pendingListener;
        pendingListener = null;
        if (listener != null && result != null) {
            listener.handleScanResult(result);
        }
    }
}
