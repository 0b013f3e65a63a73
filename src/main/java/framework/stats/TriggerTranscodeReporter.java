package framework.stats;

import framework.track.SessionListCache;

/**
 * Keeps the material id list applied in a session, so that publishing the session's content can
 * report it with the feed id (see {@link SessionListCache}).
 */
public final class TriggerTranscodeReporter {

    private TriggerTranscodeReporter() {
    }

    /**
     * @param sessionId the creative session
     * @param list the applied material ids as JSON, for example "[[12],[3,4]]"
     */
    public static void report(String sessionId, String list) {
        SessionListCache.put(sessionId, list);
    }
}
