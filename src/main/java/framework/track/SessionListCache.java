package framework.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The material id list applied in each creative session, kept in memory until the session's
 * content is published (the publish receiver reads and removes it).
 */
public final class SessionListCache {

    private static final Map<String, String> LISTS = new ConcurrentHashMap<>();

    private SessionListCache() {
    }

    /**
     * Replaces the session's list. A null session id or list is ignored.
     */
    public static void put(String sessionId, String list) {
        if (sessionId == null || list == null) {
            return;
        }
        LISTS.put(sessionId, list);
    }

    /**
     * @return the session's list, or null when none is cached (or the id is null)
     */
    public static String get(String sessionId) {
        return sessionId == null ? null : LISTS.get(sessionId);
    }

    public static void remove(String sessionId) {
        if (sessionId != null) {
            LISTS.remove(sessionId);
        }
    }
}
