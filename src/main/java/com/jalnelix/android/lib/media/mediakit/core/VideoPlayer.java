package com.jalnelix.android.lib.media.mediakit.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.core.opengl.FxaaWindowSurface;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTextureRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.VideoFrameRenderer;
import melrelor.decode2.FrameRateConfig;
import melrelor.decode2.PooledFrame;
import melrelor.image.MediaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Worker thread performs the decode & present work.
 * <br><br>
 * Construct videoPlayer by {@link Timeline2}, and more Surface could be added for displaying in different place.
 * The decode process was handled within {@link VideoFrameRenderer}. Note that it works in ANOTHER thread
 * (rather than the app main UI thread).
 * <br><br>
 * Note {@link VideoPlayer#messageCallback } could best explain the logic of decode process.
 */
class VideoPlayer extends BaseRenderer {

    /**
     * Includes <br>
     * <p>----- Initialize Open-gl related components</p>
     * <p>----- Initialize Decode mechanism</p>
     */
    private static final int MSG_INIT = 0x1;

    /**
     * Start decode process
     */
    private static final int MSG_START = 0x2;

    /**
     * Pause decode process
     */
    private static final int MSG_PAUSE = 0x3;

    /**
     * Continue decode process
     */
    private static final int MSG_RESUME = 0x4;

    /**
     * Decode process seek to specified position.
     */
    private static final int MSG_SEEK = 0x5;

    /**
     * Try decode next frame by VideoPlayer{@link #engine}, and then perform blend/render to the added Surface
     */
    private static final int MSG_RENDER = 0x6;
    private static final int MSG_ADD_SURFACE = 0x7;
    private static final int MSG_REMOVE_SURFACE = 0x8;

    /**
     * Release the frame and the decoder, then quit the player thread.
     */
    private static final int MSG_RELEASE = 0x9;

    /**
     * Same as {@link #MSG_RELEASE}, and listeners are notified afterwards.
     */
    private static final int MSG_STOP = 0xA;

    /**
     * Main thread handler, for notify listeners with decode result
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the play position and the end state to the listeners.
     */
    private final ProgressNotifier progressNotifier = new ProgressNotifier();

    /**
     * Video decode engine
     */
    private final VideoFrameRenderer engine;

    /**
     * Set by {@link #stop()}; suppresses progress notifications.
     */
    private boolean paused;

    /**
     * Set by {@link #resume()}; no more drawing or progress notifications afterwards.
     */
    private boolean released;

    /**
     * A new decode process has been started.
     */
    private boolean started = false;

    /**
     * Whether frames keep being decoded one after another.
     */
    private boolean playing = false;

    /**
     * Surfaces the frames are drawn onto.
     */
    private List<FxaaWindowSurface> sinks = new CopyOnWriteArrayList<>();

    /**
     * Holds the decoded frame that is drawn onto every surface.
     */
    private PooledFrame frameSource;

    /**
     * Created in MSG_INIT and used only on playerThread.
     */
    private GlTextureRenderer renderer;

    /**
     * All decode and draw work runs here. playerHandler handles one message at a time, in order.
     */
    private final HandlerThread playerThread;
    private final Handler playerHandler;

    /**
     * Wall-clock time when frame throttling started
     */
    private long syncStartTime;

    /**
     * Play position when frame throttling started
     */
    private long syncStartPosition;

    /**
     * Frame scale
     */
    private volatile ScaleType scaleType;

    /**
     * Guards pendingRemovals, paused and released, which are shared between caller threads, the
     * player thread and the main thread.
     */
    private final Object lock = new Object();

    /**
     * Passed to every added surface as its blend flag.
     */
    private boolean enabled = true;

    /**
     * Surfaces waiting to be removed; nothing is drawn onto them anymore.
     */
    private final List<Object> pendingRemovals = new ArrayList<>();

    /**
     * Handles the messages on {@link #playerThread}
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            try {
                switch (message.what) {
                    // 初始化采集器及视频解码器
                    case MSG_INIT:
                        engine.start();
                        frameSource = PooledFrame.obtain();
                        renderer = new GlTextureRenderer();
                        return false;
                    // RENDER -> notifyStarted
                    case MSG_START:
                        // Only the first MSG_START takes effect. Later ones are ignored.
                        if (!started) {
                            started = true;
                            playing = true;
                            syncStartTime = 0;
                            // Layout is computed before the first frame is drawn.
                            renderContext.computeLayout();
                            playerHandler.sendEmptyMessage(MSG_RENDER);
                            mainHandler.post(this::notifyStarted);
                        }
                        break;
                    // stop()
                    case MSG_PAUSE:
                        // Only a started, playing player pauses. Repeated calls do nothing.
                        if (started && playing) {
                            playing = false;
                            syncStartTime = 0;
                            // 移除渲染队列
                            playerHandler.removeMessages(MSG_RENDER);
                            mainHandler.post(this::notifyPaused);
                        }
                        break;
                    case MSG_RESUME:
                        if (started && !playing) {
                            playing = true;
                            mainHandler.post(this::notifyResumed);
                            // Skip the send if a render is already queued, so only one chain runs.
                            if (!playerHandler.hasMessages(MSG_RENDER)) {
                                playerHandler.sendEmptyMessage(MSG_RENDER);
                            }
                        }
                        break;
                    // 将解码器 seek moveTo 到指定位置
                    case MSG_SEEK:
                        if (started) {
                            // message.obj holds the boxed int set in seekTo().
                            engine.seekTo((int) message.obj);
                            syncStartTime = 0;
                            if (!playerHandler.hasMessages(MSG_RENDER)) {
                                playerHandler.sendEmptyMessage(MSG_RENDER);
                            }
                        }
                        break;
                    // 不停的去获取 和 渲染 帧图片
                    case MSG_RENDER:
                        // Renders before MSG_START do nothing.
                        if (!started) {
                            break;
                        }
                        // 更新画布
                        renderContext.computeLayout();
                        // The video has played to its end
                        if (engine.isFinished()) {
                            // On this pass nothing is decoded or drawn.
                            if (isRunning()) {
                                playing = true;
                                // seekTo() queues MSG_SEEK, which resets the anchor and queues a
                                // render, so playback loops from 0.
                                seekTo(0);
                            } else {
                                // No MSG_RENDER is queued here, so the render chain ends.
                                playing = false;
                            }
                        } else {
                            engine.render(frameSource);
                            renderer.setTexture(frameSource.getGlFrame());
                            int time = engine.getPosition();
                            for (FxaaWindowSurface sink : sinks) {
                                sink.setPresentationTimeMillis(time);
                                renderer.setWidth(sink.getWidth());
                                renderer.setHeight(sink.getHeight());
                                renderer.setScaleType(scaleType);
                                synchronized (lock) {
                                    // pendingRemovals and released are written under the same lock
                                    // by removeSurface() and resume(). Once either of those
                                    // returns, no new draw onto that surface begins.
                                    if (!pendingRemovals.contains(sink.getSurface()) && !released) {
                                        sink.drawFrameConditionalBlend(renderer);
                                    }
                                }
                            }
                            throttleFrame();
                            progressNotifier.setPosition(time);
                            progressNotifier.setEnded(engine.isFinished());
                            // Only while playing does the position advance and the next render get
                            // queued. Otherwise the pass draws the current frame once.
                            if (playing) {
                                engine.advance();
                                // Read after advance() so the last frame's notification carries
                                // the end flag.
                                progressNotifier.setEnded(engine.isFinished());
                                // Remove, then send, so at most one MSG_RENDER is queued. Extra
                                // renders from renderFrame() or seeks cannot start a second decode
                                // chain.
                                playerHandler.removeMessages(MSG_RENDER);
                                playerHandler.sendEmptyMessage(MSG_RENDER);
                            }
                            // Drop any notification not yet run and post the shared notifier
                            // again. The main thread then reports only the newest position.
                            mainHandler.removeCallbacks(progressNotifier);
                            mainHandler.post(progressNotifier);
                        }
                        break;
                    case MSG_ADD_SURFACE:
                        // Created on the player thread, the same thread that draws onto it.
                        FxaaWindowSurface sink = FxaaWindowSurface.create(message.obj);
                        sink.setBlendEnabled(isEnabled());
                        // A surface is only added if it is not already in the list.
                        if (!sinks.contains(sink)) {
                            sinks.add(sink);
                        }
                        break;
                    case MSG_REMOVE_SURFACE:
                        FxaaWindowSurface removeSink = null;
                        for (FxaaWindowSurface item : sinks) {
                            // Matched by identity against the object given to addSurface().
                            if (item.getSurface() == message.obj) {
                                removeSink = item;
                                break;
                            }
                        }
                        if (removeSink != null) {
                            sinks.remove(removeSink);
                            removeSink.releaseSurface();
                        }
                        synchronized (lock) {
                            // Cleared whether or not a matching sink was found, so no entry is
                            // left behind.
                            pendingRemovals.remove(message.obj);
                        }
                        break;
                    case MSG_RELEASE:
                    case MSG_STOP:
                        try {
                            if (frameSource != null) {
                                frameSource.recycle();
                            }
                            // 释放解码器
                            engine.release();
                        } catch (Exception ex) {
                            MediaLog.error(ex);
                        }
                        // trigger stopped notify
                        if (message.what == MSG_STOP) {
                            mainHandler.post(this::notifyStopped);
                        }
                        // After quit, the looper drops everything still queued and ignores later
                        // sends to playerHandler.
                        playerThread.quit();

                        break;
                    default:
                        return false;
                }
                return true;
            } catch (Exception e) {
                MediaLog.error(e);
                // Queued at the front so the release runs before any render already waiting.
                // Listeners get the error on the main thread.
                Message stopMessage = Message.obtain();
                stopMessage.what = MSG_RELEASE;
                playerHandler.sendMessageAtFrontOfQueue(stopMessage);
                mainHandler.post(() -> notifyError(e));
            }
            return true;
        }

        private void notifyStarted() {
            for (Listener listener : listeners) {
                listener.onStarted();
            }
        }

        private void notifyPaused() {
            for (Listener listener : listeners) {
                listener.onStopped();
            }
        }

        private void notifyResumed() {
            for (Listener listener : listeners) {
                listener.onPaused();
            }
        }

        private void notifyStopped() {
            for (Listener listener : listeners) {
                listener.onResumed();
            }
        }

        private void notifyError(Exception e) {
            for (Listener listener : listeners) {
                listener.onError(e);
            }
        }
    };

    public VideoPlayer(Timeline2 timeline, FrameRateConfig config) {
        super(timeline);
        engine = new VideoFrameRenderer(renderContext, config);
        playerThread = com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread
                .newHandlerThread("VideoPlayerThread",
                        "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoPlayer");
        com.jalnelix.android.lib.instrument.thread.ShadowThread.setThreadName(playerThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoPlayer").start();
        playerHandler = new Handler(playerThread.getLooper(), messageCallback);
        // MSG_INIT is the first queued message, so prepare() runs before any later start or
        // render.
        playerHandler.sendEmptyMessage(MSG_INIT);
    }

    public VideoPlayer(Timeline2 timeline) {
        this(timeline, new FrameRateConfig.Builder2().build());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void start8() {
        playerHandler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void stop() {
        // The flag and the message are set under the lock that ProgressNotifier reads them with.
        synchronized (lock) {
            paused = true;
            playerHandler.sendEmptyMessage(MSG_PAUSE);
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            paused = false;
            playerHandler.sendEmptyMessage(MSG_RESUME);
        }
    }

    /**
     * Seek to specified position
     *
     * @param time Position in milliseconds
     */
    @Override
    public void seekTo(int time) {
        Message message = Message.obtain(playerHandler, MSG_SEEK);
        message.obj = time;
        // Only the latest pending seek target is kept. Earlier queued seeks are dropped.
        playerHandler.removeMessages(MSG_SEEK);
        playerHandler.sendMessage(message);
    }

    /**
     * Add Surface for frame render
     *
     * @param surface {@link Surface} to draw the frames onto
     */
    public void addSurface(Surface surface) {
        Message message = Message.obtain(playerHandler, MSG_ADD_SURFACE);
        message.obj = surface;
        playerHandler.sendMessage(message);
    }

    /**
     * Add SurfaceTexture for frame render
     */
    public void addSurface(SurfaceTexture surfaceTexture) {
        Message message = Message.obtain(playerHandler, MSG_ADD_SURFACE);
        message.obj = surfaceTexture;
        playerHandler.sendMessage(message);
    }

    /**
     * Remove a SurfaceTexture added by {@link #addSurface(SurfaceTexture)}
     */
    public void removeSurface(SurfaceTexture surfaceTexture) {
        // Marked pending before the message is queued, so the draw loop skips this surface at
        // once, even while MSG_REMOVE_SURFACE waits behind other messages.
        synchronized (lock) {
            if (!pendingRemovals.contains(surfaceTexture)) {
                pendingRemovals.add(surfaceTexture);
            }
            Message message = Message.obtain(playerHandler, MSG_REMOVE_SURFACE);
            message.obj = surfaceTexture;
            playerHandler.sendMessage(message);
        }
    }

    /**
     * Remove a Surface added by {@link #addSurface(Surface)}
     */
    public void removeSurface(Surface surface) {
        synchronized (lock) {
            if (!pendingRemovals.contains(surface)) {
                pendingRemovals.add(surface);
            }
            Message message = Message.obtain(playerHandler, MSG_REMOVE_SURFACE);
            message.obj = surface;
            playerHandler.sendMessage(message);
        }
    }

    @Override
    public void resume() {
        synchronized (lock) {
            released = true;
            List<FxaaWindowSurface> detached = new ArrayList<>(sinks);
            sinks.clear();
            pendingRemovals.clear();
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler.post(() -> {
                for (FxaaWindowSurface sink : detached) {
                    sink.releaseSurface();
                }
            });
            playerHandler.sendEmptyMessage(MSG_STOP);
        }
    }

    /**
     * Sleeps so that the play position keeps pace with the wall-clock time since throttling started.
     */
    private void throttleFrame() {
        if (!playing) {
            return;
        }
        // A zero anchor means start, pause or seek just reset it. This call only records a new
        // anchor and does not sleep.
        if (syncStartTime == 0) {
            syncStartTime = System.currentTimeMillis();
            syncStartPosition = engine.getPosition();
            return;
        }
        long delay = System.currentTimeMillis() - syncStartTime;
        long positionDelay = engine.getPosition() - syncStartPosition - delay;
        if (positionDelay > 0) {
            try {
                // Sleeps on the player thread, so pause, seek and remove messages wait until it
                // ends.
                Thread.sleep(positionDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (positionDelay < -200) {
            // Falling behind; only logged
            MediaLog.verbose("video player drop frame " + (-positionDelay) / 1000.0 + "s");
        }
    }

    @Override
    public int getWidth() {
        return engine.getPosition();
    }

    @Override
    public int getHeight() {
        return engine.getDuration();
    }

    @Override
    public boolean isReady() {
        return engine.isFinished();
    }

    /**
     * VideoPlayer run the {@link #playerHandler} at {@link #playerThread }
     */
    @Override
    public void runOnGlThread(Runnable runnable) {
        // Runs after the messages already queued.
        playerHandler.post(runnable);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void renderFrame() {
        // When not playing, this decodes and draws one frame without advancing or queuing another.
        playerHandler.sendEmptyMessage(MSG_RENDER);
    }

    /**
     * <P>RUN on {@link #mainHandler}</P>
     * Runnable to perform Listeners notifications.
     */
    class ProgressNotifier implements Runnable {

        /**
         * Written on the player thread and read on the main thread.
         */
        private volatile int position;

        private volatile boolean ended;

        void setPosition(int time) {
            position = time;
        }

        void setEnded(boolean isEnd) {
            ended = isEnd;
        }

        @Override
        public void run() {
            if (ended) {
                MediaLog.debug("player end time:" + position);
            }
            // Runs on the main thread. Checking under the lock stops notifications once stop() or
            // resume() has set its flag.
            synchronized (lock) {
                if (paused || released) {
                    return;
                }
                for (Listener listener : listeners) {
                    listener.onFrameChanged(position, ended);
                }
            }
        }
    }
}
