/*
 * Bridges a Flutter texture to a DynamicPlayer: setSource reads the channel arguments, resolves
 * one of four source kinds (effect material, network URL, local file or Flutter asset) to a
 * playable path, and startPlayback builds a fresh player that renders into the texture's
 * SurfaceTexture. Progress and state are pushed to Flutter as maps with an "event" key through the
 * BufferedEventSink, while the MethodChannel result is answered with either the texture id or an
 * error map. Failures go through result.success with errorCode and errorMessage entries rather
 * than result.error. The player, texture entry, sink and looping flag are shared by the loaders,
 * the listener callbacks and the control methods, and dispose clears them.
 */
package melrelor.effect2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.ugckit.video.player.DynamicPlayer;
import com.jalnelix.android.lib.media.ugckit.video.player.PlayerConfig;
import com.jalnelix.flutter.vd_video_player.BufferedEventSink;
import com.qualator.vd_creation_effect.util.VideoDownLoader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Flutter Texture和DynamicPlayer的中间层
 * 管理单个实例的DynamicPlayer和SurfaceTexture
 * 发送播放器事件到Flutter端
 */
class FlutterEffectPlayer {

    private static final String TAG = "FlutterEffectPlayer";

    // 播放器实例
    private DynamicPlayer player;

    // 向Flutter端发送事件
    BufferedEventSink eventSink;

    // Flutter TextureRegistry的TextureEntry
    TextureRegistry.SurfaceTextureEntry textureEntry;

    // 保存的上下文，用于下载网络资源和访问本地文件
    private Context context;

    // 播放器模式
    int playerMode;

    // 渲染模式
    int renderMode;

    /**
     * Looping flag of the most recent startPlayback; the player listener reads it through
     * FlutterEffectPlayer.this, so onPlayProcess and onPlayEnd see the value of the latest source,
     * not the setSource local of the same name.
     */
    private boolean looping = false;

    /**
     * Only stores the arguments; no player exists until setSource resolves a source and
     * startPlayback runs. The network, file and asset loaders check context for null, while the
     * effect-material path does not use it.
     */
    public FlutterEffectPlayer(Context context, int playerMode, int renderMode, BufferedEventSink eventSink,
                               TextureRegistry.SurfaceTextureEntry textureEntry) {
        this.context = context;
        this.playerMode = playerMode;
        this.renderMode = renderMode;
        this.textureEntry = textureEntry;
        this.eventSink = eventSink;

    }

    /**
     * The old entry is released before the new one is adopted, so the previous Flutter texture is
     * freed. The player is not touched here; it was configured with the previous SurfaceTexture
     * and is only rebuilt by the next startPlayback.
     */
    public void updateSinkAndTexture(BufferedEventSink eventSink, TextureRegistry.SurfaceTextureEntry textureEntry) {
        // 释放旧的 TextureEntry（如果存在）
        if (this.textureEntry != null) {
            this.textureEntry.release();
        }
        this.eventSink = eventSink;
        this.textureEntry = textureEntry;
    }

