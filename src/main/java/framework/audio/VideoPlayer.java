/*
 * Plays a video by rendering decoded frames into any number of output surfaces from a single
 * Handler thread, which owns the FrameRenderer and all GL work. Public methods only post messages.
 * The RENDER message draws one frame to every attached surface, paces playback against wall-clock
 * time through throttleFrame, and reposts itself while playing. Listener callbacks and progress
 * are posted to the main thread, and ProgressNotifier carries the latest position and end flag
 * across. STOP and RELEASE release the decoder and quit the thread, so the instance cannot play
 * again; an exception in any message tears it down the same way.
 */
package framework.audio;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.opengl.FrameDrawer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.opengl.WindowSurface;
import com.jalnelix.android.lib.media.mediakit.core.render.FrameRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.DecoderConfig;
import framework.media2.TextureFrame;
import framework.util2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频播放
 */
class VideoPlayer extends BaseRenderer {
    /**
     * Consecutive codes starting at 1, all handled by messageCallback on playerThread.
     */
    private static final int PLAYER_MSG_INIT = 1;
    private static final int PLAYER_MSG_START = PLAYER_MSG_INIT + 1;
    private static final int PLAYER_MSG_PAUSE = PLAYER_MSG_INIT + 2;
    private static final int PLAYER_MSG_RESUME = PLAYER_MSG_INIT + 3;
    private static final int PLAYER_MSG_SEEK = PLAYER_MSG_INIT + 4;
    private static final int PLAYER_MSG_RENDER = PLAYER_MSG_INIT + 5;
    private static final int PLAYER_MSG_ADD_SURFACE = PLAYER_MSG_INIT + 6;
    private static final int PLAYER_MSG_REMOVE_SURFACE = PLAYER_MSG_INIT + 7;
    private static final int PLAYER_MSG_RELEASE = PLAYER_MSG_INIT + 8;
    private static final int PLAYER_MSG_STOP = PLAYER_MSG_INIT + 9;
    private final HandlerThread playerThread;
    private final Handler playerHandler;
    private final FrameRenderer player;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressNotifier progressNotifier = new ProgressNotifier();
    /**
     * started gates every playback message until the first START; playing decides whether RENDER
     * advances and reposts itself.
     */
    private boolean started = false;
    private boolean playing = false;
    /**
     * Wall-clock anchor and media position recorded on the first paced frame. A value of zero
     * means pacing re-anchors on the next frame.
     */
    private long playbackStartTime;
    private long playbackBasePts;
    /**
     * Written by setScaleType from any thread and read for every surface on each RENDER, hence
     * volatile.
     */
    private volatile ScaleType scaleType;
    /**
     * One reusable frame that the decoder fills on every RENDER; it is recycled on STOP or
     * RELEASE.
     */
    private TextureFrame currentFrame;
    private FrameDrawer renderer3;
    /**
     * Copy-on-write, so release() can copy and clear the list on the caller's thread while RENDER
     * iterates it on the player thread.
     */
    private List<WindowSurface> overlays = new CopyOnWriteArrayList<>();
    private final Handler.Callback messageCallback = new Handler.Callback() {
        // Runs on playerThread. An exception is logged, RELEASE is put at the front of the queue
        // so teardown runs next, and listeners get the error on the main thread.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PLAYER_MSG_INIT:
                        player.prepare();
                        // Created here, not in the constructor, so these GL objects are made on
                        // the player thread.
                        currentFrame = TextureFrame.obtain();
                        renderer3 = new FrameDrawer();
                        return true;
                    case PLAYER_MSG_START:
                        // Only the first START has any effect.
                        if (!started) {
                            started = true;
                            playing = true;
                            playbackStartTime = 0;
                            renderer.makeCurrent();
                            playerHandler.sendEmptyMessage(PLAYER_MSG_RENDER);
                            mainHandler.post(() -> notifyStart());
                        }
                        return true;
                    case PLAYER_MSG_PAUSE:
                        if (started && playing) {
                            playing = false;
                            playbackStartTime = 0;
                            // Dropping the pending RENDER ends the loop. A SEEK while paused still
                            // draws one frame, because SEEK queues a RENDER and a RENDER without
                            // playing does not repost.
                            playerHandler.removeMessages(PLAYER_MSG_RENDER);
                            mainHandler.post(() -> notifyResume());
                        }
                        return true;
                    case PLAYER_MSG_RESUME:
                        if (started && !playing) {
                            playing = true;
                            mainHandler.post(() -> notifyPause());
                            // Skipped when a RENDER is already queued, so the loop is never
                            // doubled.
                            if (!playerHandler.hasMessages(PLAYER_MSG_RENDER)) {
                                playerHandler.sendEmptyMessage(PLAYER_MSG_RENDER);
                            }
                        }
                        return true;
                    case PLAYER_MSG_SEEK:
                        if (started) {
                            // The target arrives as a boxed int in msg.obj. Resetting the anchor
                            // restarts pacing from the new position.
                            player.seekTo((int) msg.obj);
                            playbackStartTime = 0;
                            if (!playerHandler.hasMessages(PLAYER_MSG_RENDER)) {
                                playerHandler.sendEmptyMessage(PLAYER_MSG_RENDER);
                            }
                        }
                        return true;
                    case PLAYER_MSG_RENDER:
                        if (!started) {
                            return true;
                        }
                        renderer.makeCurrent();
                        int position;
                        if (!player.isEnded()) {
                            player.recycleFrame(currentFrame);

                            // 渲染视频帧
                            renderer3.setTexture(currentFrame.getTexture());
                            position = player.getPosition();
                            // Every surface draws the same texture with its own viewport,
                            // transform and presentation time.
                            for (WindowSurface k : overlays) {
                                k.setPresentationTime(position);
                                renderer3.setViewport(k.getViewport());
                                renderer3.setTransform(k.getTransform());
                                renderer3.setScaleType(scaleType);
                                k.draw(renderer3);
                            }

                            // Sleeps here when ahead of the media clock, before the decoder
                            // advances.
                            throttleFrame();
                            progressNotifier.setPosition(position);
                            progressNotifier.setEnded(player.isEnded());
                            // Only while playing does the decoder advance and another RENDER get
                            // queued. removeMessages first keeps at most one RENDER pending.
                            if (playing) {
                                player.advance();
                                progressNotifier.setEnded(player.isEnded());
                                playerHandler.removeMessages(PLAYER_MSG_RENDER);
                                playerHandler.sendEmptyMessage(PLAYER_MSG_RENDER);
                            }
                            // Replaces a notifier not yet run, so the main thread only sees the
                            // latest position.
                            mainHandler.removeCallbacks(progressNotifier);
                            mainHandler.post(progressNotifier);
                        } else {
                            // Once the decoder has ended nothing is drawn. With looping on,
                            // setRotation(0) posts SEEK with 0, which seeks to the start and
                            // queues a new RENDER.
                            if (isLooping()) {
                                playing = true;
                                // 播放结束，重新播放
                                setRotation(0);
                            } else {
                                playing = false;
                            }
                        }
                        return true;
                    case PLAYER_MSG_ADD_SURFACE:
                        // msg.obj is the Surface or SurfaceTexture given to addSurface or
                        // addSurfaceTexture; the contains check relies on WindowSurface equality.
                        WindowSurface k = player.getGlContext().createOutputSurface(msg.obj);
                        if (!overlays.contains(k)) {
                            overlays.add(k);
                        }
                        return true;
                    case PLAYER_MSG_REMOVE_SURFACE:
                        WindowSurface deletedOverlay = null;
                        for (WindowSurface k0 : overlays) {
                            // Matches by reference, so removal needs the same Surface or
                            // SurfaceTexture instance that was added.
                            if (k0.getNativeSurface() == msg.obj) {
                                deletedOverlay = k0;
                                break;
                            }
                        }
                        if (deletedOverlay != null) {
                            overlays.remove(deletedOverlay);
                            deletedOverlay.release();
                        }
                        return true;
                    case PLAYER_MSG_STOP:
                    case PLAYER_MSG_RELEASE:
                        // Release failures are only logged, so the thread still quits. Only STOP
                        // notifies listeners.
                        try {
                            if (currentFrame != null) {
                                currentFrame.recycle();
                            }
                            player.release();
                        } catch (Exception e) {
                            Logger2.error(e);
                        }
                        if (msg.what == PLAYER_MSG_STOP) {
                            mainHandler.post(() -> notifyStop());
                        }
                        playerThread.quit();
                        return true;
                }
            } catch (Exception e) {
                Logger2.error(e);
                Message msg2 = Message.obtain();
                msg2.what = PLAYER_MSG_RELEASE;
                playerHandler.sendMessageAtFrontOfQueue(msg2);
                mainHandler.post(() -> notifyError(e));
                return true;
            }
            return false;
        }

        // Each notify helper runs on the main thread and calls every listener: PAUSE posts
        // notifyResume (onPause), RESUME posts notifyPause (onStop), and STOP posts notifyStop
        // (onRelease).
        private void notifyStart() {
            for (RendererListener listener : listeners) {
                listener.onStart();
            }
        }

        private void notifyResume() {
            for (RendererListener listener : listeners) {
                listener.onPause();
            }
        }

        private void notifyPause() {
            for (RendererListener listener : listeners) {
                listener.onStop();
            }
        }

        private void notifyStop() {
            for (RendererListener listener : listeners) {
                listener.onRelease();
            }
        }

        private void notifyError(Exception error) {
            for (RendererListener listener : listeners) {
                listener.onError(error);
            }
        }
    };

    public VideoPlayer(MediaContext c, DecoderConfig config) {
        super(c);
        // The decoder is built from the inherited renderer, and the player thread starts before
        // its handler is created.
        player = new FrameRenderer(renderer, config);
        playerThread = ShadowHandlerThread.newHandlerThread("VideoPlayerThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoPlayer");
        ShadowThread.setThreadName(playerThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.VideoPlayer").start();
        playerHandler = new Handler(playerThread.getLooper(), messageCallback);
        // 这里必须post init，上下文等需要在GL线程初始化
        playerHandler.sendEmptyMessage(PLAYER_MSG_INIT);
    }

    public VideoPlayer(MediaContext c) {
        this(c, new DecoderConfig.Builder().build());
    }

    @Override
    public void start5() {
        playerHandler.sendEmptyMessage(PLAYER_MSG_START);
    }

    @Override
    public void pause() {
        // 暂停可恢复
        playerHandler.sendEmptyMessage(PLAYER_MSG_PAUSE);
    }

    @Override
    public void stop() {
        // Posts RESUME, which sets playing again and restarts the render loop when no RENDER is
        // queued.
        playerHandler.sendEmptyMessage(PLAYER_MSG_RESUME);
    }

    @Override
    public void setRotation(int rotation) {
        // Drops any earlier queued SEEK so only the latest target is applied; the value becomes
        // the seek position.
        Message msg = Message.obtain(playerHandler, PLAYER_MSG_SEEK);
        msg.obj = rotation;
        playerHandler.removeMessages(PLAYER_MSG_SEEK);
        playerHandler.sendMessage(msg);
    }

    public void addSurface(Surface surface) {
        Message msg = Message.obtain(playerHandler, PLAYER_MSG_ADD_SURFACE);
        msg.obj = surface;
        playerHandler.sendMessage(msg);
    }

    public void addSurfaceTexture(SurfaceTexture surface) {
        Message msg = Message.obtain(playerHandler, PLAYER_MSG_ADD_SURFACE);
        msg.obj = surface;
        playerHandler.sendMessage(msg);
    }

    public void removeSurfaceTexture(SurfaceTexture t) {
        Message msg = Message.obtain(playerHandler, PLAYER_MSG_REMOVE_SURFACE);
        msg.obj = t;
        playerHandler.sendMessage(msg);
    }

    public void removeSurface(Surface surface) {
        Message msg = Message.obtain(playerHandler, PLAYER_MSG_REMOVE_SURFACE);
        msg.obj = surface;
        playerHandler.sendMessage(msg);
    }

    @Override
    public void release() {
        // Snapshots and clears the surfaces here, so a RENDER that runs later draws to none of
        // them.
        List<WindowSurface> detached = new ArrayList<>(overlays);
        overlays.clear();
        // Drops every queued message, including pending renders and seeks, so the detached
        // surfaces are released and STOP is processed next.
        playerHandler.removeCallbacksAndMessages(null);
        // Posted before STOP, so the detached surfaces are released on the player thread before
        // the decoder is released and the thread quits.
        playerHandler.post(() -> {
            for (WindowSurface k : detached) {
                k.release();
            }
        });
        playerHandler.sendEmptyMessage(PLAYER_MSG_STOP);
    }

    // 按播放进度控制渲染节奏，落后过多时只记录日志
    private void throttleFrame() {
        if (!playing) {
            return;
        }
        // The first paced frame after START, PAUSE or SEEK only records the anchor.
        if (playbackStartTime == 0) {
            playbackStartTime = System.currentTimeMillis();
            playbackBasePts = player.getPosition();
            return;
        }
        long durationMills = System.currentTimeMillis() - playbackStartTime;
        long durationMills2 = player.getPosition() - playbackBasePts;
        // Media time advanced minus wall time elapsed, both in milliseconds. Example: if 1000 ms
        // passed and the position moved 1040, this thread sleeps 40 ms.
        long elapsedMills = durationMills2 - durationMills;

        if (elapsedMills > 0) {
            try {
                Thread.sleep(elapsedMills);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (elapsedMills < -200) {
            Logger2.info("video player drop frame " + -elapsedMills / 1000.0 + "s");
        }
    }

    @Override
    public int getWidth() {
        return player.getPosition();
    }

    @Override
    public int getHeight() {
        return player.getDuration();
    }

    @Override
    public boolean hasFrame() {
        return player.isEnded();
    }

    @Override
    public void runSynchronized(Runnable runnable) {
        // The runnable runs on the player thread after the messages already queued there.
        playerHandler.post(runnable);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void renderNextFrame() {
        // While paused this draws one frame without advancing; while playing the loop's
        // removeMessages keeps a single RENDER queued.
        playerHandler.sendEmptyMessage(PLAYER_MSG_RENDER);
    }

    /**
     * Carries the position and end flag from the player thread to the main thread; volatile fields
     * make the player thread's writes visible there.
     */
    class ProgressNotifier implements Runnable {
        private volatile int position;
        private volatile boolean ended;

        void setPosition(int position) {
            this.position = position;
        }

        void setEnded(boolean ended) {
            this.ended = ended;
        }

        @Override
        public void run() {
            if (ended) {
                Logger2.debug("player end time:" + position);
            }
            for (RendererListener listener : listeners) {
                listener.onFrameAvailable(position, ended);
            }
        }
    }
}
