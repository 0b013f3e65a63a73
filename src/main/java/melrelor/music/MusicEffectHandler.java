/*
 * Wraps one MusicPlayer and reports its activity as map events on a BufferedEventSink. prepare
 * downloads an http URL and replies with the local file path; loadSource resolves a URL, file,
 * asset or material id to a local path and hands it to loadMusic, which replies with the key and
 * emits "loaded". On the loadSource path failures reply as success maps carrying "errorCode" and
 * "errorMessage" and are also emitted as "error" events. Each loadSource overwrites eventKeyId and
 * eventSink, so later instance events go to the most recently loaded key. The player is created
 * lazily in loadSource and dropped by release.
 */
package melrelor.music;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer;
import com.jalnelix.flutter.vd_video_player.BufferedEventSink;
import com.qualator.vd_creation_effect.util.VideoDownLoader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

class MusicEffectHandler {

    /**
     * Created by the first loadSource and nulled by release; one player serves every key.
     */
    MusicPlayer player;

    Context context;

    /**
     * Key of the latest loadSource call; stamped on the download, error and "loaded" events sent
     * through the instance sink.
     */
    long eventKeyId; // Unique identifier for the music effect instance

    /**
     * Target of every event not sent to an explicit sink: loadSource downloads, errors, "loaded",
     * wave and completion events. Starts as the sink of the first created key.
     */
    BufferedEventSink eventSink;

    public MusicEffectHandler(BufferedEventSink eventSink, Context context) {
        this.eventSink = eventSink;
        this.context = context;
    }

