package melrelor.privacy;

import com.yl.lib.sentry.hook.PrivacySentry;
import com.yl.lib.sentry.hook.cache.CachePrivacyManager;

/**
 * Drops the privacy-guarded values (device ids and the like) that the privacy sentry holds in memory
 * while the user has not agreed to the privacy terms, so that none outlives the visitor state.
 */
public final class PrivacyCleaner {

    private static volatile boolean pending;

    private PrivacyCleaner() {
    }

    /** A clean is due while the privacy sentry is still in its visitor (not agreed) state. */
    public static void checkPending() {
        if (PrivacySentry.Privacy.inDangerousState()) {
            pending = true;
        }
    }

    /** Runs a due clean once: the sentry's memory cache of guarded values is emptied. */
    public static void clean() {
        if (!pending) {
            return;
        }
        pending = false;
        CachePrivacyManager.Manager.clearMemory();
    }
}