    /**
     * 设置播放源
     */
    public void setSource(MethodCall call, MethodChannel.Result result, BufferedEventSink eventSink) {
        Log.d(TAG, "setSource被调用，复用现有textureId=" + (textureEntry != null ? textureEntry.id() : -1));
        // The sink sent with this call replaces the stored one, and every callback below reads the
        // field, so events from earlier listeners also go to this sink from now on.
        this.eventSink = eventSink;

        // 获取视图大小参数
        int width = ((Number) Objects.requireNonNull(call.argument("width"))).intValue();
        int height = ((Number) Objects.requireNonNull(call.argument("height"))).intValue();

        // 获取是否使用自定义着色器参数（用于控制EnableGL_BLEND）
        boolean isCustomShader = false;
        if (call.hasArgument("isCustomShader")) {
            isCustomShader = (Boolean) call.argument("isCustomShader");
        }

        // Looping defaults to true when the key is absent, unlike the field's default of false;
        // audio defaults to off, which becomes setMuted(true) in startPlayback.
        boolean looping = true;
        // Boolean.TRUE.equals makes a null or non-Boolean value read as false, for looping here
        // and for audioEnable below.
        if (call.hasArgument("looping")) {
            looping = Boolean.TRUE.equals(call.argument("looping"));
        }
        boolean audioEnable = false;
        if (call.hasArgument("audioEnable")) {
            audioEnable = Boolean.TRUE.equals(call.argument("audioEnable"));
        }

        // 支持多种播放源类型
        if (call.hasArgument("effectId")) {
            // 特效素材播放：使用素材管理器获取
            long effectId = Long.valueOf((Integer) call.argument("effectId"));
            // effectId is tested first, so when several source keys are sent the order effectId,
            // httpUrl, filePath, assetPath decides which one wins. effectId is cast to Integer
            // before widening to long, so it must arrive as a Dart int within 32 bits.
            String assetUrl = call.argument("assetUrl");
            loadMaterialSource(effectId, assetUrl, width, height, result, looping, isCustomShader, audioEnable);
        } else if (call.hasArgument("httpUrl")) {
            // 网络视频播放：下载到本地后播放
            String httpUrl = call.argument("httpUrl");
            loadNetworkSource(httpUrl, width, height, result, looping, isCustomShader, audioEnable);
        } else if (call.hasArgument("filePath")) {
            // 本地文件播放
            String filePath = call.argument("filePath");
            loadFileSource(filePath, width, height, result, looping, isCustomShader, audioEnable);
        } else if (call.hasArgument("assetPath")) {
            // Assets目录文件播放：拷贝到缓存后播放
            String assetPath = call.argument("assetPath");
            loadAssetSource(assetPath, width, height, result, looping, isCustomShader, audioEnable);
        } else {
            // With no recognised key the call is answered at once with code 400, and no
            // bufferingStart event is sent.
            Log.e(TAG, "无效的播放源参数, textureId=" + (textureEntry != null ? textureEntry.id() : -1));
            Map<String, Object> errorData = new HashMap<>();
            errorData.put("textureId", textureEntry.id());
            errorData.put("errorCode", "400");
            errorData.put("errorMessage", "无效的播放源参数，需要提供 effectId+assetUrl、httpUrl、filePath 或 assetPath 之一");
            result.success(errorData);
        }
    }

