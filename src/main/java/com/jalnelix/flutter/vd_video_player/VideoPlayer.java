/*
 * Binds one media player to a Flutter texture and reports its state to Dart over an event channel.
 * The constructor sets the source, then setupPlayer creates a Surface over the texture, registers
 * listeners, replies with the texture id and, unless prepare is deferred, starts async
 * preparation. Listener callbacks send "initialized", "bufferingUpdate", "completed" and error
 * events through a BufferedEventSink that the stream handler sets on listen and clears on cancel.
 * The player is passed in from outside, so start, pause, seek and looping first check that it
 * still holds this instance's source. dispose stops the player and releases the texture and
 * surface, sometimes after a delay.
 */
package com.jalnelix.flutter.vd_video_player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.jalnelix.android.lib.vdplayer.exo.ExoMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.OnFirstFrameListener;
import com.jalnelix.android.lib.vdplayer.player.VDMediaDataSource;
import com.jalnelix.android.lib.vdplayer.utils.CloudConfig;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayer {
    private static final String TAG = "Plugin_VideoPlayer";
    private Surface surface;
    /**
     * Set by the prepared or first-frame callback, each of which checks it first, so the
     * "initialized" event goes out at most once; dispose also reads it.
     */
    private boolean initialized = false;
    /**
     * Holds the Dart event sink while a listener is attached; every event this class sends goes
     * through it.
     */
    private BufferedEventSink eventSinkHolder = new BufferedEventSink();
    private VDMediaDataSource dataSource = null;
    private Context context = null;
    private EventChannel eventChannelField = null;
    private MethodChannel.Result pendingResult = null;
    /**
     * Elapsed-realtime milliseconds stamped near the end of setupPlayer; dispose measures from it
     * to choose delayed release.
     */
    private long lastPrepareTime = -1;
    /**
     * Bound to the main looper; runs the delayed texture and surface release posted by dispose.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, setupPlayer skips prepareAsync, and the initialized event comes from the
     * first-frame callback instead of onPrepared.
     */
    private boolean deferPrepare = false;
    private boolean playWhenReady = true;
    /**
     * When false, the constructor resets the player before setup and dispose may delay release;
     * when true, dispose releases the player itself once initialized.
     */
    private boolean useMultiModel = true;

    /**
     * Listeners are kept in fields so start() can reattach the same instances after rebinding the
     * player to this source.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = null;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private IMediaPlayer.OnCompletionListener completionListener = null;
    private IMediaPlayer.OnErrorListener errorListener = null;
    private OnFirstFrameListener firstFrameListener = null;

    /**
     * CloudConfig key for delayed texture release, read in dispose with a default of true.
     */
    private static final String CONFIG_DELAY_RELEASE_TEXTURE = "player_b_delay_release_texture";

    private IMediaPlayer player;

    private final TextureRegistry.SurfaceTextureEntry textureEntry;

    private final EventChannel eventChannel;

    /**
     * Flags map as read: useMultiModel takes getLooping() and deferPrepare takes getPlaying(). An
     * IOException from setDataSource is only printed, so setup still runs, and result is answered
     * with the texture id inside setupPlayer.
     */
    public VideoPlayer(
            Context context,
            IMediaPlayer player,
            EventChannel eventChannel,
            TextureRegistry.SurfaceTextureEntry textureEntry,
            String dataSource,
            MethodChannel.Result result,
            PlaybackFlags flags) {
        this.eventChannel = eventChannel;
        this.player = player;
        this.textureEntry = textureEntry;
        this.useMultiModel = flags.getLooping();
        this.deferPrepare = flags.getPlaying();
        Uri uri = Uri.parse(dataSource);
        try {
            this.context = context;
            this.dataSource = new VDMediaDataSource(uri);
            this.player.setDataSource(context, this.dataSource);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        Log.i(TAG, " init video player: " + this + " data source:  " + dataSource + " use multi model: " + useMultiModel);
        // Without the multi model, the player is paused, stopped and detached from any surface
        // before this instance attaches its own.
        if (player != null && !useMultiModel) {
            player.pause();
            player.stop();
            player.setSurface(null);
        }
        this.pendingResult = result;
        setupPlayer(eventChannel, result);

    }

    public void setBackupSource(String backupSource) {
        // Does nothing when the backup string is null or empty, or when no primary source was
        // built.
        if (dataSource != null && !TextUtils.isEmpty(backupSource)) {
            dataSource.setBackupSource(new VDMediaDataSource(Uri.parse(backupSource)));
        }
    }

    /**
     * Stops, then re-prepares whatever source the player holds, without touching the listeners or
     * the surface.
     */
    public void retry() {
        Log.i(TAG, " retry");
        if (player != null) {
            player.stop();
            player.prepareAsync();
        }
    }

    /**
     * If the player still holds this source, it just starts. Otherwise it rebinds: stop, put this
     * texture's surface back, reattach the saved listeners, set this source again, then prepare
     * and start.
     */
    public void start() {
        if (isSourceReady()) {
            Log.i(TAG, " start normal ");
            player.start();
        } else {
            Log.i(TAG, " setup again and start ");
            player.pause();
            player.stop();
            player.setSurface(null);
            player.setSurface(surface);
            player.setOnPreparedListener(preparedListener);
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            attachFirstFrameListener();
            try {
                player.setDataSource(context, dataSource);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                // A failed setDataSource reaches Dart as a VideoError event, and the player is
                // left stopped and unprepared.
                eventSinkHolder.error("VideoError", "Video player had Error: " + ioException.getMessage(), null);
                return;
            }
            player.prepareAsync();
            player.start();
        }
    }

    /**
     * Only an ExoMediaPlayer with deferPrepare set gets this listener. It marks the player
     * initialized on the first frame, which pairs with onPrepared skipping its report in that
     * mode.
     */
    private void attachFirstFrameListener() {
        if (player instanceof ExoMediaPlayer && deferPrepare) {
            firstFrameListener = new OnFirstFrameListener() {
                @Override
                public void onFirstFrame(IMediaPlayer player) {
                    Log.i(TAG, " use first frame to initialized");
                    if (!initialized) {
                        initialized = true;
                        reportInitialized();
                    }
                }
            };
            ((ExoMediaPlayer) player).setOnFirstFrameListener(firstFrameListener);
        }
    }

    public void pause() {
        if (isSourceReady()) {
            Log.i(TAG, " pause success :" + this);
            player.pause();
        }
    }

    public void setLooping(boolean looping) {
        if (isSourceReady()) {
            player.setLooping(looping);
        }
    }

    public void setVolume(double volume) {
        // Clamped to 0..1 and applied to both channels: 1.5 gives 1.0 and -0.2 gives 0.0.
        float bracketedValue = (float) Math.max(0.0, Math.min(1.0, volume));
        player.setVolume(bracketedValue, bracketedValue);
    }

    public void seekTo(int location) {
        if (isSourceReady()) {
            player.seekTo(location);
        }
    }

    public boolean isPlaying() {
        if (isSourceReady()) {
            Log.i(TAG, " is playing invoked");
            return player.isPlaying();
        } else {
            return false;
        }
    }

    // True when the player still holds this instance's data source.
    private boolean isSourceReady() {
        // A null anywhere along either chain yields false; URIs are compared by their string form.
        return player != null && player.getDataSource() != null && dataSource != null && dataSource.getSourceUri() != null && player.getDataSource().getSourceUri() != null && player.getDataSource().getSourceUri().toString().equals(dataSource.getSourceUri().toString());
    }

    public void setUseMultiModel(boolean useMultiModel) {
        this.useMultiModel = useMultiModel;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Detaches the Dart stream and stops the player, then releases the texture and surface either
     * now or 600 ms later. With the multi model on and the player initialized, it also releases
     * the player and drops the reference.
     */
    public void dispose() {
        if (initialized && player != null && useMultiModel) {
            // Clears the display before the stop and release that follow in this mode.
            player.setDisplay(null);
        }
        Log.i(TAG, " dispose: " + this);
        eventChannel.setStreamHandler(null);
        if (player != null) {
            player.stop();
        }
        boolean enableDelayReleaseTexture = CloudConfig.getInstance().getBooleanConfig(CONFIG_DELAY_RELEASE_TEXTURE, true);
        long currentTime = SystemClock.elapsedRealtime();
        // Disposed within 600 ms of setup: release the texture and surface later.
        if (currentTime - lastPrepareTime < 600 && enableDelayReleaseTexture && !useMultiModel) {
            Log.i(TAG, " delay release: " + (currentTime - lastPrepareTime) + " player: " + this);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                    Log.i(TAG, " real release player by postDelayed: " + VideoPlayer.this);
                }
            }, 600);
        } else {
            releaseResources();
            Log.i(TAG, " real release player: " + this);
        }
        // Only in multi-model mode does this instance release the player itself and null its
        // reference.
        if (initialized && player != null && useMultiModel) {
            player.stop();
            player.release();
            player = null;
            Log.i(TAG, " mediaPlayer mediaPlayer: " + this);
        }
    }

    /**
     * Releases the texture entry, then the Surface that was built over that entry's
     * SurfaceTexture.
     */
    private void releaseResources() {
        if (textureEntry != null) {
            textureEntry.release();
        }
        if (surface != null) {
            surface.release();
        }
    }

    /**
     * Registers the stream handler so a Dart listener supplies the sink. Then it wires the surface
     * and listeners and stamps lastPrepareTime. It answers result with {textureId} before
     * prepareAsync is called.
     */
    private void setupPlayer(EventChannel eventChannel, MethodChannel.Result result) {
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink sink) {
                        eventSinkHolder.setEventSink(sink);
                    }

                    @Override
                    public void onCancel(Object o) {
                        eventSinkHolder.setEventSink(null);
                    }
                });
        surface = new Surface(textureEntry.surfaceTexture());
        player.setSurface(surface);
        preparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                Log.i(TAG, " use first frame from prepared");
                // With deferPrepare set, the first-frame listener reports instead, so this
                // callback skips the report.
                if (!initialized && !deferPrepare) {
                    initialized = true;
                    reportInitialized();
                }
            }
        };
        player.setOnPreparedListener(preparedListener);
        bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
                reportBufferingUpdate(percent);
            }
        };
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        completionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mediaPlayer) {
                if (eventSinkHolder != null) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("event", "completed");
                    eventSinkHolder.success(event);
                }
            }
        };
        player.setOnCompletionListener(completionListener);
        errorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                Log.i(TAG, " on error called : " + VideoPlayer.this);
                if (eventSinkHolder != null) {
                    // The codes follow "Error" with no separator: what=1 and extra=-1004 give
                    // "Video player had Error1,-1004". Returning true marks the error as handled.
                    eventSinkHolder.error("VideoError", "Video player had Error" + what + "," + extra, null);
                    return true;
                } else {
                    return false;
                }
            }
        };
        player.setOnErrorListener(errorListener);
        attachFirstFrameListener();
        lastPrepareTime = SystemClock.elapsedRealtime();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Map<String, Object> reply = new HashMap<>();
        reply.put("textureId", textureEntry.id());
        result.success(reply);
        if (!deferPrepare) {
            player.prepareAsync();
        }
    }

    private void reportBufferingUpdate(int percent) {
        // percent is cast to long before the multiply, so the product is computed in long: 50% of
        // a 120000 ms duration gives 60000.
        long bufferedPosition = (long) percent * player.getDuration() / 100;
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingUpdate");
        // Sent as one buffered range [0, bufferedPosition] wrapped in a list.
        event.put("values", Collections.singletonList(Arrays.asList(0, bufferedPosition)));
        eventSinkHolder.success(event);
    }

    private void reportInitialized() {
        if (initialized) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            // A non-positive duration is reported as 1.
            event.put("duration", player.getDuration() <= 0 ? 1 : player.getDuration());
            int width = player.getVideoWidth();
            int height = player.getVideoHeight();
            event.put("width", width);
            event.put("height", height);
            eventSinkHolder.success(event);
        }
    }

    private static class ReleasePlayerTask implements Runnable {
        private final IMediaPlayer player;

        private ReleasePlayerTask(IMediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            player.stop();
            player.release();
        }
    }

}
