package melrelor.admin;

import android.text.TextUtils;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerVodView;

/**
 * Keeps the one replay player view of the live room (the goods explain video), so that the room
 * fragment and the replay fragment drive the same player: bind a view, play a url on it, and follow
 * the page's resume, pause and destroy. The room uses the page-named methods, the replay fragment
 * the short ones; both reach the same player.
 */
public class VodPlayerManager {
    private static final VodPlayerManager INSTANCE = new VodPlayerManager();

    private TxVDPlayerVodView playerView;
    private boolean portrait = true;
    private String playingUrl;

    public static VodPlayerManager getInstance() {
        return INSTANCE;
    }

    /** Binds the view that plays; a new view replaces the old one, which is released. */
    public void bindPlayerView(boolean portrait, TxVDPlayerVodView view) {
        if (playerView != null && playerView != view) {
            playerView.release();
            playingUrl = null;
        }
        this.portrait = portrait;
        this.playerView = view;
    }

    public void attachPlayer(boolean portrait, TxVDPlayerVodView view) {
        bindPlayerView(portrait, view);
    }

    /** Plays url on the bound view; nothing happens without a view or a url. */
    public void playUrl(String url, boolean portrait) {
        if (playerView == null || TextUtils.isEmpty(url)) {
            return;
        }
        this.portrait = portrait;
        playingUrl = url;
        playerView.play(url, portrait);
    }

    public void play(String url, boolean portrait) {
        playUrl(url, portrait);
    }

    public void onPageResume() {
        if (playerView != null && playingUrl != null) {
            playerView.onResume();
        }
    }

    public void resume() {
        onPageResume();
    }

    public void onPagePause() {
        if (playerView != null) {
            playerView.onPause();
        }
    }

    public void pause() {
        onPagePause();
    }

    public void onPageDestroy() {
        if (playerView != null) {
            playerView.onDestroy();
        }
        playerView = null;
        playingUrl = null;
    }

    public boolean isPortrait() {
        return portrait;
    }
}
