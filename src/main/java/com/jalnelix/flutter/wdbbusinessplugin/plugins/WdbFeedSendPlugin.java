/*
 * Bridges a Flutter method channel to native Android screens used while composing a feed post: a
 * tag picker, a goods or shop picker, an image preview and a gallery video picker. Each handler
 * takes the current hybrid page from HybridRouter and packs the Dart arguments into a Bundle. It
 * then registers a callback with the page to get a request code before launching, so the screen's
 * result returns through that callback. The static result handlers turn the returned Intent extras
 * into plain maps, strings or lists for Dart, and send null when the screen was cancelled or
 * returned nothing.
 */
package com.jalnelix.flutter.wdbbusinessplugin.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.video.base.VideoRouteHelper;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.flutter.SafeMethodCallHandler;

public class WdbFeedSendPlugin extends SafeMethodCallHandler implements FlutterPlugin {

    /**
     * Holds the channel created in onAttachedToEngine and is cleared on detach; the legacy
     * registerWith path uses a local channel and never sets this field.
     */
    MethodChannel channel;
    /**
     * Legacy embedding registration; it binds a fresh plugin instance to "wdb_feed_send", the same
     * channel name that onAttachedToEngine uses.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "wdb_feed_send");
        channel.setMethodCallHandler(new WdbFeedSendPlugin());
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        // Dispatches on the Dart method name, which maps "selectItem" to selectGoods. The argument
        // keys tag, shopItems, images and position must match what Dart sends. position is unboxed
        // through an int cast, so it must be present.
        switch(call.method){
            case "selectTag":
                selectTag((String)call.argument("tag"), result);
                break;
            case "selectItem":
                selectGoods((List<Map<String,String>>)call.argument("shopItems"), result);
                break;
            case "toPreImage":
                previewImages((List<String>)call.argument("images"),(int)call.argument("position"), result);
                break;
            case "addVideo":
                addVideo(result);
                break;
        }
    }

    /**
     * 选择商品或者店铺
     *
     * @param items 已经选了的商品或店铺
     */
    private void selectGoods(List<Map<String,String>> items, SafeMethodCallHandler.SafeResult result) {
        // The page is needed both to launch from and to own the result callback; without one the
        // call fails at once with error code -1.
        HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
        if (fragment == null) {
            result.error("-1", "没有有效的页面", null);
            return;
        }

        Log.i("WdbFeedSendPlugin","items is " + items);

        // The bundle stays null when nothing was preselected, so the picker opens with no checked
        // list.
        Bundle bundle = null;
        if (items != null && !items.isEmpty()) {
            bundle = new Bundle();
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            // Renames Dart keys to the picker's keys: price becomes showPrice and name becomes
            // itemName, while itemId and itemMainPic pass through unchanged. onGoodsResult applies
            // the reverse mapping, so the two must change together.
            for (Map<String,String> item  : items) {
                JSONObject obj = new JSONObject();
                obj.put("itemId",item.get("itemId"));
                obj.put("showPrice",item.get("price"));
                obj.put("itemName",item.get("name"));
                obj.put("itemMainPic",item.get("itemMainPic"));
                array.add(obj);
            }
            object.put("items",array);
            // The picker receives the whole selection as one JSON string under checkedList, shaped
            // like {"items":[{"itemId":"1","showPrice":"9.9","itemName":"a","itemMainPic":"p"}]}.
            bundle.putString("checkedList",object.toJSONString());

            Log.i("WdbFeedSendPlugin","item text is " + object.toJSONString());

        }
        // The page stores the lambda, which captures result, and returns a request code for it.
        // Passing the same code to the route lets the page hand the activity result back to this
        // callback.
        int requestCode = fragment.generateRequestCodeByCallback((requestCode1, resultCode, data) -> onGoodsResult(result, requestCode1, resultCode, data));

        // A Fragment page routes through the fragment so that the result arrives at that fragment;
        // otherwise the page's Activity context is used.
        if (fragment instanceof Fragment) {
            RouteUtils.route((Fragment) fragment, RouteUtils.getRouteURL("select_goods_link"), null, null, bundle, requestCode);
        } else if (fragment.getContext() instanceof Activity) {
            RouteUtils.route(fragment.getContext(), RouteUtils.getRouteURL("select_goods_link"), null, null, bundle, requestCode);
        }
    }

