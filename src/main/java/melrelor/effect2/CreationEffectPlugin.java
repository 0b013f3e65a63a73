/*
 * Bridges a Flutter method channel to native effect players that each draw into a Flutter surface
 * texture. A "create" call makes a texture, a FlutterEffectPlayer and a BufferedEventSink, and
 * stores both under the texture id. It also opens an event channel named after that id and replies
 * with the id. Later player calls find their player and sink by the "textureId" argument, so
 * "create" must come first. "init", "dispose" and detaching from the engine release players, while
 * "preload" and "clearCache" go to the VideoDownLoader singleton and use no texture.
 */
package melrelor.effect2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.flutter.vd_video_player.BufferedEventSink;
import com.qualator.vd_creation_effect.util.VideoDownLoader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class CreationEffectPlugin extends SafeFlutterPlugin {
    private static final String TAG = "creationEffectPlugin";
    /**
     * Set on attach and cleared on detach; onSafeMethodCall reads the texture registry from it on
     * every call, so calls are expected only while attached.
     */
    private FlutterPlugin.FlutterPluginBinding binding;
//    关联多个player实例到textureid
    private Map<Long, FlutterEffectPlayer> players = new HashMap<>();
    /**
     * Holds the same keys as players: "create" puts into both maps, and "dispose" and releaseAll
     * remove from both, so a lookup by texture id finds the player and its event sink together.
     */
    private Map<Long, BufferedEventSink> effects = new HashMap<>();
    /**
     * Application context passed to each player and to VideoDownLoader; it is null after detach,
     * which clearCache and preload check before using it.
     */
    private Context context;
    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;

        MethodChannel channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(), "com.jalnelix.flutter/creationEffect");

        // The context is set before the handler is registered on the next lines, so the first call
        // that arrives already sees a non-null context.
        context = flutterPluginBinding.getApplicationContext();
        Log.i(TAG, " register with invoked: ");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Players are released while binding and context are still set, and only then are the
        // references dropped.
        dispose();
        binding = null;
        context = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        // The registry is fetched again on each call; when it is null every method, including the
        // cache ones, fails with "no_activity".
        TextureRegistry textureRegistry = binding.getTextureRegistry();
        if (textureRegistry == null) {
            result.error(
                    "no_activity", "video_player plugin requires a foreground activity", null);
            return;
        }
        // Method names ending in "position" are left out of the log, for example a method called
        // "getPosition"; all others are logged once per call.
        if (!call.method.endsWith("position")) {
            Log.i(TAG, " method call: "+call.method);
        }
        switch (call.method) {
            case "create":
                TextureRegistry.SurfaceTextureEntry handle = textureRegistry.createSurfaceTexture();
                // The generic argument is unboxed to int, so a missing "width" or "height" throws
                // a NullPointerException before any texture or map entry is created.
                int width = (int) call.argument("width");
                int height = (int) call.argument("height");

                BufferedEventSink effect = new BufferedEventSink();

                // The id is the map key and also the suffix of the event channel name, e.g. id 3
                // gives ".../effectEvents3", which the Dart side must build the same way.
                long textureId = handle.id();
                FlutterEffectPlayer effectPlayer = new FlutterEffectPlayer(context, width, height, effect, handle);
                players.put(textureId, effectPlayer);
                effects.put(textureId, effect);

                // 记录 texture 创建日志
                logMemoryUsage("");

                EventChannel eventChannel =
                            new EventChannel(
                                    binding.getBinaryMessenger(), "com.jalnelix.flutter/creation_effect/effectEvents" + handle.id());
                    // The handler keeps the effect captured from this call, attaches the Dart sink
                    // on listen and detaches it on cancel, so events go only to a current
                    // listener.
                    eventChannel.setStreamHandler(
                            new EventChannel.StreamHandler() {
                                @Override
                                public void onListen(Object o, EventChannel.EventSink sink) {
                                    effect.setEventSink(sink);
                                }

                                @Override
                                public void onCancel(Object o) {
                                    effect.setEventSink(null);
                                }
                            }
                    );
                // The id is replied first and the "initialized" event is sent afterwards through
                // the same effect sink that the player received.
                Map<String, Object> reply = new HashMap<>();
                reply.put("textureId", textureId);
                result.success(reply);

                Map<String, Object> event = new HashMap<>();
                event.put("event", "initialized");
                effect.success(event);
                break;
            // "init" only clears existing players and sinks and creates nothing; a new "create" is
            // needed before any player call.
            case "init":
                // 清理所有播放器和 texture，释放内存
                releaseAll();
                result.success(null);
                break;
            case "getMonitorInfo":
                // 获取原生层监控信息
                getMonitorInfo(result);
                break;
            case "preload":
                preload(call, result);
                break;
            case "clearCache":
                clearCache(call, result);
                break;
            // ========== 非 create：需要已存在编辑器，textureId 必传 ==========
            default:
                // 检查是否有 textureId （播放器控制方法需要）
                if (!call.hasArgument("textureId")) {
                    result.error(
                            "effectPlayer == null",
                            "No video player associated call.method:" + call.method,
                            null);
                    return;
                }
                handlePlayerCall(call, result, textureRegistry);
                break;
        }
    }

    /**
     * 清除缓存
     * <p>
     * 功能：清除本地视频文件缓存
     * <p>
     * 请求参数说明：
     * <ul>
     *     <li>httpUrl (可选): 视频 URL
     *         <ul>
     *             <li>如果提供：清除指定 URL 的缓存文件</li>
     *             <li>如果不提供：清除所有视频缓存文件</li>
     *         </ul>
     *     </li>
     * </ul>
     * <p>
     * 请求示例：
     * <pre>{@code
     * {
     *   "httpUrl": "https://example.com/video.mp4"  // 可选
     * }
     * }</pre>
     *
     * @param call   Flutter 方法调用对象，包含清除缓存参数
     * @param result Flutter 结果回调对象
     */
    private void clearCache(MethodCall call, MethodChannel.Result result) {
        // A null or empty "httpUrl" clears the whole cache, while a non-empty one clears only that
        // URL.
        String httpUrl = call.argument("httpUrl");

        if (context == null) {
            Log.e(TAG, "");
            result.error("500", "", null);
            return;
        }

        VideoDownLoader downloader = VideoDownLoader.getInstance(context);

        if (TextUtils.isEmpty(httpUrl)) {
            // 清除所有缓存
            Log.d(TAG, "开始清除所有视频缓存");
            downloader.clearAll();
            Log.d(TAG, "清除所有视频缓存成功");
            result.success(null);
        } else {
            // 清除指定 URL 的缓存
            Log.d(TAG, "开始清除视频缓存: httpUrl=" + httpUrl);
            // A false result is logged but still answered with success, so Dart cannot tell
            // whether a file was removed.
            boolean success = downloader.clearCache(httpUrl);
            if (success) {
                Log.d(TAG, "清除视频缓存成功: httpUrl=" + httpUrl);
                result.success(null);
            } else {
                Log.d(TAG, "清除视频缓存失败（文件可能不存在）: httpUrl=" + httpUrl);
                result.success(null);
            }
        }
    }

    /**
     * 预加载视频资源
     * <p>
     * 功能：提前下载视频到本地缓存
     *
     * @param call   Flutter 方法调用对象，包含预加载参数
     * @param result Flutter 结果回调对象
     */
    private void preload(MethodCall call, MethodChannel.Result result) {
        String httpUrl = call.argument("httpUrl");

        // The URL is checked before the context, so an empty URL gives "400" even after detach.
        if (TextUtils.isEmpty(httpUrl)) {
            Log.e(TAG, "预加载失败: httpUrl 为空");
            result.error("400", "", null);
            return;
        }

        if (context == null) {
            Log.e(TAG, "");
            result.error("500", "", null);
            return;
        }

        Log.d(TAG, "" + httpUrl);

        VideoDownLoader downloader = VideoDownLoader.getInstance(context);

        // 检查是否已经在缓存中
        String cachedPath = downloader.getCachedPath(httpUrl);
        if (cachedPath != null) {
            Log.d(TAG, "视频已在缓存中，无需下载: httpUrl=" + httpUrl + ", localPath=" + cachedPath);
            result.success(null);
            return;
        }

        // 开始预加载下载
        downloader.download(httpUrl, new VideoDownLoader.DownloadListener2() {
            @Override
            public void onStart(String httpUrl) {
                Log.d(TAG, "" + httpUrl);
            }

            @Override
            public void onProgress(String httpUrl, int progress, long downloadedBytes, long totalBytes) {
                Log.d(TAG, "" + httpUrl + ", progress=" + progress + "%");
            }

            @Override
            public void onComplete(String httpUrl, String localPath) {
                Log.d(TAG, "" + httpUrl + ", localPath=" + localPath);
                result.success(null);
            }

            @Override
            public void onError(String httpUrl, String error) {
                Log.e(TAG, "" + httpUrl + ", error=" + error);
                result.error("500", "预加载下载失败: " + error, null);
            }

            @Override
            public void onCancel(String httpUrl) {
                Log.d(TAG, "" + httpUrl);
                result.error("499", "预加载下载被取消", null);
            }
        });
    }

    private void handlePlayerCall(MethodCall call, MethodChannel.Result result, TextureRegistry textureRegistry) {
        // Read as Number and widened to long, because the Dart int may arrive as Integer or Long
        // while the maps use Long keys.
        long textureId = ((Number) call.argument("textureId")).longValue();
        BufferedEventSink effect = effects.get(textureId);
        FlutterEffectPlayer effectPlayer = players.get(textureId);
        switch (call.method) {
            // With no player, "play" still answers success, with a map that carries "errorCode"
            // "500", so Dart has to inspect the reply rather than expect an error.
            case "play":
                Log.d(TAG, "" + textureId + "" + (effectPlayer != null));
                if (effectPlayer != null) {
                    effectPlayer.setSource(call, result, effect);
                } else {
                    Map<String, Object> reply = new HashMap<>();
                    reply.put("errorCode", "500");
                    reply.put("errorMessage", "Unknown effectId:No effect associated with effectId "+" call.method:" + call.method);
                    result.success(reply);
                }
                break;

            // "pause" answers success even when no player exists, unlike "resume" and "seekTo",
            // which answer "no_player".
            case "pause":
                if (effectPlayer != null) {
                    effectPlayer.pause();
                }
                result.success(null);
                break;
            case "resume":
                if (effectPlayer != null) {
                    Log.d(TAG, "" + textureId);
                    effectPlayer.resume();
                    result.success(null);
                } else {
                    Log.d(TAG, "播放器不存在，无法恢复播放: textureId=" + textureId);
                    result.error("no_player", "播放器实例不存在，无法恢复播放", null);
                }
                break;
            case "seekTo":
                if (effectPlayer != null) {
                    // "location" is unboxed like width and height, so a missing value throws
                    // before the seek.
                    int position = (int) call.argument("location");
                    Log.d(TAG, "跳转到指定位置: textureId=" + textureId + ", position=" + position + "");
                    effectPlayer.seekTo(position);
                    result.success(null);
                } else {
                    Log.d(TAG, "播放器不存在，无法执行seekTo: textureId=" + textureId);
                    result.error("no_player", "播放器实例不存在，无法执行seekTo", null);
                }
                break;
            // The stream is ended before the player is disposed; both steps skip absent entries,
            // so a repeated "dispose" for the same id still answers success.
            case "dispose":
                if (effect != null) {
                    effect.endOfStream();
                    effects.remove(textureId);
                }
                if (effectPlayer != null) {
                    effectPlayer.dispose();
                    players.remove(textureId);
                } else {
                    Log.d(TAG, "播放器已经不存在，跳过释放: textureId=" + textureId);
                }
                // 记录 texture 释放日志
                logMemoryUsage(  "");
                result.success(null);
                break;
            default:
                // Methods with a textureId but an unknown name answer notImplemented, not an
                // error.
                result.notImplemented();
                break;
        }
    }


    private void dispose() {
        // 清理所有播放器和 texture
        releaseAll();
    }

    /**
     * 释放所有播放器和 texture
     */
    private void releaseAll() {
        // Players are disposed first, then sinks are ended, and both maps are cleared. An
        // exception from any step skips the rest and is only printed.
        try {
            if (players != null) {
                for (FlutterEffectPlayer playerEntry : players.values()) {
                    if (playerEntry != null) {
                        playerEntry.dispose();
                    }
                }
                players.clear();
            }

            if (effects != null) {
                for (BufferedEventSink effect : effects.values()) {
                    if (effect != null) {
                        effect.endOfStream();
                    }
                }
                effects.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 记录 texture 使用情况日志
     *
     * @param operation 操作名称
     */
    private void logMemoryUsage(String operation) {
        try {
            Runtime runtime = Runtime.getRuntime();
            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            // Used memory is total minus free, e.g. 256 MB total and 64 MB free give 192 MB. The
            // later division by 1024 twice truncates, so 1.9 MB shows as 1.
            long usedMemory = totalMemory - freeMemory;
            long maxMemory = runtime.maxMemory();

            // 记录 texture 使用情况和内存信息
            Log.d(TAG, operation + " - 内存使用情况: 已用=" + (usedMemory / 1024 / 1024) + "" +
                    "" + (totalMemory / 1024 / 1024) + "" +
                    "" + (maxMemory / 1024 / 1024) + "MB" +
                    ", texture数量=" + players.size());
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * 获取原生层监控信息，包括 texture 总数和每个 texture 的情况
     *
     * @param result Flutter 方法调用结果回调
     */
    private void getMonitorInfo(MethodChannel.Result result) {
        try {
            Map<String, Object> monitorInfo = new HashMap<>();

            // 总 texture 数
            int totalTextures = players.size();

            // Keyed by the Long texture id, so the Dart side receives a map from id to a small map
            // holding "textureId" and "exists".
            Map<Long, Map<String, Object>> textureDetails = new HashMap<>();

            for (Map.Entry<Long, FlutterEffectPlayer> entry : players.entrySet()) {
                Long textureId = entry.getKey();
                FlutterEffectPlayer player = entry.getValue();

                Map<String, Object> textureInfo = new HashMap<>();
                textureInfo.put("textureId", textureId);
                textureInfo.put("exists", player != null);

                textureDetails.put(textureId, textureInfo);
            }

            monitorInfo.put("totalCount", totalTextures);
            monitorInfo.put("playerDetails", textureDetails);

            Log.d(TAG, "========== Native 监控信息 ==========");
            Log.d(TAG, "总 texture 数: " + totalTextures);
            Log.d(TAG, "");
            for (Map.Entry<Long, Map<String, Object>> detailEntry : textureDetails.entrySet()) {
                Map<String, Object> info = detailEntry.getValue();
                Log.d(TAG, "  textureId=" + detailEntry.getKey() +
                        ", exists=" + info.get("exists"));
            }

            Log.d(TAG, "====================================");

            // The reply holds "totalCount" and "playerDetails"; any exception while building it
            // becomes "MONITOR_ERROR" carrying the exception message.
            result.success(monitorInfo);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            result.error("MONITOR_ERROR", "" + e.getMessage(), null);
        }
    }

    /**
     * 记录所有 texture 状态的调试日志
     */
    public void logTextureStatus() {
        // Logs the same per-texture data as getMonitorInfo but sends nothing back; no channel
        // method in this class calls it.
        Log.d(TAG, "");
        Log.d(TAG, "总 texture 数: " + players.size());

        for (Map.Entry<Long, FlutterEffectPlayer> entry : players.entrySet()) {
            FlutterEffectPlayer player = entry.getValue();
            Log.d(TAG, "  [" + entry.getKey() + "] textureId=" + entry.getKey() +
                    ", exists=" + (player != null));
        }
        Log.d(TAG, "==========================================");
    }
}
