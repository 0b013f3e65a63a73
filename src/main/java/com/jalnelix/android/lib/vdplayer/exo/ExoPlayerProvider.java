/*
 * Supplies ExoMediaPlayer instances to VDVideoView, both as plain players and as preload players.
 * Preload players are looked up by key in the MediaPreload singleton, which also removes them.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;

import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.PreloadMediaPlayer;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

public class ExoPlayerProvider implements VDVideoView.MediaPlayerProvider, VDVideoView.PreloadMediaPlayerProvider {

    /**
     * VDVideoView 需要的media player和具体实现的adapter, 后续如果需要替换内核，继承接口并实现对
     * 应的方法，在itemview中替换掉这个实现
     * @param context context
     * @param config 播放器配置
     * @return 新建的exoplayer实例
     */
    @Override
    public IMediaPlayer createMediaPlayer(Context context, VDVideoView.Config config) {
        return new ExoMediaPlayer(context);
    }

    /**
     * 根据key获取进行预加载的MediaPlayer, 这个函数负责找到已经存在的preload好的mediaplayer,
     * 找不到且context不为空时新建一个
     * @param key 因为可能不只是url还有别的匹配模式的key由外面传入
     * @return 已存在的预加载播放器，或新建的播放器
     */
    @Override
    public PreloadMediaPlayer getPreloadMediaPlayer(Context context, String key) {
        PreloadMediaPlayer player =  MediaPreload.getInstance().getPreloadMediaPlayer(key);
        // On a miss with a context, a fresh wrapped player is returned without being stored in
        // MediaPreload; with a null context a miss returns null.
        return player == null && context != null ? new PreloadMediaPlayer(new ExoMediaPlayer(context)) : player;
    }

    /**
     * 从预加载对象池中移除掉对应key的播放器
     * @param key
     */
    @Override
    public void removePreloadPlayer(String key) {
        MediaPreload.getInstance().clearMediaPlayer(key);
    }
}
