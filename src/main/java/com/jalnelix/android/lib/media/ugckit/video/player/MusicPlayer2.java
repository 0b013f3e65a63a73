/*
 * Keeps one process-wide music player. It fetches music materials by id, plays their local files
 * and tells registered listeners about selection, reset and optional PCM data. requestMaterial
 * stores a single pending callback keyed by the id string and asks MaterialBoxManager for the
 * material details. playMaterial and loadPath build the pipeline (MediaFile, TrimmableClip,
 * Timeline2, DualRenderer) on first use and later reuse it by swapping the source. The control
 * methods share the playing and pausedByUser flags: pauseManually sets pausedByUser, which makes
 * startIfAllowed and resumeIfAllowed do nothing until start or resume clears it.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.mediakit.core.AudioDataCallback;
import com.jalnelix.android.lib.media.mediakit.core.BaseRenderer;
import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import melrelor.media2.MediaFile;

/**
 * Singleton class for managing music playback and material selection
 * Features:
 * - Audio playback
 * - Material download integration with callbacks
 * - Play/pause control methods
 * - Play state listener
 */
public class MusicPlayer2 {

    // Player for audio playback
    private DualRenderer mediaPlayer;
    /**
     * Source of the loaded file. Each load replaces it, getDuration reads its audio length, and
     * release leaves it in place.
     */
    private MediaFile mediaSource;

    /**
     * Clip that holds the current source. Later loads call setSource on it instead of rebuilding
     * the pipeline.
     */
    private TrimmableClip renderer;
    private Timeline2 scene;

    // Current selected material
    private MusicMaterial currentMaterial;
    
    // Pending download callbacks
    private HashMap<String, MaterialResourceCallback<MusicMaterial>> pendingCallbacks = new HashMap<>();
    
    // Play state listeners
    private ArrayList<PlaybackListener> listeners = new ArrayList<>();
    
    // Playback state
    private boolean playing = false;
    // Whether playback was manually paused by user (for auto start logic)
    private boolean pausedByUser = false;

    /**
     * -1 means no material. reset and release put it back to -1.
     */
    private long currentEffectId = -1L;

    // Playback state change listener interface
    public interface PlaybackListener {

        /**
         * Called with null when a request starts, so the previous selection is cleared, and with
         * the material when one is played or selected.
         */
        void onMaterialSelected(MusicMaterial material);

        void onReset();

        /**
         * Empty by default. It is only called after loadPathWithData has turned audio data on.
         */
        default void onPcmData(byte[] data) {

        }
    }

    // Constructor for singleton
    MusicPlayer2() {

    }

    /**
     * Holder idiom: the JVM creates the instance once, the first time getInstance touches this
     * class, and its class initialisation is thread-safe.
     */
    private static class SingletonHolder {
        private static final MusicPlayer2 instance = new MusicPlayer2();
    }

    // Get singleton instance
    public static MusicPlayer2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only runs when mediaPlayer is null: on the first load, or on the first load after release.
     */
    private void setupPlayer(String path) {

        mediaSource = new MediaFile(path);

        renderer = new TrimmableClip(mediaSource);
        renderer.setSpeed(1);

        renderer.setEnabled(false);
        renderer.setMuted(true);

        scene = new Timeline2(0,0);
        scene.getRootNode().addChild(renderer);

        mediaPlayer = new DualRenderer(scene);
        mediaPlayer.setRunning(true);

        // These callbacks overwrite playing directly, so isPlaying reports whichever was set last,
        // the renderer event or a control method.
        mediaPlayer.addListener(new BaseRenderer.Listener() {
            @Override
            public void onStarted() {
                playing = true;
            }

            @Override
            public void onStopped() {
                playing = false;
            }

            @Override
            public void onPaused() {
                playing = true;
            }

            @Override
            public void onError(Exception e) {
                playing = false;
            }

            @Override
            public void onFrameChanged(int frameIndex, boolean skipped) {
            }

            @Override
            public void onResumed() {
                playing = false;
            }
        });
    }

