package framework.logging;

import framework.log.Logger2;

/**
 * Log of the heap dump services, written through Logger2.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Logger2.info(message);
    }
}
