/*
 * Plays one local audio file through a render timeline that has no video surface, keeping a
 * playing flag and forwarding end of playback and captured audio buffers to an OnSetMusicListener.
 * The first loadRes builds the timeline, clip and DualRenderer in initSetSource and starts
 * playback. Later loadRes calls reuse that renderer and only swap the clip's source. A userStop
 * flag separates user pauses from other pauses: resume() leaves a user pause in place, while
 * userResume, start and toPlay clear it. setSource only fetches music material details and routes
 * the one pending result to the caller.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.mediakit.core.AudioDataCallback;
import com.jalnelix.android.lib.media.mediakit.core.BaseRenderer;
import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;

import java.io.File;
import java.util.HashMap;

import melrelor.media2.MediaFile;

public class MusicPlayer {

    /**
     * Not cleared by release, so getDurationMs keeps reporting the length of the last loaded file.
     */
    MediaFile musicSource;

    Timeline2 rootLayer;

    DualRenderer mediaPlayer;

    NodeTree mainLayer;

    TrimmableClip musicLayer;
    /**
     * Written both by the public control methods and by renderer events; isPlaying() returns false
     * whenever no renderer exists, whatever this holds.
     */
    boolean isPlaying = false;
    /**
     * Set only by userPause. While it is set, resume() returns early; userResume, start, toPlay
     * and a reload through loadRes clear it.
     */
    private boolean userStop = false;

    private long musicKeyId = -1;

    /**
     * Returns 0 before any file has been loaded.
     */
    public int getDurationMs() {
        if (musicSource != null) {
            return musicSource.getAudioDurationMs();
        }
        return 0;
    }

    /**
     * A null argument is ignored rather than clearing the listener; use removeOnSetMusicListener
     * to clear it.
     */
    public void setOnSetMusicListener(MusicPlayer.OnSetMusicListener onSetMusicListener) {
        if (onSetMusicListener != null) {
            this.onSetMusicListener = onSetMusicListener;
        }
    }

    public void removeOnSetMusicListener() {
        onSetMusicListener = null;
    }

    OnSetMusicListener onSetMusicListener;

    /**
     * Same single-slot routing as in the video player: cleared on each setSource, so only the
     * latest request's callback can fire, and at most once.
     */
    HashMap<String, MaterialResourceCallback<MusicMaterial>> callbackHashMap = new HashMap<>();

    /**
     * Returns early, leaving every field untouched, when the path is empty or the file does not
     * exist; the caller's toPlay then finds no renderer and does nothing. The clip is set muted
     * and disabled. Audio capture is switched on last, which requires the renderer created just
     * above.
     */
    private void initSetSource(String musicPath, boolean isMute) {
        if (TextUtils.isEmpty(musicPath))
            return;

        if (!new File(musicPath).exists()) {
            return;
        }

        musicSource = new MediaFile(musicPath);

        rootLayer = new Timeline2(0, 0);

        mainLayer = rootLayer.getRootNode();

        musicLayer = new TrimmableClip();
        musicLayer.setMuted(true);
        musicLayer.setEnabled(false);
        musicLayer.setSource(musicSource);

        mainLayer.addChild(musicLayer);

        mediaPlayer = new DualRenderer(rootLayer);
        mediaPlayer.setRunning(isMute);

        // 注册监听器
        mediaPlayer.addListener(new BaseRenderer.Listener() {
            @Override
            public void onStarted() {
                isPlaying = true;
            }

            @Override
            public void onFrameChanged(int frame, boolean b) {
                // Only the end flag is used here; per-frame progress is not forwarded.
                if (b && onSetMusicListener != null) {
                    onSetMusicListener.onPlayEnd();
                }
            }

            @Override
            public void onStopped() {
                isPlaying = false;
            }

            @Override
            public void onPaused() {
                isPlaying = true;
            }

            @Override
            public void onError(Exception e) {
                isPlaying = false;
            }

            @Override
            public void onResumed() {
                isPlaying = false;
            }
        });
        setAudioWaveListener(true);
    }

    private void initSetSource(String musicPath) {

        initSetSource(musicPath, true);
    }

    /**
     * Success is matched by the returned material's effect id, and failure by the requested
     * trackKeyId.
     */
    public void setSource(long trackKeyId, MaterialResourceCallback<MusicMaterial> materialResourceCallback) {
        callbackHashMap.clear();
        callbackHashMap.put(Long.toString(trackKeyId), materialResourceCallback);
        MaterialBoxManager.getInstance().getMaterialDetail("7", trackKeyId, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object obj) {
                dispatchSuccess((MusicMaterial) obj);
            }

            public void dispatchSuccess(MusicMaterial res) {
                MaterialResourceCallback<MusicMaterial> callback = callbackHashMap.remove(Long.toString(res.getEffectId()));
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFail(int code, String message) {
                MaterialResourceCallback<MusicMaterial> callback =
                    callbackHashMap.remove(Long.toString(trackKeyId));
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /**
     * Same routing as the two-argument setSource, with assetUrl also passed to the material
     * manager.
     */
    public void setSource(long trackKeyId, String assetUrl, MaterialResourceCallback<MusicMaterial> materialResourceCallback) {
        callbackHashMap.clear();
        callbackHashMap.put(Long.toString(trackKeyId), materialResourceCallback);
        MaterialBoxManager.getInstance().getMaterialDetailByIdAssetUrl("7", trackKeyId, assetUrl, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object obj) {
                dispatchSuccess((MusicMaterial) obj);
            }

            public void dispatchSuccess(MusicMaterial res) {
                MaterialResourceCallback<MusicMaterial> callback = callbackHashMap.remove(Long.toString(res.getEffectId()));
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFail(int code, String message) {
                MaterialResourceCallback<MusicMaterial> callback =
                    callbackHashMap.remove(Long.toString(trackKeyId));
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /**
     * With a renderer already present, playback is stopped, the new file replaces the clip source,
     * position returns to 0, and userResume restarts playback and clears any user pause. isMute is
     * applied only on first load. An error while opening the new file is printed and swallowed,
     * and playback stays stopped.
     */
    public void loadRes(String musicPath, boolean isMute) {
        if (mediaPlayer != null) {
            // 停止播放
            mediaPlayer.stop();

            try {
                musicSource = new MediaFile(musicPath);
                // 重新加载音频文件
                musicLayer.setSource(musicSource);
                musicLayer.setMuted(true);
                musicLayer.setEnabled(false);
                mediaPlayer.seekTo(0);
                userResume();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // 如果是第一次加载，需要从头开始
        initSetSource(musicPath, isMute);
        toPlay();
    }

    public void loadRes(String musicPath) {
        loadRes(musicPath, true);
    }

    /**
     * userStop is cleared in finally, even when start8 throws.
     */
    public void toPlay() {
        try {
            if (mediaPlayer != null) {
                // 开始播放
                mediaPlayer.start8();
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPlaying = false;
        } finally {
            userStop = false;
        }
    }

    public interface OnSetMusicListener {
        default void onPlayEnd() {
        }

        default void onAudioWaveCaptureCallback(byte[] wave) {

        }
    }

    /**
     * true turns recording on and installs a callback that hands each audio buffer to whichever
     * listener is set when the buffer arrives. false turns recording off and clears the callback.
     * mediaPlayer must already exist.
     */
    private void setAudioWaveListener(boolean isOpen) {
        if (isOpen) {
            mediaPlayer.setRecording(true);
            mediaPlayer.setSurfaceFactory(new AudioDataCallback() {
                @Override
                public void onData(byte[] audioData) {
                    if (onSetMusicListener != null) {
                        onSetMusicListener.onAudioWaveCaptureCallback(audioData);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // 音频波形监听错误
                }
            });
        } else {
            mediaPlayer.setRecording(false);
            mediaPlayer.setSurfaceFactory((AudioDataCallback)null);
        }
    }

    /**
     * Keeps musicSource, musicLayer and the timeline. Since mediaPlayer becomes null, the next
     * loadRes takes the first-load path and builds everything again.
     */
    public void release() {
        if (mediaPlayer != null) {
            isPlaying = false;
            mediaPlayer.stop();
            mediaPlayer.resume();
            mediaPlayer = null;
        }
    }

    /**
     * Unlike userPause, this leaves userStop unchanged, so a later resume() can restart playback.
     */
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isPlaying = false;
        }
    }

    public void userPause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isPlaying = false;
            userStop = true;
        }
    }

    /**
     * Calls pause() on the renderer as its resume step and marks playing; an exception clears the
     * flag instead.
     */
    public void resume() {
        // 如果是用户手动暂停的 则不恢复
        if (userStop) {
            return;
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPlaying = false;
        }
    }

    /**
     * Same restart as resume(), but it always runs and clears userStop afterwards, so it also
     * undoes a user pause.
     */
    public void userResume() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPlaying = false;
        } finally {
            userStop = false;
        }

    }

    /**
     * Same steps as toPlay: start8, then mark playing, then clear userStop in finally.
     */
    public void start() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start8();
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPlaying = false;
        } finally {
            userStop = false;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return isPlaying;
        }
        return false;
    }
}
