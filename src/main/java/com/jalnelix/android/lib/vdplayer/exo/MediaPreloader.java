/*
 * Keeps a small cache of video players that have already started buffering, keyed by the source
 * URI string, so playback can begin from a warmed-up player. preload builds a player from
 * ExoPlayerProvider, attaches the main data source and an optional backup, starts an asynchronous
 * prepare and stores the player wrapped in a PreloadMediaPlayer. getPreloadMediaPlayer hands a
 * stored player out, and the clear methods drop one entry or release and drop all of them. The map
 * keeps insertion order and evicts its eldest entry once it holds more than MAX_PLAYERS, stopping
 * and releasing that player. One shared instance is reached through getInstance.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.o;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.PreloadController;
import com.jalnelix.android.lib.vdplayer.player.PreloadMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.VDMediaDataSource;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import framework.settings.PlayerSettings;

/**
 * 视频资源 预加载（预缓存）
 */
public class MediaPreloader implements PreloadController {

    //最多预加载数量
    private static final int MAX_PLAYERS = 1;

    private static final String TAG = "MediaPreload";

    // 存放预加载 PreloadMediaPlayer 的容器
    private Map<String, PreloadMediaPlayer> players = new LinkedHashMap<String, PreloadMediaPlayer>(MAX_PLAYERS + 3) {

        // LinkedHashMap calls this after every put. With MAX_PLAYERS at 1, adding a second URI
        // makes size 2 > 1, so the first-inserted player is stopped, released and removed, and
        // only the newest preload is kept.
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (DebugConfig.isDebug()) {
                o.b(TAG, " remove older media player size: " + size() + " entry: " + eldest);
            }
            boolean remove = size() > MAX_PLAYERS;
            if (remove && eldest.getValue() instanceof PreloadMediaPlayer) {
                PreloadMediaPlayer mediaPlayerInstance = (PreloadMediaPlayer) eldest.getValue();
                mediaPlayerInstance.getMediaPlayer().stop();
                mediaPlayerInstance.getMediaPlayer().release();
                o.b(TAG, " preload media player is released" + mediaPlayerInstance.getMediaPlayer());
            }
            return remove;
        }
    };

    public static MediaPreloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single MediaPreloader
     * is created lazily and only once.
     */
    static class SingletonHolder {
        static MediaPreloader INSTANCE = new MediaPreloader();
    }

    /**
     * 预加载视频：是对外暴露的接口
     */
    @Override
    public void preload(final String sourceUri, String defaultUri, final Context context) {
        // A repeated preload of a cached URI returns here, leaving the player that is already
        // buffering in place and ignoring the new defaultUri.
        if (players.containsKey(sourceUri)) {
            o.b(TAG, " preload media already created");
            return;
        }

        // The start time is used only by the debug log below.
        long startTime = SystemClock.elapsedRealtime();
        // create media player
        IMediaPlayer mediaPlayer = new ExoPlayerProvider().createMediaPlayer(context, VDVideoView.Config.createDefault());

        try {
            final VDMediaDataSource dataSource = new VDMediaDataSource(Uri.parse(sourceUri));
            dataSource.setFromPreload(true);

            // The backup source is attached only when defaultUri is neither null nor empty.
            if (!TextUtils.isEmpty(defaultUri)) {
                VDMediaDataSource backupDataSource = new VDMediaDataSource(Uri.parse(defaultUri));
                dataSource.setBackupSource(backupDataSource);
            }

            // set data source
            mediaPlayer.setDataSource(context, dataSource);

            // use PreloadMediaPlayer wrap IMediaPlayer
            PreloadMediaPlayer pmp = new PreloadMediaPlayer(mediaPlayer);
            pmp.setFromPreload(true);

            // 监听设置加载帧调整
            PlayerSettings.getInstance().addListener(new PlayerSettings.SettingsListener() {
                @Override
                public void onMp4LayerReverseChanged(boolean layerReverse) {
                    dataSource.setMp4LayerReverse(layerReverse);
                }
            });

            // start buffer
            mediaPlayer.prepareAsync();

            if (DebugConfig.isDebug()) {
                o.b(TAG, " create player consume time: " + (SystemClock.elapsedRealtime() - startTime)
                        + " preload ExoMediaPlayer_" + mediaPlayer.hashCode());
            }

            // put into container
            players.put(sourceUri, pmp);

        } catch (IOException e) {
            // If setting the data source fails, the new player is released and every cached player
            // is released and the cache emptied.
            e.printStackTrace();
            mediaPlayer.release();
            clearAllMediaPlayer();
        }
    }

    @Override
    public PreloadMediaPlayer getPreloadMediaPlayer(String url) {
        // Returns null when the URL was never preloaded or has been evicted; the entry stays in
        // the map, so repeated calls return the same wrapper.
        PreloadMediaPlayer mediaPlayerInstance = players.get(url);
        if (mediaPlayerInstance != null) {
            o.b(TAG, " preload media instance retrieved ");
        }
        return mediaPlayerInstance;
    }

    @Override
    public void clearMediaPlayer(String url) {
        o.b(TAG, " clear video player key: " + url);
        // Removal happens only when an entry exists for the URL.
        if (players != null
                && players.get(url) != null) {
            players.remove(url);
        }
    }

    @Override
    public void clearAllMediaPlayer() {
        // Each cached player is logged by its source URI and released before the map is emptied in
        // one step.
        if (players != null && players.values() != null) {
            Collection<PreloadMediaPlayer> pmps = players.values();
            Iterator<PreloadMediaPlayer> iterator = pmps.iterator();
            while (iterator.hasNext()) {
                PreloadMediaPlayer mediaPlayerInstance = iterator.next();
                IMediaPlayer player = mediaPlayerInstance.getMediaPlayer();
                o.b(TAG, " release preload player" + player.getDataSource().getSourceUri());
                player.release();
            }
            players.clear();
        }
    }
}