    /**
     * 加载特效素材播放源
     */
    private void loadMaterialSource(long effectId, String assetUrl, int width, int height,
                                    MethodChannel.Result result, boolean looping, boolean isCustomShader, boolean audioEnable) {
        // Emits bufferingStart before the lookup, then leaves the reply to the asynchronous
        // MaterialBoxManager callback: a non-empty resource path continues in startPlayback, while
        // an empty path or a failure replies through sendError.
        Log.d(TAG, "处理特效素材播放源: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                + ", effectId=" + effectId + ", assetUrl=" + assetUrl);

        // 发送缓冲开始事件
        Map<String, Object> bufferingData = new HashMap<>();
        bufferingData.put("event", "bufferingStart");
        bufferingData.put("textureId", textureEntry.id());
        eventSink.success(bufferingData);

        // 使用素材管理器获取素材详情
        MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl("1", effectId, assetUrl, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object filterMaterial) {
                // The callback payload is cast to FilterMaterial and its resource path is handed
                // to startPlayback as is.
                FilterMaterial material = (FilterMaterial) filterMaterial;
                String resourcePath = material.getResourcePath();

                // TextUtils.isEmpty treats both null and "" as empty, so either case gives error
                // code 400.
                if (!TextUtils.isEmpty(resourcePath)) {
                    startPlayback(resourcePath, width, height, result, looping, isCustomShader, audioEnable);
                } else {
                    sendError(result, "400", "特效素材资源路径为空");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Log.e(TAG, "特效素材加载失败: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                        + ", error=" + errorMessage);

                // 返回错误结果
                sendError(result, String.valueOf(errorCode), "特效素材加载失败: " + errorMessage);
            }
        });
    }

    /**
     * 加载网络视频播放源
     */
    private void loadNetworkSource(String httpUrl, int width, int height,
                                   MethodChannel.Result result, boolean looping, boolean isCustomShader, boolean audioEnable) {
        // Resolves an http URL to a local file: a cached path from VideoDownLoader plays at once,
        // otherwise a download starts and playback begins in onComplete, while error and cancel
        // answer the call with 500 or 499.
        Log.d(TAG, "处理网络视频播放源: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                + ", httpUrl=" + httpUrl);

        // The context check comes before any event, so a missing context produces only the 500
        // reply and no bufferingStart.
        if (context == null) {
            sendError(result, "500", "Context未初始化，无法下载网络视频");
            return;
        }

        // 发送缓冲开始事件
        Map<String, Object> bufferingData = new HashMap<>();
        bufferingData.put("event", "bufferingStart");
        bufferingData.put("textureId", textureEntry.id());
        eventSink.success(bufferingData);

        // 使用VideoDownLoader下载网络视频
        VideoDownLoader downLoader = VideoDownLoader.getInstance(context);

        // 检查本地缓存
        String localPath = downLoader.getCachedPath(httpUrl);
        // A non-null cached path skips the download and all of its download events.
        if (localPath != null) {
            Log.d(TAG, "网络视频已下载，直接播放: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                    + ", localPath=" + localPath);
            startPlayback(localPath, width, height, result, looping, isCustomShader, audioEnable);
        } else {
            // 下载网络视频
            downLoader.download(httpUrl, new VideoDownLoader.DownloadListener2() {
                @Override
                public void onStart(String url) {
                    Log.d(TAG, "开始下载网络视频: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                            + ", url=" + url);
                    // downloadStart and downloadProgress maps carry no textureId, unlike the
                    // buffering events.
                    Map<String, Object> startData = new HashMap<>();
                    startData.put("event", "downloadStart");
                    eventSink.success(startData);
                }

                @Override
                public void onProgress(String url, int progress, long downloaded, long total) {
                    Log.d(TAG, "网络视频下载进度: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                            + ", progress=" + progress + "%");
                    // progress is the percentage shown in the log; downloadedBytes and totalBytes
                    // are the raw byte counts from the listener.
                    Map<String, Object> progressData = new HashMap<>();
                    progressData.put("event", "downloadProgress");
                    progressData.put("progress", progress);
                    progressData.put("downloadedBytes", downloaded);
                    progressData.put("totalBytes", total);
                    eventSink.success(progressData);
                }

                @Override
                public void onComplete(String url, String localPath) {
                    Log.d(TAG, "网络视频下载完成，开始播放: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                            + ", localPath=" + localPath);
                    // This localPath is the downloaded file and shadows the null local from the
                    // cache check above.
                    startPlayback(localPath, width, height, result, looping, isCustomShader, audioEnable);
                }

                @Override
                public void onError(String url, String error) {
                    Log.e(TAG, "网络视频下载失败: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                            + ", error=" + error);
                    sendError(result, "500", "网络视频下载失败: " + error);
                }

                @Override
                public void onCancel(String url) {
                    Log.d(TAG, "网络视频下载取消: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                            + ", url=" + url);
                    sendError(result, "499", "网络视频下载被取消");
                }
            });
        }
    }

    /**
     * 加载本地文件播放源
     */
    private void loadFileSource(String filePath, int width, int height,
                                MethodChannel.Result result, boolean looping, boolean isCustomShader, boolean audioEnable) {
        // Plays a device file through a cache copy; the context check precedes the bufferingStart
        // event, as in the network loader.
        Log.d(TAG, "处理本地文件播放源: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                + ", filePath=" + filePath);

        if (context == null) {
            sendError(result, "500", "Context未初始化，无法访问本地文件");
            return;
        }

        // 发送缓冲开始事件
        Map<String, Object> bufferingData = new HashMap<>();
        bufferingData.put("event", "bufferingStart");
        bufferingData.put("textureId", textureEntry.id());
        eventSink.success(bufferingData);

        // 使用VideoDownLoader获取可播放的本地文件路径
        VideoDownLoader downLoader = VideoDownLoader.getInstance(context);
        // copyFileToCache yields the path to play or null. A null result is reported as 404 after
        // bufferingStart was already sent, so Flutter then sees bufferingStart followed by an
        // error reply without bufferingEnd.
        String localPath = downLoader.copyFileToCache(filePath);

        if (localPath != null) {
            startPlayback(localPath, width, height, result, looping, isCustomShader, audioEnable);
        } else {
            sendError(result, "404", "本地文件不存在或无法访问: " + filePath);
        }
    }

    /**
     * 加载Assets目录文件播放源
     */
    private void loadAssetSource(String assetPath, int width, int height,
                                 MethodChannel.Result result, boolean looping, boolean isCustomShader, boolean audioEnable) {
        // Plays a Flutter asset by copying it out of the APK into the cache, since the player is
        // given a file path.
        Log.d(TAG, "处理 Assets 目录文件播放源: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                + ", assetPath=" + assetPath);

        if (context == null) {
            sendError(result, "500", "Context未初始化，无法访问Assets目录");
            return;
        }

        // 发送缓冲开始事件
        Map<String, Object> bufferingData = new HashMap<>();
        bufferingData.put("event", "bufferingStart");
        bufferingData.put("textureId", textureEntry.id());
        eventSink.success(bufferingData);

        // 构建完整的 assets 路径
        String fullAssetPath = "flutter_assets/" + assetPath;
        // The flutter_assets/ prefix matches where Flutter stores app assets inside the APK's
        // assets, so a key such as videos/a.mp4 is copied from flutter_assets/videos/a.mp4.
        Log.d(TAG, "完整 Assets 路径: textureId=" + (textureEntry != null ? textureEntry.id() : -1) + ", fullAssetPath=" + fullAssetPath);

        // 使用VideoDownLoader拷贝Assets资源到本地缓存目录
        VideoDownLoader downLoader = VideoDownLoader.getInstance(context);

        // 拷贝资源文件到本地缓存目录
        String localPath = downLoader.copyAssetToCache(fullAssetPath);

        if (localPath != null) {
            Log.d(TAG, "Assets 文件拷贝成功，本地路径: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                    + ", localPath=" + localPath);

            // 直接使用拷贝后的本地文件路径进行播放
            startPlayback(localPath, width, height, result, looping, isCustomShader, audioEnable);
        } else {
            Log.e(TAG, "Assets 文件拷贝失败: textureId=" + (textureEntry != null ? textureEntry.id() : -1)
                    + ", fullAssetPath=" + fullAssetPath);
            // The error message names the original asset key, not the prefixed path.
            sendError(result, "500", "Assets 文件拷贝到缓存失败: " + assetPath);
        }
    }

    /**
     * 检查是否可以复用现有的播放器实例
     *
     * @param resourcePath   视频资源路径或URL
     * @param width          视图宽度
     * @param height         视图高度
     * @param isCustomShader 是否使用自定义着色器
     * @return 始终返回false
     */
    private boolean canReusePlayer(String resourcePath, int width, int height, boolean isCustomShader) {
        // 禁用播放器复用，每次都重新创建播放器实例以避免EGL问题
        Log.d(TAG, "不复用播放器 - 将重新创建播放器实例以避免EGL问题");
        return false;
    }

    /**
     * 开始播放视频资源
     */
    private void startPlayback(String resourcePath, int width, int height, MethodChannel.Result result, boolean looping, boolean isCustomShader, boolean audioEnable) {
        // The whole body is wrapped, so an exception from release, player construction, config
        // building or loadRes becomes a 500 error map instead of escaping to the channel.
        try {
            // Stored before the player is built so the listener's looping checks use this source's
            // value.
            this.looping = looping;
            Log.d(TAG, "开始播放资源: textureId=" + (textureEntry != null ? textureEntry.id() : -1) + ", resourcePath=" + resourcePath + ", looping=" + looping);

            // Any previous player is released and the thread then sleeps 100 ms before a new one
            // is created. A release failure is only logged, so the new source still loads.
            if (player != null) {
                Log.d(TAG, "释放旧的DynamicPlayer实例 - textureId=" + (textureEntry != null ? textureEntry.id() : -1));
                try {
                    player.release();
                } catch (Exception e) {
                    Log.e(TAG, "释放旧播放器时出错", e);
                }
                // Cleared even when release threw, so the old instance is never used again.
                player = null;

                try {
                    Thread.sleep(100);
                    Log.d(TAG, "延迟清理完成 - textureId=" + (textureEntry != null ? textureEntry.id() : -1));
                } catch (InterruptedException e) {
                    Log.w(TAG, "延迟清理被中断", e);
                }
            }

            // 重新设置SurfaceTexture缓冲区大小
            if (textureEntry != null && textureEntry.surfaceTexture() != null) {
                // This first resize runs before the player is built and only logs failures; the
                // size is set again below once the texture is confirmed valid.
                try {
                    Log.d(TAG, "重新设置SurfaceTexture缓冲区大小 - textureId=" + textureEntry.id());
                    textureEntry.surfaceTexture().setDefaultBufferSize(width, height);
                } catch (Exception e) {
                    Log.w(TAG, "重新设置SurfaceTexture失败，但继续执行: " + e.getMessage());
                }
            }

            Log.d(TAG, "创建新的DynamicPlayer实例 - textureId=" + (textureEntry != null ? textureEntry.id() : -1));
            // A new DynamicPlayer is built for every source, using the mode values fixed at
            // construction.
            player = new DynamicPlayer(playerMode, renderMode);

            // 默认 enableGL_BLEND = true
            // 使用自定义着色器时 enableGL_BLEND = false
            player.setEnableGL_BLEND(!isCustomShader);

            Log.d(TAG, "播放参数 - resourcePath:" + resourcePath + ", size:" + width + "x" + height + ", looping:" + looping);

            // 获取SurfaceTexture并设置缓冲区大小
            if (textureEntry == null || textureEntry.surfaceTexture() == null) {
                // An invalid texture stops here after the player was built but before loadRes, so
                // that player holds no source and stays in the field until the next startPlayback
                // or dispose.
                sendError(result, "500", "纹理句柄无效");
                return;
            }

            // 发送缓冲结束事件
            Map<String, Object> bufferingEndData = new HashMap<>();
            // bufferingEnd is sent before loadRes, when the path is resolved, not when decoding is
            // ready; prepared follows later from the listener.
            bufferingEndData.put("event", "bufferingEnd");
            bufferingEndData.put("textureId", textureEntry.id());
            eventSink.success(bufferingEndData);

            SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();
            if (surfaceTexture == null) {
                sendError(result, "500", "SurfaceTexture 为空，无法设置缓冲大小");
                return;
            }
            Log.d(TAG, "最终设置SurfaceTexture缓冲区: textureId=" + textureEntry.id() +
                    ", size=" + width + "x" + height);
            surfaceTexture.setDefaultBufferSize(width, height);
            // A one-element array lets the anonymous listener set the flag. It records that
            // onPlayStart answered the call, so onPlayError does not answer a second time.
            final boolean[] replied = {false};
            // autoPlay is taken from looping, so a source with looping false is loaded without
            // autoplay; muted is the inverse of audioEnable.
            PlayerConfig config = new PlayerConfig.Builder2().setSurfaceTexture(surfaceTexture).setPath(resourcePath).setAutoPlay(looping).setMuted(!audioEnable).setListener(new DynamicPlayer.PlayerListener() {
                @Override
                public void onPrepare(int duration, int width, int height) {
                    // width and height here are the values reported by the player and shadow the
                    // requested view size.
                    Log.d(TAG, "收到onPrepare: textureId=" + textureEntry.id());
                    // 发送准备完成事件
                    Map<String, Object> prepareData = new HashMap<>();
                    prepareData.put("event", "prepared");
                    prepareData.put("duration", duration);
                    prepareData.put("width", width);
                    prepareData.put("height", height);
                    eventSink.success(prepareData);
                }

                @Override
                public void onPlayStart() {
                    Log.d(TAG, "播放开始: textureId=" + (textureEntry != null ? textureEntry.id() : -1) + ", resourcePath=" + resourcePath);

                    // 返回成功结果，包含textureId
                    Map<String, Object> resultData = new HashMap<>();
                    // The pending call is answered only here, with the texture id, once playback
                    // actually starts. The loaded event then reports that same id as both
                    // textureId and newTextureId.
                    resultData.put("textureId", textureEntry.id());
                    result.success(resultData);
                    replied[0] = true;

                    // 发送播放开始事件
                    Map<String, Object> startEventData = new HashMap<>();
                    startEventData.put("event", "loaded");
                    startEventData.put("textureId", textureEntry.id());
                    startEventData.put("newTextureId", textureEntry.id());
                    eventSink.success(startEventData);
                }

                @Override
                public void onPlayProcess(int current, boolean finish) {
                    // 发送播放进度事件
                    boolean isEnd = finish && !FlutterEffectPlayer.this.looping;

                    // isEnd is true only on a finishing tick of a non-looping source; e.g. finish
                    // true with looping true still gives false.
                    Map<String, Object> timeUpdateData = new HashMap<>();
                    timeUpdateData.put("event", "timeUpdate");
                    timeUpdateData.put("position", current);
                    timeUpdateData.put("isEnd", isEnd);
                    eventSink.success(timeUpdateData);
                }

                @Override
                public void onPlayEnd() {
                    // 只有非循环播放时才发送完成事件
                    // 循环播放由 DynamicPlayer 自动处理
                    if (!FlutterEffectPlayer.this.looping) {
                        // Non-looping sources get exactly this completed event; looping sources
                        // only log at this point.
                        Log.d(TAG, "非循环播放结束: textureId=" + textureEntry.id());
                        Map<String, Object> endEventData = new HashMap<>();
                        endEventData.put("event", "completed");
                        endEventData.put("textureId", textureEntry.id());
                        eventSink.success(endEventData);
                    } else {
                        Log.d(TAG, "循环播放结束，由DynamicPlayer自动处理: textureId=" + textureEntry.id());
                        // 循环播放时不需要发送 completed 事件
                    }
                }

                @Override
                public void onPlayError(Exception e) {
                    Log.d(TAG, "onPlayError: textureId=" + textureEntry.id() + ", 错误信息：" + e.getMessage());

                    // On an EGL_BAD_ALLOC message the player is released and cleared, so pause,
                    // resume and seekTo do nothing until a new setSource builds a player.
                    if (e.getMessage() != null && e.getMessage().contains("EGL_BAD_ALLOC")) {
                        Log.w(TAG, "检测到EGL内存分配错误，需要重建texture");

                        if (player != null) {
                            try {
                                player.release();
                                player = null;
                            } catch (Exception releaseEx) {
                                Log.e(TAG, "释放播放器资源失败", releaseEx);
                            }
                        }

                        Log.w(TAG, "已通知Flutter端重建texture");
                    }

                    // Errors after onPlayStart only log, since the call was already answered;
                    // earlier errors answer it with 500.
                    if (!replied[0]) {
                        replied[0] = true;
                        sendError(result, "500", "播放错误: " + e.getMessage());
                    }
                }

                // Release, pause and resume callbacks produce no events.
                @Override
                public void onPlayRelease() {

                }

                @Override
                public void onPlayPause() {

                }

                @Override
                public void onPlayResume() {

                }
            }).build(); // surface 直接传入 built

            Log.d(TAG, "执行播放: textureId=" + (textureEntry != null ? textureEntry.id() : -1));
            // loadRes starts the load. The reply to Flutter comes later from onPlayStart or
            // onPlayError, or from the catch below if this call throws.
            player.loadRes(config);
        } catch (Exception e) {
            Log.e(TAG, "播放资源失败: textureId=" + (textureEntry != null ? textureEntry.id() : -1) + ", resourcePath=" + resourcePath, e);
            sendError(result, "500", "播放资源失败: " + e.getMessage());
        }
    }

    /**
     * 发送错误信息
     */
    private void sendError(MethodChannel.Result result, String errorCode, String errorMessage) {
        // Errors arrive in Dart as a normal result carrying textureId, errorCode and errorMessage,
        // so callers check errorCode instead of catching a PlatformException. textureId is -1 once
        // the entry is gone.
        Map<String, Object> errorData = new HashMap<>();
        errorData.put("textureId", textureEntry != null ? textureEntry.id() : -1);
        errorData.put("errorCode", errorCode);
        errorData.put("errorMessage", errorMessage);
        result.success(errorData);
    }

    /**
     * 释放资源
     */
    public void dispose() {
        // 立即释放播放器
        if (player != null) {
            // The player is released before the texture it renders into.
            player.release();
            player = null;
        }
        // 立即释放 Flutter texture
        if (textureEntry != null) {
            textureEntry.release();
            textureEntry = null;
        }
        // With context null, a later network, file or asset source replies 500 without playing.
        eventSink = null;
        context = null;
    }

    /**
     * The control methods act only when a player exists and do nothing otherwise, e.g. before the
     * first startPlayback or after dispose.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            // Resuming maps to the player's start call.
            player.start();
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            Log.d(TAG, "seekTo: " + position + "ms");
            // The position is passed straight to the player; the log treats it as milliseconds.
            player.seek(position);
        }
    }

    public long getTextureId() {
        // Returns -1 after dispose or when no texture entry was supplied.
        return textureEntry != null ? textureEntry.id() : -1;
    }
}
