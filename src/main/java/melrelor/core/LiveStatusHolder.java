package melrelor.core;

/**
 * Process-wide holder of the latest live status text pushed by the room messages ("1" showing,
 * "2" cleared, ...), so that views outside the room fragment can read it.
 */
public class LiveStatusHolder {
    private static final LiveStatusHolder INSTANCE = new LiveStatusHolder();
    private volatile String status;

    public static LiveStatusHolder getInstance() {
        return INSTANCE;
    }

    public void updateStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
