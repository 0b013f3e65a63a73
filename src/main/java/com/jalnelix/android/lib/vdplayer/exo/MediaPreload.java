/*
 * Keeps players created ahead of playback, keyed by URL, in a map that holds at most one entry.
 * preload builds an Exo player with the default view config and gives it a data source marked as
 * preloaded, with an optional backup source. It then starts asynchronous preparation and stores
 * the player, and a later caller fetches it with getPreloadMediaPlayer. Storing a second URL
 * evicts the older entry, whose player is stopped and released during put. The single shared
 * instance is reached through getInstance.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.exoplayer2.analytics.Mp4LayerCollector;
import com.google.android.exoplayer2.util.Log;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayerPreload;
import com.jalnelix.android.lib.vdplayer.player.PreloadMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.VDMediaDataSource;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaPreload implements IMediaPlayerPreload{

    private static final String TAG = "MediaPreload";

    /**
     * With a limit of 1, each new put evicts whatever was stored before, so only the latest
     * preloaded URL remains.
     */
    private static final int CACHE_PLAYER_MAX_COUNT = 1;

    /**
     * Holder is initialized on first access, so the instance is created on the first getInstance
     * call rather than when MediaPreload is loaded.
     */
    static class Holder {
        static MediaPreload mediaPreload = new MediaPreload();
    }

    public static MediaPreload getInstance(){
        return Holder.mediaPreload;
    }

    /**
     * The map is built with only an initial capacity, so it keeps insertion order, not access
     * order. A get does not refresh an entry, and eviction picks the URL that was put first.
     */
    private Map<String, PreloadMediaPlayer> lruCache = new LinkedHashMap(4){
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (DebugConfig.isDebug()) {
                Log.i(TAG, " remove older media player size: " + this.size() + " entry: " + eldest);
            }
            boolean ret = this.size() > CACHE_PLAYER_MAX_COUNT;
            if (ret && (eldest.getValue() instanceof PreloadMediaPlayer)) {
                PreloadMediaPlayer mediaPlayer = (PreloadMediaPlayer)eldest.getValue();
                mediaPlayer.getMediaPlayer().stop();
                mediaPlayer.getMediaPlayer().release();
                Log.i(TAG, " preload media player is released" + mediaPlayer.getMediaPlayer());
            }
            return ret;
        }
    };

    @Override
    public void preload(final String url, final String backupUrl, final Context context) {
        // The check is by exact URL string, so a different backupUrl for the same URL does not
        // create a new player.
        if (lruCache.containsKey(url)) {
            Log.i(TAG, " preload media already created");
            return;
        }
        long s = SystemClock.elapsedRealtime();

        final IMediaPlayer mediaPlayer = new ExoPlayerProvider().createMediaPlayer(context, VDVideoView.Config.createDefault());
        try {
            final VDMediaDataSource source = new VDMediaDataSource(Uri.parse(url));
            source.setFromPreload(true);
            if (!TextUtils.isEmpty(backupUrl)) {
                source.setBackupSource(new VDMediaDataSource(Uri.parse(backupUrl)));
            }
            mediaPlayer.setDataSource(context, source);
            PreloadMediaPlayer preloadMediaPlayer = new PreloadMediaPlayer(mediaPlayer);
            preloadMediaPlayer.setFromPreload(true);
            // Links the collector's reverse signal to the layer-reverse flag of this source.
            Mp4LayerCollector.getInstance().setReverseCallback(new Mp4LayerCollector.Mp4LayerReverseCallback() {
                @Override
                public void layerReverse(boolean useCache) {
                    source.setMp4LayerReverse(useCache);
                }
            });

            // The player is stored without waiting for preparation to finish, so
            // getPreloadMediaPlayer may return a player that is still preparing.
            mediaPlayer.prepareAsync();
            if (DebugConfig.isDebug()) Log.i(TAG, " create player consume time: " + (SystemClock.elapsedRealtime() - s) + " preload ExoMediaPlayer_" + mediaPlayer.hashCode());
            lruCache.put(url, preloadMediaPlayer);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            // A failure releases and empties the whole map, including players preloaded earlier.
            clearAllMediaPlayer();
        }
    }

    @Override
    public PreloadMediaPlayer getPreloadMediaPlayer(String key) {
        // The lookup leaves the entry in place, so the same player is returned again until it is
        // cleared or evicted.
        PreloadMediaPlayer ret = lruCache.get(key);
        if (ret != null) {
            Log.i(TAG, " preload media instance retrieved ");
        }
        return ret;
    }

    @Override
    public void clearMediaPlayer(String key) {
        Log.i(TAG, " clear video player key: " + key);
        // Only the map entry is dropped; the player is neither stopped nor released here. A
        // missing key does nothing.
        if (lruCache != null && lruCache.get(key) != null) {
            lruCache.remove(key);
        }
    }

    @Override
    public void clearAllMediaPlayer() {
        if (lruCache != null && lruCache.values() != null) {
            // Unlike eviction, this releases each player without calling stop first. The log line
            // reads each player's data source URI.
            for (PreloadMediaPlayer mediaPlayer : lruCache.values()) {
                IMediaPlayer iMediaPlayer = mediaPlayer.getMediaPlayer();
                Log.i(TAG, " release preload player" + iMediaPlayer.getDataSource().getSourceUri());
                iMediaPlayer.release();
            }
            // The map is cleared after the loop so it is not changed while its values are being
            // iterated.
            lruCache.clear();
        }
    }


}
