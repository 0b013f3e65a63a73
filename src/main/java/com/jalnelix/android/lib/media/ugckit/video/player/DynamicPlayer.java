/*
 * Plays one video through a render timeline in which each source frame carries colour in its left
 * half and transparency in its right half, merged by a fragment shader into one half-width frame.
 * loadRes builds the timeline from a PlayerConfig through initSetSource and calculateSize. It then
 * calls start(surface, listener, flag), which creates a DualRenderer bound to that timeline,
 * attaches the preview surface and forwards renderer events to a PlayerListener. pause, start()
 * and seek act on that renderer only while it exists, and release drops it together with the
 * timeline objects. setSource works on its own: it fetches filter material details and routes the
 * one pending result to the caller's callback.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.mediakit.core.BaseRenderer;
import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderData;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;

import java.util.HashMap;

import melrelor.media2.MediaFile;

/**
 * Fields stay null until loadRes runs. pause, start(), seek and release each check mediaPlayer for
 * null, so calling them before loadRes or after release does nothing.
 */
public class DynamicPlayer {

    MediaFile mediaSource;

    Timeline2 rootLayer;

    /**
     * Created by start(surface, listener, flag) only when it is null. loadRes and release set it
     * back to null, so the next start builds a fresh renderer bound to the current rootLayer.
     */
    DualRenderer mediaPlayer;

    NodeTree mainLayer;

    TrimmableClip trackLayer;

    TrimmableClip musicLayer;

    MediaFile musicSource;

    // 左半画面取颜色，右半画面的蓝色通道作为透明度
    private final String halfVideoCode =
        "\n" + "\n" + "precision mediump float;\n" + "varying highp vec2 textureCoordinate;\n" + "uniform sampler2D inputImageTexture;\n" + "\n" + "\n" + "uniform vec2 iResolution;\n"
            + "uniform float iIntensity;\n" + "uniform vec3 iOrientations;\n" + " \n" + "\n" + "void main()\n" + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n"
            + "    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n"
            + "    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n"
            + "}\n" + "\n";

    /**
     * The surface that was last attached successfully. start compares it with the incoming surface
     * to decide whether to detach, and release detaches it.
     */
    SurfaceTexture nowSurfaceTexture;

    /**
     * Only the initial size passed to the Timeline2 constructor. calculateSize later overwrites
     * the timeline's width and height with the half-source frame size.
     */
    int width, height;

    /**
     * Read only when start creates a renderer and passes it to setEnabled, so changing it later
     * affects only the next renderer that is created.
     */
    private boolean enableGL_BLEND = true;
    /**
     * Holds at most one pending callback, keyed by the decimal effect id. Each setSource clears it
     * first, so a late reply for an earlier id finds no entry and is dropped.
     */
    HashMap<String, MaterialResourceCallback<FilterMaterial>> callbackHashMap = new HashMap<>();

    public boolean isEnableGL_BLEND() {
        return enableGL_BLEND;
    }

    public void setEnableGL_BLEND(boolean enableGL_BLEND) {
        this.enableGL_BLEND = enableGL_BLEND;
    }

