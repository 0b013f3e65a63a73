package framework.tracking;

import melrelor.bitmap2.EditTracker;

/**
 * Photo editor events on a named page, with the editing session's base arguments (see
 * {@link EditTracker#trackWithPage}).
 */
public final class Tracker {

    private Tracker() {
    }

    public static void track(String event, String page) {
        EditTracker.trackWithPage(event, page);
    }
}
