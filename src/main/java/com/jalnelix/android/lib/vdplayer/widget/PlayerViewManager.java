/*
 * Enum singleton holding the current player view weakly, a per-URL cache of playback positions,
 * and a background thread that releases media players. releaseMediaPLayer lazily starts a
 * HandlerThread under the enum's lock and posts a release message. Each release resets a 10-second
 * timer, after which the handler quits the thread and clears both fields, so the next release
 * starts a fresh thread.
 */
package com.jalnelix.android.lib.vdplayer.widget;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RestrictTo;

import com.jalnelix.android.lib.vdplayer.media.MediaPlayerHolder;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PlayerView单例
 */
public enum PlayerViewManager {
    INSTANCE;
    private final int RELEASE_MESSAGE = 0x01;
    private final int CLOSE_THREAD_MESSAGE = 0x02;

    /**
     * Held weakly so the manager does not keep a view alive; getCurrPlayerView returns null once
     * the view has been collected.
     */
    WeakReference<VDPlayerView> currentPlayerView;

    //MediaPlayer release handler
    Handler releaseHandler;
    /**
     * Created and cleared only while holding the INSTANCE lock, in releaseMediaPLayer and on the
     * close message.
     */
    HandlerThread releaseThread;

    private class ReleaseHandler extends Handler {
        public ReleaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_MESSAGE:
                    // The release runs on the background thread, off the thread that asked for it.
                    if (msg.obj instanceof MediaPlayerHolder) {
                        ((MediaPlayerHolder) msg.obj).release();
                    }
                    // Removing the pending close first restarts the 10-second idle timer, so the
                    // thread stays up while releases keep arriving.
                    removeMessages(CLOSE_THREAD_MESSAGE);
                    sendEmptyMessageDelayed(CLOSE_THREAD_MESSAGE, 10000);
                    break;
                case CLOSE_THREAD_MESSAGE:
                    // Takes the same lock as releaseMediaPLayer so a release cannot post to a
                    // handler while it is being torn down; a release that arrives afterwards sees
                    // null and starts a new thread.
                    synchronized (PlayerViewManager.INSTANCE) {
                        if (releaseThread != null) {
                            releaseThread.quit();
                        } else {
                            getLooper().quit();
                        }
                        releaseThread = null;
                        releaseHandler = null;
                    }
                    break;
                default:
                    //nothing
            }
        }
    }

    /*
    * 这里来缓存视频记录的播放位置
    */
    Map<String, Long> videoPlayPositionCache = new ConcurrentHashMap<>();

    public VDPlayerView getCurrPlayerView() {
        return (currentPlayerView == null) ? null : currentPlayerView.get();
    }


    /**
     * 设置当前播放器
     *
     * @param view 播放器
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setCurrentPlayerView(VDPlayerView view) {
        if (view == null) {
            currentPlayerView = null;
        }
        // A new reference is made only when the given view differs from the one currently held.
        if (currentPlayerView == null || currentPlayerView.get() != view) {
            currentPlayerView = new WeakReference<>(view);

        }
    }

    /**
     * 根据视频播放URL来获取上次播放的位置,没有缓存时返回-1
     */
    public long getPositionCache(String playUrl) {
        // A null URL is treated as not cached.
        if (playUrl != null && videoPlayPositionCache.containsKey(playUrl)) {
            return videoPlayPositionCache.get(playUrl);
        }
        return -1;
    }

    /**
     * 缓存播放位置
     *
     * @param playUrl  视频的播放URL
     * @param position 需要缓存的播放位置
     */
    public void setPositionCache(String playUrl, long position) {
        // Null URLs are ignored, since ConcurrentHashMap accepts no null keys.
        if (playUrl != null) {
            videoPlayPositionCache.put(playUrl, position);
        }
    }

    /**
     * 移除播放记录缓存
     */
    public void removePositionCache(String playUrl) {
        if (playUrl != null) {
            videoPlayPositionCache.remove(playUrl);
        }
    }


    public void releaseMediaPLayer(MediaPlayerHolder mediaPlayerHolder) {
        synchronized (PlayerViewManager.INSTANCE) {
            // Starts the thread on first use or after the idle close; getLooper waits until the
            // new thread's looper is ready, so the handler can be built right away.
            if (releaseThread == null) {
                releaseThread = new HandlerThread("release media player");
                releaseThread.start();
                releaseHandler = new ReleaseHandler(releaseThread.getLooper());
            }

            Message msg = Message.obtain();
            msg.what = RELEASE_MESSAGE;
            msg.obj = mediaPlayerHolder;
            releaseHandler.sendMessage(msg);
        }
    }
}