    public DynamicPlayer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Requests filter material details asynchronously. A success is matched by the id carried in
     * the returned material, and a failure by the id that was requested. Because the entry is
     * removed, the caller's callback fires at most once. Example: setSource(5, a) then
     * setSource(9, b) leaves only the "9" entry; a success for 5 arriving later removes nothing,
     * so a is never called.
     */
    public void setSource(long effectId, MaterialResourceCallback<FilterMaterial> materialResourceCallback) {
        callbackHashMap.clear();
        callbackHashMap.put(Long.toString(effectId), materialResourceCallback);

        MaterialBoxManager.getInstance().getMaterialDetail("1", effectId, new MaterialResourceCallback() {

            @Override
            public void onSuccess(Object obj) {
                dispatchSuccess((FilterMaterial) obj);
            }

            public void dispatchSuccess(FilterMaterial res) {
                MaterialResourceCallback<FilterMaterial> callback = callbackHashMap.remove(Long.toString(res.getEffectId()));
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFail(int code, String message) {
                MaterialResourceCallback<FilterMaterial> callback = callbackHashMap.remove(Long.toString(effectId));
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /**
     * Same routing as setSource(effectId, callback), except that the lookup also passes assetUrl
     * to the material manager.
     */
    public void setSource(long effectId, String assetUrl, MaterialResourceCallback<FilterMaterial> materialResourceCallback) {
        callbackHashMap.clear();
        callbackHashMap.put(Long.toString(effectId), materialResourceCallback);

        MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl("1", effectId, assetUrl, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object obj) {
                dispatchSuccess((FilterMaterial) obj);
            }

            public void dispatchSuccess(FilterMaterial res) {
                MaterialResourceCallback<FilterMaterial> callback = callbackHashMap.remove(Long.toString(res.getEffectId()));
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFail(int code, String message) {
                MaterialResourceCallback<FilterMaterial> callback = callbackHashMap.remove(Long.toString(effectId));
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /**
     * An existing renderer is stopped and then resume() is called on it before the reference is
     * dropped. Failures there are only logged, so a broken old renderer cannot block the reload.
     * Since mediaPlayer is null afterwards, the start call below builds a new renderer for the new
     * timeline. isAutoPlay is passed as start's third argument.
     */
    public void loadRes(PlayerConfig playerConfig) {
        // 如果已经有旧的播放器，先安全地释放它
        if (mediaPlayer != null) {
            Log.d("DynamicPlayer", "释放现有MediaPlayer");
            try {
                // 停止播放
                mediaPlayer.stop();
                // 只有在停止后才释放
                mediaPlayer.resume();
            } catch (Exception e) {
                Log.e("DynamicPlayer", "释放MediaPlayer时出错", e);
            }
            mediaPlayer = null;
        }

        // 设置参数  重新加载资源
        initSetSource(playerConfig.getPath(), playerConfig);
        // 开始播放
        start(playerConfig.getSurfaceTexture(), playerConfig.getListener(), playerConfig.isAutoPlay());
    }

    @Deprecated
    public void loadRes(SurfaceTexture surfaceTexture, String videoPath, DynamicPlayer.PlayerListener listener) {
        // Wraps the arguments in a PlayerConfig with auto play turned on.
        loadRes(new PlayerConfig.Builder2().setSurfaceTexture(surfaceTexture).setPath(videoPath).setListener(listener).setAutoPlay(true).build());
    }

    @Deprecated
    public void loadRes(SurfaceTexture surfaceTexture, String videoPath) {
        loadRes(new PlayerConfig.Builder2().setSurfaceTexture(surfaceTexture).setPath(videoPath).setAutoPlay(true).build());
    }

    /**
     * Builds the node graph: a Timeline2 whose duration is the video length, and one TrimmableClip
     * spanning the whole video from time 0 at render index 1, carrying the half-frame shader as a
     * keyframe. The clip is attached to the root node last, after onPrepare has been sent.
     */
    private void initSetSource(String videoPath, PlayerConfig playerConfig) {
        mediaSource = new MediaFile(videoPath);

        rootLayer = new Timeline2(width, height);

        rootLayer.computeDuration(mediaSource.getVideoDurationMs());

        mainLayer = rootLayer.getRootNode();

        trackLayer = new TrimmableClip();
        trackLayer.setMuted(playerConfig.isMuted());
        trackLayer.setSource(mediaSource);
        trackLayer.setLength(mediaSource.getVideoDurationMs());
        trackLayer.setStartTime(0);
        trackLayer.setRenderIndex(1);

        // 使用半屏着色器合成左右两半画面
        Keyframe2 keyframe = new Keyframe2();
        // The shader samples each output pixel twice: at x/2 for colour, and at x/2+0.5 for
        // transparency, taken from that pixel's blue channel. For output x=0.6 it reads colour at
        // 0.3 and transparency at 0.8, so the output spans exactly one half-width frame.
        RenderData shaderData = new RenderData();
        shaderData.setFragmentShader(halfVideoCode);
        keyframe.setRenderData(shaderData);
        trackLayer.addKeyframe(keyframe);

        // Must run after trackLayer is created, because it sets the clip's aspect ratio.
        calculateSize();

        if (playerConfig.getListener() != null) {
            if (mediaSource != null) {
                // Reports half the source width, because each output frame is one half of the
                // source; a 1440x1280 video is announced as 720x1280.
                playerConfig.getListener().onPrepare(mediaSource.getVideoDurationMs(), mediaSource.getWidth() / 2, mediaSource.getHeight());
            }
        }

        mainLayer.addChild(trackLayer);

    }

    /**
     * Resizes the timeline to one half of the source frame and gives the clip the matching aspect
     * ratio. Example: a 1920x1080 source gives 960x1080 and a ratio of about 0.889. Integer
     * division drops an odd pixel, so a width of 1921 also gives 960.
     */
    private void calculateSize() {
        int frameWidth = mediaSource.getWidth() / 2;
        int frameHeight = mediaSource.getHeight();

        trackLayer.setAspectRatio((float)frameWidth / (float)frameHeight);

        rootLayer.setWidth(frameWidth);
        rootLayer.setHeight(frameHeight);
    }

    /**
     * Renderer setup runs only when no renderer exists. If one is already present, the surface and
     * listener arguments are ignored and only start() runs. If attaching the surface throws, the
     * new renderer is torn down, onPlayError is sent, and the method returns before start(),
     * leaving mediaPlayer null.
     */
    public void start(SurfaceTexture surfaceTexture, PlayerListener listener, boolean isMute) {

        if (this.mediaPlayer == null) {
            Log.d("DynamicPlayer", "创建新的MediaPlayer实例");
            this.mediaPlayer = new DualRenderer(this.rootLayer);

            this.mediaPlayer.setEnabled(isEnableGL_BLEND());
            this.mediaPlayer.setScaleType(ScaleType.CENTER_CROP);
            this.mediaPlayer.setRunning(isMute);

            // 如果之前有预览纹理，先安全地移除
            if (nowSurfaceTexture != null && nowSurfaceTexture != surfaceTexture) {
                Log.d("DynamicPlayer", "移除旧的SurfaceTexture预览");
                try {
                    this.mediaPlayer.releasePreviewTexture(nowSurfaceTexture);
                } catch (Exception e) {
                    Log.e("DynamicPlayer", "移除旧预览时出错", e);
                }
            }

            // 设置新的预览纹理
            Log.d("DynamicPlayer", "添加新的SurfaceTexture预览");
            try {
                this.mediaPlayer.setPreviewTexture(surfaceTexture);
                // 保存引用
                this.nowSurfaceTexture = surfaceTexture;
            } catch (Exception e) {
                Log.e("DynamicPlayer", "添加预览时出错，可能是EGL问题", e);
                // 清理资源
                if (this.mediaPlayer != null) {
                    try {
                        this.mediaPlayer.resume();
                    } catch (Exception ex) {
                        Log.e("DynamicPlayer", "释放MediaPlayer时出错", ex);
                    }
                    this.mediaPlayer = null;
                }
                // 通知错误监听器
                if (listener != null) {
                    listener.onPlayError(new RuntimeException("添加预览失败，可能是EGL资源不足: " + e.getMessage(), e));
                }
                return;
            }

            // 注册监听器
            this.mediaPlayer.addListener(new BaseRenderer.Listener() {
                @Override
                public void onStarted() {
                    if (listener != null) {
                        listener.onPlayStart();
                    }
                }

                @Override
                public void onFrameChanged(int frame, boolean b) {
                    if (listener != null) {
                        listener.onPlayProcess(frame, b);
                    }
                    if (b && listener != null) {
                        listener.onPlayEnd();
                    }
                }

                @Override
                public void onStopped() {
                    if (listener != null) {
                        listener.onPlayPause();
                    }
                }

                @Override
                public void onPaused() {
                    if (listener != null) {
                        listener.onPlayResume();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e("DynamicPlayer", "播放错误: " + e.getMessage(), e);
                    if (listener != null) {
                        listener.onPlayError(e);
                    }
                }

                @Override
                public void onResumed() {
                    if (listener != null) {
                        listener.onPlayRelease();
                    }
                }
            });
        }
        start();
    }

    @Deprecated
    public void start(SurfaceTexture surfaceTexture, DynamicPlayer.PlayerListener listener) {
        start(surfaceTexture, listener, true);
    }

    @Deprecated
    public void start(SurfaceTexture surfaceTexture) {
        start(surfaceTexture, null, true);
    }

    /**
     * Order matters here: stop, detach the surface, then call resume() on the renderer and drop
     * it. The source, timeline and clip references are cleared as well, so a later start() does
     * nothing until loadRes rebuilds them.
     */
    public void release() {
        if (this.mediaPlayer != null) {
            // 首先停止播放
            this.mediaPlayer.stop();

            if (nowSurfaceTexture != null) {
                this.mediaPlayer.releasePreviewTexture(this.nowSurfaceTexture);
                // 清空已处理的表面纹理
                this.nowSurfaceTexture = null;
            }

            this.mediaPlayer.resume();
            this.mediaPlayer = null;
        }

        if (mediaSource != null) {
            mediaSource = null;
        }

        if (rootLayer != null) {
            rootLayer = null;
        }

        if (mainLayer != null) {
            mainLayer = null;
        }

        if (trackLayer != null) {
            trackLayer = null;
        }
    }

    public void pause() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
        }
    }

    /**
     * Calls pause() and then start8() on the renderer. Both a renderer and a loaded source are
     * required; otherwise nothing happens.
     */
    public void start() {
        if (this.mediaPlayer != null && mediaSource != null) {
            this.mediaPlayer.pause();
            this.mediaPlayer.start8();
        }
    }

    /**
     * Forwards the time unchanged; it is not clamped to the video length here.
     */
    public void seek(int timeMs) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(timeMs);
        }
    }

    /**
     * Only onPlayStart must be implemented; every other callback defaults to doing nothing.
     */
    public interface PlayerListener {
        default void onPrepare(int duration, int width, int height) {
        }

        void onPlayStart();

        default void onPlayResume() {
        }

        default void onPlayPause() {
        }

        default void onPlayEnd() {
        }

        default void onPlayProcess(int currentMs, boolean isCompletion) {
        }

        default void onPlayError(Exception exception) {
        }

        default void onPlayRelease() {
        }
    }
}
