package com.qualator.lib.jsbridge_generate;

import android.support.annotation.Keep;

import com.cocos.lib.jalnelix.jsb.jsbridge.CocosJsbridgePlugin;
import com.fenvolin.payment.jsplugin.MiniAppPlugin;
import com.fenvolin.qualator.buyer.push.PushStateJsPlugin;
import com.jalnelix.android.lib.media.create.mapcheck.MapCheckPlugin;
import com.jalnelix.android.wdb.payment.PaymentExtendPlugin;
import com.jalnelix.android.wdb.webview.plugin.CommonWebPlugin;
import com.jalnelix.android.wdb.webview.plugin.CoreWebPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.LocationModule;
import com.jalnelix.android.wdb.webview.plugin.buyer.OrderListPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.GoodsDetailPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.CouponPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.AddressPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.CameraPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ContactPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.DownloadPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ScanPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ImagePickPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.MessagePlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.FavoritePlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ShopCartPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.SettingsPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.LocationPermissionPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ThorRequestPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ShopActivityPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.UserInfoPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.VideoPlayPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.PrePagePlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonClipboardPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonLoginPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonMediaPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonNavigationPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonNetworkPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonSharePlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonStoragePlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonSystemPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonToastPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonTrackPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.CommonUiPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.LocationPlugin;
import com.qualator.lib.face.FacePlugin;
import com.qualator.lib.face.OCRPlugin;
import com.qualator.lib.wdjsbridge.collect.CollectInfo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class JSBridgeMainPluginCenter {

    /**
     * Raw list of CollectInfo entries, kept in registration order.
     */
    private static final List PLUGINS = new ArrayList();

    /**
     * Returns the live shared list, not a copy, so changes made by callers are visible to every
     * later caller.
     */
    public static List get(){
        return PLUGINS;
    }

    static {
        put(CollectInfo.create(PushStateJsPlugin.class));
        put(CollectInfo.create(MapCheckPlugin.class));
        put(CollectInfo.create(CocosJsbridgePlugin.class));
        put(CollectInfo.create(MiniAppPlugin.class));
        put(CollectInfo.create(FacePlugin.class));
        put(CollectInfo.create(OCRPlugin.class));
        put(CollectInfo.create(CoreWebPlugin.class));
        put(CollectInfo.create(CommonWebPlugin.class));
        // Classes written with full package names are used exactly like the imported ones; they
        // are simply not imported above.
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.buyer.BuyerCorePlugin.class));
        put(CollectInfo.create(OrderListPlugin.class));
        put(CollectInfo.create(GoodsDetailPlugin.class));
        put(CollectInfo.create(CouponPlugin.class));
        put(CollectInfo.create(AddressPlugin.class));
        put(CollectInfo.create(CameraPlugin.class));
        put(CollectInfo.create(ContactPlugin.class));
        put(CollectInfo.create(DownloadPlugin.class));
        put(CollectInfo.create(ScanPlugin.class));
        put(CollectInfo.create(ImagePickPlugin.class));
        put(CollectInfo.create(MessagePlugin.class));
        put(CollectInfo.create(LocationModule.class));
        put(CollectInfo.create(FavoritePlugin.class));
        put(CollectInfo.create(ShopCartPlugin.class));
        put(CollectInfo.create(SettingsPlugin.class));
        put(CollectInfo.create(LocationPermissionPlugin.class));
        put(CollectInfo.create(ThorRequestPlugin.class));
        put(CollectInfo.create(ShopActivityPlugin.class));
        put(CollectInfo.create(UserInfoPlugin.class));
        put(CollectInfo.create(VideoPlayPlugin.class));
        put(CollectInfo.create(PrePagePlugin.class));
        // The melrelor plugins are referenced by package name because they are not imported.
        put(CollectInfo.create(melrelor.bridge.LiveJsPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.buyer.pay.PayPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.buyer.pay.PayCallbackPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.CommonAppPlugin.class));
        put(CollectInfo.create(com.jalnelix.android.wdb.webview.plugin.common.CommonDevicePlugin.class));
        put(CollectInfo.create(CommonNetworkPlugin.class));
        put(CollectInfo.create(CommonStoragePlugin.class));
        put(CollectInfo.create(CommonSharePlugin.class));
        put(CollectInfo.create(CommonNavigationPlugin.class));
        put(CollectInfo.create(LocationPlugin.class));
        put(CollectInfo.create(CommonLoginPlugin.class));
        put(CollectInfo.create(CommonMediaPlugin.class));
        put(CollectInfo.create(CommonClipboardPlugin.class));
        put(CollectInfo.create(CommonToastPlugin.class));
        put(CollectInfo.create(CommonTrackPlugin.class));
        put(CollectInfo.create(CommonSystemPlugin.class));
        put(CollectInfo.create(CommonUiPlugin.class));
        put(CollectInfo.create(melrelor.module.LiveModulePlugin.class));
        put(CollectInfo.create(melrelor.page.LivePagePlugin.class));
        put(CollectInfo.create(melrelor.plugin.LiveMainPlugin.class));
        put(CollectInfo.create(melrelor.plugin.LiveExtraPlugin.class));
        put(CollectInfo.create(melrelor.service.LiveServicePlugin.class));
        put(CollectInfo.create(PaymentExtendPlugin.class));
    }

    /**
     * Appends with no null or duplicate check, so registering a class twice leaves two entries.
     * The list is an unsynchronized ArrayList, so calls made after class initialization must not
     * overlap with readers of get().
     */
    public static void put(CollectInfo info){
        PLUGINS.add(info);
    }
}
