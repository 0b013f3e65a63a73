package melrelor.admin;

/**
 * The lifecycle of the page that hosts a live player, handed on by that page.
 */
public interface HostLifecycle {

    void onHostResume();

    void onHostPause();

    /**
     * The app went to the background.
     */
    void onHostBackground();

    /**
     * The host page switched to another room.
     */
    void onHostSwitch();

    void onHostDestroyView();

    void onHostDestroy();
}
