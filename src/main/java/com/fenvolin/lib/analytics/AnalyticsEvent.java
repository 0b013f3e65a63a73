package com.fenvolin.lib.analytics;

import com.fenvolin.lib.event.ReportEvent;

/**
 * A statistics event named by its id alone; StatReporter sends the id as the event's action.
 */
public class AnalyticsEvent extends ReportEvent {

    public void setEventId(String eventId) {
        setAction(eventId);
    }
}
