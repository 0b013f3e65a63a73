/*
 * Wraps the shared PlayerEngine behind a lazily created singleton. Every method, including the
 * PlayerCallback overrides, looks up PlayerEngine.getInstance() on each call and forwards its
 * arguments unchanged, so this class keeps no playback state of its own. Callers reach it only
 * through getInstance(). showPlayer also makes the given player view visible after handing it to
 * the engine, and stop maps to the engine's stopPlayback.
 */
package melrelor.admin;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveReplay;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;

public class LivePlayerManager implements PlayerCallback {

    private static LivePlayerManager instance;

    /**
     * The instance is checked once without the lock and again inside it, so two threads that both
     * pass the first check still create only one manager.
     */
    public static LivePlayerManager getInstance() {
        if (instance == null) {
            synchronized (LivePlayerManager.class) {
                if (instance == null) {
                    instance = new LivePlayerManager();
                }
            }
        }
        return instance;
    }

    private LivePlayerManager() {

    }

    public void sendText(String text) {
        PlayerEngine.getInstance().sendText(text);
    }

    /**
     * The view is made visible only after the engine call returns; if that call throws, the view
     * keeps its previous visibility.
     */
    public void showPlayer(Context context,boolean isLive,TxVDPlayerView playerView) {
        PlayerEngine.getInstance().showPlayer(isLive, playerView);
        playerView.setVisibility(View.VISIBLE);
    }

    public void startLive(boolean isLive,LiveInfoBean liveInfoBean,LiveReplay liveReplay) {
        PlayerEngine.getInstance().startLive(isLive, liveInfoBean, liveReplay);
    }

    public void sendTextWithFlag(String message, boolean isProxyLive) {
        PlayerEngine.getInstance().sendTextWithFlag(message,isProxyLive);
    }


    public void release() {
        PlayerEngine.getInstance().release();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void pause() {
        PlayerEngine.getInstance().pause();
    }

    @Override
    public void resume() {
        PlayerEngine.getInstance().resume();
    }

    @Override
    public void mute() {
        PlayerEngine.getInstance().mute();
    }

    @Override
    public void unmute() {
        PlayerEngine.getInstance().unmute();
    }

    @Override
    public void enterBackground() {
        PlayerEngine.getInstance().enterBackground();
    }

    /**
     * The callback's stop goes to the engine's stopPlayback, not to release, which is exposed
     * separately above.
     */
    @Override
    public void stop() {
        PlayerEngine.getInstance().stopPlayback();
    }

    public void switchLine() {
        PlayerEngine.getInstance().switchLine();
    }

    public void refresh() {
        PlayerEngine.getInstance().refresh();
    }

    public void setPlayerState(int state) {
        PlayerEngine.getInstance().setPlayerState(state);
    }

}