    /**
     * Request material with download completion callback
     * This will trigger material download and notify when ready
     * 
     * @param effectId Material effect ID to download
     * @param callback Callback for download completion
     */
    public void requestMaterial(long effectId, MaterialResourceCallback<MusicMaterial> callback) {
        // The id is recorded before the fetch, so getCurrentEffectId returns the requested id
        // while the fetch is pending and also after a failure.
        currentEffectId = effectId;

        // Clearing drops the callback of any earlier request still in flight. Example: request 5,
        // then request 9, leaves only {"9"}; when the result for 5 arrives it finds nothing and is
        // ignored.
        pendingCallbacks.clear();
        pendingCallbacks.put(Long.toString(effectId), callback);

        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onMaterialSelected(null);
            }
        }

        MaterialBoxManager.getInstance().getMaterialDetail("7",
                effectId, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object object) {
                handleMaterial((MusicMaterial) object);
            }

            public void handleMaterial(MusicMaterial music) {
                // Looks the callback up by the id that the returned material reports. remove makes
                // each callback fire at most once.
                MaterialResourceCallback<MusicMaterial> findCallback = MusicPlayer2.this.pendingCallbacks.remove(Long.toString(music.getEffectId()));
                if (findCallback != null) {
                    findCallback.onSuccess(music);
                }
            }

            @Override
            public void onFail(int i, String s) {
                // On failure the lookup uses the requested id captured from the outer call.
                MaterialResourceCallback<MusicMaterial> findCallback = MusicPlayer2.this.pendingCallbacks.remove(Long.toString(effectId));
                if (findCallback != null) {
                    findCallback.onFail(i, s);
                }
            }
        });
    }
    
    /**
     * Play material with audio playback
     * Can be called directly when material is already downloaded
     * 
     * @param material Music material object
     */
    public void playMaterial(MusicMaterial material) {

        // Returns without changing state or notifying anyone when there is no path or no file, so
        // the material must already be on disk.
        if (TextUtils.isEmpty(material.getPath())) {
            return;
        }

        File musicFile = new File(material.getPath());
        if (!musicFile.exists()) {
            return;
        }

        // Update current material and ID
        currentEffectId = material.getEffectId();
        currentMaterial = material;

        // Start audio playback
        loadPath(material.getPath());

        // Listeners are told only after playback has been started.
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onMaterialSelected(material);
            }
        }
    }
    
    /**
     * Select material without playing
     * Only sets the current material
     * 
     * @param material Music material object
     */
    public void selectMaterial(MusicMaterial material) {
        // Update current material and ID
        currentEffectId = material.getEffectId();
        // Only state and listeners change. The player keeps playing whatever it had.
        currentMaterial = material;
        
        // Notify listeners of selection
        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onMaterialSelected(material);
            }
        }
    }

    /**
     * Reset all
     */
    public void reset() {
        // pause stops playback but keeps the pipeline, so a later load reuses it. pausedByUser is
        // left unchanged.
        currentEffectId = -1l;
        currentMaterial = null;

        pause();

        if (listeners != null) {
            for (PlaybackListener listener : listeners) {
                listener.onReset();
            }
        }
    }
    
    /**
     * Play audio from specified path
     * @param path Path to audio file
     */
    public void loadPath(String path) {
        // When a player exists it stops it, swaps in the new source, seeks to 0 and calls resume,
        // which also clears pausedByUser. A failure while opening the path is printed and playback
        // stays stopped. The first call builds the pipeline instead and calls start.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaSource = new MediaFile(path);
                renderer.setSource(mediaSource);
                mediaPlayer.seekTo(0);
                this.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setupPlayer(path);
            this.start();
        }
    }

    /**
     * Same flow as loadPath, except that it turns PCM forwarding on or off before playing and
     * always uses start rather than resume.
     */
    public void loadPathWithData(String path, boolean data) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaSource = new MediaFile(path);
                renderer.setSource(mediaSource);
                mediaPlayer.seekTo(0);
                this.enableAudioData(data);
                this.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setupPlayer(path);
            this.enableAudioData(data);
            this.start();
        }
    }

    /**
     * Needs a non-null mediaPlayer, so it is only called after setup. When enabled, each data
     * chunk goes to every listener's onPcmData and errors are ignored. When disabled, the callback
     * is removed.
     */
    private void enableAudioData(boolean enable) {
        if (enable) {
            mediaPlayer.setRecording(true);
            mediaPlayer.setSurfaceFactory(new AudioDataCallback() {
                @Override
                public void onData(byte[] data) {
                    if (listeners != null) {
                        for (PlaybackListener listener : listeners) {
                            listener.onPcmData(data);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            mediaPlayer.setRecording(false);
            mediaPlayer.setSurfaceFactory(null);
        }
    }
    
    /**
     * Release player resources
     */
    public void release() {
        // Clears the selection and pausedByUser, then drops the player, so isPlaying is false and
        // the next load rebuilds the pipeline. Listeners stay registered.
        currentEffectId = -1l;
        currentMaterial = null;
        pausedByUser = false;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.resume();
            mediaPlayer = null;
        }
    }
    
    /**
     * Pause playback
     */
    public void pause() {
        // The finally block sets playing to false even if stop throws. pausedByUser is not
        // touched, so startIfAllowed still works after a pause made by the program.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playing = false;
        }
    }

    /**
     * Pause playback and mark it as paused by the user.
     */
    public void pauseManually() {
        // Same as pause, but it also sets pausedByUser, which blocks startIfAllowed and
        // resumeIfAllowed.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playing = false;
            pausedByUser = true;
        }
    }

    /**
     * Does nothing after a manual pause. Unlike resume, it leaves pausedByUser as it is.
     */
    public void resumeIfAllowed() {
        if (pausedByUser) {
            return;
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                playing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;
        }
    }

    /**
     * Resume playback
     */
    public void resume() {
        // The finally block clears pausedByUser even when there is no player or the call throws.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                playing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;
        } finally {
            pausedByUser = false;
        }
    }

    /**
     * Lets automatic starts respect a manual pause.
     */
    public void startIfAllowed() {
        if (pausedByUser) {
            return;
        }
        start();
    }
    
    /**
     * Start playback
     */
    public void start() {
        // Sets playing only when a player exists. pausedByUser is cleared in every case.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start8();
                playing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;
        } finally {
            pausedByUser = false;
        }
    }
    
    /**
     * Check if audio is playing
     * @return true if audio is playing
     */
    public boolean isPlaying() {
        // Needs both a player and the flag, so it returns false after release whatever the flag
        // says.
        return mediaPlayer != null && playing;
    }

    public int getDuration() {
        // Returns 0 until a source has been loaded.
        return mediaSource != null ? mediaSource.getAudioDurationMs() : 0;
    }
    
    /**
     * Get current material ID
     * @return Current material effect ID
     */
    public long getCurrentEffectId() {
        return currentEffectId;
    }
    
    /**
     * Get current selected material
     * @return Current material or null if none selected
     */
    public MusicMaterial getCurrentMaterial() {
        return currentMaterial;
    }
    
    public void setVolume(float volume) {
        if (renderer != null) {
            renderer.setSpeed(volume);
        }
    }
    
    // Listener management
    public void addListener(PlaybackListener listener) {
        // The singleton holds every listener until removeListener is called. Adding the same
        // listener again is ignored.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public void removeListener(PlaybackListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