    /**
     * Only RESULT_OK with a checkedList extra is parsed; a cancel or a missing extra returns null
     * to Dart. Each entry of the items array is mapped back to the Dart keys itemId, price, name
     * and itemMainPic. A missing field makes toString throw, and so do unparseable text or a
     * missing items array; all of these land in the catch, which reports error -1 with the
     * message.
     */
    private static void onGoodsResult(SafeMethodCallHandler.SafeResult result, int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("checkedList") && resultCode == Activity.RESULT_OK) {
            try {
                Log.i("WdbFeedSendPlugin","the result is  __" + data.getStringExtra("checkedList") + "__");
                List<Map<String,String>> items = new java.util.ArrayList<>();
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(data.getStringExtra("checkedList"));
                JSONArray array = json.getJSONArray("items");
                for (int i = 0; i < array.size(); i++) {
                    com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject)array.get(i);
                    // Capacity 4 matches the four keys written per entry.
                    Map<String,String> mapObj = new HashMap<>(4);
                    mapObj.put("itemId", obj.get("itemId").toString());
                    mapObj.put("price", obj.get("showPrice").toString());
                    mapObj.put("name", obj.get("itemName").toString());
                    mapObj.put("itemMainPic", obj.get("itemMainPic").toString());
                    items.add(mapObj);
                }
                Log.i("WdbFeedSendPlugin","the result class is  " + items);
                result.success(items);
            } catch (Throwable t) {
                t.printStackTrace();
                result.error("-1", t.getMessage(), null);
            }
        } else {
            result.success(null);
        }
    }

    /**
     * 选择标签
     *
     * @param selectedTag 选中标签
     */
    private void selectTag(String selectedTag, SafeMethodCallHandler.SafeResult result) {
        // Uses the same page lookup and request-code routing as selectGoods, but targets the
        // select_tags route.
        HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
        if (fragment == null) {
            result.error("-1", "没有有效的页面", null);
            return;
        }
        Bundle bundle = null;
        // A null or empty tag sends no bundle. Otherwise the tag is wrapped as JSON, so "abc" is
        // sent as {"tag":"abc"} under the tag extra, the same shape onTagResult reads back.
        if (!TextUtils.isEmpty(selectedTag)) {
            bundle = new Bundle();
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("tag",selectedTag);
            bundle.putString("tag", obj.toJSONString());
        }
        int requestCode = fragment.generateRequestCodeByCallback((requestCode1, resultCode, data) -> onTagResult(result, requestCode1, resultCode, data));

        if (fragment instanceof Fragment) {
            RouteUtils.route((Fragment) fragment, RouteUtils.getRouteURL("select_tags"), null, null, bundle, requestCode);
        } else if (fragment.getContext() instanceof Activity) {
            RouteUtils.route(fragment.getContext(), RouteUtils.getRouteURL("select_tags"), null, null, bundle, requestCode);
        }
    }

    /**
     * Parses the tag extra as a JSON object and returns its tag field as a string; a missing field
     * or unparseable text is reported as error -1.
     */
    private static void onTagResult(SafeMethodCallHandler.SafeResult result, int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("tag") && resultCode == Activity.RESULT_OK) {
            try {
                com.alibaba.fastjson.JSONObject tagObj = com.alibaba.fastjson.JSONObject.parseObject(data.getStringExtra("tag"));
                String selectTag = tagObj.get("tag").toString();
                result.success(selectTag);
            } catch (Throwable t) {
                t.printStackTrace();
                result.error("-1", t.getMessage(), null);
            }
        } else {
            result.success(null);
        }
    }


    /**
     * 预览图片
     */
    private void previewImages(List<String> imageList,int position, SafeMethodCallHandler.SafeResult result) {
        HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
        if (fragment == null) {
            result.error("-1", "没有有效的页面", null);
            return;
        }

        Log.i("WdbFeedSendPlugin","imageList is " + imageList);

        // Images go to the preview under listUrl, with position as the starting index. The cast
        // relies on the channel codec decoding Dart lists as ArrayList.
        Bundle bundle = null;
        if (imageList != null && !imageList.isEmpty()) {
            bundle = new Bundle();
            bundle.putStringArrayList("listUrl",(ArrayList<String>)imageList);
            bundle.putInt("position", position);
        }
        int requestCode = fragment.generateRequestCodeByCallback((requestCode1, resultCode, data) -> onImagesResult(result, requestCode1, resultCode, data));

        if (fragment instanceof Fragment) {
            RouteUtils.route((Fragment) fragment, RouteUtils.getRouteURL("dynamic_image"), null, null, bundle, requestCode);
        } else if (fragment.getContext() instanceof Activity) {
            RouteUtils.route(fragment.getContext(), RouteUtils.getRouteURL("dynamic_image"), null, null, bundle, requestCode);
        }
    }

    /**
     * The preview screen may return a list under urls. RESULT_OK with that extra sends the list
     * back to Dart, and anything else sends null.
     */
    private static void onImagesResult(SafeMethodCallHandler.SafeResult result, int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("urls") && resultCode == Activity.RESULT_OK) {
            try {
                Log.i("WdbFeedSendPlugin","the result is  __" + data.getStringArrayListExtra("urls") + "__");
                result.success(data.getStringArrayListExtra("urls"));
            } catch (Throwable t) {
                t.printStackTrace();
                result.error("-1", t.getMessage(), null);
            }
        } else {
            result.success(null);
        }
    }

    /**
     * 从相册选择视频
     */
    private void addVideo(SafeMethodCallHandler.SafeResult result) {
        HybridPage fragment = HybridRouter.getInstance().getCurrentPage();
        if (fragment == null) {
            result.error("-1", "没有有效的页面", null);
            return;
        }
        Log.i("WdbFeedSendPlugin","addVideo");
        // This handler launches the gallery intent through the page's own startActivityForResult,
        // not RouteUtils, so it needs no Fragment or Activity check.
        fragment.startActivityForResult(VideoRouteHelper.getInstance().buildGallerIntent(fragment.getContext()),
                fragment.generateRequestCodeByCallback((requestCode, resultCode, data) -> onVideoResult(result, requestCode, resultCode, data)));
    }

    /**
     * Requires RESULT_OK and a non-null data extra holding JSON. Fields are renamed for Dart, so
     * cover_url becomes thumbnail and videoUrl becomes url. fastjson getString returns null for
     * absent keys, so missing fields become null values instead of errors.
     */
    private static void onVideoResult(SafeMethodCallHandler.SafeResult result, int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK && data.getStringExtra("data") != null) {
            try {
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(data.getStringExtra("data"));
                Log.i("WdbFeedSendPlugin","the result is  __" + obj + "__");
                Map<String, Object> map = new HashMap();
                map.put("thumbnail", obj.getString("cover_url"));
                map.put("duration", obj.getString("duration"));
                map.put("scope", obj.getString("scope"));
                map.put("size", obj.getString("size"));
                map.put("vid", obj.getString("vid"));
                map.put("url", obj.getString("videoUrl"));
                map.put("videoFilePath", obj.getString("videoFilePath"));
                result.success(map);
            } catch (Throwable t) {
                t.printStackTrace();
                result.error("-1", t.getMessage(), null);
            }
        } else {
            Log.i("WdbFeedSendPlugin","unknow error __" + resultCode);
            result.success(null);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Called by the v2 embedding; this instance becomes the handler for the channel.
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "wdb_feed_send");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        this.channel = null;
    }
}
