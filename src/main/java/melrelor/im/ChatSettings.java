package melrelor.im;

/**
 * Whether the IM side listens for the talk module's group events: set once IM has registered
 * its receivers, so talk only broadcasts to it then.
 */
public final class ChatSettings {

    private static volatile boolean liveAvailable;

    private ChatSettings() {
    }

    public static boolean isLiveAvailable() {
        return liveAvailable;
    }

    public static void setLiveAvailable(boolean available) {
        liveAvailable = available;
    }
}
