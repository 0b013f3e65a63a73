/*
 * Implements PreloadService by forwarding to two stores: PreloadManager, which preloads and clears
 * cached video data by URL, and MediaPreload, which holds preloaded players. preloadWithIntent
 * reads the video URL from the intent and picks one: a preloaded player when the current page is
 * in the cloud config list, otherwise data preloading. The data preload uses the size from
 * setPreloadSize only when that size is positive.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.PreloadService;
import com.jalnelix.android.lib.vdplayer.VDPlayerInitializer;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayerPreload;
import com.jalnelix.android.lib.vdplayer.utils.CloudConfig;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;

public class ExoPreload implements PreloadService {
    private static final String TAG = "ExoPreload";
    /**
     * -1 means unset; only positive values are passed on to PreloadManager.
     */
    private long mConfigCacheSize = -1;
    private static final String PLAYER_FLUTTER_NO_USE_PRELOAD = "player_flutter_no_use_preload";

    @Override
    public void setPreloadSize(long cacheSize) {
        this.mConfigCacheSize = cacheSize;
    }

    @Override
    public void setIdlePreloadSize(long size) {
        PreloadManager.setPreloadSize(size);
    }

    @Override
    public void preload(Context context, String url) {
        if (context != null && url != null) {
            PreloadManager.preload(context, url);
        }
    }

    @Override
    public void preloadWithIntent(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }
        String videoUrl = intent.getStringExtra("videoUrl");
        // The extra wins, with the query parameter of the data URI as fallback; opaque URIs are
        // skipped because getQueryParameter throws on them.
        if (TextUtils.isEmpty(videoUrl) && intent.getData() != null && !intent.getData().isOpaque()) {
            videoUrl = intent.getData().getQueryParameter("videoUrl");
        }
        if (DebugConfig.isDebug()) {
            Log.i(TAG, "preloadWithIntent preload url: " + videoUrl + " path: " + (intent.getData() != null ? intent.getData().getPath() : null));
        }
        // flutter 页面的预加载可由云配置关闭
        boolean shouldPreloadFlutterPage = true;
        // Pages whose path contains flutter lose preloading only when the cloud config key is
        // true; the default false keeps it.
        if (intent.getData() != null && !intent.getData().isOpaque() && !TextUtils.isEmpty(intent.getData().getPath())) {
            String path = intent.getData().getPath();
            if (path != null && path.contains("flutter") && CloudConfig.getInstance().getBooleanConfig(PLAYER_FLUTTER_NO_USE_PRELOAD, false)) {
                shouldPreloadFlutterPage = false;
            }
        }
        if (DebugConfig.isDebug()) {
            Log.i(TAG, "preloadWithIntent cache size: " + mConfigCacheSize + (" flutter use preload: " + shouldPreloadFlutterPage));
            if (VDPlayerInitializer.activityWeakReference != null && VDPlayerInitializer.activityWeakReference.get() != null) {
                Log.i(TAG, " cur page: " + WDUT.getPageName(VDPlayerInitializer.activityWeakReference.get()));
            }
        }
        String pageName = WDUT.getCurPage();
        // A preloaded player needs the current page in the cloud list, a non-empty URL and flutter
        // preloading allowed.
        boolean usePreloadPlayer = CloudConfig.getInstance().getPreloadPlayerPages().contains(pageName) && !TextUtils.isEmpty(videoUrl) && shouldPreloadFlutterPage;
        if (usePreloadPlayer) {
            Log.i(TAG, " preload media player page: " + pageName);
            // Read the same way as videoUrl and may stay empty.
            String f20Url = intent.getStringExtra("f20Url");
            if (TextUtils.isEmpty(f20Url) && intent.getData()!= null && !intent.getData().isOpaque()) {
                f20Url = intent.getData().getQueryParameter("f20Url");
            }
            MediaPreload.getInstance().preload(videoUrl, f20Url, context);
        } else if (!TextUtils.isEmpty(videoUrl)){
            // Without a preloaded player the data is preloaded instead, with the configured size
            // only when positive.
            if (mConfigCacheSize > 0) {
                PreloadManager.preload(context, videoUrl, mConfigCacheSize);
            } else {
                PreloadManager.preload(context, videoUrl);
            }
        }
    }

    @Override
    public void clearCache(Context context, String url) {
        // Null context or URL makes this a no-op.
        if (context != null && url != null) {
            PreloadManager.clearCache(context, url);
        }
    }

    @Override
    public void clearAllCache(Context context) {
        if (context != null) {
            PreloadManager.clearAllCache(context);
        }
    }

    @Override
    public void clearPreloadMediaPlayer() {
        MediaPreload.getInstance().clearAllMediaPlayer();
    }

    @Override
    public IMediaPlayerPreload getMediaPreload() {
        return MediaPreload.getInstance();
    }
}
