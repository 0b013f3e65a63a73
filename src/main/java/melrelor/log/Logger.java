package melrelor.log;

/**
 * Debug log of the media creation pages, written through Logger2.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String message) {
        Logger2.debug(message);
    }

    public static void log(String message) {
        Logger2.info(message);
    }
}
