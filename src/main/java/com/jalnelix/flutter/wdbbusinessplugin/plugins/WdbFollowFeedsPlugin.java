/*
 * Connects the follow-feeds Flutter page to native Android features over a JSON-coded method
 * channel, in both directions. Static methods push events to Dart (tab clicks, native home
 * initialization, a successful post) through one static channel, and do nothing while it is null.
 * Incoming calls use the current hybrid page from HybridRouter and its context to open native
 * screens, show a dialog, preload video, share, read a badge flag or collect a shop. Most handlers
 * reply null straight away. toFeedDetail replies later from an activity result, and collectShop
 * replies from a network callback.
 */
package com.jalnelix.flutter.wdbbusinessplugin.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vdplayer.exo.PreloadManager;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.follow.frament.FeedMultipleItemDialogFragment;
import com.jalnelix.android.wdb.follow.util.FollowShareHelper;
import com.jalnelix.android.wdb.follow.util.FollowUserConfigManaer;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import melrelor.flutter.SafeMethodCallHandler;

public class WdbFollowFeedsPlugin extends SafeMethodCallHandler implements FlutterPlugin {

    /**
     * Static so that the static event methods can reach Dart without an instance; the latest
     * registration or attach overwrites it, and detach clears it.
     */
    private static MethodChannel sChannel;
    /**
     * Records native home initialization even when no channel exists at that moment, so Dart can
     * still learn of it later through nativeHasInitialized.
     */
    private static boolean isNativeHomeInit = false;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // JSONMethodCodec delivers arguments as org.json values, which is why onSafeMethodCall
        // checks for an org.json JSONObject.
        sChannel = new MethodChannel(registrar.messenger(), "wdb_follow_feeds", JSONMethodCodec.INSTANCE);
        sChannel.setMethodCallHandler(new WdbFollowFeedsPlugin());
    }

    /**
     * Uses hotPage as the default source.
     */
    public static void onTabClicked() {
        onTabClicked("hotPage");
    }

    public static void onTabClicked(String from) {
        if (sChannel == null) {
            return;
        }
        HashMap<String,Object> groupMaps = new HashMap<>();
        groupMaps.put("refresh", true);
        groupMaps.put("from", from);
        // Sends a map such as {refresh: true, from: "hotPage"} and registers no result callback.
        sChannel.invokeMethod("tabClicked",groupMaps);
    }

    public static void onAppIsInitMsg() {
        isNativeHomeInit = true;
        if(sChannel == null) {
            return;
        }
        sChannel.invokeMethod("appHasInitialized",null);
    }

    public static void onSendFeedSuccess(){
        if (sChannel == null) {
            return;
        }
        // Reuses the tabClicked event to report a successful post, with groupId "0" and the
        // logged-in seller id as topShopId.
        HashMap<String,Object> groupMaps = new HashMap<>();
        groupMaps.put("refresh", true);
        groupMaps.put("groupId","0");
        groupMaps.put("topShopId", WdLogin.getInstance().getSellerId());
        sChannel.invokeMethod("tabClicked",groupMaps);
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        // Holds an org.json value or null; several cases ignore anything that is not a JSONObject
        // and just reply null.
        Object argumentsObj = call.arguments;
        switch(call.method){
            case "toFeedDetail":{
                if(argumentsObj instanceof JSONObject){
                    // Round-trips the JSON text through fastjson to build a string map. That map,
                    // with flutter=true added, becomes the query parameters of the detail route.
                    HashMap<String,String> itemParams = JSON.parseObject(argumentsObj.toString(),
                            new TypeReference<HashMap<String, String>>() {
                            });

                    itemParams.put("flutter", "true");
                    HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                    if (fragment != null) {
                        // The detail screen's result extras are copied key by key into a map for
                        // Dart, and a cancel or empty extras yields null. The values must be types
                        // the JSON codec can encode.
                        int requestCode = fragment.generateRequestCodeByCallback((requestCode1, resultCode, data) -> {
                            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                                Bundle bundle = data.getExtras();
                                Map<String,Object> resultMap = new HashMap<>();
                                for(String key : bundle.keySet()){
                                    resultMap.put(key, data.getExtras().get(key));
                                }
                                result.success(resultMap);
                            } else {
                                result.success(null);
                            }
                        });
                        // A Fragment page routes through the fragment so the result reaches the
                        // page's callback. Other pages need a context, and without one the call
                        // ends with null.
                        if (fragment instanceof Fragment) {
                            RouteUtils.route((Fragment)fragment, RouteUtils.getRouteURL("feed_comment_detail", itemParams), requestCode);
                        } else {
                            Context context = fragment.getContext();
                            if(context != null) {
                                RouteUtils.route(context, RouteUtils.getRouteURL("feed_comment_detail", itemParams), requestCode);
                            } else {
                                result.success(null);
                            }
                        }
                    } else {
                        result.success(null);
                    }
                }
                break;
            }
            // Forwards the whole argument object as JSON text under the flutter key; the reply is
            // null whether or not the screen opened.
            case "toFeedImagePreview": {
                if(argumentsObj instanceof JSONObject){
                    Bundle bundle = new Bundle();
                    bundle.putString("flutter", argumentsObj.toString());
                    HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                    if (fragment != null) {
                        Context context = fragment.getContext();
                        if (context != null) {
                            RouteUtils.route(context, RouteUtils.getRouteURL("feed_image_preview"), bundle);
                        }
                    }
                }
                result.success(null);
                break;
            }
            case "toFeedFullVideo":{
                // Only the feeds sub-object is forwarded, as JSON text under the flutter key.
                JSONObject json = ((JSONObject)argumentsObj).getJSONObject("feeds");
                if (json != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("flutter", json.toString());
                    HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                    if (fragment != null) {
                        Context context = fragment.getContext();
                        if(context != null) {
                            RouteUtils.route(context, RouteUtils.getRouteURL("full_item_video"), bundle);
                        }
                    }
                }
                result.success(null);
                break;
            }
            case "nativeHasInitialized":
                // Lets Dart read the flag set by onAppIsInitMsg, which covers an appHasInitialized
                // event sent before Dart was listening.
                result.success(isNativeHomeInit);
                break;
            case "preLoadVideo": {
                HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                if(argumentsObj instanceof JSONObject){
                    try {
                        JSONObject data = (JSONObject)argumentsObj;
                        String videoUrl = data.optString("videoUrl");
                        if (fragment != null) {
                            Context context = fragment.getContext();
                            // Preloading only runs when the wdbVideoCache config has preload set
                            // to true. Any exception here, such as a null config, is caught and
                            // printed, and Dart still gets null.
                            com.alibaba.fastjson.JSONObject config = ConfigCenter.getInstance().getConfigSync(context,"wdbVideoCache", com.alibaba.fastjson.JSONObject.class);
                            if(config.getBooleanValue("preload")){
                                PreloadManager.preload(context, videoUrl);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                result.success(null);
                break;
            }
            // Both method names open the same publish page. Argument entries become URL query
            // parameters after parseJSONObjToMap drops the empty ones.
            case "showDynamicDialog":
            case "postFollowDynamic": {
                String route = null;
                ArrayMap params = null;
                if(argumentsObj instanceof JSONObject) {
                    params = parseJSONObjToMap((JSONObject)argumentsObj);
                }
                route = Urls.generateUrl("weidianbuyer","wdb","/new_dynamic_publish",params,null);
                HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                if (fragment != null) {
                    Nav.from(fragment.getContext()).toUri(route);
                }
                result.success(null);
                break;
            }
            case "toFeedMultipleItemDialog": {
                if(argumentsObj instanceof JSONObject){
                    Bundle bundle = new Bundle();
                    bundle.putString("flutter", argumentsObj.toString());
                    HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                    if (fragment != null) {
                        Context context = fragment.getContext();
                        // The dialog receives the raw argument JSON under the flutter key and is
                        // shown against the page's context.
                        FeedMultipleItemDialogFragment f = FeedMultipleItemDialogFragment.newIntance(bundle);
                        f.show(context);
                    }
                }
                result.success(null);
                break;
            }

            case "shareFeed": {
                if(argumentsObj instanceof JSONObject){
                    HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                    if (fragment != null) {
                        // Passes the org.json object unchanged to the share helper.
                        FollowShareHelper.share(fragment.getContext(), (JSONObject) argumentsObj);
                    }
                }
                result.success(null);
                break;
            }
            case "showDynamicBadge": {
                HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                boolean isShow = false;
                if (fragment != null) {
                    Context context = fragment.getContext();
                    // Badge visibility comes from the user config manager, and it stays false when
                    // there is no page.
                    isShow = FollowUserConfigManaer.isVipAndFirstShow(context);
                }
                result.success(isShow);
                break;
            }
            case "collectShop": {
                if (argumentsObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) argumentsObj;
                    String shopId = jsonObject.optString("shopId");
                    // optString returns an empty string for a missing key, so this check treats a
                    // missing shopId and an empty one alike and replies null.
                    if (shopId == null || shopId.length() <= 0) {
                        result.success(null);
                    } else {
                        HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
                        if (fragment != null) {
                            // A logged-out user gets error -1 and no request is sent.
                            if (!WdLogin.getInstance().isLogin()) {
                                result.error("-1", "not login", null);
                                return;
                            }
                            UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
                            request.shopId = shopId;
                            // The reply waits for the collect request. Success replies null, and
                            // failure replies error -1 with the exception message and the
                            // exception itself as details.
                            SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
                                @Override
                                public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                                    result.success(null);
                                }

                                @Override
                                public void onFailure(ThorException e) {
                                    result.error("-1", e.getMessage(), e);
                                }
                            });
                        } else {
                            result.success(null);
                        }
                    }
                }
                break;
            }
            default:
                // Any unknown method name is reported back as not implemented.
                result.notImplemented();
        }

    }

    /**
     * Parse JSONObject to ArrayMap<String,String>, skipping empty values and trimming the rest.
     */
    private static ArrayMap<String, String> parseJSONObjToMap(JSONObject adJson) {
        // Null input yields null, not an empty map.
        if (adJson == null) {
            return null;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        Iterator<String> iterator = adJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // optString turns numbers and booleans into text. Empty values are skipped and the
            // rest trimmed, so {"a":" x ","b":""} gives {a=x}.
            String value = adJson.optString(key);
            if (!TextUtils.isEmpty(value)) {
                map.put(key, value.trim());
            }
        }

        return map;
    }

    /**
     * Empties the flutter_compress folder in the external cache by deleting each direct child. A
     * file that cannot be deleted now is scheduled for deletion when the VM exits, and any
     * exception is swallowed.
     */
    private void cleanFlutterCompressImage(Context context) {
        try {
            File dir = new File(context.getExternalCacheDir(), "flutter_compress");
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (!file.delete()) {
                            file.deleteOnExit();
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Overwrites the static channel, so the static event methods send to the most recently
        // attached engine.
        sChannel = new MethodChannel(binding.getBinaryMessenger(), "wdb_follow_feeds", JSONMethodCodec.INSTANCE);
        sChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // With the static channel cleared, the event methods do nothing until the next attach.
        sChannel = null;
    }
}
