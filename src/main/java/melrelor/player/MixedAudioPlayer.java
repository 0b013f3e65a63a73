/*
 * Plays two local audio files at once through one ExoPlayer that has two LimitedAudioRenderers and
 * an AudioTrackSelector, so each file's audio goes to its own renderer. Both sources are clipped
 * to the shorter file's duration and merged, so they end together. playMixed builds a new player
 * on every call, and pause, resume and release act on whichever player exists at that moment.
 * Looping is done by preparing the merged source again when the state reaches STATE_ENDED, not by
 * the player's repeat mode, so the callback hears both the end and the restart.
 */
package melrelor.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AudioFileUtils;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AudioReportUtils;

import java.io.File;

public class MixedAudioPlayer {

    /**
     * Null before the first initPlayer and after release; every control method checks for null
     * first.
     */
    SimpleExoPlayer player;

    /**
     * 初始化播放器
     */
    public void initPlayer(Context context) {
        // The old player is stopped and released first, so its renderers and its listener from an
        // earlier playMixed stop working before a new player replaces it.
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        // Two renderers match the two sources merged in playMixed, one audio track group per
        // renderer.
        AudioRenderersFactory rendererFactory = new AudioRenderersFactory(2, context);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, rendererFactory);
        builder.setTrackSelector(new AudioTrackSelector());
        player = builder.build();
        // Repeat is off because the STATE_ENDED listener in playMixed handles looping.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.setPlayWhenReady(true);
        PlaybackParameters parameters = new PlaybackParameters(1.0f);
        player.setPlaybackParameters(parameters);
    }


    /**
     * 同时播放两个音频文件，两者都截取到较短的时长
     */
    public boolean playMixed(Context context, String url1, boolean shouldLoop, String url2, int preroll, final PlaybackCallback callback) {
        initPlayer(context);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "WDAudioPlayer");
        File file1 = new File(url1);
        File file2 = new File(url2);
        final Uri uri1 = Uri.fromFile(file1);
        final Uri uri2 = Uri.fromFile(file2);
        // ClippingMediaSource takes its end position in microseconds, so these durations are
        // multiplied by 1000 below; the code therefore treats them as milliseconds.
        int duration1 = AudioFileUtils.getDuration(file1);
        int duration2 = AudioFileUtils.getDuration(file2);

        ProgressiveMediaSource mediaSource1 = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri1);
        ProgressiveMediaSource mediaSource2 = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri2);
        // For example, files of 30000 and 45000 give durMin 30000, and both sources are clipped to
        // end at 30,000,000 µs.
        int durMin = Math.min(duration1, duration2);

        ClippingMediaSource clippedSource1 = new ClippingMediaSource(mediaSource1, durMin * 1000L);
        ClippingMediaSource clippedSource2 = new ClippingMediaSource(mediaSource2, durMin * 1000L);
        // Merging exposes the tracks of both files in one period, so AudioTrackSelector sees two
        // audio groups and sends one to each renderer.
        final MergingMediaSource merged = new MergingMediaSource(clippedSource1, clippedSource2);
        if (player == null) {
            return false;
        }
        player.setPlayWhenReady(true);
        // Both reset flags are true, so playback starts from position zero with fresh state.
        player.prepare(merged, true, true);
        AudioReportUtils.reportInitPlayer(0);
        // A new listener is added on every call; since initPlayer has just built a new player,
        // each player carries one listener.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
                // When looping, onPlaybackEnd fires before the source is prepared again and
                // onLoopRestarted fires after; without looping, only onPlaybackEnd fires.
                if (playbackState == Player.STATE_ENDED) {
                    if (shouldLoop) {
                        if (null != callback) {
                            callback.onPlaybackEnd();
                        }
                        player.setPlayWhenReady(true);
                        player.prepare(merged, true, true);
                        if (null != callback) {
                            callback.onLoopRestarted();
                        }
                    } else {
                        if (null != callback) {
                            callback.onPlaybackEnd();
                        }
                    }
                }
            }
        });

        return true;
    }

    /**
     * 释放播放器
     */
    public boolean release() {
        if (null != player) {
            player.stop();
            player.release();
        }
        // Always returns true, even when there was no player.
        player = null;
        return true;
    }


    /**
     * 暂停播放
     */
    public boolean pause() {
        if (null != player) {
            // Acts only while audio is actually playing; the state read below is not used.
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
                int playbackState = player.getPlaybackState();
            }
        }
        return true;
    }


    /**
     * 唤醒播放
     */
    public boolean resume() {
        if (null != player) {
            // isPlaying is also false while the player is buffering, so this can set playWhenReady
            // when it is already true.
            if (!player.isPlaying()) {
                player.setPlayWhenReady(true);
                int playbackState = player.getPlaybackState();
            }
        }
        return true;
    }

    /**
     * Both methods are called from the player's event listener set up in playMixed.
     */
    public interface PlaybackCallback {
        void onPlaybackEnd();
        void onLoopRestarted();
    }
}
