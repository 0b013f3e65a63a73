/*
 * Static wrappers for calls on the clipboard, the package manager and the connectivity manager.
 * Each method takes the manager as its first argument, followed by the call's own arguments, and
 * then forwards, replaces or drops the call. Clipboard reads and set calls first check
 * PrivacySentry's dangerous state. Reads then also check the clipboard-read switch, and either
 * block returns an empty placeholder. The installed-package query always returns an empty list.
 * Default-network listener registration and unregistration go through NetworkCallbackDispatcher,
 * while request-based registration goes to the system directly.
 */
package com.fenvolin.qualator.buyer.proxy;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.util.ToastUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.yl.lib.sentry.hook.PrivacySentry;
import com.yl.lib.sentry.hook.util.PrivacyClipBoardManager;
import com.yl.lib.sentry.hook.util.PrivacyProxyUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyerProxy {

    /**
     * Only writes one info line under the ProxyBeforeR tag.
     */
    public static void justPrint() {
        Log.i("ProxyBeforeR","justPrint");

    }

    /**
     * Ignores packageManager and flag and never queries the system, so every path returns a new
     * empty ArrayList and callers see no installed packages.
     */
    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager ,int flag) {
        PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getInstalledPackages","安装包-getInstalledPackages","",false,false);
        // In dangerous state it returns before the debug toast; otherwise the result is the same
        // empty list.
        if (PrivacySentry.Privacy.INSTANCE.inDangerousState()) return new ArrayList<>();

        // The toast appears only when BPluginDebugUtil reports debug; otherwise the method returns
        // silently.
        if (BPluginDebugUtil.isDebug()) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "已经禁止读取应用安装列表");
        }
        return new ArrayList<>();
    }


    // 读取clipboard
    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        // Dangerous state returns a one-item plain-text clip with empty text instead of null, so
        // callers that read item 0 still get a value; nothing is logged on this path.
        if (PrivacySentry.Privacy.INSTANCE.inDangerousState()) return ClipData.newPlainText("Label", "");
        if (PrivacyClipBoardManager.Companion.isReadClipboardEnable()) {
            // The toast is wrapped so that a failure to show it is only printed, and the real clip
            // is still returned.
            try {
                ToastUtil.showUTTextToast("已将剪切板中的内容粘贴到微店",AppUtil.getAppContext(),0,17,0,400);
            }catch (Exception e){
                e.printStackTrace();
            }

            PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getPrimaryClip","剪贴板内容-getPrimaryClip","",false,false);
            return clipboardManager.getPrimaryClip();
        } else {
            PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getPrimaryClip","读取系统剪贴板关闭","",false,false);
            // The same empty placeholder as the dangerous-state path, but this path is logged as
            // the clipboard switch being off.
            return ClipData.newPlainText("Label", "");
        }
    }

    public static CharSequence getText(ClipboardManager clipboardManager) {
        // Returns an empty string, not null.
        if (PrivacySentry.Privacy.INSTANCE.inDangerousState()) return "";
        // The enabled branch is empty. Only the disabled case returns early here, while the
        // enabled case falls through to the toast, the log and the real read below.
        if (PrivacyClipBoardManager.Companion.isReadClipboardEnable()) {
        }else {
            PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getText","读取系统剪贴板关闭","",false,false);
            return "";
        }
            try {
                ToastUtil.showUTTextToast("已将剪切板中的内容粘贴到微店", AppUtil.getAppContext(), 0, 17, 0, 400);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getText", "剪贴板内容-getText", "", false, false);
        return clipboardManager.getText() ;
    }

    // 设置clipboard
    public static void setPrimaryClip(ClipboardManager clipboardManager,  ClipData clip) {
        // Logged before the checks, so a write skipped by dangerous state or a null clip is still
        // recorded.
        PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("setPrimaryClip","设置剪贴板内容-setPrimaryClip","",false,false);

        if (PrivacySentry.Privacy.INSTANCE.inDangerousState())    return;
        // A null clip is dropped without reaching the system manager.
        if (clip == null) {
            return;
        }
        clipboardManager.setPrimaryClip(clip);
    }

    // 设置clipboard
    public static void setText(ClipboardManager clipboardManager,  CharSequence clip) {
        // Unlike setPrimaryClip, clip is passed on as given, null included; only dangerous state
        // blocks the write.
        PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("setText","设置剪贴板内容-setText","",false,false);
        if (PrivacySentry.Privacy.INSTANCE.inDangerousState())    return;
        clipboardManager.setText(clip);
    }

    // 读取clipboard
    public static ClipDescription getPrimaryClipDescription(ClipboardManager clipboardManager) {
        // Both blocked paths return a description with an empty label and one text/plain MIME
        // type, matching the empty text clip that getPrimaryClip returns.
        if (PrivacySentry.Privacy.INSTANCE.inDangerousState())    return new ClipDescription("" ,new String[]{"text/plain"});
        if (PrivacyClipBoardManager.Companion.isReadClipboardEnable()) {
            PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getPrimaryClipDescription","剪贴板内容-getPrimaryClipDescription","",false,false);

            return clipboardManager.getPrimaryClipDescription();
        }else {
            PrivacyProxyUtil.Util.INSTANCE.doFilePrinter("getPrimaryClipDescription","读取系统剪贴板关闭","",false,false);
            return new ClipDescription("" ,new String[]{"text/plain"});
        }
    }

    /**
     * Has no dangerous-state check and no logging. Below API 28, where ClipboardManager has no
     * clearPrimaryClip, the call does nothing and the clip stays.
     */
    public static void clearPrimaryClip(ClipboardManager clipboardManager) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        }
    }

    // 注册网络状态监听器
    public static void registerDefaultNetworkCallback(ConnectivityManager connectivityManager,
                                                      ConnectivityManager.NetworkCallback networkCallback){
        // Handed to the dispatcher, which may keep the listener in its own list instead of
        // registering it with the system.
        NetworkCallbackDispatcher.registerDefaultNetworkCallback(connectivityManager,networkCallback);
    }

    // 注册网络状态监听器
    public static void registerDefaultNetworkCallback(ConnectivityManager connectivityManager,
                                                      ConnectivityManager.NetworkCallback networkCallback, Handler handler){
        // The handler reaches the system only if the dispatcher registers there; a listener kept
        // in the list loses it.
        NetworkCallbackDispatcher.registerDefaultNetworkCallback(connectivityManager,networkCallback,handler);
    }

    // 注册网络状态监听器
    public static void registerNetworkCallback(ConnectivityManager connectivityManager, NetworkRequest request,
                                                      ConnectivityManager.NetworkCallback networkCallback, Handler handler){
        // Request-based listeners bypass the dispatcher and never enter its list; the dispatcher's
        // unregister falls back to the system for them.
        connectivityManager.registerNetworkCallback(request,networkCallback,handler);
    }

    // 取消注册网络状态监听器
    public static void unregisterNetworkCallback(ConnectivityManager connectivityManager,
                                                 ConnectivityManager.NetworkCallback networkCallback){
        // Must go through the dispatcher so that a listener held in its list is removed there
        // rather than passed to a system that never saw it.
        NetworkCallbackDispatcher.unregisterNetworkCallback(connectivityManager,networkCallback);
    }

    // 取消注册网络状态监听器
    public static void unregisterNetworkCallback(ConnectivityManager connectivityManager,
                                                 PendingIntent operation){
        // The PendingIntent overload exists from API 23; below that the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.unregisterNetworkCallback(operation);
        }
    }

}
