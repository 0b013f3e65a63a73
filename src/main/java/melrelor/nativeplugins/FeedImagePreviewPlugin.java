/*
 * Answers a Flutter pigeon message that asks to preview a list of images. The image urls, start
 * index, rects and a JSON string from the message map are packed into a Bundle. The
 * "feed_image_preview" route is then opened from the current hybrid page, using a request code.
 * The reply to Flutter is sent from that request-code callback when the opened page returns, with
 * handleResult filling the reply map.
 */
package melrelor.nativeplugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.flutter.hybridrouter.HybridPageManager;
import com.jalnelix.flutter.hybridrouter.page.PageContainer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class FeedImagePreviewPlugin extends SafeFlutterPlugin implements BasicMessageChannel.MessageHandler {

    /**
     * Static, so the last attach or registerWith replaces it.
     */
    private static BasicMessageChannel scanImagesChannel;

    private static final String SCAN_IMAGES_CHANNEL_NAME = "dev.flutter.pigeon.CommonApi.scanImages";


    @Override
    public void onMessage(Object message, io.flutter.plugin.common.BasicMessageChannel.Reply callback) {
        // StandardMessageCodec decodes a Dart map into a java.util.HashMap, which is what this
        // cast relies on.
        HashMap hashMap = (HashMap) message;
        onScanImages(hashMap, callback);

    }
    public static void registerWith(PluginRegistry.Registrar registrar) {
        scanImagesChannel = new BasicMessageChannel<>(registrar.messenger(), SCAN_IMAGES_CHANNEL_NAME, new StandardMessageCodec());
        scanImagesChannel.setMessageHandler(new FeedImagePreviewPlugin());
    }

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        scanImagesChannel = new BasicMessageChannel<>(binding.getBinaryMessenger(), SCAN_IMAGES_CHANNEL_NAME, new StandardMessageCodec());
        scanImagesChannel.setMessageHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        scanImagesChannel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, @NonNull SafeMethodCallHandler.SafeResult result) throws Exception {

    }

    public void onScanImages(HashMap map, BasicMessageChannel.Reply<HashMap> reply) {
        scanImages(map, reply);
    }



    private void scanImages(HashMap dic, @NonNull BasicMessageChannel.Reply<HashMap> result) {
        List imgs = (List) dic.get("imgs");
        // Unboxing requires "index" to be present as an Integer.
        int index = (int) dic.get("index");
        List rects = (List) dic.get("rects");
        String flutterJson = (String) dic.get("flutterJson");
        final HashMap resultParam = new HashMap();

        //获取当前页面，用于生成 requestCode
        PageContainer host = HybridPageManager.getInstance().getCurrentPage();
        // Without a current page there is nothing to route from and no request code, so the reply
        // is sent at once with the error text under key "-1".
        if (host == null) {
            resultParam.put("-1", "没有有效的页面 WDBCommon");
            result.reply(resultParam);
            return;

        }

        //构造参数
        Bundle bundle = null;
        //合法性校验
        if (imgs != null && !imgs.isEmpty()) {
            bundle = new Bundle();
            //图片url列表
            bundle.putStringArrayList("listUrl", (ArrayList<String>) imgs);
            //当前图片索引
            bundle.putInt("position", index);
            //图片rect
            bundle.putParcelableArrayList("rects", (ArrayList) rects);
        }
        // The JSON is added independently of the images, creating the bundle if the image check
        // left it null.
        if (!TextUtils.isEmpty(flutterJson)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("flutter", flutterJson);
        }
        // The callback runs when the routed page returns; resultParam, filled by handleResult,
        // becomes the reply, so Flutter waits until then.
        int requestCode = host.generateRequestCodeByCallback((requestCode1, resultCode, intent)
                -> {
            handleResult(resultParam, requestCode1, resultCode, intent);
            result.reply(resultParam);
        });
        // A Fragment host routes through itself; any other host routes only when its context is an
        // Activity.
        if (host instanceof Fragment) {
            RouteUtils.route((Fragment) host, RouteUtils.getRouteURL("feed_image_preview"), null, null, bundle, requestCode);
        } else if (host.getContext() instanceof Activity) {
            RouteUtils.route(host.getContext(), RouteUtils.getRouteURL("feed_image_preview"), null, null, bundle, requestCode);
        }
    }

    /**
     * Fills resultParam in place: "result" mapped to null on success, or an error text under "-1".
     */
    private static void handleResult(@NonNull HashMap resultParam, int requestCode, int resultCode, Intent intent) {
        // Success needs a non-null intent, a "urls" extra and RESULT_OK together; for example, a
        // page returning RESULT_CANCELED yields the "-1" entry.
        if (intent != null && intent.hasExtra("urls")
                && resultCode == Activity.RESULT_OK) {
            //解析参数
            try {
                Log.i("WdbFeedSendPlugin", "the result is  __" + intent.getStringArrayListExtra("urls") + "__");
                ArrayList<String> urls = intent.getStringArrayListExtra("urls");

                resultParam.put("result", null);
            } catch (Throwable e) {
                e.printStackTrace();
                resultParam.put("-1", e.getMessage());
            }
        } else {

            resultParam.put("-1", "参数错误");
        }

    }



}
