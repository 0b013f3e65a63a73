package melrelor.receiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Works around a system fault that crashes apps: the finalizer watchdog kills the process with
 * "finalize() timed out" when a finalizer runs long on a busy device. The watchdog daemon is
 * stopped; systems without it are left alone.
 */
public final class OsIssueFixer {

    private OsIssueFixer() {
    }

    public static void fix() {
        try {
            Class<?> daemon = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instanceField = daemon.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object watchdog = instanceField.get(null);
            Method stop = daemon.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(watchdog);
        } catch (Throwable ignored) {
            // no such daemon on this system
        }
    }
}
