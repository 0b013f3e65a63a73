/*
 * Builds a fixed registry of JavaScript bridge plugin descriptors when the class is first used.
 * The static block wraps each plugin class in a CollectInfo and appends it through put, so the
 * list order follows the order of the put calls. Callers read the registry through get, which
 * returns the same list instance every time, and may append further entries with put.
 */
package com.qualator.lib.jsbridge_generate;

import android.support.annotation.Keep;

import com.cocos.lib.jalnelix.jsb.jsbridge.CocosJsbridgePlugin;
import com.fenvolin.qualator.buyer.push.PushStateJsPlugin;
import com.jalnelix.android.lib.media.create.mapcheck.MapCheckPlugin;
import com.jalnelix.android.wdb.payment.PaymentExtendPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.LocationModule;
import com.jalnelix.android.wdb.webview.plugin.buyer.ContactPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.LocationPermissionPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ThorRequestPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ShopActivityPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.UserInfoPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.VideoPlayPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.PrePagePlugin;
import com.jalnelix.android.wdb.webview.plugin.common.LocationPlugin;
import com.qualator.lib.face.FacePlugin;
import com.qualator.lib.face.OCRPlugin;
import com.qualator.lib.wdjsbridge.collect.CollectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep marks the class to be retained when code shrinking is on, so it is not removed even when no
 * code refers to it directly.
 */
@Keep
public class JSBridgeMainPluginCenter {

    /**
     * A raw ArrayList holding CollectInfo objects; it has no synchronization, so concurrent put
     * calls, or a put during iteration, need outside locking.
     */
    private static final List PLUGINS = new ArrayList();

    public static List get(){
        // Returns the live list rather than a copy, so callers that add or remove items change the
        // registry for everyone.
        return PLUGINS;
    }

    static {
        // Touching the class through get or put runs this block first, so the built-in plugins are
        // always at the head of the list, ahead of entries added later through put.
        put(CollectInfo.create(PushStateJsPlugin.class));
        put(CollectInfo.create(MapCheckPlugin.class));
        put(CollectInfo.create(CocosJsbridgePlugin.class));
        put(CollectInfo.create(FacePlugin.class));
        put(CollectInfo.create(OCRPlugin.class));
        put(CollectInfo.create(ContactPlugin.class));
        put(CollectInfo.create(LocationModule.class));
        put(CollectInfo.create(LocationPermissionPlugin.class));
        put(CollectInfo.create(ThorRequestPlugin.class));
        put(CollectInfo.create(ShopActivityPlugin.class));
        put(CollectInfo.create(UserInfoPlugin.class));
        put(CollectInfo.create(VideoPlayPlugin.class));
        put(CollectInfo.create(PrePagePlugin.class));
        // The melrelor plugins are referenced by package name because they are not imported.
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.buyer.pay.PayPlugin.class));
        put(CollectInfo.create(LocationPlugin.class));
        put(CollectInfo.create(PaymentExtendPlugin.class));
        put(CollectInfo.create(com.fenvolin.qualator.buyer.push.PushStateBridge.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.DeviceDebugPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.buyer.AlipayPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.buyer.pay.PurpleClubPayPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.CommentPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.CopyTextPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.ImageToBase64Plugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.NotificationPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.OpenAppPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.QrCodePlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.SaveImagePlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.SharePlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.StatusBarHeightPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.UserIdPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.VideoDownloadPlugin.class));
        put(CollectInfo.create(melrelor.jsbridge2.DynamicCallPlugin.class));
        put(CollectInfo.create(melrelor.jsplugins.AddressUpdatePlugin.class));
        put(CollectInfo.create(melrelor.jsplugins.CartRefreshPlugin.class));
        put(CollectInfo.create(melrelor.orderwebview.InvoiceInfoPlugin.class));
        put(CollectInfo.create(melrelor.plugin.OrderRefreshPlugin.class));
        put(CollectInfo.create(melrelor.track3.WtCommitPlugin.class));
    }

    public static void put(CollectInfo info){
        // Duplicates are not checked, so putting the same plugin class twice yields two entries.
        PLUGINS.add(info);
    }
}
