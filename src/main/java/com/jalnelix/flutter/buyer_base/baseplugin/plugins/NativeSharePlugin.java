/*
 * Bridges the "wdb_native_share" Flutter channel to the app's native share screens. The JSON codec
 * decodes each call's arguments as an org.json JSONObject. Each request picks a host context,
 * mostly from the page HybridRouter reports as current, then takes one of three routes: ShareJump
 * with flat fields, a share URI opened through Nav, or a link panel handed to WDBShareManager.
 * Failures reply "-1", an unsupported panel type "-2" and a panel build that throws "-3".
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.ScreenAdaptUtil;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.FlutterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class NativeSharePlugin extends SafeFlutterPlugin {

    /**
     * Set on engine attach and cleared on detach; the registerWith path keeps its channel in a
     * local, so this field stays null for instances made there.
     */
    MethodChannel channel;

    /**
     * Registration for the older Registrar embedding: it builds its own channel with the same name
     * and codec and binds a fresh instance, bypassing onSafeAttachedToEngine.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "wdb_native_share", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new NativeSharePlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "wdb_native_share", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        switch (call.method) {
            case "share":
                // JSONMethodCodec hands map arguments over as org.json JSONObject, which makes
                // this cast hold for object payloads.
                JSONObject shareObj = (JSONObject) call.arguments;
                share(shareObj, result);
                break;
            case "share_panel":
                sharePanel((JSONObject) call.arguments, result);
                break;
            case "newShare":
                newShare((JSONObject) call.arguments, result);
                break;
            default:
                break;
        }
    }

    /**
     * "imagePath": 图片路径
     * "miniProgramPath": 小程序页面路径
     * "miniProgramId": 小程序appid
     * "withShareTicket": 是否需要带shareTicket参数
     * "sharePanelType": 分享面板类型
     **/
    private void share(JSONObject shareObj, SafeResult result) {
        // Without a current page there is no context to start the share from, so the call fails at
        // once and no finish listener is registered.
        final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 share", null);
            return;
        }

        // The success reply comes from this listener when the share activity reports it finished,
        // not when ShareJump.share returns, so it is set before the share starts.
        ShareJump.setOnFinishShareCallbackListener(new OnFinishShareCallbackListener() {
            @Override
            public void onListenerShareActivityFinish() {
                result.success(null);
            }
        });
        try {
            // getString, getInt and getBoolean throw JSONException when a key is absent, so all
            // thirteen keys read here are required; a payload without "utId", for example, ends in
            // "share parse args failure".
            ShareJump.share(flutterPage.getContext(),
                    shareObj.getString("title"),
                    shareObj.getString("description"),
                    shareObj.getString("imageUrl"),
                    shareObj.getString("jumpUrl"),
                    shareObj.getInt("shareType"),
                    shareObj.getString("reportType"),
                    shareObj.getString("reportID"),
                    shareObj.getString("utId"),
                    null,
                    shareObj.getString("imagePath"),
                    shareObj.getString("miniProgramPath"),
                    shareObj.getString("miniProgramId"),
                    shareObj.getBoolean("withShareTicket"),
                    shareObj.getInt("sharePanelType")
            );
        } catch (JSONException e) {
            e.printStackTrace();
            result.error("-1", "share parse args failure", null);
        } catch (Exception e) {
            e.printStackTrace();
            result.error("-1", "share failure", null);
        }
    }

    // 调原生的share页面
    private void newShare(JSONObject shareObj, SafeResult result) {
        // The application context is kept only if the lookup below throws; otherwise the page's
        // context or, failing that, the top activity replaces it.
        Context context = WDUT.getApplication();
        try {
            final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
            if (flutterPage != null && flutterPage.getContext() != null) {
                context = flutterPage.getContext();
            } else {
                context = ScreenAdaptUtil.getTopActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getJSONObject throws when "newShareDO" is missing or not an object, which the catch
            // turns into "newShare failure".
            JSONObject shareDOObj = shareObj.getJSONObject("newShareDO");
            Uri parse = Uri.parse("weidianbuyer://wdb/share");
            // appendQueryParameter percent-encodes the JSON text, so {"a":1} travels as
            // newShareDO=%7B%22a%22%3A1%7D.
            Uri.Builder builder = parse.buildUpon().appendQueryParameter("newShareDO", shareDOObj.toString());
            parse = builder.build();
            Nav.from(context).toUri(parse);
            // Success is sent as soon as Nav is asked to open the URI; what happens on the share
            // page is not reported back.
            result.success(null);
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error("-1", "newShare failure", null);
        }
    }

    private void sharePanel(JSONObject args, SafeResult result) {
        final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        if (flutterPage == null) {
            result.error("-1", "没有有效的页面 sharePanel", null);
            return;
        }
        // optInt gives 1 when "panelType" is absent or not a number, so such a call is treated as
        // a link panel; any other value replies "-2".
        int panelType = args.optInt("panelType", 1);
        if (panelType == 1) {
            try {
                ShareDO shareDO = new ShareDO();
                ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
                ShareLinkPanelBean.LinkPanel panel = new ShareLinkPanelBean.LinkPanel();
                // "content" itself is required, but every field inside it is read with optString,
                // so a missing field becomes an empty string instead of an error.
                JSONObject content = args.getJSONObject("content");
                panel.content = content.optString("content");
                panel.url = content.optString("url");
                panel.title = content.optString("title");
                panel.scene = content.optString("scene");
                panel.imageUrl = content.optString("imageUrl");
                shareLinkPanelBean.content = panel;
                shareLinkPanelBean.panelType = panelType;
                // This is fastjson's JSONArray, unlike the org.json types of the arguments; it
                // holds the single link panel bean as a Java object.
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(shareLinkPanelBean);
                shareDO.panelList = jsonArray;
                WDBShareManager.jumpToSharePanel(flutterPage.getContext(), shareDO);
                result.success(null);
            } catch (Exception e) {
                // The details carry the stack trace of e itself.
                result.error("-3", e.getMessage(), Log.getStackTraceString(e));
            }
        } else {
            result.error("-2", "暂不支持", null);
        }
    }
}
