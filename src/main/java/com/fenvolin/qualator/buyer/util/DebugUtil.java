/*
 * Provides a debug-menu entry that lets a developer route named back-end modules to other
 * addresses. prepareWDebug registers the item, and its click opens ServerAddDialog. A completed
 * entry switches that module's URL interceptor through addVapUrl, appends the entry to a saved
 * text list and refreshes the debug panel. appointVapUrl separately installs fixed interceptors
 * chosen by build type.
 */
package com.fenvolin.qualator.buyer.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenvolin.compat.BaseApplication;
import com.fenvolin.qualator.buyer.dialog.ServerAddDialog;
import com.jalnelix.debug.item.DebugItem;
import com.jalnelix.debug.core.DebugCore;
import com.jalnelix.vap.android.interceptor.url.UrlInterceptor;
import com.qualator.network.vap.core.VapCore;

public class DebugUtil {

    /**
     * Created lazily in getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    private static volatile DebugUtil debugUtil = null;
    private StringBuilder entitiy;
    private DebugCore debugCore = DebugCore.getInstance();
    private DebugItem cItemDate = new DebugItem();
    private Context context;
    private ServerAddDialog dialog;
    private static final String VAP_SHOP_URL = "10.1.120.154:20880";  //商城VapUrl

    public static final String VAPURL_DAILY = "10.1.121.158:20880";
    public static final String VAPURL = "10.2.101.81:20880";
    public static final String VAPURL_COMMNITY = "10.2.129.84:2358"; //社区

    /**
     * Keeps only the application context, so the singleton does not hold on to the activity passed
     * to getInstance.
     */
    private DebugUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The activity is used only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static DebugUtil getInstance(Activity activity) {
        if (debugUtil == null) {
            synchronized (DebugUtil.class) {
                if (debugUtil == null) {
                    debugUtil = new DebugUtil(activity);
                }
            }
        }
        return debugUtil;
    }

    /**
     * 添加Debug菜单
     */
    public void prepareWDebug() {
        cItemDate.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServerDialog();
            }
        };
        cItemDate.title = "增改后台拦截器";
        debugCore.addItem(cItemDate);
        debugCore.show();
    }

    /**
     * 显示添加域名地址的窗口
     */
    private void showServerDialog() {
        // The dialog and its listener are built once and reused on later clicks.
        if (dialog == null) {
            dialog = new ServerAddDialog();
            dialog.setOnAddCompleteListener(new ServerAddDialog.OnAddCompleteListener() {
                @Override
                public void onAddComplete(String flag, String url) {
                    // Both values must be non-empty. The interceptor is switched first; then the
                    // entry is appended to the saved text as "flag : url" plus a newline, so the
                    // stored list grows by one line per addition.
                    if (!"".equals(flag) && !"".equals(url)) {
                        addVapUrl(flag, url);
                        entitiy = new StringBuilder(FileUtil.loadString(DebugUtil.this.context, "debugServerEntity"));
                        entitiy.append(flag).append(" : ").append(url).append("\n");
                        FileUtil.saveString(DebugUtil.this.context, "debugServerEntity", entitiy.toString());
                        debugCore.refresh();
                    }
                }
            });

        }
        // The dialog is shown over the application's top activity, which requires the application
        // context to be a BaseApplication.
        dialog.show(((BaseApplication) context.getApplicationContext()).getTopicActivity().getFragmentManager(), "serverDialog");
    }

    /**
     * 关闭添加域名地址的窗口
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void clearData() {
        debugCore.removeItem(cItemDate);
    }


    /**
     * 存在两个条件下  需要动态绑定后台拦截器
     */
    public static void appointVapUrl() {
        // Pre-release builds route both "ares" and "community", debug builds only "ares", and
        // other builds add nothing. The pre-release test comes first, so it wins if both flags
        // hold.
        if (Builder.isPreRelease()) {
            VapCore.getInstance().addUrlInterceptor("ares", null, null, new UrlInterceptor(VAPURL));
            VapCore.getInstance().addUrlInterceptor("community", null, null, new UrlInterceptor(VAPURL_COMMNITY));
        } else if (Builder.isDebug()) {
            VapCore.getInstance().addUrlInterceptor("ares", null, null, new UrlInterceptor(VAPURL_DAILY));
        }
    }

    /**
     * 对不同的服务改变其后台地址
     */
    public static void addVapUrl(String module, String address) {
        // For "ares", "commonserver" and "community", existing interceptors are removed first so
        // the new address replaces the old one; any other module name only gets an extra
        // interceptor.
        if ("ares".equals(module)) {
            VapCore.getInstance().removeContextInterceptors("ares", null, null);
        }

        if ("commonserver".equals(module)) {
            VapCore.getInstance().removeContextInterceptors("commonserver", null, null);
        }

        if ("community".equals(module)) {
            VapCore.getInstance().removeContextInterceptors(module, null, null);
        }
        VapCore.getInstance().addUrlInterceptor(module, null, null, new UrlInterceptor(address));
    }
}