    /**
     * Only downloads and never touches the player. The reply waits for the download and carries
     * {"filePath": ...}; failures use channel errors, unlike loadSource's map replies.
     */
    public void prepare(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result, BufferedEventSink effectPlayer) {
        // Captured per call, so a download's events carry its own key rather than the shared
        // field.
        long eventKeyId = ((Number) call.argument("eventKeyId")).longValue();

        String audioUrl = call.argument("httpUrl");
        if (context != null && !TextUtils.isEmpty(audioUrl)) {
            
            Map<String, Object> startEvent = new HashMap<>();
            // The size is unknown before the download, so 0 is sent; real totals arrive with each
            // progress event.
            startEvent.put("totalBytes", 0);
            sendEvent(effectPlayer, eventKeyId, "downloadStart", startEvent);

            // The reply is sent from onComplete, onError or onCancel; onStart sends nothing.
            VideoDownLoader.getInstance(context).download(audioUrl, new VideoDownLoader.DownloadListener2() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onProgress(String url, int progress, long downloadedBytes, long totalBytes) {
                    Map<String, Object> progressEvent = new HashMap<>();
                    progressEvent.put("progress", progress);
                    progressEvent.put("downloadedBytes", downloadedBytes);
                    progressEvent.put("totalBytes", totalBytes);
                    sendEvent(effectPlayer, eventKeyId, "downloadProgress", progressEvent);
                }

                @Override
                public void onComplete(String url, String filePath) {
                    sendEvent(effectPlayer, eventKeyId, "downloadComplete", new HashMap<>());
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("filePath", filePath);
                    result.success(resultMap);
                }

                @Override
                public void onError(String url, String error) {
                    result.error("download_failed", error, null);
                }

                @Override
                public void onCancel(String url) {
                    result.error("download_canceled", "Download canceled", null);
                }
            });
        } else {
            result.error("invalid_source", "Audio URL or context is missing", null);
        }
    }

    private static void sendEvent(BufferedEventSink effectPlayer, long eventKeyId, String event,
                                  Map<String, Object> data) {
        // Adds "event" and "eventKeyId" to the caller's map, so callers pass only their payload;
        // an empty map yields just those two entries.
        data.put("event", event);
        data.put("eventKeyId", eventKeyId);
        effectPlayer.success(data);
    }

    public void loadSource(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result, BufferedEventSink effectPlayer) {
        // Rebinds the shared handler to this key; events from playback started under an earlier
        // key now go to this sink.
        this.eventSink = effectPlayer;
        eventKeyId = ((Number) call.argument("eventKeyId")).longValue();
        String httpUrl = call.argument("httpUrl");
        String filePath = call.argument("filePath");
        String assetPath = call.argument("assetPath");
        // isLoop is unboxed to a primitive, so the call must supply it.
        boolean isLoop = call.argument("isLoop");

        if (player == null) {
            player = new MusicPlayer();
            player.setOnSetMusicListener(musicListener);
        }

        // Source precedence is httpUrl, then filePath, then assetPath, then the material lookup;
        // the first non-empty one wins. Example: with both httpUrl and filePath set, only the URL
        // is downloaded.
        if(!TextUtils.isEmpty(httpUrl)) {
            prepareFromUrl(httpUrl, isLoop, result);
        } else if (!TextUtils.isEmpty(filePath)) {
            loadFromFile(filePath, isLoop, result);
        } else if (!TextUtils.isEmpty(assetPath)) {
            loadFromAsset(assetPath, isLoop, result);
        } else {
            Number effectId = call.argument("effectId");
            // A missing effectId is passed to setSource as 0, together with assetUrl.
            long effectIdLong = effectId != null ? effectId.longValue() : 0;
            String assetUrl = call.argument("assetUrl");
            
            player.setSource(effectIdLong, assetUrl, new MaterialResourceCallback<MusicMaterial>() {
                @Override
                public void onSuccess(MusicMaterial await) {
                
                    loadMaterial(await);
                }                

                public void loadMaterial(MusicMaterial await) 
                {
                    // The material's local path goes through loadMusic, which sends the reply as
                    // for the other sources.
                    loadMusic(result, isLoop, await.getPath(), true);
                }
                
                @Override
                public void onFail(int code, String msg) {
                    // Lookup failures reply with the callback's code as the string errorCode.
                    sendError(code, msg, result);
                }
            });
        }
    }

    private void prepareFromUrl(String httpUrl, boolean isLoop, final io.flutter.plugin.common.MethodChannel.Result result) {
        if (context == null) {
            sendError(500, "Context is null", result);
            return;
        }

        // Unlike prepare, download events here go to the instance sink under the current
        // eventKeyId.
        sendDownloadStart(0);

        VideoDownLoader.getInstance(context).download(httpUrl, new VideoDownLoader.DownloadListener2() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, int progress, long downloadedBytes, long totalBytes) {
                sendDownloadProgress(progress, downloadedBytes, totalBytes);
            }

            @Override
            public void onComplete(String url, String filePath) {
                sendDownloadComplete();
                // The reply comes only after the download finishes and the file is loaded.
                loadMusic(result, isLoop, filePath, true);
            }

            @Override
            public void onError(String url, String error) {
                // Failed and cancelled downloads are both reported with code 499.
                sendError(499, error, result);
            }

            @Override
            public void onCancel(String url) {
                sendError(499, "Download canceled", result);
            }
        });
    }

    private void loadFromFile(String filePath, boolean isLoop, final io.flutter.plugin.common.MethodChannel.Result result) {
        if (context == null) {
            sendError(500, "Context is null", result);
            return;
        }

        // Copy it to a cached file
        String cachedFilePath = VideoDownLoader.getInstance(context).copyFileToCache(filePath);
        
        // A null path means the source is missing or the copy failed; answered as 404.
        if (cachedFilePath == null) {
            sendError(404, "File not found or copy failed: " + filePath, result);
            return;
        }

        loadMusic(result, isLoop, cachedFilePath, true);
    }

    private void loadFromAsset(String assetPath, boolean isLoop, final io.flutter.plugin.common.MethodChannel.Result result) {
        if (context == null) {
            sendError(500, "Context is null", result);
            return;
        }

        // Flutter packages app assets under "flutter_assets/", so "sounds/a.mp3" becomes
        // "flutter_assets/sounds/a.mp3".
        String fullPath = "flutter_assets/" + assetPath;
        String cachedFilePath = VideoDownLoader.getInstance(context).copyAssetToCache(fullPath);
        
        if (cachedFilePath == null) {
            sendError(404, "Asset not found or copy failed: " + fullPath, result);
            return;
        }

        loadMusic(result, isLoop, cachedFilePath, true);
    }

    private void sendDownloadStart(long fileSize) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "downloadStart");
        event.put("eventKeyId", eventKeyId);
        event.put("totalBytes", fileSize);
        eventSink.success(event);
    }

    private void sendDownloadProgress(int progress, long downloadedBytes, long totalBytes) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "downloadProgress");
        event.put("eventKeyId", eventKeyId);
        event.put("progress", progress);
        event.put("downloadedBytes", downloadedBytes);
        event.put("totalBytes", totalBytes);
        eventSink.success(event);
    }

    private void sendDownloadComplete() {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "downloadComplete");
        event.put("eventKeyId", eventKeyId);
        eventSink.success(event);
    }

    /**
     * Replies with success rather than result.error, so Dart must check "errorCode", which is a
     * string here (e.g. "404") but an int in the event.
     */
    private void sendError(int errCode, String msg, io.flutter.plugin.common.MethodChannel.Result result) {
        Map<String, Object> errorResult = new HashMap<>();
        errorResult.put("errorCode", "" + errCode);
        errorResult.put("errorMessage", msg);
        errorResult.put("eventKeyId", eventKeyId);
        result.success(errorResult);

        // Also send error event
        Map<String, Object> errorEvent = new HashMap<>();
        errorEvent.put("event", "error");
        errorEvent.put("eventKeyId", eventKeyId);
        errorEvent.put("errorCode", errCode);
        errorEvent.put("errorMessage", msg);
        eventSink.success(errorEvent);
    }
    private void loadMusic(io.flutter.plugin.common.MethodChannel.Result result, boolean isLoop, String filePath, boolean autoPlay)
    {
        // Answers with an error and loads nothing when release() has run.
        if (player == null) {
            sendError(500, "Player is released", result);
            return;
        }
        // Pauses the current track before the new file replaces it.
        if (player.isPlaying()) {
            pause();
        }
        player.loadRes(filePath,  isLoop);
        // The reply holds only the key; the duration is read after loadRes and arrives in the
        // "loaded" event.
        Map<String, Object> playResult = new HashMap<>();
        playResult.put("eventKeyId", eventKeyId);
        result.success(playResult);
        
        // Send loaded event
        Map<String, Object> loadedEvent = new HashMap<>();
        loadedEvent.put("event", "loaded");
        loadedEvent.put("durationMs", player.getDurationMs());
        loadedEvent.put("eventKeyId", eventKeyId);
        eventSink.success(loadedEvent);
    }

    /**
     * A later loadSource creates a fresh player; a download finishing after release reaches
     * loadMusic's null check instead.
     */
    public void release() {
        if(player != null) {
            player.release();
            player = null;
        }
    }

    public void pause() {
        if(player != null) {
            player.userPause();
        }
    }

    public void resume() {
        if(player != null) {
            player.start();
        }
    }

    /**
     * Shared by every player this handler creates; its events carry no eventKeyId and go to
     * whichever sink was set last.
     */
    private MusicPlayer.OnSetMusicListener musicListener = new MusicPlayer.OnSetMusicListener() {

        @Override
        public void onAudioWaveCaptureCallback(byte[] data) {
            // Shift signed bytes into the 0..255 range
            int left[] = new int[data.length];
            for (int i=0;i < data.length; i++) {
                // Example: -128 becomes 0, 0 becomes 128 and 127 becomes 255; an int array is sent
                // so the values stay non-negative across the channel.
                left[i] = data[i] + 128;
            }

            Map<String, Object> event = new HashMap<>();
            event.put("event", "audioWave");
            event.put("value", left);
            eventSink.success(event);
        }

        @Override
        public void onPlayEnd() {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "completed");
            eventSink.success(event);
        }
    };

    public void setEventSink(BufferedEventSink eventSink) {
        this.eventSink = eventSink;
    }
}
