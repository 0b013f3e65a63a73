package melrelor.admin;

/**
 * The playback events a live or replay player takes from its host. The players come from
 * versions that name the same event differently (pause/onPause, stop/stopPlayback,
 * onDestroy/release, ...): each name hands on to the one event, so a player handles it under the
 * name it uses and hears it under all of them.
 */
public interface PlayerCallback {

    default void onPause() {
    }

    default void pause() {
        onPause();
    }

    default void onResume() {
    }

    default void resume() {
        onResume();
    }

    default void onBackground() {
    }

    default void enterBackground() {
        onBackground();
    }

    default void onForeground() {
    }

    default void stopPlayback() {
    }

    default void stop() {
        stopPlayback();
    }

    default void stopLivePlayback() {
        stopPlayback();
    }

    /**
     * @return whether live playback started; a player without live playback never starts it
     */
    default boolean startLivePlayback() {
        return false;
    }

    default void mute() {
    }

    default void unmute() {
    }

    default void release() {
    }

    default void onDestroy() {
        release();
    }

    /**
     * A debug build's request to report the player's state.
     */
    default void onDebugPing() {
    }
}
