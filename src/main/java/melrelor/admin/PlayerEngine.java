package melrelor.admin;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveReplay;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;

/**
 * Drives the live room's one player view: the stream or the replay it plays, the notices it
 * shows, the host events it hears. The view is the one last shown through showPlayer().
 */
public class PlayerEngine {

    private static final PlayerEngine INSTANCE = new PlayerEngine();

    private TxVDPlayerView playerView;
    private boolean live;
    private boolean muted;

    private PlayerEngine() {
    }

    public static PlayerEngine getInstance() {
        return INSTANCE;
    }

    public void showPlayer(boolean isLive, TxVDPlayerView view) {
        live = isLive;
        playerView = view;
    }

    /**
     * Plays the room's stream, or its replay when the room is not live.
     */
    public void startLive(boolean isLive, LiveInfoBean liveInfo, LiveReplay replay) {
        live = isLive;
        if (playerView == null) {
            return;
        }
        if (isLive) {
            playerView.setLiveInfo(liveInfo);
            playerView.startLivePlayback();
        } else {
            playerView.setReplayInfo(replay);
        }
    }

    /**
     * An operation from the room's messages: "1" restarts the stream, "2" and "3" stop it.
     */
    public void sendText(String text) {
        if (playerView != null && text != null) {
            playerView.handleOperation(text);
        }
    }

    /**
     * Shows a notice over the player, with or without the replay button.
     */
    public void sendTextWithFlag(String message, boolean showButton) {
        if (playerView != null) {
            playerView.showNotice(message, showButton);
        }
    }

    public void pause() {
        if (playerView != null) {
            playerView.onHostPause();
        }
    }

    public void resume() {
        if (playerView != null) {
            playerView.onHostResume();
        }
    }

    public void enterBackground() {
        if (playerView != null) {
            playerView.onHostBackground();
        }
    }

    public void stopPlayback() {
        if (playerView != null) {
            playerView.stopLivePlayback();
        }
    }

    /**
     * Plays the stream again, as the surface or the line changed.
     */
    public void refresh() {
        if (playerView != null && live) {
            playerView.stopLivePlayback();
            playerView.startLivePlayback();
        }
    }

    public void switchLine() {
        refresh();
    }

    /**
     * @param visibility View.VISIBLE or View.GONE for the replay player
     */
    public void setPlayerState(int visibility) {
        if (playerView != null) {
            playerView.setVodVisibility(visibility);
        }
    }

    public void mute() {
        setMuted(true);
    }

    public void unmute() {
        setMuted(false);
    }

    private void setMuted(boolean mute) {
        if (playerView == null || muted == mute) {
            return;
        }
        AudioManager audioManager = (AudioManager) playerView.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            muted = mute;
        }
    }

    public void release() {
        if (playerView != null) {
            setMuted(false);
            playerView.onHostDestroy();
            playerView.setVisibility(View.GONE);
            playerView = null;
        }
    }
}
